/*
 * Lazily creates one shared instance that borrows the ApiClient from RequestManager. It uses that
 * client to request an auth code for the given open-app values. The response is returned as the
 * string made by DeviceInfo.toJson, or null when that conversion throws.
 */
package ad.request;

import android.content.Context;

import com.evveza.adreader.bean.Response;
import com.evveza.adreader.util.DeviceInfo;

import java.util.HashMap;

public class AuthManager {
    private ApiClient client;
    private static volatile AuthManager instance;

    private AuthManager() {
        try {
            // If getClient throws, the exception is only printed and client stays null for the
            // life of the singleton.
            client = RequestManager.getInstance().getClient();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AuthManager getInstance() {
        if (instance == null) {
            synchronized (AuthManager.class) {
                if (instance == null) {
                    instance = new AuthManager();
                }
            }
        }
        return instance;
    }

    public String fetchAuthCode(Context context, String openAppId, String openTs, String openSign) {
        HashMap<String, String> params = new HashMap<String, String>() {
            {
                // Appending an empty string turns a null argument into the text "null" rather than
                // leaving the map value null.
                put("openAppId", openAppId + "");
                put("openTs", openTs + "");
                put("openSign", openSign + "");
            }
        };
        Response resp = client.requestApiSimple(context, params, ApiAction.getAuthCodeForOpen, false);
        try {
            String dt = DeviceInfo.toJson(resp);
            return dt;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
