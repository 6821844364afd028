package com.evveza.adreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evveza.adreaderwp.R;

/**
 * The reader's offer to watch a reward video for an ad-free window, shown at a chapter's end.
 */
public class RewardTipView extends FrameLayout {

    private TextView textView;
    private View maskView;

    public RewardTipView(Context context) {
        this(context, null);
    }

    public RewardTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.reward_tip_view_layout, this, true);
        textView = findViewById(R.id.reward_tip_view_text);
        maskView = findViewById(R.id.reward_tip_mask);
    }

    /**
     * Shows the offer: minutes of the window one video opens, and how many videos are on offer
     * (not shown when none).
     */
    public void showRewardTip(int minutes, int adCount) {
        String text = "看视频免" + minutes + "分钟广告";
        if (adCount > 0) {
            text += "（" + adCount + "个视频可选）";
        }
        textView.setText(text);
        setVisibility(VISIBLE);
    }

    public void setNightMode(boolean nightMode) {
        maskView.setVisibility(nightMode ? VISIBLE : GONE);
    }
}
