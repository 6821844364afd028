package com.evveza.adreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evveza.adreader.R;

public class RewardTipView extends FrameLayout {

    private TextView tipText;
    private View maskView;

    public RewardTipView(@NonNull Context context) {
        super(context);
    }

    public RewardTipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.reward_tip_view_layout, this);
        tipText = findViewById(R.id.reward_tip_view_text);
        maskView = findViewById(R.id.reward_tip_mask);
    }

    public void setMaskVisible(boolean visible) {
        // The mask is always hidden first and shown again only when visible is true.
        maskView.setVisibility(GONE);
        if (visible) {
            maskView.setVisibility(VISIBLE);
        }
    }

    /**
     * Example: cost 5 and count 2 give "看视频免5分钟广告（剩余2次）"; a count of 0 or less drops the
     * remaining-count part.
     */
    public void setRewardText(int cost, int count) {
        String text = "看视频免" + cost + "分钟广告（剩余" + count + "次）";
        if (count <= 0) {
            text = "看视频免" + cost + "分钟广告";
        }
        tipText.setText(text);
        // Hook called after every text change; it is empty here so that subclasses can react.
        onUpdated();
    }

    public void onUpdated(){

    }
}
