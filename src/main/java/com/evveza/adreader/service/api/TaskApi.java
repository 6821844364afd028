/*
 * Posts reading-task and coin requests to the server, one method per action. Each builds a form
 * map, derives the URL from the same map through ActionUrl.getUrl and hands the caller's
 * ApiListener to ApiEngine.postFormASync without parsing the reply. A single instance is created
 * lazily through instance().
 */
package com.evveza.adreader.service.api;

import android.content.Context;

import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;

import java.util.HashMap;
import java.util.Map;

public class TaskApi {
    /**
     * volatile so the double-checked read in instance() never sees a half-built object.
     */
    private volatile static TaskApi mApi;

    private TaskApi() {
    }

    public static TaskApi instance() {
        // The outer check avoids the lock once set; the inner one stops two threads from each
        // creating an instance.
        if (mApi == null) {
            synchronized (TaskApi.class) {
                if (mApi == null) {
                    mApi = new TaskApi();
                }
            }
        }
        return mApi;
    }

    /**
     * 添加全屏广告金币
     */
    public void addFullScreenCoins(Context context,final int endType, ApiListener listener) {
        // endType is sent as decimal text, e.g. 2 becomes "2".
        Map<String, String> params = new HashMap<String, String>() {
            {
                put("endType", ""+endType);
            }
        };
        String url = ActionUrl.getUrl(context, ActionType.addFullScreenCoins, params);
        ApiEngine.postFormASync(context, url, params, listener, null, true);
    }

    /**
     * 添加阅读时长记录
     */
    public void addReadTimerRecord(Context context,final int coins, ApiListener listener) {
        // coins is sent as decimal text under the coins key.
        Map<String, String> params = new HashMap<String, String>() {
            {
                put("coins", ""+coins);
            }
        };
        String url = ActionUrl.getUrl(context, ActionType.addReadTaskTimer, params);
        ApiEngine.postFormASync(context, url, params, listener, null, true);
    }

    /**
     * 获取任务配置信息
     */
    public void getReadTaskConf(Context context, ApiListener listener) {
        // Sends an empty form, so the request is identified only by its action.
        Map<String, String> params = new HashMap<>();
        String url = ActionUrl.getUrl(context, ActionType.getReadTaskConf, params);
        ApiEngine.postFormASync(context, url, params, listener, null, true);
    }

    /**
     * 添加广告任务金币
     */
    public void addWblAdCoins(Context context,final int taskId, ApiListener listener) {
        // taskId is sent as decimal text.
        Map<String, String> params = new HashMap<String, String>() {
            {
                put("taskId", ""+taskId);
            }
        };
        String url = ActionUrl.getUrl(context, ActionType.addWblAdCoins, params);
        ApiEngine.postFormASync(context, url, params, listener, null, true);
    }


}
