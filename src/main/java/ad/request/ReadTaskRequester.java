/*
 * Posts the two read-task calls, one fetching the configuration and one reporting coins earned,
 * through the ApiClient held by the RequestManager singleton, so they share the result listener
 * installed there. The instance is created lazily, once, under a lock on the class.
 */
package ad.request;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ReadTaskRequester {
    private ApiClient client;
    private static volatile ReadTaskRequester instance;

    /**
     * If getting the client throws, the exception is printed and client stays null.
     */
    private ReadTaskRequester() {
        try {
            client = RequestManager.getInstance().getClient();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ReadTaskRequester getInstance() {
        if(instance == null){
            synchronized (ReadTaskRequester.class) {
                if(instance == null){
                    instance = new ReadTaskRequester();
                }
            }
        }
        return instance;
    }

    public void fetchReadTaskConf(Context context, ResponseCallback responseCallback){
        client.post(context, null, ApiAction.getReadTaskConf, responseCallback,false);
    }
    public void reportReadTaskTimer(Context context, int earnCoins,
                                                       ResponseCallback responseCallback){
        // The coin count is sent as a decimal string, so 15 becomes "15".
        Map<String, String> params = new HashMap<String, String>() {{
            put("coins", earnCoins+"");
        }};
        client.post(context, params, ApiAction.addReadTaskTimer, responseCallback,false);
    }
}
