/*
 * Shows a tabbed store screen. It fetches a channel list from BookStoreApi, makes one
 * BookStorePageItemPageFragment per channel, and feeds titles and pages to a MagicIndicator
 * navigator and a ViewPager through the shared lists mTabTitle, mFragmentList and
 * mTabDataBeanList. Both adapters read those lists live, so the lists are filled on the UI thread
 * before notifyDataSetChanged runs. The fragment is also the PageItemListener of its pages: it
 * loads three kinds of feed ads into containers the pages supply, and pauses, resumes or releases
 * them. When EvveZaApplication.checkTabIndex is 2, a network is connected and a last-read item
 * exists, it shows a banner that opens ReadActivity and hides itself after seven seconds.
 */
package com.evveza.adreader.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.NetworkUtils;
import com.bumptech.glide.Glide;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.umeng.umzid.pro.JsonTypeToken;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.umeng.umzid.pro.StoreBigImageAd;
import com.umeng.umzid.pro.StoreRightImageAd;
import com.umeng.umzid.pro.StoreThreeImageAd;
import com.umeng.umzid.pro.StoreAdInfo;
import com.umeng.umzid.pro.BookShelfStore;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.ReadActivity;
import com.evveza.adreader.activity.SearchActivity;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.bean.bookstore.BookStoreInfoDataBean;
import com.evveza.adreader.fragment.bookstore.BookStorePageItemPageFragment;
import com.evveza.adreader.fragment.bookstore.PageAdListener;
import com.evveza.adreader.fragment.bookstore.PageItemListener;
import com.evveza.adreader.model.BookReadHistoryItem;
import com.evveza.adreader.service.api.BookStoreApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.service.readHistory.BookReadHistoryEngine;
import com.evveza.adreader.ui.base.BaseFragment;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.util.DialogUtils;
import com.evveza.adreader.util.TaskScheduler;
import com.evveza.adreader.util.ReaderUtils;
import com.evveza.adreader.view.AutoViewPager;
import com.evveza.adreader.view.dlg.ProgressDlg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * Implements PageItemListener so each channel page can ask this fragment for ads and whether to
 * load its channel data.
 */
public class BookStoreFragment extends BaseFragment implements PageItemListener {
    private final static String TAG = "BookStoreFragment";
    /**
     * Holds at most the two page fragments most recently registered by needReloadChannelInfo,
     * compared by channel id.
     */
    private List<BookStorePageItemPageFragment> pageItemPageFragmentList = new ArrayList<>();//每个Item的Fragment
    private View viewNoContent;//内容为空时
    private View viewNoNet;//网络错误时

    private AutoViewPager mViewPager;
    private MagicIndicator magicIndicator;

    private RelativeLayout mHistoryRead;

    private TabPageAdapter mTabPageAdapter;

    /**
     * Stays false until the first visible onResume in which the drainage check passes; after it is
     * set, every later resume goes to DialogUtils.checkAndShow.
     */
    private boolean isSignDlgNeedShow = false;
    /**
     * Created only by the retry taps on the empty or no-network views; requestFinish dismisses
     * whichever instance is current.
     */
    private ProgressDlg progressDlg;
    /**
     * Trace prefix given to new page fragments and analytics records; setTrace replaces it with
     * the given trace plus "_33".
     */
    private String mTrace = "33";

    private DrainageListener drainageListener;

    private StoreRightImageAd adBookStoreRightImg;
    private StoreThreeImageAd adBookStoreThreeImg;
    private StoreBigImageAd adBookStoreBigImg;

