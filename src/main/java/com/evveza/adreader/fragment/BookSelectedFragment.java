/*
 * Shows a tabbed page of book categories. On view creation it reads its arguments, wires the tab
 * indicator and pager, then fetches the tab list from BookSelectedApi and builds one
 * BookVaultPageIFragment per returned entry. mTabTitle and mFragmentList are shared state kept in
 * the same order, and both the navigator adapter and TabPageAdapter read counts and items from
 * them. A request failure shows viewNoNet and a nonzero response code shows viewNoContent;
 * clicking either shows a progress dialog and requests again. Callbacks post view work to the
 * activity's UI thread and stop once the fragment has no activity.
 */
package com.evveza.adreader.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.umeng.umzid.pro.JsonTypeToken;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.SearchActivity;
import com.evveza.adreader.bean.bookVault.BookVaultBean;
import com.evveza.adreader.fragment.bookVault.BookVaultPageIFragment;
import com.evveza.adreader.service.api.BookSelectedApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.ui.base.BaseFragment;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.util.TaskScheduler;
import com.evveza.adreader.util.ReaderUtils;
import com.evveza.adreader.view.AutoViewPager;
import com.evveza.adreader.view.dlg.ProgressDlg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * @Description: 严选好书页面
 */
public class BookSelectedFragment extends BaseFragment {

    //标签页自适应指示器
    private MagicIndicator magicIndicator;
    //标签页自适应适配器
    private CommonNavigatorAdapter mCommonNavigatorAdapter = null;
    //标签页适配器
    private TabPageAdapter mTabPageAdapter;
    //标签页viewPager
    private AutoViewPager mViewPager;
    //标签页列表存储的Fragment
    private final List<BookVaultPageIFragment> mFragmentList = new ArrayList<>();
    //标签页列表存储的title
    private final List<String> mTabTitle = new ArrayList<>();
    //选中标签页的position
    private int mCurrSelectItemPosition = 0;
    //无内容
    private View viewNoContent;
    //请求失败
    private View viewNoNet;
    //提示框
    private ProgressDlg progressDlg;
    //是否支持返回
    private boolean supportBack = false;
    //获取ClassifyId
    private String classifyId = "";
    //获取RankId
    private String rankId = "";
    //标签资源ID
    private static final String CLASSIFY_ID = "classifyID";
    /**
     * These Bundle keys are written by newInstance and read back in onViewCreated, so both sides
     * must use the same constant or that argument is lost.
     */
    private static final String RANK_ID = "rankId";
    private static final String SUPPORT_BACK = "supportBack";
    private static final String SOURCE_ID = "sourceId";


    /**
     * Passed to each page's setChannelId in renderView. onViewCreated overwrites it from the
     * SOURCE_ID argument, which yields null if that key is absent.
     */
    public String preTrace = "";

    public BookSelectedFragment() {

    }

