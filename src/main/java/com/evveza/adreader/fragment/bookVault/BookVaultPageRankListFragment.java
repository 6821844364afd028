/*
 * Shows one book ranking as a paged, single-column list inside a pull-to-refresh layout, and
 * reports which items come into view. A pull-down runs getChannelInfo, which fetches page 1 and
 * replaces mBookList. A pull-up runs getMorePageInfo, which fetches the current page, appends it
 * to mBookList and advances page. Both paths share mIsRefresh, page, isShowAllBooks and
 * isLoadErrorNeedShow, and the inner adapter reads the last two to decide whether to add one
 * trailing tips or error row. Network callbacks post their view changes through runOnUiThread.
 * onCreateView must run before either fetch, because both touch the layouts it looks up.
 */
package com.evveza.adreader.fragment.bookVault;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.NetworkUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.umeng.umzid.pro.JsonTypeToken;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.bean.BiInfo;
import com.evveza.adreader.bean.bookVault.BookVaultBean;
import com.evveza.adreader.bean.bookVault.BookVaultRankListBean;
import com.evveza.adreader.service.api.BookSelectedApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.ui.base.BaseLazyFragment;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.view.AppRefreshHeaderView;
import com.evveza.adreader.view.dlg.ProgressDlg;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;
import com.evveza.adreader.viewHolder.bookStore.BottomTipsViewHolder;
import com.evveza.adreader.viewHolder.bookVault.LoadErrorViewHolder;
import com.evveza.adreader.viewHolder.bookVault.RankListViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 排行榜
public class BookVaultPageRankListFragment extends BaseLazyFragment {

    private final String TAG = "BookVaultPageRankListFragment";

    /**
     * Inflated once and reused; onCreateView detaches it from any old parent before returning it
     * again.
     */
    private View mRootView;
    private RecyclerView recyclerView;
    private BookRankListRecyclerViewAdapter mRecyclerViewAdapter = null;
    /**
     * Busy flag shared by both fetches: set before a request and cleared in its callbacks, so a
     * second refresh or load-more while one is pending is dropped.
     */
    private boolean mIsRefresh = false;
    private SmartRefreshLayout mRefreshLayout = null;
    private RelativeLayout mNoContentLayout, mNoNetLayout;
    private TextView viewNoContentError;
    /**
     * Kept across state saves under the key "channelId"; starts at -1 but restores to 0 when the
     * saved bundle lacks it.
     */
    private int channelId = -1;
    private ProgressDlg progressDlg = null;
    private boolean isShowProgressDlg = false;
    /**
     * Lets onScrolled report visible items only on its first call, which RecyclerView also makes
     * after the initial layout with dx and dy of 0.
     */
    private boolean isFirstLoad = false;
    private GridLayoutManager gridLayoutManager;
    private String mTrace;
    private BookVaultBean.ItemsBean itemsBean;
    /**
     * Sent as the ranking id with every request and added to the trace in onCreateView.
     */
    private int rankId = 11;
    /**
     * Next page for load-more: a successful refresh moves 1 to 2, and each non-empty load-more
     * adds one, so pages 2, 3, 4 are fetched in order.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Holds the parsed result of the last response and is shared by both fetch paths.
     */
    private List<BookVaultRankListBean> rankListBean;
    private List<BookVaultRankListBean> mBookList = new ArrayList<>();
    private boolean isShowAllBooks = false; // 是否显示全部书籍，显示跳到尾部
    private boolean isLoadErrorNeedShow = false; // 是否显示加载错误view
    /**
     * Item types returned by getItemViewType; the trailing row sits at position mBookList.size(),
     * one past the last book.
     */
    private final int ITEM_TYPE_BOOKS = 0; // 书籍
    private final int ITEM_TYPE_BOTTOM_TIPS = 1; // 底部view
    private final int ITEM_TYPE_LOAD_ERROR = 2; // 底部错误 view

