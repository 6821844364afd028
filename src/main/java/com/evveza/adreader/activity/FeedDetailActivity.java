/*
 * Shows a preview of one book's first chapter. startFeedDetailActivity opens it with the book id,
 * title, trace and cover URL as string extras. onCreate reads those extras, wires the scroll view
 * and the retry layouts, and calls loadBookDetail, whose callback fills in the chapter title and
 * text and stores the Book and chapterId in fields. The scroll listeners set scrolledToBottom once
 * the end of the text is reached, and the bottom button uses book, chapterId and that flag to put
 * the book on the shelf and open the reader. onResume refreshes the button label and the
 * night-mode mask each time the screen comes back.
 */
package com.evveza.adreader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.umzid.pro.AppPrefs;
import com.umeng.umzid.pro.BookShelfStore;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.bean.book.Book;
import com.evveza.adreader.bean.book.BookChapterInfo;
import com.evveza.adreader.bean.book.BookDetailFull;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.service.api.BookApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.util.ReaderUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class FeedDetailActivity extends BaseActivity {

    private ViewGroup topLayout;
    private TextView bottomButton;
    /**
     * Set by a successful detail response that carries chapter info, and null otherwise; the
     * bottom button does nothing while it is null.
     */
    private Book book;
    private View maskView;
    private TextView titleView;
    private TextView descView;
    private ViewGroup noNetLayout;
    private ViewGroup noContentLayout;
    private ViewGroup bottomLayout;
    private int bookId;
    private String title;
    private String trace;
    private String imageUrl;
    /**
     * Chapter id from the preview response; it stays 0 until that arrives, which sends the button
     * to its fallback ids.
     */
    private int chapterId;
    /**
     * Becomes true once either scroll listener sees the end of the content and is never reset, so
     * the button then opens the chapter after the previewed one.
     */
    private boolean scrolledToBottom = false;

    /**
     * Splits the text on "\n", cleans each line, indents it with eight spaces, and joins the lines
     * with "\n" and no trailing separator.
     */
    private String formatContent(String content) {
        StringBuilder builder = new StringBuilder();
        String[] strings = content.split("\n");
        int length = strings.length;
        for (int i = 0; i < length; i++) {
            builder.append("        ");
            // The chain ends with "\\s*", which strips every remaining whitespace character, so a
            // line " a  b\r" is output as eight spaces followed by "ab".
            builder.append(strings[i].replaceAll(" +", " ")
                    .replaceAll("\r\n", "\n")
                    .replaceAll("\n+", "\n")
                    .replaceAll("\n ", "\n")
                    .replaceAll("\r", "")
                    .replaceAll("\n", "")
                    .replaceAll("\\s*", "").trim());
            // Leaving out the separator after the last line keeps the text from ending in a blank
            // line.
            if(i != length - 1) builder.append("\n");
        }
        return builder.toString();
    }

    private void loadBookDetail() {
        // Both error layouts are hidden first because this method is also the retry action bound
        // to them.
        noNetLayout.setVisibility(View.GONE);
        noContentLayout.setVisibility(View.GONE);
        Map<String, String> map = new HashMap<>();
        // bookId is sent as a decimal string, and trace is sent as given, which is null when the
        // extra was missing.
        map.put("bookId", "" + bookId);
        map.put("trace", trace);
        BookApi.instance().getBookDetail(FeedDetailActivity.this, map, new ApiListener() {
            @Override
            public void onFailure(int code, String msg) {
                // A failure shows the no-network layout, whose click listener calls this method
                // again.
                runOnUiThread(() -> noNetLayout.setVisibility(View.VISIBLE));
            }

            @Override
            public void onResponse(ApiResponse response) {
                // Only a zero code with non-null data changes the screen; any other response
                // leaves the layouts as they are.
                if(response != null && response.getCode() == 0) {
                    if(response.getData() != null) {
                        BookDetailFull bookDetailFull = null;
                        try{
                            bookDetailFull = CommonUtils.parseJson(response.getData(), BookDetailFull.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A parse exception is printed and leaves bookDetailFull null, so it is
                        // handled like an empty detail.
                        if(bookDetailFull == null) {
                            runOnUiThread(() -> noContentLayout.setVisibility(View.VISIBLE));
                            return;
                        }
                        book = bookDetailFull.getBook();
                        // A book without its first chapter has nothing to preview.
                        if(book != null && book.getChapterInfo() != null) {
                            BookChapterInfo chapterInfo = book.getChapterInfo();
                            // chapterId is stored before the view update is posted, so it is
                            // already set when the button becomes visible.
                            chapterId = chapterInfo.getChapterId();
                            // View changes from the API callback are posted with runOnUiThread.
                            runOnUiThread(() -> {
                                titleView.setText(chapterInfo.getName());
                                String content = formatContent(chapterInfo.getContent());
                                descView.setText(content);
                                bottomLayout.setVisibility(View.VISIBLE);
                            });
                        } else {
                            // Clearing book keeps the bottom button inert when the response has no
                            // chapter to preview.
                            book = null;
                            runOnUiThread(() -> noContentLayout.setVisibility(View.VISIBLE));
                        }
                    }
                }
            }
        });
    }

    private void setNavBarColor(int resId) {
        // Window.setNavigationBarColor exists only from API 21, so older devices keep their
        // default bar color.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) getWindow().setNavigationBarColor(getResources().getColor(resId));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_feed_detail);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // requireNonNull throws if the id extra is absent, and parseInt throws on a
            // non-numeric id; startFeedDetailActivity stores the id as a String under this key.
            bookId = Integer.parseInt(Objects.requireNonNull(bundle.getString("feed_detail_bookid")));
            title = bundle.getString("feed_detail_title");
            trace = bundle.getString("feed_detail_trace");
            imageUrl = bundle.getString("feed_detail_img");
        }
        topLayout = findViewById(R.id.feed_detail_top);
        // The show event is recorded with bookId and trace before loading, even if the load later
        // fails.
        BiEventRecorder.getInstance().record("23-1-1", "show", BiEventRecorder.getInstance().itemParams(bookId, trace, ""));
        ((TextView)findViewById(R.id.top_bar_title)).setText(title);

        findViewById(R.id.top_bar_l_button).setOnClickListener(v -> finish());
        ScrollView scrollView = findViewById(R.id.feed_detail_scrollview);
        // Below API 23 this touch check is the only bottom detection. It matches when scrollY
        // equals the content height minus the viewport height, for example 3000 - 1800 = 1200.
        // Returning false lets the ScrollView still handle the touch.
        scrollView.setOnTouchListener((v, event) -> {
            if(scrollView.getChildAt(0).getHeight() - scrollView.getHeight() == scrollView.getScrollY()) {
                scrolledToBottom = true;
            }
            return false;
        });
        // View.setOnScrollChangeListener needs API 23.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    View s = scrollView.getChildAt(0);
                    // The top bar stays flat at scroll position 0 and gets a 5dp elevation as soon
                    // as the content is scrolled.
                    if(scrollView.getScrollY() == 0) {
                        topLayout.setElevation(0);
                    } else {
                        topLayout.setElevation(ReaderUtils.dp2px(FeedDetailActivity.this, 5));
                    }
                    // This is the same end-of-content test, using the child's measured height:
                    // with 3000 px of content and an 1800 px view it matches at scrollY 1200.
                    if (s != null && s.getMeasuredHeight() == (scrollView.getScrollY() + scrollView.getHeight())) {
                        scrolledToBottom = true;
                    }
                }
            });
        }
        maskView = findViewById(R.id.feed_detail_mask);
        ImageView imgView = findViewById(R.id.feed_detail_img);
        titleView = findViewById(R.id.feed_detail_title);
        descView = findViewById(R.id.feed_detail_des);
        descView.setLineSpacing(14, 1.3f);
        bottomLayout = findViewById(R.id.feed_detail_bottom);
        // Stays hidden until a chapter preview is shown.
        bottomLayout.setVisibility(View.GONE);
        // Glide first shows a thumbnail at 10% of the full size, then the full image.
        Glide.with(this).load(imageUrl).thumbnail(0.1f).into(imgView);
        noNetLayout = findViewById(R.id.view_no_net_layout);
        noNetLayout.setOnClickListener(v -> loadBookDetail());
        noContentLayout = findViewById(R.id.view_no_content_layout);
        noContentLayout.setOnClickListener(v -> loadBookDetail());
        loadBookDetail();
        bottomButton = findViewById(R.id.feed_detail_bottom_button);
        bottomButton.setOnClickListener(v -> {
            if(book != null) {
                BiEventRecorder.getInstance().record("23-1-2", "click", BiEventRecorder.getInstance().itemParams(bookId, trace, ""));
                BookInfo bookInfo = new BookInfo();
                bookInfo.setName(book.getBookName());
                bookInfo.setSiteBookID(book.getId());
                bookInfo.setAuthor(book.getAuthorName());
                bookInfo.setImageUrl(book.getBookPic());
                bookInfo.setFinished(book.getFullFlag() == 1);
                bookInfo.setChapterCount(book.getChapterCount());
                bookInfo.setCopyrightName(book.getCopyrightName() == null ? "" : book.getCopyrightName());
                bookInfo.setSource(book.getSource() == null ? "" : book.getSource());
                // Starts from the previewed chapter and moves one id forward after the text was
                // read to the end, so 1001 becomes 1002. A book already on the shelf is reset
                // first.
                int bookshelfChapterId = chapterId;
                if(scrolledToBottom) {
                    bookshelfChapterId++;
                    if(BookShelfStore.getInstance().contains(bookId)) BookShelfStore.getInstance().resetBook(bookId);
                }
                // A chapter id of 0 or less falls back to parsing extendstr2. If that parse
                // throws, book id + 1 is used instead, so a book id of 500 gives 501.
                if(bookshelfChapterId <= 0) {
                    try {
                        bookshelfChapterId = Integer.parseInt(book.getExtendstr2());
                    } catch (Exception e) {
                        bookshelfChapterId = book.getId() + 1;
                        e.printStackTrace();
                    }
                }
                // The shelf entry and the reader use the same chapter id, so the reader opens
                // where the shelf entry points.
                BookShelfStore.getInstance().putBook(bookInfo, bookshelfChapterId, true, false, true);
                CommonUtils.openReader(this, bookId, bookshelfChapterId, trace);
            }
        });
    }

    /**
     * All four values are sent as String extras, and bookid must be a decimal integer string
     * because onCreate parses it.
     */
    public static void startFeedDetailActivity(Activity activity, String bookid, String title, String trace, String imgUrl) {
        Intent intent = new Intent(activity, FeedDetailActivity.class);
        intent.putExtra("feed_detail_bookid", bookid);
        intent.putExtra("feed_detail_title", title);
        intent.putExtra("feed_detail_trace", trace);
        intent.putExtra("feed_detail_img", imgUrl);
        activity.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The label is refreshed on every resume so that returning from the reader reflects the
        // BookShelfStore.getInstance().contains(bookId) result at that moment.
        bottomButton.setText("加入书架继续阅读");
        if(BookShelfStore.getInstance().contains(bookId)) bottomButton.setText("已在书架继续阅读");
        ReadSettingInfo currentSetting = AppPrefs.getReadSettingInfo(this);
        // Night mode shows the mask and switches the navigation bar color; a null setting counts
        // as day mode.
        if (currentSetting != null && currentSetting.isNight()) {
            maskView.setVisibility(View.VISIBLE);
            setNavBarColor(R.color.maskNightColor);
        } else {
            maskView.setVisibility(View.GONE);
            setNavBarColor(R.color.tt_white);
        }
    }
}
