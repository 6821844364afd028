/*
 * Moves the ad view carried in the render object's adView field into this row's container. When
 * adView is null, renderView does nothing, so the container keeps whatever it held before.
 * Otherwise it clears the container, detaches the ad view from any earlier parent and adds it.
 */
package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.evveza.adreader.R;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

public class FeedAdBigImgViewHolder extends BaseViewHolder {

    private ViewGroup mAdContainer;

    public FeedAdBigImgViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View rootView, Activity activity) {
        super.instantiateUI(rootView, activity);
        mAdContainer = rootView.findViewById(R.id.book_store_feed_ad_big_img_group);
    }

    @Override
    public void renderView(Object object, ViewHolderListener viewHolderListener) {
        super.renderView(object, viewHolderListener);
        BookStoreRenderObject viewRenderObject = (BookStoreRenderObject) object;
        if(viewRenderObject.adView != null) {
            mAdContainer.removeAllViews();
            // A View can have only one parent, and addView throws IllegalStateException otherwise,
            // so the ad view is first removed from wherever it was shown before.
            ViewGroup viewParent = (ViewGroup) viewRenderObject.adView.getParent();
            if (viewParent != null) {
                viewParent.removeView(viewRenderObject.adView);
            }
            mAdContainer.addView(viewRenderObject.adView);
        }
    }
}
