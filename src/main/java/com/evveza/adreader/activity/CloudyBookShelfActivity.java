/*
 * Shows the user's cloud bookshelf as a paged list fetched through CloudyShelfManager, and lets
 * the user open a book's details, read it, add it to the local shelf, or enter an edit mode to
 * select, delete or import several books at once. Local shelf rows come from TaskDatabase into
 * shelfBooks and shelfBookMap. Fetched cloud rows are kept twice: in cloudBooks, whose order
 * matches the list rows, and in cloudBeanMap, keyed by book id, so selections that store ids can
 * be resolved back to rows. Each network call runs on a new Thread that prepares a Looper and
 * posts its view updates back with runOnUiThread. pageIndex holds the next page to request and
 * advances only when a page returns rows.
 */
package com.evveza.adreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.NetworkUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.bean.cloudyShelf.QueryCloudyShelfBean;
import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.util.DebugLog;
import com.evveza.adreader.util.DeviceInfo;
import com.evveza.adreader.view.RefreshLayout.DefaultRefreshViewHolder;
import com.evveza.adreader.view.RefreshLayout.RefreshLayout;
import com.evveza.adreader.view.cloudyshelf.CloudyShelfAdapter;
import com.evveza.adreader.view.dlg.DeleteCloudyBookDialog;
import com.evveza.adreader.view.dlg.SimpleToastDlg;
import com.evveza.adreaderwp.R;

import ad.request.CloudyShelfManager;
import ad.request.RecommendApi;
import ad.request.VideoCompletionListener;
import app.landevex.BookCoverCache;
import app.landevex.SpeechPrefs;
import app.landevex.TaskDatabase;
import app.report.EventReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The activity is its own listener for row clicks, long clicks, view clicks, row buttons, the
 * delete dialog and the refresh layout, so every callback reads and writes the same fields below;
 * onCreate must run first because it binds the views and creates the selection list and both maps.
 */
public class CloudyBookShelfActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener, CloudyShelfAdapter.ItemClickListener, DeleteCloudyBookDialog.DeleteDialogListener, RefreshLayout.RefreshLayoutDelegate {
    /**
     * Local shelf rows, replaced by loadShelfBooks and passed to the adapter together with
     * cloudBooks whenever the shelf may have changed.
     */
    private List<BookShelfItem> shelfBooks;
    /**
     * Positions in this list match the list rows: onItemClick, onItemLongClick and click index
     * into it by position, so it is reassigned whenever the adapter's rows are replaced, prepended
     * or appended.
     */
    List<QueryCloudyShelfBean.ListBean> cloudBooks;
    CloudyShelfAdapter listAdapter;
    private ListView listView;
    TextView manageView;

    RelativeLayout defaultEmptyLayout;

    RelativeLayout noNetLayout;
    RelativeLayout editMenuLayout;
    TextView selectedCountView;
    TextView deleteView;
    private Button addToShelfButton;
    /**
     * Holds book ids, not row positions, so a selection still points to the same book when rows
     * are added above it.
     */
    List<Integer> selectedBookIds;
    /**
     * Switches row taps between opening details and toggling selection, and makes pull-to-refresh
     * and back behave differently.
     */
    boolean isEditMode = false;
    /**
     * Every cloud row fetched so far, keyed by book id; deleteSelectedBook, countNotInShelf and
     * addSelectedToShelf look up selected ids here.
     */
    private Map<Integer, QueryCloudyShelfBean.ListBean> cloudBeanMap;
    /**
     * Book ids already on the local shelf; countNotInShelf and addSelectedToShelf use it to skip
     * books that need no import.
     */
    private Map<Integer, BookShelfItem> shelfBookMap;
    /**
     * Written by each worker thread just before it posts its UI runnable, which then reads it.
     */
    private QueryCloudyShelfBean cloudShelfResponse;
    /**
     * Starts at 1; the first load that returns rows moves it to 2, so the next load-more asks for
     * page 2.
     */
    private int pageIndex = 1;
    /**
     * A time 100 ms after the last refresh or load-more started. A new request before that time is
     * ignored: a start at t=5000 stores 5100, and a second pull at t=5050 does nothing.
     */
    private long lastRefreshTime;
    private RefreshLayout refreshLayout;
    private View maskView;
    private TextView titleView;


