/*
 * Shows the end-of-chapter block of the reader. It can hold a recommended-book card, a chapter-end
 * ad area handled by chapterEndAdHelper, and a reward-video tip. loadRecommend requests the
 * recommendation list through ChapterApi and picks where to resume. updateRecommend then decides,
 * at each chapter end, from the style bits and the list's priority type, whether the ad or the
 * card is shown. showRecommend fills the card and moves a cursor over the list that wraps around.
 * getRecommendType tells the caller whether a chapter falls on a recommendation slot, and
 * applyTheme recolours the block, including the bookshelf button's state. The cursor fields, the
 * chapter history and inBookshelf are shared by these methods and by the click handlers set up in
 * the two-argument constructor.
 */
package com.evveza.adreader.view.ReadPage.paging;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.NetworkUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.umeng.umzid.pro.ar;
import com.umeng.umzid.pro.ku;
import com.umeng.umzid.pro.BookShelfStore;
import com.umeng.umzid.pro.mq;
import com.umeng.umzid.pro.ShelfReporter;
import com.umeng.umzid.pro.xq;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.BookDetailActivity;
import com.evveza.adreader.activity.ReadActivity;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.ad.AdContentList;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.bean.chapter.ChapterRecommend;
import com.evveza.adreader.bean.read.ChapterAdsCfg;
import com.evveza.adreader.service.api.ChapterApi;
import com.evveza.adreader.util.ReadThemeUtil;
import com.evveza.adreader.util.ReaderUtils;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.view.RewardTipView;
import com.evveza.adreader.viewHolder.bookShelf.BookShelfRenderObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecomView extends RelativeLayout {
    //底部推荐的容器
    private ViewGroup recommendContainer;
    //推荐的book
    private ChapterRecommend.RecomBookBean recomBook;
    //推荐封面
    private ImageView coverImage;
    //书名
    private TextView bookNameView;
    //作者名
    private TextView authorView;
    //分类
    private TextView categoryView;
    //人气
    private TextView readersView;
    //推荐简介
    private TextView introView;

    /**
     * Set only by setAdRewardVideo. resumeAds, pauseAds, stopAds and updateRecommend call it
     * directly, so it must be set before any of them runs.
     */
    private xq adRewardVideo;

    //激励视频组件
    private RewardTipView rewardTipView;

    /**
     * True when updateRecommend got showRecommend set while ReadActivity.isReadBookClick was
     * false. While true, showRecommend does not repeat the last book for the same chapter.
     */
    private boolean recomReadFlag;

    /**
     * Stays null until the loadRecommend callback parses a response. Every path through that
     * callback forces its priority type to 2.
     */
    private ChapterRecommend recomData;

    //不再推荐的章节数
    private int unRecommendCount;

    //上一个触发推荐的章节
    private int lastChapter;

    //推荐游标
    private int recomCursor;

    //下一个推荐书籍的index
    private int nextIndex;

    //要在下个推荐位置提前展示的书籍
    private int pendingIndex;

    /**
     * Holds the chapter indexes already counted by addUnRecommendCount, so each chapter adds a
     * positive count only once.
     */
    private Set<Integer> shownBookIds;

    /**
     * Fast lookup half of a bounded history of recommended chapters; getRecommendType reads it.
     */
    private Map<Integer,Boolean> chapterRecommendedMap;

    /**
     * Insertion-ordered half of the same history, so setChapterRecommended knows which entry is
     * oldest and can evict it from both.
     */
    private List<Integer> chapterRecommendedList;

    /**
     * Receives the down events that land on the card or the ad wrapper in onInterceptTouchEvent.
     * It must be set before touches arrive.
     */
    ScreenAdView.TouchListener touchListener;

    /**
     * Set true after the book is added to the shelf or the detail page's listener fires.
     * applyTheme reads it to style the button, and updateRecommend clears it when recomReadFlag is
     * set.
     */
    private boolean inBookshelf;

    /**
     * Created and bound to the ad wrapper, container and mask in the two-argument constructor.
     */
    private mq chapterEndAdHelper;

    private ViewGroup adChapterEndContainer;

    private RelativeLayout adChapterEndWrapper;

    /**
     * Queried for scroll-flip mode during touch handling and for an empty ad config in
     * updateRecommend, with no null check in either place.
     */
    ScreenAdView.AdConfigListener configListener;

    /**
     * Index in recomData's list of the book showRecommend displayed last. The click handlers and
     * updateRecommend use it.
     */
    private int currentIndex;

    private View chapterEndMask;

    private boolean nightMode;

    /**
     * The last colours given to applyTheme, kept so the theme can be reapplied when inBookshelf
     * changes.
     */
    private int pageBgColor;
    private int textColor;

    private ImageView iconTag;

    /**
     * The constructor's context, used for preferences and dp conversion. showRecommend and
     * updateRecommend shadow it with getContext().
     */
    Context context;

    /**
     * Goes through the two-argument constructor, which inflates the layout and wires the
     * listeners.
     */
    public RecomView(Context context) {
        this(context, null);
    }

    /**
     * Marks a chapter as recommended. Once the list holds more than 200 entries, each call evicts
     * the oldest before adding. Example: at 201 entries it drops one and adds one, so the size
     * stays at 201.
     */
    public void setChapterRecommended(int chapterIndex) {
        if (chapterRecommendedList.size() > 200) {
            int removeChapter = this.chapterRecommendedList.get(0);
            chapterRecommendedMap.remove(removeChapter);
            chapterRecommendedList.remove(0);
        }
        chapterRecommendedList.add(chapterIndex);
        chapterRecommendedMap.put(chapterIndex, true);
    }

    public void setConfigListener(ScreenAdView.AdConfigListener listener) {
        this.configListener = listener;
    }

    /**
     * Everything runs inside one try, so a missing view or a non-GradientDrawable background
     * prints the exception and skips the remaining steps. The button is first reset to the add
     * style, then the night or day colours apply, then the in-shelf style overrides when
     * inBookshelf is set.
     */
    public void applyTheme(int backgroundColor, int fontColor, boolean nightMode) {
        pageBgColor = backgroundColor;
        textColor = fontColor;

        this.nightMode = nightMode;

        try {
            chapterEndAdHelper.C(backgroundColor, fontColor, fontColor, nightMode);

            // Resets the card's alpha to fully opaque on every theme change.
            recommendContainer.setAlpha(1f);

            bookNameView.setTextColor(fontColor);
            authorView.setTextColor(fontColor);
            categoryView.setTextColor(fontColor);
            introView.setTextColor(fontColor);
            readersView.setTextColor(fontColor);

            View recommendMask = findViewById(R.id.recommend_screen_mask);
            View chapterEndMaskView = findViewById(R.id.chapter_end_mask);

            // This local shadows the rewardTipView field, which only updateRecommend assigns.
            RewardTipView rewardTipView = findViewById(R.id.ll_reward_video);
            rewardTipView.setNightMode(nightMode);

            ((TextView)findViewById(R.id.bt_add_to_book_shelf)).setText(EvveZaApplication.getContext().getString(R.string.book_detail_add_to_bookshelf));
            findViewById(R.id.bt_add_to_book_shelf).setBackgroundResource(R.drawable.bg_red_rectangle_button_175);
            ((TextView)findViewById(R.id.bt_add_to_book_shelf)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            // Night mode shows both masks and replaces the fontColor just applied with one fixed
            // text colour.
            if (nightMode) {
                recommendMask.setVisibility(VISIBLE);
                chapterEndMaskView.setVisibility(VISIBLE);
                bookNameView.setTextColor(0xffB5B5B5);
                authorView.setTextColor(0xffB5B5B5);
                categoryView.setTextColor(0xffB5B5B5);
                introView.setTextColor(0xffB5B5B5);
                readersView.setTextColor(0xffB5B5B5);

                ((TextView)findViewById(R.id.bt_add_to_book_shelf)).setTextColor(0xffB5B5B5);

                findViewById(R.id.ad_chapter_end_wrapper).setBackgroundResource(R.drawable.background_chapter_end_night);
                findViewById(R.id.recommend_wrapper).setBackgroundResource(R.drawable.background_chapter_end_night);

            }else {
                // In day mode the wrapper backgrounds change only when
                // ReadThemeUtil.chapterEndBackgrounds has an entry for this page colour. Otherwise
                // they keep whatever drawable they had before.
                chapterEndMask.setVisibility(GONE);
                recommendMask.setVisibility(GONE);
                chapterEndMaskView.setVisibility(GONE);

                ((TextView)findViewById(R.id.bt_add_to_book_shelf)).setTextColor(0xffffffff);
                if (ReadThemeUtil.chapterEndBackgrounds.containsKey(Integer.valueOf(backgroundColor))) {
                    findViewById(R.id.ad_chapter_end_wrapper).setBackgroundResource(ReadThemeUtil.chapterEndBackgrounds.get(Integer.valueOf(backgroundColor)).intValue());
                    findViewById(R.id.recommend_wrapper).setBackgroundResource(ReadThemeUtil.chapterEndBackgrounds.get(Integer.valueOf(backgroundColor)).intValue());
                }
            }

            //If the user has added to the collection, he needs to set the button display style to 'inBookshelf'
            if (inBookshelf) {
                ((TextView) findViewById(R.id.bt_add_to_book_shelf)).setText(EvveZaApplication.getContext().getString(R.string.book_detail_already_in_bookshelf2));
                // The background is replaced first, so the setColor calls below act on this
                // drawable.
                findViewById(R.id.bt_add_to_book_shelf).setBackgroundResource(R.drawable.bg_recommend_bookrack_rect);

                ((TextView)findViewById(R.id.bt_add_to_book_shelf)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                // These defaults serve night mode and any day background not matched below.
                int textColor = 0xff000000;
                int backgroundColor2 = 0xff403a37;

                if (nightMode) {
                    ((TextView)findViewById(R.id.bt_add_to_book_shelf)).setTextColor(textColor);
                    ((GradientDrawable) findViewById(R.id.bt_add_to_book_shelf).getBackground()).setColor(backgroundColor2);
                }else {

                    // Each known page colour maps to a text and fill pair. For example, 0xfff5f5f5
                    // gives text 0xff666666 on 0xffd1d1d1. 0xff393431 changes only the text, so
                    // the fill stays 0xff403a37.
                    if (backgroundColor == 0xffd3c2a4) {
                        textColor = 0xff544a41;
                        backgroundColor2 = 0xffe4c78c;
                    } else if (backgroundColor == 0xfff5f5f5) {
                        textColor = 0xff666666;
                        backgroundColor2 = 0xffd1d1d1;
                    } else if (backgroundColor == 0xffceead3) {
                        textColor = 0xff084112;
                        backgroundColor2 = 0xff99c4a0;
                    } else if (backgroundColor == 0xfff4e1e7) {
                        textColor = 0xff87304a;
                        backgroundColor2 = 0xffe5adbe;
                    } else if (backgroundColor == 0xff393431) {
                        textColor = 0xff9b9795;
                    }

                    ((TextView) findViewById(R.id.bt_add_to_book_shelf)).setTextColor(textColor);
                    ((GradientDrawable) findViewById(R.id.bt_add_to_book_shelf).getBackground()).setColor(backgroundColor2);
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public int getUnRecommendCount() {
        return unRecommendCount;
    }

    //Counts each chapter only once when a positive count is added
    public void addUnRecommendCount(int chapterIndex, int count) {
        if (count > 0) {
            if (shownBookIds.contains(chapterIndex)) {
                return;
            }
            shownBookIds.add(chapterIndex);
        }
        unRecommendCount += count;
    }

    /**
     *
     * @return 0 nothing to show
     *         1 recommendation position reached by chapter step
     *         2 chapter already marked as recommended
     */
    public int getRecommendType(int catalogIndex,int chapterIndex,boolean cacheOnly,ChapterAdsCfg chapterAdsCfg,boolean only){
        if(recomData == null){
            return 0;
        }

        if(!only){
            if(recomData.getPriorityType() == 2){
                chapterEndAdHelper.z(catalogIndex, chapterIndex, cacheOnly, chapterAdsCfg);
            }else {
                // A non-empty list under another priority type skips the call.
                if(recomData.getList() != null && recomData.getList().size() > 0){
                }else {
                    chapterEndAdHelper.z(catalogIndex, chapterIndex, cacheOnly, chapterAdsCfg);
                }
            }
        }

        // The parameter is reused to hold the chapter's offset from catalogIndex. The history
        // lookup below still uses the unshifted chapterIndex.
        catalogIndex = chapterIndex - catalogIndex;

        try{
            int difference = catalogIndex - recomData.getStartChapter();

            if (difference < 0) {
                return 0;
            }else {
                if(0 == difference % recomData.getChapterStep()){
                    return 1;
                }else{
                    Boolean isRecomed = chapterRecommendedMap.get(chapterIndex);

                    if(isRecomed != null && isRecomed == true){
                        return 2;
                    }
                }
            }
        }catch (Exception e){e.printStackTrace();}


        return 0;
    }

    /**
     * Sends the ids of every bookshelf book with the current bookId. On code 0 the callback
     * replaces recomData, resets both cursors, drops the current book from the list, and resumes
     * after the book saved under "readrecombookid". Other codes leave the old data. Exceptions
     * raised before the request are printed.
     */
    public void loadRecommend(int bookId){
        try {
            List<Integer> bookIds = new ArrayList<>();

            List<BookShelfRenderObject> bookShelfRenderObjectList = BookShelfStore.getInstance().getRenderObjects();
            for (int i = 0; i < bookShelfRenderObjectList.size(); i++){
                bookIds.add(bookShelfRenderObjectList.get(i).bookShelfItem.getBookId());
            }

            ChapterApi.instance().getChapterEndRecommend(context, bookId, bookIds, (code, result) -> {
                if (code != 0) {
                    return;
                }

                ChapterRecommend chapterRecommend = (ChapterRecommend) CommonUtils.parseJson(result, ChapterRecommend.class);
                // The field is replaced even when parsing yields null. In that case
                // updateRecommend hides both the card and the ad.
                recomData = chapterRecommend;
                nextIndex = 0;
                pendingIndex = 0;
                if (recomData != null) {
                    if (recomData.getList() != null) {
                        // The iterator's remove avoids a ConcurrentModificationException while
                        // filtering the list in place.
                        Iterator<ChapterRecommend.RecomBookBean> iterator = recomData.getList().iterator();
                        while (iterator.hasNext()){
                            if(iterator.next().getBookId() == bookId){
                                iterator.remove();
                            }
                        }
                    }

                    // Priority 2 makes updateRecommend try the chapter-end ad before the card,
                    // except when restoring.
                    recomData.setPriorityType(2);

                    if (recomData.getList() != null && recomData.getList().size() != 0){
                        int savedBookId = CommonUtils.getIntPreference(context, "readrecombookid", 0);
                        // Example: ids [11, 22, 33]. Saved 22 gives pendingIndex 2, and saved 33
                        // wraps to 0. An unknown id leaves 0, which showRecommend treats the same
                        // as no pending book.
                        if (savedBookId != 0){
                            for (int i = 0;i < recomData.getList().size(); i++){
                                //Continue with the book after the last recommended one, wrapping to the start
                                if (recomData.getList().get(i).getBookId() == savedBookId){
                                    if (i == recomData.getList().size() - 1){
                                        pendingIndex = 0;
                                    }else {
                                        pendingIndex = i + 1;
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }

    public void resumeAds() {
        adRewardVideo.m();
        chapterEndAdHelper.m();
    }

    public void pauseAds() {
        adRewardVideo.n();
        chapterEndAdHelper.n();
    }

    public void pauseChapterEnd() {chapterEndAdHelper.n();}

    /**
     * Raw screen coordinates of the last ACTION_DOWN, kept so ACTION_MOVE can measure the drag.
     */
    private float downRawX;
    private float downRawY;



    //Forwards touches on the recommendation or chapter-end ad area to the touch listener and intercepts drags over 30px
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!chapterEndAdHelper.v()){
            return false;
        }
        float eventX = ev.getRawX();
        float eventY = ev.getRawY();
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();

                int[] adViewCoordinates = new int[2];
                int[] adWrapCoordinates = new int[2];
                recommendContainer.getLocationOnScreen(adViewCoordinates);
                RectF adViewRect = new RectF(adViewCoordinates[0], adViewCoordinates[1], adViewCoordinates[0] + recommendContainer.getWidth(), adViewCoordinates[1] + recommendContainer.getHeight());
                adChapterEndWrapper.getLocationOnScreen(adWrapCoordinates);
                RectF adWrapRect = new RectF(adWrapCoordinates[0], adWrapCoordinates[1], adWrapCoordinates[0] + adChapterEndWrapper.getWidth(), adWrapCoordinates[1] + adChapterEndWrapper.getHeight());

                // A down inside the card or the ad wrapper goes to the listener. Returning false
                // still lets the child views receive the tap. A down elsewhere is not forwarded,
                // but its position is kept for the drag check.
                if (adViewRect.contains(downRawX, downRawY) || adWrapRect.contains(downRawX, downRawY)) {
                    touchListener.onTouch(ev);
                    return false;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // Compares the raw move position with the raw down position.
                float slop = Math.abs(eventX - downRawX);

                // In scroll-flip mode the drag is measured vertically. Example: down at y=100,
                // move to y=135 gives 35 > 30, so the gesture is taken from the children.
                if (configListener.isScrollFlipMode()) {
                    slop = Math.abs(eventY - downRawY);
                }

                if (slop > 30 ){
                    return true;
                }
                break;
            default:
                break;
        }

        return false;
    }


    /**
     * Earliest time the reward-video click is accepted again. Each accepted click sets it 2000 ms
     * ahead.
     */
    private long mLastClickTime;


    public void stopAds() {
        adRewardVideo.o();
        chapterEndAdHelper.o();
    }

    /**
     * Shows the next recommended book below the given offset.
     * @param curIndex
     * @return false if no book is shown
     */
    public boolean showRecommend(int curIndex, int dy) {
        Context context = getContext();
        try {
            List<ChapterRecommend.RecomBookBean> booklist = recomData.getList();

            if (booklist == null || booklist.size() <= 0) {
                if(findViewById(R.id.recommend_wrapper).getVisibility() == VISIBLE){
                    findViewById(R.id.recommend_wrapper).setVisibility(GONE);
                }
                return false;
            }

            if(findViewById(R.id.recommend_wrapper).getVisibility() == GONE){
                findViewById(R.id.recommend_wrapper).setVisibility(VISIBLE);
            }

            if(findViewById(R.id.ad_chapter_end_wrapper).getVisibility() == VISIBLE){
                findViewById(R.id.ad_chapter_end_wrapper).setVisibility(GONE);
            }

            //Same chapter as the last recommendation: show the same book again
            if(curIndex != lastChapter || recomReadFlag){
            }else{
                nextIndex = recomCursor % (recomData.getList().size());
            }

            //Continue after the book recommended last time
            if(pendingIndex != 0){
                // pendingIndex was found by loadRecommend on this same list, so it is below the
                // size, and it is used only once.
                currentIndex = pendingIndex;
                nextIndex = pendingIndex % (recomData.getList().size());
                pendingIndex = 0;
            }else{
                currentIndex = nextIndex % booklist.size();
            }

            recomBook = booklist.get(currentIndex);

            BiEventRecorder.getInstance().record("12-17-2", "show", BiEventRecorder.getInstance().itemParams(recomBook.getBookId(), "12", ""));

            lastChapter = curIndex;
            recomCursor = nextIndex % (recomData.getList().size());
            // Advances past the shown book and wraps to 0 at the end of the list.
            nextIndex = (++nextIndex) % (recomData.getList().size());
            // Saved before the name check, so a book with an empty name still moves the cursor and
            // is remembered.
            CommonUtils.putIntPreference(this.context,"readrecombookid",recomBook.getBookId());


            String strBookName = recomBook.getBookName();

            // Returning false here makes updateRecommend try the chapter-end ad instead, but only
            // on a non-restore call whose priority type is not 2.
            if (TextUtils.isEmpty(strBookName)) {  // 数据错误
                recommendContainer.setVisibility(View.GONE);
                return false;
            }

            if (recommendContainer.getVisibility() == View.GONE){
                recommendContainer.setVisibility(View.VISIBLE);
            }

            // Example: a 12-character name becomes its first 9 characters plus "...".
            if (strBookName.length() > 9) {
                strBookName = strBookName.substring(0,9) + "...";
            }
            bookNameView.setText(strBookName);
            authorView.setText(recomBook.getAuthor());

            categoryView.setText(" | " + recomBook.getClassifySecondName());
            // Example: 123456 readers becomes 12.3456, which formats as "12.3" before the suffix.
            float readNum = recomBook.getReaders() / 10000f;
            DecimalFormat df = new DecimalFormat("#0.0");
            readersView.setText(df.format(readNum) + "万阅读");
            introView.setText(recomBook.getBookIntro());



            if (TextUtils.isEmpty(recomBook.getBookCover())) {
                Glide.with(context).load(R.drawable.cover_default_white).into(coverImage);
            } else {
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.cover_default_white) //Placeholder to display when loading
                        .error(R.drawable.cover_default_white);    //default image to display when the load fails

                Glide.with(context)
                        .load(recomBook.getBookCover())
                        .apply(options)
                        .into(coverImage);
            }

            if(!TextUtils.isEmpty(recomBook.getIconUrl())){
                iconTag.setVisibility(VISIBLE);
                Glide.with(context).load(recomBook.getIconUrl()).into(iconTag);
            }

            RelativeLayout recommendWrapper = (RelativeLayout)findViewById(R.id.recommend_wrapper);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)recommendWrapper.getLayoutParams();
            // Places the card 30dp below the offset dy passed in by the caller.
            layoutParams.topMargin = dy + (int) ReaderUtils.dp2px(RecomView.this.context, 30);
            recommendWrapper.setLayoutParams(layoutParams);

            ShelfReporter.reportRecommend(context, "103", "show", recomBook.getBookId(), "0");
            return true;
        }catch (Exception e){e.printStackTrace();}

        return false;
    }

    /**
     * Records a show event, binds the reward-tip click with a two-second debounce, and registers a
     * callback. After a completed video that callback hides the tip view.
     */
    public void setAdRewardVideo(xq adRewardVideo) {
        this.adRewardVideo = adRewardVideo;

        BiEventRecorder.getInstance().record("12-17-1", "show",new HashMap<>());

        //bind click listener
        findViewById(R.id.ll_reward_video).setOnClickListener(
                v -> {
                    if (System.currentTimeMillis() > mLastClickTime) {
                        BiEventRecorder.getInstance().record("12-17-1", "click", new HashMap<>());
                        adRewardVideo.s();
                        mLastClickTime = System.currentTimeMillis() + 2000;
                    }
                });

        adRewardVideo.r(new ar() {
            @Override
            public void adConfLoaded(AdContentList adList) {}

            @Override
            public void adClosed(AdContent adContent) {}

            @Override
            public void onVideoCompleted(Context context, AdContent adContent) {
                RecomView.this.findViewById(R.id.ll_reward_video).setVisibility(GONE);
            }

            @Override
            public void onVideoSkipped(Context context, AdContent adContent) {}
        });
    }

    @SuppressLint({"SetTextI18n", "CutPasteId"})
    public void updateRecommend(int bookId, int curIndex, int dy , int style, boolean isRestore, boolean cacheOnly, ChapterAdsCfg chapterAdsCfg, int currentChapterType, boolean showRecommend) {
        Context context = getContext();

        recomReadFlag = showRecommend && !ReadActivity.isReadBookClick ? true : false;

        if(ReadActivity.isReadBookClick == true){
            ReadActivity.isReadBookClick = false;
        }

        // After a return from reading, a book that was added is taken out of the list and the
        // button goes back to the add style.
        if(recomReadFlag && inBookshelf){
            inBookshelf = false;
            applyTheme(pageBgColor, textColor, nightMode);
            if(recomData != null && recomData.getList() != null && recomData.getList().size() != 0){
                recomData.getList().remove(currentIndex);
            }

        }

        try {

            // The reward video needs all of these: not restoring, not cache-only, chapter type not
            // 4, a network connection, style bit 2, a non-empty ad config, and true from both
            // ku.q().h() and adRewardVideo.p. Otherwise it is hidden at once.
            if(!isRestore && !cacheOnly && currentChapterType != 4 && NetworkUtils.isConnected() && (2 & style) != 0
                    && !configListener.isAdConfigEmpty() && ku.q().h() && adRewardVideo.p(bookId, curIndex, false, chapterAdsCfg)) {
                // Posting waits for layout, so the heights are real. It also means the block runs
                // after the rest of this method has set the wrappers' visibility, and its decision
                // wins over the GONE set below.
                post(
                        () -> {
                            FrameLayout rewardContainer = findViewById(R.id.ll_reward_video);

                            // Room needed is the tip view's height plus 50dp.
                            int matchHeight = rewardContainer.getHeight() + (int) ReaderUtils.dp2px(rewardContainer.getContext(), 50);

                            int containerHeight = getHeight();

                            //Hide first, then check whether there is room for it below
                            rewardContainer.setVisibility(View.GONE);

                            // With no card or ad visible the tip sits 30dp below dy, otherwise
                            // 165dp. Example: container 1000px, dy 600, density 3. The top margin
                            // is 690, so it shows only if 310px ≥ the room needed.
                            if(containerHeight - dy >= matchHeight){
                                if (ku.q().g()) {
                                    rewardContainer.setVisibility(View.VISIBLE);
                                    RelativeLayout.LayoutParams  layoutParams = (RelativeLayout.LayoutParams) rewardContainer.getLayoutParams();
                                    if (findViewById(R.id.recommend_wrapper).getVisibility() == GONE && findViewById(R.id.ad_chapter_end_wrapper).getVisibility() == GONE){
                                        int topMargin = dy + (int) ReaderUtils.dp2px(rewardContainer.getContext(), 30);
                                        rewardContainer.setVisibility(View.GONE);

                                        if(containerHeight - topMargin >= matchHeight){
                                            rewardContainer.setVisibility(View.VISIBLE);
                                            layoutParams.topMargin = topMargin;
                                            rewardContainer.setLayoutParams(layoutParams);
                                        }
                                    }else {
                                        int topMargin = dy + (int) ReaderUtils.dp2px(rewardContainer.getContext(), 165);
                                        rewardContainer.setVisibility(View.GONE);
                                        if(containerHeight - topMargin >= matchHeight){
                                            rewardContainer.setVisibility(View.VISIBLE);
                                            layoutParams.topMargin = topMargin;
                                            rewardContainer.setLayoutParams(layoutParams);
                                        }
                                    }
                                }
                            }

                        }
                );
            }else{
                findViewById(R.id.ll_reward_video).setVisibility(View.GONE);
            }

            //Show a prompt on how to get rewards
            rewardTipView = (RewardTipView) findViewById(R.id.ll_reward_video);
            rewardTipView.setVisibility(View.GONE);
            if (ku.q().h()){
                int adCount = ku.q().s();
                rewardTipView.showRewardTip(ku.q().n(), adCount);
            }

            //No recommendation data: hide the recommendation and ad positions
            if(recomData == null){
                if(findViewById(R.id.recommend_wrapper).getVisibility() == VISIBLE){
                    findViewById(R.id.recommend_wrapper).setVisibility(GONE);
                }

                if(findViewById(R.id.ad_chapter_end_wrapper).getVisibility() == VISIBLE){
                    findViewById(R.id.ad_chapter_end_wrapper).setVisibility(GONE);
                }
                return;
            }


            //The style does not allow the recommendation position
            if((1 & style) == 0 ){
                if(findViewById(R.id.recommend_wrapper).getVisibility() == VISIBLE){
                    findViewById(R.id.recommend_wrapper).setVisibility(GONE);
                }

                if(findViewById(R.id.ad_chapter_end_wrapper).getVisibility() == VISIBLE){
                    findViewById(R.id.ad_chapter_end_wrapper).setVisibility(GONE);
                }
                return;
            }


            // When restoring, or for a priority type other than 2, the card comes first. The ad is
            // a fallback only on a non-restore call, so a restore never loads an ad.
            if(isRestore || recomData.getPriorityType() != 2){
                if(showRecommend(curIndex, dy)){
                    if(findViewById(R.id.ad_chapter_end_wrapper).getVisibility() == VISIBLE){
                        findViewById(R.id.ad_chapter_end_wrapper).setVisibility(GONE);
                    }
                }else{
                    if(!isRestore){
                        chapterEndAdHelper.F();
                        chapterEndAdHelper.E(bookId, curIndex, cacheOnly, chapterAdsCfg, dy);
                    }
                }
            }else{
                //The chapter-end ad goes first; the recommendation is shown only if no ad is shown
                chapterEndAdHelper.F();
                // A true result hides the card, and a false one falls back to showRecommend, whose
                // result is not used.
                if(chapterEndAdHelper.E(bookId, curIndex, cacheOnly, chapterAdsCfg, dy)){
                    if(findViewById(R.id.recommend_wrapper).getVisibility() == VISIBLE){
                        findViewById(R.id.recommend_wrapper).setVisibility(GONE);
                    }
                }else{
                    showRecommend(curIndex, dy);
                }
            }


        }catch (Exception e){ e.printStackTrace(); }
    }

    public void setTouchEventListener(ScreenAdView.TouchListener touchEventListener) {
        this.touchListener = touchEventListener;
    }

    public interface ChapterEndListener {
        void onAction();
    }

    /**
     * Inflates R.layout.chapter_recom into this view, so every findViewById below finds its child.
     * The chained constructor only calls super.
     */
    public RecomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        LayoutInflater mInflater2 = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater2.inflate(R.layout.chapter_recom, this);

        this.context = context;

        shownBookIds = new HashSet<>();
        chapterRecommendedMap = new HashMap<>();
        chapterRecommendedList = new ArrayList<>();

        recommendContainer = findViewById(R.id.recommend_container);
        coverImage = findViewById(R.id.iv_book_img);
        bookNameView = findViewById(R.id.tv_book_name);
        authorView = findViewById(R.id.tv_book_author);
        categoryView = findViewById(R.id.tv_book_category);
        readersView = findViewById(R.id.tv_book_readers);
        introView = findViewById(R.id.tv_book_intro);
        adChapterEndContainer = findViewById(R.id.ad_chapter_end_container);
        adChapterEndWrapper = findViewById(R.id.ad_chapter_end_wrapper);
        chapterEndMask = findViewById(R.id.chapter_end_mask);
        iconTag = findViewById(R.id.iv_tag);


        // Both masks and wrappers must already exist here, which is why this follows the
        // inflation.
        chapterEndAdHelper = new mq();
        chapterEndAdHelper.u(adChapterEndWrapper, adChapterEndContainer, chapterEndMask);

        //Open the detail page of the recommended book
        findViewById(R.id.recommend_container).setOnClickListener(
                v -> {
                    try {
                        ShelfReporter.reportRecommend(context, "103", "click", recomBook.getBookId(), "0");
                        BiEventRecorder.getInstance().record("12-1-2", "click", BiEventRecorder.getInstance().itemParams(recomBook.getBookId(), "12", ""));
                        String  refer = BiEventRecorder.getInstance().extendTrace("12", "12-1-2", "" + recomBook.getBookId());

                        BookDetailActivity.startActivityFromUrlListener(context, recomBook.getJumpUrl(), refer, () -> {
                            inBookshelf = true;
                            applyTheme(pageBgColor, textColor, nightMode);

                            if(currentIndex != 0){
                                CommonUtils.putIntPreference(this.context, "readrecombookid", recomData.getList().get(currentIndex - 1).getBookId());

                                nextIndex = nextIndex - 1 != -1 ? nextIndex - 1 : 0;
                            }
                        });
                    }catch (Exception e){e.printStackTrace();}
                }
        );

        //Add the recommended book to the bookshelf
        findViewById(R.id.bt_add_to_book_shelf).setOnClickListener(
                view ->((Activity)context).runOnUiThread(
                        () -> {
                            try {

                                if(!inBookshelf){
                                    BiEventRecorder.getInstance().record("12-17-3", "click", BiEventRecorder.getInstance().itemParams(recomBook.getBookId(), "12", ""));
                                    BookInfo bookInfo = new BookInfo();
                                    bookInfo.setName(recomBook.getBookName());
                                    bookInfo.setSiteBookID(recomBook.getBookId());
                                    bookInfo.setImageUrl(recomBook .getBookCover());
                                    bookInfo.setCopyrightName(recomBook .getCopyrightName());
                                    bookInfo.setAuthor(recomBook .getAuthor());
                                    bookInfo.setSource(recomBook .getSource());
                                    bookInfo.setTips(recomBook .getTips());
                                    int currentReadChapter = Integer.parseInt(recomBook .getFirstChapterId());

                                    BookShelfStore.getInstance().putBook(bookInfo, currentReadChapter, true, true, true );

                                    Toast.makeText(context, "已加入书架", Toast.LENGTH_SHORT).show();

                                    inBookshelf = true;

                                    applyTheme(pageBgColor, textColor, nightMode);
                                    if(currentIndex != 0){
                                        CommonUtils.putIntPreference(this.context, "readrecombookid", recomData.getList().get(currentIndex - 1).getBookId());
                                        nextIndex = nextIndex - 1 != -1 ? nextIndex - 1 : 0;
                                    }
                                    else {
                                        // With the first book shown there is nothing earlier to
                                        // save, so the cursor restarts at 0.
                                        nextIndex = 0;
                                    }
                                }else {
                                    ShelfReporter.reportRecommend(context, "103", "click", recomBook.getBookId(), "0");
                                    BiEventRecorder.getInstance().record("12-1-2", "click", BiEventRecorder.getInstance().itemParams(recomBook.getBookId(), "12", ""));
                                    String  refer = BiEventRecorder.getInstance().extendTrace("12", "12-1-2", "" + recomBook.getBookId());

                                    BookDetailActivity.startActivityFromUrlListener(context, recomBook.getJumpUrl(), refer, () -> {
                                        inBookshelf = true;
                                        applyTheme(pageBgColor, textColor, nightMode);

                                        if(currentIndex != 0){
                                            CommonUtils.putIntPreference(this.context, "readrecombookid", recomData.getList().get(currentIndex - 1).getBookId());
                                            nextIndex = nextIndex - 1 != -1 ? nextIndex - 1 : 0;
                                        }
                                    });
                                }

                            }catch (Exception e){e.printStackTrace();}
                        }));
    }

    /**
     * Only stores the context. Calling it directly leaves the layout uninflated and every view
     * field null.
     */
    public RecomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }
}
