/*
 * Has two abstract methods, so callers write an anonymous class instead of a lambda.
 */
package com.evveza.adreader.service.api.base;

/**
 * 接口回调
 * onResponse receives every parsed answer except code 256, which ApiEngine turns into the
 * cancelled-account dialog. onFailure receives transport failures and HTTP errors; a body that
 * does not parse reaches neither method.
 */
public interface ApiListener {
    void onResponse(ApiResponse response);

    void onFailure(int code, String msg);
}
