/*
 * Shows a filterable, paged list of books for one category key taken from the launching intent. On
 * create it fetches the filter dimensions and seeds each one with its first option. It then builds
 * one horizontal chip strip per dimension and requests page 1 of results. A chip change or an
 * error-row retry requests page 1 again, while the refresh layout's load-more requests pageIndex.
 * Results live in renderObjects, a list of typed rows (0 header, 1 book, 100 end tips, 101 load
 * error) that the inner adapter reads directly; each change to that list runs on the UI thread and
 * is followed by an adapter notify. A scroll listener slides the filter header with the list,
 * shows a summary bar and a back-to-top button once far enough down, and reports book exposures
 * when scrolling stops.
 */
package com.evveza.adreader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.evveza.adreader.bean.bookVault.BookVaultConditionDataBean;
import com.evveza.adreader.bean.bookVault.BookVaultConditionSearchBean;
import com.evveza.adreader.bean.bookVault.BookVaultConditionSearchDataBean;
import com.evveza.adreader.service.api.BookSelectedApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.DensityUtil;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.util.ReaderUtils;
import com.evveza.adreader.view.AppRefreshHeaderView;
import com.evveza.adreader.view.FiltrationHorizontalScrollView;
import com.evveza.adreader.view.dlg.ProgressDlg;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;
import com.evveza.adreader.viewHolder.bookStore.BottomTipsViewHolder;
import com.evveza.adreader.viewHolder.bookVault.BookVaultConditionHeaderViewHolder;
import com.evveza.adreader.viewHolder.bookVault.BookVaultConditionNormalViewHolder;
import com.evveza.adreader.viewHolder.bookVault.BookVaultConditionRenderObject;
import com.evveza.adreader.viewHolder.bookVault.LoadErrorViewHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen state is plain fields shared by the network callbacks, the scroll listener and the
 * adapter, so they must only be touched from the UI thread.
 */
public class BookVaultConditionActivity extends BaseActivity {
    private ImageView floatingButton;
    private LinearLayout headerContain;
    private ViewGroup filtrationNoContent;
    private RelativeLayout showLayout;
    private TextView showText;
    /**
     * Re-read from headerContain on every scroll event, so it follows the header's current
     * laid-out height rather than a cached value.
     */
    private int headerHeight;
    private int scrollY = 0;//滑动的总距离
    /**
     * Offset that drives the header's translation; it follows scrollY while the list scrolls down
     * and is reset to 0 when the summary bar is tapped, so the header can slide back in anywhere
     * in the list.
     */
    private int stickyScrollY = 0;
    private FiltrationRecyclerViewAdapter adapter = null;
    /**
     * Row 0 is the filter header row once conditions have loaded; every later row is a book,
     * end-tips or load-error row, and the adapter's item count is simply this list's size.
     */
    private List<BookVaultConditionRenderObject> renderObjects = new ArrayList<>();
    private LinearLayout typeHeaderLayout;
    private SmartRefreshLayout refreshLayout;
    private RelativeLayout noContentLayout;
    private TextView noContentErrorText;
    private ProgressDlg progressDlg = null;
    private boolean progressShowing = false; //是否正在加載
    private String conditionKey;//分类key
    /**
     * Next page to request on load-more; a fresh load sets it to 2 after page 1 arrives.
     */
    private int pageIndex = 1;
    /**
     * True when the last failed request was a fresh (page 1) load, so tapping the error row
     * re-runs page 1 instead of a load-more.
     */
    private boolean retryFreshLoad = false;

    //筛选项数据
    private String orderByValue;
    /**
     * Set from the selected chip's value and sent as a request parameter; the same holds for the
     * two fields around it.
     */
    private String wordsRangeValue;
    private String fullFlagValue;


    // 每个维度的 【key-选择数据bean】
    private Map<String, BookVaultConditionDataBean.ListBean> selectedFilters = new LinkedHashMap<>();
    private String trace;//统计

