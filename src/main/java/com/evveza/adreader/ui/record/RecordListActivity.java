/*
 * Shows one kind of user record as a paged list, with the kind fixed by the intent extra. loadPage
 * requests a page, and the loading flag lets only one request run at a time. Each answer adds rows
 * to records, which the adapter displays. Scrolling to the end asks for the next page while fewer
 * rows than the server's count are loaded.
 */
package com.evveza.adreader.ui.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evveza.adreader.R;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.bean.user.RecordList;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's records, one kind per screen: 0 VIP, 1 recharges, 2 consumption (per book). Pages
 * of 20 load as the list is scrolled to its end, until the server's count is reached.
 */
public class RecordListActivity extends BaseActivity {
    public static final int TYPE_VIP = 0;
    public static final int TYPE_RECHARGE = 1;
    public static final int TYPE_CONSUMPTION = 2;

    private static final String KEY_TYPE = "record_type";
    private static final int PAGE_SIZE = 20;

    private int type;
    /**
     * The last page loaded successfully, starting at 0 so the first load asks for page 1.
     */
    private int page;
    /**
     * The server's total; it stays 0 until the first answer, so scrolling cannot load more before
     * then.
     */
    private int count;
    /**
     * Set from start to finish of each request; loadPage returns early while it is true.
     */
    private boolean loading;
    private final List<RecordList.Record> records = new ArrayList<>();
    private ArrayAdapter<RecordList.Record> adapter;
    private TextView emptyView;
    private View loadingView;

    public static void startRecordList(Context context, int type) {
        Intent intent = new Intent(context, RecordListActivity.class);
        intent.putExtra(KEY_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list);
        // A missing extra shows VIP records.
        type = getIntent().getIntExtra(KEY_TYPE, TYPE_VIP);
        ((TextView) findViewById(R.id.record_title)).setText(title(type));
        findViewById(R.id.record_back).setOnClickListener(v -> finish());
        emptyView = findViewById(R.id.record_empty);
        emptyView.setText("暂无记录");
        loadingView = findViewById(R.id.record_loading);

        ListView listView = findViewById(R.id.record_list);
        // The adapter shows the records list itself, so adding to it and calling
        // notifyDataSetChanged is enough to update the rows.
        adapter = new ArrayAdapter<RecordList.Record>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1, records) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                // super.getView fills text1 with the record's toString; the next lines replace it
                // with the formatted text for the screen's type.
                View row = super.getView(position, convertView, parent);
                RecordList.Record record = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(rowTitle(record));
                ((TextView) row.findViewById(android.R.id.text2)).setText(rowDetail(record));
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, first visible 15 plus 5 visible reaches the total of 20, so page 2
                // is requested. onScroll fires often; the loading flag drops repeat calls while
                // one request is running.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && records.size() < count) {
                    loadPage(page + 1);
                }
            }
        });
        // The first page loads at once, without waiting for a scroll.
        loadPage(1);
    }

    private static String title(int type) {
        switch (type) {
            case TYPE_RECHARGE:
                return "充值记录";
            case TYPE_CONSUMPTION:
                return "消费记录";
            default:
                return "VIP记录";
        }
    }

    /**
     * Picks the row's title by the screen's type; VIP is the default for any other value.
     */
    private String rowTitle(RecordList.Record record) {
        switch (type) {
            case TYPE_RECHARGE:
                return "充值" + record.amount + "元";
            case TYPE_CONSUMPTION:
                return record.bookName == null ? "" : record.bookName;
            default:
                return "兑换会员" + record.days + "天";
        }
    }

    private String rowDetail(RecordList.Record record) {
        // A null time shows as empty text, not as "null".
        String time = record.time == null ? "" : record.time;
        switch (type) {
            case TYPE_RECHARGE:
                return record.ybNum + "阅币  " + time;
            case TYPE_CONSUMPTION:
                // Consumption rows leave out the time and show chapters bought and the total
                // amount.
                return "已购" + record.chapterCount + "章  共" + record.amount + "阅币";
            default:
                return "消耗" + record.coins + "金币  " + time;
        }
    }

    /**
     * Chooses the endpoint from type, with VIP for any unknown value, matching title.
     */
    private static ActionType actionType(int type) {
        switch (type) {
            case TYPE_RECHARGE:
                return ActionType.getRechargeRecordList;
            case TYPE_CONSUMPTION:
                return ActionType.getBookConsRecordList;
            default:
                return ActionType.getVipRecordList;
        }
    }

    private void loadPage(int pageToLoad) {
        if (loading) {
            return;
        }
        loading = true;
        loadingView.setVisibility(View.VISIBLE);
        Context context = EvveZaApplication.getContext();
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(pageToLoad));
        params.put("psize", String.valueOf(PAGE_SIZE));
        // The page parameters feed both the URL and the form body.
        String url = ActionUrl.getUrl(context, actionType(type), params);
        ApiEngine.postFormASync(context, url, params, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                // A non-zero code, or data that does not parse, gives null; the server's msg is
                // then shown.
                RecordList list = response.getCode() == 0
                        ? CommonUtils.parseJson(response.getData(), RecordList.class) : null;
                // All list and view changes are posted to the main thread, whatever thread the
                // callback runs on.
                runOnUiThread(() -> {
                    loading = false;
                    loadingView.setVisibility(View.GONE);
                    if (list == null) {
                        showToast(response.getMsg());
                    } else {
                        // page moves forward only on success, so after a failure the next scroll
                        // asks for the same page again.
                        page = pageToLoad;
                        // The count is taken fresh from each answer. For example, with 45 records,
                        // pages of 20, 20 and 5 bring records to 45, which is no longer below 45,
                        // so loading stops.
                        count = list.count;
                        if (list.list != null) {
                            records.addAll(list.list);
                        }
                        // A page that brought nothing ends the list even if the count said more.
                        if (list.list == null || list.list.isEmpty()) {
                            // Lowering count to the loaded size makes records.size() < count
                            // false, so onScroll stops asking for pages.
                            count = records.size();
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // Runs after every answer, failures included, so the empty text appears
                    // whenever nothing has loaded.
                    emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                // records, page and count stay unchanged, and the flag is cleared so a later
                // scroll can try again.
                runOnUiThread(() -> {
                    loading = false;
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
                    showToast("网络异常，请检查网络。");
                });
            }
        }, null, true);
    }
}
