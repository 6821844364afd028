/*
 * A data holder for a parsed ad response: an optional body carrying the creative's content string,
 * plus a server message.
 */
package com.evveza.adreader.service.ad.partner.ChuangShen;

public class AdInfo2 {
    public static class InfoBody {
        /** The creative: the ad's HTML. */
        private String content;

        public String getContent() {
            return content;
        }
    }

    private InfoBody body;
    public InfoBody getBody() {
        return body;
    }

    private String message;
    public String getMessage() {
        return message;
    }
}
