/*
 * Shows a BaseBannerAdapter as a looping pager: LoopPagerAdapter exposes the item count plus ten
 * positions and maps each back to a data index. Paging starts at loop position 3, which is data
 * index 0; after each snap, onSnapped tells page listeners the data index and, near either end of
 * the range, posts a jump without animation back to the same index in the middle. A Handler
 * advances one page every delayTime ms while the view is attached, visible and untouched, with
 * scrollPosition and currentItem holding the loop and data positions between these paths.
 */
package com.evveza.adreader.view.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evveza.adreader.activity.EvveZaApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * des:自定义BannerRecyclerView
 * 该view需自定义BannerAdapter并实现BaseBannerAdapter中的bindViewHolder方法
 * 循环列表中的position通过BaseBannerAdapter换算成真实的数据position
 */
public class BannerPager extends RecyclerView {
    //自定义Adapter的实现在getCount方法实现数据size，在bindViewHolder中绑定
    private BaseBannerAdapter bannerAdapter;
    //内部处理的Adapter
    private LoopPagerAdapter wrapperAdapter;

    //selected item position
    private int scrollPosition = -1;


    /**
     * Message 1 advances one page every delayTime ms and reschedules itself while attached and
     * autoRun is set. Message 2 jumps without animation back into the middle copy, at 3 + currentItem.
     */
    private Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // When detached, stopped or without an adapter the chain ends here without
                    // rescheduling; setAutoRun starts it again.
                    if (bannerAdapter != null && attached && autoRun) {
                        // With one page or while the edit menu is up the page stays put, but the
                        // message is still rescheduled so auto-scroll resumes later.
                        if (bannerAdapter.getCount() > 1 && !EvveZaApplication.isEditMenuShow) {
                            Log.i("you", "scrollto  " + (scrollPosition + 1));
                            smoothScrollToPosition(scrollPosition + 1);
                            // scrollPosition is advanced ahead of the scroll; onSnapped later
                            // overwrites it with the position actually snapped to.
                            scrollPosition++;
                        }
                        autoScrollHandler.sendEmptyMessageDelayed(1, delayTime);
                    }
                    break;
                case 2:
                    // The target is 3 plus the data index, e.g. data index 4 of 5 goes to loop
                    // position 7, which getRealPosition maps back to 4.
                    int position = 3;
                    position += currentItem;
                    scrollToPosition(position);
                    scrollPosition = position;
                    break;
            }
        }
    };

    /**
     * 是否自动滚动
     */
    private boolean autoRun;
    /**
     * 是否attach到window
     */
    private boolean attached;
    /**
     * 自动滚动的间隔（毫秒）
     */
    private long delayTime = 5000;

    private List<OnPageSelectedListener> pageListeners;
    /**
     * Data index of the last snapped page; stays -1 until the first snap.
     */
    private int currentItem = -1;

    public BannerPager(Context context) {
        super(context);
        initView();
    }

    public BannerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BannerPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setHasFixedSize(true);
        //和indicator滚动同步
        setOnFlingListener(new BannerSnapHelper(this) {
            @Override
            protected void onSnapped(View selectedView) {
                // A new snap cancels any jump still pending from the previous one.
                autoScrollHandler.removeMessages(2);
                if (bannerAdapter == null) {
                    return;
                }
                int itemCount = bannerAdapter.getCount();
                // With fewer than two items there is no loop, so nothing is tracked or reported.
                if (itemCount < 2) {
                    return;
                }
                scrollPosition = getChildAdapterPosition(selectedView);
                currentItem = bannerAdapter.getRealPosition(scrollPosition);
                // Loop positions 4 to itemCount + 6 are left alone; at 3 or below, or at itemCount
                // + 7 and above, the pager jumps back. With 5 items a snap at 12 and a snap at 2
                // both mean data index 4 and both post a jump to 7.
                if (scrollPosition > 3) {
                    if (scrollPosition >= (itemCount + 7)) {
                        autoScrollHandler.sendEmptyMessageDelayed(2, 10);
                    }
                } else {
                    autoScrollHandler.sendEmptyMessageDelayed(2, 10);
                }

                //设置indicator状态
                if (pageListeners != null) {
                    // Listeners get the data index, not the loop position, in the order they were
                    // added.
                    for (OnPageSelectedListener pageSelectedListener : pageListeners) {
                        //拿真实position给indicator处理
                        pageSelectedListener.onPageSelected(currentItem);
                    }
                }
            }
        });
    }

    /**
     * Outside calls are ignored, so setBannerAdapter is the only way to attach an adapter; it
     * hands the loop wrapper to super.setAdapter.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        //禁止直接调用
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Holding a finger on the pager pauses auto-scroll; lifting or cancelling restarts the
        // delayTime (ms) delay.
        switch (ev.getAction()) {
            // setAutoRun(false) also cancels a pending jump-back message.
            case MotionEvent.ACTION_DOWN:
                setAutoRun(false);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setAutoRun(true);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 获取当前设置给本控件的adapter
     */
    public BaseBannerAdapter getBannerAdapter() {
        return bannerAdapter;
    }

    /**
     * 获取当前的position
     */
    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        setAutoRun(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        setAutoRun(false);
        // scrollToPosition stops any smooth scroll in flight and re-requests the last tracked loop
        // position before the view leaves the window.
        scrollToPosition(scrollPosition);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // A hidden window stops auto-scroll; becoming VISIBLE restarts the full delayTime wait.
        setAutoRun(visibility == VISIBLE);
    }

    //设置自动滚动
    public void setAutoRun(boolean autoRun) {
        // Both messages are cleared first, so repeated calls do not stack auto-scroll chains and
        // each call restarts the full delay.
        this.autoRun = autoRun;
        autoScrollHandler.removeMessages(2);
        autoScrollHandler.removeMessages(1);
        // Without an adapter autoRun is still recorded, and setBannerAdapter starts the timer
        // later.
        if (autoRun && bannerAdapter != null) {
            autoScrollHandler.sendEmptyMessageDelayed(1, delayTime);
        }
    }

    //设置自动滚动的间隔（毫秒）
    public void setDelayTime(long delayTime) {
        // Reapplies the current autoRun so the new interval counts from now.
        this.delayTime = delayTime;
        setAutoRun(autoRun);
    }

    //设置自定义的BannerAdapter
    public void setBannerAdapter(BaseBannerAdapter adapter) {
        if (adapter != null) {
            this.bannerAdapter = adapter;
            this.wrapperAdapter = new LoopPagerAdapter(adapter);
            super.setAdapter(wrapperAdapter);
            // With two or more items the pager starts at loop position 3, data index 0; a single
            // item stays at position 0 with no loop.
            if (adapter.getCount() > 1) {
                scrollPosition = 3;
                scrollToPosition(3);
            }
            setAutoRun(true);
        } else {
            setAutoRun(false);
            super.setAdapter(null);
            this.bannerAdapter = null;
            this.wrapperAdapter = null;
        }
    }

    //设置滑动viewPager的位置
    public void setCurrentItem(int item) {
        // A request equal to currentItem or greater than getCount() is ignored; currentItem itself
        // changes only on the next snap.
        if (bannerAdapter == null || currentItem == item || item > bannerAdapter.getCount()) {
            return;
        }
        // e.g. item 2 becomes loop position 5, which getRealPosition maps back to 2.
        scrollPosition = 3 + item;
        scrollToPosition(scrollPosition);
    }

    public void refreshAdapter() {
        //计算布局时不能刷新
        try {
            // RecyclerView throws if notified during a layout pass, so the refresh is skipped
            // then; any other exception is printed and swallowed.
            if (wrapperAdapter != null && bannerAdapter != null && !isComputingLayout()) {
                wrapperAdapter.notifyDataSetChanged();
                // After a refresh, paging restarts from data index 0 at loop position 3.
                if (bannerAdapter.getCount() > 1) {
                    scrollToPosition(3);
                    scrollPosition = 3;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //page改变的监听
    public interface OnPageSelectedListener {
        void onPageSelected(int position);
    }

    /**
     * 内部循环用的Adapter，把回调转给BaseBannerAdapter
     */
    static class LoopPagerAdapter extends Adapter<BannerViewHolder> {

        final BaseBannerAdapter<BannerViewHolder> adapter;

        LoopPagerAdapter(BaseBannerAdapter<BannerViewHolder> adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onBindViewHolder(BannerViewHolder holder, int position) {
            // Stores the data index in the holder before binding, so BannerViewHolder.position
            // matches what bindViewHolder received.
            int realPosition = adapter.getRealPosition(position);
            holder.position = realPosition;
            adapter.bindViewHolder(holder, realPosition);
        }

        @Override
        public void onViewRecycled(BannerViewHolder holder) {
            adapter.onViewRecycled2(holder);
        }

        @Override
        public int getItemCount() {
            int count = adapter.getCount();
            // Two or more items get ten extra positions, e.g. 5 items give positions 0 to 14; zero
            // or one item is shown as is without looping.
            return count >= 2 ? count + 10 : count;
        }

        @Override
        public long getItemId(int position) {
            // Passes the loop position unchanged, unlike getItemViewType, which maps it to a data
            // index first.
            return adapter.getItemId2(position);
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType2(adapter.getRealPosition(position));
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            adapter.onAttachedToRecyclerView2(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            adapter.onDetachedFromRecyclerView2(recyclerView);
        }

        @Override
        public void setHasStableIds(boolean hasStableIds) {
            adapter.setHasStableIds2(hasStableIds);
        }

        @Override
        public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return adapter.createViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(BannerViewHolder holder, int position, List<Object> payloads) {
            // The super call routes to the two-argument onBindViewHolder, so payloads are not
            // used.
            super.onBindViewHolder(holder, position, payloads);
        }

        @Override
        public void onViewAttachedToWindow(BannerViewHolder holder) {
            adapter.onViewAttachedToWindow2(holder);
        }

        @Override
        public void onViewDetachedFromWindow(BannerViewHolder holder) {
            adapter.onViewDetachedFromWindow2(holder);
        }


    }

    //自定义的adapter
    public abstract static class BaseBannerAdapter<VH extends BannerViewHolder> {

        public abstract int getCount();

        /**
         * Maps loop position p to (p - 3) modulo getCount(), kept non-negative, so position 3 is
         * always data index 0. With 5 items subtract is 3, positions 0, 1, 2 give 2, 3, 4 and
         * position 8 gives 0; with 3 items subtract is 0 and p % 3 is used. Fewer than two items
         * return p unchanged.
         */
        public final int getRealPosition(int position) {
            int itemCount = getCount();
            if (itemCount < 2) {
                return position;
            }
            int subtract = 3 % itemCount;
            if (subtract == 0) {
                return position % itemCount;
            }
            int adapterCount = itemCount - subtract;
            // Positions before subtract wrap around to the end of the data.
            if (position < subtract) {
                //[adapterCount, adapterCount + subtract)
                return adapterCount + position;
            }
            //[0, itemCount)
            return (position - subtract) % itemCount;
        }

        /**
         * 和Adapter相关回调一致，实现子父类方法调用
         */
        public void onAttachedToRecyclerView2(RecyclerView recyclerView) {
        }

        public void onDetachedFromRecyclerView2(RecyclerView recyclerView) {
        }

        public void onViewAttachedToWindow2(VH holder) {
        }

        public void onViewDetachedFromWindow2(VH holder) {
        }

        public void onViewRecycled2(VH holder) {
            // Marks the recycled holder as bound to no data index.
            holder.position = -1;
        }

        public void setHasStableIds2(boolean hasStableIds) {
        }

        public long getItemId2(int position) {
            // By default there are no stable ids and a single view type 0.
            return RecyclerView.NO_ID;
        }

        public int getItemViewType2(int position) {
            return 0;
        }

        public abstract VH createViewHolder(ViewGroup parent, int viewType);

        public abstract void bindViewHolder(final VH holder, final int position);
    }

    //BannerViewHolder 里面握住了真实position，每次bind的时候替你对position赋值
    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        /**
         * Caches child views by id so each id is searched in the item view once; a missing id
         * stores null and is searched again on the next call.
         */
        private final SparseArray<View> views = new SparseArray<>();

        /**
         * Data index set by LoopPagerAdapter on bind and reset to -1 on recycle.
         */
        int position;
        //当前绑定的数据
        private Object item;

        public BannerViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(Object item) {
            this.item = item;
        }

        public Object getItem() {
            return item;
        }

        //绑定holderView的viewById
        public <T extends View> T findView(int viewRes) {
            //是否初始化过
            View view = views.get(viewRes);
            if (view == null) {
                view = itemView.findViewById(viewRes);
                views.put(viewRes, view);
            }
            return (T) view;
        }

    }

    /**
     * Set BannerPager listener
     */
    public void addPageListener(OnPageSelectedListener listener) {
        // The list is created on first use; a listener added twice is notified twice.
        if (pageListeners == null) {
            pageListeners = new ArrayList<>();
        }
        pageListeners.add(listener);

    }
}
