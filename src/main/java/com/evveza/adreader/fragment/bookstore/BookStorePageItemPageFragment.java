/*
 * Builds one store channel's scrolling list from flat render rows: loadChannelInfo fetches the
 * channel, renderChannel turns banners, menus, sections and specials into rows in renderObjects,
 * and PageAdapter maps each row's type to a view holder. Sections keep their book rows in
 * sectionRows, so tab choices and batch changes swap just those rows in place. The scroll listener
 * drives loadFeedPage, whose answers pass through addFeed and then loadFeedAd. generation and
 * channelLoading keep answers meant for an earlier load out of a newer list, and every answer is
 * applied on the UI thread.
 */
package com.evveza.adreader.fragment.bookstore;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.BookDetailActivity;
import com.evveza.adreader.activity.BookStorePageActivity;
import com.evveza.adreader.activity.BookStoreRankListActivity;
import com.evveza.adreader.activity.FeedDetailActivity;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.bookstore.BookStoreBanner;
import com.evveza.adreader.bean.bookstore.BookStoreChannelBean;
import com.evveza.adreader.bean.bookstore.BookStoreFeedBean;
import com.evveza.adreader.bean.bookstore.BookStoreHeaderOnlyText;
import com.evveza.adreader.bean.bookstore.BookStoreHeaderSmallRank;
import com.evveza.adreader.bean.bookstore.BookStoreMenu;
import com.evveza.adreader.bean.bookstore.BookStoreRank;
import com.evveza.adreader.bean.bookstore.BookStoreRankBottom;
import com.evveza.adreader.bean.bookstore.BookStoreRankListBean;
import com.evveza.adreader.bean.bookstore.BookStoreSpecial;
import com.evveza.adreader.service.api.BookStoreApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.view.AppRefreshHeaderView;
import com.evveza.adreader.view.dlg.ProgressDlg;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;
import com.evveza.adreader.viewHolder.bookStore.BannerViewHolder;
import com.evveza.adreader.viewHolder.bookStore.BookStoreRenderObject;
import com.evveza.adreader.viewHolder.bookStore.BottomImgTipViewHolder;
import com.evveza.adreader.viewHolder.bookStore.FeedAdBigImgViewHolder;
import com.evveza.adreader.viewHolder.bookStore.FeedAdRightImgViewHolder;
import com.evveza.adreader.viewHolder.bookStore.FeedAdThreeImgViewHolder;
import com.evveza.adreader.viewHolder.bookStore.FeedBigBannerViewHolder;
import com.evveza.adreader.viewHolder.bookStore.FeedBigImgViewHolder;
import com.evveza.adreader.viewHolder.bookStore.FeedSmallBannerViewHolder;
import com.evveza.adreader.viewHolder.bookStore.FeedSmallImgViewHolder;
import com.evveza.adreader.viewHolder.bookStore.HeaderFourCategoryViewHolder;
import com.evveza.adreader.viewHolder.bookStore.HeaderOnlyTitleViewHolder;
import com.evveza.adreader.viewHolder.bookStore.HeaderThreeCategoryViewHolder;
import com.evveza.adreader.viewHolder.bookStore.HeaderTwoCategoryViewHolder;
import com.evveza.adreader.viewHolder.bookStore.HeaderWithSubTitleViewHolder;
import com.evveza.adreader.viewHolder.bookStore.MenuViewHolder;
import com.evveza.adreader.viewHolder.bookStore.MenuViewHolder2;
import com.evveza.adreader.viewHolder.bookStore.RankLineFourViewHolder;
import com.evveza.adreader.viewHolder.bookStore.RankLineThreeViewHolder;
import com.evveza.adreader.viewHolder.bookStore.RankLineTwoViewHolder;
import com.evveza.adreader.viewHolder.bookStore.RankSingleLineBigHaveColorViewHolder;
import com.evveza.adreader.viewHolder.bookStore.RankSingleLineBigNoColorViewHolder;
import com.evveza.adreader.viewHolder.bookStore.RankSingleLineSmallNoColorViewHolder;
import com.evveza.adreader.viewHolder.bookStore.RankWithBackgroundViewHolder;
import com.evveza.adreader.viewHolder.bookStore.RankingBottomViewHolder;
import com.evveza.adreader.viewHolder.bookStore.SpecialLiteralViewHolder;
import com.evveza.adreader.viewHolder.bookStore.SpecialSinglePicViewHolder;
import com.evveza.adreader.viewHolder.bookStore.SpecialTwoPicViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One channel of the book store: its modules (banner, menu, sections of books with their tabs,
 * "more" and "change a batch", special blocks) from the channel answer, then, when the channel has
 * a feed, the feed a page at a time as the list nears its end, with a feed ad after each page
 * while the store tab hands ads out. Pull down loads the channel anew.
 */
public class BookStorePageItemPageFragment extends Fragment {

    /**
     * Argument keys for newInstance; onCreate reads them back.
     */
    private static final String KEY_TRACE = "book_store_page_trace";
    private static final String KEY_SINGLE_PAGE = "book_store_single_page";
    /**
     * Sent as text because the feed request takes its paging values as strings.
     */
    private static final String FEED_PAGE_SIZE = "10";

    /**
     * View types: each row's type picks both its view holder in onCreateViewHolder and its span
     * width, so the values must stay distinct.
     */
    private static final int TYPE_BANNER = 1;
    private static final int TYPE_MENU = 2;
    private static final int TYPE_MENU_FIVE = 3;
    private static final int TYPE_HEADER = 4;
    private static final int TYPE_HEADER_ONLY_TITLE = 5;
    private static final int TYPE_HEADER_TWO = 6;
    private static final int TYPE_HEADER_THREE = 7;
    private static final int TYPE_HEADER_FOUR = 8;
    private static final int TYPE_RANK_BIG_NO_COLOR = 10;
    private static final int TYPE_RANK_BIG_COLOR = 11;
    private static final int TYPE_RANK_SMALL = 12;
    private static final int TYPE_RANK_TWO = 13;
    private static final int TYPE_RANK_THREE = 14;
    private static final int TYPE_RANK_FOUR = 15;
    private static final int TYPE_RANK_BACKGROUND = 16;
    private static final int TYPE_RANK_BOTTOM = 17;
    private static final int TYPE_SPECIAL_LITERAL = 20;
    private static final int TYPE_SPECIAL_SINGLE = 21;
    private static final int TYPE_SPECIAL_TWO = 22;
    private static final int TYPE_FEED_SMALL = 30;
    private static final int TYPE_FEED_BIG = 31;
    private static final int TYPE_FEED_BIG_BANNER = 32;
    private static final int TYPE_FEED_SMALL_BANNER = 33;
    private static final int TYPE_AD_BIG = 40;
    private static final int TYPE_AD_RIGHT = 41;
    private static final int TYPE_AD_THREE = 42;
    /**
     * Closing row shown once the list has nothing more to load; feed ads are inserted before it.
     */
    private static final int TYPE_BOTTOM = 50;

