/*
 * Renders one large-cover feed card from the first item in the render object's list, showing its
 * title, description, cover image, up to two tags and a reader count, and sends a click on the
 * whole card to the listener. renderView looks up the list under mapKey in the shared map and
 * records the item's id in idList. It hides every optional view before showing only the ones this
 * item has data for, so a recycled holder never keeps an earlier item's tags or count.
 */
package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookstore.BookStoreFeedBean;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.List;

public class FeedBigImgViewHolder extends BaseViewHolder {

    private ImageView feedCover;
    private ImageView eyeImg;
    private TextView feedDes;
    private TextView feedTitle;
    private TextView feedTag1;
    private TextView feedTag2;
    private TextView feedUCount;

    public FeedBigImgViewHolder(@NonNull View v, Activity activity) {
        super(v, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);
        feedTitle = view.findViewById(R.id.book_store_big_img_title);
        feedDes = view.findViewById(R.id.book_store_feed_big_img_des);
        feedCover = view.findViewById(R.id.book_store_feed_big_img_cover);
        feedTag1 = view.findViewById(R.id.book_store_big_img_tag1);
        feedTag2 = view.findViewById(R.id.book_store_big_img_tag2);
        feedUCount = view.findViewById(R.id.book_store_big_img_ucount);
        eyeImg = view.findViewById(R.id.book_store_big_u_eye);
    }

    @Override
    public void renderView(Object viewRenderObject, ViewHolderListener mViewHolderListener) {
        super.renderView(viewRenderObject, mViewHolderListener);
        BookStoreRenderObject renderObj = (BookStoreRenderObject) viewRenderObject;
        // The ids are turned into strings before the click lambda captures them, so a click
        // reports the ids from the bind that set the listener.
        String feedBlockId = "" + renderObj.feedBlockId;
        String feedModuleId = "" + renderObj.feedModuleId;
        List<Object> mList = renderObj.map.get(renderObj.mapKey);
        // A null list leaves the views as they were last bound. A list that is present is read
        // only at index 0, so it must hold at least one item.
        if (mList != null) {
            BookStoreFeedBean.ListBean feedBean = (BookStoreFeedBean.ListBean) mList.get(0);
            // idList is cleared first so that, after a rebind, it holds only this card's id.
            idList.clear();
            idList.add(feedBean.getId());
            feedDes.setText(feedBean.getTitle());
            // The book name is the headline when it has text. A null or empty name falls back to
            // the item's description.
            if (!TextUtils.isEmpty(feedBean.getBookName())) {
                feedTitle.setText(feedBean.getBookName());
            } else {
                feedTitle.setText(feedBean.getDescription());
            }

            // Glide's thumbnail(0.1f) shows the image at a tenth of its size until the full image
            // is in place.
            Glide.with(activity)
                    .load(feedBean.getImageUrl())
                    .thumbnail(0.1f)
                    .into(feedCover);
            // Both tags start hidden and are shown by count. "a,b,c" shows a and b and drops c,
            // and "a" shows only the first tag.
            feedTag1.setVisibility(View.GONE);
            feedTag2.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(feedBean.getTags())) {
                String[] tags = feedBean.getTags().split(",");
                if (tags.length >= 2) {
                    feedTag1.setVisibility(View.VISIBLE);
                    feedTag2.setVisibility(View.VISIBLE);
                    feedTag1.setText(tags[0]);
                    feedTag2.setText(tags[1]);
                } else if (tags.length == 1) {
                    feedTag1.setVisibility(View.VISIBLE);
                    feedTag1.setText(tags[0]);
                }
            }

            // The eye icon and the count are hidden together and shown together, only when
            // readerDesc has text.
            eyeImg.setVisibility(View.GONE);
            feedUCount.setVisibility(View.GONE);
            String readerDesc = feedBean.getReaderDesc();
            if (!TextUtils.isEmpty(readerDesc)) {
                eyeImg.setVisibility(View.VISIBLE);
                feedUCount.setVisibility(View.VISIBLE);
                feedUCount.setText(readerDesc);
            }


            // click trace built from the book trace, section code and item id
            rootView.setOnClickListener(v -> mViewHolderListener.onClickListener(feedBean,
                    BiEventRecorder.getInstance().extendTrace(renderObj.getBookTrace(), "33-9-2", feedBean.getId() + ""),
                    feedBlockId, feedModuleId));
        }
    }
}
