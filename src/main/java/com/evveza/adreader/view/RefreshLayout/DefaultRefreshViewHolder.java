/*
 * Builds two plain, gray, centered TextViews lazily on first request and swaps the header text as
 * RefreshLayout moves through its states. The footer text is set once and never changed here. The
 * same instance is returned on every call, so the layout can keep a reference to it.
 */
package com.evveza.adreader.view.RefreshLayout;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The views RefreshLayout shows above its content while it is pulled down or refreshing, and below
 * it while more is loading, with the text for each state.
 */
public class DefaultRefreshViewHolder {
    private final Context context;
    private final boolean loadingMoreEnabled;
    private TextView headerView;
    private TextView footerView;

    /**
     * loadingMoreEnabled: whether the layout offers to load more when the content is scrolled to
     * its end.
     */
    public DefaultRefreshViewHolder(Context context, boolean loadingMoreEnabled) {
        this.context = context;
        this.loadingMoreEnabled = loadingMoreEnabled;
    }

    boolean isLoadingMoreEnabled() {
        return loadingMoreEnabled;
    }

    TextView getRefreshHeaderView() {
        if (headerView == null) {
            // changeToIdle calls getRefreshHeaderView again, but headerView is already assigned by
            // then, so the call returns it instead of recursing.
            headerView = createStatusView();
            changeToIdle();
        }
        return headerView;
    }

    TextView getLoadMoreFooterView() {
        if (footerView == null) {
            footerView = createStatusView();
            footerView.setText("正在加载中...");
        }
        return footerView;
    }

    void changeToIdle() {
        getRefreshHeaderView().setText("下拉刷新");
    }

    /**
     * Same text as the idle state, so pulling down looks like idle until release is possible.
     */
    void changeToPullDown() {
        getRefreshHeaderView().setText("下拉刷新");
    }

    void changeToReleaseRefresh() {
        getRefreshHeaderView().setText("释放更新");
    }

    void changeToRefreshing() {
        getRefreshHeaderView().setText("加载中...");
    }

    private TextView createStatusView() {
        TextView view = new TextView(context);
        // 15 dp converted to pixels for the top and bottom padding: at a density of 3 that gives
        // 45 px each.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                context.getResources().getDisplayMetrics());
        view.setPadding(0, padding, 0, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.GRAY);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return view;
    }
}