    /**
     * Insertion order of selectedFilters follows the server's dimension order, which is the order
     * the summary bar lists the chosen names in.
     */
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    // 上次上报的曝光 key-value
    private Map<String, BiInfo> exposedInfos = new HashMap<>();


    /**
     * Fetches one page of results for the current filter values; isLoadMore decides whether the
     * rows after the header are replaced or appended to.
     */
    private void loadSearchResults(boolean isLoadMore, int page) {
        // Hidden up front so a retry after an empty first page does not leave the empty view
        // showing.
        filtrationNoContent.setVisibility(View.GONE);
        BookSelectedApi.instance().getBookVaultConditionSearchData(BookVaultConditionActivity.this, conditionKey, wordsRangeValue,
                orderByValue, fullFlagValue, page + "", new ApiListener() {
                    // A transport failure leaves the rows as they are and appends a retry row; the
                    // flag set here decides what a tap on that row will do.
                    @Override
                    public void onFailure(int code, String msg) {
                        runOnUiThread(() -> {
                            retryFreshLoad = !isLoadMore;
                            refreshLayout.finishLoadMore(false);
                            addLoadErrorItem();
                        });
                    }//end onFailure

                    // A non-zero code only stops the load-more spinner, with no error row and no
                    // change to the list.
                    @Override
                    public void onResponse(ApiResponse response) {
                        if (response.getCode() != 0) {
                            runOnUiThread(() -> {
                                refreshLayout.finishLoadMore(false);

                            });
                            return;
                        }
                        String data = response.getData();
                        // Parsing happens on the callback's thread; only the resulting bean is
                        // handed to the UI thread below.
                        Type chapterListType = new JsonTypeToken<BookVaultConditionSearchBean>() {
                        }.getType();
                        BookVaultConditionSearchBean searchBean = (BookVaultConditionSearchBean) CommonUtils.parseJson(data, chapterListType);
                        runOnUiThread(() -> {
                            // An empty or unparseable page marks the end: addBottomTips disables
                            // load-more and appends the tips row.
                            if (null == searchBean || null == searchBean.getList() || searchBean.getList().size() == 0) {
                                addBottomTips();
                            } else {
                                appendSearchResults(isLoadMore, searchBean.getList());
                            }

                            // A first page with no results clears every row but the type 0 header
                            // row, and shows the empty view under it.
                            if (!isLoadMore && (null == searchBean || null == searchBean.getList() || searchBean.getList().size() == 0)) {
                                // On a fresh load with no results the tips row just appended is
                                // removed again by the clear below, while load-more stays disabled
                                // until a later non-empty fresh load turns it back on.
                                filtrationNoContent.setVisibility(View.VISIBLE);
                                // 重要：清空显示内容
                                renderObjects.subList(1, renderObjects.size()).clear();
                                adapter.notifyDataSetChanged();
                            }
                            // Called on the success path whether or not rows were added, so the
                            // footer spinner always stops.
                            refreshLayout.finishLoadMore();
                        });
                    }//end onResponse

                });
    }

    /**
     * Drops a single trailing retry row, if present, so newly appended results follow the last
     * book row directly.
     */
    private void removeTrailingLoadError() {
        int count = renderObjects.size();
        if (count <= 0) {
            return;
        }
        if (renderObjects.get(count - 1).type == 101) {
            renderObjects.remove(count - 1);
        }
    }

