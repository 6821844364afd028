/*
 * Requests an auth code for the given openAppId, openTs and openSign. The values are posted as a
 * form to the URL from ActionUrl.getUrl with ApiEngine.postFormSync, which hands the response back
 * directly, so the calling thread waits for it.
 */
package com.evveza.adreader.service.api;

import android.content.Context;

import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class OpenApi {
    /**
     * volatile, so the unlocked read in instance() never sees a partly built object.
     */
    private static volatile OpenApi mApi;

    private OpenApi() {
    }

    /**
     * Double-checked locking: the inner check inside the lock prevents a second instance when
     * threads race.
     */
    public static OpenApi instance() {
        if (mApi == null) {
            synchronized (OpenApi.class) {
                if (mApi == null) {
                    mApi = new OpenApi();
                }
            }
        }
        return mApi;
    }

    public String getAuthCode(Context context, final String openAppId, final String openTs, final String openSign) {
        Map<String, String> params = new HashMap<String, String>(){
            {
                // Concatenation with "" turns a null argument into the text "null".
                put("openAppId", "" + openAppId);
                put("openTs", "" + openTs);
                put("openSign", "" + openSign);
            }
        };

        String url = ActionUrl.getUrl(context, ActionType.getAuthCodeForOpen, params);
        ApiResponse response = ApiEngine.postFormSync(context, url, params, null, true);

        // A null response yields null without parsing.
        if (response == null) {
            return null;
        }
        try {
            // If parseString throws, the exception is printed and null is returned, so callers get
            // null for both a missing and an unparsable response.
            return CommonUtils.parseString(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
