/*
 * Full-screen splash view. It inflates the splash_ad layout, shows the ad image with Glide and
 * shows the countdown text. Taps on the image and on the countdown are forwarded to a
 * SplashViewListener as clickAd and clickSkip.
 */
package com.evveza.adreader.service.ad.partner.JingZhunTong.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;

public class SplashAdView extends ConstraintLayout {
    private static final String TAG = "SplashAdView";
    private TextView timeCount;
    private ImageView bigPic;
    private SplashViewListener mViewListener;

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Finds the image and countdown views and sets their click handlers; taps that come before
     * setAdData has stored a listener are ignored.
     */
    public SplashAdView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.splash_ad, this);

        bigPic = findViewById(R.id.iv_ad);
        timeCount = findViewById(R.id.tv_time_count);

        bigPic.setOnClickListener(view -> {
            if (mViewListener != null) {
                mViewListener.clickAd();
            }
        });

        timeCount.setOnClickListener(view -> {
            if (mViewListener != null) {
                mViewListener.clickSkip();
            }
        });
    }

    /**
     * Does not inflate the layout or look up the child views; only the one-argument constructor
     * does, and that is the one SplashAd uses.
     */
    public SplashAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener is stored only when the image URL is non-empty and the Glide call did not
     * throw, so with no image the view stays unclickable. thumbnail(0.1f) first shows a copy at a
     * tenth of the size while the full image loads.
     */
    public void setAdData(String mImg, SplashViewListener viewListener) {
        if (!TextUtils.isEmpty(mImg)) {
            try {
                Glide.with(getContext())
                        .load(mImg)
                        .thumbnail(0.1f)
                        .into(bigPic);
                this.mViewListener = viewListener;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * SplashAd calls this on each countdown tick with the skip label.
     */
    public void setTimeCount(String text) {
        timeCount.setText(text);
    }

    public interface SplashViewListener {

        void clickAd();

        void clickSkip();
    }
}
