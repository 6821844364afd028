package com.evveza.adreader.service.ad.partner.ChuangShen;

public class AdResponse2 {
    public static class ResponseBody {

        public String getContent() {
            throw null;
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
