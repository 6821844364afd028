/*
 * Overlay of bookshelf tips that closes itself when its confirm button is tapped. Only the
 * constructor that takes attributes inflates the layout and finds the tip images. With the other
 * constructor those fields stay null, and setTips returns early. setTips picks which tips are
 * visible, and the confirm handler reports the close to an optional listener.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.umzid.pro.AppPrefs;
import com.evveza.adreader.R;

/**
 * Guide overlay for the bookshelf; once dismissed it records that through AppPrefs.setShelfGuideShown.
 */
public class BookShelfGuideView extends LinearLayout {
    private ImageView rightTip, changeListTip, cloudyLeftTip;
    private GuideViewListener listener;

    public BookShelfGuideView(Context context) {
        super(context);
    }

    public void setGuideViewListener(GuideViewListener listener) {
        this.listener = listener;
    }

    /**
     * True shows only the right tip; false shows the left tip and the change-list tip and hides
     * the right one.
     */
    public void setTips(boolean isCloudy) {
        if (cloudyLeftTip == null || rightTip == null || changeListTip == null) {
            return;
        }
        if (isCloudy) {
            cloudyLeftTip.setVisibility(GONE);
            changeListTip.setVisibility(GONE);
            rightTip.setVisibility(VISIBLE);
        } else {
            cloudyLeftTip.setVisibility(VISIBLE);
            changeListTip.setVisibility(VISIBLE);
            rightTip.setVisibility(GONE);
        }
    }

    public BookShelfGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bookshelf_guide, this);
        // The overlay is hidden and the flag saved before the listener runs; with no listener set,
        // only those two steps happen.
        findViewById(R.id.bt_known).setOnClickListener(v -> {
            setVisibility(GONE);
            AppPrefs.setShelfGuideShown(context, true);
            if (listener != null) {
                listener.closeGuideView();
            }
        });
        // This empty handler makes the overlay consume taps, so they never reach the views beneath
        // it.
        this.setOnClickListener(v -> {
        });

        cloudyLeftTip = findViewById(R.id.iv_tip_cloudy_bookshelf_left);
        rightTip = findViewById(R.id.iv_tip_right);
        changeListTip = findViewById(R.id.iv_tip_change_list);

    }

    public interface GuideViewListener {
        void closeGuideView();
    }
}
