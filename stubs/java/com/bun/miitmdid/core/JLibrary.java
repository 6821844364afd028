/* Stand-in for the MSA OAID SDK: this device has no OAID. */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    private JLibrary() {
    }

    /**
     * Empty here; the MSA SDK initialises itself in this call.
     */
    public static void InitEntry(Context context) {
    }
}
