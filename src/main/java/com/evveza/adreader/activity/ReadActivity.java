/*
 * Runs one reading session of a single book. openBook turns the intent's id into a shelf item, or
 * into a new unshelved item seeded from the reading history. onCreate then loads the settings,
 * builds the menu and the page loader, and opens the first chapter once the page view has been
 * laid out. The activity is the callback target of the page loader, the page view's touches, the
 * catalogue and the recharge flow, and it routes their requests back to the shared pageLoader;
 * callbacks that can arrive late check that pageLoader has not been nulled by onDestroy. The
 * current theme number, a 1-based index into THEMES, is applied in one place to the page, loader,
 * coin badge and catalogue. Every pause saves the reading position and pauses the reading timer,
 * which resumes with the activity.
 */
package com.evveza.adreader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.NetworkUtils;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.bean.book.Book;
import com.evveza.adreader.bean.book.BookDetailFull;
import com.evveza.adreader.model.BookReadHistoryItem;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.service.api.BookApi;
import com.evveza.adreader.service.api.ChapterApi;
import com.evveza.adreader.service.api.ReadApi;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.service.readHistory.BookReadHistoryEngine;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.util.ReaderUtils;
import com.evveza.adreader.view.ReaderPage.ChapterCatalogView;
import com.evveza.adreader.view.ReaderPage.paging.BasePageLoader;
import com.evveza.adreader.view.ReaderPage.paging.FloatCoinView;
import com.evveza.adreader.view.ReaderPage.paging.PageCallback;
import com.evveza.adreader.view.ReaderPage.paging.PageView;
import com.evveza.adreader.view.ReaderPage.paging.PayingView;
import com.evveza.adreader.view.ReaderPage.paging.ReadTimer;
import com.evveza.adreader.view.ReaderPage.paging.RecomView;
import com.evveza.adreader.view.ReaderPage.paging.ScreenAdView;
import com.evveza.adreader.view.dlg.ProgressDlg;
import com.evveza.adreader.view.listener.SpeechSetListener;
import com.evveza.adreaderwp.R;
import com.umeng.umzid.pro.BookEvent;
import com.umeng.umzid.pro.BookShelfManager;
import com.umeng.umzid.pro.ChapterPositionEvent;
import com.umeng.umzid.pro.RechargeManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.Map;

import app.landevex.BookCoverCache;
import app.landevex.SpeechPrefs;
import app.reader.bookmark.MarkEngine;

/**
 * The reader. Opened with the extras keyBookId (an int, or its text from the listening page),
 * keyChapterId (optional: the chapter to open), keyIsTmpBook (the book is read without being on
 * the shelf), keyIsTmpBookTrace (the path that led to the book) and keyFrom ("speech" opens the
 * book at the listening position).
 * <p>
 * Hosts PageView with the page loader (PageFactory over BasePageLoader); the overlays the loader
 * moves with the pages (book cover, screen ad, paywall, chapter-end recommendation); the menu
 * (catalogue, text size, colours and night, page turn, progress, bookmarks, listening) that a tap
 * in the middle of the page shows; and the coin badge of the reading-time reward.
 */
