/*
 * Places a prepared ad view inside a list-style shelf row. On each bind with an ad, it empties the
 * row's container, detaches the ad from any previous parent, adds it here and marks the ad as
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

public class BookShelfAdViewHolderListStyle extends BaseViewHolder {

    private ViewGroup adContainer;

    public BookShelfAdViewHolderListStyle(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View rootView, Activity activity) {
        super.instantiateUI(rootView, activity);
        adContainer = rootView.findViewById(R.id.ad_book_list_container_ll);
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
            // so the ad is removed from its old container first, such as a row it was shown in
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
