/*
 * Forwards straight to MainActivity and finishes itself, so this screen never shows anything and
 * does not stay on the back stack.
 */
package com.evveza.adreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Where a push click without a readable message lands: opens MainActivity, whose own splash
 * overlay runs the start, and closes.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
