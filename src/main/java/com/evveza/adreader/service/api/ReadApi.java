/*
 * Handles reading-screen configuration through a lazily created singleton. getNewUserPopConfig
 * signs a fixed GET URL and hands the raw result to the caller. getUserReadConfig posts the book
 * id and user IP, then applies the parsed config to AppPrefs: it stores the VIP end date and bind
 * status and sets or clears the "jl_btn_show" flag. Only then is the config passed to the
 * ActionListener.
 */
package com.evveza.adreader.service.api;

import android.content.Context;

import com.umeng.umzid.pro.AppPrefs;
import com.umeng.umzid.pro.JsonTypeToken;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.read.UserReadCfg;
import com.evveza.adreader.bean.user.VipInfo;
import com.evveza.adreader.service.api.action.ActionListener;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.StringFormatUtil;
import com.evveza.adreader.util.CommonUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ReadApi {

    /**
     * volatile, so the unlocked read in instance() never sees a partly built object.
     */
    private static volatile ReadApi mApi;

    private ReadApi() {
    }

    /**
     * Double-checked locking: the inner check inside the lock prevents a second instance when
     * threads race.
     */
    public static ReadApi instance() {
        if (mApi == null) {
            synchronized (ReadApi.class) {
                if (mApi == null) {
                    mApi = new ReadApi();
                }
            }
        }
        return mApi;
    }

    private final String TAG = "ReadApi";

    /**
     * 获取新用户弹框配置
     */
    public void getNewUserPopConfig(Context mContext, final int bookId, ApiListener listener) {
        String mUrl = "https://api.example/goway/goread/app/config/newbPop/getCfgInfo";
        // For example, bookId 12 gives ".../getCfgInfo?bookId=12" before signing; there is no try
        // block here, so an exception from formatting or signing reaches the caller.
        mUrl += StringFormatUtil.format("?bookId=%s", bookId);
        mUrl = ActionUrl.signUrl(mContext, mUrl);
        ApiEngine.getASync(mContext, mUrl, listener, null, true);
    }

    /**
     * 获取用户阅读配置
     */
    public void getUserReadConfig(final Context mContext, final int bookId, final ActionListener listener) {
        Map<String, String> params = new HashMap<String, String>() {
            {
                put("bookId", bookId + "");
                // The IP is read from the static EvveZaApplication.mUserIp when the call is made;
                // if it is still null, null is stored in the map.
                put("ip", EvveZaApplication.mUserIp);
            }
        };

        String url = ActionUrl.getUrl(mContext, ActionType.getUserReadConfig, params);
        ApiEngine.postFormASync(mContext, url,  params, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    // A non-zero code returns without calling the listener, as does onFailure.
                    if (response.getCode() != 0) {
                        return;
                    }
                    UserReadCfg readCfg = (UserReadCfg) CommonUtils.parseJson(response.getData(), new JsonTypeToken<UserReadCfg>(){}.getType());
                    // A null parse result also ends the callback without notifying the listener.
                    if (readCfg == null){
                        return;
                    }
                    VipInfo vipInfo = readCfg.getVipInfo();
                    if (vipInfo != null){
                        // 取阅读会员与全站会员中较晚的到期时间
                        Date endDate = null;
                        if (vipInfo.getReadVipEndTime() != null){
                            endDate = vipInfo.getReadVipEndTime();
                        }
                        // If the all-site end is later than the read end, it wins; if the two are
                        // equal, the read date is kept because after() is false; if only one is
                        // set, that one is used.
                        if (vipInfo.getAllVipEndTime() != null){
                            if (endDate != null) {
                                if (vipInfo.getAllVipEndTime().after(endDate)){
                                    endDate = vipInfo.getAllVipEndTime();
                                }
                            }else {
                                endDate = vipInfo.getAllVipEndTime();
                            }
                        }
                        // AppPrefs.l1 is called only when at least one end time exists, while
                        // saveIsBind runs whenever vipInfo is present.
                        if (endDate != null) {
                            AppPrefs.l1(mContext, endDate);
                        }
                        AppPrefs.saveIsBind(vipInfo.getIsBind());
                    }
                    // Only the value 1 sets the flag; any other value clears it, so a flag left
                    // from an earlier response is removed.
                    if (readCfg.getJlBtnShow() == 1) {
                        AppPrefs.setFlag(mContext, "jl_btn_show");
                    }else {
                        AppPrefs.clearFlag(mContext, "jl_btn_show");
                    }
                    // This runs last, so the listener sees preferences already updated; any
                    // exception above is printed and the listener is not called.
                    if (listener != null)
                        listener.onResponse(0, readCfg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int code, String msg) {
            }
        }, null, true);
    }
}
