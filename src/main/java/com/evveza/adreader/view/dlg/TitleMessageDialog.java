/*
 * Shows a title-and-message prompt inside an AlertDialog using the title_message_close_dlg layout.
 * The close view reports false and the login view reports true, each after dismissing. The Context
 * overload creates a plain AlertDialog and delegates, while the other overload fills one the
 * caller has already built.
 */
package com.evveza.adreader.view.dlg;

import android.content.Context;
import androidx.appcompat.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evveza.adreaderwp.R;

public class TitleMessageDialog {

    public static void show(Context context, String title, String message, final ResultListener listener) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        show(alertDialog, title, message, listener);
    }

    public static void show(AlertDialog alertDialog, String title, String message, final ResultListener listener) {
        // Inflated with no parent, so the root view's sizing comes from the params passed to
        // addContentView below.
        View view = LayoutInflater.from(alertDialog.getContext()).inflate(R.layout.title_message_close_dlg, null);
        TextView dlgTitle = view.findViewById(R.id.dlg_title);
        TextView dlgMessage = view.findViewById(R.id.dlg_content);

        dlgTitle.setText(title);
        dlgMessage.setText(message);

        // The AlertDialog keeps its default cancelable state, so the back key can close it without
        // reaching either callback.
        view.findViewById(R.id.dlg_close).setOnClickListener((v) -> {
            alertDialog.dismiss();
            if (listener != null) {
                listener.onResult(false);
            }
        });
        view.findViewById(R.id.dlg_login).setOnClickListener((v) -> {
            alertDialog.dismiss();
            if (listener != null) {
                listener.onResult(true);
            }
        });

        // show() runs first so the AlertDialog has set up its own window content; the inflated
        // view is then added on top of it at full width, wrapped height and centered.
        alertDialog.show();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        alertDialog.getWindow().addContentView(view, params);
    }

    public interface ResultListener {
        void onResult(boolean result);
    }
}
