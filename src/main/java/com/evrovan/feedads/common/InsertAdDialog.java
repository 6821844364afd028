/*
 * Full-screen, non-cancelable dialog that shows one interstitial ad and reports taps through a
 * DialogListener. onCreate runs on first show: it picks one of two layouts from the type given to
 * setType, looks up the views and wires the close, image and title clicks. bindAdInfo,
 * setTitleSize, setAdImage and setAdImageBytes touch those views, so they work only after
 * onCreate. setCloseVisible may come earlier, because initViews applies the stored flag.
 */
package com.evrovan.feedads.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.feedads.R;
import com.evrovan.feedads.api.view.InsertADView;
import com.evrovan.feedads.common.gifimageview.GifImageView;
import com.evrovan.feedads.data.entity.response.AdInfo;
import com.evrovan.feedads.util.BitmapProvider;

public class InsertAdDialog extends Dialog {

    private ImageView closeButton;
    private TextView titleView;
    private RelativeLayout contentLayout;
    private GifImageView imageView;
    private TextView channelView;
    private TextView downloadButton;
    private ImageView logoView;
    private boolean closeVisible = true;
    private InsertADView.Type type;


    public InsertAdDialog(Context context) {
        // Uses the SDK's own dialog style; the other constructors take the caller's theme or
        // cancel settings instead.
        super(context, R.style.SogouADDialogStyle);

    }


    private void bindListeners() {
        // The close button does not dismiss the dialog itself; it only calls onClose, so the
        // listener has to do the dismissing.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction();
                }
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction();
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any type other than TOP_IMG, null included, gets the bottom-image layout.
        if (type == InsertADView.Type.TOP_IMG)
            setContentView(R.layout.view_insert_topimg_character);
        else
            setContentView(R.layout.view_insert_bottomimg_character);
        initViews();
        bindListeners();
        // Back presses and outside touches do not dismiss, which leaves closing to the listener.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Transparent window background with match-parent size, so the layout's own drawing fills
        // the screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setType(InsertADView.Type type) {
        this.type = type;
    }

    public InsertAdDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Before onCreate closeButton is null, so only the flag is stored and initViews hides the
     * button later.
     */
    public void setCloseVisible(boolean visible) {
        this.closeVisible = visible;
        if (!closeVisible && closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
    }

    protected InsertAdDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * May stay null; every click handler checks it before calling.
     */
    private DialogListener listener;

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        closeButton = findViewById(R.id.iv_sgad_close);
        titleView = findViewById(R.id.tv_title);
        contentLayout = findViewById(R.id.rl_content);
        imageView = findViewById(R.id.iv_img);
        channelView = findViewById(R.id.tv_channel);
        downloadButton = findViewById(R.id.tv_downLoad);
        logoView = findViewById(R.id.iv_logo);
        if (!closeVisible && closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
    }

    public void bindAdInfo(AdInfo adInfo) {
        titleView.setText(adInfo.getTitle());
        channelView.setText(adInfo.getClient());
        // A null or empty download URL sets the button label to a fixed text and routes taps to
        // onAction, like the image and title do. Otherwise the layout's label is kept and taps go
        // to onOpenDetail.
        if (TextUtils.isEmpty(adInfo.getDurl())) {
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setText("立即查看");
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAction();
                    }
                }
            });
        }else {
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOpenDetail();
                    }
                }
            });
        }
        // The logo bitmap comes from the shared BitmapProvider singleton rather than from the ad
        // data.
        logoView.setImageBitmap(BitmapProvider.getInstance().getLogoBitmap(getContext()));
    }

    public void setTitleSize(int size) {
        titleView.setTextSize(size);
    }

    public void setAdImage(Bitmap image) {
        imageView.setImageBitmap(image);
    }

    /**
     * Hands raw image bytes to the GIF view and starts playback at once.
     */
    public void setAdImageBytes(byte[] bytes) {
        imageView.setBytes(bytes);
        imageView.startAnimation();
    }


    /**
     * onAction is for taps on the ad content, onOpenDetail for the download button when the ad has
     * a download URL, and onClose for the close button.
     */
    public interface DialogListener {
        void onClose();

        void onAction();

        void onOpenDetail();
    }
}
