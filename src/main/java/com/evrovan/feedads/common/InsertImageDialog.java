/*
 * Shows an image or animated GIF in a dialog with a logo and a close button. onCreate inflates the
 * layout, loads the logo, and routes image and close taps to the ImageClickListener; the close tap
 * does not dismiss the dialog itself. setImage and setImageBytes use the view bound in onCreate,
 * so they must run after the dialog is created. Dismissing the dialog stops the GIF animation.
 */
package com.evrovan.feedads.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evrovan.feedads.R;
import com.evrovan.feedads.common.gifimageview.GifImageView;
import com.evrovan.feedads.utils.BitmapProvider;

/**
 * 插屏图片
 */
public class InsertImageDialog extends Dialog {
    private ImageClickListener clickListener;
    /**
     * Remembered so that a setCancelable(false) call made before onCreate still hides the close
     * button once it exists.
     */
    private boolean closable = true;
    private ImageView closeButton;
    private GifImageView gifImageView;
    private ImageView logoView;

    public interface ImageClickListener{
        void onImageClick();
        void onCloseClick();
    }

    public InsertImageDialog(Context context) {
        super(context, R.style.SogouADDialogStyle);
    }

    public InsertImageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected InsertImageDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_insert_img);

        gifImageView = (GifImageView) findViewById(R.id.iv_sgad_img);
        logoView = (ImageView) findViewById(R.id.iv_logo);
        logoView.setImageBitmap(BitmapProvider.getInstance().getLogoBitmap(getContext()));
        gifImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onImageClick();
                }
            }
        });

        closeButton = (ImageView) findViewById(R.id.iv_sgad_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCloseClick();
                }
            }
        });
        // Applies a setCancelable(false) call made before the views existed.
        if (!closable) {
            closeButton.setVisibility(View.GONE);
        }
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                gifImageView.stopAnimation();
            }
        });
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        closable = cancelable;
        // After onCreate the button is hidden at once; before onCreate, closable carries the
        // choice forward.
        if(!cancelable && closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
    }

    public void setClickListener(ImageClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setImage(Bitmap bitmap) {
        gifImageView.setImageBitmap(bitmap);
    }

    public void setImageBytes(byte[] bytes) {
        // The bytes go to the GIF view and the animation starts right away; the dismiss listener
        // stops it.
        gifImageView.setBytes(bytes);
        gifImageView.startAnimation();
    }
}
