/*
 * Hosts the welfare web page at a fixed URL in a CustomWebView, with pull-to-refresh, a reload
 * button, and page reloads or login-state refreshes when account events arrive. It registers with
 * AccountTabManager once the view is created and unregisters in onDetach. On resume and on each
 * hide or show it consumes shared static state: scripts and a reward event queued in
 * WebViewConfig, and EvveZaApplication.isWelfareNeedRefresh. Each is cleared after use, so it acts
 * once.
 */
package com.evveza.adreader.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.umeng.umzid.pro.H5RewardEvent;
import com.umeng.umzid.pro.AccountTabManager;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.ui.base.BaseFragment;
import com.evveza.adreader.util.TaskScheduler;
import com.evveza.adreader.view.webview.CustomWebView;
import com.evveza.adreader.view.webview.WebViewConfig;

import org.greenrobot.eventbus.EventBus;

public class BookWelfareFragment extends BaseFragment implements AccountTabManager.RechargeListener, AccountTabManager.AccountListener {
    protected CustomWebView mCustomWebView;
    protected SwipeRefreshLayout refreshLoadLayout;

    final String TAG = "BookWelfareFragment";

    @Override
    protected int getResId() {
        return R.layout.module_fragment_main_book_welfare;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCustomWebView = mRootView.findViewById(R.id.webview);
        LinearLayout mLlError = mRootView.findViewById(R.id.ll_error);
        refreshLoadLayout = mRootView.findViewById(R.id.rll_sj);
        refreshLoadLayout.setColorSchemeResources(R.color.refresh);

        // Clearing history after every finished page leaves the web view with no back stack to
        // return to.
        mCustomWebView.initWebView(new CustomWebView.WebViewCallback() {
            @Override
            public void onPageFinished(String url, boolean aliveCheckPass) {
                mCustomWebView.clearHistory();
            }

            @Override
            public void onWebViewProgressChanged(int newProgress) {

            }

            public void onRecvError() {

            }
        }, mLlError, refreshLoadLayout);
        mRootView.<TextView>findViewById(R.id.tv_reload_fram)
                .setOnClickListener(v -> mCustomWebView.reload());
        // The spinner is stopped after a fixed 600 ms, whether or not the reload has finished.
        refreshLoadLayout.setOnRefreshListener(() -> {
            mCustomWebView.reload();
            refreshLoadLayout.postDelayed(() -> refreshLoadLayout.setRefreshing(false), 600);
        });

        mCustomWebView.loadUrl("https://h5.bookapp.example/benefit?preload=1");
        // Until unregister in onDetach, recharge events reach rechargeSuccess below and reload the
        // page.
        AccountTabManager.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AccountTabManager.getInstance().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (getActivity() == null) {
            return;
        }
        // This runs on every hide and show, before the null check on the web view below.
        // The refresh branch is skipped until mCustomWebView exists, leaving the flag set for
        // onResume.
        TaskScheduler.getInstance().schedule(getActivity(), 50);
        // Clearing the flag right after the reload means one request from elsewhere causes a
        // single reload, done by whichever of this method or onResume runs first.
        if(EvveZaApplication.isWelfareNeedRefresh && mCustomWebView != null){
            mCustomWebView.loadUrl("https://h5.bookapp.example/benefit?preload=1");
            EvveZaApplication.isWelfareNeedRefresh = false;
        }
        // Each time the fragment becomes visible the page's showSignInDialog function is called.
        if(!hidden) {
            if (mCustomWebView != null)
                mCustomWebView.loadUrl("javascript:showSignInDialog()");
        }
    }

    /**
     * The fragment takes no parameters, so the arguments bundle is left empty.
     */
    public static BookWelfareFragment newInstance(){
        final BookWelfareFragment fragment = new BookWelfareFragment();
        final Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The web view is resumed before any queued script is run against it.
        mCustomWebView.onPageResume();
        mCustomWebView.onResume();
        mCustomWebView.resumeTimers();
        // Script queued in WebViewConfig runs once here; hasPendingJs is cleared so a later resume
        // does not repeat it.
        if (WebViewConfig.hasPendingJs) {
            mCustomWebView.loadUrl("javascript:"+ WebViewConfig.pendingJs);
            WebViewConfig.hasPendingJs = false;
            // The event is posted only for a positive value, which is then zeroed: a pending value
            // of 5 posts one H5RewardEvent carrying the key and 5, and the next resume posts
            // nothing; 0 or less never posts.
            if (WebViewConfig.pendingEventValue > 0) {
                EventBus.getDefault().post(new H5RewardEvent(WebViewConfig.pendingEventKey, WebViewConfig.pendingEventValue,"", ""));
                WebViewConfig.pendingEventValue = 0;
            }
        }
        // The extra script has its own flag, so it runs independently of the first one and is also
        // cleared after one run.
        if (WebViewConfig.hasPendingExtraJs) {
            mCustomWebView.loadUrl("javascript:"+ WebViewConfig.pendingExtraJs);
            WebViewConfig.hasPendingExtraJs = false;
        }

        if(EvveZaApplication.isWelfareNeedRefresh){
            mCustomWebView.loadUrl("https://h5.bookapp.example/benefit?preload=1");
            EvveZaApplication.isWelfareNeedRefresh = false;
        }
    }


    /**
     * 该界面被点击
     */
    public void enteringView(String clickTag) {
        // Only the tag "benefit" triggers the page's recording function; a null tag throws
        // NullPointerException from equals.
        if(clickTag.equals("benefit")){
            mCustomWebView.loadUrl("javascript:recordLandeVexByJs()");
        }
    }


    public void notifyAdLoading() {
        // TextUtils.isEmpty is true for both null and "", so no script runs until adLoadingJs has
        // content, and none runs before the web view exists.
        if (!TextUtils.isEmpty(WebViewConfig.adLoadingJs)) {
            if (mCustomWebView != null)
                mCustomWebView.loadUrl("javascript:"+WebViewConfig.adLoadingJs);
        }
    }

    public void reloadDataByJs(){
        mCustomWebView.loadUrl("javascript:reloadDataByJs()");
    }
    /* 提现的监听*/
    public void withdrawSuccess(){ mCustomWebView.reload(); }

    /* 绑定的监听*/
    public void bindSuccess(){ mCustomWebView.reload(); }

    /* 充值的监听*/
    @Override
    public void rechargeSuccess(){ mCustomWebView.reload(); }

    /* 登录成功的监听 */
    public void loginSuccess(){
        // Login and logout both refresh the login state without reloading the page.
        mCustomWebView.refreshLoginState();
    }

    /* 退出登录的监听 */
    public void logoutSuccess(){
        mCustomWebView.refreshLoginState();
    }

    public void reload(){
        mCustomWebView.reload();
    }

    //刷新浏览器
    public void refreshByAction(String tag) {
        // Same tag rule as enteringView, but this reloads the whole page.
        if(tag.equals("benefit")){
            mCustomWebView.reload();
        }
    }

    public void recordLandeVex(){
        // Returns quietly when called before onViewCreated has set the web view.
        if (mCustomWebView == null) return;
        mCustomWebView.loadUrl("javascript:recordLandeVexByJs()");
    }

}
