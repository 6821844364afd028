/* Stand-in for the TuiA ad SDK: its init does nothing. */
package com.tuia.ad;

import android.content.Context;

public class b {

    private b() {
    }

    /** The SDK's init; it does nothing here. */
    public static void a(Context context) {
    }
}
