/*
 * Binds a single-image recommendation. The first element of the section list, taken as a
 * BookStoreSpecial.ListBean, supplies the image and the id. renderView records that id in idList
 * and loads the image. It also makes the whole container report the bean when tapped, with a trace
 * extended from the book trace by that id.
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
 * <p>描述：书城 - 多媒体编辑推荐 - 单图书籍推荐<p>
 */
public class SpecialSinglePicViewHolder extends BaseViewHolder {

    private View mBookContainer;
    private ImageView mSinglePic;

    public SpecialSinglePicViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View itemView, Activity activity) {
        super.instantiateUI(itemView, activity);
        mBookContainer = itemView.findViewById(R.id.item_special_contain);
        mSinglePic = itemView.findViewById(R.id.special_single_pic);
    }

    @Override
    public void renderView(Object renderObject, ViewHolderListener l) {
        super.renderView(renderObject, l);

        BookStoreRenderObject viewRenderObject = (BookStoreRenderObject) renderObject;
        List<Object> objectList = viewRenderObject.map.get(viewRenderObject.mapKey);
        // A null list returns early; a non-null list must hold at least one element, since get(0)
        // follows directly.
        if(objectList == null) return;

        BookStoreSpecial.ListBean bean = (BookStoreSpecial.ListBean)objectList.get(0);
        // After each render, idList holds only this bean's id.
        idList.clear();
        idList.add(bean.getId());
        // A thumbnail at one tenth of the target size is shown first while the full image loads.
        Glide.with(activity).load(bean.getImageUrl()).thumbnail(0.1f).into(mSinglePic);
        // The listener is on the container, so the whole item, not only the picture, responds to
        // taps.
        mBookContainer.setOnClickListener(view -> {
            String traceId = BiEventRecorder.getInstance()
                    .extendTrace(viewRenderObject.getBookTrace(),
                            "33-5-2",
                            bean.getId()+"");
            l.onClickListener(bean,traceId );
        });
    }
}
