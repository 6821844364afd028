/*
 * Shows a feed row as an auto-advancing banner. Each page renders one feed item with a title,
 * description, cover, up to two tags and a reader count. renderView copies the block and module
 * ids and saves the listener, but reloads the banner's items only when the render object's
 * resetSelectItem flag is set; it then clears the flag, so rebinding the same object leaves the
 * banner untouched. The inner adapter creates one FeedBannerViewHolder per page. A tap on a page
 * sends the item, a trace built from the row's book trace and the two ids to the outer holder's
 * saved listener.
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

public class FeedBigBannerViewHolder extends BaseViewHolder {

    private Banner bigBanner; // 推荐 大BANNER 控制器
    private FeedBigBannerAdapter adapter;

    private ViewHolderListener mViewHolderListener;

    /**
     * Kept as strings because they go to the listener as extra arguments; they are copied from the
     * render object's ints, so 12 becomes "12".
     */
    private String feedBlockId = "0";  // feed 区块Id
    private String feedModuleId = "0"; // feed 所属模块Id

    public FeedBigBannerViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View rootView, Activity activity) {
        super.instantiateUI(rootView, activity);
        bigBanner = rootView.findViewById(R.id.book_store_feed_big_banner_group);
        // setAdapterData later clears and refills this same list, so the adapter keeps one list
        // object for its whole life.
        adapter = new FeedBigBannerAdapter(new ArrayList<>(), activity);
        bigBanner.setDelayTime(5000);
        bigBanner.setAdapter(adapter);
    }

    @Override
    public void renderView(Object object, ViewHolderListener viewHolderListener) {
        super.renderView(object, viewHolderListener);
        this.mViewHolderListener = viewHolderListener;
        BookStoreRenderObject viewRenderObject = (BookStoreRenderObject) object;
        this.feedBlockId = viewRenderObject.feedBlockId + "";
        this.feedModuleId = viewRenderObject.feedModuleId + "";
        // With the flag false nothing below runs, and the banner keeps its earlier pages even if
        // the map's contents have since changed.
        if (viewRenderObject.resetSelectItem) { // reset
            viewRenderObject.resetSelectItem = false;
            bigBanner.setAdapter(adapter);
            adapter.setAdapterData(viewRenderObject.map.get(viewRenderObject.mapKey));
            bigBanner.refresh();
        }
    }

    /**------------------------------------ Adapter -----------------------------------*/
    class FeedBigBannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Object> items;
        private Activity activity;

        FeedBigBannerAdapter(List<Object> items, Activity activity) {
            this.items = items;
            this.activity = activity;
        }

        /**
         * Null or empty input leaves the banner with no pages rather than the old items.
         */
        public void setAdapterData(List<Object> list) {
            items.clear();
            if (list == null || list.isEmpty()) {
                return;
            }
            items.addAll(list);
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            BaseViewHolder viewHolder = (BaseViewHolder) holder;

            // Each item must be a BookStoreFeedBean.ListBean, since
            // FeedBannerViewHolder.renderView casts it to that type.
            Object item = items.get(position);
            // This listener does nothing; page taps are handled by the click listener that
            // FeedBannerViewHolder sets, which calls the outer holder's listener instead.
            viewHolder.renderView(item, new ViewHolderListener() {
                @Override
                public void onClickListener(Object object, String myTrace, Object... extra) {

                }

                @Override
                public void onLongClick(Object object, String myTrace, Object... extra) {

                }

                @Override
                public void onReadBtnClickListener(Object object, String myTrace, Object... extra) {

                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // viewType 为 item Type
            View view = View.inflate(parent.getContext(), R.layout.fragment_book_store_feed_big_banner_img, null);
            // Inflating with a null parent drops the layout root's own size parameters, so
            // full-size parameters are set here to make each page fill the banner.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
            return new FeedBannerViewHolder(view, activity);
        }
    }

    /**-------------------------------- Item View Holder --------------------------------*/
    class FeedBannerViewHolder extends BaseViewHolder {

        private TextView feedTitle;  // img 标题
        private TextView feedDes;    // img 描述
        private ImageView feedCover; // img url
        private TextView feedTag1;   // 标签1
        private TextView feedTag2;   // 标签2
        private TextView feedUCount; // 读者数

        private ImageView eyeImg;     // 在读

        public FeedBannerViewHolder(View itemView, Activity activity) {
            super(itemView, activity);
        }

        @Override
        public void instantiateUI(View rootView, Activity activity) {
            super.instantiateUI(rootView, activity);
            feedTitle = rootView.findViewById(R.id.book_store_feed_big_banner_img_title);
            feedDes = rootView.findViewById(R.id.book_store_feed_big_banner_img_des);
            feedCover = rootView.findViewById(R.id.book_store_feed_big_banner_img_cover);
            feedTag1 = rootView.findViewById(R.id.book_store_feed_big_banner_img_tag1);
            feedTag2 = rootView.findViewById(R.id.book_store_feed_big_banner_img_tag2);
            feedUCount = rootView.findViewById(R.id.book_store_feed_big_banner_img_ucount);
            eyeImg = rootView.findViewById(R.id.book_store_big_banner_u_eye);
        }

        @Override
        public void renderView(Object object, ViewHolderListener viewHolderListener) {
            super.renderView(object, viewHolderListener);
            BookStoreFeedBean.ListBean listBean = (BookStoreFeedBean.ListBean) object;
            // The bean's title goes into the description view, while the title view shows the book
            // name or, when that is empty, the description.
            feedDes.setText(listBean.getTitle());

            if (!TextUtils.isEmpty(listBean.getBookName())) {
                feedTitle.setText(listBean.getBookName());
            } else {
                feedTitle.setText(listBean.getDescription());
            }

            Glide.with(activity).load(listBean.getImageUrl()).thumbnail(0.1f).into(feedCover);

            // Both tags are hidden first so a reused page never keeps old tags; "a,b,c" shows a
            // and b, "a" shows only a, and "a," also shows only a because split drops trailing
            // empty parts.
            feedTag1.setVisibility(View.GONE);
            feedTag2.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(listBean.getTags())) {
                String[] tags = listBean.getTags().split(",");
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

            // The reader count and eye icon stay hidden unless the reader description is
            // non-empty.
            eyeImg.setVisibility(View.GONE);
            feedUCount.setVisibility(View.GONE);
            String readerNumDesc = listBean.getReaderDesc();
            if (!TextUtils.isEmpty(readerNumDesc)) {
                eyeImg.setVisibility(View.VISIBLE);
                feedUCount.setVisibility(View.VISIBLE);
                feedUCount.setText(readerNumDesc);
            }

            rootView.setOnClickListener(v -> {
                // The trace is the banner row's: the outer holder's render object, not this item's
                // feed bean.
                String sourceTrace = ((BookStoreRenderObject) FeedBigBannerViewHolder.this.viewRenderObject).getBookTrace();
                // The book trace is extended with a fixed event code and this item's id, and the
                // result is passed as the click's trace.
                String params = BiEventRecorder.getInstance().extendTrace (
                        sourceTrace,
                        "33-9-2",
                        listBean.getId() + ""
                );
                // Relies on the outer renderView having run, because that call sets
                // mViewHolderListener and the two ids sent here.
                FeedBigBannerViewHolder.this.mViewHolderListener.onClickListener(listBean, params,
                        FeedBigBannerViewHolder.this.feedBlockId, FeedBigBannerViewHolder.this.feedModuleId);
            });

        }
    }
}
