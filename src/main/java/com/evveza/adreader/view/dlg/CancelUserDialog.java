/*
 * Two-button confirm dialog that shows a title and message supplied by the caller. Cancel reports
 * false and ok reports true to ResultListener, each after dismissing. Taps outside are ignored,
 * but show2 leaves the dialog cancelable, so the back key closes it without any callback.
 */
package com.evveza.adreader.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evveza.adreaderwp.R;

/**
 * 确认框，消息框
 */
public class CancelUserDialog extends Dialog {

    public CancelUserDialog(Context context, String title, String message, final ResultListener listener) {
        super(context, R.style.dialog);
        setContentView(getLayoutId());
        setCanceledOnTouchOutside(false);
        TextView toast = this.findViewById(R.id.toast);
        toast.setText(message);

        // The title view is looked up by an id from the com.evrovan.feedads R class, not this app's
        // R, so it must exist in that package's ids.
        TextView titleG = this.findViewById(com.evrovan.feedads.R.id.title);
        titleG.setText(title);
        this.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses first and then calls back; with a null listener the
                // buttons only close the dialog.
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
    }


    /**
     * Builds and shows the dialog in one call without returning it, so the caller has no handle to
     * dismiss it later.
     */
    public static void show2(Context context, String title, String message, final ResultListener listener) {
        CancelUserDialog messageDialog = new CancelUserDialog(context, title, message, listener);
        messageDialog.show();
    }

    protected int getLayoutId() {
        return R.layout.message_cancel_user_dlg;
    }

    public interface ResultListener {
        void onResult(boolean result);
    }
}