    /**
     * Must be set by the store tab before the page loads, as every request of this page sends it.
     */
    private int channelId;
    /**
     * 1 lets the channel's feed load; any other value keeps the feed off even when the channel has
     * one.
     */
    private int feedPage;
    /**
     * Base trace for this page's events and rows; updateTrace replaces it, and onCreate fills it
     * only while it is still empty.
     */
    private String mTrace = "";
    private boolean isSinglePage;
    /**
     * Store tab callbacks for ads and reload checks; every use tests it for null first.
     */
    private PageItemListener pageItemListener;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View viewNoNet;
    private View viewNoContent;
    /**
     * Only one loading dialog at a time; closeProgressDlg drops the reference so the next show
     * builds a new one.
     */
    private ProgressDlg progressDlg;
    private PageAdapter adapter;

    /**
     * The list's rows in display order; the adapter, the span lookup and the scroll listener all
     * read it, and only UI-thread code changes it.
     */
    private final List<BookStoreRenderObject> renderObjects = new ArrayList<>();
    // the book rows each section shows now, by section id
    private final Map<Integer, List<BookStoreRenderObject>> sectionRows = new HashMap<>();
    /**
     * Sections that have books, by id; sectionOfTab and replaceSectionBooks look up tabs, style
     * and colour here.
     */
    private final Map<Integer, BookStoreRank> sections = new HashMap<>();
    // books of the tabs already loaded, by tab id
    private final Map<Integer, List<BookStoreRankListBean>> tabBooks = new HashMap<>();

    /**
     * Only the first channel request of this page sends isFirst "1"; every later load, even after
     * a failed first one, sends "0".
     */
    private boolean firstLoad = true;
    /**
     * Set while a channel request is out; further channel loads are ignored, and loadFeedPage
     * waits, until its answer or failure arrives.
     */
    private boolean channelLoading = false;
    /**
     * Feed id from the last channel answer, sent with each feed page request and set on each feed
     * row.
     */
    private int feedModuleId = 0;
    /**
     * Page number the next feed request asks for; a feed answer is used only if it is for this
     * page.
     */
    private int nextFeedPage = 1;
    /**
     * True while more feed pages may come; once false, the bottom row has been added.
     */
    private boolean feedHasMore = false;
    /**
     * Keeps one feed request out at a time.
     */
    private boolean feedLoading = false;
    // counts the channel loads, so a feed page asked for an earlier load is dropped
    private int generation = 0;
    /**
     * Counts the feed ads asked for in this page's life; it is not reset on reload, so the big,
     * right, three cycle goes on across loads.
     */
    private int adTurn = 0;
    /**
     * Page number sent with the next "change a batch"; it starts again at 1 on each channel load
     * and is shared by all sections of the page.
     */
    private int changePage = 1;
    /**
     * Earliest time, in epoch milliseconds, at which openDetail opens a page again.
     */
    private long nextDetailTime = 0;

    /**
     * Arguments go through a Bundle so the values come back in onCreate, also when the system
     * creates the fragment anew.
     */
    public static BookStorePageItemPageFragment newInstance(String trace, boolean isSinglePage) {
        BookStorePageItemPageFragment fragment = new BookStorePageItemPageFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TRACE, trace);
        args.putBoolean(KEY_SINGLE_PAGE, isSinglePage);
        fragment.setArguments(args);
        return fragment;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setFeedPage(int feedPage) {
        this.feedPage = feedPage;
    }

    public void setPageItemListener(PageItemListener pageItemListener) {
        this.pageItemListener = pageItemListener;
    }

    /**
     * The store tab's trace changed: the channel's events are traced under it from now on.
     */
    public void updateTrace(String trace) {
        // An empty trace keeps the current one, so an empty update never clears it.
        if (TextUtils.isEmpty(trace)) return;
        mTrace = trace + "_33";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is made without newInstance; the defaults then
        // stay: an empty trace and not a single page.
        Bundle args = getArguments();
        if (args != null) {
            // A trace set by updateTrace before onCreate wins over the one in the arguments.
            if (TextUtils.isEmpty(mTrace)) {
                mTrace = args.getString(KEY_TRACE, "");
            }
            isSinglePage = args.getBoolean(KEY_SINGLE_PAGE, false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_book_store_page_item, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.book_store_page_item_refresh);
        recyclerView = view.findViewById(R.id.book_store_page_item_list);
        viewNoNet = view.findViewById(R.id.view_no_net_layout);
        viewNoContent = view.findViewById(R.id.view_no_content_layout);
        // Retry from the no-network view: hide it, show the loader (only while the list is empty)
        // and load again.
        viewNoNet.setOnClickListener(v -> {
            viewNoNet.setVisibility(View.GONE);
            showProgressDialog();
            loadChannelInfo();
        });
        // Same retry from the no-content view.
        viewNoContent.setOnClickListener(v -> {
            viewNoContent.setVisibility(View.GONE);
            showProgressDialog();
            loadChannelInfo();
        });

        refreshLayout.setRefreshHeader(new AppRefreshHeaderView(getActivity()));
        refreshLayout.setEnableRefresh(true);
        // Load more stays off; feed pages come from the scroll listener instead.
        refreshLayout.setEnableLoadMore(false);
        // Pull down loads the channel anew; loadFinished ends the refresh header whether the load
        // succeeds or fails.
        refreshLayout.setOnRefreshListener(layout -> loadChannelInfo());

        // 12 spans: two books a line take 6 each, three take 4, four take 3
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 12, RecyclerView.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A position past the list's end takes the whole line rather than reading outside
                // renderObjects.
                if (position >= renderObjects.size()) return 12;
                switch (renderObjects.get(position).type) {
                    case TYPE_RANK_TWO:
                    case TYPE_SPECIAL_TWO:
                        return 6;
                    case TYPE_RANK_THREE:
                        return 4;
                    case TYPE_RANK_FOUR:
                        return 3;
                    default:
                        return 12;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PageAdapter();
        recyclerView.setAdapter(adapter);
        // onScrolled fires on every scroll step, so loadFeedPage is called often; its own guards
        // keep to one request at a time.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // the next feed page is asked for once the last three rows come into view
                if (layoutManager.findLastVisibleItemPosition() >= renderObjects.size() - 3) {
                    // Example: with 20 rows, the call happens once position 17 or later is the
                    // last visible one.
                    loadFeedPage();
                }
            }
        });

