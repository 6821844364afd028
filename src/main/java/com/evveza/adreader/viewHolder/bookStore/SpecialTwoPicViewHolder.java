/*
 * Binds the two-image book recommendation. It takes the first element of the section list as a
 * BookStoreSpecial.ListBean, loads its image, and stores its id as the only entry in idList. A tap
 * on the container sends the bean and a trace to the listener. The trace is the book trace
 * extended by the bean's id.
 */
package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookstore.BookStoreSpecial;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.List;

/**
 * <p>描述：书城 - 多媒体编辑推荐 - 双图的书籍推荐<p>
 */
public class SpecialTwoPicViewHolder extends BaseViewHolder {

    private ImageView mSpecialTwoPic;
    private View mBookContainer;

    public SpecialTwoPicViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View itemView, Activity activity) {
        super.instantiateUI(itemView, activity);
        mBookContainer = itemView.findViewById(R.id.item_special_contain);
        mSpecialTwoPic = itemView.findViewById(R.id.special_two_pic);
    }

    @Override
    public void renderView(Object renderObject, ViewHolderListener l) {
        super.renderView(renderObject, l);

        BookStoreRenderObject viewRenderObject = (BookStoreRenderObject) renderObject;
        List<Object> objectList = viewRenderObject.map.get(viewRenderObject.mapKey);
        // Returns early only on a null list; an empty list would fail at get(0), so callers must
        // supply at least one element.
        if(objectList == null) return;

        BookStoreSpecial.ListBean bean = (BookStoreSpecial.ListBean)objectList.get(0);
        // Cleared and refilled on every render, so idList never carries ids from a previously
        // bound item.
        idList.clear();
        idList.add(bean.getId());
        // A thumbnail at one tenth of the target size is shown while the full image loads.
        Glide.with(activity).load(bean.getImageUrl()).thumbnail(0.1f).into(mSpecialTwoPic);
        // Rebinding replaces this listener, so a tap always reports the bean from the latest
        // render.
        mBookContainer.setOnClickListener(view -> {

            String traceId = BiEventRecorder.getInstance()
                    .extendTrace(viewRenderObject.getBookTrace(),
                            "33-5-2",
                            bean.getId()+"");
            l.onClickListener(bean,traceId);
        });
    }
}
