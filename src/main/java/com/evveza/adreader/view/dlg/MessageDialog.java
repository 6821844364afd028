/*
 * General confirm dialog with one message, a night mask and ok/cancel buttons that dismiss and
 * then report true or false. Setting hideCancel removes the cancel button and blocks the back key,
 * so ok becomes the only exit. show3 always leaves cancel in place.
 */
package com.evveza.adreader.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreaderwp.R;

import app.landevex.SpeechPrefs;

/**
 * 确认框，消息框
 */
public class MessageDialog extends Dialog {

    public MessageDialog(Context context, String message, boolean hideCancel, final ResultListener listener) {
        super(context, R.style.dialog);
        setContentView(getLayoutId());
        setCanceledOnTouchOutside(false);
        View maskView = this.findViewById(R.id.dialog_mask);

        // A null settings object counts as day and hides the mask; the mask view must exist in
        // message_dlg, because maskView is used without a null check.
        ReadSettingInfo info = SpeechPrefs.getReadSettingInfo(context);
        if (null != info && info.isNight()) {
            maskView.setVisibility(View.VISIBLE);
        } else {
            maskView.setVisibility(View.GONE);
        }

        TextView toast = this.findViewById(R.id.toast);
        toast.setText(message);
        this.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the callback, and with a null listener the button only
                // closes the dialog.
                dismiss();
                if (null != listener) {
                    listener.onResult(false);
                }
            }
        });
        this.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != listener) {
                    listener.onResult(true);
                }
            }
        });
        // Closing by back would bypass the listener, so hiding cancel also makes the dialog
        // non-cancelable.
        if (hideCancel) {
            this.findViewById(R.id.cancel).setVisibility(View.GONE);
            setCancelable(false);
        }
    }


    /**
     * Returns nothing, so the caller cannot dismiss the dialog later; it stays cancelable by back,
     * which closes it with no callback.
     */
    public static void show3(Context context, String message, final ResultListener listener) {
        MessageDialog messageDialog = new MessageDialog(context, message, false, listener);
        messageDialog.show();
    }

    protected int getLayoutId() {
        return R.layout.message_dlg;
    }

    public interface ResultListener {
        void onResult(boolean result);
    }
}
