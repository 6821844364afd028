/* Stand-in for the GDT ad SDK: loads no ad. */
package com.qq.e.comm.managers;

import android.content.Context;

/** Init keeps the app id and does nothing else. */
public class GDTADManager {

    private static final GDTADManager INSTANCE = new GDTADManager();

    private String appId;

    private GDTADManager() {
    }

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public void initWith(Context context, String appId) {
        this.appId = appId;
    }
}