    /**
     * The arguments bundle is empty; setting it still gives the fragment a non-null
     * getArguments().
     */
    public static BookStoreFragment newInstance() {
        BookStoreFragment fragment = new BookStoreFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private CommonNavigatorAdapter mCommonNavigatorAdapter = null;
    /**
     * Parallel lists: index i in mFragmentList, mTabTitle and mTabDataBeanList describes the same
     * channel, and renderView fills all three in one pass.
     */
    private final List<BookStorePageItemPageFragment> mFragmentList = new ArrayList<>();
    private final List<String> mTabTitle = new ArrayList<>();
    private final List<BookStoreInfoDataBean> mTabDataBeanList = new ArrayList<>();
    /**
     * Index of the selected page. onPageSelected and renderView update it; the tab click uses it
     * to detect a re-tap and refreshBookStorePageItem uses it to pick the page.
     */
    private int mCurrSelectItemPosition = 0;

    //从其它地方跳转该Fragment并加载指定的Channel id
    private int defaultChannelId = -1;

    //+++++++++++++++++++++++++++++++++++++++++++++++++ 生命周期 +++++++++++++++++++++++++++++++++++++++++++++++++++++
    @Override
    protected int getResId() {
        return R.layout.module_fragment_main_book_store;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Activity activity = getActivity();
        if (activity == null) return;

        // The fragment instance can outlive its view. Leftover titles would make getBookStoreData
        // return early and leave the new adapters with stale pages, so all three lists are emptied
        // first.
        mTabDataBeanList.clear();
        mTabTitle.clear();
        mFragmentList.clear();
        mViewPager = view.findViewById(R.id.book_store_view_pager);

        view.findViewById(R.id.book_store_search).setOnClickListener(v -> gotoSearchActivity());

        viewNoContent = view.findViewById(R.id.view_no_content_layout);
        // A retry hides the error view, shows a progress dialog that requestFinish later
        // dismisses, and fetches again. getBookStoreData still does nothing if tabs are already
        // loaded.
        viewNoContent.setOnClickListener(v -> {
            viewNoContent.setVisibility(View.GONE);
            progressDlg = new ProgressDlg(activity, 0);
            progressDlg.show();
            getBookStoreData();
        });

        viewNoNet = view.findViewById(R.id.view_no_net_layout);
        viewNoNet.setOnClickListener(v->{
            viewNoNet.setVisibility(View.GONE);
            progressDlg = new ProgressDlg(activity, 0);
            progressDlg.show();
            getBookStoreData();
        });

        // Must run before getBookStoreData, because renderView calls notifyDataSetChanged on the
        // adapters created here and uses the mViewPager found above.
        setupTabLayout();

        //阅读历史
        mHistoryRead = view.findViewById(R.id.book_store_history_read);
        ImageView ivCover = view.findViewById(R.id.book_store_history_read_icon);
        TextView tvTitle = view.findViewById(R.id.book_store_history_read_title);
        TextView tvProgress = view.findViewById(R.id.book_store_history_read_progress);
        // Hidden by default; only the branch below shows it.
        mHistoryRead.setVisibility(View.GONE);
        BookReadHistoryEngine bookReadHistoryEngine = new BookReadHistoryEngine(activity);
        final BookReadHistoryItem historyItem = bookReadHistoryEngine.getLastReadItem();

        // All three conditions are needed: the tab index is 2, a history item exists, and the
        // device is connected. Otherwise the banner stays gone and none of its listeners are set.
        if (EvveZaApplication.checkTabIndex == 2  && historyItem != null && NetworkUtils.isConnected()) {
            //直达阅读
            BiEventRecorder.getInstance().record("33-11-1", "show", BiEventRecorder.getInstance().itemParams(0, mTrace, ""));
            Glide.with(activity).load(historyItem.getBookCover()).placeholder(R.drawable.default_cover).thumbnail(0.1f).into(ivCover);
            tvTitle.setText(historyItem.getBookName());
            tvProgress.setText("上次阅读到" + (historyItem.getChapterIndex() - historyItem.getBookId()) + "章");
            // The Handler is made on the thread running onViewCreated, the main thread, so the
            // delayed hide after 7000 ms runs on the UI thread.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                mHistoryRead.setVisibility(View.GONE);
            }, 7000);
            mHistoryRead.setVisibility(View.VISIBLE);

            // A tap hides the banner, logs the click, writes the book back to the shelf store at
            // the saved chapter and offset, and opens ReadActivity with the book id.
            mHistoryRead.setOnClickListener(v -> {
                hideHistoryRead();
                BiEventRecorder.getInstance().record("33-11-1", "click", BiEventRecorder.getInstance().itemParams(0, mTrace, ""));

                // Shelf membership is read before putBookAt, so keyIsTmpBook reflects the shelf
                // state before that call.
                boolean isInShelf = BookShelfStore.getInstance().contains(historyItem.getBookId());

                BookInfo bookInfo = new BookInfo();
                bookInfo.setName(historyItem.getBookName());
                bookInfo.setSiteBookID(historyItem.getBookId());
                bookInfo.setImageUrl(historyItem.getBookCover());
                bookInfo.setCopyrightName(historyItem.getCopyrightName());
                bookInfo.setAuthor(historyItem.getAuthor());
                bookInfo.setSource(historyItem.getSource());
                bookInfo.setTips(historyItem.getTips());
                BookShelfStore.getInstance().putBookAt(bookInfo, historyItem.getChapterIndex(), historyItem.getDisplayOffset(), true, true, false);

                Map<String, Object> hashMap = new HashMap<>();
                hashMap.put("keyBookId", historyItem.getBookId());
                hashMap.put("keyIsTmpBook", !isInShelf);
                hashMap.put("keyIsTmpBookTrace", BiEventRecorder.getInstance().extendTrace(mTrace, "33-11-1", "" + historyItem.getBookId()));

                CommonUtils.startActivityWithParams(activity, ReadActivity.class, hashMap);
            });

            View ivClose = view.findViewById(R.id.book_store_history_read_close);
            // The close button only hides the banner; nothing is recorded.
            ivClose.setOnClickListener(v -> mHistoryRead.setVisibility(View.GONE));
        }

