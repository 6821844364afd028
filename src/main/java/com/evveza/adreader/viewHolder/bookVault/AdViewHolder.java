/*
 * Renders a banner row from an ads bean. With two or more banners, the first two fill the left and
 * right images; with exactly one, it fills the big image. Each click records an event with the
 * banner's id and the trace given to setTrace, then opens the banner's jump URL. Any other object
 * type, or a null or empty list, renders nothing.
 */
package com.evveza.adreader.viewHolder.bookVault;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookVault.BookVaultBean;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.view.RoundImageView;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.List;

public class AdViewHolder extends BaseViewHolder {
    private RoundImageView adPicLeft;
    private RoundImageView adPicRight;
    private RoundImageView adPicBig;
    /**
     * Read only when a banner is clicked, so setTrace may be called after renderView as long as it
     * comes before the click.
     */
    private String mTrace;

    public AdViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View itemView, Activity activity) {
        super.instantiateUI(itemView, activity);
        adPicLeft = itemView.findViewById(R.id.iv_ad_pic_left);
        adPicRight = itemView.findViewById(R.id.iv_ad_pic_right);
        adPicBig = itemView.findViewById(R.id.iv_ad_pic_big);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void renderView(Object object, ViewHolderListener listener) {
        super.renderView(object, listener);
        // Only exceptions thrown during the bind are caught. Click lambdas run later, outside this
        // try.
        try {
            if (object instanceof BookVaultBean.ItemsBean.AdsBean) {
                List<BookVaultBean.ItemsBean.AdsBean.BanListBean> list = ((BookVaultBean.ItemsBean.AdsBean) object).getBanList();
                if (list == null) return;
                // Banners beyond the second are never shown. For example, a list of three fills
                // only the left and right images.
                if (list.size() > 1) {
                    Glide.with(activity)
                            .load(list.get(0).getImageUrl())
                            .thumbnail(0.1f)
                            .into(adPicLeft);
                    Glide.with(activity)
                            .load(list.get(1).getImageUrl())
                            .thumbnail(0.1f)
                            .into(adPicRight);
                    adPicLeft.setOnClickListener(v -> {
                        // The id recorded as position is the banner's own id, not its index in the
                        // list.
                        int position = list.get(0).getId();
                        BiEventRecorder.getInstance().record("10-1-4",
                                "click", BiEventRecorder.getInstance().itemParams(position, mTrace, ""));
                        CommonUtils.openLink(activity, list.get(0).getJumpUrl(), list.get(0).getName(), "");
                    });
                    adPicRight.setOnClickListener(v -> {
                        int position = list.get(1).getId();
                        BiEventRecorder.getInstance().record("10-1-4",
                                "click", BiEventRecorder.getInstance().itemParams(position, mTrace, ""));
                        CommonUtils.openLink(activity, list.get(1).getJumpUrl(), list.get(1).getName(), "");
                    });
                } else if (list.size() == 1) {
                    Glide.with(activity)
                            .load(list.get(0).getImageUrl())
                            .thumbnail(0.1f)
                            .into(adPicBig);
                    adPicBig.setOnClickListener(v -> {
                        int position = list.get(0).getId();
                        BiEventRecorder.getInstance().record("10-1-4",
                                "click", BiEventRecorder.getInstance().itemParams(position, mTrace, ""));
                        CommonUtils.openLink(activity, list.get(0).getJumpUrl(), list.get(0).getName(), "");
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTrace(String trace) {
        mTrace = trace;
    }
}
