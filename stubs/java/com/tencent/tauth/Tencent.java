/* Stand-in for the QQ Connect SDK: no QQ reaches this device, every login answers "user cancelled". */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private static volatile String nextOpenId;

    private Tencent() {
    }

    /**
     * appId and context are ignored here; the QQ SDK ties the instance to that app id.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * For a test's own call only: the next login answers as QQ does when the user agrees, with
     * this open id and a made-up access token.
     */
    public static void answerNextLogin(String openId) {
        nextOpenId = openId;
    }

    /**
     * Answers on the main thread: onCancel, unless answerNextLogin was called, then onComplete
     * with {"ret":0,"openid":...,"access_token":...,"expires_in":...}. Returns 0 (request sent).
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        // activity and scope go unused; the QQ SDK asks for that scope.
        final String openId = nextOpenId;
        nextOpenId = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (openId == null) {
                listener.onCancel();
                return;
            }
            try {
                JSONObject answer = new JSONObject();
                answer.put("ret", 0);
                answer.put("openid", openId);
                answer.put("access_token", "token-" + openId);
                answer.put("expires_in", 7776000);
                listener.onComplete(answer);
            } catch (JSONException e) {
                listener.onError(new UiError(-1, e.getMessage(), null));
            }
        });
        return 0;
    }
}
