/*
 * Shows a two-button prompt laid out from message_permision_dlg, where ok reports true and cancel
 * reports false, each after dismissing. Two flags hide the ll_store and ll_get_state sections
 * independently, so callers can show one, both or neither. Taps outside never close it, and
 * neither does the back key when it is opened through show5.
 */
package com.evveza.adreader.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.evveza.adreaderwp.R;

public class PermissionDialog extends Dialog {

    public PermissionDialog(Context context, boolean hideStore, boolean hideGetState, final ResultListener listener) {
        super(context, R.style.dialog);
        setContentView(getLayoutId());
        setCanceledOnTouchOutside(false);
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
        // Hidden sections are set to GONE, so the layout closes up around them instead of leaving
        // blank space.
        if (hideStore) {
            this.findViewById(R.id.ll_store).setVisibility(View.GONE);
        }
        if (hideGetState) {
            this.findViewById(R.id.ll_get_state).setVisibility(View.GONE);
        }
    }

    /**
     * Back does not close the dialog: the splash goes on only once a button has answered.
     */
    public static void show5(Context context, boolean hideStore, boolean heideGetState, final ResultListener listener) {
        // The heideGetState argument is passed on as hideGetState; true hides ll_get_state.
        PermissionDialog messageDialog = new PermissionDialog(context, hideStore, heideGetState, listener);
        messageDialog.setCancelable(false);
        messageDialog.show();
    }

    protected int getLayoutId() {
        return R.layout.message_permision_dlg;
    }

    public interface ResultListener {
        void onResult(boolean result);
    }
}
