/*
 * Asks for confirmation before removing bookshelf items, holding at most one dialog in the static
 * instance field. Callers build it with create, which replaces instance, and then show it with
 * showCurrent. Confirm calls the listener and then dismissCurrent, while cancel and the close icon
 * only call dismissCurrent. Taps outside never close it, and showCurrent also blocks the back key.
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

/**
 * 书架删除二次确认
 */
public class BookShelfDeleteDialog extends Dialog {
    /**
     * Set only by create and cleared by dismissCurrent; while it is null, showCurrent and
     * dismissCurrent do nothing.
     */
    public static BookShelfDeleteDialog instance;

    public BookShelfDeleteDialog(Context context, final DeleteConfirmListener listener) {
        super(context, R.style.dialog);
        setContentView(R.layout.book_shelf_delete_dlg);
        setCanceledOnTouchOutside(false);

        ImageView closeImage = this.findViewById(R.id.iv_close);
        Button download = this.findViewById(R.id.button_download);
        Button cancel = this.findViewById(R.id.button_cancel);
        // Runs the listener first, then closes through dismissCurrent, which dismisses whatever
        // dialog instance holds at that moment.
        download.setOnClickListener((v) -> {
            if (null != listener) {
                listener.clickSureButton();
            }
            dismissCurrent();
        });
        cancel.setOnClickListener((v) -> {
            dismissCurrent();
        });
        closeImage.setOnClickListener((v) -> {
            dismissCurrent();
        });
        View maskView = this.findViewById(R.id.dialog_mask);
        ReadSettingInfo info = SpeechPrefs.getReadSettingInfo(context);
        if (null != info && info.isNight()) {
            maskView.setVisibility(View.VISIBLE);
        } else {
            maskView.setVisibility(View.GONE);
        }

    }


    public static BookShelfDeleteDialog create(Context context, final DeleteConfirmListener listener) {
        instance = new BookShelfDeleteDialog(context, listener);
        return instance;
    }

    public static void showCurrent() {
        if (instance != null) {
            instance.setCancelable(false);
            instance.show();
        }
    }

    public static void dismissCurrent() {
        if (instance != null) {
            instance.dismiss();
            // Clearing the field makes a second dismissCurrent a no-op and drops the static
            // reference to the dialog and its Context.
            instance = null;
        }
    }

    public interface DeleteConfirmListener {
        void clickSureButton();
    }
}
