/*
 * Renders one small-cover feed card from the first item of the render object's list. It uses the
 * same title fallback, cover loading and click trace as the large card, but has no tags. The
 * item's id is recorded in idList, and a tap on the card passes the item, the extended trace and
 * the block and module ids to the listener.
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

public class FeedSmallImgViewHolder extends BaseViewHolder {

    private ImageView feedCover;
    private ImageView eyeImg;
    private TextView feedDes;
    private TextView feedTitle;
    private TextView feedUCount;

    public FeedSmallImgViewHolder(@NonNull View v, Activity activity) {
        super(v, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);
        feedTitle = view.findViewById(R.id.book_store_feed_small_img_title);
        feedDes = view.findViewById(R.id.book_store_feed_small_img_des);
        feedCover = view.findViewById(R.id.book_store_feed_small_img_cover);
        feedUCount = view.findViewById(R.id.book_store_feed_small_img_ucount);
        eyeImg = view.findViewById(R.id.book_store_feed_small_u_eye);
    }

    @Override
    public void renderView(Object viewRenderObject, ViewHolderListener mViewHolderListener) {
        super.renderView(viewRenderObject, mViewHolderListener);
        BookStoreRenderObject renderObj = (BookStoreRenderObject) viewRenderObject;
        String feedBlockId = "" + renderObj.feedBlockId;
        String feedModuleId = "" + renderObj.feedModuleId;
        List<Object> mList = renderObj.map.get(renderObj.mapKey);
        // A null list leaves the previous content in place. Otherwise only index 0 is read, so the
        // list needs at least one item.
        if (mList != null) {
            BookStoreFeedBean.ListBean feedBean = (BookStoreFeedBean.ListBean) mList.get(0);
            idList.clear();
            idList.add(feedBean.getId());
            feedDes.setText(feedBean.getTitle());
            if (!TextUtils.isEmpty(feedBean.getBookName())) {
                feedTitle.setText(feedBean.getBookName());
            } else {
                feedTitle.setText(feedBean.getDescription());
            }

            // The placeholder shows until the tenth-size thumbnail or the full image loads.
            Glide.with(activity)
                    .load(feedBean.getImageUrl())
                    .placeholder(R.drawable.book_store_ad_default)
                    .thumbnail(0.1f)
                    .into(feedCover);

            // The count text is cleared rather than hidden. A card with no readerDesc therefore
            // keeps an empty count view next to a hidden eye icon.
            eyeImg.setVisibility(View.GONE);
            feedUCount.setText("");
            String readerDesc = feedBean.getReaderDesc();
            if (!TextUtils.isEmpty(readerDesc)) {
                eyeImg.setVisibility(View.VISIBLE);
                feedUCount.setText(readerDesc);
            }

            // The trace starts from the render object's book trace and adds the fixed section
            // string and this item's id.
            rootView.setOnClickListener(v -> mViewHolderListener.onClickListener(feedBean,
                    BiEventRecorder.getInstance().extendTrace(renderObj.getBookTrace(), "33-9-2", feedBean.getId() + ""),
                    feedBlockId, feedModuleId));
        }
    }
}
