/*
 * Shows a book's detail page inside the reader (cover, name, author and category, rank block,
 * score, readers, word count, state, up to three tags, recommendation and a collapsible intro) and
 * colours it for the current reading style. A caller first gives the book with setBookItem, which
 * builds the request query, and the style with setReadStyle. Making the view visible while the
 * book name is still empty starts loadDetail, whose loader answers through loadDetailSuccess or
 * loadErrorPage, and a success fills the views on the UI thread. The loading flag keeps a second
 * request from starting while one is pending. A tips label hides itself five seconds after its
 * timer starts, and a listen button is hidden at once or 3000 ms after bringToFront unless release
 * has stopped it.
 */
package com.evveza.adreader.view.ReadPage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.umeng.umzid.pro.AppPrefs;
import com.umeng.umzid.pro.sv;
import com.umeng.umzid.pro.tv;
import com.umeng.umzid.pro.vv;
import com.umeng.umzid.pro.wv;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.BookDetailActivity;
import com.evveza.adreader.bean.book.Book;
import com.evveza.adreader.bean.book.BookDetailFull;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.util.ReaderUtils;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.util.ClickGuard;
import com.evveza.adreader.view.EllipsizeTextView;
import com.evveza.adreader.view.RoundImageView;

import java.util.HashMap;

/**
 * @Description: 书籍详情
 */
public class BookDetailView extends RelativeLayout implements tv {
    /**
     * Main and secondary text colours picked by applyTheme; they stay 0 until setReadStyle has
     * run.
     */
    private int primaryColor;
    private int secondaryColor;
    /**
     * Background colour from setReadStyle; applyTheme matches it against four fixed values, and
     * the "more" click passes it on to the listener.
     */
    private int backgroundColor;
    private boolean parchmentMode;
    private boolean nightMode;
    /**
     * Set once applyTheme has run; setReadStyle clears it so a new style is applied again.
     */
    private boolean styleApplied;
    /**
     * Makes bringToFront record the listen-button show event only on its first call.
     */
    private boolean showReported;
    /**
     * True while a detail request is pending; loadDetail returns early while it is set, and
     * success, error or cancelLoading clear it.
     */
    boolean loading;
    private sv detailLoader;
    /**
     * Query string built by setBookItem and handed to the loader; null until setBookItem runs.
     */
    private String requestParams;
    private String traceId;
    private DetailListener detailListener;
    /**
     * Last successful detail, handed to the listener when the "more" button is clicked.
     */
    private BookDetailFull bookDetail;
    private BookShelfItem bookShelfItem;
    /**
     * Listen button, bound only in applyTheme; while it is null the hide paths skip it.
     */
    private ImageView ttsIcon;
    /**
     * Set by release so that bringToFront no longer queues the delayed hide.
     */
    private boolean stopped;

    /** "更多"按钮是否已展示并上报过曝光 **/
    boolean introShown;

