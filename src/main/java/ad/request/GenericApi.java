/*
 * Lazily created singleton that asynchronously posts a caller's params to a caller's URL through
 * the shared ApiClient from RequestManager.
 */
package ad.request;

import android.content.Context;

import java.util.Map;

public class GenericApi {
    private static volatile GenericApi instance = null;

    private ApiClient api;

    private GenericApi() {
        try {
            api = RequestManager.getInstance().getClient();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static GenericApi getInstance() {
        if (instance == null) synchronized (GenericApi.class) {
            if (instance == null) {
                instance = new GenericApi();
            }
        }
        return instance;
    }
    /**
     * The URL is sent as given, without AdUrlHelper.resolve, the loading-dialog flag is always
     * false, and the reply goes to listener.
     */
    public void request(Context context, String url, Map<String, String> params, final VideoCompletionListener listener) {
        api.postUrl(context, url, params,listener, false);
    }
}
