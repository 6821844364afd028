/*
 * Fills one chapter-end slot in the reader with either a recommended book from a server list or a
 * chapter-end ad, and can also show a reward-video entry. loadRecommend fetches and stores the
 * list. The page code then calls judgeRecommendation to decide whether the current chapter gets
 * the slot, which may also preload the ad. chooseRecommendBook then picks ad or book, and
 * showRecommendBook rotates through the list. Chapters that received the slot are remembered
 * through setChapterRecommended. The config and touch listeners must be set before touches arrive,
 * because onInterceptTouchEvent uses both.
 */
package com.evveza.adreader.view.ReaderPage.paging;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.NetworkUtils;
import com.evveza.adreader.activity.BookDetailActivity;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.bean.chapter.ChapterRecommend;
import com.evveza.adreader.bean.chapter.ChapterRecommend.RecomBookBean;
import com.evveza.adreader.service.api.ChapterApi;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.util.ReaderUtils;
import com.evveza.adreaderwp.R;

import com.bumptech.glide.Glide;
import app.ad.screen.ChapterEndAd;
import app.ad.screen.RewardVideoAd;
import ad.view.manager.AdLoader;
import app.reader.ad.core.stats.AdStatsReporter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecomView extends RelativeLayout {
    private View chapterEndMask;
    private ChapterEndAd chapterEndAd;
    private RewardVideoAd adRewardListener;
    private RelativeLayout adEndWrapper;
    private ViewGroup recommendContainer;
    private ImageView bookImage;
    private TextView bookNameView;
    private TextView bookAuthorView;
    private TextView bookCategoryView;
    private TextView bookReadersView;
    private TextView bookIntroView;
    private ViewGroup adEndContainer;
    private ChapterRecommend recommendData;
    /**
     * lastChapterId and lastBookIndex hold the chapter and rotation position of the previous
     * showRecommendBook call, so a repeat call for the same chapter shows the same book; bookIndex
     * is the next position, grows on each call and is reduced modulo the list size when used.
     */
    private int lastChapterId;
    private int lastBookIndex;
    private int bookIndex;
    ScreenAdView.ConfigListener configListener;
    private RecomBookBean currentBook;
    /**
     * Running total changed by recordUnRecommend; positive flags count at most once per chapter
     * through recommendedChapterSet.
     */
    private int unRecommendCount;
    private Set<Integer> recommendedChapterSet;
    /**
     * recommendedChapterMap and recommendedChapterList hold the same chapter ids: the map answers
     * the lookup in judgeRecommendation, and the list keeps insertion order so
     * setChapterRecommended can evict the oldest id.
     */
    private Map<Integer, Boolean> recommendedChapterMap;
    private List<Integer> recommendedChapterList;
    ScreenAdView.TouchEventListener touchListener;
    private float downX;
    private float downY;
    /**
     * Earliest time, in epoch milliseconds, at which the reward-video button may fire again.
     */
    private long lastRewardTime = 0;
    Context context;

    /**
     * Delegates to the two-argument constructor, which inflates the layout.
     */
    public RecomView(Context context) {
        this(context, null);
    }

    /**
     * Relies on setAdRewardVideo having run, since adRewardListener is only assigned there;
     * resumeAds undoes this for both ad helpers.
     */
    public void pauseAds() {
        adRewardListener.unregister();
        chapterEndAd.unregister();
    }

    public void resumeAds() {
        adRewardListener.resume();
        chapterEndAd.resume();
    }

    public int getUnRecommendCount() {
        return unRecommendCount;
    }

    /**
     * Uses raw screen coordinates because the hit test compares them with recommendContainer's
     * getLocationOnScreen box. A down inside that box is forwarded to touchListener. A move of
     * more than 30 px along the flip axis returns true; the axis is vertical in scroll-flip mode
     * and horizontal otherwise. After that, Android sends ACTION_CANCEL to the children and routes
     * the rest of the gesture to this view. Example: a down at x=100 then a move to x=135 in
     * horizontal mode gives 35, so the gesture is intercepted.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        float x = ev.getRawX(), y = ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                int[] location = new int[2];
                recommendContainer.getLocationOnScreen(location);
                RectF rectF = new RectF(location[0], location[1],
                        location[0] + recommendContainer.getWidth(),
                        location[1] + recommendContainer.getHeight());
                if (rectF.contains(downX, downY)) {
                    touchListener.onTouchDown(ev);
                    ReaderUtils.logInfo("RecomView", "onInterceptTouchEvent: contains", new Object[0]);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - downX);
                float distance = configListener.isScrollFlipMode() ? Math.abs(y - downY) : dx;
                if (distance > 30) {
                    intercept = true;
                }
        }
        return intercept;
    }

    /**
     * Clicks are debounced: after a show, lastRewardTime is set 2000 ms ahead, so a second click
     * 1500 ms later is ignored and one 2500 ms later shows the ad again.
     */
    public void setAdRewardVideo(RewardVideoAd rewardVideoAd) {
        adRewardListener = rewardVideoAd;
        findViewById(R.id.ll_reward_video).setOnClickListener(v -> {
            if (System.currentTimeMillis() > lastRewardTime) {
                rewardVideoAd.show();
                lastRewardTime = System.currentTimeMillis() + 2000;
            }
        });
    }

    /**
     * Keeps at most 201 ids: at 201 entries the oldest id is removed from both list and map before
     * the new one is added; adding an id already present appends a second list entry while the map
     * keeps one key.
     */
    public void setChapterRecommended(int chapterId) {
        // drop the oldest entry once the history grows past 200
        if (recommendedChapterList.size() > 200) {
            int oldChapterId = recommendedChapterList.get(0);
            recommendedChapterMap.remove(oldChapterId);
            recommendedChapterList.remove(0);
        }
        recommendedChapterList.add(chapterId);
        recommendedChapterMap.put(chapterId, true);
    }

    public void setConfigListener(ScreenAdView.ConfigListener listener) {
        configListener = listener;
    }

    public void setTouchEventListener(ScreenAdView.TouchEventListener listener) {
        touchListener = listener;
    }

    /**
     * Only this constructor inflates chapter_recom and creates chapterEndAd and the history
     * collections; the three-argument constructor alone leaves them null. chapterEndAd gets its
     * wrapper, container and mask here, so this must run before judgeRecommendation or
     * chooseRecommendBook.
     */
    public RecomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.chapter_recom, this);
        this.context = context;
        recommendedChapterSet = new HashSet<>();
        recommendedChapterMap = new HashMap<>();
        recommendedChapterList = new ArrayList<>();

        recommendContainer = findViewById(R.id.recommend_container);
        bookImage = findViewById(R.id.iv_book_img);
        bookNameView = findViewById(R.id.tv_book_name);
        bookAuthorView = findViewById(R.id.tv_book_author);
        bookCategoryView = findViewById(R.id.tv_book_category);
        bookReadersView = findViewById(R.id.tv_book_readers);
        bookIntroView = findViewById(R.id.tv_book_intro);
        adEndContainer = findViewById(R.id.ad_chapter_end_container);
        adEndWrapper = findViewById(R.id.ad_chapter_end_wrapper);
        chapterEndMask = findViewById(R.id.chapter_end_mask);
        chapterEndAd = new ChapterEndAd();
        chapterEndAd.setViews(adEndWrapper, adEndContainer, chapterEndMask);
        // Reports a click for the current book and opens its detail page from the jump URL; a
        // click before any book has been shown fails inside the try and is only printed.
        findViewById(R.id.recommend_container).setOnClickListener(v -> {
            try {
                AdStatsReporter.reportEvent(context, "103", "click", currentBook.getBookId(), "0");
                BookDetailActivity.startActivityFromUrl(context, currentBook.getJumpUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Builds a BookInfo from currentBook and adds it to the main activity's shelf at its first
        // chapter. A first chapter id that is not a plain integer throws in parseInt, so the toast
        // is skipped. The cast requires the view's context to be an Activity.
        findViewById(R.id.bt_add_to_book_shelf).setOnClickListener(v -> {
            ((Activity) context).runOnUiThread(() -> {
                try {
                    BookInfo bookInfo = new BookInfo();
                    bookInfo.setName(currentBook.getBookName());
                    bookInfo.setSiteBookID(currentBook.getBookId());
                    bookInfo.setImageUrl(currentBook.getBookCover());
                    bookInfo.setCopyrightName(currentBook.getCopyrightName());
                    bookInfo.setAuthor(currentBook.getAuthor());
                    bookInfo.setSource(currentBook.getSource());
                    bookInfo.setTips(currentBook.getTips());
                    int chapterId = Integer.parseInt(currentBook.getFirstChapterId());
                    ((EvveZaApplication) context.getApplicationContext()).getMainActivity()
                            .bookShelfView().addCloudyBook(bookInfo, chapterId, true, true, true);
                    Toast.makeText(context, "已加入书架", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });
    }

    /**
     * Returns true only when a book was drawn. A missing or empty list hides recommend_wrapper and
     * returns false. A book with an empty name hides recommendContainer and also returns false.
     * Any exception, including a null recommendData, is printed and yields false. Drawing a book
     * hides the chapter-end ad wrapper.
     */
    public boolean showRecommendBook(int currentChapterId, int topMargin) {
        Context context = getContext();
        boolean result = false;
        try {
            List<RecomBookBean> list = recommendData.getList();
            if (list != null && list.size() > 0) {
                if (findViewById(R.id.recommend_wrapper).getVisibility() == View.GONE) {
                    findViewById(R.id.recommend_wrapper).setVisibility(View.VISIBLE);
                }
                if (findViewById(R.id.ad_chapter_end_wrapper).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.ad_chapter_end_wrapper).setVisibility(View.GONE);
                }
                // Rotation example with 3 books: bookIndex 4 gives position 1 for chapter 10. A
                // second call for chapter 10 resets bookIndex to 4 and shows position 1 again,
                // while chapter 11 next gets 5 % 3 = 2.
                if (currentChapterId == lastChapterId) {
                    bookIndex = lastBookIndex;
                }
                int index = bookIndex % list.size();
                currentBook = list.get(index);
                lastChapterId = currentChapterId;
                lastBookIndex = bookIndex;
                bookIndex++;
                String bookName = currentBook.getBookName();
                if (TextUtils.isEmpty(bookName)) {
                    recommendContainer.setVisibility(View.GONE);
                    return false;
                }
                if (recommendContainer.getVisibility() == View.GONE) {
                    recommendContainer.setVisibility(View.VISIBLE);
                }
                // Names longer than 9 characters are cut to 9 plus three dots; a 12-character name
                // shows its first 9 characters and the dots.
                if (bookName.length() > 9) {
                    bookName = bookName.substring(0, 9) + "...";
                }
                bookNameView.setText(bookName);
                bookAuthorView.setText(currentBook.getAuthor());
                bookCategoryView.setText(" | " + currentBook.getClassifySecondName());
                // Reader count is shown in units of 10000 with one decimal: 123456 becomes
                // 12.3456, formatted as 12.3, before the suffix.
                float readers = currentBook.getReaders() / 10000.0f;
                DecimalFormat decimalFormat = new DecimalFormat("#0.0");
                String readersString = decimalFormat.format(readers);
                bookReadersView.setText(readersString + "万阅读");
                bookIntroView.setText(currentBook.getBookIntro());
                Glide.with(context).load(currentBook.getBookCover()).into(bookImage);

                RelativeLayout relativeLayout = findViewById(R.id.recommend_wrapper);
                LayoutParams params = (LayoutParams) relativeLayout.getLayoutParams();
                // Places the wrapper 30 dp below the given top margin, converted to pixels with
                // this view's context.
                params.topMargin = topMargin + (int) ReaderUtils.dp2px(this.context, 30.0f);
                relativeLayout.setLayoutParams(params);
                // The show event is reported only after every field is set, so a draw that throws
                // earlier is not counted.
                AdStatsReporter.reportEvent(context, "103", "show", currentBook.getBookId(), "0");
                result = true;
            } else {
                if (findViewById(R.id.recommend_wrapper).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.recommend_wrapper).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Reflects this view's own visibility, not whether the book or ad wrapper inside it is shown.
     */
    public boolean isRecomShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * The shelf book ids are read on the calling thread before the request starts. The answer then
     * replaces recommendData and resets the rotation to the first book.
     */
    public void loadRecommend(int bookId) {
        try {
            // Any exception while reading the shelf ids is printed and no request is sent.
            List<Integer> bookIds = ((EvveZaApplication) context.getApplicationContext())
                    .getMainActivity().bookShelfView().getBookIds();
            ChapterApi.instance().getChapterEndRecommend(context, bookId, bookIds, (code, data) -> {
                // A non-zero code leaves the previous recommendData and rotation unchanged.
                if (code != 0) {
                    return;
                }
                ChapterRecommend recommend = CommonUtils.parseJson(data, ChapterRecommend.class);
                this.recommendData = recommend;
                // The rotation restarts even when parsing gave null; recommendData then becomes
                // null, judgeRecommendation returns 0 and chooseRecommendBook hides both wrappers.
                this.bookIndex = 0;
                if (recommendData != null) {
                    if (recommendData.getList() != null) {
                        // Drops the book whose id equals the one being read, using the iterator's
                        // remove so the loop does not raise ConcurrentModificationException.
                        Iterator<RecomBookBean> iterator = recommendData.getList().iterator();
                        while (iterator.hasNext()) {
                            RecomBookBean book = iterator.next();
                            if (book.getBookId() == bookId) {
                                iterator.remove();
                            }
                        }
                    }
                    // Priority type 2 makes judgeRecommendation preload the chapter-end ad and
                    // makes chooseRecommendBook try the ad before falling back to a book.
                    this.recommendData.setPriorityType(2);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Calls the superclass only; inflation happens in the two-argument constructor.
     */
    public RecomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }


    /**
     * Gives every book text chapterTitleColor first. Night mode then overrides those texts with a
     * fixed grey and shows the three masks. Day mode hides the masks and keeps the title color. A
     * missing view is caught and printed, leaving the theme partly applied.
     */
    public void applyTheme(int chapterTitleColor, boolean isNight) {
        try {
            chapterEndAd.setTextColors(chapterTitleColor, chapterTitleColor, isNight);
            recommendContainer.setAlpha(1f);
            bookNameView.setTextColor(chapterTitleColor);
            bookAuthorView.setTextColor(chapterTitleColor);
            bookCategoryView.setTextColor(chapterTitleColor);
            bookIntroView.setTextColor(chapterTitleColor);
            bookReadersView.setTextColor(chapterTitleColor);
            View recomScreenMask = findViewById(R.id.recommend_screen_mask);
            View chapterEndMask = findViewById(R.id.chapter_end_mask);
            View rewardVideoMask = findViewById(R.id.recommend_reward_video_mask);
            TextView rewardVideoText = findViewById(R.id.tv_reward_video);
            if (isNight) {
                rewardVideoText.setTextColor(0xFF572625);
                recomScreenMask.setVisibility(VISIBLE);
                chapterEndMask.setVisibility(VISIBLE);
                rewardVideoMask.setVisibility(VISIBLE);
                bookNameView.setTextColor(0xFFB5B5B5);
                bookAuthorView.setTextColor(0xFFB5B5B5);
                bookCategoryView.setTextColor(0xFFB5B5B5);
                bookIntroView.setTextColor(0xFFB5B5B5);
                bookReadersView.setTextColor(0xFFB5B5B5);
                Button buttonAddToBookShelf = findViewById(R.id.bt_add_to_book_shelf);
                buttonAddToBookShelf.setTextColor(0xFFB5B5B5);
            } else {
                this.chapterEndMask.setVisibility(GONE);
                recomScreenMask.setVisibility(GONE);
                chapterEndMask.setVisibility(GONE);
                rewardVideoMask.setVisibility(GONE);
                rewardVideoText.setTextColor(0xFFDC5959);
                Button buttonAddToBookShelf = findViewById(R.id.bt_add_to_book_shelf);
                buttonAddToBookShelf.setTextColor(0xFFFFFFFF);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Suspends both ad helpers; like pauseAds it relies on setAdRewardVideo having run.
     */
    public void release() {
        adRewardListener.suspend();
        chapterEndAd.suspend();
    }

    /**
     * A positive flag counts once per chapter: recording chapter 7 with flag 1 twice adds 1 in
     * total. Zero or negative flags bypass the set and always change the count, so repeated
     * negative calls keep lowering it.
     */
    public void recordUnRecommend(int chapterId, int flag) {
        if (flag > 0) {
            if (recommendedChapterSet.contains(chapterId)) return;
            recommendedChapterSet.add(chapterId);
        }
        unRecommendCount = unRecommendCount + flag;
    }

    /**
     * 判断是否应该推荐
     *
     * @return 0 不可用；1 可用；2 已经用了
     */
    public int judgeRecommendation(int curChapterCount, int currentChapterId, boolean isAdOnly) {
        // Trace: currentChapterId 25, curChapterCount 5, start chapter 10 and step 5 give an
        // offset of 25 - 5 - 10 = 10, a multiple of 5, so the result is 1. With offset 12 the
        // result is 2 only if chapter 25 was recorded by setChapterRecommended, else 0. A step of
        // 0 throws ArithmeticException, which the catch turns into 0.
        if (recommendData == null) return 0;
        // Preloads the chapter-end ad whenever it may be tried: always under priority type 2,
        // otherwise only when there is no book to show.
        if (recommendData.getPriorityType() == 2) {
            chapterEndAd.loadOnState(curChapterCount, currentChapterId, isAdOnly);
        } else {
            if (recommendData.getList() == null || recommendData.getList().size() <= 0) {
                chapterEndAd.loadOnState(curChapterCount, currentChapterId, isAdOnly);
            }
        }
        ReaderUtils.logInfo("RecomView", "judgeRecommendation: getStartChapter=" + recommendData.getStartChapter(), new Object[0]);
        ReaderUtils.logInfo("RecomView", "judgeRecommendation: getChapterStep=" + recommendData.getChapterStep(), new Object[0]);
        int offset = currentChapterId - curChapterCount;
        try {
            offset -= recommendData.getStartChapter();
            ReaderUtils.logInfo("RecomView", "judgeRecommendation: offset=" + offset, new Object[0]);
            if (offset < 0) return 0;
            if (offset % recommendData.getChapterStep() == 0) return 1;
            Boolean bool = recommendedChapterMap.get(currentChapterId);
            if (bool != null && bool) return 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Flag bit 2 allows the reward-video entry and bit 1 allows the recommendation slot. Flag 3
     * enables both, while flag 2 can show only the reward entry and hides both wrappers.
     */
    public void chooseRecommendBook(int curChapterCount, int currentChapterId, int flag, boolean isPageLocked, boolean isAdOnly, int pageType) {
        Context context = getContext();
        try {
            ReaderUtils.logInfo("RecomView", "chooseRecommendBook: flag=" + flag, new Object[0]);
            // The reward entry also needs an unlocked page, a page that is not ad-only, a page
            // type other than 4, a network connection, a non-empty ad config and reward video
            // enabled in AdLoader; failing any one hides it.
            if (!isPageLocked && !isAdOnly && pageType != 4 &&
                    NetworkUtils.isConnected() && ((flag & 2)
                            != 0) && !configListener.isAdConfigEmpty()
                    && AdLoader.getInstance().isRewardVideoEnabled()) {
                if (findViewById(R.id.ll_reward_video).getVisibility() == View.GONE) {
                    findViewById(R.id.ll_reward_video).setVisibility(View.VISIBLE);
                }
            } else {
                if (findViewById(R.id.ll_reward_video).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.ll_reward_video).setVisibility(View.GONE);
                }
            }
            ReaderUtils.logInfo("RecomView", "chooseRecommendBook: 1", new Object[0]);
            if (recommendData == null) {
                if (findViewById(R.id.recommend_wrapper).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.recommend_wrapper).setVisibility(View.GONE);
                }
                if (findViewById(R.id.ad_chapter_end_wrapper).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.ad_chapter_end_wrapper).setVisibility(View.GONE);
                }
                return;
            }

            if ((flag & 1) == 0) {
                if (findViewById(R.id.recommend_wrapper).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.recommend_wrapper).setVisibility(View.GONE);
                }
                if (findViewById(R.id.ad_chapter_end_wrapper).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.ad_chapter_end_wrapper).setVisibility(View.GONE);
                }
                return;
            }

            // Under priority 2 the ad is switched and tried first, and a book is drawn only if
            // showAd returns false. Otherwise a book is tried first and the ad is the fallback
            // when none can be drawn.
            if (recommendData.getPriorityType() == 2) {
                chapterEndAd.switchAd();
                if (chapterEndAd.showAd(isAdOnly, currentChapterId)) {
                    if (findViewById(R.id.recommend_wrapper).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.recommend_wrapper).setVisibility(View.GONE);
                    }
                } else {
                    showRecommendBook(curChapterCount, currentChapterId);
                }
            } else {
                if (showRecommendBook(curChapterCount, currentChapterId)) {
                    if (findViewById(R.id.ad_chapter_end_wrapper).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.ad_chapter_end_wrapper).setVisibility(View.GONE);
                    }
                } else {
                    chapterEndAd.switchAd();
                    chapterEndAd.showAd(isAdOnly, currentChapterId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