    /**
     * Deletes the selected books on the server. The ids are joined with commas, so ids 12, 7 and
     * 30 become "12,7,30", and the matching rows are removed from a copy of cloudBooks. On
     * response code 0 the copy replaces the list and the selection is reset; any other code shows
     * a retry toast and leaves the list and selection as they were.
     */
    private void deleteSelectedBook() {
        // The delete button only opens the dialog when something is selected, but this guard also
        // keeps an empty id string from being sent.
        if (selectedBookIds == null || selectedBookIds.size() <= 0)
            return;
        String bookIds;
        StringBuilder bookIdsBuilder = new StringBuilder();
        // A copy: the rows leave the list only once the server has deleted them.
        List<QueryCloudyShelfBean.ListBean>  books = new ArrayList<>(cloudBooks);
        for (int i = 0; i < selectedBookIds.size(); i++) {
            if (i == 0) {
                // The first id gets no leading comma; every later one is preceded by one.
                bookIdsBuilder.append("").append(selectedBookIds.get(i));
            }else {
                bookIdsBuilder.append(",").append(selectedBookIds.get(i));
            }
            // Rows are found by id through cloudBeanMap and removed by object equality, so the
            // bean in the map must be the same one held in cloudBooks.
            books.remove(cloudBeanMap.get(selectedBookIds.get(i)));
        }
        bookIds = bookIdsBuilder.toString();
        DebugLog.logDebugDefault("deleteSelectedBook bookIds:" + bookIds);
        new Thread(() -> {
            // A Looper is prepared on this worker thread before the manager call is made from it.
            Looper.prepare();
            CloudyShelfManager.getInstance().deleteCloudyBooks(this, bookIds, new VideoCompletionListener() {
                @Override
                public void onResponse(int responseCode, Object o) {
                    DebugLog.logDebugDefault("deleteSelectedBook responseCode:" + responseCode);

                    // The callback can arrive off the UI thread, so every view change is posted
                    // with runOnUiThread.
                    runOnUiThread(() -> {
                        if (responseCode == 0) {
                            // The label and the grey delete colour show that nothing is selected
                            // any more, matching the cleared list below.
                            selectedCountView.setText("0");
                            selectedBookIds.clear();
                            deleteView.setTextColor(getResources().getColor(R.color.black999));
                            cloudBooks = books;
                            listAdapter.replaceBooks(shelfBooks, cloudBooks);
                            listAdapter.notifyDataSetChanged();

                            // When the last row has been deleted, edit mode is left and its menu
                            // hidden, since there is nothing left to select.
                            if (cloudBooks != null && cloudBooks.size() > 0) {
                                defaultEmptyLayout.setVisibility(View.GONE);
                                manageView.setVisibility(View.VISIBLE);
                            } else {
                                defaultEmptyLayout.setVisibility(View.VISIBLE);
                                manageView.setVisibility(View.GONE);
                                editMenuLayout.setVisibility(View.GONE);
                                isEditMode = false;

                            }
                            noNetLayout.setVisibility(View.GONE);
                        } else {
                            SimpleToastDlg.showToast(CloudyBookShelfActivity.this, "删除失败，请重试");
                        }
                    });

                }
            });
      }).start();

    }

