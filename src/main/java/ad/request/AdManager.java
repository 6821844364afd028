/*
 * Sends ad-related requests through one ApiClient, which RequestManager supplies when the
 * singleton is first built. The two load methods pack their arguments as string form fields and
 * post them under an ApiAction, passing the caller's listener the reply. refreshJumpButton reads
 * the control reply itself and stores the jl_btn_show flag in SpeechPrefs. reportAdNotify adds
 * app, device and user identifiers to the book and chapter and sends them on a fresh background
 * thread.
 */
package ad.request;

import android.content.Context;
import android.os.Looper;

import com.evveza.adreader.util.DeviceInfo;

import app.landevex.SpeechPrefs;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {
    private ApiClient requester;

    /**
     * Volatile is what makes the double-checked locking in getInstance work, so no thread sees a
     * partly built instance.
     */
    private static volatile AdManager instance;

    private AdManager() {
        try{
            // Every request method below posts through this one client.
            requester = RequestManager.getInstance().getClient();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static AdManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each building one.
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    public void loadAdContent(Context context, int siteId, VideoCompletionListener videoCompletionListener) {
        try{
            HashMap<String, String> data = new HashMap<String, String>() {
                {
                    // Numbers travel as decimal strings, so siteId 7 is sent as "7"; this variant
                    // always sends "0" for book and chapter, unlike loadAdContentList.
                    put("siteId", siteId +"");
                    put("bookId", "0");
                    put("chapterId", "0");
                }
            };
            requester.post(context, data, ApiAction.adContent, videoCompletionListener, false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void loadAdContentList(Context context,int siteId, VideoCompletionListener videoCompletionListener, int bookId, int chapterId) {

        // This method has no try/catch, unlike loadAdContent, so an exception while posting
        // reaches the caller.
        HashMap<String, String> data = new HashMap<String, String>() {
            {
                put("bookId", bookId+"");
                put("chapterId", chapterId+"");
                put("siteId", siteId+"");
            }
        };
        requester.post(context, data, ApiAction.adContentList, videoCompletionListener, false);
    }

    // 拉取控制配置，保存 jl_btn_show 开关
    public void refreshJumpButton(Context context) {
        // Only reply code 0 is handled; any other code leaves the stored flag as it was.
        requester.post(context, null, ApiAction.ctlContent, (code, data) -> {
            if (code != 0) {
                return;
            }
            try {
                JSONObject obj = new JSONObject(data.toString());
                // optInt gives 0 for a missing or non-numeric key, so only a value of exactly 1
                // sets the flag and any other reply clears it.
                if(obj.optInt("jl_btn_show") == 1) {
                    SpeechPrefs.setFlag(context, "jl_btn_show");
                } else {
                    SpeechPrefs.clearFlag(context, "jl_btn_show");
                }

            } catch (JSONException e) {
                // Unparsable JSON is printed and the flag keeps its previous state.
                e.printStackTrace();
            }
        }, false);

    }

    public void reportAdNotify(Context context, int bookId, int chapterId) {
        // The identifiers are read on the calling thread when the map is built, before the
        // background thread starts.
        HashMap<String, String> data = new HashMap<String, String>() {
            {
                put("type", "2");
                put("appId", context.getPackageName());
                put("appVersion", DeviceInfo.getAppVersion(context));
                put("channelId", DeviceInfo.getChannelId(context));
                put("deviceId", DeviceInfo.getDeviceId(context));
                put("userId", SpeechPrefs.getUserId(context));

                put("bookId", bookId+"");
                put("chapterId", chapterId+"");
            }
        };
        new Thread(()-> {
            // Each call makes a new thread, so this one-per-thread Looper.prepare runs exactly
            // once before the request.
            Looper.prepare();
            requester.requestApiSimple(context, data, ApiAction.reportGdtAdNotify, false);
        }).start();
    }
}
