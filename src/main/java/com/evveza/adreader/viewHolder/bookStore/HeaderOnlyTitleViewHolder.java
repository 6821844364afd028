/*
 * Shows a plain section header title, taken from the display name of the first item in the render
 * object's list. A null list leaves the previous title in place.
 */
package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookstore.BookStoreHeaderOnlyText;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.List;

public class HeaderOnlyTitleViewHolder extends BaseViewHolder {

    private TextView mTitleView;

    public HeaderOnlyTitleViewHolder(@NonNull View v, Activity activity) {
        super(v, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);
        mTitleView = view.findViewById(R.id.header_only_t_title);
    }

    @Override
    public void renderView(Object viewRenderObject, ViewHolderListener mViewHolderListener) {
        super.renderView(viewRenderObject, mViewHolderListener);
        BookStoreRenderObject renderObj = (BookStoreRenderObject) viewRenderObject;
        List<Object> mList = renderObj.map.get(renderObj.mapKey);
        if (mList != null) {
            // The first list item must be a BookStoreHeaderOnlyText, and any further items are
            // ignored.
            BookStoreHeaderOnlyText bookRank = (BookStoreHeaderOnlyText) mList.get(0);
            mTitleView.setText(bookRank.getDisplayName());
        }
    }
}
