/*
 * Lazily creates one shared instance that uses the ApiClient from RequestManager to ask the server
 * whether a recharge order passes the check.
 */
package ad.request;

import android.content.Context;

import java.util.HashMap;

public class RechargeManager {
    private ApiClient client;
    private static volatile RechargeManager instance;

    private RechargeManager() {
        try {
            client = RequestManager.getInstance().getClient();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static RechargeManager getInstance() {
        if (instance == null) {
            synchronized (RechargeManager.class) {
                if (instance == null) {
                    instance = new RechargeManager();
                }
            }
        }
        return instance;
    }

    public boolean checkRecharge(Context context, String orderId) {
        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("orderId", orderId + "");
            }
        };

        try {
            com.evveza.adreader.bean.Response resp = client.requestApiSimple(context, params, ApiAction.rechargeChecking, true);
            // Only a response code of 0 counts as success. Any other code, or an exception such as
            // a null response failing at getCode, yields false.
            if (resp.getCode() == 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