        //+++++++++++++++++++++++++++++++++++ 书城频道列表 +++++++++++++++++++++++++++++++++++++++
        getBookStoreData();

        //initialize ad
        initBookStoreFeedAd();
    }

    /**
     * 获取书城数据
     */
    private void getBookStoreData() {
        // Returns while titles are present, so retries and repeat calls never add duplicate tabs.
        // refresh bypasses this method and clears the lists itself.
        if (mTabTitle.size() > 0) return;
        viewNoContent.setVisibility(View.GONE);
        viewNoNet.setVisibility(View.GONE);
        if (getActivity() == null) return;
        // The callbacks may run off the UI thread, so every view change is posted through
        // runOnUiThread. A success goes through renderView, which posts itself.
        BookStoreApi.instance().getBookStoreData(this.getActivity(), new ApiListener() {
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
                // Code 0 is the only success. Any other code shows the no-content view, while
                // onFailure shows the no-network view instead.
                if (response.getCode() == 0) {
                    // The anonymous JsonTypeToken subclass carries the generic List element type
                    // so the parser can build BookStoreInfoDataBean items.
                    final List<BookStoreInfoDataBean> bookStoreInfoDataBeanList = (List<BookStoreInfoDataBean>) CommonUtils.parseJson(response.getData(), new JsonTypeToken<List<BookStoreInfoDataBean>>() {
                    }.getType());
                    renderView(bookStoreInfoDataBeanList);
                } else {
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(() -> {
                        requestFinish();
                        viewNoContent.setVisibility(View.VISIBLE);
                    });
                }
            }
        }, null);
    }

    /**
     * Appends to the shared lists, so callers must make sure they start empty: getBookStoreData
     * only runs when mTabTitle is empty, and refresh clears them first. It also picks the starting
     * page: with no defaultChannelId, the first channel whose choice is 1; otherwise the channel
     * with that id.
     */
    private void renderView(List<BookStoreInfoDataBean> bookStoreInfoDataBeanList) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            requestFinish();
            viewNoContent.setVisibility(View.GONE);
            mTabDataBeanList.addAll(bookStoreInfoDataBeanList);
            BookStoreInfoDataBean defaultChannel = null;
            int defaultChannelPosition = 0;
            for (BookStoreInfoDataBean itemInfo : bookStoreInfoDataBeanList) {
                mTabTitle.add(itemInfo.getName());

                // Each page gets the current mTrace, its channel id and feed page, and this
                // fragment as its listener.
                BookStorePageItemPageFragment storePageItemPageFragment = BookStorePageItemPageFragment.newInstance(mTrace, false);
                storePageItemPageFragment.setChannelId(itemInfo.getId());
                storePageItemPageFragment.setFeedPage(itemInfo.getFeedPage());
                storePageItemPageFragment.setPageItemListener(this);
                mFragmentList.add(storePageItemPageFragment);

                //如果没有指定Channel id
                if (defaultChannelId == -1) {
                    //一直找到需要默认展示的Channel,因为默认只取第1个找到的
                    if (itemInfo.getChoice() == 1 && defaultChannel == null) {
                        defaultChannel = itemInfo;
                        continue;
                    } else if (defaultChannel != null) {
                        continue;
                    }
                    // Counts only the items before the match; once defaultChannel is set, the
                    // continue statements skip the increment. Example: with choices [0,1,1] the
                    // position is 1. With defaultChannelId 7 and ids [3,7,9] it is also 1.
                    defaultChannelPosition++;
                } else {
                    if (itemInfo.getId() == defaultChannelId) {
                        defaultChannel = itemInfo;
                        continue;
                    } else if (defaultChannel != null) {
                        continue;
                    }
                    defaultChannelPosition++;
                }
            }

            //没找到默认频道时使用第0个
            if (defaultChannel == null) defaultChannelPosition = 0;

            // Order matters. The tab bar and pager adapters are refreshed after the lists are
            // complete, then the indicator and pager are moved to the default page without
            // animation.
            mCommonNavigatorAdapter.notifyDataSetChanged();
            mViewPager.setDefaultItem(defaultChannelPosition);
            mTabPageAdapter.notifyDataSetChanged();
            magicIndicator.onPageSelected(defaultChannelPosition);
            mViewPager.setCurrentItem(defaultChannelPosition, false);

            // Stored directly rather than left to onPageSelected, which ViewPager does not
            // dispatch when the target is already the current item, for example position 0.
            mCurrSelectItemPosition = defaultChannelPosition;
        });
    }

    /**
     * 设置tab条
     */
    private void setupTabLayout() {
        if (getActivity() == null) return;
        // mRootView comes from BaseFragment and is the inflated layout of getResId.
        magicIndicator = mRootView.findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        // Reads mTabTitle on every call, so the tab bar is empty until renderView fills the list
        // and calls notifyDataSetChanged.
        mCommonNavigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mTabTitle.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.black333));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.topTextColor));
                simplePagerTitleView.setTextSize(20);//设置文字大小
                simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                simplePagerTitleView.setText(mTabTitle.get(index));
                simplePagerTitleView.setGravity(Gravity.TOP);
                // Tapping the already selected tab first refreshes that page. Every tap records
                // the channel id and jumps without a swipe animation.
                simplePagerTitleView.setOnClickListener(view -> {
                    if (index == mCurrSelectItemPosition) {
                        refreshBookStorePageItem();
                    }
                    BookStorePageItemPageFragment fragment = mFragmentList.get(index);
                    BiEventRecorder.getInstance().record("33-1-1", "click", BiEventRecorder.getInstance().itemParams(fragment.getChannelId(), mTrace, ""));
                    mViewPager.setCurrentItem(index, false);
                });

                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setYOffset(10);
                // 15 dp and 2 dp are converted to pixels here, so the line looks the same size on
                // every screen density.
                indicator.setLineWidth(ReaderUtils.dp2px(context, 15));
                indicator.setRoundRadius(ReaderUtils.dp2px(context, 2));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
                indicator.setColors(Color.parseColor("#FD454A"));
                return indicator;
            }
        };
        // Tabs keep their natural widths instead of being stretched to fill the bar.
        commonNavigator.setAdjustMode(false);
        commonNavigator.setAdapter(mCommonNavigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);

        // The listener indirection lets the static TabPageAdapter read this fragment's live lists
        // without holding the fragment itself.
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

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Tracks the scroll state so onPageScrolled reacts only while a finger is dragging,
            // not while the pager settles.
            private int pageScrollState = ViewPager.SCROLL_STATE_IDLE;

            @Override
            public void onPageScrollStateChanged(int state) {
                pageScrollState = state;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //拖动时根据滑动比例显示或关闭目标页的进度框
                if (pageScrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                    // position is the left page of the pair on screen. Example: with page 2
                    // current, dragging right gives position 1 and an offset falling from 1; at
                    // 0.4 or below, page 1 shows its dialog, above that it closes. Dragging left
                    // from page 2 gives position 2; at an offset of 0.6 or more, page 3 shows its
                    // dialog. The size check protects the last page.
                    if (mCurrSelectItemPosition > position) {
                        if (positionOffset <= 0.4f) {
                            mFragmentList.get(position).showProgressDialog();
                        } else {
                            mFragmentList.get(position).closeProgressDlg();
                        }
                    } else {
                        if (positionOffset >= 0.6f && position + 1 < mFragmentList.size()) {
                            mFragmentList.get(position + 1).showProgressDialog();
                        } else if (position + 1 < mFragmentList.size()) {
                            mFragmentList.get(position + 1).closeProgressDlg();
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Each newly selected page shows its progress dialog; the page itself is left to
                // close it.
                mCurrSelectItemPosition = position;
                BookStorePageItemPageFragment fragment = mFragmentList.get(mCurrSelectItemPosition);
                fragment.showProgressDialog();
            }
        });

        // Moves the indicator line and title scaling along with the pager's scroll and selection
        // events.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    /**
     * Called from onDetach, so ads shown by the pages are released when the fragment leaves its
     * activity.
     */
    private void releaseAd() {
        if (adBookStoreBigImg != null) adBookStoreBigImg.releaseShown();
        if (adBookStoreThreeImg != null) adBookStoreThreeImg.releaseShown();
        if (adBookStoreRightImg != null) adBookStoreRightImg.releaseShown();
    }

    /**
     * 请求返回之后关闭加载框
     */
    private void requestFinish() {
        // Null-safe because progressDlg exists only after a retry tap.
        if (progressDlg != null) progressDlg.dismiss();
    }

    //+++++++++++++++++++++++++++++++++++++++++++++++++ 提供给上级容器调用方法 ++++++++++++++++++++++++++++++++++++++++++++++++

    //跳转到指定频道
    public void jumpBookStoreChannel(int channelId) {
        // The id is stored first, so a renderView that has not run yet will also select this
        // channel. If the id is missing, the loop ends with the position equal to the list size,
        // and ViewPager clamps that to the last page.
        defaultChannelId = channelId;

        int defaultChannelPosition = 0;
        for (BookStoreInfoDataBean itemInfo : mTabDataBeanList) {
            if (itemInfo.getId() == channelId) {
                break;
            }
            defaultChannelPosition++;
        }

        // Before the view exists there is no pager, but the stored id still applies when data
        // arrives.
        if (mViewPager == null) return;

        mViewPager.setCurrentItem(defaultChannelPosition, false);
    }

    //刷新页面
    public void refresh() {
        if (getActivity() == null) return;
        // Unlike getBookStoreData, this runs even when tabs are loaded. A failure only dismisses
        // the dialog and keeps the old tabs.
        BookStoreApi.instance().getBookStoreData(getActivity(), new ApiListener() {
            @Override
            public void onFailure(int code, String msg) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> {
                    requestFinish();
                });
            }

            @Override
            public void onResponse(ApiResponse response) {
                if (response.getCode() == 0) {
                    final List<BookStoreInfoDataBean> bookStoreInfoDataBeanList = (List<BookStoreInfoDataBean>) CommonUtils.parseJson(response.getData(), new JsonTypeToken<List<BookStoreInfoDataBean>>() {
                    }.getType());
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(() -> {
                        // Clears on the UI thread right before renderView, and resets
                        // defaultChannelId so the channels' choice flags decide the start page.
                        // runOnUiThread inside renderView runs at once here because it is already
                        // on the UI thread.
                        mTabDataBeanList.clear();
                        mTabTitle.clear();
                        mFragmentList.clear();
                        defaultChannelId = -1;
                        renderView(bookStoreInfoDataBeanList);
                    });
                } else {
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(() -> {
                        requestFinish();
                    });
                }
            }
        }, null);
    }

    //刷新当前书城Item
    public void refreshBookStorePageItem() {
        // The guard covers the time before any channel data has arrived.
        if (mFragmentList.size() > 0) {
            mFragmentList.get(mCurrSelectItemPosition).refreshPageItemFragment();
        }
    }

    public void setDrainageListener(DrainageListener drainageListener) {
        this.drainageListener = drainageListener;
    }

    public void setTrace(String trace) {
        // An empty trace is ignored. Existing pages get the raw trace, while mTrace, used for new
        // pages, gets the "_33" suffix.
        if (TextUtils.isEmpty(trace)) return;
        mTrace = trace + "_33";
        for (BookStorePageItemPageFragment fragment : mFragmentList) {
            fragment.updateTrace(trace);
        }
    }

    //阅读历史
    public void hideHistoryRead() {
        // mHistoryRead is null until onViewCreated runs, since this method is also called from
        // outside.
        if(mHistoryRead == null) return;
        mHistoryRead.setVisibility(View.GONE);
    }

    private void gotoSearchActivity() {
        if (getActivity() == null) return;
        // Records the search click with an empty parameter map before opening SearchActivity.
        BiEventRecorder.getInstance().record("33-10-1", "click", new HashMap<>());
        CommonUtils.startActivity(getActivity(), SearchActivity.class);
    }

    /**
     * The body is empty and super is not called, so no fragment state is written. Together with
     * TabPageAdapter.destroyItem, pages are only ever rebuilt from fresh data.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onSaveInstanceState(@NonNull Bundle outState) {
        //不保存Fragment状态
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (getActivity() == null) return;
        // Runs on both hide and show with a 50 ms delay; the scheduler is given the host activity.
        TaskScheduler.getInstance().schedule(getActivity(), 50L);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first visible resume where there is no drainage listener or openBook() returns
        // true, it only sets the flag. On every other visible resume it calls
        // DialogUtils.checkAndShow with 2, and if that returns true it asks the listener to close
        // its guide view.
        if(!this.isHidden()) {
            //弹窗
            if ((drainageListener == null || drainageListener.openBook()) && !isSignDlgNeedShow) {
                isSignDlgNeedShow = true;
            } else {
                // The cast assumes the host activity is a BaseActivity.
                final BaseActivity baseActivity = (BaseActivity) getActivity();
                if (DialogUtils.checkAndShow(baseActivity, 2) && drainageListener != null) {
                    drainageListener.closeGuideView();
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releasing on detach covers the case where pages still hold shown ads after the view is
        // gone.
        releaseAd();
    }

    /**
     * Runs at the end of every onViewCreated, replacing earlier ad objects; the load methods
     * return early until this has run.
     */
    private void initBookStoreFeedAd() {
        adBookStoreBigImg = new StoreBigImageAd();
        adBookStoreThreeImg = new StoreThreeImageAd();
        adBookStoreRightImg = new StoreRightImageAd();
    }

    @Override
    public void loadBigImg(ViewGroup container, PageAdListener listener) {
        // Only onLoaded is forwarded: the inflated ad view and its content go back to the
        // requesting page, which places it. Clicks, closes and shows are ignored here.
        if (adBookStoreBigImg == null) return;
        adBookStoreBigImg.loadInto(container, new StoreBigImageAd.Listener(){

            @Override
            public void adClick() {

            }

            @Override
            public void onLoaded(AdContent adContent, ViewGroup adView, View inflate, StoreAdInfo adInfo) {
                listener.loadAdCallback(adContent, inflate);
            }

            @Override
            public void closed() {

            }

            @Override
            public void showed(AdContent adContent) {

            }
        });
    }

    @Override
    public void loadRightImg(ViewGroup container, PageAdListener listener) {
        // Same flow as loadBigImg, using the right-image ad object.
        if (adBookStoreRightImg == null) return;
        adBookStoreRightImg.loadInto(container, new StoreRightImageAd.Listener() {

            @Override
            public void adClick() {

            }

            @Override
            public void onLoaded(AdContent adContent, ViewGroup adView, View inflate, StoreAdInfo adInfo) {
                listener.loadAdCallback(adContent, inflate);
            }

            @Override
            public void closed() {

            }

            @Override
            public void showed(AdContent adContent) {

            }
        });
    }

    @Override
    public void loadThreeImg(ViewGroup container, PageAdListener listener) {
        // Same flow as loadBigImg, but it goes through loadThreeImages of the three-image ad
        // object.
        if (adBookStoreThreeImg == null) return;
        adBookStoreThreeImg.loadThreeImages(container, new StoreThreeImageAd.Listener() {

            @Override
            public void adClick() {

            }

            @Override
            public void onLoaded(AdContent adContent, ViewGroup adView, View inflate, StoreAdInfo adInfo) {
                listener.loadAdCallback(adContent, inflate);
            }

            @Override
            public void closed() {

            }

            @Override
            public void showed(AdContent adContent) {

            }
        });
    }

    @Override
    public void pauseAd() {
        // Each ad object is checked separately because the load methods may be called before
        // initBookStoreFeedAd has run.
        if (adBookStoreBigImg != null) {
            adBookStoreBigImg.pauseShown();
        }
        if (adBookStoreThreeImg != null) {
            adBookStoreThreeImg.pauseShown();
        }
        if (adBookStoreRightImg != null) {
            adBookStoreRightImg.pauseShown();
        }
    }

    @Override
    public void resumeAd() {
        // Mirrors pauseAd for the same three ad objects.
        if (adBookStoreBigImg != null) {
            adBookStoreBigImg.resumeShown();
        }
        if (adBookStoreThreeImg != null) {
            adBookStoreThreeImg.resumeShown();
        }
        if (adBookStoreRightImg != null) {
            adBookStoreRightImg.resumeShown();
        }
    }

    @Override
    public boolean needReloadChannelInfo(BookStorePageItemPageFragment fragment) {
        boolean isNeedReload = false;
        for (BookStorePageItemPageFragment pageFragment : pageItemPageFragmentList) {
            if (pageFragment.getChannelId() == fragment.getChannelId()) {
                isNeedReload = true;
                break;
            }
        }

        if (!isNeedReload) {
            if (pageItemPageFragmentList.size() >= 2) pageItemPageFragmentList.remove(0);
            pageItemPageFragmentList.add(fragment);
        }

        return !isNeedReload;
    }

    /**
     * Scales a tab title between 0.8 and 1.0 as the pager moves. For example, enterPercent 0.5
     * gives 0.8 + 0.2 × 0.5 = 0.9, and leavePercent 0.5 gives 1.0 − 0.2 × 0.5 = 0.9. A full enter
     * reaches 1.0 and a full leave 0.8.
     */
    public static class ScaleTransitionPagerTitleView extends SimplePagerTitleView {

        private final float mMinScale = 0.8f;

        public ScaleTransitionPagerTitleView(Context context) {
            super(context);
        }

        @Override
        public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
            super.onEnter(index, totalCount, enterPercent, leftToRight);
            float scale = mMinScale + (1.0f - mMinScale) * enterPercent;
            setScaleX(scale);
            setScaleY(scale);
        }

        @Override
        public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
            super.onLeave(index, totalCount, leavePercent, leftToRight);
            float scale = 1.0f + (mMinScale - 1.0f) * leavePercent;
            setScaleX(scale);
            setScaleY(scale);
        }
    }

    /**
     * Supplies the count, page and title on each call, so TabPageAdapter always reflects the
     * current lists.
     */
    private interface TabPageListener {

        int getCount();

        Fragment getFragment(int position);

        String getTitle(int position);
    }

    /**
     * A FragmentPagerAdapter whose fragments come from the listener rather than being created in
     * getItem.
     */
    private static class TabPageAdapter extends FragmentPagerAdapter {

        private final TabPageListener tabPageListener;

        TabPageAdapter(FragmentManager fragmentManager, @NonNull TabPageListener tabPageListener) {
            super(fragmentManager);
            this.tabPageListener = tabPageListener;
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
         * Empty on purpose: pages that scroll off stay attached to their container and keep their
         * state.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            //不销毁页面
        }
    }
}
