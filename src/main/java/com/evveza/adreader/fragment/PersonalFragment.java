/*
 * Shows the personal-center tab. It asks a presenter for a PersonalCenterBean, and loadSuccess
 * stores the result in personalBean and then, on the UI thread, refreshes the guest or logged-in
 * header, the coin counts, the banner carousel, the app grid, the text-link list and a static URL.
 * Click handlers wired in onViewCreated read personalBean, record a BI event with a fixed id, and
 * then open a link, start an activity or post an EventBus event. The handlers that use
 * personalBean do nothing while it, or the branch they read, is null. The fragment registers with
 * AccountTabManager in onViewCreated and unregisters in onDetach, and it reloads on account
 * callbacks and whenever it is shown again.
 */
package com.evveza.adreader.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.umeng.umzid.pro.AppPrefs;
import app.ad.model.EventHolder;
import com.umeng.umzid.pro.AccountActionEvent;
import com.umeng.umzid.pro.PageActionEvent;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.umeng.umzid.pro.PersonalTabPresenter;
import com.umeng.umzid.pro.PersonalTabView;
import com.umeng.umzid.pro.PersonalTabPresenterImpl;
import com.umeng.umzid.pro.AlertHelper;
import com.umeng.umzid.pro.PersonalCenterBean;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import app.upgrade.AppUpgrader;
import com.umeng.umzid.pro.AccountTabManager;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.MatrixListActivity;
import com.evveza.adreader.activity.ReadHistoryActivity;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.ui.base.BaseFragment;
import com.evveza.adreader.ui.user.account.AccountActivity;
import com.evveza.adreader.ui.user.account.AccountManagerActivity;
import com.evveza.adreader.ui.user.user.UserReadPrefActivity;
import com.evveza.adreader.util.ClickGuard;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.util.NotchHolder;
import com.evveza.adreader.view.AppRefreshHeaderView;
import com.evveza.adreader.view.PersonListCellView;
import com.evveza.adreader.view.PersonListLineView;
import com.evveza.adreader.view.PersonalMatrixCellView;
import com.evveza.adreader.view.banner.BannerIndicator;
import com.evveza.adreader.view.banner.BannerLayoutManager;
import com.evveza.adreader.view.banner.BannerPager;
import com.evveza.adreader.view.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the view half of the presenter pair and as the AccountTabManager recharge and account
 * listener. Every reload goes through mPresenter.loadPersonalCenter, whose result comes back in
 * loadSuccess or loadError.
 */
public class PersonalFragment extends BaseFragment implements PersonalTabView, AccountTabManager.RechargeListener, AccountTabManager.AccountListener {

    /**
     * This field is static, so it outlives any single fragment instance. updatePersonUrls
     * overwrites it with personalBean.d.l on each successful load that has a d branch, and it
     * keeps its initial value until then.
     */
    public static String cancelWithDrawUrl = "";

    /**
     * Assigned only in setPresenter and set back to null in onDetach. Callers such as
     * onHiddenChanged and the account callbacks use it without a null check, so they rely on
     * running between those two points.
     */
    private PersonalTabPresenter mPresenter;
    /**
     * The instance created in onViewCreated is never filled. updateRetentBanner replaces it with a
     * new, filled adapter on each load that has banners.
     */
    private PersonalBannerViewHolderAdapter adapter;
    private View headBg;
    private View ykVipImg;
    /**
     * Holds the last bean delivered to loadSuccess, and every click handler and update method
     * reads it. It is null until the first success, and loadError never clears it.
     */
    private PersonalCenterBean personalBean;
    private TextView vipTime;
    private TextView userName;
    private TextView userGoldCount;
    private TextView userYYGoldCount;
    private TextView wdlUName;
    private TextView recTitle;
    private View recMore;
    private ImageView rightModelView;
    private BannerPager bannerPager;
    private BannerIndicator bannerIndicator;
    private ViewGroup wdlViewGroup;
    private ViewGroup loginGroup;
    private ViewGroup wktGroup;
    private ViewGroup ktvGroup;
    private ViewGroup bannerGroup;
    private ViewGroup recGroup;
    private ViewGroup recGroup1;
    private ViewGroup recOtherGroup;
    private ViewGroup recOtherLayout;
    private View userVip;
    private TextView userReadTimeHour;
    private TextView userReadTimeHour1;
    private TextView userReadTimeMin;
    private TextView pushDesView;
    private TextView pushTipView;
    private TextView dailyReadTimeTV;
    private TextView totalReadTimeTV;
    private View splitReadTimeLineV;
    private  ImageView userPhoto;

    /**
     * Holds the eight fixed grid cells, added in layout order ad0 to ad7 in onViewCreated.
     * updateRetentMatrix indexes into this list by position, which is why it stops after eight
     * apps.
     */
    private List<PersonalMatrixCellView> recList = new ArrayList<>();

    /**
     * Kept as a field because both the upgrade listener and onHiddenChanged change its dot after
     * onViewCreated has returned.
     */
    PersonListCellView updateView;

