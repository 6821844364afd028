/*
 * Starts LocalApiServer before the app's own onCreate runs, so requests sent during start-up
 * already go to the local server.
 */
package com.evveza.adreader.net;

import com.evveza.adreader.activity.EvveZaApplication;

/**
 * The app's Application, with the local server started and HostOverride set before the app's own
 * start-up requests go out.
 */
public class NetTestApp extends EvveZaApplication {
    @Override
    public void onCreate() {
        try {
            LocalApiServer.start();
        } catch (Exception e) {
            // onCreate cannot throw a checked exception, so a failed start is rethrown unchecked
            // and fails the test run.
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
