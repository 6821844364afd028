/*
 * Modal dialog with a confirm button, a cancel button and a close icon. Each one notifies the
 * matching listener method and then dismisses the dialog. A night-mode mask is shown or hidden
 * once, at construction, from the saved reading settings.
 */
package com.evveza.adreader.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreaderwp.R;

import app.landevex.SpeechPrefs;

public class DeleteCloudyBookDialog extends Dialog {
    private View mask;

    public DeleteCloudyBookDialog(Context context, DeleteDialogListener listener) {
        super(context, R.style.dialog);
        setContentView(getLayoutId());
        // Outside touches do not close the dialog.
        setCanceledOnTouchOutside(false);

        ImageView iv_close = findViewById(R.id.iv_close);

        mask = findViewById(R.id.dialog_mask);
        updateMask(context);

        Button button_download = findViewById(R.id.button_download);
        Button button_cancel = findViewById(R.id.button_cancel);

        // okClick is called without a null check, so a non-null listener is required; the other
        // two buttons check for null.
        button_download.setOnClickListener(e -> {
            listener.okClick();
            this.dismiss();
        });

        button_cancel.setOnClickListener(e -> {
            if (listener != null) {
                listener.cancelClick();
            }
            this.dismiss();
        });

        iv_close.setOnClickListener(e->{
            if (listener != null) {
                listener.onClose();
            }
            this.dismiss();
        });

    }

    protected int getLayoutId() {
        return R.layout.delete_cloudy_book_dlg;
    }

    /**
     * Also turns off back-key cancelling, so only the three buttons can close the dialog.
     */
    public static DeleteCloudyBookDialog showDeleteDialog(Context context, DeleteDialogListener listener) {
        DeleteCloudyBookDialog dialog = new DeleteCloudyBookDialog(context, listener);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public interface DeleteDialogListener {
        void okClick();

        void cancelClick();

        void onClose();
    }

    /**
     * Shows the dim mask only when reading settings exist and report night mode; a null settings
     * object hides it.
     */
    private void updateMask(Context context) {
        ReadSettingInfo readSettingInfo = SpeechPrefs.getReadSettingInfo(context);
        if (readSettingInfo != null && readSettingInfo.isNight()) {
            mask.setVisibility(View.VISIBLE);
        } else {
            mask.setVisibility(View.GONE);
        }
    }

}