        // The page may be created while hidden in a pager; it loads now only when visible,
        // otherwise setUserVisibleHint loads it later.
        if (getUserVisibleHint()) {
            loadIfNeeded();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the view exists there is nothing to load into; onViewCreated checks the hint
        // itself then.
        if (getView() == null) return;
        // Ads resume when the page is shown and pause when it is hidden, through the store tab.
        if (isVisibleToUser) {
            loadIfNeeded();
            if (pageItemListener != null) pageItemListener.resumeAd();
        } else {
            // A hidden page drops its loading dialog so it does not cover the page shown now.
            closeProgressDlg();
            if (pageItemListener != null) pageItemListener.pauseAd();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause are forwarded to the ads only for the visible page, so hidden pages in
        // the pager leave the ads alone.
        if (getUserVisibleHint() && pageItemListener != null) pageItemListener.resumeAd();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint() && pageItemListener != null) pageItemListener.pauseAd();
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the view goes so the dialog does not outlive it.
        closeProgressDlg();
        super.onDestroyView();
    }

    /**
     * The page came into view: it loads its channel when it has none yet, or when the store tab
     * says it was not among the channels shown last.
     */
    private void loadIfNeeded() {
        // The listener may ask for a reload even when rows exist; then the old rows stay on screen
        // with no dialog until the new answer replaces them.
        boolean reload = pageItemListener != null && pageItemListener.needReloadChannelInfo(this);
        if (renderObjects.isEmpty() || reload) {
            if (renderObjects.isEmpty()) showProgressDialog();
            loadChannelInfo();
        }
    }

    /**
     * Shows the loading dialog while the page has nothing to show yet.
     */
    public void showProgressDialog() {
        // With no activity there is no window for a dialog, and with rows on screen it would only
        // cover content.
        if (getActivity() == null || !renderObjects.isEmpty()) return;
        // Keeps a second dialog from stacking on one still shown.
        if (progressDlg != null && progressDlg.isShowing()) return;
        progressDlg = new ProgressDlg(getActivity(), 0);
        progressDlg.show();
    }

    /**
     * Does nothing when no dialog is held, so hide and destroy can call it at any time.
     */
    public void closeProgressDlg() {
        if (progressDlg != null) {
            progressDlg.dismiss();
            progressDlg = null;
        }
    }

    /**
     * Back to the top and the channel loaded anew (the channel's tab chosen again).
     */
    public void refreshPageItemFragment() {
        // Before onViewCreated there is no list to scroll or fill.
        if (recyclerView == null) return;
        recyclerView.scrollToPosition(0);
        // Goes through the same guard as every load, so a tap during a load only scrolls to the
        // top.
        loadChannelInfo();
    }

    private void loadChannelInfo() {
        final Activity activity = getActivity();
        // One channel request at a time; a refresh started while one is out is dropped, and its
        // header is ended by the first request's answer.
        if (activity == null || channelLoading) return;
        channelLoading = true;
        String isFirst = firstLoad ? "1" : "0";
        firstLoad = false;
        // Each callback moves its work onto the UI thread with runOnUiThread, where renderObjects
        // is changed.
        BookStoreApi.instance().getBookStoreToggleData(activity, channelId + "", isFirst, new ApiListener() {
            @Override
            public void onFailure(int code, String msg) {
                activity.runOnUiThread(() -> {
                    channelLoading = false;
                    loadFinished(false);
                    // The no-network view shows only when there is nothing to show; a failed
                    // refresh keeps the old rows.
                    if (renderObjects.isEmpty() && viewNoNet != null) viewNoNet.setVisibility(View.VISIBLE);
                });
            }

            @Override
            public void onResponse(ApiResponse response) {
                // Parsed before the hop to the UI thread; a non-zero code gives null without
                // parsing.
                BookStoreChannelBean channel = response.getCode() == 0
                        ? CommonUtils.parseJson(response.getData(), BookStoreChannelBean.class) : null;
                activity.runOnUiThread(() -> {
                    channelLoading = false;
                    // The flag is cleared before this check, so a load that ends after the view is
                    // gone does not block the next one.
                    if (getView() == null) return;
                    if (channel == null) {
                        loadFinished(false);
                        // A bad answer over existing rows keeps them; the empty view shows only
                        // for an empty page.
                        if (renderObjects.isEmpty()) viewNoContent.setVisibility(View.VISIBLE);
                        return;
                    }
                    loadFinished(true);
                    renderChannel(channel);
                });
            }
        }, null);
    }

    /**
     * Ends both kinds of waiting: the dialog of a first load and the pull-down header of a
     * refresh.
     */
    private void loadFinished(boolean success) {
        closeProgressDlg();
        if (refreshLayout != null) refreshLayout.finishRefresh(success);
    }

