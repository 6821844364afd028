/*
 * Binds a section header with a title, an optional subtitle and an optional "see more" link, all
 * taken from the first BookStoreHeaderOnlyText in the row's model list. Tapping the link passes
 * the header model and an extended section trace to the listener.
 */
package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookstore.BookStoreHeaderOnlyText;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.List;

public class HeaderWithSubTitleViewHolder extends BaseViewHolder {
    private TextView mSeeMoreView;
    private TextView mSubTitleView;
    private TextView mTitleView;

    public HeaderWithSubTitleViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override // com.evveza.adreader.viewHolder.base.BaseViewHolder
    public void instantiateUI(View rootView, Activity activity) {
        super.instantiateUI(rootView, activity);
        this.mTitleView = (TextView) rootView.findViewById(R.id.header_with_sub_title);
        this.mSubTitleView = (TextView) rootView.findViewById(R.id.header_with_sub_subtitle);
        this.mSeeMoreView = (TextView) rootView.findViewById(R.id.header_with_sub_more);
    }

    @Override // com.evveza.adreader.viewHolder.base.BaseViewHolder
    public void renderView(Object viewRenderObject, final BaseViewHolder.ViewHolderListener listener) {
        super.renderView(viewRenderObject, listener);
        final BookStoreRenderObject object = (BookStoreRenderObject) viewRenderObject;
        List<Object> subList = object.map.get(object.mapKey);
        if (subList == null) {
            return;
        }
        // Only the first entry is used, and it is read without a size check, so a non-null list
        // must hold at least one header.
        final BookStoreHeaderOnlyText model = (BookStoreHeaderOnlyText) subList.get(0);
        this.mTitleView.setText(model.getDisplayName());
        this.mSubTitleView.setText(model.getSubTitle());
        // 8 is View.GONE and 0 is View.VISIBLE. Each optional view is hidden first and shown again
        // only when its condition holds, so a recycled holder never keeps the state of an earlier
        // header.
        this.mSubTitleView.setVisibility(8);
        if (!model.getSubTitle().equals("")) {
            this.mSubTitleView.setVisibility(0);
        }
        this.mSeeMoreView.setVisibility(8);
        if (model.getIsMore() == 1) {
            this.mSeeMoreView.setVisibility(0);
        }
        // The handler is attached even when the link is hidden, but a GONE view takes no touches,
        // so it only fires when getIsMore() is 1.
        this.mSeeMoreView.setOnClickListener(v -> listener.onClickListener(model,
                BiEventRecorder.getInstance().extendTrace(object.getSectionTrace(), "33-6-2", model.getId() + "")));
    }
}
