/*
 * Process-wide holder of the host choice that AdLoader reads. state starts at 0, which selects the
 * primary host.
 */
package com.evrovan.feedads.data.loader;

public class HostSwitch {
    private static HostSwitch INSTANCE = new HostSwitch();

    private int state = 0;

    private HostSwitch() {
    }

    public static HostSwitch getInstance() {
        return INSTANCE;
    }

    public int getState() {
        return state;
    }
}
