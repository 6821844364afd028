/*
 * Shows a paged list of items for one ad position. MatrixListPresenter loads each page and calls
 * back loadSuccess or loadError. renderList is the adapter's data source: it holds item rows plus
 * at most one trailing footer, which is either the bottom-tips row after an empty page or the
 * load-error row after a failed load-more. pageNum tracks the last requested page: load-more
 * raises it before the request and loadError rolls it back, while the retry layouts reset it to 1.
 * A floating button appears after scrolling down past a threshold and jumps back to the top.
 */
package com.evveza.adreader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.umeng.umzid.pro.AppPrefs;
import com.umeng.umzid.pro.MatrixListPresenter;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.umeng.umzid.pro.MatrixListView;
import com.umeng.umzid.pro.MatrixListPresenterImpl;
import com.umeng.umzid.pro.MatrixListPage;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.util.DensityUtil;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.util.ClickGuard;
import com.evveza.adreader.util.ReaderUtils;
import com.evveza.adreader.view.AppRefreshHeaderView;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;
import com.evveza.adreader.viewHolder.bookStore.BottomTipsViewHolder;
import com.evveza.adreader.viewHolder.bookVault.LoadErrorViewHolder;
import com.evveza.adreader.viewHolder.matrix.MatrixRenderObject;
import com.evveza.adreader.viewHolder.matrix.MatrixViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Row types in renderList: 1 is a normal item holding one MatrixListPage.App, 100 is the bottom
 * tips row, and 101 is the load-error footer.
 */
public class MatrixListActivity extends BaseActivity implements MatrixListView {
    private RecyclerView recyclerView;
    private ImageView floatingButton;
    private MatrixListPresenter presenter;
    private SmartRefreshLayout refreshLayout;
    private ViewGroup noContentLayout;
    private ViewGroup noNetLayout;
    private MatrixRecyclerViewAdapter adapter = null;
    /**
     * Shared by the adapter and the load callbacks; the callbacks change it inside runOnUiThread
     * before notifying the adapter.
     */
    private List<MatrixRenderObject> renderList = new ArrayList<>();
    /**
     * Last requested page; 1 marks a fresh first page, which clears the list when it succeeds.
     */
    private int pageNum = 1;
    private int pageSize = 20;
    /**
     * Vertical scroll in px, summed from onScrolled dy values and reset when the floating button
     * jumps to the top.
     */
    private int scrollOffset = 0;
    /**
     * Ad position id from the intent, sent with every page request; it stays 0 when the extra is
     * missing.
     */
    private int adsPosId = 0;

    /**
     * The tips row is appended only when the list already has rows. Load-more is disabled at the
     * same time, so no further pages are requested until a first-page success turns it back on.
     */
    private void addBottomTips() {
        if (renderList.size() > 0) {
            refreshLayout.setEnableLoadMore(false);
            MatrixRenderObject renderObject = new MatrixRenderObject();
            renderObject.type = 100;
            renderList.add(renderObject);
        }
    }

    /**
     * Drops the error footer only when it is the last row, where loadError places it.
     */
    private void removeLoadErrorTips() {
        int len = renderList.size();
        if (len > 0) {
            if (renderList.get(len - 1).type == 101) {
                renderList.remove(len - 1);
            }
        }
    }

    public static void startMatrixListActivity(Context context, String title, int posId) {
        Intent intent = new Intent(context, MatrixListActivity.class);
        intent.putExtra("matrix_title", title);
        intent.putExtra("matrix_ads_posid", posId);
        context.startActivity(intent);
    }

