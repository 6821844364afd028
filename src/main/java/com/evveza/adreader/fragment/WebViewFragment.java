/*
 * Shows a web page whose URL is given to newInstance, with pull-to-refresh, a reload button,
 * queued-script handling and hide/show behaviour matching the welfare page. It registers with
 * AccountTabManager in onViewCreated and unregisters in onDetach, declaring only the recharge
 * listener. It reads and clears the same static state as BookWelfareFragment, WebViewConfig's
 * pending scripts and EvveZaApplication.isWelfareNeedRefresh. Whichever of the two fragments
 * checks a flag first consumes it, and the other then sees it cleared.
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

public class WebViewFragment extends BaseFragment implements AccountTabManager.RechargeListener {
    /**
     * Bundle key for the page URL, written by newInstance and read in onViewCreated.
     */
    private static final String WEBVIEW_URL = "WEBVIEW_URL";

    protected CustomWebView mCustomWebView;
    protected SwipeRefreshLayout refreshLoadLayout;

    /**
     * Null when the fragment has no arguments; the first load and each flag-driven refresh use
     * this value.
     */
    private String webviewUrl;

    @Override
    protected int getResId() {
        return R.layout.module_fragment_main_webview;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            webviewUrl = args.getString(WEBVIEW_URL);
        }

        mCustomWebView = mRootView.findViewById(R.id.wf_webview);
        LinearLayout mLlError = mRootView.findViewById(R.id.wf_ll_error);
        refreshLoadLayout = mRootView.findViewById(R.id.wf_rll_sj);
        refreshLoadLayout.setColorSchemeResources(R.color.refresh);

        mCustomWebView.initWebView(new CustomWebView.WebViewCallback() {
            @Override
            public void onPageFinished(String url, boolean aliveCheckPass) {
                // Clearing history after each finished page leaves the web view with no back
                // stack.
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
        // reload repeats the page currently shown, and the spinner stops after a fixed 600 ms
        // whether or not loading has finished.
        refreshLoadLayout.setOnRefreshListener(() -> {
            mCustomWebView.reload();
            refreshLoadLayout.postDelayed(() -> refreshLoadLayout.setRefreshing(false), 600);
        });

        // Flag-driven refreshes below load this exact URL again, not whatever page the web view
        // has moved on to.
        mCustomWebView.loadUrl(webviewUrl);
        // Until unregister in onDetach, recharge events reach rechargeSuccess and reload the page.
        AccountTabManager.getInstance().register(this);
    }

    public static WebViewFragment newInstance(String webviewUrl){
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(WEBVIEW_URL, webviewUrl);
        fragment.setArguments(bundle);
        return fragment;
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
        // Scheduled on every hide and show, even before the web view exists.
        TaskScheduler.getInstance().schedule(getActivity(), 50);
        // Clearing the shared flag after one reload means a single request triggers one reload
        // here or in onResume, whichever runs first.
        if(EvveZaApplication.isWelfareNeedRefresh && mCustomWebView != null){
            mCustomWebView.loadUrl(webviewUrl);
            EvveZaApplication.isWelfareNeedRefresh = false;
        }
        // Each time the fragment becomes visible the page's showSignInDialog function is called.
        if(!hidden) {
            if (mCustomWebView != null)
                mCustomWebView.loadUrl("javascript:showSignInDialog()");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mCustomWebView.onPageResume();
        mCustomWebView.onResume();
        mCustomWebView.resumeTimers();
        // Queued script runs once and its flag is cleared, so a later resume does not repeat it.
        if (WebViewConfig.hasPendingJs) {
            mCustomWebView.loadUrl("javascript:"+ WebViewConfig.pendingJs);
            WebViewConfig.hasPendingJs = false;
            // Only a positive value posts the event, and it is zeroed afterwards: a pending 3
            // posts one H5RewardEvent with 3, and the next resume posts nothing.
            if (WebViewConfig.pendingEventValue > 0) {
                EventBus.getDefault().post(new H5RewardEvent(WebViewConfig.pendingEventKey, WebViewConfig.pendingEventValue,"", ""));
                WebViewConfig.pendingEventValue = 0;
            }
        }
        // The extra script has its own flag and is also cleared after one run.
        if (WebViewConfig.hasPendingExtraJs) {
            mCustomWebView.loadUrl("javascript:"+ WebViewConfig.pendingExtraJs);
            WebViewConfig.hasPendingExtraJs = false;
        }

        if(EvveZaApplication.isWelfareNeedRefresh){
            mCustomWebView.loadUrl(webviewUrl);
            EvveZaApplication.isWelfareNeedRefresh = false;
        }
    }


    /**
     * 该界面被点击
     */
    public void enteringView(String clickTag) {
        // Only the tag "benefit" calls the page's recording function; a null tag throws
        // NullPointerException from equals.
        if(clickTag.equals("benefit")){
            mCustomWebView.loadUrl("javascript:recordLandeVexByJs()");
        }
    }


    public void notifyAdLoading() {
        // Nothing runs while adLoadingJs is null or "", or before the web view exists.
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
        // Login and logout refresh the login state without reloading the page.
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


}