    /**
     * Counts the selected ids whose row is known in cloudBeanMap and whose book id is not yet on
     * the local shelf. With ids 3, 5 and 9 selected and only book 5 on the shelf, it returns 2.
     * The result drives the import button's label and whether the button is dimmed.
     */
    private int countNotInShelf() {
        int count = 0;
        if (selectedBookIds != null && selectedBookIds.size() > 0) {
            for (int i = 0; i < selectedBookIds.size(); i++) {
                QueryCloudyShelfBean.ListBean cloudyBean = cloudBeanMap.get(selectedBookIds.get(i));
                if (cloudyBean != null && shelfBookMap != null) {
                    if (!shelfBookMap.containsKey(cloudyBean.getBookId())) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Reads every shelf row from TaskDatabase into a new list and puts each one into shelfBookMap
     * by book id, so a book saved again just replaces its map entry.
     */
    private void loadShelfBooks() {
        shelfBooks = new ArrayList<BookShelfItem>();
        TaskDatabase.getInstance(this).loadAll(shelfBooks,BookShelfItem.class);
        if (shelfBooks.size() > 0) {
            for (int i = 0; i < shelfBooks.size(); i++) {
                BookShelfItem shelfBook = shelfBooks.get(i);
                shelfBookMap.put(shelfBook.getBookId(),shelfBook);
            }
        }
    }

    /**
     * Pull-to-refresh: fetches page 1 with 10 rows on a worker thread and merges new books in at
     * the top of the adapter instead of rebuilding it.
     */
    private void refreshCloudBooks() {
        new Thread(() -> {
            try {
                Looper.prepare();
                cloudShelfResponse = CloudyShelfManager.getInstance().queryCloudyShelf(this, 1, 10);

                runOnUiThread(() -> {
                    // A null adapter means no first page has been shown yet, so there is nothing
                    // to prepend to and the result is only logged.
                    if (cloudShelfResponse != null && cloudShelfResponse.getCount() > 0 && listAdapter != null) {
                        List<QueryCloudyShelfBean.ListBean> tempCloudyBeanList = cloudShelfResponse.getList();
                        if (tempCloudyBeanList.size() > 0) {
                            // Page 1 again, so the next page to load stays as it was. The books
                            // go into cloudBeanMap so they can be selected like the others.
                            for (QueryCloudyShelfBean.ListBean bookShelfBean : tempCloudyBeanList) {
                                // An id already known keeps its existing bean, so selections and
                                // deletion keep matching the bean the list already holds.
                                if (!cloudBeanMap.containsKey(bookShelfBean.getBookId())) {
                                    cloudBeanMap.put(bookShelfBean.getBookId(), bookShelfBean);
                                }
                            }
                            // The adapter returns its merged list, which becomes cloudBooks so
                            // positions match the rows shown.
                            cloudBooks = listAdapter.prependBooks(tempCloudyBeanList);
                            defaultEmptyLayout.setVisibility(View.GONE);
                            manageView.setVisibility(View.VISIBLE);

                        } else {
                            DebugLog.logDebugDefault("getMoreCloudyBookShelf tempCloudyBeanList.size() <= 0");
                        }

                    } else {
                        DebugLog.logDebugDefault("getMoreCloudyBookShelf queryCloudyShelfBean:" + cloudShelfResponse + " listAdapter:" + listAdapter );
                    }
                    // The refresh indicator is ended on every path, including the exception
                    // handler below, so it never keeps spinning.
                    refreshLayout.endRefreshing();
                    noNetLayout.setVisibility(View.GONE);
                });
            } catch (Exception exception) {
                exception.printStackTrace();
                runOnUiThread(() -> refreshLayout.endRefreshing());
            }
        }).start();

    }

    /**
     * Leaves edit mode by hiding the menu, restoring the manage label and passing an empty
     * selection to the adapter; callers reset the title themselves.
     */
    private void exitEditMode() {
        editMenuLayout.setVisibility(View.GONE);
        manageView.setText("编辑");
        isEditMode = false;
        selectedBookIds.clear();
        listAdapter.setSelection(selectedBookIds, isEditMode);

        listAdapter.notifyDataSetChanged();
    }

    /**
     * Cancel in the delete dialog only reports an event; the selection is kept.
     */
    @Override
    public void cancelClick() {
        EventReporter.reportEvent(this, "alertCancel", "click",0,"");
    }

    /**
     * Handles a row's button, whose tag is the row position. When the button reads "去阅读" the book
     * is added to the shelf and opened in ReadActivity; any other label adds it to the shelf and
     * redraws the list.
     */
    @Override
    public void click(View view) {
        DebugLog.logDebugDefault("ReadHistoryActivity click view.getTag()" + view.getTag());
        DebugLog.logDebugDefault("ReadHistoryActivity click Thread.currentThread()" + Thread.currentThread());
        try {

            // Views whose tag is not an Integer are ignored.
            if (view.getTag() instanceof Integer) {
                int position = (int)view.getTag();
                QueryCloudyShelfBean.ListBean listBean = cloudBooks.get(position);
                if (((Button)view).getText().toString().equals("去阅读")) {
                    // Adds the book with its stored chapter id, then opens the reader by book id
                    // as a non-temporary book.
                    BookInfo bookInfo = getBookInfo(listBean);
                ((EvveZaApplication)getApplicationContext()).getMainActivity().bookShelfView().addCloudyBook(bookInfo, listBean.getChapterId(), true, false, true);
                Map<String, Object> params = new HashMap<>();
                params.put("keyBookId", listBean.getBookId());
                params.put("keyIsTmpBook", false);
                DeviceInfo.startActivity(CloudyBookShelfActivity.this, ReadActivity.class, params);
                    EventReporter.reportEvent(this, "look", "click",listBean.getBookId(), listBean.getSource());

                } else {
                    EventReporter.reportEvent(this, "addShelf", "click",listBean.getBookId(), listBean.getSource());
                    BookInfo bookInfo = getBookInfo(listBean);
                    // A stored chapter id of 0 is replaced by the book id plus one, so book 4021
                    // with chapter 0 is added at chapter 4022.
                    int chapterId = listBean.getChapterId() == 0 ?(bookInfo.getSiteBookID() + 1) : listBean.getChapterId();
                    ((EvveZaApplication)getApplicationContext()).getMainActivity().bookShelfView().addCloudyBook(bookInfo, chapterId, true, false, true);
                    // The shelf is reloaded so the adapter receives the new shelf list before the
                    // rows are redrawn.
                    loadShelfBooks();
                    listAdapter.replaceBooks(shelfBooks, cloudBooks);

                    listAdapter.notifyDataSetChanged();
                    SimpleToastDlg.showToast(CloudyBookShelfActivity.this,"书籍已加入书架");
                }

            }
        } catch (Exception exception) {
            // Any exception here, including a position outside cloudBooks, is printed and the
            // click is dropped.
            exception.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound and the collections created before any load, because loadShelfBooks
        // writes into shelfBookMap and the fetch callbacks read the views.
        super.onCreate(savedInstanceState);
        DebugLog.logDebugDefault("CloudyBookShelfActivity oncreate " + System.currentTimeMillis());
        setContentView(R.layout.activity_cloudy_bookshelf);
        listView = findViewById(R.id.lv_cloudy_bookshelf_list);
        ImageView backView = findViewById(R.id.iv_back);
        manageView = findViewById(R.id.tv_manage);
        defaultEmptyLayout = findViewById(R.id.rl_default);
        noNetLayout = findViewById(R.id.rl_no_net);
        editMenuLayout = findViewById(R.id.rl_edit_menu);
        selectedCountView = findViewById(R.id.tv_selected_count);
        deleteView = findViewById(R.id.tv_delete);
        addToShelfButton = findViewById(R.id.button_add_bookshelf);
        refreshLayout = findViewById(R.id.refresh);
        maskView = findViewById(R.id.list_mask);
        titleView = findViewById(R.id.tv_title);
        // The activity receives both pull-to-refresh and load-more callbacks from this layout.
        refreshLayout.setDelegate(this);
        DefaultRefreshViewHolder refreshViewHolder = new DefaultRefreshViewHolder(this, true);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);

        deleteView.setOnClickListener(this);
        addToShelfButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        manageView.setOnClickListener(this);
        noNetLayout.setOnClickListener(this);
        editMenuLayout.setOnClickListener(this);

        // These must exist before loadShelfBooks and before any click handler touches the
        // selection.
        selectedBookIds = new ArrayList<Integer>();
        cloudBeanMap = new HashMap<Integer, QueryCloudyShelfBean.ListBean>();
        shelfBookMap = new HashMap<Integer, BookShelfItem>();

        loadShelfBooks();
        // pageIndex is still 1 here, so the first page is requested.
        loadCloudBooks(pageIndex);
        DebugLog.logDebugDefault("CloudyBookShelfActivity oncreate end" + System.currentTimeMillis());

        ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏，不写默认透明色
                .statusBarDarkFont(true)   //状态栏字体是深色，不写默认为亮色
                .autoDarkModeEnable(true)
                .init();

    }

    /**
     * In edit mode a tap toggles the row's book id in the selection and updates the count, the
     * delete colour and the import button; otherwise it opens the book's detail screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
        DebugLog.logDebugDefault("onItemClick position:" + position + " id:" + id);
        QueryCloudyShelfBean.ListBean bean = cloudBooks.get(position);
        EventReporter.reportEvent(this, "bookDetail", "click",bean.getBookId(),bean.getSource());
        if (isEditMode) {

            if (selectedBookIds.contains(bean.getBookId())) {
                // The Integer cast makes this List.remove(Object), which removes the id itself
                // rather than the element at that index.
                selectedBookIds.remove((Integer)bean.getBookId());
            } else {
                selectedBookIds.add((Integer)bean.getBookId());
            }

            listAdapter.setSelection(selectedBookIds, isEditMode);
            listAdapter.notifyDataSetChanged();

            selectedCountView.setText("" + selectedBookIds.size());
            if (selectedBookIds.size() == 0) {
                deleteView.setTextColor(getResources().getColor(R.color.black999));
            } else {
                deleteView.setTextColor(getResources().getColor(R.color.black333));
            }
            // Alpha 155 dims the import button when no selected book needs importing; 255 shows it
            // at full strength.
            if (countNotInShelf() == 0) {
                addToShelfButton.getBackground().setAlpha(155);
            } else {
                addToShelfButton.getBackground().setAlpha(255);
            }
            addToShelfButton.setText("导入书架（" + countNotInShelf() + ")");


        } else {

            Intent intent = new Intent(CloudyBookShelfActivity.this, BookDetailActivity.class);
            // The detail screen receives a single string of key=value pairs joined by "&", built
            // from its own key constants.
            intent.putExtra(BookDetailActivity.KEY_BOOK_INFO, BookDetailActivity.KEY_BOOK_ID + "=" + bean.getBookId() + "&" + BookDetailActivity.KEY_BOOK_TRACE + "=" + bean.getSource());
            startActivity(intent);
        }
    }

    /**
     * A long press enters edit mode with only the pressed row selected. It always returns true,
     * which consumes the press, so the row's normal click is not delivered as well.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // While already in edit mode the press is consumed and the selection is left unchanged.
        if (isEditMode) {
            return true;
        }
        try {

            isEditMode = true;

            selectedBookIds.clear();
            selectedBookIds.add((Integer)cloudBooks.get(position).getBookId());
            listAdapter.setSelection(selectedBookIds, isEditMode);
            listAdapter.notifyDataSetChanged();
            editMenuLayout.setVisibility(View.VISIBLE);
            selectedCountView.setText("" + selectedBookIds.size());
            if (countNotInShelf() == 0) {
                addToShelfButton.getBackground().setAlpha(155);
            } else {
                addToShelfButton.getBackground().setAlpha(255);
            }
            addToShelfButton.setText("导入书架（" + countNotInShelf() + ")");
            manageView.setText("全选");

            if (selectedBookIds.size() == 0) {
                deleteView.setTextColor(getResources().getColor(R.color.black999));
            } else {
                deleteView.setTextColor(getResources().getColor(R.color.black333));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return true;
    }

    /**
     * Dispatches clicks on the manage label, back icon, delete text, import button and no-network
     * layout by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The manage label works in steps: the first tap enters edit mode with nothing
            // selected and shows "全选"; later taps read the label's own text to choose between
            // selecting every row and clearing the selection.
            case R.id.tv_manage:
                // The title changes on every tap; back and exitEditMode callers restore it.
                titleView.setText("批量管理");
                if (!isEditMode ) {
                    editMenuLayout.setVisibility(View.VISIBLE);
                    manageView.setText("全选");
                    EventReporter.reportEvent(this, "manager", "click",0,"");
                    try {
                        isEditMode = true;
                        selectedBookIds.clear();
                        listAdapter.setSelection(selectedBookIds, isEditMode);
                        listAdapter.notifyDataSetChanged();
                        editMenuLayout.setVisibility(View.VISIBLE);
                        selectedCountView.setText("" + selectedBookIds.size());
                        if (selectedBookIds.size() == 0) {
                            deleteView.setTextColor(getResources().getColor(R.color.black999));
                        } else {
                            deleteView.setTextColor(getResources().getColor(R.color.black333));
                        }
                        if (countNotInShelf() == 0) {
                            addToShelfButton.getBackground().setAlpha(155);
                        } else {
                            addToShelfButton.getBackground().setAlpha(255);
                        }

                        addToShelfButton.setText("导入书架（" + countNotInShelf() + ")");
                        manageView.setText("全选");

                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    if (manageView.getText().toString().equals("全选")) {
                        manageView.setText("取消全选");
                        selectedBookIds.clear();
                        EventReporter.reportEvent(this, "selected", "click",0,"");
                        // With no rows the label still switches, but the selection stays empty.
                        if (cloudBooks != null && cloudBooks.size() > 0) {
                            for (int i = 0; i < cloudBooks.size(); i++) {
                                selectedBookIds.add((Integer)cloudBooks.get(i).getBookId());

                            }
                            listAdapter.setSelection(selectedBookIds, isEditMode);
                            listAdapter.notifyDataSetChanged();

                            selectedCountView.setText("" + selectedBookIds.size());
                            if (selectedBookIds.size() == 0) {
                                deleteView.setTextColor(getResources().getColor(R.color.black999));
                            } else {
                                deleteView.setTextColor(getResources().getColor(R.color.black333));
                            }
                            addToShelfButton.setText("导入书架（" + countNotInShelf() + ")");

                            if (countNotInShelf() == 0) {
                                addToShelfButton.getBackground().setAlpha(155);
                            } else {
                                addToShelfButton.getBackground().setAlpha(255);
                            }
                        }
                    } else if (manageView.getText().toString().equals("取消全选")) {
                        EventReporter.reportEvent(this, "reSelected", "click",0,"");
                        manageView.setText("全选");
                        selectedBookIds.clear();
                        listAdapter.setSelection(selectedBookIds, isEditMode);
                        listAdapter.notifyDataSetChanged();

                        selectedCountView.setText("" + selectedBookIds.size());
                        if (selectedBookIds.size() == 0) {
                            deleteView.setTextColor(getResources().getColor(R.color.black999));
                        } else {
                            deleteView.setTextColor(getResources().getColor(R.color.black333));
                        }
                        addToShelfButton.setText("导入书架（" + countNotInShelf() + ")");

                        // After clearing, no selected book needs importing, so the button is
                        // dimmed directly without counting.
                        addToShelfButton.getBackground().setAlpha(155);
                    }
                }
                break;
            case R.id.iv_back:
                // Back works the same way as the hardware back key in onKeyDown.
                if (isEditMode) {
                    exitEditMode();
                    titleView.setText("云书架");
                } else {
                    finish();
                }
                break;
            case R.id.tv_delete:
                // The dialog calls okClick on confirm, which starts the deletion.
                if (selectedBookIds.size() > 0) {
                    DeleteCloudyBookDialog.showDeleteDialog(CloudyBookShelfActivity.this, CloudyBookShelfActivity.this);
                }
                break;
            case R.id.button_add_bookshelf:
                EventReporter.reportEvent(this, "import", "click",0,"");
                // When nothing needs importing, the toast differs between books that are already
                // on the shelf and an empty selection.
                if (countNotInShelf() == 0) {
                    if (selectedBookIds != null && selectedBookIds.size() > 0) {
                        SimpleToastDlg.showToast(CloudyBookShelfActivity.this, "该书已在书架");

                    } else {
                        SimpleToastDlg.showToast(CloudyBookShelfActivity.this, "当前未选中");

                    }
                } else {
                    // addSelectedToShelf reloads shelfBooks itself, so the adapter here gets the
                    // updated shelf list.
                    addSelectedToShelf();
                    loadShelfBooks();
                    listAdapter.replaceBooks(shelfBooks, cloudBooks);

                    listAdapter.notifyDataSetChanged();

                }
                break;
            case R.id.rl_no_net:
                // The retry on the no-network layout reloads page 1 only when NetworkUtils.isConnected() returns
                // true.
                if (NetworkUtils.isConnected()) {
                    loadCloudBooks(1);
                }
                break;
        }
    }

    /**
     * First load of a page. It creates a new adapter each time, so any rows shown before are
     * replaced. With NetworkUtils.isConnected() false, it shows the no-network layout and does not start a thread.
     */
    private void loadCloudBooks(int pageIndex) {
        if (!NetworkUtils.isConnected()) {
            noNetLayout.setVisibility(View.VISIBLE);
            defaultEmptyLayout.setVisibility(View.GONE);
            manageView.setVisibility(View.GONE);
            return;
        }
        new Thread(() -> {
            try {
                Looper.prepare();
                // The page number comes from the parameter, with 10 rows per page.
                cloudShelfResponse = CloudyShelfManager.getInstance().queryCloudyShelf(this, pageIndex, 10);

                runOnUiThread(() -> {
                    // A count of 0, a null response or an empty list all show the empty layout
                    // instead of rows.
                    if (cloudShelfResponse != null && cloudShelfResponse.getCount() > 0) {
                        cloudBooks = cloudShelfResponse.getList();
                        if (cloudBooks.size() > 0) {
                            // This is the field, not the parameter of the same name: loading page
                            // 1 successfully sets it to 2.
                            this.pageIndex ++;

                            for (int i = 0; i < cloudBooks.size(); i++) {
                                QueryCloudyShelfBean.ListBean bookShelfBean = cloudBooks.get(i);
                                cloudBeanMap.put(bookShelfBean.getBookId(), bookShelfBean);
                            }
                            // A new adapter replaces the old one, and the listeners are set here
                            // because the list has no adapter before the first successful load.
                            listAdapter = new CloudyShelfAdapter(CloudyBookShelfActivity.this, shelfBooks, cloudBooks, this);
                            listView.setAdapter(listAdapter);
                            listView.setOnItemClickListener(this);
                            listView.setOnItemLongClickListener(this);
                            defaultEmptyLayout.setVisibility(View.GONE);
                            manageView.setVisibility(View.VISIBLE);
                            // Covers are fetched only for the rows of this page.
                            downloadBookCover(this, cloudBooks);

                        } else {
                            defaultEmptyLayout.setVisibility(View.VISIBLE);
                            manageView.setVisibility(View.GONE);
                        }
                    } else {
                        defaultEmptyLayout.setVisibility(View.VISIBLE);
                        manageView.setVisibility(View.GONE);
                    }
                    // The no-network layout is hidden after any reply, even an empty one.
                    noNetLayout.setVisibility(View.GONE);
                });
            } catch (Exception exception) {
                // On an exception nothing on screen changes and no layout is updated.
                exception.printStackTrace();
            }
        }).start();

    }

    /**
     * Adds each selected book that is known in cloudBeanMap and not yet on the shelf, using its
     * stored chapter id, then reloads the shelf and updates the import button's label and alpha.
     * The toast is shown even when every selected book was skipped.
     */
    private void addSelectedToShelf() {
        if (selectedBookIds != null && selectedBookIds.size() > 0) {
            for (int i = 0; i < selectedBookIds.size(); i++) {
                QueryCloudyShelfBean.ListBean cloudyBean = cloudBeanMap.get(selectedBookIds.get(i));
                if (cloudyBean != null && shelfBookMap != null && !shelfBookMap.containsKey(cloudyBean.getBookId())) {
                    BookInfo bookInfo = getBookInfo(cloudyBean);
                    ((EvveZaApplication)getApplicationContext()).getMainActivity().bookShelfView().addCloudyBook(bookInfo, cloudyBean.getChapterId(), true, false, true);
                }
            }

        }

        loadShelfBooks();
        listAdapter.notifyDataSetChanged();
        addToShelfButton.setText("导入书架（" + countNotInShelf() + ")");
        if (countNotInShelf() == 0) {
            addToShelfButton.getBackground().setAlpha(155);
        } else {
            addToShelfButton.getBackground().setAlpha(255);
        }
        Toast.makeText(CloudyBookShelfActivity.this, "书籍已加入书架", Toast.LENGTH_SHORT).show();

    }

    /**
     * Starts a worker thread that, for each book, asks BookCoverCache for its cover file and, when
     * that is null or missing, calls saveBytes with the cover URL and book id. The method returns
     * at once without waiting for the thread.
     */
    public void downloadBookCover(Context context, List<QueryCloudyShelfBean.ListBean> books) {

        AtomicBoolean hasDownloading = new AtomicBoolean(false);
            new Thread(()->{
                try {
                    Looper.prepare();

                if (books != null && books.size() > 0) {
                    for (QueryCloudyShelfBean.ListBean book : books) {
                        File bookCover = BookCoverCache.getCoverFile(context, book.getBookId());
                        if (bookCover == null || !bookCover.exists()) {
                            RecommendApi.getInstance().saveBytes(context, book.getBookCover(), book.getBookId(), false);
                            hasDownloading.set(true);
                        }

                    }
                }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }).start();
        hasDownloading.get();
    }

    /**
     * Copies the identifying and display fields of a cloud row into a new BookInfo; the chapter id
     * is not copied, so callers pass it to addCloudyBook separately.
     */
    public BookInfo getBookInfo(QueryCloudyShelfBean.ListBean shelfBook) {
        BookInfo bookInfo = new BookInfo();
        bookInfo.setSiteBookID(shelfBook.getBookId());
        bookInfo.setName(shelfBook.getBookName());
        bookInfo.setAuthor(shelfBook.getAuthorName());
        bookInfo.setCopyrightName(shelfBook.getCopyrightName());
        bookInfo.setChapterCount(shelfBook.getChapterCount());
        bookInfo.setImageUrl(shelfBook.getBookCover());
        bookInfo.setSource(shelfBook.getSource());

        return bookInfo;
    }

    /**
     * Runs on every resume, so a night-mode change made in the reader takes effect on return: the
     * mask view is shown and the navigation bar darkened, or both are reset.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ReadSettingInfo readSetting = SpeechPrefs.getReadSetting(this);
        if (readSetting != null && readSetting.isNight()) {
            maskView.setVisibility(View.VISIBLE);
            setNavigationBarColor3(R.color.maskNightColor);
        } else {
            maskView.setVisibility(View.GONE);
            setNavigationBarColor3(R.color.tt_white);
        }
    }

    /**
     * Window.setNavigationBarColor exists only from Lollipop, so older devices return without
     * changing the color.
     */
    private void setNavigationBarColor3(int colorId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setNavigationBarColor(getResources().getColor(colorId));
        }
    }

    /**
     * Closing the delete dialog only reports an event and keeps the selection.
     */
    @Override
    public void onClose() {
        EventReporter.reportEvent(this, "alertClose", "click",0,"");
    }

    /**
     * deleteSelectedBook works on a background thread, so this event is reported before the server
     * has replied.
     */
    @Override
    public void okClick() {
        deleteSelectedBook();
        EventReporter.reportEvent(this, "alertOk", "click",0,"");
    }


    /**
     * 上拉加载
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(RefreshLayout layout) {
        // Load-more is throttled by lastRefreshTime. Offline, it shows a toast, ends the loading
        // itself and returns false; in all other cases it returns true, even when the request was
        // skipped.
        DebugLog.logDebugDefault("上拉更多");
        DebugLog.logDebugDefault("onBGARefreshLayoutBeginLoadingMore " + System.currentTimeMillis());
        if (System.currentTimeMillis() > lastRefreshTime) {
            if (!NetworkUtils.isConnected()) {
                Toast.makeText(this,"当前无网络，请稍后再试",Toast.LENGTH_SHORT).show();
                refreshLayout.endLoadingMore();
                return false;
            }
            // The field's current value is the next page, for example 2 after only the first page
            // has loaded.
            loadMoreBooks(pageIndex);
            lastRefreshTime = System.currentTimeMillis() + 100;
        }
        return true;
    }

    /**
     * Requests the given page of 10 rows and appends it. pageIndex advances only when rows come
     * back; an empty page shows a "no more" toast and leaves it unchanged, so the same page is
     * asked for next time.
     */
    private void loadMoreBooks(int pageIndex) {
        new Thread(() -> {
            try {
                Looper.prepare();
                cloudShelfResponse = CloudyShelfManager.getInstance().queryCloudyShelf(this, pageIndex, 10);

                runOnUiThread(() -> {
                    // Unlike refreshCloudBooks, the count is not checked; an empty list is handled
                    // by the size check below.
                    if (cloudShelfResponse != null && listAdapter != null) {
                        List<QueryCloudyShelfBean.ListBean> tempBooks = cloudShelfResponse.getList();

                        // Cover downloads start before the size check; for an empty list the
                        // thread finds nothing to do.
                        downloadBookCover(this, tempBooks);
                        if (tempBooks.size() > 0) {
                            for (int i = 0; i < tempBooks.size(); i++) {
                                QueryCloudyShelfBean.ListBean bookShelfBean = tempBooks.get(i);
                                if (!cloudBeanMap.containsKey(bookShelfBean.getBookId())) {
                                    cloudBeanMap.put(bookShelfBean.getBookId(), bookShelfBean);
                                }
                            }
                            this.pageIndex++;
                            // appendBooks returns the adapter's merged list, which becomes
                            // cloudBooks so row positions stay in step.
                            cloudBooks = listAdapter.appendBooks(tempBooks);
                            defaultEmptyLayout.setVisibility(View.GONE);
                            manageView.setVisibility(View.VISIBLE);
                        } else {
                            DebugLog.logDebugDefault("getMoreCloudyBookShelf tempCloudyBeanList.size() <= 0");
                            Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        DebugLog.logDebugDefault("getMoreCloudyBookShelf queryCloudyShelfBean:" + cloudShelfResponse + " listAdapter:" + listAdapter );
                    }
                    noNetLayout.setVisibility(View.GONE);
                    // Loading is ended on every path, including the exception handler below.
                    refreshLayout.endLoadingMore();
                });
            } catch (Exception exception) {
                exception.printStackTrace();
                runOnUiThread(() -> refreshLayout.endLoadingMore());
            }
        }).start();

    }



    /**
     * 下拉刷新
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(RefreshLayout layout) {
        // Offline or in edit mode, the pull is ended at once without fetching, so the rows and
        // their positions stay as they are while books are selected.
        DebugLog.logDebugDefault("下拉刷新");
        DebugLog.logDebugDefault("onBGARefreshLayoutBeginRefreshing " + System.currentTimeMillis());
        if (!NetworkUtils.isConnected()) {
            Toast.makeText(this,"当前无网络，请稍后再试",Toast.LENGTH_SHORT).show();
                refreshLayout.endRefreshing();
                return;
        }
        if (isEditMode) {
            refreshLayout.endRefreshing();
            return;
        }
            // lastRefreshTime is shared with load-more, so a refresh within 100 ms of a load-more,
            // or the reverse, is skipped.
            if (System.currentTimeMillis() > lastRefreshTime) {
                refreshCloudBooks();
                lastRefreshTime = System.currentTimeMillis() + 100;
            }
    }
    /**
     * Back leaves edit mode first, and only closes the activity when it is not in edit mode.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key in both cases, so the default handling does not
        // also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isEditMode) {
                exitEditMode();
                titleView.setText("云书架");
            } else {
                finish();
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
