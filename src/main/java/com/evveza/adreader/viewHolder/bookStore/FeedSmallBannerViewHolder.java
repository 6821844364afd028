/*
 * Shows feed items as pages of an auto-advancing Banner, each page bound by an inner holder class.
 * The outer holder keeps one adapter for its whole life and reloads it only when the render
 * object's resetSelectItem flag is set, clearing that flag so later binds of the same object skip
 * the reload. Every bind stores the listener and the block and module ids in fields. The page
 * holders read those fields when a page is clicked, so a click reports the values from the outer
 * holder's latest bind.
 */
package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookstore.BookStoreFeedBean;
import com.evveza.adreader.view.banner2.Banner;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FeedSmallBannerViewHolder extends BaseViewHolder {

    private Banner smallBanner;
    private FeedSmallBannerAdapter adapter;
    /**
     * Written by every renderView call and read by page holders at click time rather than at bind
     * time.
     */
    private BaseViewHolder.ViewHolderListener mViewHolderListener;
    /**
     * The "0" defaults stand until the first renderView replaces them with the render object's
     * ids.
     */
    private String feedBlockId = "0";
    private String feedModuleId = "0";


    public FeedSmallBannerViewHolder(@NonNull View v, Activity activity) {
        super(v, activity);
    }

    @Override
    public void instantiateUI(View view, Activity activity) {
        super.instantiateUI(view, activity);
        smallBanner = view.findViewById(R.id.book_store_feed_small_banner_group);
        // The adapter starts with its own empty list, and setAdapterData later refills that same
        // list object in place.
        adapter = new FeedSmallBannerAdapter(new ArrayList<>(), activity);
        // Auto-advance interval for the small banner, in milliseconds.
        smallBanner.setDelayTime(5000L);
        smallBanner.setAdapter(adapter);
    }

    @Override
    public void renderView(Object viewRenderObject, ViewHolderListener mViewHolderListener) {
        super.renderView(viewRenderObject, mViewHolderListener);
        this.mViewHolderListener = mViewHolderListener;
        BookStoreRenderObject renderObject = (BookStoreRenderObject) viewRenderObject;
        this.feedBlockId = "" + renderObject.feedBlockId;
        this.feedModuleId = "" + renderObject.feedModuleId;
        // Pages are reloaded only while resetSelectItem is true. A bind with the flag false keeps
        // the pages already shown, even if the map now holds different items.
        if (renderObject.resetSelectItem) {
            // Clearing the flag on the shared render object makes each reset cause a single
            // reload.
            renderObject.resetSelectItem = false;
            // Adapter is set again before the data swap, then the banner is refreshed once the
            // new data is in place.
            smallBanner.setAdapter(adapter);
            // A key with no entry gives null here, which setAdapterData turns into an empty
            // banner.
            adapter.setAdapterData(renderObject.map.get(renderObject.mapKey));
            smallBanner.refresh();


        }


    }


    /**
     * Supplies the banner's pages from a private list. Each item is cast to a feed ListBean by the
     * page holder, so the list may hold only those.
     */
    class FeedSmallBannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Object> items;
        private Activity activity;

        FeedSmallBannerAdapter(List<Object> items, Activity activity) {
            this.items = items;
            this.activity = activity;
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
            // Every page gets a listener whose three methods do nothing.
            baseViewHolder.renderView(items.get(position), new ViewHolderListener() {
                @Override
                public void onClickListener(Object messageObj, String commonTrace, Object... arguments) {

                }

                @Override
                public void onLongClick(Object messageObj, String commonTrace, Object... arguments) {

                }

                @Override
                public void onReadBtnClickListener(Object messageObj, String commonTrace, Object... arguments) {

                }
            });
        }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            //这里加载的是布局文件
            View view = View.inflate(parent.getContext(), R.layout.fragment_book_store_feed_small_banner_img, null);
            // View.inflate with a null parent gives the page no layout params of its own, so they
            // are set here to fill the banner in both directions.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return new FeedSmllBannerViewHolder(view, activity);
        }

        /**
         * Clears the list and then copies the items in, giving an empty list when the argument is
         * null or empty. It does not notify observers, which is why renderView calls refresh on
         * the banner afterwards.
         */
        public void setAdapterData(List<Object> map) {
            this.items.clear();
            if (map != null && !map.isEmpty()) {
                items.addAll(map);
            }
        }
    }

    /**
     * One banner page. It binds a ListBean directly rather than a BookStoreRenderObject.
     */
    class FeedSmllBannerViewHolder extends BaseViewHolder {

        private ImageView feedCover;
        private ImageView eyeImg;
        private TextView feedDes;
        private TextView feedTitle;
        private TextView feedUCount;

        public FeedSmllBannerViewHolder(View v, Activity activity) {
            super(v, activity);
        }

        @Override
        public void instantiateUI(View view, Activity activity) {
            super.instantiateUI(view, activity);

            feedTitle = view.findViewById(R.id.book_store_feed_small_banner_img_title);
            feedDes = view.findViewById(R.id.book_store_feed_small_banner_img_des);
            feedCover = view.findViewById(R.id.book_store_feed_small_banner_img_cover);
            feedUCount = view.findViewById(R.id.book_store_feed_small_banner_img_ucount);
            eyeImg = view.findViewById(R.id.book_store_feed_small_banner_u_eye);
        }

        @Override
        public void renderView(Object viewRenderObject, ViewHolderListener mViewHolderListener) {
            super.renderView(viewRenderObject, mViewHolderListener);
            // The item must be a BookStoreFeedBean.ListBean. The title falls back to the
            // description as on the single feed cards.
            BookStoreFeedBean.ListBean feedBean = (BookStoreFeedBean.ListBean) viewRenderObject;
            feedDes.setText(feedBean.getTitle());
            if (!TextUtils.isEmpty(feedBean.getBookName())) {
                feedTitle.setText(feedBean.getBookName());
            } else {
                feedTitle.setText(feedBean.getDescription());
            }

            // The placeholder drawable shows until the thumbnail or the full image arrives.
            Glide.with(activity)
                    .load(feedBean.getImageUrl())
                    .thumbnail(0.1f)
                    .placeholder(R.drawable.book_store_ad_default)
                    .into(feedCover);

            // The count view stays visible and only its text is emptied, while the eye icon is
            // hidden until readerDesc has text.
            eyeImg.setVisibility(View.GONE);
            feedUCount.setText("");
            String readerDesc = feedBean.getReaderDesc();
            if (!TextUtils.isEmpty(readerDesc)) {
                eyeImg.setVisibility(View.VISIBLE);
                feedUCount.setText(readerDesc);
            }

            // clicks go to the outer holder's listener, not the adapter's empty one
            rootView.setOnClickListener(v ->
                    FeedSmallBannerViewHolder.this.mViewHolderListener.onClickListener(feedBean,
                            BiEventRecorder.getInstance().extendTrace(((BookStoreRenderObject) FeedSmallBannerViewHolder.this.viewRenderObject).getBookTrace(), "33-9-2", feedBean.getId() + ""),
                            FeedSmallBannerViewHolder.this.feedBlockId, FeedSmallBannerViewHolder.this.feedModuleId));
        }
    }
}
