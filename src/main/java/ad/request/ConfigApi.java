/*
 * Fetches app configuration and registers push ids through the shared ApiClient that
 * RequestManager supplies, held by a lazily created singleton. getTtsConfig and registerPush post
 * synchronously, while checkAppUpdate posts asynchronously and answers through a listener.
 */
package ad.request;

import android.content.Context;

import com.evveza.adreader.bean.Response;
import com.evveza.adreader.bean.app.TtsConfigBean;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.util.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class ConfigApi {
    /**
     * volatile, together with the second null check in getInstance, so no thread sees a half-built
     * instance.
     */
    private static volatile ConfigApi instance = null;

    private ApiClient api;

    /**
     * If RequestManager throws, the trace is printed, api stays null and the singleton is still
     * created.
     */
    private ConfigApi() {
        try {
            api = RequestManager.getInstance().getClient();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static ConfigApi getInstance() {
        if (instance == null) synchronized (ConfigApi.class) {
            if (instance == null) {
                instance = new ConfigApi();
            }
        }
        return instance;
    }


    /**
     * Synchronous. platId is fixed and the other params identify this app build. Returns null when
     * the data does not parse; resp itself is never null.
     */
    public TtsConfigBean getTtsConfig(Context context) {
        Map<String, String> params = new HashMap<String, String>() {
            {
                put("platId", "2");
                put("appId", context.getPackageName());
                put("appVersion", DeviceInfo.getAppVersion(context));
                put("channelId", DeviceInfo.getChannelId(context));
            }
        };
        Response resp = api.requestApiSimple(context, params, ApiAction.getTtsConfig, false);
        try {
            return (TtsConfigBean) CommonUtils.parseJson(resp.getData(), TtsConfigBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The reply is discarded. Concatenating with "" turns a null cid or tag into the text null
     * rather than a null map value.
     */
    public void registerPush(Context context, String cid, String tag) {
        Map<String, String> params = new HashMap<String, String>() {
            {
                put("cid", cid + "");
                put("tag", tag + "");
            }
        };
        api.requestApiSimple(context, params, ApiAction.goPushRegister, false);
    }


    /**
     * Sends null params; the result arrives asynchronously in listener.
     */
    public void checkAppUpdate(Context context, VideoCompletionListener listener) {
        api.post(context, null, ApiAction.checkAppUpdate,
                listener, false);
    }

}
