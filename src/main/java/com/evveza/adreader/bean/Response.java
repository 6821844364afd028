/*
 * Holds the three fields of a server answer as plain mutable state; callers fill it through the
 * setters or the int constructor and read it back, and nothing here checks or converts the values.
 */
package com.evveza.adreader.bean;

/**
 * 服务器返回的统一结构（旧接口）{"code": int, "msg": string, "data": ...}
 * data is whatever Gson made of the JSON value (map, list, string, number); DeviceInfo's
 * converters turn it into a bean. A new Response has code -1 until set.
 */
public class Response {
    private int code = -1;
    private String msg;
    private Object data;

    public Response() {
    }

    /**
     * Sets only the code; msg and data stay null.
     */
    public Response(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
