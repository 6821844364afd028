/*
 * Backs the book store screens with a lazily created singleton whose methods all follow one path.
 * Each puts its arguments into a fresh map as strings, derives the URL from ActionUrl.getUrl with
 * a method-specific ActionType, and posts the same map as a form with ApiEngine.postFormASync. The
 * caller's ApiListener receives the result, and the caller's Dialog is forwarded unchanged to
 * ApiEngine. No state is kept between calls apart from the singleton itself.
 */
package com.evveza.adreader.service.api;

import android.app.Dialog;
import android.content.Context;

import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 书城页面接口
 */
public class BookStoreApi {
    /**
     * volatile, so the unlocked read in instance() never sees a partly built object.
     */
    private static volatile BookStoreApi mApi;
    private BookStoreApi() {
    }

    /**
     * Double-checked locking: the second null check inside the lock prevents a second instance
     * when two threads race past the first check.
     */
    public static BookStoreApi instance() {
        if (mApi == null) {
            synchronized (BookStoreApi.class) {
                if (mApi == null) {
                    mApi = new BookStoreApi();
                }
            }
        }
        return mApi;
    }

    //书城默认页面
    public void getBookStoreData(Context context, ApiListener listener, Dialog dialog) {
        Map<String, String> params = new HashMap<>();
        // The default page request always sends isFirst as "1", whereas getBookStoreToggleData
        // lets the caller choose it.
        params.put("isFirst", "1");
        String mUrl = ActionUrl.getUrl(context, ActionType.bookStoreMain, params);
        ApiEngine.postFormASync(context, mUrl, params, listener, dialog, true);
    }

    //书城频道切换数据获取
    public void getBookStoreToggleData(Context context, String chanId, String isFirst, ApiListener listener, Dialog dialog) {
        Map<String, String> params = new HashMap<>();
        params.put("chanId", chanId);
        // isFirst is passed through as given, and a null value is kept in the map as null.
        params.put("isFirst", isFirst);
        String mUrl = ActionUrl.getUrl(context, ActionType.bookStoreToggle, params);
        ApiEngine.postFormASync(context, mUrl, params, listener, dialog, true);
    }

    //获取feed模块数据
    public void getFeedModuleData(Context context, String chanId, String page, String psize, String feedModuleId, ApiListener listener, Dialog dialog) {
        Map<String, String> params = new HashMap<>();
        params.put("chanId", chanId);
        params.put("page", page);
        params.put("psize", psize);
        params.put("feedModuleId", feedModuleId);
        String mUrl = ActionUrl.getUrl(context, ActionType.bookStoreFeedModule, params);
        ApiEngine.postFormASync(context, mUrl, params, listener, dialog, true);
    }

    //获取排行榜列表
    public void getRankListData(Context context, int sectionId, int page,String priorityBookIds, ApiListener listener, Dialog dialog) {
        Map<String, String> params = new HashMap<>();
        // Ints become decimal strings; for example, sectionId 7 and page 2 give "7" and "2".
        params.put("sectionId", sectionId + "");
        params.put("page", page + "");
        // priorityBookIds is sent as one string, untouched by this method.
        params.put("priorityBookIds", priorityBookIds);
        String mUrl = ActionUrl.getUrl(context, ActionType.bookStoreRankList, params);
        ApiEngine.postFormASync(context, mUrl, params, listener, dialog, true);
    }

    //获取推荐列表
    public void getRecommendList(Context context, int sectionId, int page, int start, int recomType, ApiListener listener, Dialog dialog) {
        Map<String, String> params = new HashMap<>();
        params.put("sectionId", sectionId + "");
        params.put("page", page + "");
        // start and recomType are sent alongside page, all converted to text the same way.
        params.put("start", start + "");
        params.put("recomType", recomType + "");
        String mUrl = ActionUrl.getUrl(context, ActionType.bookStoreRecommend, params);
        ApiEngine.postFormASync(context, mUrl, params, listener, dialog, true);
    }

    //获取树状数据
    public void getTreeBookByRankId(Context context, String rankId, ApiListener listener, Dialog dialog) {
        Map<String, String> params = new HashMap<>();
        params.put("rankId", rankId);
        String mUrl = ActionUrl.getUrl(context, ActionType.bookStoreTreeBookByRankId, params);
        ApiEngine.postFormASync(context, mUrl, params, listener, dialog, true);
    }

    //点击上传
    public void onFeedViewClick(Context context,String id, String feedModuleId, String chanId, String blockId, ApiListener listener, Dialog dialog) {
        Map<String, String> params = new HashMap<>();
        // The four identifiers of the clicked feed item are reported together in one post.
        params.put("id", id);
        params.put("feedModuleId", feedModuleId);
        params.put("chanId", chanId);
        params.put("blockId", blockId);
        String mUrl = ActionUrl.getUrl(context, ActionType.bookStoreFeedClick, params);
        ApiEngine.postFormASync(context, mUrl, params, listener, dialog, true);
    }

    //书城二级页面（单个频道）
    public void getBookStorePageSingle(Context context, String chanId, ApiListener listener, Dialog dialog) {
        Map<String, String> params = new HashMap<>();
        params.put("chanId", chanId);
        // Uses the bookStorePageSignle action type, with chanId as the only parameter.
        String mUrl = ActionUrl.getUrl(context, ActionType.bookStorePageSignle, params);
        ApiEngine.postFormASync(context, mUrl, params, listener, dialog, true);
    }
}
