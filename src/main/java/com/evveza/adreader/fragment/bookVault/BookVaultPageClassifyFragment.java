/*
 * Shows one channel's classify entries in a single-column list, with an optional ad row at the
 * top. The data lives in itemsBean. It is set either directly through setClassifyData or by
 * getBookVaultData, which fetches a list of BookVaultBean and keeps the items of the entry whose
 * id equals channelId. The inner adapter reads itemsBean and hasAd straight from the fragment. The
 * root view is inflated once and reused on later onCreateView calls. An empty/error view is shown
 * only when a load ends with no data at all, and tapping it retries. channelId survives
 * instance-state save and restore.
 */
package com.evveza.adreader.fragment.bookVault;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import com.evveza.adreader.bean.bookVault.BookVaultBean;
import com.evveza.adreader.service.api.BookSelectedApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.ui.base.BaseLazyFragment;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.view.AppRefreshHeaderView;
import com.evveza.adreader.view.dlg.ProgressDlg;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;
import com.evveza.adreader.viewHolder.bookVault.AdViewHolder;
import com.evveza.adreader.viewHolder.bookVault.ClassifyViewHolder;

import java.lang.reflect.Type;
import java.util.List;

public class BookVaultPageClassifyFragment extends BaseLazyFragment {
    private final String TAG = "BookVaultPageRankListFragment";
    /**
     * Replaced by a fresh adapter on every successful fetch, so no other object should keep a
     * reference to an old instance.
     */
    private BookVaultRecyclerViewAdapter mRecyclerViewAdapter = null;
    private boolean mIsRefresh = false;
    private SmartRefreshLayout mRefreshLayout = null;
    /**
     * Stays -1 until setChannelId or a state restore sets it. It is sent to the server as a string
     * and compared against each BookVaultBean id, so it must be set before getBookVaultData runs.
     */
    private int channelId = -1;
    private int classifyId = -1;

    private RelativeLayout mNoContentLayout;
    private TextView viewNoContentError;

    private ProgressDlg progressDlg = null;
    private boolean isShowProgressDlg = false;
    private boolean isFirstLoad = false;

    /**
     * These view-type values go to onCreateViewHolder: 0 builds an AdViewHolder and 1 builds a
     * ClassifyViewHolder.
     */
    private final int ITEM_TYPE_AD = 0;
    private final int ITEM_TYPE_CLASSIFY = 1;
    /**
     * Shared by the adapter and the fetch callback, and recomputed by getItemCount and
     * getItemViewType. It decides whether list positions are shifted by one for the ad row.
     */
    private boolean hasAd = false;

    /**
     * Built in onCreateView and handed to every view holder the adapter creates.
     */
    private String mTrace;

    private Activity mActivity;
    private View mRootView;
    private RecyclerView recyclerView;

    /**
     * The only data source for the adapter. While it is null the list is empty and the failure
     * paths show the empty view.
     */
    BookVaultBean.ItemsBean itemsBean;

    /**
     * The trace goes into the arguments under "Trace", which onCreateView reads back.
     */
    public static BookVaultPageClassifyFragment newInstance(String trace) {
        BookVaultPageClassifyFragment fragment = new BookVaultPageClassifyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Trace", trace);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void onLazyLoad() {
        selectedPageFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // mActivity is what the API callbacks use to post their view updates. It stays null if the
        // host context is not an Activity.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The trace is re-read from the arguments before it is extended, so calling
            // onCreateView again does not stack extensions on top of each other.
            mTrace = bundle.getString("Trace", "");
            mTrace = BiEventRecorder.getInstance().extendTrace(mTrace, "10-1-3", "0");
        }

