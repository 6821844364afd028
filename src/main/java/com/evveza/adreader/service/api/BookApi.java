/*
 * Wraps book-related server calls behind a lazily created singleton. Each method builds a
 * parameter map, turns it into a request URL with ActionUrl.getUrl for a fixed ActionType, and
 * posts the same map as a form with ApiEngine.postFormASync. Results reach the caller's
 * ApiListener, except in setFirstBook, which handles its own response and stores the returned sex
 * value in AppPrefs.
 */
package com.evveza.adreader.service.api;

import android.content.Context;

import com.umeng.umzid.pro.AppPrefs;
import com.evveza.adreader.bean.user.UserSex;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.util.Gender;

import java.util.HashMap;
import java.util.Map;

public class BookApi {

    /**
     * volatile, so a thread that sees a non-null value in the unlocked check of instance() also
     * sees the fully constructed object.
     */
    private static volatile BookApi mApi;

    private BookApi() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static BookApi instance() {
        if (mApi == null) {
            synchronized (BookApi.class) {
                if (mApi == null) {
                    mApi = new BookApi();
                }
            }
        }
        return mApi;
    }

    /**
     * 获取书籍详情
     */
    public void getBookDetail(Context context, Map<String, String> params, ApiListener listener) {
        // The caller's map is used twice, for building the URL and as the form body, so both carry
        // the same keys.
        String url = ActionUrl.getUrl(context, ActionType.getBookDetailFull, params);
        ApiEngine.postFormASync(context, url, params, listener, null, true);
    }

    /**
     * 获取书籍推荐列表
     */
    public void getBookRecommendList(Context context, String bookId, String templateId, String ignoredIdList, ApiListener listener) {
        // Null arguments are stored as null values, which HashMap allows, and this map also
        // becomes the form body below.
        Map<String, String> args = new HashMap<String, String>(){
            {
                put("bookId", bookId);
                put("templateId", templateId);
                put("ignoredIdList", ignoredIdList);
            }
        };

        String url = ActionUrl.getUrl(context, ActionType.getBookRecommendList, args);
        ApiEngine.postFormASync(context, url, args, listener, null, true);
    }

    public void setFirstBook(Context context, final String bookId) {
        String sex = AppPrefs.getSex(context);
        // The request is sent only while no sex is stored or the stored one equals
        // Gender.UNKNOWN's name, so once a known value is saved, later calls do nothing.
        if (sex == null || sex.equals(Gender.UNKNOWN.getName())) {
            Map<String, String> args = new HashMap<String, String>() {
                {
                    put("bookId", bookId);
                }
            };

            String url = ActionUrl.getUrl(context, ActionType.firstBook, args);
            ApiEngine.postFormASync(context, url, args, new ApiListener() {
                @Override
                public void onResponse(ApiResponse response) {
                    // Only code 0 counts as success, so other codes and onFailure leave the stored
                    // sex unchanged.
                    if (response.getCode() == 0) {
                        UserSex userSex = null;
                        try {
                            userSex = (UserSex) CommonUtils.parseJson(response.getData(), UserSex.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A parse failure is printed and leaves userSex null, so nothing is saved.
                        if (userSex != null) {
                            AppPrefs.saveSex(context, userSex.getSex());
                        }
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                }
            }, null, true);
        }
    }
    /**
     * 更新自动购买状态
     */
    public void updateAutoBuyState(Context context, final String usrId, final int bookId, final int autoBuy, ApiListener listener) {
        Map<String, String> args = new HashMap<String, String>(){
            {
                put("usrId", usrId);
                // The int ids are sent as decimal text; for example, bookId 1024 becomes "1024".
                put("bookId", bookId + "");
                put("autoBuy", autoBuy + "");
            }
        };

        String url = ActionUrl.getUrl(context, ActionType.updateAutoBuy, args);
        ApiEngine.postFormASync(context, url, args, listener, null, true);
    }
}
