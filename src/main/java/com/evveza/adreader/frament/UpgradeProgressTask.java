/*
 * Timer task that moves an upgrade progress dialog forward, sharing tickCount, cancelRequested,
 * finishRequested and progressWidth with UpgradeProgressFragment. Once 30 ticks are counted, it
 * cancels and closes the dialog. Before that, each run posts UI-thread work that counts a tick and
 * completes the bar when a finish was requested.
 */
package com.evveza.adreader.frament;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.TimerTask;

class UpgradeProgressTask extends TimerTask {
    final UpgradeProgressFragment fragment;
    final ImageView progressImage;
    final TextView percentText;

    UpgradeProgressTask(UpgradeProgressFragment f, ImageView p, TextView t) {
        super();
        this.fragment = f;
        this.progressImage = p;
        this.percentText = t;
    }

    public void run() {
        // Give up after 30 ticks
        if (this.fragment.tickCount >= 30) {
            // Set before dismissing so that a UI step already queued sees the cancel and skips its
            // finish branch.
            this.fragment.cancelRequested = true;
            this.fragment.getDialog().dismiss();
            return;
        }

        if (this.fragment.getActivity() != null) {
            Activity activity = this.fragment.getActivity();
            activity.runOnUiThread(() -> {
                if (!this.fragment.cancelRequested && this.fragment.finishRequested) {
                    // One hundredth of the bar width, for example 300 wide gives a 3 pixel step
                    // for the image.
                    float dx = this.fragment.progressWidth / 100.0F;
                    this.progressImage.setX(this.progressImage.getX() + dx);
                    this.percentText.setText(100 + "%");
                    this.fragment.getDialog().dismiss();
                }

                // A tick is counted only when the fragment had an activity to post to.
                this.fragment.tickCount++;
            });
        }

    }
}
