/*
 * Pops up one bookshelf recommendation in one of two forms, chosen by the item's type. Type 1
 * fills the book card with name, author, category, intro, cover and a reader count in units of
 * 10000, and both the read row and the card report clickReadButton. Any other type hides the card
 * and title and shows only a promo image, whose tap reports clickJump. Both forms dismiss before
 * calling back and pass the caller's index through. The static show refuses a null, finishing or
 * destroyed Activity.
 */
package com.evveza.adreader.view.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.bean.shelf.BookShelfRecommend;
import com.evveza.adreader.util.DebugLog;
import com.evveza.adreaderwp.R;

import com.bumptech.glide.Glide;
import app.landevex.SpeechPrefs;

import java.text.DecimalFormat;

/**
 * 书架推荐弹窗
 */
public class RecommendBookDialog extends Dialog {
    public RecommendBookDialog(Activity activity, final BookShelfRecommend.FifthGroupBean.FifthGroupItem bean, final int index, final RecommendBookListener listener) {
        super(activity, R.style.dialog);
        setContentView(getLayoutId());
        setCanceledOnTouchOutside(true);

        // Failures while reading night settings or toggling the masks are printed and ignored, so
        // the recommendation still opens.
        try {
            ReadSettingInfo info = SpeechPrefs.getReadSettingInfo(activity);
            if (null != info && info.isNight()) {
                this.findViewById(R.id.dialog_mask).setVisibility(View.VISIBLE);
                this.findViewById(R.id.dialog_top_mask).setVisibility(View.VISIBLE);
                // Only night mode dims the close icon; the day branch leaves the alpha from the
                // layout.
                this.findViewById(R.id.iv_close_dialog).setAlpha(0.5f);
            } else {
                this.findViewById(R.id.dialog_mask).setVisibility(View.GONE);
                this.findViewById(R.id.dialog_top_mask).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bean.getType() == 1) {
            TextView tvBookName = this.findViewById(R.id.tv_book_name);
            TextView tvAuthor = this.findViewById(R.id.tv_author);
            TextView tvType = this.findViewById(R.id.tv_type);
            TextView tvIntro = this.findViewById(R.id.tv_intro);
            TextView tvCount = this.findViewById(R.id.tv_count);
            // Multiplying by 1.0 makes the division below floating point, so 5000 readers become
            // 0.5 rather than 0.
            double totalCount = bean.getReaders() * 1.0;
            totalCount = totalCount / 10000;
            DebugLog.logDebugDefault("totalCount:" + totalCount);
            // The pattern has no integer digit, so values under 1 format without a leading zero:
            // 0.5 becomes ".5". Example: 123456 readers give 12.3456, which formats as "12.3".
            DecimalFormat decimalFormat = new DecimalFormat(".0");
            String format = decimalFormat.format(totalCount);
            // Counts below 10000 get the missing zero added, so 5000 readers show " 0.5万阅读".
            if (bean.getReaders() < 10000) {
                tvCount.setText(" 0" + format + "万阅读");
            } else {
                tvCount.setText(" " + format + "万阅读");
            }
            tvBookName.setText(bean.getBookName());
            tvAuthor.setText(bean.getAuthor() + " |");
            tvType.setText(bean.getClassifySecondName() + " |");
            tvIntro.setText(bean.getBookIntro());
            ImageView bookImg = findViewById(R.id.iv_book_pic);
            // Glide is bound to the Activity, so the cover request follows that Activity's
            // lifecycle.
            Glide.with(activity).load(bean.getBookCover()).into(bookImg);
            this.findViewById(R.id.rl_read).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (null != listener) {
                        listener.clickReadButton(bean, index);
                    }
                }
            });
            // The whole card acts like the read row and reports the same bean and index.
            this.findViewById(R.id.ll_main).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (null != listener) {
                        listener.clickReadButton(bean, index);
                    }
                }
            });
            this.findViewById(R.id.iv_close_dialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            // Uses the same layout as the book form, with the card and title hidden so only
            // iv_active and the close icon remain.
            this.findViewById(R.id.ll_main).setVisibility(View.GONE);
            this.findViewById(R.id.rl_title).setVisibility(View.GONE);
            ImageView iconBook = findViewById(R.id.iv_active);
            Glide.with(activity).load(bean.getIconUrl()).into(iconBook);
            iconBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (null != listener) {
                        listener.clickJump(bean, index);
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
    }

    public static RecommendBookDialog show(Activity activity, final BookShelfRecommend.FifthGroupBean.FifthGroupItem bean, final int index, final RecommendBookListener listener) {
        // Returns null without building anything when the Activity cannot host a dialog, so
        // callers must handle null.
        if (isActivityUnavailable(activity)) {
            return null;
        }
        RecommendBookDialog dialog = new RecommendBookDialog(activity, bean, index, listener);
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

    public interface RecommendBookListener {
        void clickReadButton(BookShelfRecommend.FifthGroupBean.FifthGroupItem bean, int index);

        void clickJump(BookShelfRecommend.FifthGroupBean.FifthGroupItem bean, int index);
    }
}
