/*
 * Shows the books held by the BookShelfStore singleton in a RecyclerView, either as a
 * three-per-row grid or as one-per-row rows depending on AppPrefs.getShelfStyle(), and routes taps
 * to the reader, the book store tab or the edit menu. onViewCreated wires the top bar, starts the
 * asynchronous store load and, on a first run, fetches the built-in book and the recommendations.
 * Later, onResume and onHiddenChanged go through checkAndRefresh, which reloads recommendations,
 * banners, update checks and ads, and may offer to pull the cloud shelf. A long press enters edit
 * mode: mCheckedBooks holds the selected books by id, and the delete dialog removes them from the
 * store. Network callbacks return to the UI thread through runOnUiThread, and most steps return
 * early when getActivity() is null because the fragment may already be detached.
 */
package com.evveza.adreader.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.umeng.umzid.pro.AppPrefs;
import com.umeng.umzid.pro.AccountActionEvent;
import com.umeng.umzid.pro.CloudyShelfPulledEvent;
import com.umeng.umzid.pro.ShelfFloatAd;
import com.umeng.umzid.pro.ShelfShowReporter;
import app.ad.model.SpeechControlEvent;
import com.umeng.umzid.pro.BookShelfStore;
import com.umeng.umzid.pro.ShelfReporter;
import com.umeng.umzid.pro.CloudyShelfQueryEvent;
import com.umeng.umzid.pro.TabEventReporter;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.CloudyBookShelfActivity;
import com.evveza.adreader.activity.ReadActivity;
import com.evveza.adreader.activity.SearchActivity;
import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.ad.AdBannerToggle;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.bean.cloudyShelf.QueryCloudyShelfBean;
import com.evveza.adreader.bean.shelf.BookShelfRecommend;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.service.api.CloudyBookShelfApi;
import com.evveza.adreader.service.api.ShelfApi;
import com.evveza.adreader.service.api.UserApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.ui.base.BaseFragment;
import com.evveza.adreader.util.ClickGuard;
import com.evveza.adreader.util.StringFormatUtil;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.util.DialogUtils;
import com.evveza.adreader.util.TaskScheduler;
import com.evveza.adreader.util.ReaderUtils;
import com.evveza.adreader.view.BookShelfHeader;
import com.evveza.adreader.view.YYGridLayoutManager;
import com.evveza.adreader.view.dlg.CloudyShelfDialog;
import com.evveza.adreader.view.dlg.BookShelfDeleteDialog;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;
import com.evveza.adreader.viewHolder.bookShelf.AddMoreViewHolder;
import com.evveza.adreader.viewHolder.bookShelf.AddMoreViewHolderListStyle;
import com.evveza.adreader.viewHolder.bookShelf.BookShelfAdViewHolder;
import com.evveza.adreader.viewHolder.bookShelf.BookShelfAdViewHolderListStyle;
import com.evveza.adreader.viewHolder.bookShelf.BookShelfRenderObject;
import com.evveza.adreader.viewHolder.bookShelf.BookViewHolder;
import com.evveza.adreader.viewHolder.bookShelf.BookViewHolderListStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import app.landevex.TaskDatabase;

/**
 * Bookshelf tab. The shelf contents live in the BookShelfStore.getInstance() singleton; this fragment renders them, runs
 * the edit/delete mode and merges recommended, built-in and cloud books into the shelf.
 */
public class BookShelfFragment extends BaseFragment {
    final String TAG = "BookShelfFragment";
    BookShelfRecyclerViewAdapter mRecyclerViewAdapter = null;
    private BookShelfHeader mBookShelfHeader;
    View mEditMenu;
    /**
     * Books selected in edit mode, keyed by book id, so selecting the same book twice keeps one
     * entry. The map is created in loadBooks, so it exists only after onViewCreated has run;
     * binding, clicks and the edit menu all read it.
     */
    Map<Integer, BookShelfItem> mCheckedBooks;
    private TextView mEditMenuChose;
    private TextView mEditMenuCancel;
    private ImageView mEditMenuDelete;
    private ImageView mBottomIcon;
    /**
     * Starts false. The first visible onResume that skips the sign-in branch sets it, so every
     * later visible resume checks the sign-in dialog.
     */
    private boolean isSignDlgNeedShow;
    private String mBuiltinBookName;
    private String mBuiltinBookId;
    private String mBuiltinChapterId;
    /**
     * Seeded from AppPrefs.isBuiltinFetched in onViewCreated and set to true when getBuiltinBook
     * sends its request, so the request goes out at most once until the no-net retry clears it.
     * onResume also refreshes only while it is set.
     */
    private boolean mHaveGetBuiltinBook;
    /**
     * Set by defaultOpenFirstBook and read in onBuiltinBookFinish to decide whether shelf item 0
     * is opened. getBuiltinBook clears it before each request, so only a call made while that
     * request is pending counts.
     */
    private boolean mDefaultOpenFirstBook;
    private RecyclerView recyclerView;
    private View noBooksContentView;
    private View mNoNetContentView;
    private ImageView gameCenterView;
    private ImageView jlmView;
    private ImageView cloudView;
    private ImageView gameCenterBookShelfRedIcon;
    private RelativeLayout topBarRightLayout;
    private TextView topBarRightEditText;
    private ViewGroup mTopBar;
    private FrameLayout mFloatingAdContainer;
    private ShelfFloatAd mAdBookShelfIcon = new ShelfFloatAd();
    private DrainageListener drainageListener;
    private InteractionListener interactionListener;
    /**
     * Time in ms before which book taps are ignored. An open at time t sets it to t + 2000, so a
     * second tap at t + 1500 does nothing and a tap at t + 2100 opens again.
     */
    private long canClickTime = 0;
    /**
     * Set when the cloud shelf is asked for while no account is bound. The next onResume clears it
     * and opens the cloud shelf only if the account is bound by then.
     */
    public boolean gotoLogin = false;
    /**
     * Set to true on the UI thread in updateBannerInfo. After that, getBookShelfRecommend sends no
     * request and only runs its listener. A non-zero code or a failed recommend request leaves it
     * false, so the next call tries again.
     */
    private boolean getBookRecommendInfoAlready = false;

    public BookShelfFragment() {
        super();
    }

    @Override
    protected int getResId() {
        return R.layout.module_fragment_main_book_shelf;
    }

