package com.evveza.adreader.service.ad.partner.ChuangShen;

public class AdInfo2 {
    public static class InfoBody {

        public String getContent() {
            throw null;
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
