/*
 * Overlay that offers ways to remove ads: open VIP, watch a reward video, exchange coins for VIP,
 * or mark the ad as uninteresting, plus a close control. The XML constructor reads a style number
 * that picks the layout (layout_remove_ad_screen for 0 and 1, layout_remove_ad_banner otherwise),
 * the black or white icon set and how the overlay hides. init wires the buttons, and showOptions
 * later decides which ones appear and records show events. Each button tap is filtered by
 * ClickGuard and recorded by trackClick. It is then handed to the RemoveAdListener with the
 * position from setListener and the object tagged under R.id.remove_ad_content.
 */
package com.evveza.adreader.service.ad.removeDlg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.blankj.utilcode.util.SizeUtils;
import com.umeng.umzid.pro.AppPrefs;
import com.umeng.umzid.pro.ku;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.util.ClickGuard;

import java.util.HashMap;

public class AdRemoveCoverView extends RelativeLayout {
    private RemoveAdListener listener;
    /**
     * Passed back unchanged in every listener callback; it stays 0 until setListener sets it.
     */
    int contentPosition = 0;

    private TextView vipButton;
    private TextView rewardButton;

    public TextView coinButton;

    private TextView uninterestedButton;

    private View closeButton;

    /**
     * Read from the XML attribute before inflation and init, and checked by each style-dependent
     * branch below.
     */
    private int styleType = 0;

    /**
     * Records one click event per tap, with the event code chosen from the button id and
     * styleType. A combination with no branch, such as style 1 with the uninterested button,
     * records nothing.
     */
    private void trackClick(int viewId) {
        if (viewId == R.id.tv_rm_ad_dlg_vip) {
            if (styleType == 2) {
                BiEventRecorder.getInstance().record("12-3-6", "click", new HashMap<>());
            } else if (styleType == 1) {
                BiEventRecorder.getInstance().record("12-3-10", "click", new HashMap<>());
            } else if (styleType == 0) {
                BiEventRecorder.getInstance().record("12-3-2", "click", new HashMap<>());
            }
        } else if (viewId == R.id.tv_rm_ad_dlg_reward) {
            if (styleType == 2) {
                BiEventRecorder.getInstance().record("12-3-7", "click", new HashMap<>());
            } else if (styleType == 1) {
                BiEventRecorder.getInstance().record("12-3-11", "click", new HashMap<>());
            } else if (styleType == 0) {
                BiEventRecorder.getInstance().record("12-3-3", "click", new HashMap<>());
            }
        } else if (viewId == R.id.tv_rm_ad_dlg_coin) {
            if (styleType == 2) {
                BiEventRecorder.getInstance().record("12-3-8", "click", new HashMap<>());
            } else if (styleType == 1) {
                BiEventRecorder.getInstance().record("12-3-12", "click", new HashMap<>());
            } else if (styleType == 0) {
                BiEventRecorder.getInstance().record("12-3-4", "click", new HashMap<>());
            }
        } else if (viewId == R.id.tv_rm_ad_dlg_unins) {
            if (styleType == 2) {
                BiEventRecorder.getInstance().record("12-3-14", "click", new HashMap<>());
            } else if (styleType == 0) {
                BiEventRecorder.getInstance().record("12-3-13", "click", new HashMap<>());
            }
        }
    }

    private View maskView;

