/*
 * Shows a centred, full-width dialog with an optional title, a message and one or two buttons.
 * Callers set texts and listeners through the setters before the first show; onCreate then
 * inflates the layout, sizes the window, binds the views and copies the texts in. Text set after
 * that point does not reach the views. Each button runs its listener, if one is set, and then
 * dismisses the dialog.
 */
package com.evrovan.feedads.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrovan.feedads.R;

public class CommonDialog extends Dialog {
    private TextView titleView;

    private TextView messageView;
    private TextView leftButton;
    private TextView rightButton;
    private View dividerView;

    private String titleText;
    private String messageText;
    private String leftText;
    private String rightText;

    private DialogButtonListener leftListener;
    private DialogButtonListener rightListener;
    public interface DialogButtonListener{
        void onButtonClick();
    }

    public CommonDialog(Context context) {
        // Uses the common_dialog style; the other constructors take the caller's theme.
        super(context, R.style.common_dialog);
    }

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CommonDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first because bindViews and setupContent look up views in it.
        setContentView(R.layout.dialog_common_sg);

        setupWindow();
        bindViews();
        setupContent();
    }

    private void setupWindow() {
        // Returns without changes when there is no window or no attributes, leaving the theme's
        // size in place.
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        if (lp == null) {
            return;
        }
        // Full width, height wrapped to content, centred on screen.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_message);
        leftButton = (TextView) findViewById(R.id.tv_left);
        rightButton = (TextView) findViewById(R.id.tv_right);
        dividerView = findViewById(R.id.line);
    }

    private void setupContent() {
        // Texts are parsed as HTML, so tags such as <b> style them; an empty or null text leaves
        // that view as the layout defines it.
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(Html.fromHtml(titleText));
        }

        if (!TextUtils.isEmpty(messageText)) {
            messageView.setText(Html.fromHtml(messageText));
        }

        if (!TextUtils.isEmpty(leftText)) {
            leftButton.setText(Html.fromHtml(leftText));
            leftButton.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(rightText)) {
            rightButton.setText(Html.fromHtml(rightText));
            rightButton.setVisibility(View.VISIBLE);
        }

        // The divider between the buttons shows only when both buttons have text.
        if (!TextUtils.isEmpty(leftText) && !TextUtils.isEmpty(rightText)) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes after the listener runs, whether or not a listener is set.
                if (leftListener != null) {
                    leftListener.onButtonClick();
                }
                dismiss();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightListener != null) {
                    rightListener.onButtonClick();
                }
                dismiss();
            }
        });
    }

    public DialogButtonListener getLeftListener() {
        return leftListener;
    }

    public void setLeftListener(DialogButtonListener leftListener) {
        this.leftListener = leftListener;
    }

    public DialogButtonListener getRightListener() {
        return rightListener;
    }

    public void setRightListener(DialogButtonListener rightListener) {
        this.rightListener = rightListener;
    }

    public String getTitleText() {
        return titleText;
    }

    /**
     * Takes effect only if called before the dialog is first created, since setupContent reads it
     * once in onCreate.
     */
    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public String getLeftText() {
        return leftText;
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
    }

    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public String getMessage() {
        return messageText;
    }

    public void setMessage(String messageText) {
        this.messageText = messageText;
    }

}
