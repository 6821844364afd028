/*
 * Fetches the raffle configuration and raffle results through a lazily created singleton. Both
 * methods send an empty parameter map, build the URL with ActionUrl.getUrl for their ActionType,
 * and post the map as a form with ApiEngine.postFormASync. The outcome goes to the caller's
 * ApiListener.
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
 *     desc   :  抽奖接口
 */
public class RaffleApi {
    /**
     * volatile, so the unlocked read in instance() never sees a partly built object.
     */
    private static volatile RaffleApi mApi;
    private RaffleApi() {
    }

    /**
     * Double-checked locking: the inner check inside the lock prevents a second instance when
     * threads race.
     */
    public static RaffleApi instance() {
        if (mApi == null) {
            synchronized (RaffleApi.class) {
                if (mApi == null) {
                    mApi = new RaffleApi();
                }
            }
        }
        return mApi;
    }

    /* 获取抽奖配置
     */
    public void getRaffleConfig(Context context, ApiListener listener) {
        Map<String, String> params = null;
        // The empty map is still passed, so getUrl and the form body share one parameter set.
        params = new HashMap<>();

        String url = ActionUrl.getUrl(context, ActionType.getCashRaffleConfig, params);
        ApiEngine.postFormASync(context, url, params, listener, null, true);
    }

    /* 获取中奖结果
     */
    public void getRaffleResult(Context context, ApiListener listener) {
        Map<String, String> params = null;
        params = new HashMap<>();

        // Same as getRaffleConfig except for the action type.
        String url = ActionUrl.getUrl(context, ActionType.getCashRaffleResult, params);
        ApiEngine.postFormASync(context, url, params, listener, null, true);
    }
}
