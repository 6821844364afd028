/*
 * Binds the bottom row of a rank section: it takes the first element of the section list as a
 * BookStoreRankBottom and makes the title view report that bean to the listener, together with the
 * section trace, when tapped.
 */
package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookstore.BookStoreRankBottom;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.List;

/**
 * <p>描述：排行榜-高级<p>
 */
public class RankingBottomViewHolder extends BaseViewHolder {

     private TextView mTitleView;

    public RankingBottomViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View itemView, Activity activity) {
        super.instantiateUI(itemView, activity);
        // Only a click listener is attached to this view in renderView; its text is not set here.
        mTitleView = itemView.findViewById(R.id.bottom_with_sub_title);
    }
    @Override
    public void renderView(Object renderObject, ViewHolderListener l) {
        super.renderView(renderObject, l);
        BookStoreRenderObject viewRenderObject = (BookStoreRenderObject) renderObject;
        String sectionTrace = viewRenderObject.getSectionTrace();
        List<Object> objectList = viewRenderObject.map.get(viewRenderObject.mapKey);
        // A missing list returns early and leaves any listener from an earlier render in place.
        if (objectList==null)return;
        BookStoreRankBottom bean = (BookStoreRankBottom) objectList.get(0);
        mTitleView.setOnClickListener(view -> {
            // Unlike the book taps in the other holders, the section trace is passed through
            // unchanged, not extended.
            l.onClickListener(bean,sectionTrace);
        });
    }
}
