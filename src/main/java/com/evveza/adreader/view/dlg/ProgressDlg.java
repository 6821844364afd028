/*
 * Builds a dark rounded card with a spinner in code and overrides show, hide and dismiss so that
 * each runs on the main looper. Before showing, it unwraps the context to find an Activity. A
 * dismiss that fails because the window is already gone is swallowed.
 */
package com.evveza.adreader.view.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中提示框：转圈加一行可选文字，点外部不关闭。
 * show, showMessage, hide and dismiss may be called from any thread; they run on the main thread
 * and show nothing without a live activity (a dialog needs an activity window).
 */
public class ProgressDlg extends Dialog {
    /**
     * Bound to the main looper, so posts from any thread run on the UI thread in the order they
     * were posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TextView messageView;

    public ProgressDlg(Context context) {
        this(context, 0);
    }

    public ProgressDlg(Context context, int themeResId) {
        super(context, themeResId);
        // Outside taps do not close it; back still cancels it, because cancelable is left at the
        // Dialog default.
        setCanceledOnTouchOutside(false);

        int padding = dp(context, 20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // An alpha of 0xCC is 204 out of 255, so the black is about 80% opaque.
        background.setColor(0xCC000000);
        background.setCornerRadius(dp(context, 8));
        root.setBackground(background);

        root.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setPadding(0, dp(context, 10), 0, 0);
        messageView.setVisibility(TextView.GONE);
        root.addView(messageView);

        setContentView(root);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Shows the dialog with message below the spinner (no text for an empty message).
     */
    public void showMessage(final String message) {
        runOnMain(() -> {
            // Text and visibility are set even when the dialog cannot show, so a later show
            // displays this message.
            messageView.setText(message);
            messageView.setVisibility(TextUtils.isEmpty(message) ? TextView.GONE : TextView.VISIBLE);
            if (canShow()) {
                super.show();
            }
        });
    }

    @Override
    public void show() {
        runOnMain(() -> {
            if (canShow()) {
                super.show();
            }
        });
    }

    @Override
    public void hide() {
        runOnMain(() -> {
            // hide, unlike dismiss, keeps the dialog so that show can bring it back.
            if (isShowing()) {
                super.hide();
            }
        });
    }

    @Override
    public void dismiss() {
        runOnMain(() -> {
            try {
                super.dismiss();
            } catch (Exception ignored) {
                // the window is already gone with its activity
            }
        });
    }

    private boolean canShow() {
        Activity activity = activityOf(getContext());
        return activity != null && !activity.isFinishing();
    }

    private void runOnMain(Runnable action) {
        // On the main thread the action runs at once and takes effect before the call returns;
        // from any other thread it runs later, with no way for the caller to wait for it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }

    private static Activity activityOf(Context context) {
        // Walks down the base contexts, such as a theme wrapper around an activity, until an
        // Activity turns up; an application context ends in null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