    /**
     * Unlike the XML constructor, this one inflates no layout and does not call init.
     */
    public AdRemoveCoverView(Context context) {
        super(context);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void init(int styleType) {
        vipButton = findViewById(R.id.tv_rm_ad_dlg_vip);
        rewardButton = findViewById(R.id.tv_rm_ad_dlg_reward);
        coinButton = findViewById(R.id.tv_rm_ad_dlg_coin);
        uninterestedButton = findViewById(R.id.tv_rm_ad_dlg_unins);
        closeButton = findViewById(R.id.tv_rm_ad_dlg_close);
        maskView = findViewById(R.id.rm_ad_dlg_mask);

        Drawable vipIcon = null;
        Drawable rewardIcon = null;
        Drawable coinIcon = null;
        // Style 2 gets the black icon set and a black icon beside the uninterested text; every
        // other style gets white icons and underlines that text instead.
        if (this.styleType == 2) {
            vipIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_openvip_black, null);
            rewardIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_reward_black, null);
            coinIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_coin_ex_black, null);
            Drawable uninterestedIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_unins_black, null);
            uninterestedIcon.setBounds(0, 0, uninterestedIcon.getIntrinsicWidth(), uninterestedIcon.getIntrinsicHeight());
            uninterestedButton.setCompoundDrawables(uninterestedIcon, null, null, null);
        } else {
            vipIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_openvip_white, null);
            rewardIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_reward_white, null);
            coinIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_coin_ex_white, null);
            uninterestedButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            uninterestedButton.getPaint().setAntiAlias(true);//抗锯齿
        }
        // setCompoundDrawables draws nothing for a drawable without bounds, so each icon is first
        // sized to its intrinsic width and height.
        vipIcon.setBounds(0, 0, vipIcon.getIntrinsicWidth(), vipIcon.getIntrinsicHeight());
        rewardIcon.setBounds(0, 0, rewardIcon.getIntrinsicWidth(), rewardIcon.getIntrinsicHeight());
        coinIcon.setBounds(0, 0, coinIcon.getIntrinsicWidth(), coinIcon.getIntrinsicHeight());
        vipButton.setCompoundDrawables(vipIcon, null, null, null);
        rewardButton.setCompoundDrawables(rewardIcon, null, null, null);
        coinButton.setCompoundDrawables(coinIcon, null, null, null);

        // The close control is made visible for styles 0 and 1; for style 2 its visibility stays
        // as the layout declares it.
        if (styleType == 0 || this.styleType == 1) {
            closeButton.setVisibility(View.VISIBLE);
        }
        // Each button handler drops clicks that ClickGuard flags as too fast. Only when a listener
        // is set does it record the click and pass on the position and the tagged content object.
        vipButton.setOnClickListener(v -> {
            if (ClickGuard.isFastClick()) {
                return;
            }
            if (listener != null) {
                trackClick(v.getId());
                listener.clickOpenVipButton(contentPosition, this.getTag(R.id.remove_ad_content));
            }
        });
        rewardButton.setOnClickListener(v -> {
            if (ClickGuard.isFastClick()) {
                return;
            }
            if (listener != null) {
                trackClick(v.getId());
                listener.clickRewardVideo(contentPosition, this.getTag(R.id.remove_ad_content));
            }
        });

        coinButton.setOnClickListener(v -> {
            if (ClickGuard.isFastClick()) {
                return;
            }
            if (listener != null) {
                trackClick(v.getId());

                listener.clickExchangeVip(contentPosition, this.getTag(R.id.remove_ad_content));
            }
        });
        uninterestedButton.setOnClickListener(v -> {
            if (ClickGuard.isFastClick()) {
                return;
            }
            if (listener != null) {
                trackClick(v.getId());

                listener.clickUnInterested(contentPosition, this.getTag(R.id.remove_ad_content));
                // In styles other than 2 the overlay hides itself after reporting the choice; in
                // style 2 it stays visible.
                if (this.styleType != 2) {
                    setVisibility(View.GONE);
                }
            }
        });
        closeButton.setOnClickListener(v -> {
            if (ClickGuard.isFastClick()) {
                return;
            }
            // Close only hides the overlay and notifies no listener.
            setVisibility(View.GONE);
        });
    }

    /**
     * When the XML flag asks for it, the VIP button gets a 110 dp top margin and the uninterested
     * button a 40 dp top margin, converted to pixels, with their left and right margins kept. The
     * casts need both buttons' parents to be ConstraintLayouts.
     */
    private void margins(boolean hasMargins) {
        if (!hasMargins) {
            return;
        }
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) vipButton.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, SizeUtils.dp2px(110.0F), layoutParams.rightMargin, layoutParams.bottomToBottom);
        vipButton.setLayoutParams(layoutParams);

        ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) uninterestedButton.getLayoutParams();
        layoutParams2.setMargins(layoutParams2.leftMargin, SizeUtils.dp2px(40.0F), layoutParams2.rightMargin, layoutParams2.bottomToBottom);
        uninterestedButton.setLayoutParams(layoutParams2);
    }

    /**
     * Records a show event for the overlay as a whole, then shows each option only when its
     * condition holds. The coin button needs a positive price, the reward button needs showVideo,
     * and the uninterested button needs the tagged AdContent to have showDislike equal to 1. Each
     * option that is shown records its own show event, so the content tag must be set before this
     * call.
     */
    public void showOptions(int price, int vipDay, boolean showVideo) {
        if (styleType == 2) {
            BiEventRecorder.getInstance().record("12-3-5", "show", new HashMap<>());
        } else if (styleType == 1) {
            BiEventRecorder.getInstance().record("12-3-9", "show", new HashMap<>());
        } else {
            BiEventRecorder.getInstance().record("12-3-1", "show", new HashMap<>());
        }
        ReadSettingInfo readSettingInfo = AppPrefs.getReadSettingInfo(EvveZaApplication.getContext());
        // Only style 2 follows the reading settings: the mask shows when saved settings exist and
        // report night mode, and is hidden otherwise.
        if (styleType == 2) {
            setMaskVisible(readSettingInfo != null && readSettingInfo.isNight());
        }

        boolean showUn = false;
        Object content = getTag(R.id.remove_ad_content);
        // A tag that is null or not an AdContent leaves the uninterested option hidden.
        if (content != null && content instanceof AdContent) {
            AdContent adContent = (AdContent) getTag(R.id.remove_ad_content);
            if (adContent.showDislike == 1) {
                showUn = true;
            }
        }
        if (price > 0) {
            if (styleType == 2) {
                BiEventRecorder.getInstance().record("12-3-8", "show", new HashMap<>());
            } else if (styleType == 1) {
                BiEventRecorder.getInstance().record("12-3-12", "show", new HashMap<>());
            } else if (styleType == 0) {
                BiEventRecorder.getInstance().record("12-3-4", "show", new HashMap<>());
            }
            // For example, price 100 and vipDay 3 give the label 100金币兑换3天vip.
            coinButton.setText(price + "金币兑换" + vipDay + "天vip");
            coinButton.setVisibility(View.VISIBLE);
        } else {
            coinButton.setVisibility(View.GONE);
        }
        if (showVideo) {
            if (styleType == 2) {
                BiEventRecorder.getInstance().record("12-3-7", "show", new HashMap<>());
            } else if (styleType == 1) {
                BiEventRecorder.getInstance().record("12-3-11", "show", new HashMap<>());
            } else if (styleType == 0) {
                BiEventRecorder.getInstance().record("12-3-3", "show", new HashMap<>());
            }
            int duration = ku.q().n();
            rewardButton.setText("看视频免" + duration + "分钟广告");
            rewardButton.setVisibility(View.VISIBLE);
        } else {
            rewardButton.setVisibility(View.GONE);
        }
        if (showUn) {
            if (styleType == 2) {
                BiEventRecorder.getInstance().record("12-3-14", "show", new HashMap<>());
            } else if (styleType == 0) {
                BiEventRecorder.getInstance().record("12-3-13", "show", new HashMap<>());
            }
            uninterestedButton.setVisibility(View.VISIBLE);
        } else {
            uninterestedButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns this for chaining, and does nothing when findViewById found no mask view.
     */
    public AdRemoveCoverView setMaskVisible(boolean visible) {
        if (maskView != null) {
            if (visible) {
                maskView.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.GONE);
            }
        }
        return this;
    }

    /**
     * Returns this so calls can be chained; the position is only stored and echoed back in later
     * callbacks.
     */
    public AdRemoveCoverView setListener(RemoveAdListener listener, int contentPosition) {
        this.listener = listener;
        this.contentPosition = contentPosition;
        return this;
    }

    public AdRemoveCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 2 of the AdRemoveDlg attributes gives the style (default 0) and index 0 gives the
        // margin flag (default false). recycle releases the array once both are read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AdRemoveDlg);
        styleType = typedArray.getInt(2, 0);
        boolean hasMargins = typedArray.getBoolean(0, false);
        typedArray.recycle();

        int layout = R.layout.layout_remove_ad_banner;
        if (styleType == 0 || styleType == 1) {
            layout = R.layout.layout_remove_ad_screen;
        }
        // Inflation must finish before init, because init looks up the buttons by id among the
        // inflated children.
        RelativeLayout.inflate(getContext(), layout, this);
        init(styleType);

        // For styles other than 2, the margin flag is applied and a tap on the overlay background
        // also hides it; style 2 skips both.
        if (styleType != 2) {
            margins(hasMargins);
            setOnClickListener(v -> {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                setVisibility(View.GONE);
            });
        }
    }


    /**
     * Each callback receives the position from setListener and the object tagged under
     * R.id.remove_ad_content, which may be null.
     */
    public interface RemoveAdListener {
        void clickOpenVipButton(int position, Object tag);

        void clickRewardVideo(int position, Object tag);

        void clickExchangeVip(int position, Object tag);

        void clickUnInterested(int position, Object tag);
    }

}
