/*
 * A Gson target for the ad service reply: the creative content sits inside an optional body, and a
 * message explains failures.
 */
package com.evveza.adreader.service.ad.partner.ChuangShen;

public class AdResponse2 {
    public static class ResponseBody {
        /** The creative: the ad's HTML. */
        private String content;

        public String getContent() {
            return content;
        }
    }

    private ResponseBody body;
    public ResponseBody getBody() {
        return body;
    }

    private String message;
    public String getMessage() {
        return message;
    }
}