    /**
     * Rebuilds the list from scratch: all row maps and the tab cache are cleared, the batch page
     * resets, and generation rises so feed answers meant for the old list are dropped.
     */
    private void renderChannel(BookStoreChannelBean channel) {
        // The views are used without null checks; this method is reached only from the channel
        // answer after it has checked that the view exists.
        viewNoNet.setVisibility(View.GONE);
        viewNoContent.setVisibility(View.GONE);
        renderObjects.clear();
        sectionRows.clear();
        sections.clear();
        tabBooks.clear();
        changePage = 1;
        generation++;
        // One trace for the whole channel, built from mTrace and the channel id; the rows below
        // use it or extend it further.
        String pageTrace = BiEventRecorder.getInstance().extendTrace(mTrace, "33-1-1", channelId + "");

        // All banners go into a single row.
        if (channel.getBanners() != null && !channel.getBanners().isEmpty()) {
            renderObjects.add(row(TYPE_BANNER, 0, new ArrayList<>(channel.getBanners()), pageTrace, pageTrace));
        }
        List<BookStoreMenu> menus = channel.getMenus();
        if (menus != null && !menus.isEmpty()) {
            // Five or more menus use the five-item layout with only the first five; e.g. seven
            // menus show five, while four use the plain menu layout.
            if (menus.size() >= 5) {
                // The sublist is copied so the row holds its own list rather than a view backed by
                // the answer's list.
                renderObjects.add(row(TYPE_MENU_FIVE, 0, new ArrayList<>(menus.subList(0, 5)), pageTrace, pageTrace));
            } else {
                renderObjects.add(row(TYPE_MENU, 0, new ArrayList<>(menus), pageTrace, pageTrace));
            }
        }
        // Sections come before specials, each in answer order; sections without books are skipped
        // inside addSection.
        if (channel.getSections() != null) {
            for (BookStoreRank section : channel.getSections()) {
                addSection(section, pageTrace);
            }
        }
        if (channel.getSpecials() != null) {
            for (BookStoreSpecial special : channel.getSpecials()) {
                addSpecial(special, pageTrace);
            }
        }

        feedModuleId = channel.getFeedModuleId();
        // The feed runs only when both this page (set by the store tab) and the channel answer say
        // 1.
        feedHasMore = feedPage == 1 && channel.getFeedPage() == 1;
        nextFeedPage = 1;
        feedLoading = false;
        // Without a feed the bottom row closes the list now; with one, addFeed adds it when the
        // feed ends.
        if (!feedHasMore) addBottom();
        adapter.notifyDataSetChanged();
        // The first feed page is asked for at once, without waiting for a scroll; channelLoading
        // is already false here, so the guard lets it through.
        if (feedHasMore) loadFeedPage();
    }

    private void addSection(BookStoreRank section, String pageTrace) {
        List<BookStoreRankListBean> books = section.getList();
        // A section without books adds nothing, not even its header, and is not kept in sections,
        // so its tabs cannot be found later.
        if (books == null || books.isEmpty()) return;
        sections.put(section.getId(), section);
        String bookTrace = BiEventRecorder.getInstance().extendTrace(pageTrace, "33-2-1", section.getId() + "");
        // Style 9 skips header, tabs, book rows and batch line: the whole section is one row, and
        // it is absent from sectionRows, so tab and batch swaps never touch it.
        if (section.getStyle() == 9) {
            // the section with a background picture has its own title and shows three books
            if (books.size() < 3 || TextUtils.isEmpty(section.getImageUrl())) return;
            BookStoreRenderObject background = row(TYPE_RANK_BACKGROUND, section.getId(),
                    Collections.singletonList(section), pageTrace, bookTrace);
            renderObjects.add(background);
            return;
        }

        // The header row copies the section's title, subtitle and "more" data into a header bean,
        // which the click handler opens by hdMoreId.
        BookStoreHeaderOnlyText header = new BookStoreHeaderOnlyText();
        header.setId(section.getId());
        header.setDisplayName(section.getDisplayName());
        header.setSubTitle(section.getSubTitle());
        header.setIsMore(section.getIsMore());
        header.setHdMoreId(section.getHdMoreId());
        renderObjects.add(row(TYPE_HEADER, section.getId(), Collections.singletonList(header), pageTrace, bookTrace));

        List<BookStoreHeaderSmallRank> tabs = section.getTabs();
        // Tabs show only when there are 2 to 4 of them; e.g. one tab or five tabs give no tab row,
        // yet the books still show.
        if (tabs != null && tabs.size() >= 2 && tabs.size() <= 4) {
            int type = tabs.size() == 2 ? TYPE_HEADER_TWO : tabs.size() == 3 ? TYPE_HEADER_THREE : TYPE_HEADER_FOUR;
            BookStoreRenderObject tabRow = row(type, section.getId(), new ArrayList<>(tabs), pageTrace, bookTrace);
            tabRow.resetSelectItem = true;
            tabRow.addRealRank(section.getId(), section.getRealRank() == 1);
            // The first tab is taken as the one shown, so the section's own books are cached under
            // its id; choosing it again swaps them back without a request.
            tabRow.mRankId = tabs.get(0).getId();
            tabBooks.put(tabs.get(0).getId(), books);
            renderObjects.add(tabRow);
        }

        // Book rows are kept by section id so replaceSectionBooks can find and swap exactly these
        // rows later.
        List<BookStoreRenderObject> rows = bookRows(section, books, pageTrace, bookTrace);
        sectionRows.put(section.getId(), rows);
        renderObjects.addAll(rows);

        // The batch line starts the next batch after the books shown; e.g. 6 books give start 6
        // for the first change.
        if (section.getIsChange() == 1) {
            BookStoreRankBottom bottom = new BookStoreRankBottom(section.getId(), books.size());
            renderObjects.add(row(TYPE_RANK_BOTTOM, section.getId(), Collections.singletonList(bottom), pageTrace, bookTrace));
        }
    }

    /**
     * One row per book, laid out by the section's style: 1 big line, 2 two a line, 3 small line,
     * 4 big coloured line, 5 three a line, 6 four a line, 7 and 8 a big coloured line followed by
     * three or four a line.
     */
    private List<BookStoreRenderObject> bookRows(BookStoreRank section, List<BookStoreRankListBean> books,
                                                 String pageTrace, String bookTrace) {
        List<BookStoreRenderObject> rows = new ArrayList<>();
        // One row per book: with style 7 and 7 books, index 0 becomes a big coloured row and
        // indexes 1 to 6 become two lines of three.
        for (int i = 0; i < books.size(); i++) {
            BookStoreRankListBean book = books.get(i);
            BookStoreRenderObject row = row(bookViewType(section.getStyle(), i), book.getId(),
                    Collections.singletonList(book), pageTrace, bookTrace);
            // Every row carries the section's colour code for the holders that use it.
            row.color = section.getColor();
            rows.add(row);
        }
        return rows;
    }

