/*
 * Shows one book-store ranking as a 12-column grid. The launching screen passes a rank id, title
 * and trace in the intent. getRankList fetches the ranking tree, and analysisJsonData flattens
 * each ranking block into either a header row plus one row per entry, or a single background card,
 * then appends a footer. The flat renderObjects list is the state shared with the inner adapter,
 * and a loading flag keeps fetches from overlapping. reportExposure logs BI show events for blocks
 * and books newly on screen, and row taps log a click and then open the book detail or the reader.
 */
package com.evveza.adreader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.NetworkUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.umeng.umzid.pro.AppPrefs;
import com.umeng.umzid.pro.JsonTypeToken;
import com.umeng.umzid.pro.BiEventRecorder;
import com.evveza.adreader.R;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.BiInfo;
import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.bean.bookstore.BookStoreHeaderOnlyText;
import com.evveza.adreader.bean.bookstore.BookStoreRankNativeBean;
import com.evveza.adreader.bean.bookstore.BookStoreRankNativeListBean;
import com.evveza.adreader.service.api.BookStoreApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.view.AppRefreshHeaderView;
import com.evveza.adreader.view.dlg.ProgressDlg;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;
import com.evveza.adreader.viewHolder.bookStore.BookStoreRenderObject;
import com.evveza.adreader.viewHolder.bookStore.BottomTipsViewHolder;
import com.evveza.adreader.viewHolder.bookStore.HeaderOnlyTitleViewHolder;
import com.evveza.adreader.viewHolder.bookStoreRank.RankLineFourViewHolder;
import com.evveza.adreader.viewHolder.bookStoreRank.RankLineThreeViewHolder;
import com.evveza.adreader.viewHolder.bookStoreRank.RankSingleLineBigHaveColorViewHolder;
import com.evveza.adreader.viewHolder.bookStoreRank.RankSingleLineBigNoColorViewHolder;
import com.evveza.adreader.viewHolder.bookStoreRank.RankWithBackgroundViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookStoreRankListActivity extends BaseActivity {

    /**
     * Set to this in onCreate and used by the API call, the view holders and the detail launches;
     * it is null until onCreate runs.
     */
    private Activity activity;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout noContentLayout;
    private TextView errorText;
    /**
     * Rank id from the intent, sent as-is to the API and parsed as an int only for the page-show
     * event.
     */
    private String rankId;
    /**
     * Trace from the intent. It is every block's section trace and the base that extendTrace
     * extends into each block's book trace.
     */
    private String pageTrace;
    /**
     * Replaced by a new instance on each successful load, so nothing should keep a reference to an
     * older one.
     */
    private RankListRecyclerViewAdapter adapter = null;
    private GridLayoutManager layoutManager;

    private ProgressDlg progressDlg = null;
    /**
     * True from showProgressDialog until closeProgressDlg, so only one dialog is created per load.
     */
    private boolean progressShowing = false;

    /**
     * Flat list of rows the adapter renders. It is replaced as a whole on the UI thread after a
     * load, and whether it is empty decides if the dialog and the error view are shown.
     */
    private List<BookStoreRenderObject> renderObjects = new ArrayList<>();

    //是否正在加载中，避免出现重复加载情况
    private boolean loading = false;

    /**
     * Set by the first onScrolled call and never reset, so the initial exposure report happens
     * once per activity.
     */
    private boolean hasScrolled = false;
    /**
     * Exposure keys that were visible at the previous report. A key is logged only when it is
     * absent here, so an item that stays on screen is logged once, but one that leaves and comes
     * back is logged again.
     */
    private Map<String, BiInfo> exposedInfos = new HashMap<>();

    /**
     * Walks the visible adapter positions and collects two kinds of event. It adds a section-level
     * 34-2-1 event for the first visible holder of each book-row view type, and a book-level
     * 34-3-1 event for every id in each book row's idList. It then records only the keys missing
     * from the previous snapshot and replaces the snapshot with this pass.
     */
    private void reportExposure() {
        if (layoutManager != null) {
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            Map<String, BiInfo> showed = new HashMap<>();

            // Maps each view type to the id of its first visible holder. It limits section events
            // to one per type per pass: if two type-8 rows from different blocks are visible, only
            // the first one's section is reported.
            Map<Integer, Integer> typeShow = new HashMap<>();

            for (int i = first; i <= last; i++) {
                BaseViewHolder holder = (BaseViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                // Positions with no bound holder return null and are skipped.
                if (holder != null) {
                    BookStoreRenderObject renderObject = (BookStoreRenderObject) holder.viewRenderObject;
                    int rankId = renderObject.id;
                    int type = holder.getItemViewType();
                    if (!typeShow.containsKey(type)) {
                        typeShow.put(type, rankId);
                        //大块上报
                        if (type == 9 || type == 8
                                || type == 11 || type == 12) {
                            BiInfo biInfo1 = new BiInfo(rankId, renderObject.getSectionTrace(), "34-2-1",
                                    "show", "");
                            showed.put(biInfo1.key, biInfo1);
                        } else if (type == 16) {
                            BiInfo biInfo1 = new BiInfo(rankId, renderObject.getSectionTrace(), "34-2-1",
                                    "show", "");
                            showed.put(biInfo1.key, biInfo1);
                        }
                    }
                    if (type == 9 || type == 8
                            || type == 11 || type == 12 || type == 16) {
                        // Each id gets the book trace of its row's render object.
                        for (Integer id : holder.idList) {
                            BiInfo biInfo = new BiInfo(id, renderObject.getBookTrace(), "34-3-1",
                                    "show", "");
                            showed.put(biInfo.key, biInfo);
                        }
                    }
                }
            }

            // Example: a first pass sees keys A and B and logs both. After a scroll the pass sees
            // B and C, so only C is logged and the snapshot becomes B and C.
            for (Map.Entry<String, BiInfo> newBook : showed.entrySet()) {
                if (!exposedInfos.containsKey(newBook.getKey())) {
                    // 旧列表中不存在，为曝光
                    BiInfo info = newBook.getValue();
                    BiEventRecorder.getInstance().record(info.eventId, info.action,
                            BiEventRecorder.getInstance().itemParams(info.sid, info.trace, ""));
                }
            }
            exposedInfos.clear();
            exposedInfos.putAll(showed);
        }
    }

    /**
     * Clears only the fullscreen bit by and-ing the flags with its complement, leaving the other
     * window flags; the change applies through setAttributes.
     */
    private void clearFullscreenFlag() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);//去掉全屏的FLAG
        getWindow().setAttributes(attrs);
    }

    /**
     * These extra keys must match the ones onCreate reads. rankId must be a numeric string, or the
     * page-show event is not recorded.
     */
    public static void startBookStoreRankActivity(Activity activity, String rankId, String moduleName, String pageTrace){
        Intent intent = new Intent(activity, BookStoreRankListActivity.class);
        intent.putExtra("book_store_rank_rankid", rankId);
        intent.putExtra("book_store_rank_title", moduleName);
        intent.putExtra("book_store_rank_trace", pageTrace);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("book_store_rank_title");
        rankId = getIntent().getStringExtra("book_store_rank_rankid");
        pageTrace = getIntent().getStringExtra("book_store_rank_trace");
        // parseInt throws on a null or non-numeric rank id. The exception is only printed, so the
        // page still opens, just without its show event.
        try {
            BiEventRecorder.getInstance().record("34-1-1", "show",
                    BiEventRecorder.getInstance().itemParams(Integer.parseInt(rankId), pageTrace, ""));
        }catch (Exception e){
            e.printStackTrace();
        }

        setContentView(R.layout.module_activity_book_store_rank);

        activity = this;

        ((TextView) findViewById(R.id.bsr_top_tool_bar_text)).setText(title);
        findViewById(R.id.bsr_top_tool_bar_back).setOnClickListener(view -> finish());

        // Starts empty so that showProgressDialog shows the dialog for the first load.
        renderObjects.clear();

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.bsr_smart_refreshLayout);
        // Pull-to-refresh is off, so the listener runs only if a refresh is started from code or
        // refresh is enabled again; it reloads through getRankList.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setRefreshHeader(new AppRefreshHeaderView(this));
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            getRankList();
        });
        noContentLayout = (RelativeLayout) findViewById(R.id.view_no_content_layout);
        errorText = (TextView) findViewById(R.id.view_no_content_error);
        // Tapping the empty or error view retries: it hides itself and shows the dialog, which
        // appears only while nothing has been loaded.
        noContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noContentLayout.setVisibility(View.GONE);
                showProgressDialog();
                getRankList();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.bsr_item_recyclerview);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(this, 12, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is SCROLL_STATE_IDLE, so exposure is reported once scrolling settles
                // rather than on every frame.
                if (newState == 0) {
                    reportExposure();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // RecyclerView also calls onScrolled after a layout that changes what is visible,
                // so this reports the first screen without waiting for the user to scroll.
                if (!hasScrolled) {
                    hasScrolled = true;
                    reportExposure();
                }
            }
        });

        // An empty adapter is attached first; analysisJsonData swaps in a new one when data
        // arrives.
        adapter = new RankListRecyclerViewAdapter();
        recyclerView.setAdapter(adapter);

        clearFullscreenFlag();

        // The dialog is shown before the fetch, and closeProgressDlg in every callback path
        // dismisses it.
        showProgressDialog();

        getRankList();

        //沉浸式
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true)
                .autoDarkModeEnable(true).init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //  夜间模式变化
        try {
            // Re-read on each resume so a night-mode change made on another screen applies on
            // return. At night the mask view dims the page and the navigation bar color follows.
            // Any exception is printed and leaves the views as they were.
            ReadSettingInfo rsi = AppPrefs.getReadSettingInfo(this);
            if (rsi != null && rsi.isNight()) {
                findViewById(R.id.main_mask).setVisibility(View.VISIBLE);
                CommonUtils.setNavigationBarColor(R.color.readMenu, this);
            } else {
                findViewById(R.id.main_mask).setVisibility(View.GONE);
                CommonUtils.setNavigationBarColor(R.color.tt_white, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the ranking's children into rows and publishes them. The row list is built on the
     * calling thread, while every view change is posted with runOnUiThread, which runs at once on
     * the UI thread and queues otherwise. A null array shows the no-content view and returns; an
     * empty array shows it too but carries on and adds nothing. Example: a style-7 block with four
     * entries becomes a header (3) and rows 11, 8, 8, 8, i.e. one full-width row, then three cells
     * filling a 12-span row.
     */
    public void analysisJsonData(List<BookStoreRankNativeBean.ChildrenBean> array) {

        if (array == null) {
            runOnUiThread(() -> {
                errorText.setText(R.string.error_no_content);
                noContentLayout.setVisibility(View.VISIBLE);
            });
            return;
        } else {
            runOnUiThread(() -> {
                if (array.size() > 0) {
                    noContentLayout.setVisibility(View.GONE);
                } else {
                    errorText.setText(R.string.error_no_content);
                    noContentLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        List<BookStoreRenderObject> renderObjectList = new ArrayList<>();
        for (BookStoreRankNativeBean.ChildrenBean bookStoreRankNativeBean : array) {
            // One book trace per block: the page trace extended with 34-2-1 and the block id.
            // Every row of that block shares it.
            String bookTrace = BiEventRecorder.getInstance().extendTrace(pageTrace, "34-2-1", bookStoreRankNativeBean.getId() + "");
            String sectionTrace = pageTrace;

            // Blocks of style 2 or 3, and blocks without a list, are dropped entirely, header
            // included.
            if (bookStoreRankNativeBean.getStyle() == 3 || bookStoreRankNativeBean.getStyle() == 2) {
                continue;
            } else if (bookStoreRankNativeBean.getList() == null) {
                continue;
            } else if (bookStoreRankNativeBean.getStyle() == 5 && bookStoreRankNativeBean.getList().size() == 3 && !TextUtils.isEmpty(bookStoreRankNativeBean.getImageUrl())) {// 带背景的
                BookStoreRenderObject renderObject = new BookStoreRenderObject();
                renderObject.backgroundImg = bookStoreRankNativeBean.getImageUrl();//背景图片链接
                renderObject.type = 16;
                renderObject.id = bookStoreRankNativeBean.getId();//使用这个作为rank的id
                renderObject.mapKey = bookStoreRankNativeBean.getId();
                renderObject.mRankId = bookStoreRankNativeBean.getId();//使用这个作为rank的id

                renderObject.addBlockTrace(bookStoreRankNativeBean.getId(),sectionTrace);
                renderObject.addSectionTrace(bookStoreRankNativeBean.getId(),sectionTrace);
                renderObject.addBookTrace(bookStoreRankNativeBean.getId(), bookTrace);
                renderObject.addRealRank(bookStoreRankNativeBean.getId(), false);

                // The card's data is the block bean itself, under the block id that mapKey points
                // to.
                renderObject.map.put(bookStoreRankNativeBean.getId(), Collections.singletonList(bookStoreRankNativeBean));
                renderObjectList.add(renderObject);
                //不解析下层
                continue;
            }

            //上方标题栏
            BookStoreHeaderOnlyText headerOnlyText = new BookStoreHeaderOnlyText();
            // Header text comes from the block's display name and intro; isMore is 0 for every
            // header built here.
            headerOnlyText.setId(bookStoreRankNativeBean.getId());
            headerOnlyText.setDisplayName(bookStoreRankNativeBean.getDisplayName());
            headerOnlyText.setSubTitle(bookStoreRankNativeBean.getIntro());
            headerOnlyText.setIsMore(0);
            headerOnlyText.setHdMoreId(bookStoreRankNativeBean.getId());

            // Type-3 header row keyed by the block id. Its trace maps start with the block id and
            // gain one entry per entry id in the loop below.
            BookStoreRenderObject headerRenderObject = new BookStoreRenderObject();
            headerRenderObject.type = 3;
            headerRenderObject.id = bookStoreRankNativeBean.getId();//使用这个作为rank的id
            headerRenderObject.mapKey = bookStoreRankNativeBean.getId();
            headerRenderObject.mRankId = bookStoreRankNativeBean.getId();//使用这个作为rank的id

            headerRenderObject.addBlockTrace(bookStoreRankNativeBean.getId(),sectionTrace);
            headerRenderObject.addSectionTrace(bookStoreRankNativeBean.getId(),sectionTrace);
            headerRenderObject.addBookTrace(bookStoreRankNativeBean.getId(), bookTrace);
            headerRenderObject.addRealRank(bookStoreRankNativeBean.getId(), false);

            headerRenderObject.map.put(bookStoreRankNativeBean.getId(), Collections.singletonList(headerOnlyText));
            renderObjectList.add(headerRenderObject);

            // Each entry becomes its own row, whose view type depends on the block style and the
            // entry's index.
            for (int i = 0; i < bookStoreRankNativeBean.getList().size(); i++) {
                BookStoreRankNativeListBean bookStoreRankNativeListBean = bookStoreRankNativeBean.getList().get(i);
                BookStoreRenderObject renderObject = new BookStoreRenderObject();
                renderObject.color = bookStoreRankNativeBean.getColor();
                renderObject.type = mapStyleToViewType(bookStoreRankNativeBean.getStyle(), i);
                renderObject.unit = bookStoreRankNativeListBean.getUnits();
                renderObject.id = bookStoreRankNativeListBean.getId();
                renderObject.mapKey = bookStoreRankNativeListBean.getId();

                // 条目的rank id和埋点信息记录在标题对象上
                headerRenderObject.mRankId = bookStoreRankNativeListBean.getId();

                headerRenderObject.addBlockTrace(bookStoreRankNativeListBean.getId(),sectionTrace);
                headerRenderObject.addSectionTrace(bookStoreRankNativeListBean.getId(),sectionTrace);
                headerRenderObject.addBookTrace(bookStoreRankNativeListBean.getId(), bookTrace);
                headerRenderObject.addRealRank(bookStoreRankNativeListBean.getId(), false);

                // Row data is a one-element list holding the entry bean, keyed by the entry id.
                renderObject.map.put(bookStoreRankNativeListBean.getId(), Collections.singletonList(bookStoreRankNativeListBean));
                renderObjectList.add(renderObject);
            }
        }

        //底部提示语
        if (renderObjectList.size() > 0) {
            // Only a non-empty result replaces the list; if every block was filtered out, the rows
            // shown before stay. The type-100 footer closes the list with an empty data list under
            // key 0.
            BookStoreRenderObject renderObject = new BookStoreRenderObject();
            renderObject.type = 100;
            renderObject.mapKey = 0;
            renderObject.map.put(0, new ArrayList<>());
            renderObjectList.add(renderObject);

            // The shared list is swapped and a fresh adapter attached together on the UI thread,
            // so the adapter never reads a half-built list. Scrolling to 0 puts the new content at
            // the top.
            runOnUiThread(() -> {
                renderObjects.clear();
                renderObjects.addAll(renderObjectList);

                //回到最顶端
                recyclerView.scrollToPosition(0);
                adapter = new RankListRecyclerViewAdapter();
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            });
        }

    }


    /**
     * Dismisses the dialog if one was created. The reference is kept, but progressShowing is
     * reset, so the next showProgressDialog builds a new dialog.
     */
    public void closeProgressDlg() {
        if (progressDlg != null) {
            progressDlg.dismiss();
        }

        // With no network and nothing loaded yet, this stops the refresh animation and shows the
        // empty view. Here finishRefresh(false) is used on the failure paths to end the refresh.
        if (!NetworkUtils.isConnected() && renderObjects.size() == 0) {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh(false);
            }
            noContentLayout.setVisibility(View.VISIBLE);
        }

        progressShowing = false;
    }

    /**
     * Fetches the ranking for rankId, one request at a time: the loading flag blocks re-entry
     * until a callback clears it. Both failure paths end the refresh as failed and, only when
     * nothing is on screen yet, switch the empty view to the network error text. A code-0 response
     * hands the parsed children to analysisJsonData.
     */
    public void getRankList() {
        if (loading) return;
        noContentLayout.setVisibility(View.GONE);
        // Resets the text to the no-content message so an earlier network error does not linger on
        // the next empty result.
        errorText.setText(R.string.error_no_content);
        loading = true;
        BookStoreApi.instance().getTreeBookByRankId(activity, rankId, new ApiListener() {
            @Override
            public void onFailure(int errorCode, String message) {
                activity.runOnUiThread(() -> {
                    closeProgressDlg();
                    noContentLayout.setVisibility(View.GONE);
                    refreshLayout.finishRefresh(false);
                    if (renderObjects.size() <= 0) {
                        errorText.setText(R.string.error_no_network);
                        noContentLayout.setVisibility(View.VISIBLE);
                    }
                });
                loading = false;
            }

            @Override
            public void onResponse(ApiResponse response) {
                // Any non-zero code is handled the same way as a failure.
                if (response.getCode() == 0) {
                    // A successful response without a ranking in it shows the empty view.
                    BookStoreRankNativeBean jsonData = (BookStoreRankNativeBean)
                            CommonUtils.parseJson(response.getData(), new JsonTypeToken<BookStoreRankNativeBean>(){}.getType());
                    // This runnable is posted before the ones analysisJsonData posts, and
                    // runOnUiThread keeps that order on or off the UI thread. So the GONE set here
                    // cannot hide the empty view that analysisJsonData shows for a null or empty
                    // result.
                    activity.runOnUiThread(() -> {
                        closeProgressDlg();
                        noContentLayout.setVisibility(View.GONE);
                        // On success, finishRefresh() ends the refresh; the failure paths call finishRefresh(false)
                        // instead.
                        refreshLayout.finishRefresh();
                    });
                    // A null parse result is passed on as null, which shows the no-content view.
                    analysisJsonData(jsonData == null ? null : jsonData.getChildren());
                } else {
                    activity.runOnUiThread(() -> {
                        closeProgressDlg();
                        noContentLayout.setVisibility(View.GONE);
                        refreshLayout.finishRefresh(false);
                        if (renderObjects.size() <= 0) {
                            errorText.setText(R.string.error_no_network);
                            noContentLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }

                loading = false;
            }
        }, null);
    }

    /**
     * Shows a dialog only while no rows are loaded and none is already showing, so a retry over
     * existing content loads with no dialog.
     */
    public void showProgressDialog() {
        if (renderObjects.size() <= 0) {
            if (!progressShowing) {
                progressShowing = true;
                progressDlg = new ProgressDlg(this, 0);
                progressDlg.show();
            }
        }
    }


    /**
     * Maps server style numbers to view types: 1 to 12, 4 to 11, 5 to 8, 6 to 9, and 7 and 8 to 11
     * for the first row with 8 or 9 after it. Unknown styles fall back to 12, the plain single-line
     * row.
     */
    private int mapStyleToViewType(int style, int index) {
        if (style == 1) {
            return 12;
        } else if (style == 4) {
            return 11;
        } else if (style == 5) {
            return 8;
        } else if (style == 6) {
            return 9;
        } else if (style == 7) {//混合：首项单行，其余三列
            // Only index 0 differs, so a one-entry block renders just the full-width colored row.
            if (index == 0) {
                return 11;
            } else {
                return 8;
            }
        } else if (style == 8) {//混合：首项单行，其余四列
            if (index == 0) {
                return 11;
            } else {
                return 9;
            }
        }
        return 12;
    }

    /**
     * Earliest time a next detail launch is allowed. It is set 2000 ms after each launch and
     * shared by all rows. Example: a launch at 10,000 ms sets it to 12,000, so a tap at 11,500 is
     * ignored and one at 12,100 opens the detail. Only the detail path checks it; taps that open
     * the reader do not.
     */
    private long lastClickTime = 0;

    /**
     * Reads the activity's renderObjects directly, so its item count and view types always follow
     * that list.
     */
    public class RankListRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return renderObjects.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returns -1 for a position past the end of the list.
            if (renderObjects == null || position >= renderObjects.size()) return -1;
            return renderObjects.get(position).type;
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int itemType = getItemViewType(position);
                        switch (itemType) {
                            case 8:
                                return 4;
                            case 9:
                                return 3;
                            default:
                                return 12;
                        }
                    }
                });
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int p) {
            ((BaseViewHolder) holder).renderView(renderObjects.get(p), new BaseViewHolder.ViewHolderListener() {
                @Override
                public void onClickListener(Object dataObj, String moduleName, Object... extend) {
                    // Every book-row branch below does the same thing. It logs a 34-3-1 click with
                    // the row's book trace, then opens the book detail when isGoRead is 0
                    // (throttled by lastClickTime) or the reader otherwise. Taps on header and
                    // footer rows match no branch and do nothing.
                    BookStoreRenderObject item = ((BookStoreRenderObject) ((BaseViewHolder) holder).viewRenderObject);
                    if (holder instanceof RankLineFourViewHolder) {
                        BookStoreRankNativeListBean bean = (BookStoreRankNativeListBean) dataObj;
                        int bookId = bean.getId();
                        BiEventRecorder.getInstance().record("34-3-1", "click",
                                BiEventRecorder.getInstance().itemParams(bookId, item.getBookTrace(), ""));
                        if (bean.getIsGoRead() == 0) {
                            if (System.currentTimeMillis() > lastClickTime) {
                                BookDetailActivity.startBookDetail(activity, bean.getId(), moduleName);
                                lastClickTime = System.currentTimeMillis() + 2000;
                            }
                        } else {
                            CommonUtils.startReadActivity(BookStoreRankListActivity.this, bean.getId(), 0, moduleName);
                        }
                    } else if (holder instanceof RankLineThreeViewHolder) {
                        BookStoreRankNativeListBean bean = (BookStoreRankNativeListBean) dataObj;
                        int bookId = bean.getId();
                        BiEventRecorder.getInstance().record("34-3-1", "click",
                                BiEventRecorder.getInstance().itemParams(bookId, item.getBookTrace(), ""));
                        if (bean.getIsGoRead() == 0) {
                            if (System.currentTimeMillis() > lastClickTime) {
                                BookDetailActivity.startBookDetail(activity, bean.getId(), moduleName);
                                lastClickTime = System.currentTimeMillis() + 2000;
                            }
                        } else {
                            CommonUtils.startReadActivity(BookStoreRankListActivity.this, bean.getId(), 0, moduleName);
                        }
                    } else if (holder instanceof RankSingleLineBigHaveColorViewHolder) {
                        BookStoreRankNativeListBean bean = (BookStoreRankNativeListBean) dataObj;
                        int bookId = bean.getId();
                        BiEventRecorder.getInstance().record("34-3-1", "click",
                                BiEventRecorder.getInstance().itemParams(bookId, item.getBookTrace(), ""));
                        if (bean.getIsGoRead() == 0) {
                            if (System.currentTimeMillis() > lastClickTime) {
                                BookDetailActivity.startBookDetail(activity, bean.getId(), moduleName);
                                lastClickTime = System.currentTimeMillis() + 2000;
                            }
                        } else {
                            CommonUtils.startReadActivity(BookStoreRankListActivity.this, bean.getId(), 0, moduleName);
                        }
                    } else if (holder instanceof RankSingleLineBigNoColorViewHolder) {
                        BookStoreRankNativeListBean bean = (BookStoreRankNativeListBean) dataObj;
                        int bookId = bean.getId();
                        BiEventRecorder.getInstance().record("34-3-1", "click",
                                BiEventRecorder.getInstance().itemParams(bookId, item.getBookTrace(), ""));
                        if (bean.getIsGoRead() == 0) {
                            if (System.currentTimeMillis() > lastClickTime) {
                                BookDetailActivity.startBookDetail(activity, bean.getId(), moduleName);
                                lastClickTime = System.currentTimeMillis() + 2000;
                            }
                        } else {
                            CommonUtils.startReadActivity(BookStoreRankListActivity.this, bean.getId(), 0, moduleName);
                        }
                    } else if (holder instanceof RankWithBackgroundViewHolder) {
                        BookStoreRankNativeListBean bean = (BookStoreRankNativeListBean) dataObj;
                        int bookId = bean.getId();
                        BiEventRecorder.getInstance().record("34-3-1", "click",
                                BiEventRecorder.getInstance().itemParams(bookId, item.getBookTrace(), ""));
                        if (bean.getIsGoRead() == 0) {
                            if (System.currentTimeMillis() > lastClickTime) {
                                BookDetailActivity.startBookDetail(activity, bean.getId(), moduleName);
                                lastClickTime = System.currentTimeMillis() + 2000;
                            }
                        } else {
                            CommonUtils.startReadActivity(BookStoreRankListActivity.this, bean.getId(), 0, moduleName);
                        }
                    }
                }

                @Override
                public void onReadBtnClickListener(Object dataObj, String moduleName, Object... extend) {
                    // Only the colored single-line row has a separate read button. It opens the
                    // reader directly, with no click event and no throttling.
                    if (holder instanceof RankSingleLineBigHaveColorViewHolder) {
                        BookStoreRankNativeListBean bean = (BookStoreRankNativeListBean) dataObj;
                        CommonUtils.startReadActivity(BookStoreRankListActivity.this, bean.getId(), 0, moduleName);
                    }
                }

                @Override
                public void onLongClick(Object dataObj, String moduleName, Object... extend) {

                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            LayoutInflater inflater = LayoutInflater.from(BookStoreRankListActivity.this);
            switch (viewType) {
                case 3:
                    holder = new HeaderOnlyTitleViewHolder(inflater.inflate(R.layout.fragment_book_store_item_type_header_1,
                            parent, false), activity);
                    break;
                case 12:
                    holder = new RankSingleLineBigNoColorViewHolder(inflater.inflate(R.layout.fragment_book_store_item_type_rank_single_2,
                            parent, false), activity);
                    break;
                case 11:
                    holder = new RankSingleLineBigHaveColorViewHolder(inflater.inflate(R.layout.fragment_book_store_item_type_rank_single_1,
                            parent, false), activity);
                    break;
                case 9:
                    holder = new RankLineFourViewHolder(inflater.inflate(R.layout.fragment_book_store_item_type_rank_four,
                            parent, false), activity);
                    break;
                case 8:
                    holder = new RankLineThreeViewHolder(inflater.inflate(R.layout.fragment_book_store_item_type_rank_three,
                            parent, false), activity);
                    break;
                case 100:
                    holder = new BottomTipsViewHolder(inflater.inflate(R.layout.fragment_book_store_item_tips,
                            parent, false), activity);
                    break;
                case 16:
                    holder = new RankWithBackgroundViewHolder(inflater.inflate(R.layout.fragment_book_store_item_type_rank_with_background,
                            parent, false), activity);
                    break;
            }
            return holder;
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            ((BaseViewHolder) holder).viewRecycled();
        }
    }
}