    /**
     * Attaches an empty Bundle. No code in this class reads any arguments from it.
     */
    public static PersonalFragment newInstance() {
        PersonalFragment fragment = new PersonalFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The refresh gesture is switched off in onViewCreated, but loadSuccess and loadError still
     * call finishRefresh on this layout after every load.
     */
    private SmartRefreshLayout mRefreshLayout = null;

    @Override
    protected int getResId() {
        return R.layout.module_fragment_main_personal;
    }


    /**
     * The withdraw button sets this to true, and most other handlers set it back to false. The
     * guest avatar and name, the push cell and the recommend toggle leave it unchanged.
     */
    private boolean clickTxBtn = false;

    /**
     * Looks up each view and wires its handler before the final loadPersonalCenter call. Because
     * of that order, the update methods run from loadSuccess find every view field already
     * assigned.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 初始化Presenter
        new PersonalTabPresenterImpl(this);

        // mPresenter is assigned only through setPresenter, and the presenter created above is not
        // stored here. setPresenter must therefore have run before the loadPersonalCenter call at
        // the end of this method.
        mRefreshLayout = mRootView.findViewById(R.id.personal_scrollview_refreshLayout);
        mRefreshLayout.setRefreshHeader(new AppRefreshHeaderView(getActivity()));
        // Users cannot pull to refresh. The listener below still reloads through the presenter if
        // a refresh is started another way.
        mRefreshLayout.setEnableRefresh(false);

        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                mPresenter.loadPersonalCenter();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {

            }
        });

        wdlViewGroup = mRootView.findViewById(R.id.person_wdl_group);
        wdlUName = mRootView.findViewById(R.id.person_wdl_group_uname);
        headBg = mRootView.findViewById(R.id.iv_photo_bg);

        // The guest avatar and the guest name share clickPUV, including its null checks and its f
        // test.
        mRootView.findViewById(R.id.person_yk_vip_photo).setOnClickListener(view12 -> {
            clickPUV();
        });

        wdlUName.setOnClickListener(view12 -> {
            clickPUV();
        });

        loginGroup = mRootView.findViewById(R.id.person_login_group);
        ykVipImg = mRootView.findViewById(R.id.person_yk_vip_img);
        userPhoto = mRootView.findViewById(R.id.person_login_u_photo);
        userVip = mRootView.findViewById(R.id.person_login_u_vip_img);
        userName = mRootView.findViewById(R.id.person_login_u_name);
        dailyReadTimeTV = mRootView.findViewById(R.id.person_login_u_read_time);
        totalReadTimeTV = mRootView.findViewById(R.id.person_login_u_read_all_time);
        splitReadTimeLineV = mRootView.findViewById(R.id.line1);

        // The guest group as a whole posts the same AccountActionEvent(10, "") as clickPUV. Here
        // the gate is a non-empty personalBean.d.b rather than the value of f.
        mRootView.findViewById(R.id.person_wdl_group).setOnClickListener(v -> {
            if (ClickGuard.isFastClick()) return;
            clickTxBtn = false;
            if (getActivity() == null) return;
            if (personalBean != null && personalBean.d != null && !TextUtils.isEmpty(personalBean.d.b)) {
                BiEventRecorder.getInstance().record("2-1-19", "click", new HashMap<>());
                EventBus.getDefault().post(new AccountActionEvent(10, ""));
            }
        });

        wktGroup = mRootView.findViewById(R.id.person_wkt_group);

        // The not-member group and the member group below both open personalBean.d.f. Only the BI
        // id and the page title differ: 2-1-3 with 开通会员 here, and 2-1-6 with 会员续费 in ktvGroup.
        // updateLoginInfo shows only one of the two groups at a time.
        wktGroup.setOnClickListener(v -> {
            if (ClickGuard.isFastClick()) return;
            clickTxBtn = false;
            if (getActivity() == null) return;
            if (personalBean != null && personalBean.d != null && !TextUtils.isEmpty(personalBean.d.f)) {
                BiEventRecorder.getInstance().record("2-1-3", "click", new HashMap<>());
                CommonUtils.openLink(getActivity(), personalBean.d.f, "开通会员", "");
            }
        });

        ktvGroup = mRootView.findViewById(R.id.person_ktv_group);
        vipTime = mRootView.findViewById(R.id.person_ktv_time);

        ktvGroup.setOnClickListener(v -> {
            if (ClickGuard.isFastClick()) return;
            clickTxBtn = false;
            if (getActivity() == null) return;
            if (personalBean != null && personalBean.d != null && !TextUtils.isEmpty(personalBean.d.f)) {
                BiEventRecorder.getInstance().record("2-1-6", "click", new HashMap<>());
                CommonUtils.openLink(getActivity(), personalBean.d.f, "会员续费", "");
            }
        });

        // Requires a, a.a, a.a.g and d to all be non-null. The two g values are passed as strings
        // built with + "", g.a first and then g.b; for example, g.a = 120 becomes "120".
        mRootView.findViewById(R.id.person_user_info).setOnClickListener(v -> {
            if (ClickGuard.isFastClick()) return;
            clickTxBtn = false;
            if (personalBean == null) return;
            if (personalBean.a == null) return;
            if (personalBean.a.a == null) return;
            if (personalBean.a.a.g == null) return;
            if (personalBean.d == null) return;

            String expireT = "";
            int vipAccess = 0;
            // Without VIP data the end time is "" and the access state 0 (never a member).
            if (personalBean.b != null) {
                expireT = personalBean.b.a;
                vipAccess = personalBean.b.b;
            }

            BiEventRecorder.getInstance().record("2-1-4", "click", new HashMap<>());
            AccountActivity.start(getContext(),
                    personalBean.a.a.g.a + "",
                    personalBean.a.a.g.b + "",
                    expireT,
                    personalBean.d.d,
                    personalBean.d.g,
                    personalBean.d.i,
                    personalBean.d.f,
                    vipAccess);
        });
        userGoldCount = mRootView.findViewById(R.id.person_user_gold);
        userYYGoldCount = mRootView.findViewById(R.id.person_user_yy_gold);

        bannerGroup = mRootView.findViewById(R.id.person_banner);

        bannerPager = view.findViewById(R.id.person_banner_pager);
        // Sets the delay between automatic page changes. Auto-run itself is switched on only in
        // updateRetentBanner, once banners exist.
        bannerPager.setDelayTime(3000);
        bannerIndicator = view.findViewById(R.id.person_banner_pager_bi);
        // The scroll listener below captures this layoutManager. It stays attached to the pager
        // when updateRetentBanner later swaps in a new adapter.
        BannerLayoutManager layoutManager = new BannerLayoutManager(getActivity());
        bannerPager.setLayoutManager(layoutManager);
        adapter = new PersonalBannerViewHolderAdapter(getActivity());
        bannerPager.setBannerAdapter(adapter);
        // Keeps the indicator's highlighted dot on the page position that the pager reports.
        bannerPager.addPageListener(position -> {
            bannerIndicator.setCurrentIndicator(position);
        });

        bannerPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 0 is RecyclerView.SCROLL_STATE_IDLE. The show event is therefore checked once
                // each time scrolling settles, not on every scroll step.
                if (newState == 0) {
                    int position = layoutManager.findFirstVisibleItemPosition();
                    // getLocationOnScreen fills the array as [x, y], and only x is tested. For
                    // example, x = 40 records the event, while x = 0 or x = 150 does not.
                    int[] location = new int[2];
                    recyclerView.getLocationOnScreen(location);
                    // This lookup can return null when no holder is laid out at that position, and
                    // the holder != null test below skips that case.
                    BannerPager.BannerViewHolder holder = (BannerPager.BannerViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                    // only report the banner as shown while the pager sits near the left edge of the screen
                    if (holder != null && location[0] > 0 && location[0] < 100) {
                        // The data was attached in bindViewHolder via holder.bind. It is read
                        // back here to get the banner's id for the show event.
                        PersonalCenterBean.Operations.Banners.Banner me = (PersonalCenterBean.Operations.Banners.Banner) holder.getItem();
                        if (me != null) {
                            BiEventRecorder.getInstance().record("2-1-11", "show", BiEventRecorder.getInstance().itemParams(me.a, "", ""));
                        }
                    }
                }
            }
        });

        // Needs no server data, so this entry works even before the first load has succeeded.
        mRootView.findViewById(R.id.person_user_history).setOnClickListener(v -> {
            if (ClickGuard.isFastClick()) return;
            clickTxBtn = false;
            if (getActivity() == null) return;
            BiEventRecorder.getInstance().record("2-1-14", "click", new HashMap<>());
            getActivity().startActivity(new Intent(getActivity(), ReadHistoryActivity.class));
        });

        mRootView.findViewById(R.id.person_user_pref).setOnClickListener(v -> {
            if (ClickGuard.isFastClick()) return;
            clickTxBtn = false;
            if (getActivity() == null) return;
            // personalBean.d.e only gates the tap. The preference screen is launched with the sex
            // value stored in AppPrefs, not with d.e.
            if (personalBean != null && personalBean.d != null && !TextUtils.isEmpty(personalBean.d.e)) {
                BiEventRecorder.getInstance().record("2-1-15", "click", new HashMap<>());
                UserReadPrefActivity.launch(getActivity(), AppPrefs.getSex(EvveZaApplication.getContext()));
            }
        });

        // Hides the withdraw entry only when the app name equals 示例书城. The click handler below is
        // attached in both cases.
        if (CommonUtils.getAppName().equals("示例书城")) {
            mRootView.findViewById(R.id.person_user_tx).setVisibility(View.GONE);
        } else {
            mRootView.findViewById(R.id.person_user_tx).setVisibility(View.VISIBLE);
        }

        // clickTxBtn is set to true before any data checks, so it is true even when the tap does
        // nothing else. Opening the link needs non-empty d.b and d.h plus a non-null a and a.a.
        mRootView.findViewById(R.id.person_user_tx).setOnClickListener(v -> {
            if (ClickGuard.isFastClick()) return;
            clickTxBtn = true;
            if (personalBean != null && personalBean.d != null
                    && !TextUtils.isEmpty(personalBean.d.b)
                    && !TextUtils.isEmpty(personalBean.d.h)) {
                if (personalBean.a != null && personalBean.a.a != null) {
                    BiEventRecorder.getInstance().record("2-1-16", "click", new HashMap<>());
                    // f == 0 posts AccountActionEvent(10, "") instead of opening the withdraw page. This is the
                    // same event the guest group posts.
                    if (personalBean.a.a.f == 0) {
                        EventBus.getDefault().post(new AccountActionEvent(10, ""));
                        return;
                    }
                    CommonUtils.openLink(getActivity(), personalBean.d.h, "提现", "");
                }
            }
        });

        // Passes a.a.b, a.a.c, d.j and d.k by position, so this order must match the parameter
        // order of AccountManagerActivity.start.
        mRootView.findViewById(R.id.person_user_account).setOnClickListener(v -> {
            if (ClickGuard.isFastClick()) return;
            clickTxBtn = false;
            if (getActivity() == null) return;
            if (personalBean != null && personalBean.a != null && personalBean.a.a != null && personalBean.d != null) {
                BiEventRecorder.getInstance().record("2-1-17", "click", new HashMap<>());
                AccountManagerActivity.start(getActivity(),
                        personalBean.a.a.b,
                        personalBean.a.a.c,
                        personalBean.d.j,
                        personalBean.d.k);
            }
        });

        recGroup = mRootView.findViewById(R.id.person_rec);
        recTitle = mRootView.findViewById(R.id.person_rec_title);
        recMore = mRootView.findViewById(R.id.person_rec_more);

        // Opens the full matrix list with c.b.b, the same value updateRetentMatrix uses as the
        // section title, and with c.b.a.
        recMore.setOnClickListener(v -> {
            if (ClickGuard.isFastClick()) return;
            clickTxBtn = false;
            if (getContext() == null) return;
            if (personalBean == null) return;
            if (personalBean.c == null) return;
            if (personalBean.c.b == null) return;
            BiEventRecorder.getInstance().record("2-1-18", "click", new HashMap<>());
            MatrixListActivity.startMatrixListActivity(getContext(), personalBean.c.b.b, personalBean.c.b.a);
        });

        recGroup1 = mRootView.findViewById(R.id.person_rec_1);
        // Each cast needs the view with that id to be a PersonalMatrixCellView. The order ad0 to
        // ad7 decides which app from the list lands in which cell.
        recList.add((PersonalMatrixCellView) mRootView.findViewById(R.id.person_rec_ad0));
        recList.add((PersonalMatrixCellView) mRootView.findViewById(R.id.person_rec_ad1));
        recList.add((PersonalMatrixCellView) mRootView.findViewById(R.id.person_rec_ad2));
        recList.add((PersonalMatrixCellView) mRootView.findViewById(R.id.person_rec_ad3));
        recList.add((PersonalMatrixCellView) mRootView.findViewById(R.id.person_rec_ad4));
        recList.add((PersonalMatrixCellView) mRootView.findViewById(R.id.person_rec_ad5));
        recList.add((PersonalMatrixCellView) mRootView.findViewById(R.id.person_rec_ad6));
        recList.add((PersonalMatrixCellView) mRootView.findViewById(R.id.person_rec_ad7));

        recOtherGroup = mRootView.findViewById(R.id.person_rec_other);
        recOtherLayout = mRootView.findViewById(R.id.person_rec_other_layout);

        rightModelView = mRootView.findViewById(R.id.person_cell_open_close);
        // Only the night case is set here. In day mode the icon keeps the drawable the layout gave
        // it.
        if (isNightModel()) rightModelView.setBackgroundResource(R.drawable.person_yejiankai);
        rightModelView.setOnClickListener(v -> {
            if (ClickGuard.isFastClick()) return;
            clickTxBtn = false;
            // The event id is chosen from the state before the toggle: 2-1-7 when leaving night
            // mode and 2-1-20 when entering it.
            if (isNightModel()) {
                BiEventRecorder.getInstance().record("2-1-7", "click", new HashMap<>());
            } else {
                BiEventRecorder.getInstance().record("2-1-20", "click", new HashMap<>());
            }
            setNightModel();
            // Resets the icon to the off drawable and then re-reads the saved setting, so the icon
            // follows what setNightModel stored. Without a context, isNightModel returns false and
            // the icon shows off.
            rightModelView.setBackgroundResource(R.drawable.person_yejianguan);
            if (isNightModel()) rightModelView.setBackgroundResource(R.drawable.person_yejiankai);
        });

        ImageView receView = mRootView.findViewById(R.id.person_cell_user_recom);
        // Only the off case is set here. When the preference is on, the icon keeps the layout's
        // drawable until the first tap.
        if (!AppPrefs.isPersonalRecommendOn())
            receView.setBackgroundResource(R.drawable.person_yejianguan);
        receView.setOnClickListener(v -> {
            // The same off-then-on drawable pattern as the night toggle: the icon reflects the
            // value of AppPrefs.isPersonalRecommendOn() read after AppPrefs.togglePersonalRecommend().
            AppPrefs.togglePersonalRecommend();
            receView.setBackgroundResource(R.drawable.person_yejianguan);
            if (AppPrefs.isPersonalRecommendOn())
                receView.setBackgroundResource(R.drawable.person_yejiankai);
        });

        ViewGroup pushView = mRootView.findViewById(R.id.person_cell_user_push);
        pushDesView = mRootView.findViewById(R.id.person_cell_user_push_des);
        pushTipView = mRootView.findViewById(R.id.person_cell_user_push_tip);
        // Called here and again in onResume, so coming back from the system notification settings
        // refreshes the label and the tip.
        setPushInfo();

        pushView.setOnClickListener(view13 -> {
            // When push is enabled, the tap only shows an alert with the push title and content
            // strings. When it is disabled, the tap opens the system notification settings, and
            // onResume updates the label on return.
            if (CommonUtils.isPushEnabled(getActivity())) {
                BiEventRecorder.getInstance().record("2-1-21", "click", new HashMap<>());
                AlertHelper.getInstance().show(PersonalFragment.this.getChildFragmentManager(), getResources().getString(R.string.app_push_alert_title), getResources().getString(R.string.app_push_alert_content));
            } else {
                BiEventRecorder.getInstance().record("2-1-22", "click", new HashMap<>());
                CommonUtils.openNotificationSettings(getActivity());
            }
        });

        PersonListCellView feedView = mRootView.findViewById(R.id.person_cell_feed_back);
        feedView.setData("意见反馈", "");
        feedView.setOnClickListener(v -> {
            if (ClickGuard.isFastClick()) return;
            clickTxBtn = false;
            if (getActivity() == null) return;
            if (personalBean != null && personalBean.d != null && !TextUtils.isEmpty(personalBean.d.c)) {
                BiEventRecorder.getInstance().record("2-1-8", "click", new HashMap<>());
                CommonUtils.openLink(getActivity(), personalBean.d.c, "意见反馈", "");
            }
        });

        updateView = mRootView.findViewById(R.id.person_cell_update);
        updateView.setData("版本更新", "");
        if (NotchHolder.upgradeDotOn.equals(AppPrefs.getUpgradeDotState(getContext())))
            updateView.setSpotVisibility(View.VISIBLE);
        updateView.setOnClickListener(v -> {
            if (ClickGuard.isFastClick()) return;
            clickTxBtn = false;
            if (getActivity() == null) return;
            BiEventRecorder.getInstance().record("2-1-9", "click", new HashMap<>());
            getActivity().runOnUiThread(() -> {
                AppUpgrader checker = new AppUpgrader();
                checker.checkUpdate(getActivity(), true);
                // The listener is registered after checkUpdate has been called. The dot is cleared
                // only when onHandleUpgrade fires; onCancelUpgrade leaves it as it is.
                checker.setUpgradeListener(new AppUpgrader.UpgradeListener() {
                    @Override
                    public void onHandleUpgrade() {
                        // The off state is saved before the view is touched. Later checks in
                        // onViewCreated and onHiddenChanged then keep the dot hidden, even when
                        // the activity is already gone and the view update below is skipped.
                        AppPrefs.saveUpgradeDotState(getActivity(), NotchHolder.upgradeDotOff);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                updateView.setSpotVisibility(View.GONE);
                            });
                        }
                    }

                    @Override
                    public void onCancelUpgrade() {

                    }
                });
            });

        });

        PersonListCellView aboutView = mRootView.findViewById(R.id.person_cell_about);
        aboutView.setData("关于我们", "");
        aboutView.setSpotVisibility(View.GONE);
        // The dot shows while the app knows a privacyDotKey that differs from the stored key.
        String privacyDotKey = EvveZaApplication.getInstance().privacyDotKey;
        if (!TextUtils.isEmpty(privacyDotKey) && !privacyDotKey.equals(AppPrefs.getClearedPrivacyKey()))
            aboutView.setSpotVisibility(View.VISIBLE);
        aboutView.setOnClickListener(v -> {
            if (ClickGuard.isFastClick()) return;
            clickTxBtn = false;
            if (getActivity() == null) return;
            // The dot is cleared and the key saved only when d.a is non-empty. Otherwise the tap
            // does nothing and the dot stays visible.
            if (personalBean != null && personalBean.d != null && !TextUtils.isEmpty(personalBean.d.a)) {
                aboutView.setSpotVisibility(View.GONE);
                if (!TextUtils.isEmpty(EvveZaApplication.getInstance().privacyDotKey) && !EvveZaApplication.getInstance().privacyDotKey.equals(AppPrefs.getClearedPrivacyKey()))
                    AppPrefs.saveClearedPrivacyKey(EvveZaApplication.getInstance().privacyDotKey);
                BiEventRecorder.getInstance().record("2-1-10", "click", new HashMap<>());
                CommonUtils.openLink(getActivity(), personalBean.d.a, "关于我们", "");
            }
        });

        // Registers this fragment with AccountTabManager.getInstance(). onDetach unregisters it
        // with unregister(this).
        AccountTabManager.getInstance().register(this);

        // Starts the first load, whose result arrives in loadSuccess or loadError. Both of those
        // post their view work through runOnUiThread, so the presenter may call them from any
        // thread.
        mPresenter.loadPersonalCenter();
    }

    /**
     * Needs a, a.a and an attached activity before it looks at f.
     */
    private void clickPUV() {
        if (personalBean == null) return;
        if (personalBean.a == null) return;
        if (personalBean.a.a == null) return;
        if (getActivity() == null) return;
        // When f == 1 nothing happens. Only a non-1 value posts the AccountActionEvent(10, "") event.
        if (personalBean.a.a.f == 1) return;
        EventBus.getDefault().post(new AccountActionEvent(10, ""));
    }

    /**
     * Refreshes the push state every time the fragment resumes, which includes coming back from
     * the notification settings screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        setPushInfo();
    }

    /**
     * Records a show event on every call, 2-1-21 when push is enabled and 2-1-22 when it is
     * disabled, so each resume counts once. The getActivity check keeps getResources from running
     * while detached, where it would throw IllegalStateException.
     */
    private void setPushInfo() {
        if (getActivity() == null) return;
        if (CommonUtils.isPushEnabled(getActivity())) {
            BiEventRecorder.getInstance().record("2-1-21", "show", new HashMap<>());
            pushDesView.setText(getResources().getString(R.string.app_push_open));
            pushTipView.setVisibility(View.GONE);
        } else {
            BiEventRecorder.getInstance().record("2-1-22", "show", new HashMap<>());
            pushDesView.setText(getResources().getString(R.string.app_push_close));
            pushTipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * personalBean is assigned before the activity check, so a load that finishes while the
     * fragment is detached still leaves data for later taps. Each update method below re-checks
     * its own branch and hides or fills only its own section, so one missing branch does not stop
     * the others.
     */
    @Override
    public void loadSuccess(PersonalCenterBean bean) {
        personalBean = bean;
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            mRefreshLayout.finishRefresh();
            updateLoginInfo();
            updateAccountInfo();
            updateRetentBanner();
            updateRetentMatrix();
            updateRetentTextChain();
            updatePersonUrls();
        });
    }

    /**
     * The refresh is always finished with false, marking it as failed, before the existing data is
     * considered.
     */
    @Override
    public void loadError(int code, String errorMsg) {
        if (getActivity() == null) return;

        getActivity().runOnUiThread(() -> {
            mRefreshLayout.finishRefresh(false);

            // A toast appears only while nothing has loaded yet. Once personalBean holds data, a
            // failed reload keeps the old screen silently.
            if (personalBean != null) return;

            // A server message takes priority. A null or empty message falls back to the fixed
            // text, because TextUtils.isEmpty treats both as empty.
            if (!TextUtils.isEmpty(errorMsg)) {
                ToastHelper.show(getActivity(), errorMsg, Toast.LENGTH_SHORT);
            } else {
                ToastHelper.show(getActivity(), "获取配置失败，请稍后重试", Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void setPresenter(PersonalTabPresenter presenter) {
        this.mPresenter = presenter;
    }

    public void reloadDataByJs() {
    }

    /**
     * g.b goes to userGoldCount and g.a goes to userYYGoldCount. g.a is also posted as the string
     * payload of AccountActionEvent(2100, ...); for example, 35 is sent as "35".
     */
    @SuppressLint("SetTextI18n")
    private void updateAccountInfo() {
        if (personalBean == null) return;
        if (personalBean.a == null) return;
        if (personalBean.a.a == null) return;
        if (personalBean.a.a.g == null) return;
        userGoldCount.setText(personalBean.a.a.g.b + "");
        userYYGoldCount.setText(personalBean.a.a.g.a + "");
        EventBus.getDefault().post(new AccountActionEvent(2100, personalBean.a.a.g.a + ""));
    }

    /**
     * Starts from the guest layout: the guest group is visible and its name is 游客 followed by
     * a.a.a. It switches to the logged-in group only when f == 1, then resets the VIP views and
     * shows the member ones only when b.b == 2.
     */
    @SuppressLint("SetTextI18n")
    private void updateLoginInfo() {
        if (personalBean == null) return;
        if (personalBean.a == null) return;
        if (personalBean.a.a == null) return;
        if (getActivity() == null) return;
        wdlViewGroup.setVisibility(View.VISIBLE);
        loginGroup.setVisibility(View.GONE);
        wdlUName.setText("游客" + personalBean.a.a.a);
        // For any f other than 1, headBg becomes INVISIBLE rather than GONE, so it still takes up
        // its space in the layout.
        headBg.setVisibility(personalBean.a.a.f == 1 ? View.VISIBLE : View.INVISIBLE);
        if (personalBean.a.a.f == 1) {
            wdlViewGroup.setVisibility(View.GONE);
            loginGroup.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(personalBean.a.a.e)) {
                Glide.with(getActivity()).load(personalBean.a.a.e).into(userPhoto);
            } else {
                Glide.with(getActivity()).load(R.drawable.person_morentouxiang).into(userPhoto);
            }
            userName.setText(personalBean.a.a.d);
            dailyReadTimeTV.setText(personalBean.a.b);
            // When a.c is empty, the divider and the total-time text are hidden together, so no
            // divider is left on its own.
            if(TextUtils.isEmpty(personalBean.a.c)){
                splitReadTimeLineV.setVisibility(View.GONE);
                totalReadTimeTV.setVisibility(View.GONE);
            }
            else{
                splitReadTimeLineV.setVisibility(View.VISIBLE);
                totalReadTimeTV.setVisibility(View.VISIBLE);
                totalReadTimeTV.setText(personalBean.a.c);
            }
        }
        // These defaults are applied on every load. A user whose b.b is no longer 2 on the next
        // load therefore loses the member views and sees the not-member group again.
        ykVipImg.setVisibility(View.GONE);
        userVip.setVisibility(View.GONE);
        wktGroup.setVisibility(View.VISIBLE);
        ktvGroup.setVisibility(View.GONE);
        if (personalBean.b != null) {
            if (personalBean.b.b == 2) {
                ykVipImg.setVisibility(View.VISIBLE);
                userVip.setVisibility(View.VISIBLE);
                wktGroup.setVisibility(View.GONE);
                ktvGroup.setVisibility(View.VISIBLE);
                // Only the text before the first space is kept. For example, "X Y" becomes "X". A
                // member without an end time shows no date.
                if (!TextUtils.isEmpty(personalBean.b.a)) {
                    vipTime.setText(personalBean.b.a.split(" ")[0] + " 会员到期");
                }
            }
        }
    }

    /**
     * Hides the section first, so every early return leaves it hidden. When banners exist, a new
     * adapter is built and set instead of refilling the old one, and auto-run starts.
     */
    private void updateRetentBanner() {
        bannerGroup.setVisibility(View.GONE);
        if (personalBean == null) return;
        if (personalBean.c == null) return;
        if (personalBean.c.a == null) return;
        if (personalBean.c.a.a == null || personalBean.c.a.a.size() <= 0) {
            return;
        }
        bannerGroup.setVisibility(View.VISIBLE);
        adapter = new PersonalBannerViewHolderAdapter(getActivity());
        adapter.setAdapterData(personalBean.c.a.a);
        bannerPager.setBannerAdapter(adapter);
        // The dot count equals the list size; for example, three banners give three dots.
        bannerIndicator.setIndicatorCount(personalBean.c.a.a.size());
        bannerPager.setAutoRun(true);
    }

    /**
     * Fills recList cells in list order with at most eight apps. The second row, recGroup1, shows
     * only when there are more than four apps: five apps fill cells 0 to 4 with row two visible,
     * while three apps leave row two hidden. Cells are cleared first so a shorter list does not
     * keep old entries.
     */
    private void updateRetentMatrix() {
        if (getActivity() == null) return;
        recGroup.setVisibility(View.GONE);
        if (personalBean == null) return;
        if (personalBean.c == null) return;
        if (personalBean.c.b == null) return;
        if (personalBean.c.b.d == null || personalBean.c.b.d.size() <= 0) {
            return;
        }
        recGroup.setVisibility(View.VISIBLE);

        // An empty title keeps whatever text the view already shows.
        if (!TextUtils.isEmpty(personalBean.c.b.b)) {
            recTitle.setText(personalBean.c.b.b);
        }

        recMore.setVisibility(View.GONE);
        // c.b.c decides whether the more link is shown. Its show event is recorded only when the
        // link becomes visible.
        if (personalBean.c.b.c) {
            recMore.setVisibility(View.VISIBLE);
            BiEventRecorder.getInstance().record("2-1-18", "show", new HashMap<>());
        }

        recGroup1.setVisibility(View.GONE);
        if (personalBean.c.b.d.size() > 4) {
            recGroup1.setVisibility(View.VISIBLE);
        }

        for (PersonalMatrixCellView cellView : recList) {
            cellView.clearContent();
        }

        int i = 0;
        for (PersonalCenterBean.Operations.AppMatrix.App me : personalBean.c.b.d) {
            // Apps after the eighth are dropped, because recList.get(8) would throw
            // IndexOutOfBoundsException.
            if (i >= 8) break;
            PersonalMatrixCellView cell = recList.get(i);
            BiEventRecorder.getInstance().record("2-1-12", "show", BiEventRecorder.getInstance().itemParams(me.a, "", ""));
            // The click lambda captures this loop's me, so each cell opens its own me.d with me.b
            // as the page title and records the click under me.a.
            cell.bind(getActivity(), me, () -> {
                BiEventRecorder.getInstance().record("2-1-12", "click", BiEventRecorder.getInstance().itemParams(me.a, "", ""));
                CommonUtils.openLink(getActivity(), me.d, me.b, "");
            });

            ++i;
        }
    }

    /**
     * Rebuilds the list from scratch on each load. After removeAllViews, it adds one
     * PersonListCellView per link, with a PersonListLineView between neighbouring cells and none
     * after the last.
     */
    private void updateRetentTextChain() {
        recOtherGroup.setVisibility(View.GONE);
        if (personalBean == null) return;
        if (personalBean.c == null) return;
        if (personalBean.c.c == null) return;
        if (personalBean.c.c.a == null || personalBean.c.c.a.size() <= 0) {
            return;
        }
        recOtherGroup.setVisibility(View.VISIBLE);

        int size = personalBean.c.c.a.size();
        recOtherLayout.removeAllViews();

        if (getActivity() == null) return;

        int i = 0;
        for (PersonalCenterBean.Operations.TextLinks.TextLink me : personalBean.c.c.a) {
            PersonListCellView listCellView = new PersonListCellView(getActivity());
            listCellView.setData(me.b, me.c);
            listCellView.setSpotVisibility(View.GONE);
            // The dot shows when e is set and differs from the value saved for this link's a.
            // Tapping saves e, so the dot stays off until the data brings a different e.
            if (me.e != null && !me.e.equals(AppPrefs.getCellDotValue(me.a))) {
                listCellView.setSpotVisibility(View.VISIBLE);
            }

            BiEventRecorder.getInstance().record("2-1-13", "show", BiEventRecorder.getInstance().itemParams(me.a, "", ""));
            listCellView.bindClickListener(me, () -> {
                if (me.e != null) AppPrefs.saveCellDotValue(me.a, me.e);
                listCellView.setSpotVisibility(View.GONE);
                BiEventRecorder.getInstance().record("2-1-13", "click", BiEventRecorder.getInstance().itemParams(me.a, "", ""));
                CommonUtils.openLink(getActivity(), me.d, me.b, "");
            });
            recOtherLayout.addView(listCellView);

            // i counts the cells added so far. With size 3, dividers follow i = 1 and i = 2 but
            // not i = 3, giving cell, line, cell, line, cell; with size 1, no divider is added.
            ++i;
            if (i <= 0 || i >= size) continue;

            recOtherLayout.addView(new PersonListLineView(getContext()));
        }
    }

    private void updatePersonUrls() {
        if (personalBean == null) return;
        if (personalBean.d == null) return;
        // Overwrites the shared static cancelWithDrawUrl, even when d.l is null or empty.
        cancelWithDrawUrl = personalBean.d.l;
    }

    /**
     * Counts a missing context or a missing saved ReadSettingInfo as day mode.
     */
    public boolean isNightModel() {
        if (getContext() == null) return false;
        ReadSettingInfo settingInfo = AppPrefs.getReadSettingInfo(getContext());
        return (null != settingInfo && settingInfo.isNight());
    }

    /**
     * When nothing is saved yet, it builds default settings with night set to false and then flips
     * that value, so the first toggle turns night mode on. It saves the result and posts
     * UPDATE_NIGHT_MODE over EventBus for listeners elsewhere.
     */
    public void setNightModel() {
        if (getContext() == null) return;
        ReadSettingInfo sysSettingInfo = AppPrefs.getReadSettingInfo(getContext());
        if (null == sysSettingInfo) {
            sysSettingInfo = new ReadSettingInfo();
            sysSettingInfo.setVersion(CommonUtils.getVersionCode(getContext()));
            sysSettingInfo.setFontSize(24);
            sysSettingInfo.setLineSpace(40);
            sysSettingInfo.setNight(false);
            sysSettingInfo.setFlipPageMode(1);
            sysSettingInfo.setCloseScreenTime(1);
            try {
                // On Android, SCREEN_BRIGHTNESS is an integer from 0 to 255. If the setting is not
                // found, the exception is logged and both brightness fields are left unset here.
                int brightness = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                sysSettingInfo.setBrightness(brightness);
                sysSettingInfo.setSystemBrightness(true);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The flip applies to saved and newly built settings alike, and the result is saved right
        // away.
        sysSettingInfo.setNight(!sysSettingInfo.isNight());
        sysSettingInfo.save(getContext());
        EventBus.getDefault().post(new EventHolder(EventHolder.EventType.UPDATE_NIGHT_MODE));
    }

    /**
     * Always reloads. Only the action "personal" also posts the webview reload event, and action
     * must not be null because equals is called on it.
     */
    public void refreshByAction(String action) {
        mPresenter.loadPersonalCenter();
        if (action.equals("personal")) {
            EventBus.getDefault().post(new PageActionEvent("event_reload_webview"));
        }
    }

    /**
     * loginSuccess, logoutSuccess and bindSuccess each only reload, so the header, the coins and
     * the sections show whatever the server returns after the change.
     */
    public void loginSuccess() {
        mPresenter.loadPersonalCenter();
    }

    public void logoutSuccess() {
        mPresenter.loadPersonalCenter();
    }

    public void bindSuccess() {
        mPresenter.loadPersonalCenter();
    }

    public void withdrawSuccess() {

    }

    /**
     * Does the same as refreshByAction("personal"): it reloads and posts event_reload_webview.
     */
    public void rechargeSuccess() {
        mPresenter.loadPersonalCenter();
        EventBus.getDefault().post(new PageActionEvent("event_reload_webview"));
    }

    /**
     * Cancels the presenter and drops the reference, then unregisters the listener registered in
     * onViewCreated. super.onDetach runs last.
     */
    @Override
    public void onDetach() {
        if (mPresenter != null) {
            mPresenter.cancel();
            mPresenter = null;
        }

        AccountTabManager.getInstance().unregister(this);

        super.onDetach();
    }

    /**
     * Runs when the tab is shown again. It re-syncs the night icon and the upgrade dot from
     * AppPrefs, hiding each first and showing it only if the stored state says so, and then
     * reloads.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            rightModelView.setBackgroundResource(R.drawable.person_yejianguan);
            if (isNightModel()) rightModelView.setBackgroundResource(R.drawable.person_yejiankai);
            updateView.setSpotVisibility(View.GONE);
            if (NotchHolder.upgradeDotOn.equals(AppPrefs.getUpgradeDotState(getContext())))
                updateView.setSpotVisibility(View.VISIBLE);
            mPresenter.loadPersonalCenter();
        }
    }

    public void enteringView(String msg) {
    }

    /**
     * Supplies Banner items to BannerPager. getCount follows bannerBeanList, which setAdapterData
     * refills.
     */
    private class PersonalBannerViewHolderAdapter extends BannerPager.BaseBannerAdapter<BannerPager.BannerViewHolder> {

        Activity activity;

        /**
         * setAdapterData copies entries into this list, so later changes to the bean's list do not
         * reach the adapter.
         */
        List<PersonalCenterBean.Operations.Banners.Banner> bannerBeanList = new ArrayList<>();

        public PersonalBannerViewHolderAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return bannerBeanList.size();
        }

        @Override
        public void bindViewHolder(BannerPager.BannerViewHolder holder, int position) {

            // holder.bind must stay here because the pager's scroll listener reads it back to
            // report which banner is showing.
            PersonalCenterBean.Operations.Banners.Banner me = bannerBeanList.get(position);
            holder.bind(me);

            ImageView imageView = (ImageView) holder.findView(R.id.personal_banner_item_img);
            // With thumbnail(0.1f), Glide shows a one-tenth-size preview while the full image at
            // me.c loads.
            Glide.with(activity).load(me.c).thumbnail(0.1f).into(imageView);
            // Uses the same id, 2-1-11, as the show event in the pager's scroll listener, keyed by
            // me.a. The click opens me.d with me.b as the page title.
            imageView.setOnClickListener(view -> {
                clickTxBtn = false;
                BiEventRecorder.getInstance().record("2-1-11", "click", BiEventRecorder.getInstance().itemParams(me.a, "", ""));
                CommonUtils.openLink(activity, me.d, me.b, "");
            });
        }

        /**
         * Inflates with attachToRoot set to false, so the pager adds the item view itself.
         */
        @Override
        public BannerPager.BannerViewHolder createViewHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(activity).inflate(R.layout.module_fragment_personal_banner_item,
                    parent, false);
            return new BannerPager.BannerViewHolder(layoutView);
        }

        /**
         * Always clears the list first, so a new call replaces the old banners instead of
         * appending to them.
         */
        public void setAdapterData(List<PersonalCenterBean.Operations.Banners.Banner> beans) {
            bannerBeanList.clear();
            // A null or empty list leaves the adapter empty, so getCount returns 0.
            if (null != beans && !beans.isEmpty()) {
                bannerBeanList.addAll(beans);
            }
        }

    }
}
