/*
 * Holds the cancelled-account notice; the nested data field lets one class parse both the bare
 * data object and a whole body whose data holds it.
 */
package com.evveza.adreader.bean.user;

/**
 * 账号已注销（code 256）的提示内容 {title, content, url}。
 * The newer stack parses it from the response data; the older stack parses the whole body and
 * reads the same fields from data.
 */
public class CancelUser {
    private String title;
    private String content;
    private String url;
    private CancelUser data;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public CancelUser getData() {
        return data;
    }

    @Override
    public String toString() {
        // Prints the nested data through its own toString, so a whole body shows both levels; a
        // null data prints as null.
        return "CancelUser{title=" + title + ", content=" + content + ", url=" + url + ", data=" + data + "}";
    }
}
