/*
 * Modal dialog that asks whether to jump to a saved reading progress and shows the progress text
 * in bold dark color inside a fixed sentence. Both buttons dismiss the dialog before calling the
 * listener, so the dialog is already closing when onJump or onCancel runs. The night-mode mask is
 * set once, from the saved reading settings.
 */
package com.evveza.adreader.view.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreaderwp.R;

import app.landevex.SpeechPrefs;

public class JumpProgressDialog extends Dialog {
    private View mask;

    public JumpProgressDialog(Activity context, String processText,
                              JumpProgressListener listener) {
        super(context, R.style.dialog);
        setContentView(getLayoutId());
        setCanceledOnTouchOutside(false);

        mask = findViewById(R.id.dialog_mask);
        updateMask(context);

        // A null processText becomes the text "null" through string concatenation.
        String str = "检测到您上次阅读进度为" + processText + "是否跳转到该进度？";
        SpannableString spannableString = new SpannableString(str);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.black333));
        // Offset 11 is the length of the fixed prefix and 9 is the length of the fixed suffix, so
        // the span covers only processText. Example: a 3-character text gives a length of 23 and a
        // span of 11 to 14.
        spannableString.setSpan(foregroundColorSpan, 11, str.length() - 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        spannableString.setSpan(styleSpan, 11, str.length() - 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView tv_notice = findViewById(R.id.tv_notice);
        tv_notice.setText(spannableString);

        // The listener is used without a null check, so it must be non-null.
        findViewById(R.id.bt_cancel).setOnClickListener(view -> {
            dismiss();
            listener.onCancel();
        });

        findViewById(R.id.bt_jump).setOnClickListener(view -> {

            dismiss();
            listener.onJump();

        });
    }

    protected int getLayoutId() {
        return R.layout.jump_to_cloudy_progress_dlg;
    }

    /**
     * Makes the dialog non-cancelable, so the back key cannot close it and one of the two buttons
     * must be used.
     */
    public static JumpProgressDialog showJumpProgress(Activity context, String processText, JumpProgressListener listener) {
        JumpProgressDialog dialog = new JumpProgressDialog(context, processText, listener);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public interface JumpProgressListener {
        void onJump();

        void onCancel();
    }

    private void updateMask(Context context) {
        ReadSettingInfo readSettingInfo = SpeechPrefs.getReadSettingInfo(context);
        if (readSettingInfo != null && readSettingInfo.isNight()) {
            mask.setVisibility(View.VISIBLE);
        } else {
            mask.setVisibility(View.GONE);
        }
    }

}