    /**
     * Values go into the arguments Bundle rather than fields, so they survive until onViewCreated
     * reads them. allowback also picks the request in getBookVaultData and whether the back button
     * shows.
     */
    public static BookSelectedFragment newInstance(boolean allowback, String classifyId, String rankId, String currentSourceId) {
        BookSelectedFragment fragment = new BookSelectedFragment();
        Bundle args = new Bundle();
        args.putBoolean(SUPPORT_BACK, allowback);
        args.putString(CLASSIFY_ID, classifyId);
        args.putString(RANK_ID, rankId);
        args.putString(SOURCE_ID, currentSourceId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 获取运营后台的标签资源和标签资源下的子标签
     */
    private void getBookVaultData() {
        // renderView only appends tabs, so this guard keeps a second call from adding a duplicate
        // set. onViewCreated clears the lists first, so a recreated view loads again.
        if (mTabTitle.size() > 0) {
            return;
        }
        // Both error views are hidden before the request, and each callback path below shows at
        // most one of them.
        viewNoContent.setVisibility(View.GONE);
        viewNoNet.setVisibility(View.GONE);
        if (getActivity() == null) return;

        // With supportBack the rank-aware request is used even when both ids are empty. Otherwise
        // the plain request is used only when classifyId and rankId are both empty, with null
        // counting as empty. All three branches handle callbacks the same way.
        if (supportBack) {
            BookSelectedApi.instance().getBookVaultDataWithRankId(getActivity(), classifyId, rankId, new ApiListener() {
                @Override
                public void onFailure(int code, String msg) {
                    // A callback can arrive after the fragment has lost its activity. In that case
                    // nothing is shown and the progress dialog is not dismissed.
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(() -> {
                        requestFinish();
                        viewNoNet.setVisibility(View.VISIBLE);
                    });
                }

                @Override
                public void onResponse(ApiResponse response) {
                    if (getActivity() == null) return;
                    // Only code 0 is parsed and rendered; renderView moves its own work to the UI
                    // thread. Any other code is shown as empty content.
                    if (response.getCode() == 0) {
                        List<BookVaultBean> bookVaultBeans = (List<BookVaultBean>) CommonUtils.parseJson(response.getData(), new JsonTypeToken<List<BookVaultBean>>() {
                        }.getType());
                        renderView(bookVaultBeans);
                    } else {
                        getActivity().runOnUiThread(() -> {
                            requestFinish();
                            viewNoContent.setVisibility(View.VISIBLE);
                        });
                    }
                }
            });
        } else {
            // Example: classifyId "" with rankId null takes this branch, while classifyId "5" with
            // rankId "" takes the rank-aware request below.
            if (TextUtils.isEmpty(classifyId) && TextUtils.isEmpty(rankId)) {
                BookSelectedApi.instance().getBookVaultData(getActivity(), "", new ApiListener() {
                    @Override
                    public void onFailure(int code, String msg) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> {
                            requestFinish();
                            viewNoNet.setVisibility(View.VISIBLE);
                        });
                    }

                    @Override
                    public void onResponse(ApiResponse response) {
                        if (getActivity() == null) return;
                        if (response.getCode() == 0) {
                            List<BookVaultBean> bookVaultBeans = (List<BookVaultBean>) CommonUtils.parseJson(response.getData(), new JsonTypeToken<List<BookVaultBean>>() {
                            }.getType());
                            renderView(bookVaultBeans);
                        } else {
                            getActivity().runOnUiThread(() -> {
                                requestFinish();
                                viewNoContent.setVisibility(View.VISIBLE);
                            });
                        }
                    }
                });
            } else {
                BookSelectedApi.instance().getBookVaultDataWithRankId(getActivity(), classifyId, rankId, new ApiListener() {
                    @Override
                    public void onFailure(int code, String msg) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> {
                            requestFinish();
                            viewNoNet.setVisibility(View.VISIBLE);
                        });
                    }

                    @Override
                    public void onResponse(ApiResponse response) {
                        if (getActivity() == null) return;
                        if (response.getCode() == 0) {
                            List<BookVaultBean> bookVaultBeans = (List<BookVaultBean>) CommonUtils.parseJson(response.getData(), new JsonTypeToken<List<BookVaultBean>>() {
                            }.getType());
                            renderView(bookVaultBeans);
                        } else {
                            getActivity().runOnUiThread(() -> {
                                requestFinish();
                                viewNoContent.setVisibility(View.VISIBLE);
                            });
                        }
                    }
                });
            }
        }
    }


    //编写Fragment适配器
    private interface TabPageListener {
        //获取item页的总数
        int getCount();

        //获取viewpager的每一项
        Fragment getFragment(int position);

        //获取title
        String getTitle(int position);
    }

    /**
     * Reads count, fragments and titles through the listener at call time, so notifyDataSetChanged
     * picks up whatever mTabTitle and mFragmentList hold then.
     */
    private static class TabPageAdapter extends FragmentPagerAdapter {
        private final TabPageListener tabPageListener;

        TabPageAdapter(FragmentManager fm, @NonNull TabPageListener listener) {
            super(fm);
            tabPageListener = listener;
        }

        @Override
        public int getCount() {
            return tabPageListener.getCount();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return tabPageListener.getFragment(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabPageListener.getTitle(position);
        }

        /**
         * With no super call, fragments swiped off-screen stay attached and keep their state, so
         * each entry in mFragmentList stays the page shown for its index.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // 不调用super，不销毁Fragment
        }
    }

    //编写标签页自适应标签页title的样式时包裹一层的View
    private static class ScaleTransitionPagerTitleView extends SimplePagerTitleView {
        /**
         * Scale of a fully unselected title; a title grows to 1.0 as it becomes selected.
         */
        private final float mMinScale;

        public ScaleTransitionPagerTitleView(Context context) {
            super(context);
            mMinScale = 0.8f;
        }

        @Override
        public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) { // 进入
            super.onEnter(index, totalCount, enterPercent, leftToRight); // 实现颜色渐变
            // Linear from mMinScale to 1: with 0.8 and enterPercent 0.5, the title is drawn at 0.8
            // + 0.2 × 0.5 = 0.9.
            setScaleX(mMinScale + (1.0f - mMinScale) * enterPercent);
            setScaleY(mMinScale + (1.0f - mMinScale) * enterPercent);
        }

        @Override
        public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) { // 离开
            super.onLeave(index, totalCount, leavePercent, leftToRight); // 实现颜色渐变
            // Mirror of onEnter: leavePercent 0 gives 1.0 and 1 gives 0.8; for example 0.25 gives
            // 1 − 0.2 × 0.25 = 0.95.
            setScaleX(1.0f + (mMinScale - 1.0f) * leavePercent);
            setScaleY(1.0f + (mMinScale - 1.0f) * leavePercent);
        }
    }

    /**
     * 数据更新View
     *
     * @param list 标签列表
     */
    private void renderView(List<BookVaultBean> list) {
        // Moves to the UI thread because it changes views and adapters and is called from the
        // response callback.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            // Dismisses the retry dialog, if any, before the tabs appear.
            requestFinish();
            viewNoContent.setVisibility(View.GONE);
            BookVaultBean defBean = null;
            int defaultSelect = 0;
            // Adds one title and one page per entry in the same order, so index i in both lists is
            // the same tab. defaultSelect counts entries before the first one whose choice is 1.
            // Example: choices [0, 0, 1, 1] give 2, because later matches no longer count.
            for (BookVaultBean bookVaultBean : list) {
                mTabTitle.add(bookVaultBean.getName());
                BookVaultPageIFragment pageFragment = BookVaultPageIFragment.newInstance();
                pageFragment.setChannelId(preTrace, bookVaultBean.getId());
                pageFragment.setRadioGroupData(bookVaultBean.getItems());
                mFragmentList.add(pageFragment);
                if (bookVaultBean.getChoice() == 1 && defBean == null) {
                    defBean = bookVaultBean;
                } else {
                    if (defBean == null) {
                        defaultSelect++;
                    }
                }
            }
            // If no entry has choice 1, defaultSelect has counted every entry and equals the list
            // size, which is past the last page. It is reset to the first tab.
            if (defBean == null) {
                defaultSelect = 0;
            }
            // Adapters are notified only after both lists are complete, and selection follows so
            // the pager and indicator already have the new pages. mCurrSelectItemPosition is set
            // last so drags and refreshBookStorePageItem use the chosen tab.
            mCommonNavigatorAdapter.notifyDataSetChanged();
            mViewPager.setDefaultItem(defaultSelect);
            mTabPageAdapter.notifyDataSetChanged();
            magicIndicator.onPageSelected(defaultSelect);
            mViewPager.setCurrentItem(defaultSelect, false);
            mCurrSelectItemPosition = defaultSelect;
        });
    }

    /**
     * 请求结束
     */
    private void requestFinish() {
        // The dialog exists only after a retry click, so on the first load this is null and
        // nothing is dismissed.
        Dialog progressDlg = this.progressDlg;
        if (progressDlg != null) {
            progressDlg.dismiss();
        }
    }

    /**
     * 初始化标签页导航条
     */
    private void setupTabLayout() {
        if (getActivity() == null) return;
        // magicIndicator and both adapters are created here and used by renderView, so this must
        // run before any response is rendered.
        magicIndicator = mRootView.findViewById(R.id.magic_indicator_1);
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdjustMode(false);  // 是否占满屏幕
        commonNavigator.setAdapter(mCommonNavigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Read on each notify, so the navigator shows one title per loaded tab.
                return mTabTitle.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);  /// 线条宽度固定
                indicator.setYOffset(10.0f);      /// 下方线条与标签文字距离
                indicator.setLineWidth(ReaderUtils.dp2px(context, 15f));    /// 线条宽度
                indicator.setRoundRadius(ReaderUtils.dp2px(context, 2f));   /// 线条圆角半径
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
                indicator.setColors(Color.parseColor("#FD454A"));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.black333));       /// 标签字体颜色
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.topTextColor)); /// 标签被选中时的字体颜色
                simplePagerTitleView.setTextSize(20);
                simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); // 设置粗体
                simplePagerTitleView.setText(mTabTitle.get(index));
                simplePagerTitleView.setGravity(Gravity.TOP);
                // A title click jumps to its page without animation; onPageSelected then records
                // the new position.
                simplePagerTitleView.setOnClickListener(v -> mViewPager.setCurrentItem(index, false));
                return simplePagerTitleView;
            }
        });
        magicIndicator.setNavigator(commonNavigator);

        mTabPageAdapter = new TabPageAdapter(getChildFragmentManager(), new TabPageListener() {
            @Override
            public int getCount() {
                return mTabTitle.size();
            }

            @Override
            public Fragment getFragment(int position) {
                return mFragmentList.get(position);
            }

            @Override
            public String getTitle(int position) {
                return mTabTitle.get(position);
            }
        });
        mViewPager.setAdapter(mTabPageAdapter);
        // During a user drag, calls showProgressDialog on the page coming into view once it is at
        // least 60 percent visible, and closeProgressDlg while it is less.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Holds the last state from onPageScrollStateChanged; only the dragging state lets
            // onPageScrolled act.
            int pageScrollState = ViewPager.SCROLL_STATE_IDLE;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 1.positionOffset:表示从位置position向后滚动到position+1的位置时的偏移量(0-1，不包括1)，整个过程都会回调，从position开始滚动并给positionOffset赋值
                // 2.positionOffsetPixels：从position滚动到position+1整个过程中的像素偏移量，整个过程都会回调
                if (pageScrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                    // position is the page on the left of the current offset. If the current page
                    // lies to its right, the drag is moving back, and page position shows more as
                    // positionOffset shrinks. Example: current 3, position 2, offset 0.3 leaves
                    // page 2 at 70 percent, so its dialog shows; at 0.5 it is closed.
                    if (mCurrSelectItemPosition > position) {
                        if (positionOffset <= 0.40f) {
                            mFragmentList.get(position).showProgressDialog();
                        } else {
                            mFragmentList.get(position).closeProgressDlg();
                        }
                    } else {
                        // Dragging forward, the next page shows its dialog once positionOffset
                        // reaches 0.60. The bounds check skips the last page, which has no
                        // successor.
                        int nextPosition = position + 1;
                        if (nextPosition < mFragmentList.size()) {
                            if (positionOffset >= 0.60f) {
                                mFragmentList.get(nextPosition).showProgressDialog();
                            } else {
                                mFragmentList.get(nextPosition).closeProgressDlg();
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                //表示选择的Fragment改变，从 mCurrSelectItemPosition 跳到 position，会回调
                mCurrSelectItemPosition = position;
                // The position is stored first so later drags compare against the newly selected
                // page. That page is then asked to show its dialog.
                mFragmentList.get(mCurrSelectItemPosition).showProgressDialog();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //pageScrollState: 1为拖动中，2为自动滑动中，0为静止
                pageScrollState = state;
            }
        });
        // Links indicator and pager so scrolling and selection move the indicator line and title
        // scaling.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (getActivity() == null) return;
        // Schedules TaskScheduler with 50L on every visibility change, whether hidden or shown.
        TaskScheduler.getInstance().schedule(getActivity(), 50L);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Arguments replace the field defaults. A missing string key gives null, which
            // getBookVaultData treats as empty through TextUtils.isEmpty.
            supportBack = args.getBoolean(SUPPORT_BACK);
            classifyId = args.getString(CLASSIFY_ID);
            rankId = args.getString(RANK_ID);
            preTrace = args.getString(SOURCE_ID);
        }

        // Clears tab state so a recreated view starts empty. Without this, getBookVaultData's
        // guard would skip the request and keep pages from the old view.
        mTabTitle.clear();
        mFragmentList.clear();
        View backBtn = mRootView.findViewById(R.id.book_vault_back);
        // Hidden by default and shown only with supportBack; the button finishes the whole
        // activity.
        backBtn.setVisibility(View.GONE);
        if (supportBack) {
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setOnClickListener(v -> {
                if (getActivity() == null) return;
                getActivity().finish();
            });
        }
        mViewPager = mRootView.findViewById(R.id.book_store_view_pager_1);
        mRootView.findViewById(R.id.book_store_search_1).setOnClickListener((View v) -> {
            gotoSearchActivity();
            // Opens search, then records a click event with an empty parameter map.
            BiEventRecorder.getInstance().record("10-2-1", "click", new HashMap<>());
        });
        viewNoContent = mRootView.findViewById(R.id.view_no_content_layout);
        viewNoContent.setOnClickListener(v -> {
            if (getActivity() == null) return;
            viewNoContent.setVisibility(View.GONE);
            // Each retry makes a new ProgressDlg and stores it in the field, where requestFinish
            // dismisses it when the request ends.
            progressDlg = new ProgressDlg(getActivity(), 0);
            progressDlg.show();
            getBookVaultData();

        });
        viewNoNet = mRootView.findViewById(R.id.view_no_net_layout);
        viewNoNet.setOnClickListener(v -> {
            if (getActivity() == null) return;
            viewNoNet.setVisibility(View.GONE);
            progressDlg = new ProgressDlg(getActivity(), 0);
            progressDlg.show();
            getBookVaultData();

        });
        // Must come before getBookVaultData, since a response renders through the adapters created
        // here.
        setupTabLayout();
        getBookVaultData();
    }


    @Override
    protected int getResId() {
        // The layout whose ids are looked up through mRootView: pager, indicator, back button,
        // search entry, and the empty and no-network views.
        return R.layout.module_fragment_main_book_selected;
    }

    /**
     * 跳转到搜索
     */
    private void gotoSearchActivity() {
        if (getActivity() == null) return;
        CommonUtils.startActivity(getActivity(), SearchActivity.class);
    }

    /**
     * 刷新Fragment页面展示的书籍
     */
    public void refreshBookStorePageItem() {
        // The size check skips the call before any tabs load. The index comes from renderView or
        // onPageSelected.
        if (mFragmentList.size() > 0) {
            mFragmentList.get(mCurrSelectItemPosition).refreshPageItemFragment();
        }
    }

    public void setTrace(String s) {
        // onViewCreated overwrites this from the SOURCE_ID argument. It is read only when
        // renderView creates pages, so a later call does not reach pages that already exist.
        this.preTrace = s;
    }

}