        // A View can have only one parent, so a reused root must be detached from its previous
        // container before it is returned and attached again.
        if (mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        } else {
            // Inflated without a parent, which is why the InflateParams lint warning is
            // suppressed.
            mRootView = inflater.inflate(R.layout.fragment_book_vault_classify, null);
            mRefreshLayout = mRootView.findViewById(R.id.book_store_refreshLayout);
            mRefreshLayout.setRefreshHeader(new AppRefreshHeaderView(getActivity()));
            // Both gestures start disabled. In this listener only onRefresh does anything, by
            // calling getBookVaultData. onLoadMore is empty.
            mRefreshLayout.setEnableRefresh(false);
            mRefreshLayout.setEnableLoadMore(false);
            mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                }

                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    getBookVaultData();
                }
            });

            mNoContentLayout = mRootView.findViewById(R.id.view_no_content_layout);
            viewNoContentError = mRootView.findViewById(R.id.view_no_content_error);
            // Tapping the empty or error view hides it and loads the data again.
            mNoContentLayout.setOnClickListener(view -> {
                mNoContentLayout.setVisibility(View.GONE);
                getBookVaultData();
            });

            recyclerView = mRootView.findViewById(R.id.book_store_item_recyclerview);
            recyclerView.setHasFixedSize(true);

            // Together with the span lookup that returns 12 for every position, each item fills
            // the whole row. The result is one column, not a 12-wide grid.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 12, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Set on the first scroll event and left true after that. The successful fetch
                    // callback sets it as well.
                    if (!isFirstLoad) {
                        isFirstLoad = true;
                    }
                }
            });

            mRecyclerViewAdapter = new BookVaultRecyclerViewAdapter();
            recyclerView.setAdapter(mRecyclerViewAdapter);
        }

        return mRootView;
    }

    public class BookVaultRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * An ad row exists only when the ad ban list is non-empty. In that case position 0 is the
         * ad and every other position is a classify entry. This method and getItemCount both set
         * hasAd as a side effect, so getItemCount and onBindViewHolder see the same decision.
         */
        @Override
        public int getItemViewType(int position) {
            try {
                if (itemsBean != null) {
                    BookVaultBean.ItemsBean.AdsBean adsBean = itemsBean.getAds();
                    if (adsBean != null && adsBean.getBanList() != null && adsBean.getBanList().size() > 0) {
                        hasAd = true;
                        if (position < 1) {
                            return ITEM_TYPE_AD;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ITEM_TYPE_CLASSIFY;
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);

            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Every position takes all 12 spans of the grid set up in onCreateView.
                        return 12;
                    }
                });
            }
        }

        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // This relies on getItemCount having set hasAd, which RecyclerView does before
            // binding. Reading it here keeps the position mapping consistent with the item count.
            if (hasAd) {
                // Example: with an ad and 3 classify entries the count is 4. Position 0 binds the
                // ads bean, and position 2 binds classify index 1 because one is subtracted for
                // the ad row.
                if (position < 1) {
                    ((BaseViewHolder) holder).renderView(itemsBean.getAds(), new BaseViewHolder.ViewHolderListener() {
                        @Override
                        public void onClickListener(Object object, String type, Object... objects) {
                        }

                        @Override
                        public void onLongClick(Object object, String type, Object... objects) {

                        }

                        @Override
                        public void onReadBtnClickListener(Object object, String type, Object... objects) {

                        }
                    });
                } else {
                    ((BaseViewHolder) holder).renderView(itemsBean.getClassifyList().get(position - 1), new BaseViewHolder.ViewHolderListener() {
                        @Override
                        public void onClickListener(Object object, String type, Object... objects) {
                        }

                        @Override
                        public void onLongClick(Object object, String type, Object... objects) {

                        }

                        @Override
                        public void onReadBtnClickListener(Object object, String type, Object... objects) {

                        }
                    });
                }
            } else {
                ((BaseViewHolder) holder).renderView(itemsBean.getClassifyList().get(position), new BaseViewHolder.ViewHolderListener() {
                    @Override
                    public void onClickListener(Object object, String type, Object... objects) {
                    }

                    @Override
                    public void onLongClick(Object object, String type, Object... objects) {

                    }

                    @Override
                    public void onReadBtnClickListener(Object object, String type, Object... objects) {

                    }
                });
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            BaseViewHolder viewHolder;
            FragmentActivity context = getActivity();
            LayoutInflater inflater = LayoutInflater.from(context);
            // viewType comes from getItemViewType. Both holder kinds get the same trace before
            // they are returned.
            if (viewType == ITEM_TYPE_AD) {
                AdViewHolder adViewHolder = new AdViewHolder(inflater.inflate(R.layout.fragment_book_vault_ad, parent, false), context);
                viewHolder = adViewHolder;
                adViewHolder.setTrace(mTrace);
            } else {
                ClassifyViewHolder classifyViewHolder = new ClassifyViewHolder(inflater.inflate(R.layout.fragment_book_vault_item_classify, parent, false), context);
                viewHolder = classifyViewHolder;
                classifyViewHolder.setTrace(mTrace);
            }
            return viewHolder;
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            // Gives the holder a chance to release whatever it set up in renderView before the
            // view is reused.
            super.onViewRecycled(holder);
            ((BaseViewHolder) holder).viewRecycled();
        }

        @Override
        public int getItemCount() {
            // A missing bean or classify list yields zero rows, so nothing is bound and no holder
            // is created.
            if (itemsBean == null || itemsBean.getClassifyList() == null) {
                return 0;
            }
            // hasAd is recomputed on every count, so it tracks whatever itemsBean holds now,
            // including data set through setClassifyData.
            hasAd = itemsBean.getAds() != null && itemsBean.getAds().getBanList() != null && itemsBean.getAds().getBanList().size() > 0;

            if (hasAd) {
                // One extra row for the ad. Example: 5 classify entries plus a non-empty ban list
                // gives 6 rows.
                return itemsBean.getClassifyList().size() + 1;
            } else {
                return itemsBean.getClassifyList().size();
            }
        }
    }

    public void getBookVaultData() {

        // When offline, this waits 200 ms, then shows the empty view if nothing has loaded yet and
        // dismisses any progress dialog. It does not return early, so the request below is still
        // sent either way.
        if (!NetworkUtils.isConnected()) {
            //无网络，关闭刷新框
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (itemsBean == null) {
                        mNoContentLayout.setVisibility(View.VISIBLE);
                    }
                    if (progressDlg != null) {
                        progressDlg.dismiss();
                    }
                }
            }, 200);
        }

        // channelId is concatenated into a string, so an unset id is sent as "-1".
        BookSelectedApi.instance().getBookVaultData(mActivity, channelId + "", new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                // Only code 0 is treated as success. Any other code goes to the same empty-view
                // handling as onFailure.
                if (response.getCode() == 0) {

                    // An anonymous subclass captures the generic type List<BookVaultBean> so the
                    // parser can rebuild it despite type erasure.
                    Type type = new JsonTypeToken<List<BookVaultBean>>() {
                    }.getType();
                    List<BookVaultBean> rankBean = (List<BookVaultBean>) CommonUtils.parseJson(response.getData(), type);
                    // All view changes in the callbacks are posted through mActivity to the UI
                    // thread.
                    mActivity.runOnUiThread(() -> {
                        mNoContentLayout.setVisibility(View.GONE);

                        isFirstLoad = true;

                        // Each entry whose id matches replaces itemsBean, so with duplicates the
                        // last one wins. If nothing matches, itemsBean and the current adapter are
                        // left as they were.
                        for (BookVaultBean bookVaultBean : rankBean) {
                            if (channelId == bookVaultBean.getId()) {
                                itemsBean = bookVaultBean.getItems();
                                if(itemsBean!=null &&itemsBean.getAds()!=null&&itemsBean.getAds().getBanList()!=null&&itemsBean.getAds().getBanList().size()>0){
                                    hasAd = true;
                                }else {
                                    hasAd = false;
                                }
                                // Attaching a new adapter makes RecyclerView drop its old holders
                                // and rebind every row from the new itemsBean.
                                mRecyclerViewAdapter = new BookVaultRecyclerViewAdapter();
                                recyclerView.setAdapter(mRecyclerViewAdapter);
                                mRecyclerViewAdapter.notifyDataSetChanged();
                            }
                        }

                        // Ends any running refresh animation on every successful response, whether
                        // or not a channel matched.
                        mRefreshLayout.finishRefresh();
                    });
                } else {
                    mActivity.runOnUiThread(() -> {
                        // Data loaded earlier stays on screen after a failed reload. The empty
                        // view appears only when nothing was ever loaded.
                        if (itemsBean == null) {
                            mNoContentLayout.setVisibility(View.VISIBLE);
                        }
                        mRefreshLayout.finishRefresh();
                    });
                }
            }


            @Override
            public void onFailure(int code, String msg) {
                mActivity.runOnUiThread(() -> {
                    if (itemsBean == null) {
                        mNoContentLayout.setVisibility(View.VISIBLE);
                    }
                    mRefreshLayout.finishRefresh();
                });
            }
        });
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void showProgressDialog() {
        if (getActivity() == null) {
            return;
        }
        try {
            // The dialog is shown only when the rank list is empty and no dialog is already up,
            // and isShowProgressDlg stops repeat calls from stacking dialogs. If itemsBean is null
            // the access throws, the exception is caught, and no dialog is shown.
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
        if (progressDlg != null) {
            progressDlg.dismiss();
        }
        try {
            // When offline with an empty rank list, this stops the refresh as failed and shows the
            // empty view with the no-network text. In every case the dialog flag is reset
            // afterwards so a later showProgressDialog can run.
            if (!NetworkUtils.isConnected() && itemsBean.getRankList().size() == 0) {
                if (mRefreshLayout != null) {
                    mRefreshLayout.finishRefresh(false);
                }
                viewNoContentError.setText(R.string.error_no_network);
                mNoContentLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isShowProgressDlg = false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "channelId" so that onViewStateRestored can read it back.
        outState.putInt("channelId", this.channelId);

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Falls back to 0, not the field's initial -1, when the key is missing from a non-null
            // bundle.
            this.channelId = savedInstanceState.getInt("channelId", 0);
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
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void refreshPage() {
        // Only acts once the view exists: it scrolls to the top, then asks the refresh layout to
        // start a refresh. The listener set in onCreateView sends a refresh to getBookVaultData.
        if (!mIsRefresh && this.recyclerView != null) {
            this.recyclerView.scrollToPosition(0);
            mRefreshLayout.autoRefresh();
        }
    }


    public int getChannelId() {
        return channelId;
    }

    /**
     * Decides both the request parameter and which entry of the response is kept, so call it
     * before any load.
     */
    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getClassifyId() {
        return classifyId;
    }

    public void setClassifyId(int classifyId) {
        this.classifyId = classifyId;
    }

    /**
     * Only assigns the field and does not notify the adapter. The list shows this data on its next
     * layout or notify.
     */
    public void setClassifyData(BookVaultBean.ItemsBean itemsBean) {
        this.itemsBean = itemsBean;
    }

    public void selectedPageFragment() {

    }
}
