/*
 * Builds the search screen's requests and sends each through one private post helper. Every method
 * makes a fresh parameter map and passes its ActionType. post turns the map into the request URL
 * and also sends it as the form body. Results come back only through the caller's ApiListener.
 */
package com.evveza.adreader.service.api;

import android.content.Context;

import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The search page's requests: the search home (hot words), the filter and order conditions, the
 * suggestions while typing and the results of a keyword.
 */
public class SearchApi {
    /** Results per page. */
    public static final int PAGE_SIZE = 20;

    /**
     * volatile makes a thread that sees a non-null mApi also see a fully built instance, as
     * double-checked locking in instance requires.
     */
    private static volatile SearchApi mApi;

    private SearchApi() {
    }

    /**
     * The first check skips the lock once the instance exists; the second check, inside the lock,
     * stops two racing threads from both creating one.
     */
    public static SearchApi instance() {
        if (mApi == null) {
            synchronized (SearchApi.class) {
                if (mApi == null) {
                    mApi = new SearchApi();
                }
            }
        }
        return mApi;
    }

    /**
     * 搜索主页展示和热搜列表
     */
    public void getSearchIndex(Context context, ApiListener listener) {
        post(context, ActionType.searchIndex, new HashMap<>(), listener);
    }

    /**
     * 搜索结果的筛选和排序条件
     */
    public void getSearchCondition(Context context, ApiListener listener) {
        post(context, ActionType.searchCondition, new HashMap<>(), listener);
    }

    /**
     * 搜索联想词
     */
    public void getAssociateWords(Context context, String keyword, ApiListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        post(context, ActionType.searchAssociate, params, listener);
    }

    /**
     * 关键字搜索书籍; conditions holds the chosen filters and order, key to value.
     */
    public void searchByKeyword(Context context, String keyword, int page, Map<String, String> conditions, ApiListener listener) {
        // Each search call gets its own map, so a caller's conditions map is never changed.
        Map<String, String> params = new HashMap<>();
        if (conditions != null) {
            // Conditions go in first, so keyword, page and psize overwrite any same-named keys.
            // For example, conditions {"page": "9", "sort": "hot"} with page 2 send page "2" and
            // sort "hot".
            params.putAll(conditions);
        }
        params.put("keyword", keyword);
        params.put("page", String.valueOf(page));
        params.put("psize", String.valueOf(PAGE_SIZE));
        post(context, ActionType.searchByKeyword, params, listener);
    }

    /**
     * The same map feeds both the URL builder and the form body, so every parameter reaches both.
     */
    private void post(Context context, ActionType type, Map<String, String> params, ApiListener listener) {
        String url = ActionUrl.getUrl(context, type, params);
        ApiEngine.postFormASync(context, url, params, listener, null, true);
    }
}
