/*
 * Shows a splash ad: an inflated layout holds the ad image, a countdown text and a logo, and the
 * view stays invisible until Glide has loaded the image given to setAdData. Taps on the image and
 * on the countdown text, and a failed image load, are reported to the SplashAdListener passed with
 * that data. The countdown text is set from outside through setTimeCount.
 */
package com.evveza.adreader.service.ad.partner.EvveZa.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evveza.adreader.R;

public class SplashAdView extends ConstraintLayout {

    private ImageView adImage;
    private TextView timeCountView;
    private ImageView logoImage;
    private SplashAdListener listener;


    public SplashAdView(Context context) {
        super(context);

        // Inflating with this as the root attaches the layout's children to this view, so the
        // findViewById lookups below search the inflated tree.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.splash_ad, this);
        adImage = view.findViewById(R.id.iv_ad);
        timeCountView = view.findViewById(R.id.tv_time_count);
        logoImage = view.findViewById(R.id.iv_logo);

        // Both click handlers read the listener field at click time, so taps made before setAdData
        // stores a listener do nothing.
        adImage.setOnClickListener(v -> {
            if (listener != null) {
                listener.clickAd();
            }
        });

        timeCountView.setOnClickListener(v -> {
            if (listener != null) {
                listener.clickSkip();
            }
        });
        // Stays hidden until onResourceReady makes it visible, so no blank frame shows while the
        // image loads.
        setVisibility(View.INVISIBLE);
    }


    /**
     * A null or empty URL returns at once without storing the listener, so no callback ever fires
     * for that call.
     */
    public void setAdData(String imageUrl, SplashAdListener listener) {
        if (!TextUtils.isEmpty(imageUrl)) {
            this.listener = listener;
            try {
                Glide.with(getContext())
                        .load(imageUrl)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                setVisibility(View.VISIBLE);
                                // Returning false lets Glide go on and put the drawable into
                                // adImage; returning true would mean the listener handled it.
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                if (SplashAdView.this.listener != null) {
                                    SplashAdView.this.listener.onAdFailed();
                                }
                                return false;
                            }
                        })
                        .thumbnail(.1f)
                        .into(adImage);
                logoImage.setImageResource(R.drawable.style_0_yy);
            } catch (Exception e) {
                listener.onAdFailed();
            }
        }
    }


    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    public void setTimeCount(String timeStr) {
        timeCountView.setText(timeStr);
    }


    public interface SplashAdListener {
        void clickAd();

        void clickSkip();

        void onAdFailed();
    }


}
