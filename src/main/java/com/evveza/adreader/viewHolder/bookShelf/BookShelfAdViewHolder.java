/*
 * Places a prepared ad view inside a grid shelf cell. On each bind with an ad, it clears the
 * cell's container, detaches the ad from any parent it still has, adds it here and marks the ad as
 * shown in BookShelfStore.
 */
package com.evveza.adreader.viewHolder.bookShelf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.umeng.umzid.pro.BookShelfStore;
import com.evveza.adreader.R;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

public class BookShelfAdViewHolder extends BaseViewHolder {

    private ViewGroup adContainer;

    public BookShelfAdViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View rootView, Activity activity) {
        super.instantiateUI(rootView, activity);
        adContainer = rootView.findViewById(R.id.ad_book_cover_container);
    }

    @Override
    public void renderView(Object renderObject, boolean isManagementMode, boolean isSelected, ViewHolderListener listener) {
        super.renderView(renderObject, listener);
        BookShelfRenderObject viewRenderObject = (BookShelfRenderObject) renderObject;
        // With no ad view, the container keeps whatever it already holds and nothing is marked as
        // shown.
        if (viewRenderObject.adView != null) {
            adContainer.removeAllViews();
            // An Android View can have only one parent, and addView throws if it already has one,
            // so the ad is taken out of its old container first, such as a cell it was shown in
            // earlier.
            ViewGroup parent = (ViewGroup) viewRenderObject.adView.getParent();
            if (parent != null) {
                parent.removeView(viewRenderObject.adView);
            }
            adContainer.addView(viewRenderObject.adView);
            BookShelfStore.getInstance().setAdShown(true);
        }
    }
}