    /**
     * Maps style and index to a view type; style 1 and any value not listed fall to the big line
     * without colour.
     */
    private static int bookViewType(int style, int index) {
        switch (style) {
            case 2:
                return TYPE_RANK_TWO;
            case 3:
                return TYPE_RANK_SMALL;
            case 4:
                return TYPE_RANK_BIG_COLOR;
            case 5:
                return TYPE_RANK_THREE;
            case 6:
                return TYPE_RANK_FOUR;
            case 7:
                return index == 0 ? TYPE_RANK_BIG_COLOR : TYPE_RANK_THREE;
            case 8:
                return index == 0 ? TYPE_RANK_BIG_COLOR : TYPE_RANK_FOUR;
            default:
                return TYPE_RANK_BIG_NO_COLOR;
        }
    }

    private void addSpecial(BookStoreSpecial special, String pageTrace) {
        List<BookStoreSpecial.ListBean> items = special.getList();
        // A special with no items adds no header either.
        if (items == null || items.isEmpty()) return;
        String bookTrace = BiEventRecorder.getInstance().extendTrace(pageTrace, "33-5-1", special.getId() + "");
        BookStoreHeaderOnlyText header = new BookStoreHeaderOnlyText();
        header.setId(special.getId());
        header.setDisplayName(special.getDisplayName());
        // Specials get a title-only header with just the id and the name set.
        renderObjects.add(row(TYPE_HEADER_ONLY_TITLE, special.getId(), Collections.singletonList(header), pageTrace, bookTrace));
        // Style 1 puts all items into one row as chips; other styles give one row per item.
        if (special.getStyle() == 1) {
            renderObjects.add(row(TYPE_SPECIAL_LITERAL, special.getId(), new ArrayList<>(items), pageTrace, bookTrace));
            return;
        }
        // Style 3 rows take half a line (6 spans), so items pair up; style 2 and any other value
        // take a full line.
        int type = special.getStyle() == 3 ? TYPE_SPECIAL_TWO : TYPE_SPECIAL_SINGLE;
        for (BookStoreSpecial.ListBean item : items) {
            renderObjects.add(row(type, item.getId(), Collections.singletonList(item), pageTrace, bookTrace));
        }
    }

    /**
     * Every row is built here: its id doubles as the key of its item map, the same trace is set
     * for block and section, and bookTrace goes to the books.
     */
    private BookStoreRenderObject row(int type, int id, List<?> items, String sectionTrace, String bookTrace) {
        BookStoreRenderObject row = new BookStoreRenderObject();
        row.type = type;
        row.id = id;
        row.mapKey = id;
        row.preTrace = mTrace;
        // Items are copied so later changes to the caller's list do not reach the row.
        row.map.put(id, new ArrayList<Object>(items));
        row.addBlockTrace(id, sectionTrace);
        row.addSectionTrace(id, sectionTrace);
        row.addBookTrace(id, bookTrace);
        return row;
    }

    private void addBottom() {
        // Empty traces and no items; only its type matters.
        renderObjects.add(row(TYPE_BOTTOM, 0, new ArrayList<>(), "", ""));
    }

    // ---- feed --------------------------------------------------------------------------------

