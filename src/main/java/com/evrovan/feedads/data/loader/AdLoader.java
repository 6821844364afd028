/*
 * Fetches one ad response from the server for an AdRequest and reports the outcome to an
 * AdLoadListener. loadWithRetry stores the request and listener in fields, picks the primary or
 * backup endpoint from HostSwitch, and posts the request JSON. On success, parseResponse caches
 * status-0 responses in AdCache before dispatchResponse hands them on. loadFromCache reuses the
 * stored request's templates, so an earlier load must have set request and listener. A second load
 * on the same loader overwrites these fields.
 */
package com.evrovan.feedads.data.loader;

import com.evrovan.feedads.api.opensdk.SGAdError;
import com.evrovan.feedads.error.AdError;
import com.evrovan.feedads.data.AdSdkInfo;
import com.evrovan.feedads.data.cache.AdCache;
import com.evrovan.feedads.data.entity.request.AdRequest;
import com.evrovan.feedads.data.entity.response.AdResponse;
import com.evrovan.feedads.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AdLoader {

    public interface AdLoadListener {

        void onSuccess(AdResponse adResponse);

        void onError(SGAdError error);

    }

    /**
     * Set after the first network failure: the request is posted once more, and a second failure
     * reports FETCHADERROR. Nothing sets it back to false, so a later load on the same loader gets
     * no retry.
     */
    private boolean retried;
    private AdResponse response;
    private AdRequest request;
    private AdLoadListener listener;

    public AdLoader() {

    }

    /**
     * Reports NOADERROR when there is no response or it lacks an ad list. Otherwise the response
     * is passed on unchanged.
     */
    private void dispatchResponse() {
        if (response == null) {
            LogUtil.error("loadAd showBannerFailed. AdResponse is null.");
            listener.onError(new SGAdError(AdError.NOADERROR.code, AdError.NOADERROR.message));
        } else if (response.getAdInfoList() == null ){
            LogUtil.error("adinfo is null");
            listener.onError(new SGAdError(AdError.NOADERROR.code, AdError.NOADERROR.message));
        }
        else {
            listener.onSuccess(response);
        }
    }

    public void load(AdRequest request, AdLoadListener listener, Object requestTag) {
        // Passes -1 as maxRetry. That value is only forwarded on the retry and does not bound the
        // number of attempts.
        loadWithRetry(-1, request, listener, requestTag);
    }

    public void loadWithRetry(final int maxRetry, final AdRequest request, final AdLoadListener listener,
                              final Object requestTag) {
        try {
            this.request = request;
            this.listener = listener;
            // Copies pid and mid into AdSdkInfo so that later fillDeviceParams calls report the
            // ids of this request.
            AdSdkInfo.pid = request.getPid();
            AdSdkInfo.mid = request.getMid();
            // Each attempt, including the retry, gets a new pvid.
            request.setPvid(AdRequest.buildPvid());
            String api;
            // State 0 selects the primary host and any other value selects the backup. In each
            // case isUseHttps chooses the https or http base.
            if (HostSwitch.getInstance().getState() == 0) {
                api = String.format("%s%s?dspsrc=%s",
                        request.isUseHttps() ? "https://service.primary.example" : "http://dsp.primary.example",
                        "/ldsbid",
                        request.getDspsrc());
            } else {
                api = String.format("%s%s?dspsrc=%s",
                        request.isUseHttps() ? "https://service.backup.example" : "http://dsp.backup.example",
                        "/ldsbid",
                        request.getDspsrc());
            }
            // The requestTag is set on the queued request, so NetRequests.cancelRequests with the
            // same tag can cancel it.
            NetRequests.postJsonWithTag(api, request.toJson(),
                    new ResponseCallback() {
                        @Override
                        public void onSuccess(String data) {
                            LogUtil.debug("get data success");
                            parseResponse(data);
                        }

                        @Override
                        public void onFailure(Exception ex) {
                            LogUtil.debug("post showBannerFailed");
                            LogUtil.debugStackTrace(ex);
                            if (retried) {
                                AdLoader.this.listener.onError(new SGAdError(AdError.FETCHADERROR.code, AdError.FETCHADERROR.message));
                            } else {
                                LogUtil.debug("try post again");
                                retried = true;
                                loadWithRetry(maxRetry, request, listener, requestTag);
                            }
                        }
            }, requestTag);
        } catch (Exception ex) {
            // Any exception while building or posting the request reaches the listener as
            // FETCHADERROR instead of propagating to the caller.
            LogUtil.debugStackTrace(ex);
            this.listener.onError(new SGAdError(AdError.FETCHADERROR.code, AdError.FETCHADERROR.message));
        }
    }

    public void parseResponse(String data) {
        try {
            // Malformed JSON reports FETCHADERROR and returns before anything is cached or
            // dispatched.
            response = new AdResponse(new JSONObject(data));
        } catch (JSONException e) {
            listener.onError(new SGAdError(AdError.FETCHADERROR.code, AdError.FETCHADERROR.message));
            LogUtil.debugStackTrace(e);
            return;
        }
        // Only status 0 counts as success, and that response is added to the cache before
        // dispatch. Any other status is logged and reported as NOADERROR.
        if (response.getStatus() == 0) {
            AdCache.getInstance(AdSdkInfo.getAppContext()).addAdResponse(response);
        } else {
            LogUtil.error(data);
            listener.onError(new SGAdError(AdError.NOADERROR.code, AdError.NOADERROR.message));
            return;
        }
        dispatchResponse();
    }

    public void loadFromCache() {
        // Uses the templates of the last request given to loadWithRetry. Before any load, request
        // is null and this line throws.
        response =
                AdCache.getInstance(AdSdkInfo.getAppContext()).getCachedAd(request.getTemplates());
        if (response != null) {
            LogUtil.debug("adResponse from cache showBannerSuccess");
            dispatchResponse();
        } else {
            LogUtil.debug("adResponse from cache showBannerFailed");
            listener.onError(new SGAdError(AdError.NOADERROR.code, AdError.NOADERROR.message));
        }
    }

}
