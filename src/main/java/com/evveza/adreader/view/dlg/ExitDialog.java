/*
 * Confirm dialog for a single message laid out from message_exit_dlg; ok reports true and cancel
 * reports false to ResultListener, each after dismissing. With hideCancel set, only ok remains and
 * the back key no longer closes the dialog, so the only way out reports true.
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
public class ExitDialog extends Dialog {

    public ExitDialog(Context context, String message, boolean hideCancel, final ResultListener listener) {
        super(context, R.style.dialog);
        setContentView(getLayoutId());
        setCanceledOnTouchOutside(false);
        TextView toast = this.findViewById(R.id.toast);
        toast.setText(message);
        this.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // Hiding cancel and blocking back together force the user to answer through ok, because
        // closing by back would skip the listener.
        if (hideCancel) {
            this.findViewById(R.id.cancel).setVisibility(View.GONE);
            setCancelable(false);
        }
    }


    /**
     * Always passes hideCancel as false, so dialogs created here keep both buttons and still close
     * on back with no callback.
     */
    public static void show4(Context context, String message, final ResultListener listener) {
        ExitDialog messageDialog = new ExitDialog(context, message, false, listener);
        messageDialog.show();
    }

    protected int getLayoutId() {
        return R.layout.message_exit_dlg;
    }

    public interface ResultListener {
        void onResult(boolean result);
    }
}
