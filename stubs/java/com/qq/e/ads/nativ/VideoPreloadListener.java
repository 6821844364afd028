/* Stand-in for the GDT ad SDK: loads no ad. */
package com.qq.e.ads.nativ;

public interface VideoPreloadListener {

    void onVideoCached();

    void onVideoCacheFailed(int errorNo, String errorMsg);
}
