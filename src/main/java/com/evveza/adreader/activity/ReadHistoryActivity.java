/*
 * Shows the user's reading history as a list, with ways to open a book's detail page, resume
 * reading, add a book to the shelf, or clear the whole history. loadData fills both the shelf list
 * from TaskDatabase and the history list from BookReadHistoryEngine, and HistoryAdapter renders
 * rows from those two lists. Row buttons call back into click, whose tag gives the row position in
 * readHistoryList, so that list and the adapter's data must stay in step. onResume applies the
 * night-mode overlay and navigation bar colour each time the screen returns.
 */
package com.evveza.adreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.model.BookReadHistoryItem;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.service.readHistory.BookReadHistoryEngine;
import com.evveza.adreader.util.DebugLog;
import com.evveza.adreader.util.DeviceInfo;
import com.evveza.adreader.view.dlg.SimpleToastDlg;
import com.evveza.adreader.view.history.HistoryAdapter;
import com.evveza.adreaderwp.R;

import ad.request.RecommendApi;
import lib.app.core.common.stats.StatsReporter;
import app.landevex.BookCoverCache;
import app.landevex.SpeechPrefs;
import app.landevex.TaskDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReadHistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, HistoryAdapter.ItemClickListener {

    private ImageView backButton;
    private TextView clearHistoryView;
    private RelativeLayout defaultLayout;

    /**
     * Shelf entries read from TaskDatabase, rebuilt on every loadData call and passed to the
     * adapter alongside the history.
     */
    private List<BookShelfItem> bookShelfList;
    private List<BookReadHistoryItem> readHistoryList;
    private ListView listView;
    private HistoryAdapter historyAdapter;
    /**
     * Created lazily by clearHistory or loadData, whichever runs first.
     */
    private BookReadHistoryEngine readHistoryEngine;
    /**
     * Overlay over the list, made visible in night mode by onResume.
     */
    private View listMask;

    /**
     * Clears the stored history and the in-memory list, then refreshes the adapter and swaps the
     * clear button for the empty-state layout.
     */
    private void clearHistory() {
        if (null == readHistoryEngine) {
            readHistoryEngine = new BookReadHistoryEngine(this);
        }
        readHistoryEngine.clearHistory();
        readHistoryList.clear();
        historyAdapter.notifyDataSetChanged();
        clearHistoryView.setVisibility(View.GONE);
        defaultLayout.setVisibility(View.VISIBLE);
    }

    //加载阅读历史记录
    private void loadData() {
        // Any failure is only logged, so the fields may keep their old values, or stay null on the
        // first call from onCreate.
        try{
            bookShelfList = new ArrayList<>();
            TaskDatabase.getInstance(this).queryAll(bookShelfList, BookShelfItem.class);
            // On the first call readHistoryList is still null, so the engine is built here before
            // getHistoryList uses it.
            if (null == readHistoryList) {
                readHistoryEngine = new BookReadHistoryEngine(this);
            }
            readHistoryList = readHistoryEngine.getHistoryList();
            //如果大于1000条，则只保留前999条。
            if (readHistoryList.size() > 1000) {
                // For example, 1200 entries become the first 999; subList returns a view backed by
                // the engine's list, not a copy.
                readHistoryList = readHistoryList.subList(0, 999);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void click(View view) {
        DebugLog.logDebugDefault("ReadHistoryActivity click view.getTag()" + view.getTag());
        DebugLog.logDebugDefault("ReadHistoryActivity click Thread.currentThread()" + Thread.currentThread());
        try{
            // Row buttons carry their list position as an Integer tag; clicks on views without one
            // do nothing.
            if(view.getTag() instanceof Integer){
                int position = (int) view.getTag();
                BookReadHistoryItem bookReadHistoryItem = readHistoryList.get(position);
                // The button's label chooses the action: the read label opens the reader, and any
                // other label adds the book to the shelf.
                if (((Button)view).getText().toString().equals("去阅读")){
                    //click
                    StatsReporter.report(ReadHistoryActivity.this, "look", "click", bookReadHistoryItem.getBookId(), bookReadHistoryItem.getSource());
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("keyBookId", bookReadHistoryItem.getBookId());
                    // The book is opened as a regular book, not a temporary one.
                    params.put("keyIsTmpBook", false);
                    DeviceInfo.startActivity(ReadHistoryActivity.this, ReadActivity.class, params);
                }else{
                    //add shelf click
                    StatsReporter.report(ReadHistoryActivity.this, "addShelf", "click", bookReadHistoryItem.getBookId(), bookReadHistoryItem.getSource());
                    BookInfo book = getBookInfo(bookReadHistoryItem);
                    EvveZaApplication app = (EvveZaApplication) getApplicationContext();
                    // Adds the book to the main screen's bookshelf at the chapter saved in
                    // history; the cover is only fetched when the add reports success.
                    boolean add = app.getMainActivity().bookShelfView()
                                .addCloudyBook(book, bookReadHistoryItem.getChapterIndex(), true, false, true);
                    if (add){
                        SimpleToastDlg.showToast(this, "已加入书架");
                        downloadBookCover(ReadHistoryActivity.this, book);
                    }
                    // Reloads both lists after the add attempt and hands them to the adapter so
                    // rows reflect the current shelf contents.
                    loadData();
                    historyAdapter.setData(bookShelfList, readHistoryList);
                    historyAdapter.notifyDataSetChanged();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches a book's cover on a new thread, skipping the download when a cover file for that
     * site book id already exists. Only a failure to start the thread is caught here; errors
     * inside the thread are not.
     */
    public void downloadBookCover(Context context, BookInfo bookInfo){
        try {
            new Thread(() -> {
                if (bookInfo != null) {
                    // Gives this worker thread a Looper so code run on it that needs one can work.
                    Looper.prepare();
                    File bookCover = BookCoverCache.getCoverFile(context, bookInfo.getSiteBookID());
                    if (bookCover != null && bookCover.exists()){
                        return;
                    }
                    RecommendApi.getInstance().saveBytes(context, bookInfo.getImageUrl(), bookInfo.getSiteBookID(), false);
                }
            }).start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Maps a history entry onto a new BookInfo for adding to the shelf; the history book id
     * becomes the site book id and the cover becomes the image URL.
     */
    public BookInfo getBookInfo(BookReadHistoryItem readHistoryItem){
        BookInfo bookInfo = new BookInfo();
        bookInfo.setSiteBookID(readHistoryItem.getBookId());
        bookInfo.setName(readHistoryItem.getBookName());
        bookInfo.setAuthor(readHistoryItem.getAuthor());
        bookInfo.setCopyrightName(readHistoryItem.getCopyrightName());
        bookInfo.setChapterCount(readHistoryItem.getChapterCount());
        bookInfo.setImageUrl(readHistoryItem.getBookCover());
        bookInfo.setSource(readHistoryItem.getSource());
        bookInfo.setTips(readHistoryItem.getTips());
        return bookInfo;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.tv_clear_history:
                clearHistory();
                // The clear event is reported with id 0 and an empty source because no single book
                // applies.
                StatsReporter.report(ReadHistoryActivity.this, "clean", "click", 0, "");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        listView = (ListView)findViewById(R.id.lv_cloudy_bookshelf_list);
        backButton = (ImageView)findViewById(R.id.iv_back);
        clearHistoryView = (TextView)findViewById(R.id.tv_clear_history);
        defaultLayout = (RelativeLayout)findViewById(R.id.rl_default);
        listMask = findViewById(R.id.list_mask);
        backButton.setOnClickListener(this);
        clearHistoryView.setOnClickListener(this);
        // Must run before the adapter is built, since the adapter receives the two lists loadData
        // sets.
        loadData();

        // A null list, left when loadData fails, is treated the same as an empty one.
        if (null != readHistoryList && readHistoryList.size() > 0) {
            defaultLayout.setVisibility(View.GONE);
            clearHistoryView.setVisibility(View.VISIBLE);
        } else {
            defaultLayout.setVisibility(View.VISIBLE);
            clearHistoryView.setVisibility(View.GONE);
        }

        historyAdapter = new HistoryAdapter(this, bookShelfList, readHistoryList, this);

        listView.setAdapter(historyAdapter);
        listView.setOnItemClickListener(this);
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).autoDarkModeEnable(true).init();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DebugLog.logDebugDefault("onItemClick position:" + position + " id:" + id);
        // The list position indexes readHistoryList directly, matching the order the adapter was
        // given.
        BookReadHistoryItem history = readHistoryList.get(position);
        Intent intent = new Intent(this, BookDetailActivity.class);
        // The detail screen receives a single query-style string of the form
        // bookId=id&trace=source built from its own key constants.
        intent.putExtra(BookDetailActivity.KEY_BOOK_INFO, BookDetailActivity.KEY_BOOK_ID + "=" + history.getBookId() + "&"
                + BookDetailActivity.KEY_BOOK_TRACE + "=" + history.getSource());
        startActivity(intent);
        StatsReporter.report(ReadHistoryActivity.this, "bookDetail", "click", history.getBookId(), history.getSource());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a night-mode change made elsewhere applies when the user
        // comes back to this screen.
        ReadSettingInfo readSettingInfo = SpeechPrefs.getReadSettingInfo(this);
        if (null != readSettingInfo && readSettingInfo.isNight()) {
            listMask.setVisibility(View.VISIBLE);
            setNavigationBarColor4(R.color.readMenu);
        } else {
            listMask.setVisibility(View.GONE);
            setNavigationBarColor4(R.color.tt_white);
        }
    }

    private void setNavigationBarColor4(int colorId) {
        // Window.setNavigationBarColor exists only from Lollipop on, so older devices keep their
        // default bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(colorId));
        }
    }
}
