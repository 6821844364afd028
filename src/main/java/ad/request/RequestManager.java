/*
 * Owns the one ApiClient that the requester classes share and installs on it a listener that
 * parses each string result into a Response and dispatches it by code. Code 6 saves the returned
 * user id and token before calling back, code 0 passes only the data on, code 256 shows a
 * cancelled-user dialog instead of calling back, and any other code calls back with the data and
 * may toast the server message. Requesters reach the client through getInstance().getClient().
 */
package ad.request;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evveza.adreader.bean.Response;
import com.evveza.adreader.bean.user.CancelUser;
import com.evveza.adreader.bean.user.UserSaveInfo;
import com.evveza.adreader.util.DebugLog;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.util.DeviceInfo;
import com.evveza.adreader.view.popup.PopupStack;

import app.landevex.SpeechPrefs;

public class RequestManager {

    private ApiClient client;
    private static RequestManager instance;
    /**
     * The third argument is the caller's callback as an Object; each branch that uses it checks it
     * for null and casts it to ResponseCallback.
     */
    private ApiClient.ResultCallback responseListener = (context, response, requestCallback) -> {
        String className = response.getClass().getSimpleName();
        // Only String results are handled; any other type falls through and nothing is called
        // back.
        if("String".equals(className)){
            final Response bookdatresult = CommonUtils.parseJson((String) response, Response.class);

            // If parsing yields null, the result is dropped without calling back.
            if (bookdatresult == null) {
                return;
            }
            if (bookdatresult.getCode() == 6) {
                // the response carries user credentials to store
                UserSaveInfo userSaveInfo = CommonUtils.parseJson(bookdatresult.getData(),
                        UserSaveInfo.class);
                if (userSaveInfo != null) {
                    SpeechPrefs.saveUserInfo(context, userSaveInfo.getUserId(),userSaveInfo.getToken());
                 }
                if (requestCallback != null) {
                    ((ResponseCallback)requestCallback).onResponse(bookdatresult.getCode(), bookdatresult);
                }
            } else if (bookdatresult.getCode() == 0) {
                if (requestCallback != null) {
                    ((ResponseCallback)requestCallback).onResponse(bookdatresult.getCode(), bookdatresult.getData());
                }
            } else if (bookdatresult.getCode() == 256) {
                try {
                    // The raw string is parsed a second time as CancelUser because the dialog
                    // needs the title, content and relative URL from its data; a failure is only
                    // printed, and the caller's callback is never called for this code.
                    String responseStr= response.toString();
                    Gson gson = new Gson();
                    CancelUser cancelUser=gson.fromJson(responseStr,CancelUser.class);
                    DebugLog.logDebugDefault("cancelUser : "+cancelUser);
                    PopupStack.getInstance().showCancelUserDialog(
                            cancelUser.getData().getTitle(),
                            cancelUser.getData().getContent(),
                            "https://reader2.reader.example"+cancelUser.getData().getUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The callback runs first on the listener's own thread, then the toast is posted
                // to the UI thread.
                if (requestCallback != null) {
                    ((ResponseCallback)requestCallback).onResponse(bookdatresult.getCode(), bookdatresult.getData());
                }

                // Without an Activity there is no toast, since runOnUiThread needs one.
                if (context instanceof Activity){
                    ((Activity)context).runOnUiThread(() -> {
                        try {
                            if (!DeviceInfo.isEmpty(bookdatresult.getMsg())) {
                                Toast.makeText(context, bookdatresult.getMsg(), Toast.LENGTH_LONG).show();
                            }

                            DebugLog.logDebugDefault("mRequestListener response.getMsg():" + bookdatresult.getMsg());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
            }
        }
    };

    /**
     * The listener is attached before getClient can hand the client out; a failure here is printed
     * and leaves client null.
     */
    private RequestManager() {
        try {
            client = new ApiClient();
            client.setResultCallback(responseListener);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static RequestManager getInstance() {
        if(instance == null){
            synchronized (RequestManager.class) {
                if(instance == null){
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    public ApiClient getClient() {
        return client;
    }
}