    /**
     * The no-network layout shows only when the list is empty. A failed first page just ends the
     * refresh. A failed later page ends load-more, undoes the pageNum++ from onLoadMore and adds
     * an error footer: if page 3 fails, pageNum returns to 2 and the next load-more asks for page
     * 3 again.
     */
    @Override
    public void loadError(final int code, String msg) {
        runOnUiThread(() -> {
            noNetLayout.setVisibility(View.GONE);
            if (renderList.size() <= 0) {
                noNetLayout.setVisibility(View.VISIBLE);
            }
            if (pageNum == 1) {
                refreshLayout.finishRefresh(false);
            } else {
                refreshLayout.finishLoadMore(false);
                pageNum--;
                if (renderList.size() > 0) {
                    // The footer is added only once, however many load-mores fail in a row.
                    if (renderList.get(renderList.size() - 1).type != 101) {
                        MatrixRenderObject renderObject = new MatrixRenderObject();
                        renderObject.type = 101;
                        renderList.add(renderObject);
                    }
                }
            }
        });
    }

    /**
     * Builds the new rows first, then either replaces the list (page 1) or appends to it, and
     * handles the footer before the rows are added.
     */
    @Override
    public void loadSuccess(MatrixListPage response) {
        runOnUiThread(() -> {
            List<MatrixRenderObject> addedList = new ArrayList<>();
            if (pageNum == 1) {
                // A first page turns load-more back on, because addBottomTips may have disabled it
                // after an earlier empty page.
                refreshLayout.setEnableLoadMore(true);
            }
            // A null response.a adds no rows and is treated as an empty page below.
            if (response.a != null) {
                for (MatrixListPage.App book : response.a) {
                    MatrixRenderObject renderObject = new MatrixRenderObject();
                    renderObject.type = 1;
                    renderObject.list.add(book);
                    addedList.add(renderObject);
                }
            }
            // Both finish calls are made, whichever action started the load.
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            if (pageNum == 1) {
                // A first page replaces every row, including any footer, and scrolls back to the
                // top.
                renderList.clear();
                recyclerView.scrollToPosition(0);
            }
            // The error footer is removed before new rows are appended, so it never ends up
            // between items.
            removeLoadErrorTips();
            // On an empty page addedList is also empty, so the tips row stays last. For an empty
            // first page, renderList was just cleared, so addBottomTips adds nothing and the
            // no-content layout shows instead.
            if (response.a == null || response.a.size() <= 0) {
                addBottomTips();
            }
            renderList.addAll(addedList);
            adapter.notifyDataSetChanged();
            noContentLayout.setVisibility(View.GONE);
            if (renderList.size() <= 0) {
                noContentLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_matrix_list);
        // presenter is assigned only in setPresenter, and onCreate calls presenter.loadPage at its
        // end, so setPresenter must have run before then.
        new MatrixListPresenterImpl(this);
        Bundle bundle = getIntent().getExtras();
        String title = "";
        if (bundle != null) {
            title = bundle.getString("matrix_title");
            adsPosId = bundle.getInt("matrix_ads_posid");
        }
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        findViewById(R.id.iv_back).setOnClickListener(v -> {
            // The back click is ignored whenever ClickGuard.isFastClick() returns true.
            if (ClickGuard.isFastClick()) {
                return;
            }
            finish();
        });

        // Threshold for the floating button: the screen width minus ReaderUtils.dp2px(this, 100),
        // compared against the vertical offset. For example, a 1080 px width and a 300 px result
        // give 780.
        float screenWidth = DensityUtil.getScreenWidth(MatrixListActivity.this) - ReaderUtils.dp2px(MatrixListActivity.this, 100);

        floatingButton = findViewById(R.id.matrix_floating_btn);
        floatingButton.setOnClickListener(v -> {
            recyclerView.scrollToPosition(0);
            // Resetting the offset by hand makes the summed value match the top position again
            // after the jump.
            scrollOffset = 0;
            floatingButton.setVisibility(View.GONE);
        });

        renderList.clear();
        refreshLayout = findViewById(R.id.rank_list_refreshLayout);
        refreshLayout.setRefreshHeader(new AppRefreshHeaderView(this));
        // Pull-to-refresh is off, so first-page loads come from onCreate and the two retry
        // layouts.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page number is incremented before the request. It is rolled back in
                // loadError if the request fails.
                pageNum++;
                presenter.loadPage(adsPosId, pageNum, pageSize);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pageNum = 1;
                presenter.loadPage(adsPosId, pageNum, pageSize);
            }
        });

