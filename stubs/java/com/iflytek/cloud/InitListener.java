/* Stand-in for the iFlytek speech SDK: a silent engine that "speaks" by timing alone. */
package com.iflytek.cloud;

public interface InitListener {

    /** code 0 means success. */
    void onInit(int code);
}