    /**
     * The order matters here: views are bound first, then loadBooks starts the store load, then
     * the empty-shelf and first-run checks run, and last activate pulls the shelf and the header
     * asks for its banner ad.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The click lambdas below use this captured activity rather than calling getActivity()
        // again when they run.
        final Activity activity = getActivity();
        if (getActivity() == null) return;
        final Bundle extras = getArguments();
        if (extras != null) {
            // These come from newInstance. A missing key yields null, and a null built-in name can
            // never match in onBuiltinBookFinish, so the book is then opened only through
            // mDefaultOpenFirstBook.
            mBuiltinBookName = extras.getString("intent_builtin_book_name");
            mBuiltinBookId = extras.getString("intent_builtin_book_id");
            mBuiltinChapterId = extras.getString("intent_builtin_chapter_id");
        }

        gameCenterBookShelfRedIcon = mRootView.findViewById(R.id.iv_top_game_center_red_dot);
        gameCenterBookShelfRedIcon.setVisibility(View.GONE);
        View gameCenterBindView = mRootView.findViewById(R.id.iv_top_game_center);
        // The click hides the red dot at once and records the click through
        // AppPrefs.markGameCenterClicked, which is the prefs state that isGameCenterDotDue
        // consults.
        gameCenterBindView.setOnClickListener(v -> {
            BiEventRecorder.getInstance().record("20-4-1", "click", new HashMap<>());
            WebViewActivity.show(activity, "http://resource.gamecenter.ezhigame.com/",
                    "gameCenter", "");
            gameCenterBookShelfRedIcon.setVisibility(View.GONE);
            AppPrefs.markGameCenterClicked(activity);
        });
        cloudView = mRootView.findViewById(R.id.iv_top_yun_bookshelf);
        cloudView.setOnClickListener(v -> {
            BiEventRecorder.getInstance().record("20-7-1", "click", new HashMap<>());
            jumpCloudBookShelf();
        });
        topBarRightLayout = mRootView.findViewById(R.id.top_bar_right_layout);
        topBarRightEditText = mRootView.findViewById(R.id.top_bar_right_edittext);
        topBarRightEditText.setVisibility(View.GONE);
        // This text view is shown only in edit mode (editItem makes it visible), and tapping it
        // leaves edit mode.
        mRootView.findViewById(R.id.top_bar_right_edittext).setOnClickListener(v -> {
            BiEventRecorder.getInstance().record("20-16-1", "click", new HashMap<>());
            exitEditMenu();
        });

        View searchView = mRootView.findViewById(R.id.top_bar_r_button);
        searchView.setOnClickListener(v -> {
            BiEventRecorder.getInstance().record("20-2-1", "click", new HashMap<>());
            CommonUtils.startActivity(activity, SearchActivity.class);
            TabEventReporter.reportSearchOpened(activity, "0");
        });
        gameCenterView = mRootView.findViewById(R.id.iv_top_game_center);
        gameCenterView.setVisibility(View.GONE);
        if (CommonUtils.getPackageName(EvveZaApplication.getContext())
                .equals("com.evveza.adreader") ||
                CommonUtils.getPackageName(EvveZaApplication.getContext())
                        .equals("com.evveza.adreaderwp")) {
            mRootView.findViewById(R.id.iv_top_game_center).setVisibility(View.VISIBLE);
        }
        // This sets the visibility either way, and the ad check below can only hide it. The icon
        // therefore ends up visible only when showGameState is 1 and ads are not closed.
        if (EvveZaApplication.getInstance().showGameState == 1) {
            gameCenterView.setVisibility(View.VISIBLE);
        } else {
            gameCenterView.setVisibility(View.GONE);
        }
        if (EvveZaApplication.isAdClosed) {
            gameCenterView.setVisibility(View.GONE);
            mRootView.findViewById(R.id.iv_top_game_center_red_dot).setVisibility(View.GONE);
        }
        // The red dot is shown only over a visible game-center icon, so it can never float on its
        // own.
        if (AppPrefs.isGameCenterDotDue(activity) && gameCenterView.getVisibility() == View.VISIBLE) {
            gameCenterBookShelfRedIcon.setVisibility(View.VISIBLE);
        }
        jlmView = mRootView.findViewById(R.id.top_bar_r_more);
        // There are two top-bar layouts. Without the game center, jlmView switches the style
        // directly and the cloud icon stays. With it, the cloud icon is hidden and jlmView opens
        // the overflow popup, which holds both the cloud and style entries.
        if (gameCenterView.getVisibility() == View.GONE) {
            if (AppPrefs.getShelfStyle() == 1) {
                jlmView.setImageResource(R.drawable.bs_top_liebiao);
            } else {
                jlmView.setImageResource(R.drawable.bs_top_gongge);
            }
            jlmView.setOnClickListener(v -> {
                // The click flips the style first, so AppPrefs.getShelfStyle() below reads the new style and picks
                // the icon and event for it.
                AppPrefs.toggleShelfStyle();
                if (AppPrefs.getShelfStyle() == 1) {
                    BiEventRecorder.getInstance()
                            .record("20-6-1", "click", new HashMap<>());
                    jlmView.setImageResource(R.drawable.bs_top_liebiao);
                } else {
                    BiEventRecorder.getInstance()
                            .record("20-5-1", "click", new HashMap<>());
                    jlmView.setImageResource(R.drawable.bs_top_gongge);
                }
                changeBookShelfShowStyle();
            });

        } else {
            cloudView.setVisibility(View.GONE);
            jlmView.setImageResource(R.drawable.bs_top_caidan);
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) searchView.getLayoutParams();
            // With the cloud icon gone, the search button's right margin is set to 0.
            layoutParams.rightMargin = 0;
            jlmView.setOnClickListener(v -> popupOverflowMenu(jlmView));
        }

        mBookShelfHeader = mRootView.findViewById(R.id.book_shelf);
        // The header learns whether this fragment is hidden by calling isHidden through the method
        // reference each time it asks.
        mBookShelfHeader.setFragmentStateListener(this::isHidden);
        mTopBar = mRootView.findViewById(R.id.rl_top_main);

        recyclerView = mRootView.findViewById(R.id.book_shelf_recyclerview);
        recyclerView.setHasFixedSize(true);
        // Three spans per row. The adapter's span lookup gives each cell 1 span in style 1, which
        // makes three per row, and 3 spans otherwise, which makes one per row.
        YYGridLayoutManager layoutManager =
                new YYGridLayoutManager(activity, 3,
                        RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        mRecyclerViewAdapter = new BookShelfRecyclerViewAdapter();
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(mRecyclerViewAdapter);
        mEditMenu = mRootView.findViewById(R.id.edit_menu);
        mEditMenuChose = mRootView.findViewById(R.id.edit_menu_chose);
        mEditMenuCancel = mRootView.findViewById(R.id.edit_menu_cancel);
        mEditMenuChose.setOnClickListener(mOnClickListener);
        mEditMenuCancel.setOnClickListener(mOnClickListener);
        mEditMenuChose.setVisibility(View.VISIBLE);
        mEditMenuCancel.setVisibility(View.GONE);
        mEditMenuDelete = mRootView.findViewById(R.id.edit_menu_delete);
        mEditMenuDelete.setOnClickListener(mOnClickListener);
        mBottomIcon = mRootView.findViewById(R.id.ad_bottom_icon);
        mFloatingAdContainer = mRootView.findViewById(R.id.ad_container_bookshelf_floating_icon);

        // Starts the asynchronous store load; its callback redraws on the UI thread. This call
        // also creates mCheckedBooks before the first layout pass binds any holder.
        loadBooks();
        ShelfShowReporter.getInstance().reportShown(activity);

        noBooksContentView = mRootView.findViewById(R.id.rl_no_books);
        mNoNetContentView = mRootView.findViewById(R.id.view_no_net_layout);
        View buttonGotoBookStore = mRootView.findViewById(R.id.rl_no_books_tips_btn);
        buttonGotoBookStore.setOnClickListener(view1 -> {
            CommonUtils.openLink(activity, "evveza://tab/bookStore", "", "");
        });

        // An empty store on a first run shows the no-net view only when offline; when online,
        // getBuiltinBook below fills the shelf. After a first run, checkShelfBookState chooses
        // between the empty view and the no-net view.
        if (BookShelfStore.getInstance().getCount() <= 0) {
            if (!AppPrefs.isBuiltinFetched(activity)) {
                if (!NetworkUtils.isConnected()) {
                    showNoNetView();
                }
            } else {
                checkShelfBookState();
            }
        }

        // AppPrefs.isBuiltinFetched marks that the built-in book was fetched once. Because of it, the fetch and
        // new-user dialog below happen only on a first run.
        mHaveGetBuiltinBook = AppPrefs.isBuiltinFetched(activity);
        if (!AppPrefs.isBuiltinFetched(activity)) {
            getBuiltinBook();
            // needReloadAd is false here. The callback runs on the UI thread, either straight from
            // the cached path or from updateBannerInfo, and it is never run if the recommend
            // request fails.
            getBookShelfRecommend(false, () -> {
                try {
                    if (bookShelfRecommend == null ||
                            bookShelfRecommend.getSixthGroup() == null) {
                        return;
                    }
                    final List<BookShelfRecommend.SixthGroupBean.SixthGroupItem> xlist =
                            bookShelfRecommend.getSixthGroup().getList();
                    if (xlist == null) {
                        return;
                    }
                    final BookShelfRecommend.SixthGroupBean.SixthGroupItem listBeanXXXX =
                            xlist.get(0);
                    if (listBeanXXXX == null) {
                        return;
                    }
                    ShelfReporter.reportRecommend(activity, "105", "show",
                            listBeanXXXX.getBookId(), "0");
                    // setInteractionListener must have been called by now. A null listener throws
                    // here, and the catch only logs it.
                    interactionListener.showNewUserDialog(listBeanXXXX);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        activate();
        mBookShelfHeader.getBannerAd();
        BookShelfStore.getInstance().startUpdateCheck();

    }

    /**
     * When the account is bound, opens the cloud shelf at once. Otherwise it posts
     * AccountActionEvent and sets gotoLogin, so onResume can open the cloud shelf after returning
     * from login.
     */
    private void jumpCloudBookShelf() {
        if (getActivity() == null) return;
        ShelfReporter.reportCloudyShelf(getActivity(), "home", "click", 0, "");
        if (AppPrefs.isUserBind(getActivity())) {
            Intent i = new Intent(getActivity(), CloudyBookShelfActivity.class);
            startActivity(i);
        } else {
            EventBus.getDefault().post(new AccountActionEvent(10,
                    ""));
            gotoLogin = true;
        }
    }