    /** 提示文字倒计时是否已开始，5s后隐藏提示文字 **/
    boolean tipsTimerStarted;
    /**
     * Five-second countdown with one-second ticks that do nothing; only onFinish acts, hiding the
     * tips label.
     */
    private CountDownTimer tipsTimer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            findViewById(R.id.tv_tips).setVisibility(View.GONE);
        }
    };

    /** 延时隐藏听书按钮 **/
    @SuppressLint("HandlerLeak")
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Only message 0 is handled; bringToFront and scheduleHide send it after 3000 ms.
            if(msg.what == 0) {
                if (ttsIcon != null) {
                    ttsIcon.setVisibility(GONE);
                }
            }
        }
    };

    /**
     * Both constructors inflate the same layout into this view, so every findViewById in the class
     * depends on that layout's ids.
     */
    public BookDetailView(Context context) {
        super(context);
        RelativeLayout.inflate(getContext(), R.layout.layout_read_book_detail, this);
    }

    public BookDetailView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout.inflate(getContext(), R.layout.layout_read_book_detail, this);
    }

    /**
     * Copies a loaded detail into the views and returns without changes when the detail has no
     * book; loadDetailSuccess calls it on the UI thread.
     */
    private void fillBookDetail(BookDetailFull detail, String traceId) {
        Book book = detail.getBook();
        if (book == null) {
            return;
        }

        // Starting the tips countdown here makes the label disappear five seconds after the detail
        // shows, unless the countdown has already started or the label is gone.
        startTipsTimer();

        RoundImageView cover = (RoundImageView) findViewById(R.id.iv_cover);
        Glide.with(getContext()).load(book.getBookPic()).placeholder(R.drawable.default_cover).into(cover);

        TextView bookname = (TextView) findViewById(R.id.tv_bookname);
        bookname.setText(book.getBookName());

        TextView authorType = (TextView) findViewById(R.id.tv_author_type);
        authorType.setText(book.getAuthorName() + " | " + book.getClassifySecondName());

        View clRank = findViewById(R.id.cl_rank);
        wv bookRank = detail.bookRank;
        // With no rank text the block is made invisible rather than gone, so it still keeps its
        // space in the layout.
        if (bookRank == null || TextUtils.isEmpty(bookRank.a)) {
            clRank.setVisibility(View.INVISIBLE);
        } else {
            clRank.setVisibility(View.VISIBLE);

            // The show event for the rank block is recorded every time details are filled, with a
            // trace extended from the traceId field and the book id.
            String rankTrace = BiEventRecorder.getInstance().extendTrace(this.traceId, "12-26-3", String.valueOf(book.getId()));
            BiEventRecorder.getInstance().record("12-26-3", "show", BiEventRecorder.getInstance().itemParams(book.getId(),
                    rankTrace,"") );
            TextView tvRankText = (TextView) findViewById(R.id.tv_rank_text);
            tvRankText.setText(bookRank.a);
            clRank.setOnClickListener(v -> {
                // ClickGuard drops rapid repeat taps; for an accepted tap a fresh trace is built,
                // recorded with the click event and passed to rankClick.
                if (ClickGuard.isFastClick()) return;
                if (detailListener != null) {
                    String rankTrace2 = BiEventRecorder.getInstance().extendTrace(this.traceId, "12-26-3", String.valueOf(book.getId()));
                    BiEventRecorder.getInstance().record("12-26-3", "click", BiEventRecorder.getInstance().itemParams(book.getId(),
                            rankTrace2,"") );

                    detailListener.rankClick(detail, rankTrace2);
                }
            });
            ImageView rankIcon = (ImageView) findViewById(R.id.iv_rank_icon);
            // The rank icon is loaded from the second rank field, with the default cover as
            // placeholder.
            Glide.with(getContext()).load(bookRank.b).placeholder(R.drawable.default_cover).into(rankIcon);
        }

        TextView score = (TextView) findViewById(R.id.tv_score);
        score.setText(String.valueOf(detail.score));

        TextView readNum = (TextView) findViewById(R.id.tv_reader_num);
        readNum.setText(String.valueOf(book.getReaders()));

        TextView words = (TextView) findViewById(R.id.tv_words_num);
        TextView wordsSuffix = (TextView) findViewById(R.id.tv_words_num_end_mark);
        int count = book.words;
        // Below 10000 the raw count is shown with the 字 suffix, e.g. 8500 shows "8500" and "字";
        // otherwise the word description minus its last two characters is shown and the suffix
        // view is left unchanged.
        if (count < 10000) {
            words.setText(String.valueOf(count));
            wordsSuffix.setText("字");
        }  else {
            words.setText(book.getWords_desc().substring(0, book.getWords_desc().length() - 2));
        }

        TextView end = (TextView) findViewById(R.id.tv_book_state);
        // A full flag of 0 selects book_detail_finish; any other value selects
        // book_detail_not_finish.
        end.setText(detail.getBook().getFullFlag() == 0 ? R.string.book_detail_finish : R.string.book_detail_not_finish);

        // 最多展示3个标签
        String tag = detail.getBook().tag;
        // Tags are split on commas; e.g. "a,b,c,d" fills the three marks with a, b and c and drops
        // d, while "a" shows only the first mark. Marks that are not filled keep their earlier
        // visibility and text.
        if (!TextUtils.isEmpty(tag)) {
            String[] split = tag.split(",");
            TextView mark1 = findViewById(R.id.tv_mark1);
            TextView mark2 = findViewById(R.id.tv_mark2);
            TextView mark3 = findViewById(R.id.tv_mark3);
            if (split.length > 2) {
                mark1.setVisibility(VISIBLE);
                mark1.setText(split[0]);
                mark2.setVisibility(VISIBLE);
                mark2.setText(split[1]);
                mark3.setVisibility(VISIBLE);
                mark3.setText(split[2]);
            } else if (split.length == 2) {
                mark1.setVisibility(VISIBLE);
                mark1.setText(split[0]);
                mark2.setVisibility(VISIBLE);
                mark2.setText(split[1]);
            } else if (split.length == 1) {
                mark1.setVisibility(VISIBLE);
                mark1.setText(split[0]);
            }
        }

        TextView recommend = (TextView) findViewById(R.id.tv_recommend);
        // The recommendation line is removed from the layout when empty and shown otherwise.
        if (TextUtils.isEmpty(book.getRecommend())) {
            recommend.setVisibility(GONE);
        } else {
            recommend.setVisibility(VISIBLE);
            recommend.setText(book.getRecommend());
        }

        if (detail != null && detail.getBook() != null) {
            String intro = book.getIntro();
            // Only a non-empty intro reaches showIntro, and it is trimmed first.
            if (!TextUtils.isEmpty(intro)) {
                showIntro(intro.trim(), secondaryColor, primaryColor);
            }
        }
    }

    /**
     * True while the current clock time in milliseconds is earlier than the time stamp read from
     * AppPrefs.j0.
     */
    private boolean isInTimeWindow() {
        long expireTime = AppPrefs.j0(getContext());
        return System.currentTimeMillis() < expireTime;
    }

    /**
     * Sets the intro text and wires the "more" button; the button is made visible only from the
     * EllipsizeTextView callback, never directly here.
     */
    private void showIntro(String intro, int secondaryColor, int primaryColor) {
        if (TextUtils.isEmpty(intro)) {
            return;
        }
        EllipsizeTextView tvIntro = (EllipsizeTextView) findViewById(R.id.tv_intro);
        TextView moreBtn = (TextView) findViewById(R.id.tv_more);
        // With a listener, a click records the click event with a trace built from the shelf
        // item's book id and hands the stored detail and current style to detailMoreClick; without
        // one it does nothing.
        moreBtn.setOnClickListener(v -> {
            if (detailListener != null) {

                String moreTrace = BiEventRecorder.getInstance().extendTrace(this.traceId, "12-26-4", String.valueOf(bookShelfItem.getBookId()));
                BiEventRecorder.getInstance().record("12-26-4", "click", BiEventRecorder.getInstance().itemParams(bookShelfItem.getBookId(),
                        moreTrace,"") );

                detailListener.detailMoreClick(bookDetail, backgroundColor, parchmentMode, nightMode);
            }
        });
        tvIntro.setEllipsizeCallBack(new EllipsizeTextView.EllipsizeCallBack() {
            @Override
            public void onEllipsize(int maxLine, int moreBottomMargin) {
                // A positive margin from the callback is copied into the button's ConstraintLayout
                // bottom margin, and the params are set again so the layout is updated; other
                // param types are left alone.
                if (moreBottomMargin > 0) {
                    ViewGroup.LayoutParams l = moreBtn.getLayoutParams();
                    if (l != null && l instanceof ConstraintLayout.LayoutParams) {
                        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) l;
                        if (params.bottomMargin != moreBottomMargin) {
                            params.bottomMargin = moreBottomMargin;
                        }
                        moreBtn.setLayoutParams(params);
                    }
                }
                // The button is shown and its show event recorded on the first callback only;
                // later callbacks only adjust the margin.
                if (!introShown) {
                    moreBtn.setVisibility(View.VISIBLE);
                    introShown = true;
                    // 记录
                    String moreTrace = BiEventRecorder.getInstance().extendTrace(BookDetailView.this.traceId, "12-26-4", String.valueOf(bookShelfItem.getBookId()));
                    BiEventRecorder.getInstance().record("12-26-4", "show", BiEventRecorder.getInstance().itemParams(bookShelfItem.getBookId(),
                            moreTrace,"") );

                }
                introShown = true;
            }
        });
        tvIntro.setText(intro);
        tvIntro.setEllipsisText("", 0);
    }

    /**
     * Does nothing when the tips label is already gone; otherwise starts the countdown once, since
     * tipsTimerStarted is never cleared in this class.
     */
    private void startTipsTimer() {
        if (findViewById(R.id.tv_tips).getVisibility() == GONE) {
            return;
        }
        if (!tipsTimerStarted) {
            tipsTimer.start();
            tipsTimerStarted = true;
        }
    }

    /**
     * Besides raising the view, records the listen-button show event on the first call and decides
     * whether the button is hidden now or after 3000 ms.
     */
    @Override
    public void bringToFront() {
        super.bringToFront();
        if (! showReported) {
            BiEventRecorder.getInstance().record("12-19-1", "show", new HashMap<>() );
            showReported = true;
        }
        // When either condition from AppPrefs holds, the listen button is hidden at once and no delayed
        // hide is queued. If the button has not been bound yet, the code falls through to the
        // delayed hide.
        if (AppPrefs.v0(getContext()) || isInTimeWindow()) {
            if (ttsIcon != null) {
                ttsIcon.setVisibility(GONE);
                return;
            }
        }
        // After release no hide is queued; otherwise every call queues another message 0.
        if (stopped) return;
        hideHandler.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * Marks the view stopped and drops every pending message on hideHandler, so no queued hide
     * runs against the view afterwards.
     */
    public void release() {
        stopped = true;
        if (hideHandler != null) {
            hideHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Hides the listen button by its id, so it works even before applyTheme has bound ttsIcon.
     */
    public void hideTtsIcon() {
        findViewById(R.id.iv_book_detail_tts_icon).setVisibility(GONE);
    }

    /**
     * Colours the whole page for the stored style, once per setReadStyle call. Parchment has its
     * own palette; otherwise the background colour picks one of four palettes, and an unmatched
     * colour leaves the text colours at their earlier values and the rank, mark and drawable
     * values at 0. Any exception is printed and ends the styling early, and because styleApplied
     * is set first it is not retried until setReadStyle runs again.
     */
    private void applyTheme() {
        try {
            if ( styleApplied) return;
            styleApplied = true;
            int rankBgColor = 0;
            int markStroke = 0;
            int markBg = 0;
            // 听书按钮点击回调
            ImageView ivListen = findViewById(R.id.iv_book_detail_tts_icon);
            TextView tvMore = findViewById(R.id.tv_more);
            // Remembering the listen button here lets the hide handler and bringToFront reach it.
            ttsIcon =ivListen;
            ivListen.setOnClickListener(v -> {
                if (detailListener != null) {
                    detailListener.clickBookDetailListenButton();
                }
                BiEventRecorder.getInstance().record("12-19-1", "click", new HashMap<>() );
            });

            int coverBgDrawable = 0;
            int rankBtnDrawable = 0;
            if (parchmentMode) {
                setBackgroundResource(R.drawable.parchment);
                primaryColor = 0xff40270c;
                secondaryColor = 0xffac915b;
                rankBgColor = 0xfff1d190;
                markStroke = 0xffe9ca8d;
                markBg = 0xfff1d190;
                coverBgDrawable = R.drawable.read_book_bg_parchment;
                rankBtnDrawable = R.drawable.icon_read_detail_rank_arrow_parchment;
                tvMore.setBackgroundResource(R.drawable.more_btn_bg_parchment);
            } else {
                setBackgroundColor(backgroundColor);
                if (backgroundColor == 0xfff5f5f5) {
                    primaryColor = 0xff333333;
                    secondaryColor = 0xff999999;
                    rankBgColor = 0xffeaeaea;
                    markStroke = 0xffc6c6c6;
                    markBg = 0xffeaeaea;
                    coverBgDrawable = R.drawable.read_book_bg_gray;
                    rankBtnDrawable = R.drawable.icon_read_detail_rank_arrow_gray;
                    tvMore.setBackgroundResource(R.drawable.more_btn_bg_f5f5f5);
                } else if (backgroundColor == 0xffceead3) {
                    primaryColor = 0xff344d36;
                    secondaryColor = 0xff6b916e;
                    rankBgColor = 0xffbbe3c7;
                    markStroke = 0xffabd4b8;
                    markBg = 0xffbbe3c7;
                    coverBgDrawable = R.drawable.read_book_bg_green;
                    rankBtnDrawable = R.drawable.icon_read_detail_rank_arrow_green;
                    tvMore.setBackgroundResource(R.drawable.more_btn_bg_ceead3);
                } else if (backgroundColor == 0xfff4e1e7) {
                    primaryColor = 0xffbe2d4a;
                    secondaryColor = 0xffb5858d;
                    rankBgColor = 0xfff4d4d9;
                    markStroke = 0xffe7c3c9;
                    markBg = 0xfff4d4d9;
                    coverBgDrawable = R.drawable.read_book_bg_pink;
                    rankBtnDrawable = R.drawable.icon_read_detail_rank_arrow_pink;
                    tvMore.setBackgroundResource(R.drawable.more_btn_bg_f4e1e7);
                } else if (backgroundColor == 0xff393431) {
                    primaryColor = 0xffaeacab;
                    secondaryColor = 0xff77726f;
                    rankBgColor = 0xff5d5954;
                    markStroke = 0xff4e4d4d;
                    markBg = 0xff5d5954;
                    coverBgDrawable = R.drawable.read_book_bg_night;
                    rankBtnDrawable = R.drawable.icon_read_detail_rank_arrow_night;
                    tvMore.setBackgroundResource(R.drawable.more_btn_bg_393431);
                }
            }
            View maskCover = findViewById(R.id.mask_cover);
            // Night mode overrides whichever palette was picked above, also swapping the listen
            // icon and showing the cover mask.
            if (nightMode) {
                primaryColor = 0xffaeacab;
                secondaryColor = 0xff77726f;
                rankBgColor = 0xff5d5954;
                markStroke = 0xff4e4d4d;
                markBg = 0xff5d5954;
                coverBgDrawable = R.drawable.read_book_bg_night;
                rankBtnDrawable = R.drawable.icon_read_detail_rank_arrow_night;
                tvMore.setBackgroundResource(R.drawable.more_btn_bg_393431);
                ivListen.setImageResource(R.drawable.tts_button_night);
                maskCover.setVisibility(VISIBLE);
            } else {
                maskCover.setVisibility(GONE);
            }

            View cover = findViewById(R.id.v_cover_bg);
            cover.setBackgroundResource(coverBgDrawable);

            View clRank = findViewById(R.id.cl_rank);
            // The rank, tag and recommendation backgrounds are cast to GradientDrawable and
            // recoloured in place; any other drawable type throws ClassCastException, which the
            // catch below prints.
            GradientDrawable gd = (GradientDrawable) (clRank.getBackground());
            gd.setColor(rankBgColor);

            ImageView ivRankArrow = findViewById(R.id.iv_rank_arrow);
            ivRankArrow.setImageResource(rankBtnDrawable);

            TextView tvBookName = findViewById(R.id.tv_bookname);
            tvBookName.setTextColor(primaryColor);

            TextView tvAuthorType = findViewById(R.id.tv_author_type);
            tvAuthorType.setTextColor(secondaryColor);

            TextView tvRankText = findViewById(R.id.tv_rank_text);
            tvRankText.setTextColor(primaryColor);

            TextView tvScore = findViewById(R.id.tv_score);
            tvScore.setTextColor(primaryColor);

            TextView tvScoreEnd = findViewById(R.id.tv_score_end_mark);
            tvScoreEnd.setTextColor(primaryColor);

            TextView tvReaderNum = findViewById(R.id.tv_reader_num);
            tvReaderNum.setTextColor(primaryColor);

            TextView tvReaderNumEnd = findViewById(R.id.tv_reader_num_end_mark);
            tvReaderNumEnd.setTextColor(primaryColor);

            TextView tvWordsNum = findViewById(R.id.tv_words_num);
            tvWordsNum.setTextColor(primaryColor);

            TextView tvWordsNumEnd = findViewById(R.id.tv_words_num_end_mark);
            tvWordsNumEnd.setTextColor(primaryColor);

            TextView tvScoreMark = findViewById(R.id.tv_score_mark);
            tvScoreMark.setTextColor(secondaryColor);

            TextView tvReaderNumMark = findViewById(R.id.tv_reader_num_mark);
            tvReaderNumMark.setTextColor(secondaryColor);

            TextView tvBookState = findViewById(R.id.tv_book_state);
            tvBookState.setTextColor(secondaryColor);

            TextView tvDetailMark = findViewById(R.id.tv_detail_mark);
            tvDetailMark.setTextColor(primaryColor);

            // All three tag marks are recoloured, whether or not they are shown.
            for (int i = 1; i <= 3; i++) {
                TextView mark = null;
                if (i == 1) {
                    mark = findViewById(R.id.tv_mark1);
                } else if (i == 2) {
                    mark = findViewById(R.id.tv_mark2);
                } else {
                    mark = findViewById(R.id.tv_mark3);
                }
                GradientDrawable gm = (GradientDrawable) (mark.getBackground());
                gm.setColor(markBg);
                mark.setTextColor(primaryColor);
            }

            TextView tvRecommend = findViewById(R.id.tv_recommend);
            GradientDrawable gRecommend = (GradientDrawable) (tvRecommend.getBackground());
            // The recommendation gets a 1 dp dashed outline in the mark stroke colour, with 4 dp
            // dashes and 4 dp gaps.
            gRecommend.setStroke(SizeUtils.dp2px(1.0F), markStroke, SizeUtils.dp2px(4.0F), SizeUtils.dp2px(4.0F));
            tvRecommend.setTextColor(secondaryColor);

            EllipsizeTextView tvIntro = findViewById(R.id.tv_intro);
            tvIntro.setTextColor(secondaryColor);

            tvMore.setTextColor(primaryColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the style and clears styleApplied so that applyTheme recolours the page even when it
     * ran before.
     */
    public void setReadStyle(int bgColor, boolean parchmentModel, boolean nightModel) {
        backgroundColor = bgColor;
        parchmentMode = parchmentModel;
        nightMode = nightModel;
        styleApplied = false;
        applyTheme();
    }

    public boolean isViewVisible() {
        return getVisibility() == View.VISIBLE;
    }

    /** 可见且书名尚未填充时加载详情 **/
    @Override
    public void setVisibility(int visibility) {
        // super runs first so the view is already visible when the load starts; an empty book name
        // means no detail has been filled, so each show retries until one succeeds, and
        // loadDetail's guard stops duplicate requests.
        super.setVisibility(visibility);
        TextView title = findViewById(R.id.tv_bookname);
        if (visibility == VISIBLE && TextUtils.isEmpty(title.getText())) {
            loadDetail();
        }
    }

    @Override
    public void loadDetailSuccess(BookDetailFull bookDetailFull, String rankTraceId) {
        loading = false;
        if (getContext() != null && bookDetailFull != null && bookDetailFull.getBook() != null) {
            this.bookDetail = bookDetailFull;
            BiEventRecorder.getInstance().record("12-26-1", "show",
                    BiEventRecorder.getInstance().itemParams(bookDetailFull.getBook().getId(), rankTraceId,"") );

            if (getContext() instanceof Activity) {
                if (((Activity) getContext()).isDestroyed()) {
                    return;
                }
                ((Activity) getContext()).runOnUiThread(() -> fillBookDetail(bookDetailFull, traceId));
            }
        }
    }

    /**
     * Only clears loading, so the next time the view becomes visible a new request can start.
     */
    @Override
    public void loadErrorPage(int loadType, String message) {
        loading = false;
    }

    /**
     * Creates the loader on first use with this view as its callback, then sends requestParams;
     * skipped while a request is pending.
     */
    public void loadDetail() {
        if (loading) {
            return;
        }
        if (detailLoader == null) {
            detailLoader = new vv(this);
        }
        loading = true;
        detailLoader.b(requestParams, false,false);
    }

    /**
     * Clears loading, stops the tips countdown and cancels the loader if one exists;
     * tipsTimerStarted stays set, so startTipsTimer will not start the countdown again.
     */
    public void cancelLoading() {
        loading = false;
        if (tipsTimer != null) {
            tipsTimer.cancel();
        }
        if (detailLoader != null) {
            detailLoader.cancel();
        }
    }

    /**
     * Queues the 3000 ms hide of the listen button without the stopped and AppPrefs checks that
     * bringToFront makes.
     */
    public void scheduleHide() {
        if (hideHandler != null) {
            hideHandler.sendEmptyMessageDelayed(0, 3000);
        }
    }


    /**
     * Must run before loadDetail and before the "more" button is clicked, since both read what it
     * stores. The query is KEY_BOOK_ID=id&KEY_BOOK_TRACE=trace, with only the trace encoded; e.g.
     * book id 42 gives the id key, "=42&", the trace key, "=" and the encoded trace.
     */
    public void setBookItem(BookShelfItem item, String traceId) {
        this.traceId = traceId;
        requestParams = BookDetailActivity.KEY_BOOK_ID + "=" + item.getBookId() + "&"
                + BookDetailActivity.KEY_BOOK_TRACE + "=" + CommonUtils.encodeParam(traceId);
        this.bookShelfItem = item;
    }

    public void setDetailInterface(DetailListener detailListener) {
        this.detailListener = detailListener;
    }

    /**
     * Styles the tips label as a rounded dark box and picks its text and left icon by mode: 4
     * gives the swipe-up hint, every other value the swipe-left hint. Bounds are set by hand
     * because setCompoundDrawables draws with the bounds it is given; then the countdown is
     * started if allowed.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public void setPageFlipMode(int pageFlipMode) {
        TextView tips = findViewById(R.id.tv_tips);
        GradientDrawable gDrawable = (GradientDrawable) (tips.getBackground());
        gDrawable.setColor(0xcc333333);
        gDrawable.setCornerRadius(SizeUtils.dp2px(5.0F));
        try {
            if (pageFlipMode == 4) {
                tips.setText(" 上滑开始阅读");
                Drawable drawableTop = getResources().getDrawable(R.drawable.xiahua);
                drawableTop.setBounds(0,ReaderUtils.dp2px(getContext(),1.0F),ReaderUtils.dp2px(getContext(),10.0F),ReaderUtils.dp2px(getContext(),13.0F));
                tips.setCompoundDrawables(drawableTop,null,null,null);
            } else {
                tips.setText(" 左滑开始阅读");
                Drawable drawableTop = getResources().getDrawable(R.drawable.zuohua);
                drawableTop.setBounds(0,ReaderUtils.dp2px(getContext(),1.0F),ReaderUtils.dp2px(getContext(),10.0F),ReaderUtils.dp2px(getContext(),11.0F));

                tips.setCompoundDrawables(drawableTop,null,null,null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        startTipsTimer();
    }

    /**
     * Callbacks the host implements for the "more" button (with the style to reproduce), the
     * listen button and the rank block (with its click trace).
     */
    public interface DetailListener {
        void detailMoreClick(BookDetailFull bookDetailFull, int backgroundColor,
                             boolean parchmentMode, boolean nightMode);

        void clickBookDetailListenButton();

        void rankClick(BookDetailFull item, String traceId);
    }
}