    private void loadFeedPage() {
        final Activity activity = getActivity();
        // Nothing to do with no more pages, a request already out, or a channel load under way;
        // the last case keeps the feed out of a list about to be rebuilt.
        if (activity == null || !feedHasMore || feedLoading || channelLoading) return;
        feedLoading = true;
        // Page and generation are captured now so the answer can be checked against the list as it
        // is when the answer returns.
        final int page = nextFeedPage;
        final int askedIn = generation;
        BookStoreApi.instance().getFeedModuleData(activity, channelId + "", page + "", FEED_PAGE_SIZE,
                feedModuleId + "", new ApiListener() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.runOnUiThread(() -> {
                            // A failure from an old load leaves the flag alone, as the new load
                            // has reset it; otherwise the page stays unchanged, so the next scroll
                            // asks for it again.
                            if (askedIn == generation) feedLoading = false;
                        });
                    }

                    @Override
                    public void onResponse(ApiResponse response) {
                        BookStoreFeedBean feed = response.getCode() == 0
                                ? CommonUtils.parseJson(response.getData(), BookStoreFeedBean.class) : null;
                        activity.runOnUiThread(() -> {
                            // An answer from before the last channel load is dropped; e.g. asked
                            // in generation 2, answered after a refresh made it 3.
                            if (askedIn != generation) return;
                            feedLoading = false;
                            // The page check keeps an answer for a page already added from being
                            // added twice.
                            if (getView() == null || page != nextFeedPage) return;
                            // A null feed (non-zero code or nothing parsed) clears the loading
                            // flag without moving the page, so scrolling asks for the same page
                            // again.
                            if (feed == null) return;
                            addFeed(feed);
                        });
                    }
                }, null);
    }

    private void addFeed(BookStoreFeedBean feed) {
        // Built the same way renderChannel builds its page trace, then extended with the feed
        // module id.
        String feedTrace = BiEventRecorder.getInstance().extendTrace(BiEventRecorder.getInstance().extendTrace(mTrace, "33-1-1", channelId + ""), "33-9-1", feedModuleId + "");
        // A missing list counts as empty, which also ends the feed below.
        List<BookStoreFeedBean.ListBean> items = feed.getList() == null ? new ArrayList<>() : feed.getList();
        int i = 0;
        while (i < items.size()) {
            BookStoreFeedBean.ListBean item = items.get(i);
            int style = item.getStyle();
            List<Object> group = new ArrayList<>();
            group.add(item);
            i++;
            // E.g. styles 1, 3, 3, 2, 3 give four rows: small, a banner of two, big, and a banner
            // of one.
            if (style == 3 || style == 4) {
                // the items of a banner style in a row make one banner
                while (i < items.size() && items.get(i).getStyle() == style) {
                    group.add(items.get(i));
                    i++;
                }
            }
            // Style 2 gives a big picture, 3 a big banner, 4 a small banner, anything else a small
            // picture.
            int type = style == 2 ? TYPE_FEED_BIG : style == 3 ? TYPE_FEED_BIG_BANNER
                    : style == 4 ? TYPE_FEED_SMALL_BANNER : TYPE_FEED_SMALL;
            // The row takes the id of its first item.
            BookStoreRenderObject row = row(type, item.getId(), group, feedTrace, feedTrace);
            row.feedBlockId = item.getBlockId();
            row.feedModuleId = feedModuleId;
            row.resetSelectItem = true;
            renderObjects.add(row);
        }
        // The page counts as added even when it was empty.
        nextFeedPage++;
        // The feed ends when the answer says so or a page comes back empty, so an empty page with
        // hasMore true still stops it.
        feedHasMore = feed.isHasMore() && !items.isEmpty();
        if (!feedHasMore) addBottom();
        adapter.notifyDataSetChanged();
        // Every added feed page asks for one ad, the last page included.
        loadFeedAd(feedTrace);
    }

    /**
     * Asks the store tab for one feed ad after a feed page, big, right and three pictures in turn;
     * the ad joins the list where the feed ends when it comes.
     */
    private void loadFeedAd(String feedTrace) {
        if (pageItemListener == null || getActivity() == null) return;
        // Rotates by adTurn: 0 big, 1 right, 2 three pictures, 3 big again, and so on.
        final int type = adTurn % 3 == 0 ? TYPE_AD_BIG : adTurn % 3 == 1 ? TYPE_AD_RIGHT : TYPE_AD_THREE;
        adTurn++;
        // A fresh container is made for each request and passed to the store tab; the row gets the
        // view the listener hands back, not this container.
        FrameLayout container = new FrameLayout(getActivity());
        PageAdListener listener = (AdContent adContent, View adView) -> {
            // The listener may run after the page is gone, so it checks the activity and then the
            // view before touching the list.
            if (getActivity() == null) return;
            getActivity().runOnUiThread(() -> {
                if (getView() == null || adView == null) return;
                BookStoreRenderObject row = row(type, 0, new ArrayList<>(), feedTrace, feedTrace);
                row.adView = adView;
                // The ad goes at the end, but before the bottom row if that is last; e.g. with 25
                // rows ending in the bottom row it lands at index 24, pushing the bottom row to
                // 25.
                int at = renderObjects.size();
                if (at > 0 && renderObjects.get(at - 1).type == TYPE_BOTTOM) at--;
                renderObjects.add(at, row);
                adapter.notifyDataSetChanged();
            });
        };
        if (type == TYPE_AD_BIG) {
            pageItemListener.loadBigImg(container, listener);
        } else if (type == TYPE_AD_RIGHT) {
            pageItemListener.loadRightImg(container, listener);
        } else {
            pageItemListener.loadThreeImg(container, listener);
        }
    }

    // ---- clicks ------------------------------------------------------------------------------

    private final BaseViewHolder.ViewHolderListener clickListener = new BaseViewHolder.ViewHolderListener() {
        @Override
        public void onClickListener(Object object, String trace, Object... extra) {
            Activity activity = getActivity();
            if (activity == null) return;
            if (object instanceof BookStoreBanner) {
                BookStoreBanner banner = (BookStoreBanner) object;
                BiEventRecorder.getInstance().record("33-3-1", "click", BiEventRecorder.getInstance().itemParams(banner.getId(), trace, ""));
                // A banner with a book id above 0 opens that book's detail; otherwise it opens its
                // link.
                if (banner.getBookId() > 0) {
                    openDetail(activity, banner.getBookId(), trace);
                } else {
                    CommonUtils.openLink(activity, banner.getJumpUrl(), banner.getDisplayName(), trace);
                }
            } else if (object instanceof BookStoreMenu) {
                BookStoreMenu menu = (BookStoreMenu) object;
                BiEventRecorder.getInstance().record("33-4-1", "click", BiEventRecorder.getInstance().itemParams(menu.getId(), trace, ""));
                BookStorePageActivity.startBookStorePageActivity(activity, menu.getId(), trace);
            } else if (object instanceof BookStoreHeaderOnlyText) {
                BookStoreHeaderOnlyText header = (BookStoreHeaderOnlyText) object;
                BiEventRecorder.getInstance().record("33-6-2", "click", BiEventRecorder.getInstance().itemParams(header.getId(), trace, ""));
                // The header opens a rank list by hdMoreId, not by its own id.
                BookStoreRankListActivity.startBookStoreRankActivity(activity, header.getHdMoreId() + "",
                        header.getDisplayName(), trace);
            } else if (object instanceof BookStoreRank) {
                BookStoreRank rank = (BookStoreRank) object;
                BiEventRecorder.getInstance().record("33-6-2", "click", BiEventRecorder.getInstance().itemParams(rank.getId(), trace, ""));
                BookStoreRankListActivity.startBookStoreRankActivity(activity, rank.getHdMoreId() + "",
                        rank.getDisplayName(), trace);
            } else if (object instanceof BookStoreHeaderSmallRank) {
                // Tab taps record no event here.
                showTab((BookStoreHeaderSmallRank) object);
            } else if (object instanceof BookStoreRankListBean) {
                BookStoreRankListBean book = (BookStoreRankListBean) object;
                BiEventRecorder.getInstance().record("33-8-1", "click", BiEventRecorder.getInstance().itemParams(book.getId(), trace, ""));
                // isGoRead 0 opens the detail page; any other value starts the reader directly.
                if (book.getIsGoRead() == 0) {
                    openDetail(activity, book.getBookId(), trace);
                } else {
                    CommonUtils.startReadActivity(activity, book.getBookId(), 0, trace);
                }
            } else if (object instanceof BookStoreRankBottom) {
                changeBatch((BookStoreRankBottom) object);
            } else if (object instanceof BookStoreSpecial.ListBean) {
                BookStoreSpecial.ListBean item = (BookStoreSpecial.ListBean) object;
                BiEventRecorder.getInstance().record("33-5-2", "click", BiEventRecorder.getInstance().itemParams(item.getId(), trace, ""));
                BookStorePageActivity.startBookStorePageActivity(activity, item.getId(), trace);
            } else if (object instanceof BookStoreFeedBean.ListBean) {
                BookStoreFeedBean.ListBean item = (BookStoreFeedBean.ListBean) object;
                BiEventRecorder.getInstance().record("33-9-2", "click", BiEventRecorder.getInstance().itemParams(item.getId(), trace, ""));
                // Block and module ids come from the holder's extra values when given; otherwise
                // "0" and this page's feedModuleId are used.
                String blockId = extra.length > 0 ? String.valueOf(extra[0]) : "0";
                String moduleId = extra.length > 1 ? String.valueOf(extra[1]) : feedModuleId + "";
                // The feed click is reported to the server, with no listener passed, before the
                // detail page opens.
                BookStoreApi.instance().onFeedViewClick(activity, item.getId() + "", moduleId, channelId + "",
                        blockId, null, null);
                FeedDetailActivity.startFeedDetailActivity(activity, item.getBookId() + "", item.getTitle(), trace,
                        item.getImageUrl());
            }
        }

        // Long presses do nothing on this page.
        @Override
        public void onLongClick(Object object, String trace, Object... extra) {
        }

        @Override
        public void onReadBtnClickListener(Object object, String trace, Object... extra) {
            Activity activity = getActivity();
            // Only book rows have a read button; any other object is ignored.
            if (activity == null || !(object instanceof BookStoreRankListBean)) return;
            BookStoreRankListBean book = (BookStoreRankListBean) object;
            CommonUtils.startReadActivity(activity, book.getBookId(), 0, trace);
        }
    };

    /**
     * Opens a book's detail page; taps within 2 seconds of the last one open nothing.
     */
    private void openDetail(Activity activity, int bookId, String trace) {
        // E.g. a tap at 10,000 ms sets the next allowed time to 12,000; a second tap at 11,500
        // opens nothing.
        if (System.currentTimeMillis() < nextDetailTime) return;
        nextDetailTime = System.currentTimeMillis() + 2000;
        BookDetailActivity.startBookDetail(activity, bookId, trace);
    }

    /**
     * A tab above a section was chosen: the section shows the tab's books, loaded the first time.
     */
    private void showTab(BookStoreHeaderSmallRank tab) {
        final Activity activity = getActivity();
        // 0 means no kept section lists this tab.
        final int sectionId = sectionOfTab(tab.getId());
        if (activity == null || sectionId == 0) return;
        List<BookStoreRankListBean> cached = tabBooks.get(tab.getId());
        // A tab seen before swaps in at once from the cache, with no request.
        if (cached != null) {
            replaceSectionBooks(sectionId, cached);
            return;
        }
        // Asks page 1 of the tab's list; failures and empty answers leave the section as it is.
        BookStoreApi.instance().getRankListData(activity, tab.getId(), 1, "", new ApiListener() {
            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void onResponse(ApiResponse response) {
                if (response.getCode() != 0) return;
                BookPage page = CommonUtils.parseJson(response.getData(), BookPage.class);
                if (page == null || page.list == null || page.list.isEmpty()) return;
                activity.runOnUiThread(() -> {
                    if (getView() == null) return;
                    // The cache is filled only on success, so a failed tab tries the request again
                    // when chosen next time.
                    tabBooks.put(tab.getId(), page.list);
                    replaceSectionBooks(sectionId, page.list);
                });
            }
        }, null);
    }

    private int sectionOfTab(int tabId) {
        // Linear search over all sections' tabs; the first section that lists the tab wins, and 0
        // means none does.
        for (BookStoreRank section : sections.values()) {
            if (section.getTabs() == null) continue;
            for (BookStoreHeaderSmallRank tab : section.getTabs()) {
                if (tab.getId() == tabId) return section.getId();
            }
        }
        return 0;
    }

    /**
     * "Change a batch": the section's next books from where the last batch ended.
     */
    private void changeBatch(BookStoreRankBottom bottom) {
        final Activity activity = getActivity();
        if (activity == null) return;
        // Raised before the request; a failure keeps the raised value, so the next change asks for
        // the page after it.
        changePage++;
        // Sends the section id, the shared page number and the section's start offset.
        BookStoreApi.instance().getRecommendList(activity, bottom.getId(), changePage, bottom.getStart(), 0, new ApiListener() {
            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void onResponse(ApiResponse response) {
                if (response.getCode() != 0) return;
                BookPage page = CommonUtils.parseJson(response.getData(), BookPage.class);
                if (page == null || page.list == null || page.list.isEmpty()) return;
                activity.runOnUiThread(() -> {
                    if (getView() == null) return;
                    // The next batch starts where this answer says, so the bottom bean carries the
                    // offset from change to change; e.g. start 6, then an answer with start 12.
                    bottom.setStart(page.start);
                    // The batch line's id is the section id, so the swap finds that section's
                    // rows.
                    replaceSectionBooks(bottom.getId(), page.list);
                });
            }
        }, null);
    }

    private void replaceSectionBooks(int sectionId, List<BookStoreRankListBean> books) {
        // Swaps a section's book rows in place, keeping their position and traces; the header,
        // tabs and batch line stay.
        List<BookStoreRenderObject> old = sectionRows.get(sectionId);
        BookStoreRank section = sections.get(sectionId);
        // A style 9 section has no stored rows, so nothing happens for it.
        if (old == null || old.isEmpty() || section == null) return;
        // The first old row's position is where the new rows go; e.g. old rows at 5 to 10 and 4
        // new books give new rows at 5 to 8.
        int at = renderObjects.indexOf(old.get(0));
        if (at < 0) return;
        BookStoreRenderObject first = old.get(0);
        // Traces come from the old first row so the new rows are traced like the ones they
        // replace.
        String pageTrace = first.getSectionTrace();
        String bookTrace = first.getBookTrace();
        renderObjects.removeAll(old);
        List<BookStoreRenderObject> rows = bookRows(section, books, pageTrace, bookTrace);
        renderObjects.addAll(at, rows);
        // The new rows become the section's stored rows for the next swap.
        sectionRows.put(sectionId, rows);
        adapter.notifyDataSetChanged();
    }

    /** A page of a section's books as the section answers give it. */
    private static class BookPage {
        /**
         * The page's books and, for a batch answer, the offset where the next batch starts.
         */
        List<BookStoreRankListBean> list;
        int start;
    }

    // ---- list --------------------------------------------------------------------------------

    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // Counts every row, ads and the bottom row included.
            return renderObjects.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The row's type is the view type, so the switch in onCreateViewHolder must cover
            // every type the rows use.
            return renderObjects.get(position).type;
        }

        /**
         * Every holder is a BaseViewHolder; it renders the row and reports taps to clickListener.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((BaseViewHolder) holder).renderView(renderObjects.get(position), clickListener);
        }

        /**
         * Tells the holder its view was recycled.
         */
        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            ((BaseViewHolder) holder).viewRecycled();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Holders receive the activity, which is null if the fragment is detached at that
            // moment.
            Activity activity = getActivity();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            switch (viewType) {
                case TYPE_BANNER:
                    return new BannerViewHolder(inflater.inflate(R.layout.fragment_book_store_item_type_banner, parent, false), activity);
                case TYPE_MENU:
                    return new MenuViewHolder(inflater.inflate(R.layout.fragment_book_store_item_type_menu, parent, false), activity);
                case TYPE_MENU_FIVE:
                    return new MenuViewHolder2(inflater.inflate(R.layout.fragment_book_store_item_type_menu_2, parent, false), activity);
                case TYPE_HEADER:
                    return new HeaderWithSubTitleViewHolder(inflater.inflate(R.layout.fragment_book_store_item_type_header_2, parent, false), activity);
                case TYPE_HEADER_ONLY_TITLE:
                    return new HeaderOnlyTitleViewHolder(inflater.inflate(R.layout.fragment_book_store_item_type_header_1, parent, false), activity);
                case TYPE_HEADER_TWO:
                    return new HeaderTwoCategoryViewHolder(inflater.inflate(R.layout.fragment_book_store_item_type_header_tabs_two, parent, false), activity);
                case TYPE_HEADER_THREE:
                    return new HeaderThreeCategoryViewHolder(inflater.inflate(R.layout.fragment_book_store_item_type_header_tabs_three, parent, false), activity);
                case TYPE_HEADER_FOUR:
                    return new HeaderFourCategoryViewHolder(inflater.inflate(R.layout.fragment_book_store_item_type_header_tabs_four, parent, false), activity);
                case TYPE_RANK_BIG_COLOR:
                    return new RankSingleLineBigHaveColorViewHolder(inflater.inflate(R.layout.fragment_book_store_item_type_rank_single_1, parent, false), activity);
                case TYPE_RANK_SMALL:
                    return new RankSingleLineSmallNoColorViewHolder(inflater.inflate(R.layout.fragment_book_store_item_type_rank_single_0, parent, false), activity);
                case TYPE_RANK_TWO:
                    return new RankLineTwoViewHolder(inflater.inflate(R.layout.fragment_book_store_item_type_rank_two, parent, false), activity);
                case TYPE_RANK_THREE:
                    return new RankLineThreeViewHolder(inflater.inflate(R.layout.fragment_book_store_item_type_rank_three, parent, false), activity);
                case TYPE_RANK_FOUR:
                    return new RankLineFourViewHolder(inflater.inflate(R.layout.fragment_book_store_item_type_rank_four, parent, false), activity);
                case TYPE_RANK_BACKGROUND:
                    return new RankWithBackgroundViewHolder(inflater.inflate(R.layout.fragment_book_store_item_type_rank_with_background, parent, false), activity);
                case TYPE_RANK_BOTTOM:
                    return new RankingBottomViewHolder(inflater.inflate(R.layout.fragment_book_store_item_type_rank_bottom, parent, false), activity);
                case TYPE_SPECIAL_LITERAL:
                    return new SpecialLiteralViewHolder(inflater.inflate(R.layout.fragment_book_store_item_type_special_literal, parent, false), activity);
                case TYPE_SPECIAL_SINGLE:
                    return new SpecialSinglePicViewHolder(inflater.inflate(R.layout.fragment_book_store_item_type_special_single, parent, false), activity);
                case TYPE_SPECIAL_TWO:
                    return new SpecialTwoPicViewHolder(inflater.inflate(R.layout.fragment_book_store_item_type_special_two, parent, false), activity);
                case TYPE_FEED_BIG:
                    return new FeedBigImgViewHolder(inflater.inflate(R.layout.fragment_book_store_feed_big_img, parent, false), activity);
                case TYPE_FEED_BIG_BANNER:
                    return new FeedBigBannerViewHolder(inflater.inflate(R.layout.fragment_book_store_feed_big_banner, parent, false), activity);
                case TYPE_FEED_SMALL_BANNER:
                    return new FeedSmallBannerViewHolder(inflater.inflate(R.layout.fragment_book_store_feed_small_banner, parent, false), activity);
                case TYPE_FEED_SMALL:
                    return new FeedSmallImgViewHolder(inflater.inflate(R.layout.fragment_book_store_feed_small_img, parent, false), activity);
                case TYPE_AD_BIG:
                    return new FeedAdBigImgViewHolder(inflater.inflate(R.layout.fragment_book_store_feed_ad_big_img, parent, false), activity);
                case TYPE_AD_RIGHT:
                    return new FeedAdRightImgViewHolder(inflater.inflate(R.layout.fragment_book_store_feed_ad_right_img, parent, false), activity);
                case TYPE_AD_THREE:
                    return new FeedAdThreeImgViewHolder(inflater.inflate(R.layout.fragment_book_store_feed_ad_three_img, parent, false), activity);
                case TYPE_BOTTOM:
                    return new BottomImgTipViewHolder(inflater.inflate(R.layout.fragment_book_store_item_bottom_img, parent, false), activity);
                // Type 10 and any unknown type fall to the big line without colour, so an unmapped
                // type still shows a row.
                case TYPE_RANK_BIG_NO_COLOR:
                default:
                    return new RankSingleLineBigNoColorViewHolder(inflater.inflate(R.layout.fragment_book_store_item_type_rank_single_2, parent, false), activity);
            }
        }
    }
}
