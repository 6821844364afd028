/*
 * Static helpers that build requests and add them to one shared RequestQueue, created when the
 * class loads. Form posts and JSON posts wrap a ResponseCallback in the queue's success and error
 * listeners and report a String. GET and image requests pass the caller's typed listeners straight
 * through. The no-callback variants fire and forget. Tagging a request lets cancelRequests remove
 * every queued request that shares that tag.
 */
package com.evrovan.feedads.data.loader;

import android.graphics.Bitmap;
import android.util.Log;

import com.evrovan.feedads.data.loader.net.Listeners;
import com.evrovan.feedads.data.loader.net.Request;
import com.evrovan.feedads.data.loader.net.RequestError;
import com.evrovan.feedads.data.loader.net.RequestQueue;
import com.evrovan.feedads.data.loader.net.Response;
import com.evrovan.feedads.data.loader.net.requests.AdFetchRequest;
import com.evrovan.feedads.data.loader.net.requests.ImageRequest;
import com.evrovan.feedads.data.loader.net.requests.JsonRequest;
import com.evrovan.feedads.data.loader.net.requests.RequestQueueFactory;
import com.evrovan.feedads.data.loader.net.requests.StringRequest;
import com.evrovan.feedads.utils.LogUtil;

import java.util.Map;

import org.json.JSONObject;

public class NetRequests {

    /**
     * Created once per process and shared by every helper below.
     */
    private static RequestQueue requestQueue = RequestQueueFactory.create();

    private static RequestQueue getQueue() {
        return requestQueue;
    }

    public static void sendGetRequest(String url, Listeners.SuccessListener<Response> success,
                                      Listeners.ErrorListener error, Object tag) {
        Request<Response> request = new AdFetchRequest(url, success, error);
        // The tag is optional, and untagged requests cannot be cancelled through cancelRequests.
        if (tag != null) {
            request.setTag(tag);
        }
        getQueue().add(request);
    }

    public static void postForm(String url, final Map params, final ResponseCallback callback) {
        StringRequest request = new StringRequest(1, url,
                new Listeners.SuccessListener<String>() {
                    @Override
public void onResponse(String data) {
                        callback.onSuccess(data);

                    }
                },
                new Listeners.ErrorListener() {
                    @Override
public void onErrorResponse(RequestError e) {
                        // Prints the error, then hands it to the callback, so onFailure here
                        // always receives a RequestError.
                        e.printStackTrace();
                        callback.onFailure(e);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        getQueue().add(request);
    }

    public static void postFormNoCallback(String url, final Map params) {
        // With both listeners null, the result and any error are dropped.
        StringRequest request = new StringRequest(1, url, null, null) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        getQueue().add(request);
    }

    /**
     * Turns the JSON reply back into a String for the callback. The queued request is returned so
     * that the caller can tag it.
     */
    public static Request postJson(String url, JSONObject j, final ResponseCallback callback) {
        Listeners.SuccessListener sl = new Listeners.SuccessListener<JSONObject>() {
            @Override
public void onResponse(JSONObject response) {
                callback.onSuccess(response.toString());
            }
        };
        Listeners.ErrorListener el = new Listeners.ErrorListener() {
            @Override
public void onErrorResponse(RequestError error) {
                callback.onFailure(error);
            }
        };

        // Logs the full URL and request body on every call.
        Log.d("AdNet", "url-->" + url + "param-->" + j);
        JsonRequest request = new JsonRequest(url, j, sl, el);

        getQueue().add(request);
        return request;
    }

    public static void postJsonWithTag(String url, JSONObject j, final ResponseCallback callback,
                                       Object tag) {
        // The tag goes on the request that postJson returns. Unlike the other helpers, a null tag
        // is passed to setTag as is.
        Request request = postJson(url, j, callback);
        request.setTag(tag);
    }

    public static void requestNoCallback(String url) {
        // Success is ignored and errors are only printed, so the caller learns nothing about
        // delivery. AdCache sends feedback URLs this way.
        StringRequest request = new StringRequest(url, new Listeners.SuccessListener<String>() {
            @Override
public void onResponse(String response) {

            }
        }, new Listeners.ErrorListener() {
            @Override
public void onErrorResponse(RequestError error) {
                error.printStackTrace();
            }
        });
        getQueue().add(request);
    }

    public static void loadBitmap(String url, Listeners.SuccessListener<Bitmap> successListener,
                                  Listeners.ErrorListener errorListener, Object tag) {
        // Decodes into RGB_565, which stores each pixel in 16 bits with no alpha channel.
        Request<Bitmap> bitmapRequest = new ImageRequest(url, successListener, 0, 0,
                Bitmap.Config.RGB_565, errorListener);
        if (tag != null) {
            bitmapRequest.setTag(tag);
        }
        getQueue().add(bitmapRequest);
    }

    public static void cancelRequests(Object tag) {
        // A null tag is logged and returns early instead of reaching cancelAll.
        if (tag == null) {
            LogUtil.debug("cancel tag is null");
            return;
        }
        getQueue().cancelAll(tag);
    }

}
