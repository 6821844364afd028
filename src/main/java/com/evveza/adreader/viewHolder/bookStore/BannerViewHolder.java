/*
 * Shows a book store row as an auto-advancing image pager with a page indicator. The pager has one
 * page per banner in the list that the render object's map holds under its mapKey. instantiateUI
 * builds the pager, its layout manager and an inner adapter once. renderView then loads the
 * current list into that adapter, resizes the indicator and refreshes the pager. When a scroll
 * settles, the visible page is recorded as a show event. A tap on a page image sends the banner
 * and an extended trace to the listener that renderView saved, so renderView must run before any
 * tap.
 */
package com.evveza.adreader.viewHolder.bookStore;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.bookstore.BookStoreBanner;
import com.evveza.adreader.view.banner.BannerIndicator;
import com.evveza.adreader.view.banner.BannerLayoutManager;
import com.evveza.adreader.view.banner.BannerPager;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BannerViewHolder extends BaseViewHolder {

    private BannerIndicator bannerIndicator;
    private BannerPager bannerPager;
    private BannerViewHolderAdapter adapter;

    private ViewHolderListener mViewHolderListener;

    public BannerViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    public void instantiateUI(View rootView, Activity activity) {
        super.instantiateUI(rootView, activity);
        bannerPager = rootView.findViewById(R.id.view_holder_banner_pg);
        bannerPager.setDelayTime(3000);
        bannerIndicator = rootView.findViewById(R.id.view_holder_banner_bi);
        BannerLayoutManager layoutManager = new BannerLayoutManager(activity);
        bannerPager.setLayoutManager(layoutManager);
        adapter = new BannerViewHolderAdapter(activity);
        bannerPager.setBannerAdapter(adapter);
        // Keeps the indicator in step with the pager: each page change reports its position, which
        // becomes the highlighted indicator.
        bannerPager.addPageListener(position -> bannerIndicator.setCurrentIndicator(position));

        bannerPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a settled scroll is recorded, so a swipe across several pages logs one show
                // event, for the page it lands on.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {// 停止滚动
                    int currentPosition = layoutManager.findFirstVisibleItemPosition();
                    int[] location = new  int[2];
                    // location[0] is the pager's left edge in screen pixels, used by the check
                    // below.
                    recyclerView.getLocationOnScreen(location);
                    BannerPager.BannerViewHolder currentItemView = (BannerPager.BannerViewHolder) recyclerView.findViewHolderForAdapterPosition(currentPosition);
                    // A show event is recorded only when a holder exists for the first visible
                    // page and the pager's left edge lies strictly between 0 and 100 pixels; at
                    // exactly 0, or at 100 or beyond, nothing is recorded.
                    if (currentItemView != null && location[0] > 0 && location[0] < 100) {
                        BookStoreBanner bookStoreBanner = (BookStoreBanner)currentItemView.getItem();
                        if (bookStoreBanner != null) {
                            // The trace comes from the inherited viewRenderObject, so that field
                            // must hold a BookStoreRenderObject when a scroll settles; the
                            // recorded trace is its preTrace followed by the section trace for the
                            // current mapKey.
                            String sourceTrace = ((BookStoreRenderObject) BannerViewHolder.this.viewRenderObject).getSectionTrace();
                            BookStoreRenderObject bookStoreRenderObject = (BookStoreRenderObject) BannerViewHolder.this.viewRenderObject;
                            String trace = bookStoreRenderObject.preTrace + sourceTrace;
                            String preItemTrace = "";
                            BiEventRecorder.getInstance().record("33-3-1", "show", BiEventRecorder.getInstance().itemParams(bookStoreBanner.getId(), trace, preItemTrace));
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        bannerPager.setCurrentItem(0);
    }

    @Override
    public void renderView(Object object, ViewHolderListener viewHolderListener) {
        super.renderView(object, viewHolderListener);
        this.mViewHolderListener = viewHolderListener;
        BookStoreRenderObject viewRenderObject = (BookStoreRenderObject) object;
        // If mapKey has no list, or the list is null or empty, the adapter ends up with no pages
        // and the indicator count below becomes 0.
        adapter.setAdapterData(viewRenderObject.map.get(viewRenderObject.mapKey));
        // The count is read after the data is set, so the indicator always matches the number of
        // pages about to be shown.
        bannerIndicator.setIndicatorCount(adapter.getCount());
        bannerPager.refreshAdapter();
    }

    /**------------------------------------ Adapter -----------------------------------*/
    class BannerViewHolderAdapter extends BannerPager.BaseBannerAdapter<BannerPager.BannerViewHolder> {

        /**
         * Only its contents change: setAdapterData clears and refills this same list instead of
         * replacing it.
         */
        List<Object> bannerBeanList = new ArrayList<>();
        Context context;

        public BannerViewHolderAdapter(Context context) {
            this.context = context;
        }

        /**
         * Clearing first means null or empty input leaves no pages rather than the previous
         * banners.
         */
        public void setAdapterData(List<Object> data) {
            bannerBeanList.clear();
            if (data == null || data.isEmpty()) {
                return;
            }
            bannerBeanList.addAll(data);
        }

        @Override
        public int getCount() {
            return bannerBeanList.size();
        }

        @Override
        public void bindViewHolder(BannerPager.BannerViewHolder holder, int position) {
            // Every item must be a BookStoreBanner; any other type throws ClassCastException here.
            BookStoreBanner bookStoreBanner = (BookStoreBanner) bannerBeanList.get(position);
            holder.bind(bookStoreBanner);

            ImageView imageView = holder.findView(R.id.banner_item_img);
            imageView.setOnClickListener(view -> {
                // viewRenderObject is read when the tap happens, not at bind time, so the section
                // trace follows whatever mapKey is current then.
                String sourceTrace = ((BookStoreRenderObject) viewRenderObject).getSectionTrace();
                mViewHolderListener.onClickListener(bookStoreBanner,
                        BiEventRecorder.getInstance().extendTrace (
                                sourceTrace,
                                "33-3-1",
                                bookStoreBanner.getId() + "")
                );
            });

            // Glide's thumbnail(0.1f) first shows a copy at a tenth of the size while the full
            // image loads.
            Glide.with(context).load(bookStoreBanner.getImageUrl()).thumbnail(0.1f).into(imageView);
        }

        @Override
        public BannerPager.BannerViewHolder createViewHolder(ViewGroup parent, int viewType) {
            // The parent is passed so the layout's size parameters apply, but attachToRoot is
            // false because the pager adds the view itself.
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_book_store_item_type_banner_item, parent, false);
            return new BannerPager.BannerViewHolder(view);
        }
    }
}