    /**
     * A fresh adapter is set because onCreateViewHolder picks grid or list holder classes when a
     * holder is created. Swapping the adapter makes RecyclerView drop the holders built for the
     * old style instead of reusing them.
     */
    private void changeBookShelfShowStyle() {
        BookShelfStore.getInstance().rebuildOrder();
        mRecyclerViewAdapter = new BookShelfRecyclerViewAdapter();
        recyclerView.setAdapter(mRecyclerViewAdapter);
        refreshView();
        loadBookShelfAd(true);
    }

    /**
     * The three strings are read back in onViewCreated. The id is also sent with the recommend
     * request, and all three go with the built-in book request.
     */
    public static BookShelfFragment newInstance(String builtInBookName, String builtInBookId, String builtInChapterId) {
        BookShelfFragment fragment = new BookShelfFragment();
        final Bundle extras = new Bundle();
        extras.putString("intent_builtin_book_name", builtInBookName);
        extras.putString("intent_builtin_book_id", builtInBookId);
        extras.putString("intent_builtin_chapter_id", builtInChapterId);
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BookShelfStore.getInstance().detach();
    }

    /**
     * Hides the empty views when books exist, runs the sign-in dialog check, refreshes, and
     * finishes a pending cloud-shelf open after login.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) return;
        if (!isHidden() && BookShelfStore.getInstance().getCount() > 0) {
            noBooksContentView.setVisibility(View.GONE);
            mNoNetContentView.setVisibility(View.GONE);
        }

        if (!isHidden()) {
            // && binds tighter than ||. The sign-in dialog shows when the drainage listener opened
            // no book, or on any later resume once isSignDlgNeedShow is set.
            if (drainageListener != null &&
                    !drainageListener.openBook() || isSignDlgNeedShow) {
                // The guide view is closed only when checkAndShow reports that it showed the
                // dialog and a drainage listener is set.
                if (DialogUtils.checkAndShow((BaseActivity) getActivity(), 1)
                        && drainageListener != null) {
                    drainageListener.closeGuideView();
                }
            } else {
                isSignDlgNeedShow = true;
            }
        }

        // On a visible resume, the full refresh runs only once the built-in fetch has been
        // recorded or started.
        if (!isHidden() && mHaveGetBuiltinBook) {
            checkAndRefresh();
        }
        // The flag is cleared before the bind check, so a login that did not bind still opens
        // nothing on later resumes.
        if (gotoLogin) {
            gotoLogin = false;
            if (AppPrefs.isUserBind(getActivity())) {
                Intent i = new Intent(getActivity(), CloudyBookShelfActivity.class);
                getActivity().startActivity(i);
            }
        }
    }

    /**
     * Unlike onResume, this refresh does not wait on mHaveGetBuiltinBook; it runs on every switch
     * to visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            checkAndRefresh();
            if (BookShelfStore.getInstance().getCount() > 0) {
                noBooksContentView.setVisibility(View.GONE);
                mNoNetContentView.setVisibility(View.GONE);
            }
        }
    }

    private void checkAndRefresh() {
        // The show events match the top-bar layout chosen in onViewCreated: the game-center and
        // menu icons in one layout, the cloud icon and the current style icon in the other.
        if (gameCenterView.getVisibility() == View.VISIBLE) {
            BiEventRecorder.getInstance().record("20-4-1", "show", new HashMap<>());
            BiEventRecorder.getInstance().record("20-8-1", "show", new HashMap<>());
        } else {
            BiEventRecorder.getInstance().record("20-7-1", "show", new HashMap<>());
            if (AppPrefs.getShelfStyle() == 1) {
                BiEventRecorder.getInstance()
                        .record("20-6-1", "show", new HashMap<>());
            } else {
                BiEventRecorder.getInstance()
                        .record("20-5-1", "show", new HashMap<>());
            }
        }
        loadInfoAndRefresh();
        mFloatingAdContainer.setVisibility(View.VISIBLE);
        // The container is cleared before ShelfFloatAd repopulates it, so repeated refreshes do not
        // stack floating ads.
        mFloatingAdContainer.removeAllViews();
        mAdBookShelfIcon.loadInto(mRootView.findViewById(R.id.ad_bottom_icon),
                mRootView.findViewById(R.id.ad_bottom_shadow), mFloatingAdContainer);
        // This runs after the refresh calls above, so the cloud-pull dialog can appear on any
        // visible resume or unhide once the pull flag has been set.
        checkAndShowPullCloudyBookDlg();
        if (getActivity() == null) return;
        TaskScheduler.getInstance().schedule(getActivity(), 50L);
    }

    /**
     * Shows the cloud-pull dialog once when the AppPrefs.isPullCloudyShelf flag is set. The flag is cleared after any
     * coded response or a failure. skipCloudyPull suppresses one check only.
     */
    private void checkAndShowPullCloudyBookDlg() {
        if (getActivity() == null) return;
        if (DialogUtils.skipCloudyPull) {
            DialogUtils.skipCloudyPull = false;
            return;
        }

        boolean show = AppPrefs.isPullCloudyShelf(getActivity());
        if (show) {
            // The response arrives on a callback thread, so the dialog is posted to the UI thread
            // below.
            CloudyBookShelfApi.instance().getPullCloudyShelf(getActivity(), new ApiListener() {
                @Override
                public void onResponse(ApiResponse response) {
                    if (response.getCode() == 0) {
                        try {
                            final QueryCloudyShelfBean bean =
                                    CommonUtils.parseJson(response.getData(),
                                            QueryCloudyShelfBean.class);
                            if (bean != null && bean.getList() != null && bean.getList().size() > 0) {
                                if (getActivity() == null) return;
                                getActivity().runOnUiThread(() ->
                                        CloudyShelfDialog.show(getActivity(), new CloudyShelfDialog.CloudyShelfDialogListener() {
                                            @Override
                                            public void onClickOk() {
                                                // The local shelf is cleared first so the pulled
                                                // books replace it rather than mix with it.
                                                // clearBookShelf saves nothing, but each book added
                                                // by pullCloudyBookShelf is saved through
                                                // addCloudyBook with persist set.
                                                clearBookShelf();
                                                pullCloudyBookShelf(bean);
                                            }

                                            @Override
                                            public void onClickCancel() {
                                                // Declining keeps the local shelf and records its
                                                // book ids as recommended, which later changes how
                                                // addBookShelfBooksToCloud and onViewHolderClick
                                                // treat those books.
                                                saveBookShelfToRecommendBooks();
                                            }
                                        }));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // Reached for a zero or non-zero code, even after the dialog is posted, so one
                    // set of the flag yields at most one offer.
                    if (getActivity() == null) return;
                    AppPrefs.setPullCloudyShelf(getActivity(), false);
                }

                @Override
                public void onFailure(int errCode, String message) {
                    if (getActivity() == null) return;
                    AppPrefs.setPullCloudyShelf(getActivity(), false);
                }
            });
        }
    }

    /**
     * 检查内置书
     */
    private void checkBuiltinBook() {
        getBuiltinBook();
        getBookShelfRecommend(true, null);
    }

    /**
     * 打开内置书
     */
    private synchronized void openBuiltinBook() {
        try {
            if (!EvveZaApplication.mIsAutoOpenBook) {
                EvveZaApplication.mIsAutoOpenBook = true;
                // The id of shelf item 0 is read for the trace, and readBook then opens the same
                // position 0.
                final int bookId = BookShelfStore.getInstance().getItem(0).getBookId();
                BiEventRecorder.getInstance().record("20-17-2", "show", new HashMap<>());
                readBook(0, "read_book_from_builtin",
                        BiEventRecorder.getInstance().extendTrace("20", "20-17-2",
                                bookId + ""));
            } else {
                checkTipLoginDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkTipLoginDialog() {
        // Only runs while no book has been auto-opened and a drainage listener is set.
        if (drainageListener != null && !EvveZaApplication.mIsAutoOpenBook) {
            drainageListener.checkShowTipLoginDialog();
        }
    }

    /**
     * 默认打开第一本书
     */
    public void defaultOpenFirstBook() {
        // Only takes effect when called while a built-in request is pending, as the
        // onOpenFirstBook callback below does.
        mDefaultOpenFirstBook = true;
    }

    /**
     * 获取内置书
     */
    private synchronized void getBuiltinBook() {
        // If the shelf already holds a local book, the fetch is marked done and nothing is
        // requested. Otherwise the request is sent once per mHaveGetBuiltinBook reset.
        boolean hasLocal = false;
        for (BookShelfRenderObject renderObject :
                BookShelfStore.getInstance().getRenderObjects()) {
            if (renderObject.bookShelfItem.isLocal()) {
                hasLocal = true;
                break;
            }
        }
        if (getActivity() == null) return;
        if (BookShelfStore.getInstance().getCount() > 0 && hasLocal) {
            AppPrefs.markBuiltinFetched(getActivity());
            return;
        }
        if (mHaveGetBuiltinBook) {
            return;
        }
        mHaveGetBuiltinBook = true;
        // Clears any earlier request, so only onOpenFirstBook during this request can force the
        // first book open.
        mDefaultOpenFirstBook = false;
        ShelfApi.instance().getBuiltinBookNew(getActivity(), mBuiltinBookName, mBuiltinBookId,
                mBuiltinChapterId, 0, AppPrefs.getSex(getActivity()),
                new ShelfApi.BuiltinBookListener() {
                    @Override
                    public void onBuiltinBookFinish() {
                        // Persists the shelf before anything reads index 0. The callback arrives
                        // on an OkHttp thread, so what follows (views, dialogs, the shelf ad whose
                        // loader makes a Handler) runs on the UI thread.
                        BookShelfStore.getInstance().save();
                        if (getActivity() == null) return;
                        AppPrefs.markBuiltinFetched(getActivity());
                        getActivity().runOnUiThread(() -> {
                            mNoNetContentView.setVisibility(View.GONE);

                            // Item 0 is opened when onOpenFirstBook fired or when its name equals
                            // the name from the arguments. In every other case, including an empty
                            // shelf, it falls back to the login tip check.
                            final BookShelfItem bookItem = getBookByIndex(0);
                            if (bookItem != null) {
                                if ((mDefaultOpenFirstBook) ||
                                        (!TextUtils.isEmpty(mBuiltinBookName) &&
                                                mBuiltinBookName.equals(bookItem.getBookName()))) {
                                    try {
                                        // This already runs on the UI thread, where
                                        // Activity.runOnUiThread runs the action at once rather
                                        // than queueing it.
                                        getActivity().runOnUiThread(() -> openBuiltinBook());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    checkTipLoginDialog();
                                }
                            } else {
                                checkTipLoginDialog();
                            }
                            // refreshView redraws with the fetched book, then loadInfoAndRefresh
                            // starts the same reloads as a normal refresh.
                            refreshView();

                            loadInfoAndRefresh();
                        });
                    }

                    @Override
                    public void onOpenFirstBook() {
                        defaultOpenFirstBook();
                    }
                });
    }

    /**
     * 检查书架书籍状态
     */
    final void checkShelfBookState() {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            noBooksContentView.setVisibility(View.GONE);
            // A shelf holding only the add-more tile (count 1), or an ad followed by the add-more
            // tile (count 2), counts as having no books.
            if (BookShelfStore.getInstance().getCount() == 1) {
                final BookShelfItem item = BookShelfStore.getInstance().getItem(0);
                if (item.isAddMore()) {
                    // BookShelfStore.dropTilesIfEmpty is called when the only items are placeholders, after which the count
                    // is checked again below.
                    BookShelfStore.getInstance().dropTilesIfEmpty();
                }
            } else if (BookShelfStore.getInstance().getCount() == 2) {
                final BookShelfItem item0 = BookShelfStore.getInstance().getItem(0);
                final BookShelfItem item1 = BookShelfStore.getInstance().getItem(1);
                if (item0.isAd() && item1.isAddMore()) {
                    BookShelfStore.getInstance().dropTilesIfEmpty();
                }
            }
            // An empty shelf shows the no-net view when offline and the book-store prompt when
            // online.
            if (BookShelfStore.getInstance().getCount() <= 0) {
                if (!NetworkUtils.isConnected()) {
                    showNoNetView();
                } else {
                    noBooksContentView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The menu is hidden before updateBottomIconBottomMargin because that method reads its
     * visibility. isEditMenuShow is cleared before the redraw because binding passes it to every
     * holder. mCheckedBooks is left as is; the next long press clears it.
     */
    public void exitEditMenu() {
        mEditMenu.setVisibility(View.GONE);
        updateBottomIconBottomMargin();
        EvveZaApplication.isEditMenuShow = false;
        mRecyclerViewAdapter.notifyDataSetChanged();
        cancelEditItem();
    }

    /**
     * Restores the tab bar and top bar and sets the list's bottom margin back to 10dp, from the
     * 58dp used while the edit menu is shown.
     */
    final void cancelEditItem() {
        interactionListener.setTabBarVisibility(View.VISIBLE);
        topBarRightLayout.setVisibility(View.VISIBLE);
        topBarRightEditText.setVisibility(View.GONE);

        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.bottomMargin = ReaderUtils.dp2px(EvveZaApplication.getContext(), 10);
        recyclerView.setLayoutParams(layoutParams);
    }

    /**
     * Uploads shelf books to the cloud shelf in order. The tiles (ids <= 0) are skipped, and so
     * are recommended books read less than 5 chapters in.
     */
    public void addBookShelfBooksToCloud() {
        try {
            if (getActivity() == null) return;
            final Set<String> ids = AppPrefs.getRecommendBookIds(getActivity());
            for (BookShelfRenderObject book : BookShelfStore.getInstance().getRenderObjects()) {
                final BookShelfItem bookItem = book.bookShelfItem;
                if (bookItem.getBookId() <= 0) continue;
                if (ids != null && ids.contains(bookItem.getBookId() + "") &&
                        (bookItem.getChapterIndex() - bookItem.getBookId() < 5)) {
                    continue;
                }
                // One update request is sent per book without waiting for the previous one, with
                // null listeners, so failures are not reported here.
                CloudyBookShelfApi.instance()
                        .updateCloudyShelf(getActivity(),
                                null, bookItem.getBookId(), bookItem.getChapterIndex(),
                                bookItem.getDisplayOffset(),
                                TimeUtils.millis2String((bookItem.getReadTimer() * 1000L)), bookItem.getSource(),
                                true,
                                null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在后台拉取书架
     */
    public void activate() {
        if (getActivity() == null) return;
        BookShelfStore.getInstance().ensureLoaded();
        ShelfApi.instance()
                .getShelfBookPull(getActivity(), getBookIds(), bookId -> {
                    if (!EvveZaApplication.mIsAutoOpenBook) {
                        EvveZaApplication.mIsAutoOpenBook = true;
                        String trace = BiEventRecorder.getInstance().extendTrace("20",
                                "20-3-1", bookId + "");
                        Map<String, Object> params = new HashMap<>();
                        params.put("keyBookId", bookId);
                        params.put("keyIsTmpBookTrace", trace);
                        CommonUtils.startActivityWithParams(getActivity(),
                                ReadActivity.class, params);
                    }
                });
        UserApi.instance().getUserVipInfo(getActivity(), 0, null);
    }

    /**
     * Once recommendations were fetched, the first call only runs its null listener and sends no
     * request. The store then uploads ids, checks updates and fetches covers before the redraw and
     * the ad load.
     */
    private void loadInfoAndRefresh() {
        getBookShelfRecommend(true, null);
        mBookShelfHeader.startBanners();
        BookShelfStore.getInstance().uploadBookIds();
        BookShelfStore.getInstance().checkUpdates();
        BookShelfStore.getInstance().downloadMissingCovers();
        // 获取VIP信息
        loadUserVipInfo();
        onRefresh();
        loadBookShelfAd(false);
    }

    /**
     * When ads are closed this does nothing. Otherwise the store loads ads into the list, with
     * this fragment passed along.
     */
    final void loadBookShelfAd(boolean isResetBigViewCount) {
        if (!EvveZaApplication.isAdClosed) {
            if (getActivity() == null) return;
            BookShelfStore.getInstance().loadAd(getActivity(), recyclerView, this,
                    isResetBigViewCount);
        }
    }

    public void onRefresh() {
        checkShelfBookState();
        refreshView();
    }

    private void loadUserVipInfo() {
        if (getActivity() == null) return;
        // The VIP request is sent only when AppPrefs.v0 is false.
        if (!AppPrefs.v0(getActivity())) {
            UserApi.instance().getUserVipInfo(getActivity(), 0, null);
        }

    }

    /**
     * The store callback may run off the UI thread, so the state check and the redraw are posted
     * back to it.
     */
    private void loadBooks() {
        BookShelfStore.getInstance().load(() -> {
            try {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> {
                    checkShelfBookState();
                    mRecyclerViewAdapter.notifyDataSetChanged();
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        mCheckedBooks = new HashMap<>();
    }

    /**
     * Adds one book to the shelf and updates the empty state. The shelf is saved only when the add
     * changed it and the caller asked to persist. Returns true when the book was not on the shelf
     * before.
     */
    public boolean addCloudyBook(BookInfo book, int chapterId, boolean bookStore, boolean isNew, boolean persist) {
        final boolean added = BookShelfStore.getInstance().addOrUpdate(book, chapterId, bookStore, isNew);

        // checkShelfBookState posts to the UI thread, so the empty view updates even when this is
        // called from a loop such as pullCloudyBookShelf.
        checkShelfBookState();
        if (added && persist) BookShelfStore.getInstance().save();
        return added;
    }


    /**
     * Counts the selectable books (net or local). When the selection size equals that count,
     * "cancel" replaces "select all". For example, with 4 selectable books, 4 selected shows
     * cancel and 3 shows select all. The delete icon changes once anything is selected.
     */
    private void updateEditMenuInfo() {
        int cnt = 0;
        for (BookShelfRenderObject bookShelfRenderObject : BookShelfStore.getInstance().getRenderObjects()) {
            if (bookShelfRenderObject.bookShelfItem.isNetType() || bookShelfRenderObject.bookShelfItem.isLocal()) {
                cnt++;
            }
        }
        if (mCheckedBooks.size() == cnt) {
            mEditMenuChose.setVisibility(View.GONE);
            mEditMenuCancel.setVisibility(View.VISIBLE);
        } else {
            mEditMenuChose.setVisibility(View.VISIBLE);
            mEditMenuCancel.setVisibility(View.GONE);
        }

        if (mCheckedBooks.size() > 0) {
            mEditMenuDelete.setBackgroundResource(R.drawable.edit_menu_yixuan);
        } else {
            mEditMenuDelete.setBackgroundResource(R.drawable.edit_menu_weixuan);
        }
    }

    /**
     * Handles the edit menu's select-all, cancel and delete buttons. Each click recomputes the
     * menu state and redraws so the check marks follow mCheckedBooks.
     */
    private View.OnClickListener mOnClickListener = v -> {
        if (v.getId() == R.id.edit_menu_chose) {
            BiEventRecorder.getInstance().record("20-12-1", "click", new HashMap<>());
            // The selection is rebuilt from scratch, so select-all always ends with exactly the
            // net and local books, with no ad or tile.
            mCheckedBooks.clear();
            for (BookShelfRenderObject book : BookShelfStore.getInstance().getRenderObjects()) {
                if (book.bookShelfItem.isNetType() || book.bookShelfItem.isLocal()) {
                    mCheckedBooks.put(book.bookShelfItem.getBookId(), book.bookShelfItem);
                }
            }
            updateEditMenuInfo();
            mRecyclerViewAdapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.edit_menu_cancel) {
            BiEventRecorder.getInstance().record("20-13-1", "click", new HashMap<>());
            mCheckedBooks.clear();
            updateEditMenuInfo();
            mRecyclerViewAdapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.edit_menu_delete) {
            BiEventRecorder.getInstance().record("20-14-1", "click", new HashMap<>());
            if (mCheckedBooks.size() > 0) {
                BiEventRecorder.getInstance().record("20-15-1", "show", new HashMap<>());
                if (getActivity() == null) return;
                BookShelfDeleteDialog.create(getActivity(), new BookShelfDeleteDialog.DeleteConfirmListener() {
                            @Override
                            public void clickSureButton() {
                                BiEventRecorder.getInstance().record("20-15-2", "click", new HashMap<>());
                                // Each selected id is deleted from the store, and a
                                // SpeechControlEvent carrying that id is posted. A failing post is
                                // logged without stopping the loop.
                                for (Map.Entry<Integer, BookShelfItem> itemEntry : mCheckedBooks.entrySet()) {
                                    int bookItem = itemEntry.getKey();
                                    BookShelfStore.getInstance().deleteBook(bookItem);
                                    try {
                                        EventBus.getDefault().post(new SpeechControlEvent("deleteBook",
                                                0, bookItem));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // After all deletions, the order is rebuilt and the empty state
                                // rechecked, ids are uploaded, and edit mode is closed the same
                                // way exitEditMenu does it, followed by an ad reload with reset.
                                BookShelfStore.getInstance().rebuildOrder();
                                checkShelfBookState();
                                BookShelfStore.getInstance().uploadBookIds();
                                mEditMenu.setVisibility(View.GONE);
                                updateBottomIconBottomMargin();
                                EvveZaApplication.isEditMenuShow = false;
                                cancelEditItem();
                                mRecyclerViewAdapter.notifyDataSetChanged();
                                loadBookShelfAd(true);
                            }
                        }
                ).show();
            }
        }

    };

    public void setDrainageListener(DrainageListener listener) {
        this.drainageListener = listener;
    }

    /**
     * Shelf item at idx from BookShelfStore, no copy made. Callers check for null.
     */
    public BookShelfItem getBookByIndex(int idx) {
        return BookShelfStore.getInstance().getItem(idx);
    }

    /**
     * The shelf item of a book, the one the shelf keeps (no copy), or null when the book is not on
     * the shelf.
     */
    public BookShelfItem getBook(int bookId) {
        for (BookShelfRenderObject obj : BookShelfStore.getInstance().getRenderObjects()) {
            if (obj.bookShelfItem.getBookId() == bookId) return obj.bookShelfItem;
        }
        return null;
    }

    /**
     * A book's reading or listening position has changed: the shelf takes the position (when it
     * was handed a copy of its item), counts the book as read now, stores it when store is set
     * (not for a temporary book), moves it to the front and redraws. A book not on the shelf is
     * left alone.
     */
    public void refreshBookReadProgress(BookShelfItem bookShelfItem, boolean store) {
        if (bookShelfItem == null) return;
        final BookShelfItem shelfItem = getBook(bookShelfItem.getBookId());
        if (shelfItem == null) return;
        // When the caller passed the shelf's own object, its fields already hold the new position,
        // so only the copy case needs the six fields copied over.
        if (shelfItem != bookShelfItem) {
            shelfItem.setChapterIndex(bookShelfItem.getChapterIndex());
            shelfItem.setDisplayOffset(bookShelfItem.getDisplayOffset());
            shelfItem.setChapterName(bookShelfItem.getChapterName());
            shelfItem.setListenChapterIndex(bookShelfItem.getListenChapterIndex());
            shelfItem.setListenOffset(bookShelfItem.getListenOffset());
            shelfItem.setOffsetType(bookShelfItem.getOffsetType());
        }
        shelfItem.refreshReadTime();
        if (store) TaskDatabase.getInstance(EvveZaApplication.getContext()).insert(shelfItem);
        BookShelfStore.getInstance().rebuildOrder();
        refreshView();
    }

    /**
     * Each cloud entry becomes a BookInfo and is added with persist set, so every newly added book
     * is saved as it goes. An exception partway leaves the earlier books added and skips
     * finishBatch, the redraw and the event.
     */
    public void pullCloudyBookShelf(QueryCloudyShelfBean bean) {
        EvveZaApplication.isLoadingBookFromCloudy = true;
        try {
            final List<QueryCloudyShelfBean.ListBean> list = bean.getList();

            for (int i = 0; i < list.size(); i++) {
                BookInfo info = new BookInfo();
                final QueryCloudyShelfBean.ListBean item = list.get(i);
                info.setName(item.getBookName());
                info.setSiteBookID(item.getBookId());
                info.setImageUrl(item.getBookCover());
                info.setAuthor(item.getAuthorName());
                info.setCopyrightName(item.getCopyrightName());
                info.setChapterCount(item.getChapterCount());

                // The cloud update time string is turned into milliseconds, then into the shelf's
                // read-timer value through CommonUtils.toReadTimer.
                info.setReadTimer(
                        CommonUtils.toReadTimer(TimeUtils.string2Millis(item.getUpdateTime())));
                addCloudyBook(info, item.getChapterId(),
                        false, false, true);
            }
            BookShelfStore.getInstance().finishBatch();
            refreshView();
            EventBus.getDefault().post(new CloudyShelfPulledEvent(Boolean.TRUE));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every book id listed by BookShelfStore.getBookIds(). The change is not saved here.
     */
    public void clearBookShelf() {
        for (int bookDesc : BookShelfStore.getInstance().getBookIds()) {
            BookShelfStore.getInstance().deleteBook(bookDesc);
        }
    }

    /**
     * Runs on the UI thread. It either uploads the local shelf, sets the pull flag that
     * checkAndShowPullCloudyBookDlg reads on the next refresh, or records the local books as
     * recommended.
     */
    public void dealWithCloudyBookshelf(CloudyShelfQueryEvent result) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            final QueryCloudyShelfBean bean = result.getCloudyShelf();
            if (result.shouldUpload()) {
                addBookShelfBooksToCloud();
            } else if (bean != null && bean.getList() != null && bean.getList().size() > 0) {
                // 网上有书架，标记需要拉取云书架
                AppPrefs.setPullCloudyShelf(getActivity(), true);
            } else {
                // 网上书架没有书，将本地书架图书加入推荐列表中
                saveBookShelfToRecommendBooks();
            }
        });

    }

    /**
     * Collects the ids of real books and skips ad and add-more tiles. An empty result saves
     * nothing, so ids stored earlier stay. The saved set is what addBookShelfBooksToCloud and
     * onViewHolderClick compare against.
     */
    final void saveBookShelfToRecommendBooks() {
        final Set<String> ids = new HashSet<>();
        for (BookShelfRenderObject obj : BookShelfStore.getInstance()
                .getRenderObjects()) {
            final BookShelfItem item = obj.bookShelfItem;
            if (item.isAd() || item.isAddMore()) {
                continue;
            }
            ids.add(item.getBookId() + "");
        }
        if (!ids.isEmpty()) {
            if (getActivity() == null) return;
            AppPrefs.saveRecommendBookIds(getActivity(), ids);
        }
    }

    /**
     * There is no filter, so the list holds the id of every render object in display order,
     * whatever its type.
     */
    public List<Integer> getBookIds() {
        final List<Integer> ids = new ArrayList<>();
        for (BookShelfRenderObject obj : BookShelfStore.getInstance().getRenderObjects()) {
            ids.add(obj.bookShelfItem.getBookId());
        }
        return ids;
    }

    /**
     * Posts a full redraw to the UI thread. A failure is logged and reported with
     * TabEventReporter.reportException.
     */
    public void refreshView() {
        try {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(() ->
                    mRecyclerViewAdapter.notifyDataSetChanged());
        } catch (Exception e) {
            e.printStackTrace();
            TabEventReporter.reportException(getActivity(), e);
        }
    }

    /**
     * entry.getKey() == bookId compares values, because the int operand forces the Integer key to
     * unbox.
     */
    private boolean isBookChecked(int bookId) {
        for (Map.Entry<Integer, BookShelfItem> entry : mCheckedBooks.entrySet()) {
            if (entry.getKey() == bookId) return true;
        }
        return false;
    }

    /**
     * Toggles one book in the selection and ignores ads. The add-more tile is kept out earlier, by
     * onViewHolderClick.
     */
    private void setBookCheckStatus(BookShelfItem bookShelfItem) {
        if (bookShelfItem.isAd()) return;
        int bookId = bookShelfItem.getBookId();
        if (isBookChecked(bookId)) {
            mCheckedBooks.remove(bookShelfItem.getBookId());
        } else {
            mCheckedBooks.put(bookId, bookShelfItem);
        }
        updateEditMenuInfo();
        mRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Any tap needs a stored user id, otherwise a login-error toast is shown. In edit mode, a tap
     * toggles selection (add-more tiles excepted). Outside it, a tap opens the book, throttled to
     * once per 2 seconds, and the add-more tile opens the book store tab.
     */
    private void onViewHolderClick(BookShelfItem bookShelfItem, RecyclerView.ViewHolder viewHolder) {
        if (bookShelfItem == null) return;
        if (getActivity() == null) return;
        if (TextUtils.isEmpty(AppPrefs.getUserId(getActivity()))) {
            Toast.makeText(getActivity(), "登录错误，请重新登录", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mEditMenu.getVisibility() == View.VISIBLE) {
            if (viewHolder instanceof AddMoreViewHolder) {

            } else {
                setBookCheckStatus(bookShelfItem);
            }
        } else {
            if (!bookShelfItem.isAd() && !bookShelfItem.isAddMore()
                    && System.currentTimeMillis() > canClickTime) {
                canClickTime = System.currentTimeMillis() + 2000;
                int bookId = bookShelfItem.getBookId();
                // The book's source maps to the event id used both for the click record and for
                // the trace below.
                final String recomSourceType = BookShelfStore
                        .getInstance().getEventId(bookShelfItem.getSource());
                BiEventRecorder.getInstance().record(recomSourceType, "click",
                        BiEventRecorder.getInstance().itemParams(bookId,
                                "20",
                                ""));
                Map<String, Object> params = new HashMap<>();
                params.put("keyBookId", bookId);

                // A read trace is attached only for books in the saved recommended set.
                Set<String> allRecommendBookId = AppPrefs.getRecommendBookIds(getActivity());
                if (allRecommendBookId != null && allRecommendBookId.contains(bookId + "")) {
                    params.put("keyIsTmpBookTrace", BiEventRecorder.getInstance()
                            .extendTrace("20",
                                    recomSourceType, bookId + ""));
                }
                CommonUtils.startActivityWithParams(getActivity(),
                        ReadActivity.class, params);
            } else if (bookShelfItem.isAddMore()) {
                CommonUtils.openLink(getActivity(), "evveza://tab/bookStore", "", "");
            }
        }
    }

    /**
     * Enters edit mode with the pressed book as the only selection. isEditMenuShow is set before
     * the redraw so every holder binds in edit mode. The 58dp bottom margin leaves room for the
     * menu.
     */
    public void onViewHolderLongClick(BookShelfItem bookShelfItem) {
        if (mEditMenu.getVisibility() == View.VISIBLE) {
            return;
        }

        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.bottomMargin = ReaderUtils.dp2px(EvveZaApplication.getContext(), 58);
        recyclerView.setLayoutParams(layoutParams);

        mCheckedBooks.clear();
        mCheckedBooks.put(bookShelfItem.getBookId(), bookShelfItem);
        mEditMenu.setVisibility(View.VISIBLE);
        updateBottomIconBottomMargin();
        EvveZaApplication.isEditMenuShow = true;
        mRecyclerViewAdapter.notifyDataSetChanged();
        editItem();
        updateEditMenuInfo();
    }

    private void editItem() {
        interactionListener.setTabBarVisibility(View.GONE);
        topBarRightLayout.setVisibility(View.GONE);
        topBarRightEditText.setVisibility(View.VISIBLE);
    }

    /**
     * Moves the bottom icon and floating ad up when the edit menu is shown: 21dp to 72dp and 29dp
     * to 80dp, both 51dp higher.
     */
    public void updateBottomIconBottomMargin() {
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) mBottomIcon.getLayoutParams();
        RelativeLayout.LayoutParams adLayoutParams =
                (RelativeLayout.LayoutParams) mFloatingAdContainer.getLayoutParams();
        if (getActivity() == null) return;
        if (mEditMenu.getVisibility() == View.GONE) {
            layoutParams.bottomMargin = ReaderUtils.dp2px(getActivity(), 21);
            adLayoutParams.bottomMargin = ReaderUtils.dp2px(getActivity(), 29);
        } else {
            layoutParams.bottomMargin = ReaderUtils.dp2px(getActivity(), 72);
            adLayoutParams.bottomMargin = ReaderUtils.dp2px(getActivity(), 80);
        }
        mBottomIcon.setLayoutParams(layoutParams);
        mFloatingAdContainer.setLayoutParams(adLayoutParams);

    }

    /**
     * ClickGuard drops rapid repeat calls. The position indexes the store directly, so it must be
     * in range.
     */
    public void readBook(int position, String type, String traceCode) {
        if (ClickGuard.isFastClick()) return;
        if (getActivity() == null) return;
        int bookId = BookShelfStore.getInstance().getItem(position).getBookId();
        Map<String, Object> params = new HashMap<>();
        params.put("keyBookId", bookId);
        params.put("keyIsTmpBookTrace", traceCode);
        CommonUtils.startActivityWithParams(getActivity(), ReadActivity.class, params);
    }

    /**
     * 打开更多
     *
     * @param button 按钮
     */
    public void popupOverflowMenu(View button) {
        if (getActivity() == null) return;
        BiEventRecorder.getInstance().record("20-8-1", "click", new HashMap<>());
        BiEventRecorder.getInstance().record("20-11-1", "show", new HashMap<>());
        final float alpha = 0.5f;
        setWindowAlpha(alpha);

        Rect mainRect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(mainRect);

        // The popup is placed just below the top bar: visible frame top plus bar height minus
        // 12dp. For example, with a top of 72px, a bar of 144px and 12dp equal to 36px, the offset
        // is 180px.
        int yOffset = mainRect.top + mTopBar.getHeight() + ReaderUtils.dp2px(getActivity(), -12);
        int xOffset = ReaderUtils.dp2px(getActivity(), 6);

        final View popupLayout = getLayoutInflater().inflate(R.layout.book_shelf_menu_layout, null);

        PopupWindow popWindow = new PopupWindow(popupLayout, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        // A transparent background drawable goes with setOutsideTouchable so a tap outside the
        // popup dismisses it.
        popWindow.setBackgroundDrawable(new ColorDrawable(0));
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popWindow.showAtLocation(button, Gravity.TOP | Gravity.END, xOffset, yOffset);
        popWindow.setOnDismissListener(() -> setWindowAlpha(1.0f));
        popupLayout.findViewById(R.id.menu_pop_cloud).setOnClickListener(v -> {
            BiEventRecorder.getInstance().record("20-11-1", "click", new HashMap<>());
            jumpCloudBookShelf();
            popWindow.dismiss();
        });
        View styleImgV = popupLayout.findViewById(R.id.menu_pop_bs_style_img);
        TextView styleTextV = popupLayout.findViewById(R.id.menu_pop_bs_style_title);
        final int shelfStyle = AppPrefs.getShelfStyle();
        if (shelfStyle == 1) {
            BiEventRecorder.getInstance().record("20-10-1", "show",
                    new HashMap<>());
            styleImgV.setBackgroundResource(R.drawable.bs_pop_caidanliebiao);
            styleTextV.setText("列表样式");
        } else {
            BiEventRecorder.getInstance().record("20-9-1", "show",
                    new HashMap<>());
            styleImgV.setBackgroundResource(R.drawable.bs_pop_caidangongge);
            styleTextV.setText("宫格样式");
        }
        // shelfStyle was read before the toggle, so the click event matches the new style. The
        // top-bar handler in onViewCreated reads the style after toggling instead.
        popupLayout.findViewById(R.id.menu_pop_bs_style).setOnClickListener(v -> {
            AppPrefs.toggleShelfStyle();
            if (shelfStyle == 1) {
                BiEventRecorder.getInstance().record("20-9-1", "click",
                        new HashMap<>());
            } else {
                BiEventRecorder.getInstance().record("20-10-1", "click",
                        new HashMap<>());
            }
            changeBookShelfShowStyle();
            popWindow.dismiss();
        });
    }

    public void setInteractionListener(InteractionListener mInteractionListener) {
        this.interactionListener = mInteractionListener;
    }

    /**
     * Passes the banner toggle and recommendations to the header, which renders them.
     */
    public void setBannerToggleData(final AdBannerToggle data, final BookShelfRecommend bookShelfRecommend,
                                    boolean requestBigAd) {
        mBookShelfHeader.bindData(data, bookShelfRecommend, requestBigAd);
    }

    /**
     * Changes the alpha of the whole activity window, not only this fragment's views.
     */
    public void setWindowAlpha(float alpha) {
        if (getActivity() == null) return;
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        layoutParams.alpha = alpha;
        getActivity().getWindow().setAttributes(layoutParams);
    }

    /**
     * Items come from BookShelfStore.getInstance(). The item type picks the holder and the style flag AppPrefs.getShelfStyle() picks grid
     * or list layouts. The adapter is replaced when the style changes.
     */
    public class BookShelfRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Position beyond the store's count gives -1, which matches no case in onCreateViewHolder.
         */
        @Override
        public int getItemViewType(int position) {
            if (position < BookShelfStore.getInstance().getCount()) {
                final BookShelfItem item
                        = BookShelfStore.getInstance().getItem(position);
                return item.getBookType();
            }
            return -1;
        }

        /**
         * The style is read when each holder is created, which is why a style change installs a
         * new adapter. Types 1 and 2 share the book holder, 3 is the ad and 5 is the add-more
         * tile.
         */
        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder result = null;
            final FragmentActivity activity = getActivity();
            final LayoutInflater from = LayoutInflater.from(activity);
            if (AppPrefs.getShelfStyle() == 1) {
                switch (viewType) {
                    case 1:
                    case 2:
                        result = new BookViewHolder(from.inflate(R.layout.fragment_book_shelf_item_book, parent, false), activity);
                        break;
                    case 3:
                        result = new BookShelfAdViewHolder(from.inflate(R.layout.fragment_book_shelf_item_ad, parent, false), activity);
                        break;
                    case 5:
                        result = new AddMoreViewHolder(from.inflate(R.layout.fragment_book_shelf_item_add_more, parent, false), activity);
                        break;
                }
            } else {
                switch (viewType) {
                    case 1:
                    case 2:
                        result = new BookViewHolderListStyle(from.inflate(R.layout.fragment_book_shelf_item_book_ll, parent, false), activity);
                        break;
                    case 3:
                        result = new BookShelfAdViewHolderListStyle(from.inflate(R.layout.fragment_book_shelf_item_ad_ll, parent, false), activity);
                        break;
                    case 5:
                        result = new AddMoreViewHolderListStyle(from.inflate(R.layout.fragment_book_shelf_item_add_more_ll, parent, false), activity);
                        break;
                }
            }
            return result;
        }

        /**
         * The checked state comes from mCheckedBooks by book id. Taps reach onViewHolderClick only
         * from book and add-more holders, and long presses reach edit mode only from book holders,
         * so ads never start edit mode.
         */
        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            final BookShelfRenderObject renderObject =
                    BookShelfStore.getInstance().getRenderObject(position);
            final boolean checked = (mCheckedBooks.containsKey(renderObject.bookShelfItem.getBookId()));
            ((BaseViewHolder) holder).renderView(renderObject,
                    EvveZaApplication.isEditMenuShow, checked,
                    new BaseViewHolder.ViewHolderListener() {
                        @Override
                        public void onClickListener(Object target, String tag, Object... arg) {
                            if (holder instanceof BookViewHolder
                                    || holder instanceof AddMoreViewHolder
                                    || holder instanceof BookViewHolderListStyle
                                    || holder instanceof AddMoreViewHolderListStyle) {
                                onViewHolderClick((BookShelfItem) target, holder);
                            }
                        }

                        @Override
                        public void onReadBtnClickListener(Object target, String tag, Object... arg) {
                        }

                        @Override
                        public void onLongClick(Object target, String tag, Object... arg) {
                            if (holder instanceof BookViewHolder
                                    || holder instanceof BookViewHolderListStyle) {
                                onViewHolderLongClick((BookShelfItem) target);
                            }
                        }
                    });
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }

        /**
         * Lets the holder react to being recycled through viewRecycled.
         */
        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            ((BaseViewHolder) holder).viewRecycled();
        }

        /**
         * The count is read live from the store on every call, so the list always matches the
         * store's current size.
         */
        @Override
        public int getItemCount() {
            return BookShelfStore.getInstance().getCount();
        }

        /**
         * The span lookup reads the style on every call, so after a toggle each cell takes 1 of 3
         * spans in style 1 and the full 3 spans otherwise.
         */
        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            final RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof GridLayoutManager) {
                GridLayoutManager layoutManager = (GridLayoutManager) lm;
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (AppPrefs.getShelfStyle() == 1) {
                            return 1;
                        }
                        return 3;
                    }
                });
            }
        }
    }

    /**
     * Last parsed recommend response. It is written on the request callback and read on the UI
     * thread by updateBannerInfo and the first-run listener.
     */
    public BookShelfRecommend bookShelfRecommend;
    /**
     * With the recommendations cached, only the listener runs, on the UI thread. Otherwise a
     * successful response may add third-group books and then asks for the banner toggle, whose
     * result runs the listener. A non-zero code or a failure never runs the listener.
     */
    public void getBookShelfRecommend(final boolean needReloadAd, final DownloadRecommendListener listener) {
        if (getActivity() == null) return;
        if (getBookRecommendInfoAlready) {
            getActivity().runOnUiThread(() -> {
                if (listener != null) {
                    listener.onSuccess();
                }
            });
            return;
        }
        ShelfApi.instance().getBookShelfRecommend(getActivity(), mBuiltinBookId, 2,
                getActivity().getPackageName(), CommonUtils.getChannelId(getActivity()),
                CommonUtils.getAppVersion(getActivity()),
                new ApiListener() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        if (response.getCode() == 0) {
                            bookShelfRecommend =
                                    CommonUtils.parseJson(response.getData(),
                                            BookShelfRecommend.class);
                            if (bookShelfRecommend == null) return;
                            final Activity activity = getActivity();
                            if (activity == null) return;
                            final String builtinFetchStyle = AppPrefs.getShelfRecommendStyle(activity);
                            final String strRecommendIds = AppPrefs.getRecommendBookList(activity);

                            // The stored ids are split on a literal "|", which is escaped because
                            // split takes a regex. For example, "12|34" gives "12" and "34".
                            final String[] ids = strRecommendIds.split("\\|");
                            final Set<String> recommendIds = new HashSet<>(Arrays.asList(ids));
                            try {
                                // Third-group books are added only after the built-in fetch and
                                // when the stored recommend style is "n".
                                if (AppPrefs.isBuiltinFetched(activity)
                                        && "n".equals(builtinFetchStyle)
                                        && bookShelfRecommend.getThirdGroup() != null
                                        && bookShelfRecommend.getThirdGroup().getList().size() > 0) {
                                    final BookInfo item = new BookInfo();
                                    for (int i = 0; i < bookShelfRecommend.getThirdGroup().getList().size(); i++) {
                                        final BookShelfRecommend.ThirdGroupBean.ThirdGroupItem itemBook =
                                                bookShelfRecommend.getThirdGroup().getList().get(i);
                                        item.setName(itemBook.getBookName());
                                        item.setSiteBookID(itemBook.getBookId());
                                        item.setImageUrl(itemBook.getBookCover());
                                        item.setCopyrightName(itemBook.getCopyrightName());
                                        item.setAuthor(itemBook.getAuthor());
                                        item.setSource(itemBook.getSource());
                                        item.setTips(itemBook.getTips());
                                        item.setChapterCount(itemBook.getChapterCount());
                                        // A book is skipped when it was recommended before or is
                                        // already on the shelf. A first chapter id that is not
                                        // numeric throws, and the catch below ends the loop
                                        // without the banner request.
                                        if (!recommendIds.contains(item.getSiteBookID() + "")) {
                                            final int firstChapterId =
                                                    Integer.parseInt(itemBook.getFirstChapterId());
                                            if (!BookShelfStore.getInstance().contains(
                                                    item.getSiteBookID())) {
                                                BookShelfStore.getInstance()
                                                        .putBook(item, firstChapterId, true,
                                                                true,
                                                                true);
                                                // Redraws after each added book, so the shelf fills
                                                // in one book at a time.
                                                onRefresh();
                                                // The stored recommended set is extended by this id,
                                                // or started if none exists, and saved only when the
                                                // id was new.
                                                Set<String> newIds =
                                                        AppPrefs.getRecommendBookIds(
                                                                getActivity());
                                                if (newIds == null) {
                                                    newIds = new HashSet<>();
                                                }
                                                final boolean added = newIds.add(item
                                                        .getSiteBookID() + "");
                                                if (added) {
                                                    AppPrefs.saveRecommendBookIds(getActivity(),
                                                            newIds);
                                                }
                                                ShelfReporter.reportRecommend(getActivity(), "103",
                                                        "show",
                                                        item.getSiteBookID(), "0");
                                                AppPrefs.labelRecommendBook(getActivity(),
                                                        itemBook.getBookId() + "", "1",
                                                        itemBook.getIconUrl());
                                            }
                                        }
                                    }
                                }
                                // 获取banner广告
                                getShelfBannerToggle(needReloadAd, listener);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onFailure(int errCode, String message) {
                    }
                });
    }

    /**
     * Every outcome leads to updateBannerInfo, with null data when the code is non-zero or the
     * request fails, so once recommendations arrive the listener is always reached.
     */
    private void getShelfBannerToggle(final boolean needReloadAd, final DownloadRecommendListener listener) {
        if (getActivity() == null) return;
        ShelfApi.instance().getShelfBannerToggle(getActivity(), 2, getActivity().getPackageName(),
                CommonUtils.getChannelId(getActivity()), CommonUtils.getAppVersion(getActivity()),
                new ApiListener() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        if (response.getCode() == 0) {
                            final AdBannerToggle data = CommonUtils.parseJson(response.getData(),
                                    AdBannerToggle.class);
                            updateBannerInfo(data, needReloadAd, listener);
                        } else {
                            updateBannerInfo(null, needReloadAd, listener);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String message) {
                        updateBannerInfo(null, needReloadAd, listener);
                    }
                });
    }

    /**
     * Marks the recommendations as fetched, binds the header, runs the listener, then asks the
     * host for a dialog of type "2" or "1" depending on EvveZaApplication.checkTabIndex.
     */
    private void updateBannerInfo(AdBannerToggle data, boolean needReloadAd, DownloadRecommendListener listener) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            // 标记推荐信息已获取
            getBookRecommendInfoAlready = true;
            setBannerToggleData(data, bookShelfRecommend, needReloadAd);
            if (listener != null) listener.onSuccess();

            if (EvveZaApplication.checkTabIndex == 2) {
                interactionListener.showDialog(bookShelfRecommend, "2");
            } else {
                interactionListener.showDialog(bookShelfRecommend, "1");
            }
        });
    }

    /**
     * Tapping the view retries: before the first built-in fetch it clears mHaveGetBuiltinBook and
     * fetches again; after it, it hides the view and rechecks the shelf.
     */
    private void showNoNetView() {
        mNoNetContentView.setVisibility(View.VISIBLE);
        mNoNetContentView.setOnClickListener(view -> {
            if (getActivity() == null) return;
            if (!AppPrefs.isBuiltinFetched(getActivity())) {
                mHaveGetBuiltinBook = false;
                checkBuiltinBook();
            } else {
                mNoNetContentView.setVisibility(View.GONE);
                checkShelfBookState();
            }
        });
    }

    /**
     * onSuccess is always called on the UI thread.
     */
    public interface DownloadRecommendListener {
        void onSuccess();
    }

    /**
     * The host must set this before onViewCreated finishes and before edit mode is used;
     * cancelEditItem, editItem, updateBannerInfo and the first-run dialog call it without a null
     * check.
     */
    public interface InteractionListener {
        void showDialog(BookShelfRecommend bookShelfRecommend, String dialogType);

        void showNewUserDialog(BookShelfRecommend.SixthGroupBean.SixthGroupItem listBeanXXXX);

        void setTabBarVisibility(int visibility);
    }
}