public class ReadActivity extends AppCompatActivity implements PageCallback, PageView.TouchListener,
        SpeechSetListener.Callback, RechargeManager.Callback, ChapterCatalogView.CatalogCallback {

    public static final String KEY_BOOK_ID = "keyBookId";
    public static final String KEY_CHAPTER_ID = "keyChapterId";
    public static final String KEY_IS_TMP_BOOK = "keyIsTmpBook";
    public static final String KEY_IS_TMP_BOOK_TRACE = "keyIsTmpBookTrace";
    public static final String KEY_FROM = "keyFrom";

    /**
     * Set when the chapter-end recommendation opened a book, so the next recommendation page is
     * not shown right away.
     */
    public static boolean isReadBookClick;

    /**
     * The menu buttons change the size in steps of 2, and changeFontSize clamps every result into
     * this range.
     */
    private static final int MIN_FONT_SIZE = 12;
    private static final int MAX_FONT_SIZE = 30;
    private static final int DEFAULT_FONT_SIZE = 18;
    /**
     * Held in dp in the settings and converted to pixels with dp2px before it reaches the loader.
     */
    private static final int DEFAULT_LINE_SPACE_DP = 10;

    /**
     * Colour themes 1 to 6 (background, text, accent); theme 2 is the parchment skin, theme 6 the
     * night theme. The paywall's texts take the accent, so by day it reads on the background.
     */
    private static final int[][] THEMES = {
            {0xFFCEEAD3, 0xFF2B3A2F, 0xFF3E6B4C},
            {0xFFF6EDD6, 0xFF4A3B27, 0xFF80622A},
            {0xFFF5F5F5, 0xFF333333, 0xFF767676},
            {0xFFF4E1E7, 0xFF3F2A30, 0xFF8A4F5A},
            {0xFF393431, 0xFFB5B5B5, 0xFF5C5C5C},
            {0xFF1B1B1B, 0xFF5F5F5F, 0xFF484848},
    };
    /**
     * Theme numbers are 1-based, so every lookup reads THEMES[theme - 1]; only the night theme is
     * left out of the menu's swatches.
     */
    private static final int THEME_SKIN = 2;
    private static final int THEME_NIGHT = 6;
    /**
     * The index of each name is the mode number given to setFlipMode; mode 4 is the one the ad
     * config reports as scroll mode.
     */
    private static final String[] FLIP_MODE_NAMES = {"覆盖", "平移", "仿真", "滑动", "滚动"};

    private PageView pageView;
    private BasePageLoader pageLoader;
    /**
     * Chapter ids here are absolute and begin at bookId + 1, which is why openBook and
     * getDLCurrentChapterId compare chapter ids against the book id.
     */
    private BookShelfItem book;
    /**
     * True for a book that is not on the shelf; saveProgress then skips the shelf update.
     */
    private boolean tmpBook;
    private String from;
    private String trace;

    private View menuTop;
    private View menuBottom;
    private TextView menuTitle;
    private TextView bookmarkButton;
    private TextView fontSizeView;
    private TextView nightButton;
    private SeekBar progressBar;
    private FrameLayout catalogContainer;
    private ChapterCatalogView catalogView;
    private ViewGroup adBannerRoot;
    private FloatCoinView floatCoinView;

    private ReadSettingInfo settings;
    /**
     * theme is the theme on screen. dayTheme is the last day swatch picked in this activity and is
     * restored when night mode is switched off. Both start at 3, and dayTheme is not read back
     * from the settings.
     */
    private int theme = 3;
    private int dayTheme = 3;
    private ReadTimer readTimer;
    /**
     * Created lazily by readProgressDlg and dismissed in onDestroy.
     */
    private ProgressDlg progressDlg;

    /**
     * The battery level (as BatteryView reads it) for the page's status line, which is redrawn.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The battery percentage is level * 100 / scale, e.g. level 45 of scale 100 gives 45;
            // a missing level gives 0.
            pageLoader.setTextMargin(intent.getIntExtra("level", 0) * 100 / intent.getIntExtra("scale", 100));
            pageView.drawCurrentPage(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);
        // A missing or unparsable book id ends the activity before anything else is built, so
        // later code can assume book is set.
        if (!openBook(getIntent())) {
            finish();
            return;
        }
        settings = SpeechPrefs.getReadSettingInfo(this);
        if (settings == null) {
            settings = new ReadSettingInfo();
        }
        // A font size of 0 or less marks settings that were never saved, so the defaults are
        // filled in: size 18, 10 dp line space and flip mode 1.
        if (settings.getFontSize() <= 0) {
            settings.setFontSize(DEFAULT_FONT_SIZE);
            settings.setLineSpace(DEFAULT_LINE_SPACE_DP);
            settings.setFlipPageMode(1);
        }
        if (settings.isNight()) {
            theme = THEME_NIGHT;
        }

        // initMenu must run before initPages, because applyTheme inside initPages writes to
        // nightButton. floatCoinView does not exist yet at that point, which is why applyTheme
        // checks it for null and initReadTimer styles the badge itself.
        initMenu();
        initPages();
        // Registered only after the loader and page view exist, because onReceive uses both.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        initReadTimer();
        EventBus.getDefault().register(this);
        // The user's VIP state for the book (it decides the ad-free reading).
        ReadApi.instance().getUserReadConfig(this, book.getBookId(), null);
        // The book opens once the page view has its size.
        pageView.post(this::openChapter);
    }

    /**
     * Finds the book of the intent: the shelf's own item, else (a book read without the shelf) a
     * new item at the position the history kept, else at its first chapter.
     */
    private boolean openBook(Intent intent) {
        // The id arrives either as an int extra or as text; "  42 " parses to 42, while "abc"
        // leaves 0 and the method returns false.
        int bookId = intent.getIntExtra(KEY_BOOK_ID, 0);
        if (bookId == 0) {
            String text = intent.getStringExtra(KEY_BOOK_ID);
            if (!TextUtils.isEmpty(text)) {
                try {
                    bookId = Integer.parseInt(text.trim());
                } catch (NumberFormatException e) {
                    bookId = 0;
                }
            }
        }
        if (bookId <= 0) {
            return false;
        }
        from = intent.getStringExtra(KEY_FROM);
        trace = intent.getStringExtra(KEY_IS_TMP_BOOK_TRACE);
        // This extra is only kept for a book found on the shelf; a book missing from the shelf is
        // always treated as unshelved.
        tmpBook = intent.getBooleanExtra(KEY_IS_TMP_BOOK, false);
        book = BookShelfManager.getInstance().getBookShelfItem(bookId);
        if (book == null) {
            tmpBook = true;
            book = new BookShelfItem();
            book.setBookId(bookId);
            // Until history says otherwise, an unshelved book starts at its first chapter, bookId
            // + 1, for both reading and listening.
            book.setChapterIndex(bookId + 1);
            book.setListenChapterIndex(bookId + 1);
            for (BookReadHistoryItem item : new BookReadHistoryEngine(this).getHistoryList()) {
                if (item.getBookId() == bookId) {
                    book.setBookName(item.getBookName());
                    book.setAuthor(item.getAuthor());
                    book.setCopyrightName(item.getCopyrightName());
                    book.setChapterCount(item.getChapterCount());
                    // A history position is taken only if it is a real chapter id above the book
                    // id; otherwise the first chapter stays.
                    if (item.getChapterIndex() > bookId) {
                        book.setChapterIndex(item.getChapterIndex());
                        book.setDisplayOffset(item.getDisplayOffset());
                    }
                    break;
                }
            }
            loadBookInfo(bookId);
        }
        int chapterId = intent.getIntExtra(KEY_CHAPTER_ID, 0);
        // An explicit chapter overrides both the shelf and the history position and opens at
        // offset 0, with offset type 1 passed as is.
        if (chapterId > bookId) {
            book.setChapterIndex(chapterId);
            book.setDisplayOffset(0);
            book.setOffsetType(1);
        }
        return true;
    }

    /**
     * A book read without the shelf has no name yet: the book's details give it.
     */
    private void loadBookInfo(int bookId) {
        Map<String, String> params = new HashMap<>();
        params.put("bookId", String.valueOf(bookId));
        params.put("trace", trace == null ? "" : trace);
        BookApi.instance().getBookDetail(this, params, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                // Only code 0 is used; a failed or empty reply leaves the name and counts that the
                // history supplied.
                if (response.getCode() != 0) {
                    return;
                }
                BookDetailFull detail = CommonUtils.parseJson(response.getData(), BookDetailFull.class);
                Book info = detail == null ? null : detail.getBook();
                if (info == null) {
                    return;
                }
                // The book and the title view are only changed on the UI thread. The chapter count
                // only ever grows, so a smaller server count cannot shrink what history recorded.
                runOnUiThread(() -> {
                    book.setBookName(info.getBookName());
                    book.setAuthor(info.getAuthorName());
                    book.setCopyrightName(info.getCopyrightName());
                    book.setFullFlag(info.getFullFlag());
                    if (info.getChapterCount() > book.getChapterCount()) {
                        book.setChapterCount(info.getChapterCount());
                    }
                    // Covers a reply that lands before initMenu has looked up the title view.
                    if (menuTitle != null) {
                        menuTitle.setText(book.getBookName());
                    }
                });
            }

            @Override
            public void onFailure(int errCode, String responseErr) {
            }
        });
    }

    private void initPages() {
        pageView = findViewById(R.id.read_page_view);
        pageView.setTouchListener(this);
        ViewGroup root = findViewById(R.id.read_root);
        ViewGroup cover = findViewById(R.id.read_cover);
        ScreenAdView adContainer = findViewById(R.id.read_ad_container);
        PayingView payingView = findViewById(R.id.read_paying);
        RecomView recommendView = findViewById(R.id.read_recommend);
        // One config is shared by the ad container and the recommendation view. Its null checks
        // cover queries made before getPageLoader has returned or after onDestroy has cleared the
        // loader.
        ScreenAdView.ConfigListener config = new ScreenAdView.ConfigListener() {
            @Override
            public boolean isAdCanFlip() {
                return true;
            }

            @Override
            public boolean isAdConfigEmpty() {
                return pageLoader == null || !pageLoader.isAdEnabled();
            }

            @Override
            public boolean isScrollFlipMode() {
                return pageLoader != null && pageLoader.getFlipMode() == 4;
            }
        };
        adContainer.setConfigListener(config);
        adContainer.setTouchEventListener(pageView);
        recommendView.setConfigListener(config);
        recommendView.setTouchEventListener(pageView);
        payingView.setTouchEventListener(pageView);

        pageLoader = pageView.getPageLoader(book, root, cover, adContainer, payingView, recommendView,
                findViewById(R.id.read_scrolling_bg), findViewById(R.id.read_foreground),
                (ImageView) findViewById(R.id.read_header), (ImageView) findViewById(R.id.read_tail));
        pageLoader.setTextSize(settings.getFontSize());
        // The line space setting, converted from dp to pixels, is what the loader receives here.
        pageLoader.setPageFontSize(ReaderUtils.dp2px(this, settings.getLineSpace()));
        pageLoader.setFlipMode(settings.getFlipPageMode());
        applyTheme();
        recommendView.loadRecommend(book.getBookId());
    }

    private void openChapter() {
        // The posted call can run after the activity started finishing or after onDestroy cleared
        // the loader, so it does nothing then.
        if (pageLoader == null || isFinishing()) {
            return;
        }
        pageLoader.openChapter(book, from);
        // Syncs the catalogue with the chapter just opened, if it is already showing.
        refreshChapter(false);
    }

    private void initReadTimer() {
        floatCoinView = findViewById(R.id.read_float_coin);
        floatCoinView.setCoinsPrompt(findViewById(R.id.read_coin_prompt));
        // Styled here because the applyTheme run from initPages happened before this view was
        // looked up.
        floatCoinView.updateCoinStyle(theme, THEMES[theme - 1][0], THEMES[theme - 1][2]);
        readTimer = new ReadTimer(this, new ReadTimer.ReadTimerListener() {
            @Override
            public boolean isUserBind() {
                return floatCoinView.isUserBound();
            }

            @Override
            public void onTick(int progress, int coins) {
                floatCoinView.addCoins(progress, coins);
            }

            @Override
            public void onStart() {
                floatCoinView.show();
            }

            @Override
            public void onFinish() {
                floatCoinView.hide();
            }
        });
    }

    private void initMenu() {
        menuTop = findViewById(R.id.read_menu_top);
        menuBottom = findViewById(R.id.read_menu_bottom);
        menuTitle = findViewById(R.id.read_menu_title);
        bookmarkButton = findViewById(R.id.read_menu_bookmark);
        fontSizeView = findViewById(R.id.read_menu_font_size);
        nightButton = findViewById(R.id.read_menu_night);
        progressBar = findViewById(R.id.read_menu_progress);
        catalogContainer = findViewById(R.id.read_catalog_container);
        adBannerRoot = findViewById(R.id.read_ad_banner);
        menuTitle.setText(book.getBookName());
        fontSizeView.setText(String.valueOf(settings.getFontSize()));

        findViewById(R.id.read_menu_back).setOnClickListener(v -> finish());
        // The button label is refreshed right after the toggle so it always names the opposite
        // action.
        bookmarkButton.setOnClickListener(v -> {
            pageLoader.toggleBookmark();
            refreshBookmarkButton();
        });
        findViewById(R.id.read_menu_listen).setOnClickListener(v -> {
            // The position is saved before leaving, so the listening page starts from the chapter
            // now shown.
            pageLoader.saveRecord();
            SpeechActivity.start(this, book.getBookId(), book.getChapterIndex(), book.getBookName(),
                    ReadActivity.class.getSimpleName(), null);
        });
        findViewById(R.id.read_menu_prev_chapter).setOnClickListener(v -> pageLoader.flipToPrevChapter());
        findViewById(R.id.read_menu_next_chapter).setOnClickListener(v -> pageLoader.flipToNextChapter());
        findViewById(R.id.read_menu_font_smaller).setOnClickListener(v -> changeFontSize(-2));
        findViewById(R.id.read_menu_font_larger).setOnClickListener(v -> changeFontSize(2));
        nightButton.setOnClickListener(v -> {
            // Toggles night: if night is on it turns off, and theme falls back to dayTheme;
            // otherwise theme becomes the night theme.
            settings.setNight(theme != THEME_NIGHT);
            settings.save(this);
            theme = settings.isNight() ? THEME_NIGHT : dayTheme;
            applyTheme();
        });
        findViewById(R.id.read_menu_catalog).setOnClickListener(v -> showCatalog());
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the final thumb position jumps, so dragging does not load pages on every
                // step.
                pageLoader.skipToProgress(seekBar.getProgress());
            }
        });

        LinearLayout themes = findViewById(R.id.read_menu_themes);
        // Builds one coloured swatch for each day theme 1 to 5; the night theme is reached only
        // through the night button.
        for (int i = 1; i < THEME_NIGHT; i++) {
            final int id = i;
            TextView item = menuItem(themes, "");
            item.setBackgroundColor(THEMES[i - 1][0]);
            item.setOnClickListener(v -> {
                // Choosing a swatch also records it as the day theme and switches night mode off.
                dayTheme = id;
                theme = id;
                settings.setNight(false);
                settings.save(this);
                applyTheme();
            });
        }
        LinearLayout flipModes = findViewById(R.id.read_menu_flip_modes);
        for (int i = 0; i < FLIP_MODE_NAMES.length; i++) {
            final int mode = i;
            menuItem(flipModes, FLIP_MODE_NAMES[i]).setOnClickListener(v -> setFlipMode(mode));
        }
    }

    private TextView menuItem(LinearLayout parent, String text) {
        TextView item = new TextView(this);
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(0xFFFFFFFF);
        int padding = ReaderUtils.dp2px(this, 8);
        item.setPadding(padding, padding, padding, padding);
        // Weight 1 with zero width spreads the items evenly across the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(padding / 2, padding / 2, padding / 2, padding / 2);
        parent.addView(item, params);
        return item;
    }

    private void changeFontSize(int step) {
        // The new size is clamped to 12..30; e.g. 30 + 2 clamps back to 30, equals the current
        // size and returns without saving or relaying out.
        int size = Math.max(MIN_FONT_SIZE, Math.min(MAX_FONT_SIZE, settings.getFontSize() + step));
        if (size == settings.getFontSize()) {
            return;
        }
        settings.setFontSize(size);
        settings.save(this);
        fontSizeView.setText(String.valueOf(size));
        pageLoader.setTextSize(size);
    }

    /**
     * Turns pages with flip mode 0 cover, 1 turn, 2 simulation, 3 slide or 4 scroll.
     */
    public void setFlipMode(int mode) {
        settings.setFlipPageMode(mode);
        settings.save(this);
        pageLoader.setFlipMode(mode);
    }

    private void applyTheme() {
        int[] colors = THEMES[theme - 1];
        boolean night = theme == THEME_NIGHT;
        pageView.setBgColor(colors[0]);
        // The loader gets background, text and accent, plus flags for the night and parchment
        // themes.
        pageLoader.setColor(colors[0], colors[1], colors[2], night, theme == THEME_SKIN);
        nightButton.setText(night ? R.string.read_menu_day : R.string.read_menu_night);
        // Both views may not exist yet: the badge during onCreate, and the catalogue until it is
        // first opened.
        if (floatCoinView != null) {
            floatCoinView.updateCoinStyle(theme, colors[0], colors[2]);
        }
        if (catalogView != null) {
            catalogView.applyTheme(theme, colors[1], night);
        }
    }

    private void refreshBookmarkButton() {
        bookmarkButton.setText(pageLoader.hasBookmark() ? R.string.read_menu_bookmark_remove
                : R.string.read_menu_bookmark_add);
    }

    private boolean isMenuShowing() {
        return menuTop.getVisibility() == View.VISIBLE;
    }

    private void showMenu() {
        menuTitle.setText(book.getBookName());
        // The loader's progress is truncated to an int for the seek bar.
        progressBar.setProgress((int) pageLoader.getProgress());
        refreshBookmarkButton();
        menuTop.setVisibility(View.VISIBLE);
        menuBottom.setVisibility(View.VISIBLE);
        // Raised so the menus sit above the overlays the loader moves over the page.
        menuTop.bringToFront();
        menuBottom.bringToFront();
    }

    private void hideMenu() {
        menuTop.setVisibility(View.GONE);
        menuBottom.setVisibility(View.GONE);
    }

    private void showCatalog() {
        hideMenu();
        // The catalogue is built once and then reused. It is themed at creation because applyTheme
        // skips it while it is null.
        if (catalogView == null) {
            catalogView = new ChapterCatalogView(this, book.getBookId(), book.getChapterIndex());
            catalogView.setCatalogListener(this);
            catalogContainer.addView(catalogView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            catalogView.applyTheme(theme, THEMES[theme - 1][1], theme == THEME_NIGHT);
        }
        // Each time it opens, the catalogue scrolls to the chapter being read.
        catalogView.jumpToChapter(book.getChapterIndex(), false);
        catalogContainer.setVisibility(View.VISIBLE);
        catalogContainer.bringToFront();
    }

    private void hideCatalog() {
        catalogContainer.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back closes the catalogue first, then the menu, and only then leaves the reader. The
        // null checks cover an activity whose onCreate ended before initMenu.
        if (catalogContainer != null && catalogContainer.getVisibility() == View.VISIBLE) {
            hideCatalog();
            return;
        }
        if (menuTop != null && isMenuShowing()) {
            hideMenu();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both may be missing when onCreate ended early.
        if (pageLoader != null) {
            pageLoader.resume();
        }
        if (readTimer != null) {
            readTimer.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (readTimer != null) {
            readTimer.pause();
        }
        if (pageLoader != null) {
            // The loader is paused before the position is saved; the save runs on every pause, so
            // leaving the app keeps the place.
            pageLoader.pause();
            saveProgress();
        }
    }

    @Override
    protected void onDestroy() {
        // Registration happens only after a successful openBook, so an early finish may have
        // nothing to unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (readTimer != null) {
            readTimer.stop();
        }
        if (progressDlg != null) {
            progressDlg.dismiss();
        }
        // The receiver was registered only after the loader was built, so a non-null loader also
        // means there is a receiver to unregister. Clearing the field makes later callbacks such
        // as buySucceed and onChapterPosition do nothing.
        if (pageLoader != null) {
            unregisterReceiver(batteryReceiver);
            pageLoader.closeBook();
            pageLoader = null;
        }
        super.onDestroy();
    }

    /**
     * The reading position goes to the history, the shelf and the cloud shelf.
     */
    private void saveProgress() {
        pageLoader.saveRecord();
        if (!tmpBook) {
            // The value 1 is passed to the shelf update as is, alongside the chapter and display
            // offset.
            BookShelfManager.getInstance().updateReadPosition(book.getBookId(), book.getChapterIndex(), 1,
                    book.getDisplayOffset());
        }
    }

    // ------------------------------------------------------------------ for ChapterApi and the paywall

    /**
     * The dialog the chapter downloads show while they wait for the server.
     */
    public ProgressDlg readProgressDlg() {
        // Returns null once the activity is finishing, so callers must handle null; otherwise the
        // same dialog is reused.
        if (isFinishing()) {
            return null;
        }
        if (progressDlg == null) {
            progressDlg = new ProgressDlg(this);
        }
        return progressDlg;
    }

    /**
     * The newest chapter was downloaded: the book has this many chapters now.
     */
    public void setLatestChapterCount(int count) {
        // The count only grows; e.g. 120 against 118 updates the book and the shelf, while 110
        // changes nothing.
        if (count > book.getChapterCount()) {
            book.setChapterCount(count);
            BookShelfManager.getInstance().updateChapterCount(book.getBookId(), count);
        }
    }

    /**
     * The paid chapter on screen may be opened now (bought, or unlocked by a video): it is loaded
     * again from the server.
     */
    @Override
    public void buySucceed() {
        // Posted to the UI thread because the callback may arrive on another thread, and the
        // loader may have been cleared by then.
        runOnUiThread(() -> {
            if (pageLoader != null) {
                pageLoader.buySucceed();
            }
        });
    }

    /**
     * A recharge opened from the paywall ended: the chapter is bought with the new balance.
     */
    @Override
    public void onRechargeResult(boolean fromBuy, boolean autoBuy) {
        // The auto-buy choice is stored before the chapter is reloaded, so the reload uses it.
        ChapterApi.instance().setAutoBuy(autoBuy);
        buySucceed();
    }

    // ------------------------------------------------------------------ PageCallback

    /**
     * Turning past the last page of the book opens the end-of-book recommendations.
     */
    @Override
    public void goRecommend() {
        // The end-of-book page address is formatted with the book id.
        WebViewActivity.show(this, String.format(ActionUrl.URL_RECOMMEND_END_PAGE, book.getBookId()),
                "read", "");
    }

    /**
     * A chapter not on the device needs the network.
     */
    @Override
    public boolean isCanFlipChapter(int bookId, int chapterId) {
        // A chapter can be turned to when the device is online or when that chapter is stored
        // locally for this book.
        return NetworkUtils.isConnected() || BookCoverCache.isCached(this, bookId, chapterId);
    }

    @Override
    public void hideAdBannerRootContainer() {
        adBannerRoot.setVisibility(View.GONE);
    }

    @Override
    public void showAdBannerRootContainer() {
        adBannerRoot.setVisibility(View.VISIBLE);
    }

    /**
     * Another chapter is on screen.
     */
    @Override
    public void refreshChapter(boolean toChangeBgTheme) {
        // Only a visible catalogue is moved; a hidden one is moved anyway the next time
        // showCatalog opens it.
        if (catalogView != null && catalogContainer.getVisibility() == View.VISIBLE) {
            catalogView.jumpToChapter(book.getChapterIndex(), false);
        }
    }

    @Override
    public boolean isTmpBook() {
        return tmpBook;
    }

    // ------------------------------------------------------------------ PageView.TouchListener

    @Override
    public boolean onTouch() {
        // A touch while the menu is open only closes the menu and returns false; any other touch
        // counts as reading activity for the timer and returns true.
        if (isMenuShowing()) {
            hideMenu();
            return false;
        }
        if (readTimer != null) {
            readTimer.heartbeat();
        }
        return true;
    }

    @Override
    public void center() {
        showMenu();
    }

    @Override
    public void prePage() {
        // Page turns in either direction also count as reading activity for the reading-time
        // reward.
        if (readTimer != null) {
            readTimer.heartbeat();
        }
    }

    @Override
    public void nextPage() {
        if (readTimer != null) {
            readTimer.heartbeat();
        }
    }

    @Override
    public void cancel() {
    }

    // ------------------------------------------------------------------ ChapterCatalogView.CatalogCallback

    @Override
    public void gotoChapter(int chapterID) {
        hideCatalog();
        pageLoader.gotoChapter(chapterID);
    }

    /**
     * The last chapter of the unbroken run of downloaded chapters from the first one.
     */
    @Override
    public int getDLCurrentChapterId() {
        int bookId = book.getBookId();
        int last = bookId;
        // The scan checks at most chapterCount chapters. E.g. book 1000 with 3 chapters, where
        // 1001 and 1002 are stored but 1003 is not, returns 1002; if none is stored it returns the
        // book id itself.
        int end = bookId + Math.max(book.getChapterCount(), 0);
        while (last < end && BookCoverCache.isCached(this, bookId, last + 1)) {
            last++;
        }
        return last;
    }

    @Override
    public boolean isFinished() {
        // A full flag of 1 marks a finished book; the flag is set from the book details or comes
        // with the shelf item.
        return book.getFullFlag() == 1;
    }

    @Override
    public MarkEngine getMarkEngine() {
        return pageLoader.getBookmarkManager();
    }

    @Override
    public void gotoMark(int id) {
        hideCatalog();
        pageLoader.gotoMark(id);
    }

    // ------------------------------------------------------------------ events

    /**
     * A new chapter list moved the reading position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChapterPosition(ChapterPositionEvent event) {
        // Events for other books are ignored, and a negative offset is clamped to 0.
        if (event.bookId == book.getBookId() && pageLoader != null) {
            pageLoader.gotoChapter(event.chapterId, Math.max(event.offset, 0));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookGone(BookEvent event) {
        // Only a notice is shown; the reader stays open on the pages it already has.
        if (event.bookId == book.getBookId()) {
            Toast.makeText(this, R.string.read_book_gone, Toast.LENGTH_SHORT).show();
        }
    }
}
