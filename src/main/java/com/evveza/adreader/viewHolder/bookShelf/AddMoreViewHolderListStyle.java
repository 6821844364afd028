/*
 * List-style twin of the "add more" tile: rendering stores the render object and makes a tap on
 * the whole row report its bookShelfItem to the listener with an empty tag.
 */
package com.evveza.adreader.viewHolder.bookShelf;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.evveza.adreader.viewHolder.base.BaseViewHolder;

public class AddMoreViewHolderListStyle extends BaseViewHolder {

    public AddMoreViewHolderListStyle(@NonNull View itemView, Activity activity) {
        super(itemView,activity);
    }

    @Override
    public void instantiateUI(View rootView, Activity activity) {
        super.instantiateUI(rootView, activity);
    }

    @Override
    public void renderView(Object renderObject, boolean isManagementMode, boolean isSelected, ViewHolderListener listener) {
        super.renderView(renderObject, listener);
        BookShelfRenderObject viewRenderObject = (BookShelfRenderObject) renderObject;
        // The listener must be non-null, since the tap calls it; rebinding replaces the handler,
        // so a tap reports the most recently bound item.
        rootView.setOnClickListener(v -> listener.onClickListener(viewRenderObject.bookShelfItem, ""));
    }
}
