/*
 * Sends user account requests through the ApiClient shared from RequestManager and stores what
 * comes back in SpeechPrefs: login, WeChat login or binding, a bind-status check, VIP info and a
 * sex update. Each method builds a small parameter map, posts one ApiAction and, except loginUser,
 * handles the result in an inline callback; only loginUser and fetchVipInfo pass results on to a
 * caller's callback. checkUserBind and fetchVipInfo send the user id kept in SpeechPrefs, which
 * the login paths save.
 */
package ad.request;

import android.app.Activity;
import android.content.Context;

import com.evveza.adreader.bean.Response;
import com.evveza.adreader.bean.user.UserSaveInfo;
import com.evveza.adreader.bean.user.VipInfo;
import com.evveza.adreader.util.DebugLog;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.view.popup.PopupStack;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.landevex.SpeechPrefs;

public class UserRequester {
    private ApiClient client;
    private static volatile UserRequester instance;

    /**
     * If getting the client throws, the exception is printed and client stays null.
     */
    private UserRequester() {
        try {
            client = RequestManager.getInstance().getClient();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static UserRequester getInstance() {
        if(instance == null){
            synchronized (UserRequester.class) {
                if(instance == null){
                    instance = new UserRequester();
                }
            }
        }
        return instance;
    }
    public void loginUser(Context context, ResponseCallback responseCallback){
        client.post(context, null, ApiAction.login, responseCallback,false);
    }

    /**
     * isLogin picks both the endpoint and the success popup: true uses the login action and shows
     * the login success, false uses the bind action and shows the bind success.
     */
    public void loginByWechat(final Context context, final String wechatId, final String wechatToken, boolean isLogin) {
        DebugLog.logDebugDefault("loginSuccessByWechat postWeChatOpenId time:" + System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>() {{
            put("wechatId", wechatId);
            put("wechatToken", wechatToken);

        }};
        ApiAction requestAction = ApiAction.weChatLogin;
        if (!isLogin) {
            requestAction = ApiAction.weChatBind;
        }
        client.post(context, params,requestAction, new ResponseCallback(){
            @Override
            public void onResponse(int state, Object response) {
                // Any state other than 0 (bind) or 6 (login) dismisses the loading popup and stops
                // here; nothing is converted or saved.
                if (state != 0 && state != 6) {
                    PopupStack.getInstance().dismissLoading();
                    return;
                }
                try {
                    // The cast below needs an Activity context; any other Context throws
                    // ClassCastException after the credentials are already saved, and the catch
                    // prints it. State 6 hands over the whole Response, state 0 its data alone.
                    Object data = response instanceof Response ? ((Response) response).getData() : response;
                    // parseJson turns the payload into the id and token pair, which is written to
                    // SpeechPrefs before any popup is shown.
                    UserSaveInfo userSaveInfo = CommonUtils.parseJson(data,
                            UserSaveInfo.class);
                    SpeechPrefs.saveUserInfo(context, userSaveInfo.getUserId(),
                            userSaveInfo.getToken());
                    ((Activity)context).runOnUiThread(() -> {
                            // This block runs on the UI thread because both success handlers drive
                            // popups.
                            if (isLogin) {
                                DebugLog.logDebugDefault("loginSuccessByWechat  time:" + System.currentTimeMillis());

                                PopupStack.getInstance().onWechatLoginSuccess(context);
                            } else {
                                PopupStack.getInstance().onWechatBindSuccess(context);
                            }

                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },true);
    }

    /**
     * Stores only the server's bind flag; any non-zero state leaves the saved flag unchanged.
     */
    public void checkUserBind(Context context){
        Map<String, String> params = new HashMap<String, String>() {{
            put("userId", SpeechPrefs.getUserId(context));
        }};
        client.post(context, params,ApiAction.userCheckBind, (state, response) -> {
            if (state != 0) {
                return;
            }
            try {
                JSONObject object = new JSONObject(response.toString());
                // optInt gives 0 when is_bind is missing or not a number, so a reply without it
                // saves 0 as the flag.
                int is_bind = object.optInt("is_bind");
                SpeechPrefs.saveIsBind(context, is_bind);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, false);
    }

    /**
     * The response is parsed as VipInfo whatever the state; if parsing throws or returns null, the
     * catch prints it, nothing is saved and the callback is not called.
     */
    public void fetchVipInfo(Context context, int bookId, ResponseCallback responseCallback){
        Map<String, String> params = new HashMap<String, String>() {{
            put("userId", SpeechPrefs.getUserId(context));
            put("bookId", bookId + "");
        }};
        client.post(context, params,ApiAction.getVipInfo, (state, response) -> {
            try {
                VipInfo vipInfo = CommonUtils.parseJson(response, new VipInfoType().getType());
                // keep the later of the two VIP end times
                Date date = null;
                if (vipInfo.getReadVipEndTime() != null) {
                    date = vipInfo.getReadVipEndTime();
                }
                // For example, a read VIP ending on day 10 and an all VIP ending on day 20 save
                // day 20; with only one present that one is saved, and with neither nothing is
                // written.
                if (vipInfo.getAllVipEndTime() != null) {
                    if (date != null) {
                        if (vipInfo.getAllVipEndTime().after(date)) {
                            date = vipInfo.getAllVipEndTime();
                        }

                    } else {
                        date = vipInfo.getAllVipEndTime();
                    }
                }
                if (date != null) {
                    SpeechPrefs.saveVipEndTime(context, date);
                }
                if (responseCallback != null) {
                    // The callback gets the raw response, not the parsed VipInfo, and runs before
                    // the bind flag is saved, so an exception thrown from it skips that save.
                    responseCallback.onResponse(state, response);
                }

                SpeechPrefs.saveIsBind(context, vipInfo.getIsBind());

            } catch (Exception e) {
                e.printStackTrace();
            }

        },false);
    }

    /**
     * The sex string is sent as given; only a state of 0 records locally that it was updated.
     */
    public void updateSex(Context context, String sex){
        Map<String, String> params = new HashMap<String, String>() {{
            put("sex", sex);
        }};
        client.post(context, params,ApiAction.updateSex, (state, response) -> {
            if(state==0){
                SpeechPrefs.markSexUpdated(context);
            }
        },false);
    }
}