    @Override
    protected void onLazyLoad() {
        // Loads only the first time the page is shown; once books are present, switching back does
        // not fetch again.
        if (mBookList != null && mBookList.size() <= 0) {
            selectedPageFragment();
        }
    }

    /**
     * Stores the trace under "Trace", which onCreateView reads and extends with the ranking id.
     */
    public static BookVaultPageRankListFragment newInstance(String trace) {
        BookVaultPageRankListFragment fragment = new BookVaultPageRankListFragment();
        Bundle args = new Bundle();
        args.putString("Trace", trace);
        fragment.setArguments(args);
        return fragment;
    }

    public void showProgressDialog() {
        if (getActivity() == null) return;
        try {
            // Shows the dialog only when the rank list of itemsBean is empty and no dialog is
            // already up; any exception here is printed and ignored.
            if (itemsBean.getRankList().size() <= 0 && !isShowProgressDlg) {
                isShowProgressDlg = true;
                progressDlg = new ProgressDlg(getActivity(), 0);
                progressDlg.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeProgressDlg() {
        // Also used as the common ending of every fetch callback, so it reports missing network
        // after a failed request.
        if (progressDlg != null) {
            progressDlg.dismiss();
        }
        try {
            // When offline with nothing to show, it swaps the no-content text for the no-network
            // text; getChannelInfo sets it back before the next request.
            if (!NetworkUtils.isConnected() && mBookList.size() == 0) {
                if (mRefreshLayout != null) {
                    mRefreshLayout.finishRefresh(false);
                }
                viewNoContentError.setText(R.string.error_no_network);
                mNoContentLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared so showProgressDialog can open a dialog again.
        isShowProgressDlg = false;
    }

    public void setRadioGroupData(BookVaultBean.ItemsBean itemsBean) {
        this.itemsBean = itemsBean;
    }

    public void selectedPageFragment() {
        getChannelInfo();
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getChannelId() {
        return channelId;
    }

    /**
     * 下滑
     */
    public void getChannelInfo() {
        // Resets the shared no-content view, because closeProgressDlg may have left it visible
        // with the no-network text.
        mNoContentLayout.setVisibility(View.GONE);
        viewNoContentError.setText(R.string.error_no_content);

        // With no network and no books, shows the no-network screen and stops the refresh
        // animation without a request; with books already shown, the request still goes out.
        if (!NetworkUtils.isConnected() && mBookList.size() <= 0) {
            mNoNetLayout.setVisibility(View.VISIBLE);
            mRefreshLayout.finishRefresh();
            return;
        } else {
            mNoNetLayout.setVisibility(View.GONE);
        }
        // A fetch is already pending, so this refresh only ends the pull animation.
        if (mIsRefresh) {
            mRefreshLayout.finishRefresh();
            return;
        }
        mIsRefresh = true;

        if (getActivity() == null) return;
        // Always asks for page 1, whatever page holds, so a refresh restarts the list from the
        // top.
        BookSelectedApi.instance().getBookRankListData(getActivity(), rankId,
                1, pageSize, new ApiListener() {
                    @Override
                    public void onFailure(int status, String msg) {
                        if (getActivity() == null) return;
                        // Marks the refresh as failed and shows the empty screen only when there
                        // are no earlier books to keep showing.
                        getActivity().runOnUiThread(() -> {
                            closeProgressDlg();
                            // 没有内容(需手动刷新)
                            mNoContentLayout.setVisibility(View.GONE);
                            mRefreshLayout.finishRefresh(false);
                            if (mBookList.size() <= 0) {
                                mNoContentLayout.setVisibility(View.VISIBLE);
                            }
                        });
                        mIsRefresh = false;
                    }

                    @Override
                    public void onResponse(ApiResponse response) {
                        if (getActivity() == null) return;
                        if (response.getCode() == 0) {
                            rankListBean = CommonUtils.parseJson(response.getData(),
                                    new JsonTypeToken<List<BookVaultRankListBean>>() {
                                    }.getType());
                            getActivity().runOnUiThread(() -> {
                                if (rankListBean != null) {
                                    if (rankListBean.size() > 0) {
                                        List<BookVaultRankListBean> list = rankListBean;
                                        // Replaces the list instead of appending, since this is
                                        // page 1.
                                        mBookList.clear();
                                        mBookList.addAll(list);
                                        closeProgressDlg();
                                        mNoContentLayout.setVisibility(View.GONE);
                                        mRefreshLayout.finishRefresh();
                                        mNoContentLayout.setVisibility(View.GONE);
                                        // Scrolls to the top and swaps in a fresh adapter so no
                                        // trailing tips or error row from before survives.
                                        recyclerView.scrollToPosition(0);
                                        mRecyclerViewAdapter = new BookRankListRecyclerViewAdapter();
                                        recyclerView.swapAdapter(mRecyclerViewAdapter, false);
                                        mRecyclerViewAdapter.notifyDataSetChanged();
                                    } else {
                                        closeProgressDlg();
                                        mNoContentLayout.setVisibility(View.GONE);
                                        mRefreshLayout.finishRefresh(false);
                                        if (mBookList.size() <= 0) {
                                            mNoContentLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    // 如果是第一页，自动跳到下一页
                                    if (page == 1) {
                                        page = 2;
                                    }
                                }
                            });
                        } else {
                            // A non-zero response code is treated like a network failure.
                            getActivity().runOnUiThread(() -> {
                                closeProgressDlg();
                                // 没有内容(需手动刷新)
                                mNoContentLayout.setVisibility(View.GONE);
                                mRefreshLayout.finishRefresh(false);
                                if (mBookList.size() <= 0) {
                                    mNoContentLayout.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                        mIsRefresh = false;
                    }
                });
    }

    /**
     * 上拉
     */
    public void getMorePageInfo() {
        // Hides both status screens up front; the callbacks show the no-content screen again only
        // if the list is still empty.
        mNoNetLayout.setVisibility(View.GONE);
        mNoContentLayout.setVisibility(View.GONE);
        viewNoContentError.setText(R.string.error_no_content);
        // Unlike getChannelInfo, a busy state just returns, so the load-more animation is ended
        // only by the pending request's callbacks.
        if (mIsRefresh) {
            return;
        }
        mIsRefresh = true;

        if (getActivity() == null) return;
        // Requests the current page, for example page 2 right after a refresh, then 3 after that
        // page arrives.
        BookSelectedApi.instance().getBookRankListData(getActivity(), rankId,
                page, pageSize, new ApiListener() {
                    @Override
                    public void onFailure(int status, String msg) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> {
                            closeProgressDlg();
                            mRefreshLayout.finishLoadMore();
                            if (mBookList.size() <= 0) {
                                mNoContentLayout.setVisibility(View.VISIBLE);
                            }
                            // Setting this makes the adapter add an error row after the books; the
                            // notify below shows it at once.
                            isLoadErrorNeedShow = true;
                            mRecyclerViewAdapter.notifyDataSetChanged();
                        });
                        mIsRefresh = false;
                    }

                    @Override
                    public void onResponse(ApiResponse response) {
                        if (getActivity() == null) return;
                        if (response.getCode() == 0) {
                            rankListBean = CommonUtils.parseJson(response.getData(),
                                    new JsonTypeToken<List<BookVaultRankListBean>>() {
                                    }.getType());
                            getActivity().runOnUiThread(() -> {
                                if (rankListBean != null) {
                                    if (rankListBean.size() > 0) {
                                        List<BookVaultRankListBean> list = rankListBean;
                                        // Appends to the books already shown, so scroll position
                                        // and earlier pages stay.
                                        mBookList.addAll(list);
                                        getActivity().runOnUiThread(() -> {
                                            closeProgressDlg();
                                            mNoContentLayout.setVisibility(View.GONE);
                                            mRefreshLayout.finishLoadMore();
                                            mNoContentLayout.setVisibility(View.GONE);
                                            mRecyclerViewAdapter = new BookRankListRecyclerViewAdapter();
                                            recyclerView.swapAdapter(mRecyclerViewAdapter, false);
                                            mRecyclerViewAdapter.notifyDataSetChanged();
                                        });
                                        // Moves to the next page only after a non-empty result, so
                                        // an empty or failed page is requested again on the next
                                        // pull.
                                        page++;
                                    } else {
                                        getActivity().runOnUiThread(() -> {
                                            closeProgressDlg();
                                            mNoContentLayout.setVisibility(View.GONE);
                                            mRefreshLayout.finishLoadMore();
                                            if (mBookList.size() <= 0) {
                                                mNoContentLayout.setVisibility(View.VISIBLE);
                                            } else {
                                                // 底部没有更多了
                                                isShowAllBooks = true;
                                                mRefreshLayout.setEnableLoadMore(false);
                                                mRecyclerViewAdapter = new BookRankListRecyclerViewAdapter();
                                                recyclerView.swapAdapter(mRecyclerViewAdapter, false);
                                                mRecyclerViewAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            // A non-zero code ends the load-more animation without changing page
                            // or the list.
                            getActivity().runOnUiThread(() -> {
                                closeProgressDlg();
                                // 没有内容(需手动刷新)
                                mNoContentLayout.setVisibility(View.GONE);
                                mRefreshLayout.finishLoadMore();
                                if (mBookList.size() <= 0) {
                                    mNoContentLayout.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                        mIsRefresh = false;
                        // Runs after every response, so an error row left by an earlier failure is
                        // removed once any page answers.
                        getActivity().runOnUiThread(() -> {
                            isLoadErrorNeedShow = false;
                            mRecyclerViewAdapter.notifyDataSetChanged();
                        });
                    }
                });
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restores the value written by onSaveInstanceState; a missing key gives 0.
        if (savedInstanceState != null) {
            channelId = savedInstanceState.getInt("channelId", 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves channelId under the key that onViewStateRestored reads back.
        outState.putInt("channelId", channelId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Runs on every call, even when the root view is reused, so the trace always holds the
        // ranking id current at this time.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTrace = bundle.getString("Trace", "");
            // Adds the ranking id to the trace, which every rank row and every visibility event
            // uses.
            mTrace = BiEventRecorder.getInstance().extendTrace(mTrace, "10-1-3", getRankId() + "");
        }

        // The view was built before; it is removed from its old parent so the same tree can be
        // attached again.
        if (mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        } else {
            mRootView = inflater.inflate(R.layout.fragment_book_vault_ranklist, null);
            // 刷新布局
            mRefreshLayout = mRootView.findViewById(R.id.book_store_refreshLayout);
            mRefreshLayout.setRefreshHeader(new AppRefreshHeaderView(getActivity()));
            mRefreshLayout.setEnableRefresh(true);//是否启用下拉刷新功能
            mRefreshLayout.setEnableLoadMore(true);//是否启用上拉加载功能
            // Lets the layout start load-more on its own when the list is scrolled to the end.
            mRefreshLayout.setEnableAutoLoadMore(true);
            mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    // After the last page is reached, further pulls do nothing until a refresh
                    // clears isShowAllBooks.
                    if (!isShowAllBooks) {
                        getMorePageInfo();
                    }
                }

                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    // Clears both trailing-row flags and rewinds to page 1, so the next load-more
                    // starts over.
                    isShowAllBooks = false;
                    isLoadErrorNeedShow = false;
                    // 如果在加载更多后点击刷新就需要启用加载更多
                    mRefreshLayout.setEnableLoadMore(true);
                    page = 1;
                    getChannelInfo();
                }
            });
            // 没有内容的屏幕
            mNoContentLayout = mRootView.findViewById(R.id.view_no_content_layout);
            viewNoContentError = mRootView.findViewById(R.id.view_no_content_error);
            // Tapping the empty screen starts an animated refresh, which runs onRefresh, unless a
            // fetch is already pending.
            mNoContentLayout.setOnClickListener(v -> {
                if (!mIsRefresh) {
                    mNoContentLayout.setVisibility(View.GONE);
                    mRefreshLayout.autoRefresh();
                }
            });
            // 没有网络的屏幕
            mNoNetLayout = mRootView.findViewById(R.id.view_no_net_layout);
            mNoNetLayout.setOnClickListener(v -> {
                if (!mIsRefresh) {
                    // Hides only the no-content view; getChannelInfo then decides whether the
                    // no-network screen stays.
                    mNoContentLayout.setVisibility(View.GONE);
                    mRefreshLayout.autoRefresh();
                }
            });
            // 详情列表
            recyclerView = mRootView.findViewById(R.id.book_store_item_recyclerview);
            recyclerView.setHasFixedSize(true);
            // A grid with 12 spans per row; the adapter gives every item all 12, so each row holds
            // one item.
            gridLayoutManager = new GridLayoutManager(getContext(), 12, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Reports visible items each time scrolling comes to rest.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        findVisibleItem();

                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (!isFirstLoad) {
                        isFirstLoad = true;
                        findVisibleItem();
                    }
                }
            });
            // First adapter, with no data yet; each successful fetch replaces it through
            // swapAdapter.
            mRecyclerViewAdapter = new BookRankListRecyclerViewAdapter();
            recyclerView.setAdapter(mRecyclerViewAdapter);
        }

        return mRootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Shows one row per entry of mBookList, plus one trailing row when isShowAllBooks or
     * isLoadErrorNeedShow is set.
     */
    public class BookRankListRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FragmentActivity activity = getActivity();
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            BaseViewHolder baseViewHolder;
            // The error and bottom-tip rows share the same tips layout but use different holders.
            if (ITEM_TYPE_LOAD_ERROR == viewType) {
                baseViewHolder = new LoadErrorViewHolder(layoutInflater.inflate(R.layout.fragment_book_store_item_tips, parent, false), activity);
            } else if (ITEM_TYPE_BOTTOM_TIPS == viewType) {
                baseViewHolder = new BottomTipsViewHolder(layoutInflater.inflate(R.layout.fragment_book_store_item_tips, parent, false), activity);
            } else {
                baseViewHolder = new RankListViewHolder(layoutInflater.inflate(R.layout.fragment_book_vault_item_book, parent, false), activity);
                ((RankListViewHolder) baseViewHolder).setTrace(mTrace);
            }
            return baseViewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder baseViewHolder, @SuppressLint("RecyclerView") int position) {
            if (mBookList == null) return;
            // Picks the trailing row: with 20 books and a flag set, getItemCount is 21 and
            // position 20 lands here.
            if (mBookList.size() > 0
                    && (isLoadErrorNeedShow || isShowAllBooks)
                    && position == mBookList.size()) {
                BaseViewHolder baseViewHolder1 = (BaseViewHolder) baseViewHolder;
                baseViewHolder1.renderView("", new BaseViewHolder.ViewHolderListener() {
                    @Override
                    public void onClickListener(Object object, String type, Object... args) {
                        // 错误点击刷新
                        mRefreshLayout.autoLoadMore();
                    }

                    @Override
                    public void onReadBtnClickListener(Object object, String type, Object... args) {

                    }

                    @Override
                    public void onLongClick(Object object, String type, Object... args) {

                    }
                });
            } else {
                BookVaultRankListBean data = mBookList.get(position);
                // Passes the zero-based list position to the bean before it is rendered.
                data.setSort(position);
                BaseViewHolder baseViewHolder1 = (BaseViewHolder) baseViewHolder;
                baseViewHolder1.renderView(data, new BaseViewHolder.ViewHolderListener() {
                    @Override
                    public void onClickListener(Object object, String type, Object... args) {

                    }

                    @Override
                    public void onReadBtnClickListener(Object object, String type, Object... args) {

                    }

                    @Override
                    public void onLongClick(Object object, String type, Object... args) {

                    }
                });
            }
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder viewHolder) {
            super.onViewRecycled(viewHolder);
            BaseViewHolder baseViewHolder = (BaseViewHolder) viewHolder;
            // Lets the holder release whatever it set up in renderView.
            baseViewHolder.viewRecycled();
        }

        @Override
        public int getItemCount() {
            // An empty list shows no rows at all, not even a trailing one, even when a flag is
            // set.
            if (mBookList != null && mBookList.size() > 0) {
                if (isShowAllBooks || isLoadErrorNeedShow) {
                    return mBookList.size() + 1;
                } else {
                    return mBookList.size();
                }
            }
            return 0;
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Every item takes the full 12 spans, giving a single column.
                        return 12;
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (mBookList != null && mBookList.size() > 0) {
                // The error row is checked first, so it wins when both flags are set.
                if (isLoadErrorNeedShow && position == mBookList.size()) {
                    return ITEM_TYPE_LOAD_ERROR;
                } else if (isShowAllBooks && position == mBookList.size()) {
                    return ITEM_TYPE_BOTTOM_TIPS;
                } else {
                    return ITEM_TYPE_BOOKS;
                }
            }
            // Only reached with an empty list, when getItemCount returns 0 and no view is created.
            return -1;
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }
    }

    public int getRankId() {
        return rankId;
    }

    public void setRankId(int rankId) {
        this.rankId = rankId;
    }

    /**
     * Sends a show event only for items that newly came into view, comparing the current screen
     * with the one from the last call.
     */
    private void findVisibleItem() {
        if (gridLayoutManager == null) {
            return;
        }
        int firstItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
        int lastItemPosition = gridLayoutManager.findLastVisibleItemPosition();
        Map<String, BiInfo> nowVisibleMap = new HashMap<>();
        // Holders not yet laid out come back null and are skipped, so their items are reported on
        // a later call.
        for (int i = firstItemPosition; i <= lastItemPosition; i++) {
            BaseViewHolder baseViewHolder = (BaseViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
            if (baseViewHolder == null) {
                continue;
            }
            // A holder may give several ids; each becomes its own event, keyed by BiInfo.key.
            for (Integer id : baseViewHolder.idList) {
                BiInfo biInfo = new BiInfo(id, mTrace, "10-1-5" ,"show", "");
                nowVisibleMap.put(biInfo.key, biInfo);
            }
        }
        for (Map.Entry<String, BiInfo> entry : nowVisibleMap.entrySet()) {
            // A key still on screen since the last call is not reported again; it is reported once
            // more only after it leaves the screen and comes back.
            if (!preVisibleMap.containsKey(entry.getKey())) {
                BiInfo biInfo = entry.getValue();
                BiEventRecorder.getInstance().record(biInfo.eventId, biInfo.action, BiEventRecorder.getInstance().itemParams(biInfo.sid, biInfo.trace, ""));
            }
        }
        // Replaces the previous snapshot with the current one, so items that scrolled away can be
        // reported again.
        preVisibleMap.clear();
        preVisibleMap.putAll(nowVisibleMap);
    }

    /**
     * Keys of the items reported as visible on the last call to findVisibleItem.
     */
    private Map<String, BiInfo> preVisibleMap = new HashMap<>();

    /**
     * 刷新当前页面数据
     */
    @Override
    public void refreshPage() {
        // Skipped while a fetch is pending or before onCreateView has built the list; otherwise
        // scrolls to the top and starts an animated refresh, which runs onRefresh.
        if (!mIsRefresh && recyclerView != null) {
            recyclerView.scrollToPosition(0);
            mRefreshLayout.autoRefresh();
        }
    }
}
