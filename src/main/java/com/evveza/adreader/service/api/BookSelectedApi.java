/*
 * Fetches ranking and book-vault data through a lazily created singleton. Three methods build a
 * full GET URL by appending formatted query text to a fixed address, sign it with
 * ActionUrl.signUrl and send it with ApiEngine.getASync. The two condition methods instead build a
 * parameter map, derive the URL with ActionUrl.getUrl and post the map as a form. Every result
 * goes to the caller's ApiListener.
 */
package com.evveza.adreader.service.api;

import android.content.Context;

import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.util.StringFormatUtil;

import java.util.HashMap;
import java.util.Map;

public class BookSelectedApi {

    /**
     * volatile, so the unlocked read in instance() never sees a partly built object.
     */
    private static volatile BookSelectedApi mApi;
    
    private BookSelectedApi(){}

    /**
     * Double-checked locking: the second null check inside the lock prevents a second instance
     * when two threads race past the first check.
     */
    public static BookSelectedApi instance (){
        if (mApi == null) {
            synchronized (BookSelectedApi.class) {
                if (mApi == null) {
                    mApi = new BookSelectedApi();
                }
            }
        }
        return mApi ;
    }

    private final String TAG = "BookSelectedApi";

    /**
     * 获取精选，排行榜数据
     */
    public void getBookRankListData(Context mContext, int rankId, int page, int psize, ApiListener listener) {
        try {

            String mUrl = "https://api.example/goway/goread/app/rank/bookList?";
            // Values are inserted in order; for example, rankId 5, page 1 and psize 20 give
            // "rankId=5&page=1&psize=20" after the "?".
            mUrl += StringFormatUtil.format("rankId=%s&page=%s&psize=%s", rankId, page, psize);
            // Signing runs on the finished URL, so all query text must be appended before this
            // call.
            mUrl = ActionUrl.signUrl(mContext, mUrl);
            ApiEngine.getASync(mContext, mUrl, listener, null, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取精选书库页面
     */
    public void getBookVaultData(Context mContext, String classify, ApiListener listener) {
        try {
            String mUrl = "https://api.example/goway/goread/app/classify/index?";
            mUrl += StringFormatUtil.format("classify=%s", classify);
            mUrl = ActionUrl.signUrl(mContext, mUrl);
            ApiEngine.getASync(mContext, mUrl, listener, null, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取精选书库页面
     */
    public void getBookVaultDataWithRankId(Context mContext, String classify, String rankId, ApiListener listener) {
        try {
            String mUrl = "https://api.example/goway/goread/app/classify/index?";
            // Same address as getBookVaultData, with rankId added as a second query parameter.
            mUrl += StringFormatUtil.format("classify=%s&rankId=%s", classify, rankId);
            mUrl = ActionUrl.signUrl(mContext, mUrl);
            ApiEngine.getASync(mContext, mUrl, listener, null, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取精选书库分类数据
     */
    public void getBookVaultConditionData(final Context mContext, ApiListener listener){
        // The empty map is still passed to both getUrl and the form body.
        Map<String, String> params = new HashMap<>();
        String mUrl = ActionUrl.getUrl(mContext, ActionType.bookVaultCondition, params);
        ApiEngine.postFormASync(mContext, mUrl, params, listener, null, true);
    }

    /**
     * 获取精选书库分类筛选数据
     */
    public void getBookVaultConditionSearchData(Context mContext, String classifySecond, String wordsRange, String orderBy, String fullFlag, String page, ApiListener listener){
        Map<String, String> params = new HashMap<>();
        params.put("classifySecond",classifySecond);
        params.put("wordsRange",wordsRange);
        params.put("orderBy",orderBy);
        params.put("fullFlag",fullFlag);
        params.put("page",page);
        // Page size is fixed at 20; only the page number comes from the caller.
        params.put("psize","20");
        String mUrl = ActionUrl.getUrl(mContext, ActionType.bookVaultConditionSearch, params);
        ApiEngine.postFormASync(mContext, mUrl, params, listener, null, true);
    }
}