        noContentLayout = findViewById(R.id.view_no_content_layout);
        noContentLayout.setOnClickListener(view -> {
            noContentLayout.setVisibility(View.GONE);
            // A retry restarts from page 1, so a successful reply replaces the whole list.
            pageNum = 1;
            presenter.loadPage(adsPosId, pageNum, pageSize);
        });
        noNetLayout = findViewById(R.id.view_no_net_layout);
        noNetLayout.setOnClickListener(view -> {
            noNetLayout.setVisibility(View.GONE);
            pageNum = 1;
            presenter.loadPage(adsPosId, pageNum, pageSize);
        });

        recyclerView = this.findViewById(R.id.rc_matrix);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is negative when scrolling up, so the sum falls back and the button hides
                // again below the threshold.
                scrollOffset = scrollOffset + dy;
                if (scrollOffset >= screenWidth) {
                    floatingButton.setVisibility(View.VISIBLE);
                } else {
                    floatingButton.setVisibility(View.GONE);
                }
            }
        });

        adapter = new MatrixRecyclerViewAdapter();
        recyclerView.setAdapter(adapter);

        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .autoDarkModeEnable(true)
                .init();
        // Initial first-page request; its result arrives through loadSuccess or loadError.
        pageNum = 1;
        presenter.loadPage(adsPosId, pageNum, pageSize);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The night mask is toggled on each resume; any exception is printed and ignored.
        try {
            ReadSettingInfo currentSetting = AppPrefs.getReadSettingInfo(MatrixListActivity.this);
            if (currentSetting != null && currentSetting.isNight()) {
                findViewById(R.id.matrix_night_mask).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.matrix_night_mask).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads renderList directly; each row's view type is its MatrixRenderObject.type.
     */
    public class MatrixRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return renderList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returns -1 for a position outside the list.
            if (renderList == null || position >= renderList.size()) {
                return -1;
            }
            return renderList.get(position).type;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // The cast holds for types 1, 100 and 101, since each holder built in
            // onCreateViewHolder is a BaseViewHolder.
            BaseViewHolder bookStoreViewHolder = (BaseViewHolder) holder;
            bookStoreViewHolder.renderView(renderList.get(position), new BaseViewHolder.ViewHolderListener() {

                @Override
                public void onLongClick(Object object, String tag, Object... values) {
                }

                @Override
                public void onReadBtnClickListener(Object object, String tag, Object... values) {
                }

                @Override
                public void onClickListener(Object object, String tag, Object... values) {
                    // Only type 1 rows are expected to call back here with a MatrixListPage.App item.
                    MatrixListPage.App item = (MatrixListPage.App) object;
                    // The item's field a goes to the click event, and its fields d and b go to
                    // openLink.
                    BiEventRecorder.getInstance().record("2-2-1", "click", BiEventRecorder.getInstance().itemParams(item.a, "", ""));
                    CommonUtils.openLink(MatrixListActivity.this, item.d, item.b, "");
                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            BaseViewHolder viewHolder = null;
            View itemView;
            LayoutInflater inflater = LayoutInflater.from(MatrixListActivity.this);
            // Only types 1, 100 and 101 create a holder; any other type leaves viewHolder null.
            switch (viewType) {
                case 1:
                    itemView = inflater.inflate(R.layout.module_matrix_item_type_normal, parent, false);
                    viewHolder = new MatrixViewHolder(itemView, MatrixListActivity.this);
                    break;
                case 100:
                    itemView = inflater.inflate(R.layout.fragment_book_store_item_tips, parent, false);
                    viewHolder = new BottomTipsViewHolder(itemView, MatrixListActivity.this);
                    break;
                case 101:
                    itemView = inflater.inflate(R.layout.fragment_book_store_item_load_error, parent, false);
                    viewHolder = new LoadErrorViewHolder(itemView, MatrixListActivity.this);
                    break;
            }
            return viewHolder;
        }
    }

    /**
     * The only place the presenter field is assigned.
     */
    @Override
    public void setPresenter(MatrixListPresenter presenter) {
        this.presenter = presenter;
    }

}