    /**
     * Clears only the FLAG_FULLSCREEN bit: with flags holding FULLSCREEN plus any other bits, the
     * AND with its complement keeps the others and zeroes that one.
     */
    private void clearFullscreenFlag() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
    }

    /**
     * The error row is added only to a non-empty list and never twice in a row; the adapter is
     * told at once, so the row shows without waiting for another change.
     */
    private void addLoadErrorItem() {
        if (renderObjects.size() <= 0) {
            return;
        }
        if (renderObjects.get(renderObjects.size() - 1).type == 101) {
            return;
        }
        BookVaultConditionRenderObject renderObject = new BookVaultConditionRenderObject();
        renderObject.type = 101;
        renderObject.orderBy = orderByValue;
        renderObjects.add(renderObject);
        adapter.notifyItemInserted(renderObjects.size() - 1);
    }

    /**
     * The three extras are read back in onCreate; key is also parsed with Integer.parseInt there,
     * so it must be decimal integer text.
     */
    public static void startBookSelectedFiltration(Activity activity, String key, String title, String trace) {
        Intent intent = new Intent(activity, BookVaultConditionActivity.class);
        intent.putExtra("book_vault_condition_key_second", key);
        intent.putExtra("book_vault_condition_title", title);
        intent.putExtra("book_vault_condition_trace", trace);
        activity.startActivity(intent);
    }

    /**
     * Appends the end-of-list row only when at least one row exists, and turns off load-more so no
     * further page is requested.
     */
    private void addBottomTips() {
        if (renderObjects.size() > 0) {
            refreshLayout.setEnableLoadMore(false);
            BookVaultConditionRenderObject renderObject = new BookVaultConditionRenderObject();
            renderObject.type = 100;
            renderObject.orderBy = orderByValue;
            renderObjects.add(renderObject);
            adapter.notifyItemInserted(renderObjects.size() - 1);
        }
    }

    /**
     * Turns one page of results into type 1 rows, each carrying a single book, and either replaces
     * everything after the header or appends.
     */
    private void appendSearchResults(boolean isLoadMore, List<BookVaultConditionSearchDataBean> list) {
        List<BookVaultConditionRenderObject> newObj = new ArrayList<>();
        // A fresh load keeps the existing row 0, the header, in the new batch, so the clear
        // further down does not lose it.
        if (!isLoadMore) {
            pageIndex = 1;
            if (renderObjects.size() >= 1) {
                newObj.add(renderObjects.get(0));
            }
            refreshLayout.setEnableLoadMore(true);
        }
        // Worked example: a fresh load sets 1 and then increments to 2, so the next load-more asks
        // for page 2; a successful page 2 makes it 3, and failed or empty pages leave it
        // unchanged.
        pageIndex++;
        for (BookVaultConditionSearchDataBean searchDataBean : list) {
            BookVaultConditionRenderObject simpleRenderObject = new BookVaultConditionRenderObject();
            simpleRenderObject.type = 1;
            simpleRenderObject.orderBy = orderByValue;
            simpleRenderObject.list.add(searchDataBean);
            newObj.add(simpleRenderObject);
        }

        // This is already reached from a UI-thread runnable, where runOnUiThread runs the block at
        // once, so the list update happens before the caller goes on to its empty check.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new result set starts at the top, so the scroll counters are zeroed and the
                // back-to-top button and summary bar are hidden together with the jump.
                if (!isLoadMore) {
                    renderObjects.clear();
                    recyclerView.scrollToPosition(0);
                    scrollY = 0;
                    stickyScrollY = 0;
                    floatingButton.setVisibility(View.GONE);
                    showLayout.setVisibility(View.GONE);
                }
                removeTrailingLoadError();
                renderObjects.addAll(newObj);
                adapter.notifyDataSetChanged();
                // Only fresh loads report exposure here; rows added by load-more are reported
                // later, when scrolling goes idle.
                if (!isLoadMore) reportExposure();
            }
        });
    }


    /**
     * Reports each book id that became visible since the previous call, by diffing against the
     * last reported set.
     */
    private void reportExposure() {
        if (layoutManager == null) {
            return;
        }
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        Map<String, BiInfo> newExposedInfos = new HashMap<>();
        // Only type 1 holders that are currently bound are looked at; header, tips and error rows
        // carry no ids.
        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
            BaseViewHolder holder = (BaseViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
            if (holder == null || holder.getItemViewType() != 1)
                continue;
            // 收集此 holder 的曝光信息
            for (Integer sid : holder.idList) {
                // A BiInfo's key identifies one id in one context; equal keys collapse in the map,
                // so an id shown twice on screen is counted once.
                BiInfo biInfo = new BiInfo(sid, trace, "10-3-5", "show", "");
                newExposedInfos.put(biInfo.key, biInfo);
            }
        }
        // 比较，对有差异的上报曝光
        for (Map.Entry<String, BiInfo> newInfoSet : newExposedInfos.entrySet()) {
            // Example: previous set {a, b} and visible set {b, c} records only c, and the stored
            // set becomes {b, c}, so a reappears as new if it scrolls back into view.
            if (!exposedInfos.containsKey(newInfoSet.getKey())) {
                BiInfo biInfo = newInfoSet.getValue();
                BiEventRecorder.getInstance().record(biInfo.eventId,
                        biInfo.action, BiEventRecorder.getInstance().itemParams(biInfo.sid, biInfo.trace, ""));
            }
        }
        // Replacing rather than merging means ids that scrolled out of view are forgotten and will
        // be reported again when they return.
        exposedInfos.clear();
        exposedInfos.putAll(newExposedInfos);
    }

    /**
     * Loads the filter dimensions, and on success hands them to analysisJsonData, which then
     * starts the first results request.
     */
    private void loadConditionData() {
        // The dialog appears only while the list is still empty; see showProgressDialog.
        showProgressDialog();
        BookSelectedApi.instance().getBookVaultConditionData(BookVaultConditionActivity.this, new ApiListener() {
            @Override
            public void onFailure(int code, String msg) {
                runOnUiThread(() -> {
                    closeProgressDlg();
                    refreshLayout.finishRefresh(false);
                    // The tappable empty view appears only if nothing has been shown yet; a tap on
                    // it hides it and calls this method again.
                    if (renderObjects.size() <= 0) {
                        noContentLayout.setVisibility(View.VISIBLE);
                    }
                });
            }//end onFailure

            @Override
            public void onResponse(ApiResponse response) {
                if (response.getCode() != 0) {
                    runOnUiThread(() -> {
                        closeProgressDlg();
                        // Hidden first and then shown again when there are no rows, so the empty
                        // view ends up visible exactly when the list is empty.
                        noContentLayout.setVisibility(View.GONE);
                        refreshLayout.finishRefresh(false);
                        if (renderObjects.size() <= 0) {
                            noContentLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    return;
                }
                String data = response.getData();
                Type chapterListType = new JsonTypeToken<List<BookVaultConditionDataBean>>() {
                }.getType();
                List<BookVaultConditionDataBean> conditionDataBeans = (List<BookVaultConditionDataBean>) CommonUtils.parseJson(data, chapterListType);

                runOnUiThread(() -> {
                    closeProgressDlg();
                    noContentLayout.setVisibility(View.GONE);
                    refreshLayout.finishRefresh();
                    noContentLayout.setVisibility(View.GONE);
                });
                // Called from the callback rather than inside runOnUiThread; analysisJsonData
                // posts its own UI work.
                analysisJsonData(conditionDataBeans);
            }//end onResponse

        });
    }

    /**
     * Rebuilds one chip strip per dimension, preselecting each bean's stored choice, and wires
     * every chip tap to update the filters and reload page 1.
     */
    @SuppressLint("NewApi")
    private void buildFilterViews(List<BookVaultConditionDataBean> conditionDataBeans) {
        // Earlier strips are removed so a repeated condition load does not stack duplicate rows of
        // chips.
        typeHeaderLayout.removeAllViews();
        headerContain.setVisibility(View.VISIBLE);
        for (BookVaultConditionDataBean bean : conditionDataBeans) {

            FiltrationHorizontalScrollView horizontalScrollView = new FiltrationHorizontalScrollView(BookVaultConditionActivity.this);

            horizontalScrollView.setItems(bean, bean.getChoseKey(),
                    (selectedKey, chooseBean, itemSelectedIndex, offset, width) -> {
                        // The chosen index is written back into the bean, so a later rebuild of
                        // the strips from the same beans preselects the same chip.
                        bean.setChoseKey(itemSelectedIndex);
                        // The map keeps one entry per dimension key; the put replaces the previous
                        // choice, so the summary bar always names the current selection for each
                        // dimension.
                        selectedFilters.put(selectedKey, chooseBean);

                        String value = chooseBean.getValue();
                        int id = chooseBean.getId();

                        // Only these three keys reach the request; any other dimension is still
                        // stored in selectedFilters and shown in the summary bar but not sent.
                        switch (selectedKey) {
                            case "fullFlag":
                                fullFlagValue = "" + value;
                                BiEventRecorder.getInstance().record("10-3-2", "click",
                                        BiEventRecorder.getInstance().itemParams(id, trace, ""));
                                break;
                            case "orderBy":
                                orderByValue = "" + value;
                                BiEventRecorder.getInstance().record("10-3-4", "click",
                                        BiEventRecorder.getInstance().itemParams(id, trace, ""));
                                break;
                            case "wordsRange":
                                wordsRangeValue = "" + value;
                                BiEventRecorder.getInstance().record("10-3-3", "click",
                                        BiEventRecorder.getInstance().itemParams(id, trace, ""));
                                break;
                            default:
                                break;
                        }


                        // offset and width come from the strip's callback and are compared here
                        // with the screen width to decide whether the tapped chip sits at either
                        // edge.
                        int screenWidth = DensityUtil.getScreenWidth(this);
                        // A chip clipped on the left scrolls the strip one step to the left; one
                        // reaching past the screen width scrolls it one step to the right.
                        if (offset <= 0.0F) {
                            //view居左对齐
                            horizontalScrollView.scrollToArrow(View.FOCUS_LEFT);
                        } else if (offset + width >= screenWidth) {
                            // For example, on a 1080 px wide screen, a chip at offset 1000 with
                            // width 120 ends at 1120, which is at least 1080, so the strip scrolls
                            // right.
                            horizontalScrollView.scrollToArrow(View.FOCUS_RIGHT);
                        }
                        // Every selection change restarts from page 1, which also resets pageIndex
                        // and jumps the list back to the top.
                        loadSearchResults(false, 1);
                    });

            typeHeaderLayout.addView(horizontalScrollView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Takes each dimension's first option as its default, records the request values, and installs
     * a single header row before the first search.
     */
    public void analysisJsonData(List<BookVaultConditionDataBean> conditionDataBeans) {
        for (BookVaultConditionDataBean bean : conditionDataBeans) {
            String key = bean.getKey();
            // Seeds the selection with the first option of each dimension, so the summary bar has
            // a name for every dimension even before any chip is tapped.
            selectedFilters.put(key, bean.getList().get(0));
            switch (key) {
                case "fullFlag":
                    fullFlagValue = "" + bean.getList().get(0).getValue();
                    break;
                case "orderBy":
                    orderByValue = "" + bean.getList().get(0).getValue();
                    break;
                case "wordsRange":
                    wordsRangeValue = "" + bean.getList().get(0).getValue();
                    break;
                default:
                    break;
            }
        }

        List<BookVaultConditionRenderObject> newObj = new ArrayList<>();
        BookVaultConditionRenderObject renderObject = new BookVaultConditionRenderObject();
        // The header row carries the whole list of condition beans; the adapter renders it with
        // the type 0 holder.
        renderObject.type = 0;
        renderObject.orderBy = orderByValue;
        renderObject.list.addAll(conditionDataBeans);
        newObj.add(renderObject);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //设置筛选栏布局
                buildFilterViews(conditionDataBeans);
                // Replacing the rows outright drops any book, tips or error rows from an earlier
                // load, leaving just the new header.
                renderObjects.clear();
                renderObjects.addAll(newObj);
                adapter.notifyDataSetChanged();
                // Issued after the header row is in place, so appendSearchResults finds it at
                // index 0 and keeps it.
                loadSearchResults(false, 1);
            }
        });

    }

    /**
     * Besides closing the dialog, switches the empty view to the no-network message when offline
     * with nothing shown, and allows showProgressDialog to open a new dialog next time.
     */
    public void closeProgressDlg() {
        if (null != progressDlg) {
            progressDlg.dismiss();
        }
        // When connected, the empty view's text and visibility are left to the callers.
        if (!NetworkUtils.isConnected() && renderObjects.size() == 0) {
            if (null != refreshLayout) {
                refreshLayout.finishRefresh(false);
            }
            noContentErrorText.setText(R.string.error_no_network);
            noContentLayout.setVisibility(View.VISIBLE);
        }
        progressShowing = false;
    }

    /**
     * Reads the intent extras, binds the views and their listeners, sets up the list and its
     * scroll behaviour, then starts the condition load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("book_vault_condition_title");
        conditionKey = getIntent().getStringExtra("book_vault_condition_key_second");
        trace = getIntent().getStringExtra("book_vault_condition_trace");

        // Integer.parseInt throws NumberFormatException if the key is null or not integer text, so
        // the key extra must be set as shown in startBookSelectedFiltration.
        BiEventRecorder.getInstance().record("10-3-1", "show",
                BiEventRecorder.getInstance().itemParams(Integer.parseInt(conditionKey), trace, ""));

        setContentView(R.layout.module_activity_filtration);

        headerContain = findViewById(R.id.filtration_header_contain);
        // Setting a click listener makes the header clickable, so taps on it are consumed instead
        // of falling through to the list underneath.
        headerContain.setOnClickListener(view -> {
            //禁止拦截事件
        });
        typeHeaderLayout = findViewById(R.id.filtration_type_header_layout);
        filtrationNoContent = findViewById(R.id.filtration_no_content);

        findViewById(R.id.top_tool_bar_back).setOnClickListener(v -> finish());
        TextView toolBarText = findViewById(R.id.top_tool_bar_text);
        toolBarText.setText(title);


        floatingButton = findViewById(R.id.filtration_floating_btn);
        // Back to top: jumps without animation and zeroes both counters, since scrollToPosition
        // alone would leave them at the old offsets.
        floatingButton.setOnClickListener(view -> {
            recyclerView.scrollToPosition(0);
            scrollY = 0;
            stickyScrollY = 0;
            floatingButton.setVisibility(View.GONE);
            showLayout.setVisibility(View.GONE);
            //上报
            BiEventRecorder.getInstance().record("10-3-7", "click",
                    BiEventRecorder.getInstance().itemParams(0, trace, ""));
        });
        showLayout = findViewById(R.id.filtration_show_layout);
        // Stops any fling first so a pending onScrolled call cannot move the header again, then
        // puts the header fully back in view and restarts its offset from 0.
        showLayout.setOnClickListener(view -> {
            recyclerView.stopScroll();
            showLayout.setVisibility(View.GONE);
            stickyScrollY = 0;
            headerContain.setTranslationY(0);
            //上报
            BiEventRecorder.getInstance().record("10-3-6", "click",
                    BiEventRecorder.getInstance().itemParams(0, trace, ""));
        });
        showText = findViewById(R.id.filtration_show_text);


        // Pull-to-refresh is switched off below; the layout is used only for its load-more footer,
        // which requests pageIndex.
        renderObjects.clear();
        refreshLayout = findViewById(R.id.activity_filtration_refreshLayout);
        refreshLayout.setRefreshHeader(new AppRefreshHeaderView(this));
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(refreshLayout -> loadSearchResults(true, pageIndex));

        noContentLayout = findViewById(R.id.view_no_content_layout);
        noContentErrorText = findViewById(R.id.view_no_content_error);
        noContentLayout.setOnClickListener(view -> {
            noContentLayout.setVisibility(View.GONE);
            loadConditionData();
        });

        //recyclerview-----------------------------------------------
        final float scrollFloatY = DensityUtil.getScreenHeight(this) - ReaderUtils.dp2px(this, 100.0F);
        // The back-to-top and summary-bar threshold, scrollFloatY, is the screen height minus 100
        // dp, so both appear only after roughly one screen of scrolling.
        recyclerView = findViewById(R.id.activity_filtration_item_recyclerview);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Exposure is reported only when scrolling comes to rest, not on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportExposure();
                }
            }

            // Makes the header slide out as the list moves down and slide back in near the top.
            // Example with a 200 px header: scrolling 50 px moves it up 50 px; at 210 px it is
            // hidden and stickyScrollY follows scrollY. Scrolling back to 180 px shows it again at
            // -180. Far down the list, scrolling up leaves it hidden until the summary bar is
            // tapped.
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // After a summary-bar tap stickyScrollY is 0 while scrollY is large, so only
                // downward movement advances it, sliding the header away again.
                if (scrollY == stickyScrollY || (stickyScrollY >= 0 && dy >= 0)) {
                    stickyScrollY += dy;
                }
                scrollY += dy;
                headerHeight = headerContain.getHeight();

                if (dy < 0) {
                    // Upward scrolling only moves the header while the list is within one header
                    // height of the top.
                    if (Math.abs(scrollY) <= headerHeight) {
                        headerContain.setTranslationY(-stickyScrollY);
                    }
                } else {
                    headerContain.setTranslationY(-stickyScrollY);
                }

                // Once the header has slid fully away, the offset is tied back to the real scroll
                // distance.
                if (Math.abs(stickyScrollY) >= headerHeight) {
                    stickyScrollY = scrollY;
                }
                // Keeps stickyScrollY from going past scrollY, so the header never slides further
                // away than the list has actually scrolled.
                if (scrollY <= stickyScrollY) {
                    stickyScrollY = scrollY;
                }
                if (scrollY >= scrollFloatY) {
                    // 方案：滑动距离大于100，向上滑动出顶部悬浮显示选择的内容
                    if ((showLayout.getVisibility() == View.GONE) &&
                            (stickyScrollY >= headerHeight + 100)) {
                        // Shown once per pass past the threshold, and only when the header has
                        // slid at least 100 px beyond its own height.
                        showLayout.setVisibility(View.VISIBLE);
                        // 将选中值内容放入showText
                        StringBuilder s = new StringBuilder();
                        // Names are joined in selection-map order and the trailing separator is
                        // cut off, for example "A - B - C" for three dimensions.
                        String split = " - ";
                        for (Map.Entry<String, BookVaultConditionDataBean.ListBean> entry : selectedFilters.entrySet()) {
                            s.append(entry.getValue().getName()).append(split);
                        }
                        showText.setText(s.subSequence(0, s.length() - split.length()));
                        //上报
                        BiEventRecorder.getInstance().record("10-3-6", "show",
                                BiEventRecorder.getInstance().itemParams(0, trace, ""));
                    }
                    //回到顶部按钮
                    if (floatingButton.getVisibility() == View.GONE) {
                        // The show event is recorded only when the button actually changes from
                        // hidden to visible.
                        floatingButton.setVisibility(View.VISIBLE);
                        //上报
                        BiEventRecorder.getInstance().record("10-3-7", "show",
                                BiEventRecorder.getInstance().itemParams(0, trace, ""));
                    }
                } else {
                    // Back above the threshold both are hidden; the next pass below shows them
                    // again and records their show events again.
                    showLayout.setVisibility(View.GONE);
                    floatingButton.setVisibility(View.GONE);
                }
            }

        });

        // Adapter and listeners are in place before the first load, because the callbacks notify
        // the adapter.
        adapter = new FiltrationRecyclerViewAdapter();
        recyclerView.setAdapter(adapter);

        // Fullscreen is cleared before ImmersionBar sets up a transparent, dark-font status bar.
        clearFullscreenFlag();
        //开始加载分类数据
        loadConditionData();

        ImmersionBar.with(this).transparentStatusBar()
                .statusBarDarkFont(true).autoDarkModeEnable(true)
                .init();
    }

    /**
     * Re-checked on every resume so a night-mode change made elsewhere applies when returning
     * here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Any exception from reading the settings or updating the views is caught and printed,
            // so the screen still resumes.
            final ReadSettingInfo readSettingInfo = AppPrefs.getReadSettingInfo(this);
            if (readSettingInfo != null && readSettingInfo.isNight()) {
                findViewById(R.id.main_mask).setVisibility(View.VISIBLE);
                CommonUtils.setStatusBarColor(R.color.readMenu, this);
            } else {
                findViewById(R.id.main_mask).setVisibility(View.GONE);
                CommonUtils.setStatusBarColor(R.color.tt_white, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipped when rows already exist; the progressShowing guard keeps repeated calls from
     * stacking dialogs until closeProgressDlg resets it.
     */
    public void showProgressDialog() {
        if (renderObjects.size() > 0) {
            return;
        }

        if (!progressShowing) {
            progressShowing = true;
            progressDlg = new ProgressDlg(BookVaultConditionActivity.this, 0);
            progressDlg.show();
        }


    }

    /**
     * Reads renderObjects directly, so each change to that list must be followed by a notify call
     * on this adapter.
     */
    public class FiltrationRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return renderObjects.size();
        }

        /**
         * Out-of-range positions map to -1; valid rows use the row's own type field as the view
         * type.
         */
        @Override
        public int getItemViewType(int position) {
            if (renderObjects == null || position >= renderObjects.size()) {
                return -1;
            }
            return renderObjects.get(position).type;
        }

        /**
         * Binds with a listener that opens book details for a book row, or retries for an error
         * row; taps from other row types do nothing here.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            ((BaseViewHolder) holder).renderView(renderObjects.get(position),
                    new BaseViewHolder.ViewHolderListener() {
                        @Override
                        public void onClickListener(Object item, String from, Object... params) {
                            if (holder instanceof BookVaultConditionNormalViewHolder) {
                                // For book rows the clicked item is expected to be a
                                // BookVaultConditionSearchDataBean; the trace passed on is
                                // extended with this event id and the book id.
                                BookVaultConditionSearchDataBean dataBean = (BookVaultConditionSearchDataBean) item;
                                BiEventRecorder.getInstance().record("10-3-5", "click",
                                        BiEventRecorder.getInstance().itemParams(dataBean.getId(), trace, ""));
                                String c = BiEventRecorder.getInstance().extendTrace(trace, "10-3-5", dataBean.getId() + "");
                                BookDetailActivity.startBookDetail(BookVaultConditionActivity.this, dataBean.getId(), c);

                            } else if (holder instanceof LoadErrorViewHolder) {
                                //加载更多/刷新
                                if (retryFreshLoad) {
                                    // Retries depend on retryFreshLoad: a failed fresh load
                                    // repeats page 1, otherwise the footer's load-more is
                                    // triggered again for pageIndex.
                                    loadSearchResults(false, 1);
                                } else {
                                    refreshLayout.autoLoadMore();
                                }
                            }
                        }

                        @Override
                        public void onLongClick(Object item, String from, Object... params) {

                        }

                        @Override
                        public void onReadBtnClickListener(Object item, String from, Object... params) {

                        }
                    });


        }

        /**
         * Maps each row type to its holder and layout: 0 header, 1 book, 100 end tips, 101 load
         * error.
         */
        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(BookVaultConditionActivity.this);
            RecyclerView.ViewHolder viewHolder = null;

            switch (viewType) {
                case 0:
                    viewHolder = new BookVaultConditionHeaderViewHolder(inflater
                            .inflate(R.layout.module_filt_item_type_header, parent, false), BookVaultConditionActivity.this);
                    break;
                case 1:
                    viewHolder = new BookVaultConditionNormalViewHolder(inflater
                            .inflate(R.layout.module_filt_item_type_normal, parent, false), BookVaultConditionActivity.this);
                    break;
                case 100:
                    viewHolder = new BottomTipsViewHolder(inflater
                            .inflate(R.layout.fragment_book_store_item_tips, parent, false), BookVaultConditionActivity.this);
                    break;
                case 101:
                    viewHolder = new LoadErrorViewHolder(inflater
                            .inflate(R.layout.fragment_book_store_item_load_error, parent, false), BookVaultConditionActivity.this);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }

        /**
         * Lets the holder release its per-binding state when RecyclerView recycles it.
         */
        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            ((BaseViewHolder) holder).viewRecycled();
        }
    }
}
