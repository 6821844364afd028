/*
 * Reads and writes the cloud bookshelf through a lazily created singleton: querying, pulling,
 * reading progress for one book, updating entries and deleting them. GET calls build and sign a
 * fixed URL and use ApiEngine.getASync. Update and delete build a map, derive the URL with
 * ActionUrl.getUrl and post the map as a form. reLoadBookShelfBooks is the static entry that pulls
 * the whole shelf and broadcasts the parsed result on the default EventBus. updateCloudyShelf
 * keeps one piece of shared state, the time of the last update, and uses it to drop calls that
 * come too soon.
 */
package com.evveza.adreader.service.api;

import android.content.Context;

import com.umeng.umzid.pro.AppPrefs;
import com.umeng.umzid.pro.CloudyShelfQueryEvent;
import com.evveza.adreader.bean.cloudyShelf.CloudyBookReportBean;
import com.evveza.adreader.bean.cloudyShelf.QueryCloudyShelfBean;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.StringFormatUtil;
import com.evveza.adreader.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class CloudyBookShelfApi {
    /**
     * volatile, so the unlocked read in instance() never sees a partly built object.
     */
    private static volatile CloudyBookShelfApi mApi;

    private CloudyBookShelfApi() {
    }

    /**
     * Double-checked locking: the inner check inside the lock prevents two racing threads from
     * each creating an instance.
     */
    public static CloudyBookShelfApi instance() {
        if (mApi == null) {
            synchronized (CloudyBookShelfApi.class) {
                if (mApi == null) {
                    mApi = new CloudyBookShelfApi();
                }
            }
        }
        return mApi;
    }

    /**
     * When notLoggedIn is true, no request is made and a CloudyShelfQueryEvent with flags true,
     * true and no data is posted at once; otherwise an event is posted only after a successful
     * pull.
     */
    public static void reLoadBookShelfBooks(Context context, boolean notLoggedIn){
        if (!notLoggedIn) {
            instance().getPullCloudyShelf(context, new ApiListener() {
                @Override
                public void onResponse(ApiResponse response) {
                    // Non-zero codes and onFailure post no event, so subscribers hear nothing in
                    // those cases.
                    if (response.getCode() == 0) {
                        try {
                            QueryCloudyShelfBean cloudyShelfBean = (QueryCloudyShelfBean) CommonUtils.parseJson(response.getData(), QueryCloudyShelfBean.class);
                            EventBus.getDefault().post(new CloudyShelfQueryEvent(true,false, cloudyShelfBean));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int code, String msg) {

                }
            });
        }else {
            EventBus.getDefault().post(new CloudyShelfQueryEvent(true,true, null));
        }

    }

    private static final String TAG = "CloudyBookShelfApi";

    /**
     * 获取书籍信息（云书架）
     */
    public void queryCloudyShelf(Context mContext, int page, int psize, ApiListener listener) {
        try {

            String mUrl = "https://api.example/goway/uland/app/cloudyShelf/query?";
            // For example, page 1 and psize 20 give "page=1&psize=20" after the "?", and the whole
            // URL is then signed.
            mUrl += StringFormatUtil.format("page=%s&psize=%s", page,psize);
            mUrl = ActionUrl.signUrl(mContext, mUrl);
            ApiEngine.getASync(mContext, mUrl, listener, null, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新书籍（云书架），两次更新至少间隔 intervalTime 毫秒
     */
    private long lastUpdateTime = 0;
    /**
     * Minimum gap in milliseconds between updates, compared against lastUpdateTime, which both
     * updateCloudyShelf overloads share.
     */
    private final long intervalTime = 500;
    public void updateCloudyShelf(final Context mContext, final CloudyBookReportBean cloudyBookReportBean,
                                  final int bookId, final int chapterId, final int offset, final String updateTime, final String source, final ApiListener listener) {
        // A call is dropped unless strictly more than 500 ms have passed: with the last update at
        // 1000, a call at 1400 (gap 400) or 1500 (gap 500) is ignored, while one at 1501 goes
        // through.
        if (System.currentTimeMillis() - lastUpdateTime > intervalTime){
            updateCloudyShelf(mContext, cloudyBookReportBean, bookId, chapterId, offset, updateTime, source, false, listener);
        }
    }
    public void updateCloudyShelf(final Context mContext, final CloudyBookReportBean cloudyBookReportBean,
                                  final int bookId, final int chapterId, final int offset, final String updateTime, final String source, boolean android14, final ApiListener listener) {
        // The timestamp is set before the bind check, so even an update that returns early here
        // restarts the 500 ms window for the throttled overload.
        lastUpdateTime = System.currentTimeMillis();
        // The update proceeds only for a bound user or when android14 is true, and a non-null
        // report bean is saved locally before the request is sent.
        if (AppPrefs.isUserBind(mContext) || android14) {
            if (cloudyBookReportBean != null) {
                AppPrefs.saveCloudyBookReport(mContext, cloudyBookReportBean);
            }
        } else {
            return;
        }
        Map<String, String> args = new HashMap<String, String>() {
            {
                put("bookId", bookId + "");
                put("chapterId", chapterId + "");
                // Concatenation turns a null source or updateTime into the text "null" instead of
                // leaving the value null.
                put("source", source + "");
                put("offset", offset + "");
                put("updateTime", updateTime + "");
            }
        };

        String url = ActionUrl.getUrl(mContext, ActionType.updateCloudyBook, args);
        ApiEngine.postFormASync(mContext, url, args, listener, null, true);
    }

    /**
     * 删除书籍
     */
    public void deleteCloudyShelf(Context mContext, final String bookIds, ApiListener listener) {
        Map<String, String> args = new HashMap<String, String>() {
            {
                // All ids travel in the single bookIds string, and a null argument becomes the
                // text "null".
                put("bookIds",  "" + bookIds);
            }
        };

        String url = ActionUrl.getUrl(mContext, ActionType.deleteCloudyBook, args);
        ApiEngine.postFormASync(mContext, url, args, listener, null, true);
    }

    /**
     * 获取某本书的阅读进度（云阅读进度）
     */
    public void getCloudyBookProgress(Context mContext, int bookId, ApiListener listener) {
        // Unbound users get no request and no listener callback.
        if (!AppPrefs.isUserBind(mContext)){
            return;
        }
        try {

            String mUrl = "https://api.example/goway/uland/app/cloudyShelf/get?";
            mUrl += StringFormatUtil.format("bookId=%s", bookId);
            mUrl = ActionUrl.signUrl(mContext, mUrl);
            ApiEngine.getASync(mContext, mUrl, listener, null, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取所有云更新信息
     */
    public void getPullCloudyShelf(Context mContext, ApiListener listener) {
        try {

            // There is no query string, so the URL is signed as is.
            String mUrl = "https://api.example/goway/uland/app/cloudyShelf/pull";
            mUrl = ActionUrl.signUrl(mContext, mUrl);
            ApiEngine.getASync(mContext, mUrl, listener, null, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
