/*
 * Handles a tapped push notification by reading the JSON "body" extra, opening the main screen
 * with the payload's type and source as the "t" and "s" extras, and then closing itself. An empty
 * body or any failure while parsing or reading it opens the splash screen instead.
 */
package com.evveza.adreader.push.helper;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.umeng.message.UmengNotifyClickActivity;
import com.evveza.adreader.activity.MainActivity;
import com.evveza.adreader.activity.SplashActivity;

public class PushActivity extends UmengNotifyClickActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        String body = intent.getStringExtra("body");
        if (!TextUtils.isEmpty(body)) {
            try {
                // If parsing fails, or the message has a null payload, the exception is caught
                // below and the splash screen opens instead.
                PushMessage message = new Gson().fromJson(body, PushMessage.class);
                Intent intent1 = new Intent(PushActivity.this, MainActivity.class);
                // A null message still opens the main screen, just without the "t" and "s" extras.
                if (message != null) {
                    intent1.putExtra("t", message.payload.type);
                    intent1.putExtra("s", message.payload.source);
                }
                startActivity(intent1);
            } catch (Exception e) {
                e.printStackTrace();
                startActivity(new Intent(PushActivity.this, SplashActivity.class));
            }
        } else {
            startActivity(new Intent(this, SplashActivity.class));
        }
        // Runs on every path, so this screen only forwards and never stays open.
        finish();
    }
}
