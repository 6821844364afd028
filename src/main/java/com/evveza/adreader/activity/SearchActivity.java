/*
 * Runs one search screen whose single RecyclerView shows one of three states built in the shared
 * rows list: the index (saved history rows plus a clear row, with hot words above), the server's
 * associate suggestions while typing, and paged results. Text changes go to showIndex or
 * loadAssociate. Searches from the button, keyboard, history rows, suggestions and hot words all
 * pass through search, which stores the word in the preferences history and calls loadResults(1).
 * Every network answer is applied on the UI thread, and only while its captured requestSeq still
 * matches, so a late reply never overwrites a newer state.
 */
package com.evveza.adreader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evveza.adreader.R;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.service.api.SearchApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.ui.search.result.SearchFiltrateGroup;
import com.evveza.adreader.ui.search.result.SearchOrderViewGroup;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.util.DeviceInfo;
import com.evveza.adreader.util.ReaderUtils;
import com.evveza.adreader.viewHolder.base.BaseViewHolder;
import com.evveza.adreader.viewHolder.search.ClearHistoryViewHolder;
import com.evveza.adreader.viewHolder.search.SearchAssociateSingleViewHolder;
import com.evveza.adreader.viewHolder.search.SearchAssociateTwoViewHolder;
import com.evveza.adreader.viewHolder.search.SearchHistoryViewHolder;
import com.evveza.adreader.viewHolder.search.SearchRecommendLineFourViewHolder;
import com.evveza.adreader.viewHolder.search.SearchRenderObject;
import com.evveza.adreader.viewHolder.search.SearchResultViewHolder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.umzid.pro.SearchResultPage;
import com.umeng.umzid.pro.JsonTypeToken;
import com.umeng.umzid.pro.AssociateWord;
import com.umeng.umzid.pro.SearchCondition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Book search. Empty box: the search history and the hot words. While typing: the associate
 * suggestions of the server. After a search: the matching books page by page, with the sort
 * order and filter panels, and the books other users of the word liked; a book opens its detail
 * page.
 */
public class SearchActivity extends BaseActivity {
    /**
     * Row view types. SearchAdapter returns each row's type as its view type and maps it to a
     * holder, and rowListener switches on it to decide what a click does.
     */
    public static final int TYPE_HISTORY = 0;
    public static final int TYPE_CLEAR_HISTORY = 1;
    public static final int TYPE_ASSOCIATE_SINGLE = 2;
    public static final int TYPE_ASSOCIATE_TWO = 3;
    public static final int TYPE_RESULT = 4;
    public static final int TYPE_RECOMMEND = 5;

    /**
     * History is one JSON list of strings kept under KEY_WORDS in this private preferences file,
     * and addHistory caps it at MAX_HISTORY words.
     */
    private static final String PREFS_NAME = "search_history";
    private static final String KEY_WORDS = "words";
    private static final int MAX_HISTORY = 10;
    /**
     * A recommend row is added only when result.e has at least this many entries, and exactly this
     * many are copied into it.
     */
    private static final int RECOMMEND_COUNT = 4;
    /**
     * Passed to BookDetailActivity.startBookDetail for both result rows and recommend rows.
     */
    private static final String TRACE = "search";

    private EditText searchEdit;
    private View hotWordsLayout;
    private LinearLayout hotWordsView;
    private View resultBar;
    private TextView orderButton;
    private TextView noResultView;
    private SearchOrderViewGroup orderView;
    private SearchFiltrateGroup filtrateView;
    private LinearLayoutManager layoutManager;

    /**
     * SearchAdapter holds this same list, so every state rebuilds it in place and then calls
     * notifyDataSetChanged; assigning a new list here would leave the adapter showing the old one.
     */
    private final List<SearchRenderObject> rows = new ArrayList<>();
    private SearchAdapter adapter;

    /** True while the text is set by the page itself, so no suggestions are asked for. */
    private boolean settingText = false;
    /**
     * Set once, on the UI thread, after the conditions arrive. Until then the order and filter
     * buttons do nothing, and a later conditions reply is ignored.
     */
    private boolean conditionsLoaded = false;
    /**
     * The word of the last search. loadResults reads it for every page, so paging continues that
     * word even after the box has been edited.
     */
    private String keyword = "";
    /**
     * The last results page shown; the scroll listener asks for page + 1.
     */
    private int page = 1;
    /**
     * Result rows added since page 1. It numbers each row's resultIndex and decides whether the
     * no-result view shows.
     */
    private int loadedCount = 0;
    /**
     * Cleared whenever the results state is left, so scrolling the index or the suggestions never
     * fetches a page.
     */
    private boolean hasMore = false;
    /**
     * True between a results request and its answer, which stops the scroll listener from asking
     * for the same page again on every scroll event.
     */
    private boolean loading = false;
    /** Raised by every new search or suggestion request; an answer for an older one is dropped. */
    private int requestSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        searchEdit = findViewById(R.id.search_edit_text);
        hotWordsLayout = findViewById(R.id.search_hot_words_layout);
        hotWordsView = findViewById(R.id.search_hot_words);
        resultBar = findViewById(R.id.search_result_bar);
        orderButton = findViewById(R.id.search_order_button);
        noResultView = findViewById(R.id.search_no_result);
        orderView = findViewById(R.id.search_order_view);
        filtrateView = findViewById(R.id.search_filtrate_view);

