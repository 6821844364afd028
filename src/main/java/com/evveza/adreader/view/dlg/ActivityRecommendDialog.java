/*
 * Shows a recommended-activity picture in a popup built on the shared recommend_book_dlg layout,
 * with the book details block and title row hidden so only the image and close icon remain. The
 * static show first checks the host Activity. The constructor then tints the dialog for night
 * reading, loads the picture and wires clicks. Tapping the picture dismisses the dialog and hands
 * the item to RecommendClickListener, while the close icon only dismisses.
 */
package com.evveza.adreader.view.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.bean.shelf.BookShelfRecommend;
import com.evveza.adreaderwp.R;

import com.bumptech.glide.Glide;
import app.landevex.SpeechPrefs;

/**
 * 推荐活动图片弹窗
 */
public class ActivityRecommendDialog extends Dialog {
    /**
     * Unlike the book dialog, this one loads the icon through Glide.with(Context) rather than
     * Glide.with(Activity).
     */
    public ActivityRecommendDialog(Context context, final BookShelfRecommend.SixthGroupBean.SixthGroupItem bean, final RecommendClickListener listener) {
        super(context, R.style.dialog);
        setContentView(getLayoutId());
        setCanceledOnTouchOutside(true);

        // Night mode comes from the SpeechPrefs reading settings, and a null settings object
        // counts as day. Any exception while reading settings or toggling the mask views is
        // printed and the masks keep their layout state, so the dialog still opens.
        try {
            ReadSettingInfo info = SpeechPrefs.getReadSettingInfo(context);
            if (null != info && info.isNight()) {
                this.findViewById(R.id.dialog_mask).setVisibility(View.VISIBLE);
                this.findViewById(R.id.dialog_top_mask).setVisibility(View.VISIBLE);
                this.findViewById(R.id.iv_close_dialog).setAlpha(0.5f);
            } else {
                this.findViewById(R.id.dialog_mask).setVisibility(View.GONE);
                this.findViewById(R.id.dialog_top_mask).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These two views belong to the book form of the shared layout; hiding them leaves
        // iv_active and the close icon as the visible content.
        this.findViewById(R.id.ll_main).setVisibility(View.GONE);
        this.findViewById(R.id.rl_title).setVisibility(View.GONE);
        ImageView iconBook = findViewById(R.id.iv_active);
        Glide.with(context).load(bean.getIconUrl()).into(iconBook);
        iconBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the callback, so the listener acts while the dialog is
                // already closing; with a null listener the tap only closes it.
                dismiss();
                if (null != listener) {
                    listener.clickJump(bean);
                }
            }
        });

        this.findViewById(R.id.iv_close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public static ActivityRecommendDialog show(Activity activity, final BookShelfRecommend.SixthGroupBean.SixthGroupItem bean, final RecommendClickListener listener) {
        // Returns null instead of showing when the Activity is null, finishing or destroyed, so
        // callers must check the result before using it.
        if (isActivityUnavailable(activity)) {
            return null;
        }
        ActivityRecommendDialog dialog = new ActivityRecommendDialog(activity, bean, listener);
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }

    private static boolean isActivityUnavailable(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    protected int getLayoutId() {
        return R.layout.recommend_book_dlg;
    }

    public interface RecommendClickListener {
        void clickJump(BookShelfRecommend.SixthGroupBean.SixthGroupItem bean);
    }
}
