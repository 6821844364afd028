/* Stand-in for the Umeng push SDK: receives no push, calls nothing remote. */
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The activity a notification click opens. The stand-in hands the intent that started it to
 * onMessage, on the main Looper, as the SDK hands over the clicked message.
 */
public class UmengNotifyClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (intent != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        onMessage(intent);
                    }
                }
            });
        }
    }

    /** Called with the clicked message's intent; subclasses read its extras. */
    public void onMessage(Intent intent) {
    }
}