        findViewById(R.id.search_back).setOnClickListener(v -> finish());
        findViewById(R.id.search_button).setOnClickListener(v -> search(searchEdit.getText().toString()));
        // Returning true consumes the keyboard's search action; any other action gets its default
        // handling.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(searchEdit.getText().toString());
                return true;
            }
            return false;
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // search() sets the text itself with settingText raised, so this returns early
                // instead of replacing the new results with suggestions for the searched word.
                if (settingText) {
                    return;
                }
                String word = s.toString().trim();
                // Clearing the box goes back to the index; any other text asks the server for
                // suggestions, once for each change.
                if (word.isEmpty()) {
                    showIndex();
                } else {
                    loadAssociate(word);
                }
            }
        });

        // The two panels exclude each other: opening one hides the other, and a second tap on the
        // same button closes it.
        orderButton.setOnClickListener(v -> {
            if (!conditionsLoaded) return;
            filtrateView.setVisibility(View.GONE);
            orderView.setVisibility(orderView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        });
        findViewById(R.id.search_filtrate_button).setOnClickListener(v -> {
            if (!conditionsLoaded) return;
            orderView.setVisibility(View.GONE);
            filtrateView.setVisibility(filtrateView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        });
        orderView.setOrderViewStateListener(new SearchOrderViewGroup.OrderStateListener() {
            @Override
            public void onOrderSelected(String type) {
                // The button shows the chosen order's label; loadResults reads the order itself
                // from orderView.
                orderButton.setText(type);
                loadResults(1);
            }

            @Override
            public void onDismiss() {
            }
        });
        // A filter change restarts from page 1, in the same way as an order change.
        filtrateView.setFiltrateListener(() -> loadResults(1));

        RecyclerView listView = findViewById(R.id.search_list);
        layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        adapter = new SearchAdapter(this, rows, rowListener);
        listView.setAdapter(adapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The next page is asked for once the last row comes into view.
                if (hasMore && !loading && layoutManager.findLastVisibleItemPosition() >= rows.size() - 1) {
                    // With 20 rows, for example, position 19 coming into view asks for page + 1.
                    // loading keeps later scroll events from asking for that page again.
                    loadResults(page + 1);
                }
            }
        });

        // showIndex runs after the adapter is attached. Hot words and conditions load in the
        // background and fill their views when they answer.
        showIndex();
        loadHotWords();
        loadConditions();
    }

    /**
     * The one click handler, passed to every holder through the adapter. It casts the object to
     * SearchRenderObject and acts on its type; long clicks and read buttons do nothing.
     */
    private final BaseViewHolder.ViewHolderListener rowListener = new BaseViewHolder.ViewHolderListener() {
        @Override
        public void onClickListener(Object object, String string, Object... obj) {
            SearchRenderObject row = (SearchRenderObject) object;
            switch (row.type) {
                case TYPE_HISTORY:
                    search(row.searchName);
                    break;
                case TYPE_CLEAR_HISTORY:
                    // Saving an empty list clears the history, and showIndex then rebuilds the
                    // index with no history rows and no clear row.
                    saveHistory(SearchActivity.this, new ArrayList<>());
                    showIndex();
                    break;
                case TYPE_ASSOCIATE_SINGLE:
                case TYPE_ASSOCIATE_TWO:
                    // The suggestion's bookInfo.b goes through Html.fromHtml and is taken as plain
                    // text, so any markup never becomes part of the keyword.
                    search(Html.fromHtml(row.bookInfo.b).toString());
                    break;
                case TYPE_RESULT:
                case TYPE_RECOMMEND:
                    // The holder's first extra argument, when it is an Integer, goes to
                    // startBookDetail; a click without one opens nothing.
                    if (obj.length > 0 && obj[0] instanceof Integer) {
                        BookDetailActivity.startBookDetail(SearchActivity.this, (Integer) obj[0], TRACE);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLongClick(Object object, String string, Object... obj) {
        }

        @Override
        public void onReadBtnClickListener(Object object, String string, Object... obj) {
        }
    };

    /**
     * Searches the word: a blank word searches nothing. The word goes to the top of the history
     * and the results start again from page 1 with the chosen order and filters.
     */
    public void search(String word) {
        // A null word and a word of spaces only both count as blank, so they show a short toast
        // and keep the current list.
        String text = word == null ? "" : word.trim();
        if (text.isEmpty()) {
            Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // keyword is set before loadResults, so this page and every later page use this word.
        keyword = text;
        addHistory(text);
        // settingText is raised around setText so the watcher does not treat the change as typing
        // and ask for suggestions. setSelection puts the cursor at the end of the word.
        settingText = true;
        searchEdit.setText(text);
        searchEdit.setSelection(text.length());
        settingText = false;
        hideKeyboard();
        loadResults(1);
    }

    private void showIndex() {
        // Bumping requestSeq drops any results or suggestions still in flight. Clearing loading
        // and hasMore stops the scroll listener from paging the index.
        requestSeq++;
        loading = false;
        hasMore = false;
        // The hot words show here only if showHotWords has already added their views; if they have
        // not arrived yet, showHotWords decides when they do.
        hotWordsLayout.setVisibility(hotWordsView.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        resultBar.setVisibility(View.GONE);
        noResultView.setVisibility(View.GONE);
        orderView.setVisibility(View.GONE);
        filtrateView.setVisibility(View.GONE);
        rows.clear();
        List<String> history = loadHistory(this);
        for (int i = 0; i < history.size(); i++) {
            SearchRenderObject row = new SearchRenderObject();
            row.type = TYPE_HISTORY;
            row.searchName = history.get(i);
            // searchNameIndex is the row's position in the history, which runs latest first.
            row.searchNameIndex = i;
            rows.add(row);
        }
        // The clear row only follows a non-empty history, so an empty history shows an empty list.
        if (!history.isEmpty()) {
            SearchRenderObject clear = new SearchRenderObject();
            clear.type = TYPE_CLEAR_HISTORY;
            rows.add(clear);
        }
        adapter.notifyDataSetChanged();
    }

    private void loadHotWords() {
        SearchApi.instance().getSearchIndex(this, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                // A non-zero code leaves the hot-word area as it is. The words are parsed on the
                // callback's thread, and only the view work is posted to the UI thread.
                if (response.getCode() != 0) return;
                List<String> words = new ArrayList<>();
                JsonObject data = dataObject(response);
                // A missing data object, or a hotWords value that is not an array, gives an empty
                // list, and that hides the area.
                JsonElement hotWords = data == null ? null : data.get("hotWords");
                if (hotWords != null && hotWords.isJsonArray()) {
                    for (JsonElement word : hotWords.getAsJsonArray()) {
                        words.add(word.getAsString());
                    }
                }
                runOnUiThread(() -> showHotWords(words));
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    private void showHotWords(List<String> words) {
        // The reply can arrive after the screen has started closing.
        if (isFinishing()) return;
        // The views are rebuilt from scratch, so a repeated answer never shows a word twice.
        hotWordsView.removeAllViews();
        int padding = ReaderUtils.dp2px(this, 8);
        for (String word : words) {
            TextView wordView = new TextView(this);
            wordView.setText(word);
            wordView.setPadding(padding, padding, padding, padding);
            // Each view captures its own word, and tapping it runs a full search.
            wordView.setOnClickListener(v -> search(word));
            hotWordsView.addView(wordView);
        }
        // Shown only on the index, which an empty box is showing.
        boolean onIndex = searchEdit.getText().toString().trim().isEmpty();
        hotWordsLayout.setVisibility(onIndex && !words.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void loadConditions() {
        SearchApi.instance().getSearchCondition(this, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.getCode() != 0) return;
                // A null parse stops here and leaves conditionsLoaded false, so the order and
                // filter buttons stay inert.
                SearchCondition conditions = CommonUtils.parseJson(response.getData(), SearchCondition.class);
                if (conditions == null) return;
                runOnUiThread(() -> {
                    // The conditionsLoaded check keeps the panels from being filled twice.
                    if (isFinishing() || conditionsLoaded) return;
                    // Orders are set only when conditions.d exists and its b list is not empty;
                    // the button then shows orderView.selectedOrder.
                    if (conditions.d != null && !conditions.d.b.isEmpty()) {
                        orderView.setOrders(conditions.d);
                        orderButton.setText(orderView.selectedOrder);
                    }
                    if (conditions.c != null) {
                        filtrateView.addChoices(conditions.c);
                    }
                    conditionsLoaded = true;
                });
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    private void loadAssociate(String word) {
        // Each text change takes a new sequence number, so only the reply for the latest text is
        // shown. For example, typing "ab" quickly sends two requests, and the answer for "a" is
        // dropped even if it arrives second.
        final int seq = ++requestSeq;
        // Paging stops and the result bar, empty view and panels hide at once; the old rows stay
        // until the suggestions arrive.
        loading = false;
        hasMore = false;
        hotWordsLayout.setVisibility(View.GONE);
        resultBar.setVisibility(View.GONE);
        noResultView.setVisibility(View.GONE);
        orderView.setVisibility(View.GONE);
        filtrateView.setVisibility(View.GONE);
        SearchApi.instance().getAssociateWords(this, word, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.getCode() != 0) return;
                JsonObject data = dataObject(response);
                JsonElement list = data == null ? null : data.get("list");
                // A missing list gives null words, which still clears the rows and leaves the list
                // empty.
                List<AssociateWord> words = list == null ? null
                        : CommonUtils.parseJson(list.toString(), new JsonTypeToken<List<AssociateWord>>() {
                        }.getType());
                runOnUiThread(() -> {
                    if (seq != requestSeq || isFinishing()) return;
                    rows.clear();
                    if (words != null) {
                        for (int i = 0; i < words.size(); i++) {
                            AssociateWord info = words.get(i);
                            SearchRenderObject row = new SearchRenderObject();
                            // An empty info.c picks the TYPE_ASSOCIATE_SINGLE holder; any other
                            // value picks TYPE_ASSOCIATE_TWO.
                            row.type = TextUtils.isEmpty(info.c) ? TYPE_ASSOCIATE_SINGLE : TYPE_ASSOCIATE_TWO;
                            row.bookInfo = info;
                            row.bookIndex = i;
                            rows.add(row);
                        }
                    }
                    adapter.notifyDataSetChanged();
                });
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    /**
     * Asks for one page of the current keyword's results; page 1 replaces the list.
     */
    private void loadResults(int pageToLoad) {
        // Only page 1 starts a new generation; later pages reuse the current number. A new search
        // or new typing during paging therefore drops the reply for the older page.
        final int seq = pageToLoad == 1 ? ++requestSeq : requestSeq;
        // Only the reply or failure of this generation clears loading. If this request is dropped
        // as stale, the newer request clears it instead.
        loading = true;
        hotWordsLayout.setVisibility(View.GONE);
        resultBar.setVisibility(View.VISIBLE);
        // The filter choices are copied first and orderParams are laid over them, so an order key
        // with the same name as a filter key wins.
        Map<String, String> conditions = new HashMap<>(filtrateView.getChoiceMap());
        conditions.putAll(orderView.orderParams);
        // The word and sort value are captured now, so the rows carry what was asked for, not what
        // changes later.
        final String word = keyword;
        final String sortValue = orderView.selectedValue == null ? "" : orderView.selectedValue;
        SearchApi.instance().searchByKeyword(this, word, pageToLoad, conditions, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                // A non-zero code is treated the same as a page that could not be read.
                SearchResultPage result = response.getCode() == 0 ? CommonUtils.parseJson(response.getData(), SearchResultPage.class) : null;
                runOnUiThread(() -> {
                    if (seq != requestSeq || isFinishing()) return;
                    loading = false;
                    if (result == null) {
                        // A failed first page is shown as a new SearchResultPage at page 1, which
                        // clears the old rows. A failed later page keeps the rows, page and
                        // hasMore, so scrolling to the end asks for it again.
                        if (pageToLoad == 1) showResults(word, sortValue, new SearchResultPage(), 1);
                        return;
                    }
                    showResults(word, sortValue, result, pageToLoad);
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                runOnUiThread(() -> {
                    // A failure only releases loading; the rows stay as they are.
                    if (seq != requestSeq) return;
                    loading = false;
                });
            }
        });
    }

    private void showResults(String word, String sortValue, SearchResultPage result, int resultPage) {
        // Page 1 restarts the count, so resultIndex runs on across all pages: 20 books on page 1
        // get 0 to 19, and page 2 starts at 20.
        if (resultPage == 1) {
            rows.clear();
            loadedCount = 0;
        }
        page = resultPage;
        for (SearchResultPage.FoundBook book : result.d) {
            SearchRenderObject row = new SearchRenderObject();
            row.type = TYPE_RESULT;
            row.listBean = book;
            row.sortValue = sortValue;
            row.resultIndex = loadedCount++;
            rows.add(row);
        }
        // hasMore needs a non-empty page and loadedCount below result.c. For example, with
        // result.c at 45 and 20 books a page, it stays true after pages 1 and 2 (20, then 40) and
        // turns false after page 3 (45). An empty page always ends paging.
        hasMore = !result.d.isEmpty() && loadedCount < result.c;
        // The books other searchers liked close the list, once its last page is in.
        if (!hasMore && result.e.size() >= RECOMMEND_COUNT) {
            SearchRenderObject row = new SearchRenderObject();
            row.type = TYPE_RECOMMEND;
            row.recommendList = new ArrayList<>(result.e.subList(0, RECOMMEND_COUNT));
            row.associateWord = word;
            row.sortValue = sortValue;
            // The recommend row takes the next index after the last result.
            row.resultIndex = loadedCount;
            rows.add(row);
        }
        // The no-result view depends on loadedCount across all pages, so it only appears when page
        // 1 had no books.
        noResultView.setVisibility(loadedCount == 0 ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void addHistory(String word) {
        List<String> history = loadHistory(this);
        // Removing the word first keeps each word only once, so searching an old word moves it to
        // the front: [a, b, c] followed by a search for b gives [b, a, c].
        history.remove(word);
        history.add(0, word);
        // Trimming from the end drops the oldest words once the list holds more than MAX_HISTORY.
        while (history.size() > MAX_HISTORY) {
            history.remove(history.size() - 1);
        }
        saveHistory(this, history);
    }

    /**
     * The searched words, latest first.
     */
    public static List<String> loadHistory(Context context) {
        // Whenever parseJson gives null, the method returns a new empty ArrayList instead, which
        // callers such as addHistory then change.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        List<String> words = CommonUtils.parseJson(prefs.getString(KEY_WORDS, null), new JsonTypeToken<List<String>>() {
        }.getType());
        return words == null ? new ArrayList<>() : words;
    }

    /**
     * The whole list is rewritten as JSON each time. apply() updates the in-memory preferences at
     * once, so a loadHistory that follows sees the new list.
     */
    private static void saveHistory(Context context, List<String> words) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_WORDS, DeviceInfo.toJson(words)).apply();
    }

    /**
     * Parses the string form of the response data again. Null data, a value that is not an object,
     * or a parse exception all give null, and callers treat null as no content.
     */
    private static JsonObject dataObject(ApiResponse response) {
        Object data = response.getData();
        if (data == null) return null;
        try {
            JsonElement element = JsonParser.parseString(data.toString());
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    private void hideKeyboard() {
        // Uses the search box's window token; if no input method service is returned, nothing
        // happens.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    /**
     * One list for every kind of search row; the row's type picks its holder and layout.
     */
    private static class SearchAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        private final Activity activity;
        private final List<SearchRenderObject> rows;
        private final BaseViewHolder.ViewHolderListener listener;

        SearchAdapter(Activity activity, List<SearchRenderObject> rows, BaseViewHolder.ViewHolderListener listener) {
            this.activity = activity;
            // The activity's own rows list, not a copy; the activity's changes plus
            // notifyDataSetChanged are what refresh the list.
            this.rows = rows;
            this.listener = listener;
        }

        @Override
        public int getItemViewType(int position) {
            // Because the row type is also the view type, RecyclerView only reuses a holder for
            // rows of the same kind.
            return rows.get(position).type;
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            switch (viewType) {
                case TYPE_HISTORY:
                    return new SearchHistoryViewHolder(inflater.inflate(R.layout.search_vh_history, parent, false), activity);
                case TYPE_CLEAR_HISTORY:
                    return new ClearHistoryViewHolder(inflater.inflate(R.layout.search_vh_clear_history, parent, false), activity);
                case TYPE_ASSOCIATE_SINGLE:
                    return new SearchAssociateSingleViewHolder(inflater.inflate(R.layout.search_vh_associate_single, parent, false), activity);
                case TYPE_ASSOCIATE_TWO:
                    return new SearchAssociateTwoViewHolder(inflater.inflate(R.layout.search_vh_associate_two, parent, false), activity);
                case TYPE_RECOMMEND:
                    return new SearchRecommendLineFourViewHolder(inflater.inflate(R.layout.search_vh_recommend_line_four, parent, false), activity);
                // Result rows and any unknown type share the result holder.
                case TYPE_RESULT:
                default:
                    return new SearchResultViewHolder(inflater.inflate(R.layout.search_vh_result, parent, false), activity);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            // Each holder draws its row and reports its clicks to the shared listener.
            holder.renderView(rows.get(position), listener);
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
