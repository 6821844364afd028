/*
 * Handles user requests: public IP lookup, VIP info, VIP exchange, login, gender update and bind
 * check. The IP lookup uses an HttpManager GET, falls back to a second lookup, and writes the
 * result into the shared static EvveZaApplication.mUserIp. The other calls post form maps through
 * ApiEngine, and several store the response in AppPrefs or SessionHelper instead of returning it.
 * One shared instance is created lazily through instance().
 */
package com.evveza.adreader.service.api;

import android.content.Context;

import com.umeng.umzid.pro.AppPrefs;
import com.umeng.umzid.pro.JsonTypeToken;
import com.umeng.umzid.pro.SessionHelper;
import com.umeng.umzid.pro.HttpManager;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.user.UserIp;
import com.evveza.adreader.bean.user.UserSaveInfo;
import com.evveza.adreader.bean.user.VipInfo;
import com.evveza.adreader.service.api.action.ActionListener;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.StringFormatUtil;
import com.evveza.adreader.util.CommonUtils;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserApi {
    private final static String TAG = "UserApi";
    /**
     * volatile so the double-checked read in instance() sees a fully constructed object.
     */
    private volatile static UserApi mApi;

    private UserApi() {
    }



    public static UserApi instance() {
        // The outer check skips locking once set; the inner one stops two threads from each
        // creating an instance.
        if (mApi == null) {
            synchronized (UserApi.class) {
                if (mApi == null) {
                    mApi = new UserApi();
                }
            }
        }
        return mApi;
    }

    /**
     * 获取公网IP
     */

    public void getUserIp(final Context context) {
        try{
            Map<String, String> params = new HashMap<>();
            String url = ActionUrl.getUrl(context, ActionType.getUserIp, params);
            // The result arrives on a later callback, so mUserIp stays as it was until then.
            HttpManager.getInstance().get(context, url, null, new HttpManager.Callback() {
                @Override
                public void onResponse(Object data, Object obj) {
                    // Null, empty or the loopback address sends the lookup to the fallback.
                    if(data == null|| data.equals("127.0.0.1") || data.equals("")) {
                        getUserIpByIPCC(context);
                    } else {
                        String ip = (String) data;
                        // For a comma-separated list only the first entry is kept, e.g. "x, y"
                        // becomes "x".
                        if (ip.contains(",")) {
                            EvveZaApplication.mUserIp = ip.substring(0, ip.indexOf(","));
                        } else {
                            EvveZaApplication.mUserIp = ip;
                        }
                    }
                }

                @Override
                public void onFailure(int code, String error, Object retry) {
                    // A failed request also falls back; the fallback itself has no further
                    // fallback.
                    getUserIpByIPCC(context);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取公网IP
     */
    private void getUserIpByIPCC(final Context context) {
        try {
            // The fallback queries a fixed outside lookup service directly instead of a URL from
            // ActionUrl.
            String url = "https://ip.cn/api/index?ip=&type=0";
            HttpManager.getInstance().get(context, url, null, new HttpManager.Callback() {
                @Override
                public void onResponse(Object data, Object obj) {
                    String json = (String) data;
                    UserIp userIp = CommonUtils.parseJson(json, UserIp.class);
                    // An unparsable body is logged with the URL, and a non-zero code is ignored;
                    // in both cases mUserIp is left unchanged.
                    if (userIp == null) {
                        StringFormatUtil.log(TAG, "json转换不成功，接口地址: " + url);
                        return;
                    }
                    if (userIp.getCode() != 0) {
                        return;
                    }
                    EvveZaApplication.mUserIp = userIp.getIp();

                }

                @Override
                public void onFailure(int code, String error, Object retry) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户会员信息
     */
    public void getUserVipInfo(final Context context, final int bookId, final ActionListener listener) {
        final Map<String, String> params = new HashMap<String, String>() {
            {
                put("bookId", "" + bookId);
            }
        };
        String url = ActionUrl.getUrl(context, ActionType.getVipInfo, params);
        ApiEngine.postFormASync(context, url, params, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    // Only code 0 with a parsable VipInfo is handled; otherwise the listener is
                    // never called.
                    if (response.getCode() == 0) {
                        Type type = new JsonTypeToken<VipInfo>() {
                        }.getType();
                        VipInfo vipInfo = CommonUtils.parseJson(response.getData(), type);
                        if (vipInfo == null) {
                            return;
                        }
                        // Keeps the later of the two end dates, or whichever one is non-null. For
                        // example, a read end on day 10 and the getAllVipEndTime end on day 20
                        // keeps day 20.
                        Date readVipEndTime = null;
                        if (vipInfo.getReadVipEndTime() != null) {
                            readVipEndTime = vipInfo.getReadVipEndTime();
                        }
                        if (vipInfo.getAllVipEndTime() != null) {
                            if (readVipEndTime != null) {
                                if (vipInfo.getAllVipEndTime().after(readVipEndTime)) {
                                    readVipEndTime = vipInfo.getAllVipEndTime();
                                }
                            } else {
                                readVipEndTime = vipInfo.getAllVipEndTime();
                            }
                        }
                        // Stored only when at least one of the dates exists.
                        if (readVipEndTime != null) {
                            AppPrefs.l1(context, readVipEndTime);
                        }
                        // The listener receives the raw response data, not the parsed VipInfo, and
                        // may be null.
                        if (listener != null) {
                            listener.onResponse(0, response.getData());
                        }
                        // Saved after the listener runs, so an exception thrown by the listener
                        // skips it.
                        AppPrefs.saveIsBind(vipInfo.getIsBind());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int code, String error) {

            }
        }, null, true);
    }

    /**
     * 兑换会员
     */
    public void exchangeVip(Context context, int exchangeType, int isFirst, String src, ApiListener listener) {
        // exchangeType is sent under the id key; src is put as given.
        Map<String, String> map = new HashMap<>();
        map.put("id", "" + exchangeType);
        map.put("isFirst", "" + isFirst);
        map.put("source", src);
        String url = ActionUrl.getUrl(context, ActionType.exchangeVip, map);
        ApiEngine.postFormASync(context, url, map, listener, null, true);
    }


    /**
     * 登录接口
     */
    public void login(Context context, ApiListener listener) {
        // Sends an empty form; the caller's listener receives the raw response.
        Map<String, String> params = new HashMap<>();
        String url = ActionUrl.getUrl(context, ActionType.login, params);
        ApiEngine.postFormASync(context, url, params, listener, null, true);
    }

    /**
     * 修改用户性别
     */
    public void updateUserSex(final Context context,final String sex) {
        final Map<String, String> params = new HashMap<String, String>() {
            {
                put("updateSex", sex);
            }
        };
        String url = ActionUrl.getUrl(context, ActionType.updateSex, params);
        ApiEngine.postFormASync(context, url, params, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                // Any code-0 response sets the sex-updated mark, even if the payload does not
                // parse to UserSaveInfo. Error codes and transport failures leave the mark unset.
                if(response.getCode() != 0) {
                    return;
                }
                UserSaveInfo userSaveInfo = CommonUtils.parseJson(response.getData(), UserSaveInfo.class);
                if(userSaveInfo != null)
                    SessionHelper.getInstance().saveUserSaveInfo(userSaveInfo);
                AppPrefs.markSexUpdated(context);
            }

            @Override
            public void onFailure(int code, String error) {

            }
        }, null, true);
    }


    /**
     * 上报性别：the stored reading gender chosen before the first upload; marked as uploaded once
     * the server accepts it (see updateUserSex).
     */
    public void uploadGender(final Context context, final String gender) {
        updateUserSex(context, gender);
    }

    /**
     * 校验用户是否绑定
     */
    public void userCheckBind(Context context) {
        // The map is empty, so only the action identifies the request.
        final Map<String, String> params = new HashMap<String, String>() {
            {
            }
        };
        String url = ActionUrl.getUrl(context, ActionType.userCheckBind, params);
        ApiEngine.postFormASync(context, url, params, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {

                try {
                    if(response.getCode() == 0) {
                        // The payload's string form is parsed. optInt returns 0 when is_bind is
                        // missing or not a number, so that case is saved as 0.
                        JSONObject jsonObject = new JSONObject(response.getData().toString());
                        int is_bind = jsonObject.optInt("is_bind");
                        AppPrefs.saveIsBind(is_bind);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String error) {

            }
        }, null, true);
    }

}
