/*
 * Wraps HttpManager GET, form, JSON and multipart calls with an optional progress dialog, a
 * per-request ApiLogBean, parsing of the body into ApiResponse, and reporting through
 * ApiErrorReporter. Each call shows the dialog before sending and dismisses it once a reply or
 * failure arrives, but only when the context is an Activity that is not finishing. Async variants
 * hand the parsed response to asyncResponseHandle, which reacts to special codes before calling
 * the listener. Sync variants run syncResponseHandle and then return the ApiResponse. Transport
 * failures and unexpected server codes reach ApiErrorReporter only when diagnoseError is true,
 * using the log object HttpManager returns cast back to ApiLogBean.
 */
package com.evveza.adreader.service.api.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.umeng.umzid.pro.ApiErrorReporter;
import com.umeng.umzid.pro.CancelDialogManager;
import com.umeng.umzid.pro.HttpManager;
import com.umeng.umzid.pro.ReadSettingHelper;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.user.CancelUser;
import com.evveza.adreader.bean.user.UserSaveInfo;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.util.StringFormatUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

/**
 * Holds only static request helpers; TAG labels the log lines written when a body cannot be
 * parsed.
 */
public class ApiEngine {
    public static final String TAG = "ApiEngine";
    /**
     * Get 异步请求
     *
     * @param context       Context
     * @param url           请求Url
     * @param apiListener   回调
     * @param process       进度提示
     * @param diagnoseError 是否上报错误日志
     */
    public static void getASync(Context context, String url, ApiListener apiListener, final Dialog process, boolean diagnoseError) {
        // Showing goes through runOnUiThread, so it reaches the main thread whichever thread calls
        // this. With a non-Activity context, such as the application context, the dialog is
        // neither shown nor dismissed.
        if (process != null) {
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                ((Activity) context).runOnUiThread(process::show);
            }
        }
        // Captures the request time and URL for a later error report; the empty map makes
        // requestParams an empty string.
        ApiLogBean apiLogBean = new ApiLogBean(url, new HashMap<>());
        HttpManager.getInstance().get(context, url, apiLogBean, new HttpManager.Callback() {
            @Override
            public void onResponse(final Object body, Object log) {
                // Dismissal comes before parsing, so the dialog closes even when the body cannot
                // be parsed.
                if (process != null) {
                    if (context instanceof Activity && !((Activity) context).isFinishing()) {
                        ((Activity) context).runOnUiThread(process::dismiss);
                    }
                }
                // The body is cast to String, so this path expects a text reply; the null check
                // below catches JSON that could not be converted.
                ApiResponse apiResponse = (ApiResponse) CommonUtils.parseJson((String) body, ApiResponse.class);
                // On a parse failure only a log line is written: the listener gets neither
                // onResponse nor onFailure and nothing is reported, so a caller waiting on the
                // listener never hears back.
                if (apiResponse == null) {
                    StringFormatUtil.logError(TAG, "json转换不成功，接口地址: " + url);
                    return;
                }
                asyncResponseHandle(context, apiListener, apiResponse, log, diagnoseError);
            }

            @Override
            public void onFailure(int code, final String msg, Object log) {
                // Transport failures put the HTTP-side code in the fourth report argument and
                // leave the fifth empty, whereas the response handlers put the server code in the
                // fifth and leave the fourth empty.
                if (diagnoseError) {
                    ApiLogBean apiLogBean = (ApiLogBean) log;
                    ApiErrorReporter.getInstance().report(apiLogBean.requestTime, apiLogBean.requestUrl, apiLogBean.requestParams, code + "", "", msg);
                }
                // The listener is notified before the dialog is dismissed, so its callback runs
                // while the dialog may still be visible.
                if (apiListener != null) {
                    apiListener.onFailure(code, msg);
                }
                if (process != null) {
                    if (context instanceof Activity && !((Activity) context).isFinishing()) {
                        ((Activity) context).runOnUiThread(process::dismiss);
                    }
                }
            }
        });
    }

    /**
     * Get 同步请求
     *
     * @param context       Context
     * @param url           请求Url
     * @param process       进度提示
     * @param diagnoseError 是否上报错误日志
     */
    public static ApiResponse getSync(Context context, final String url, Dialog process, boolean diagnoseError) {
        if (process != null) {
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                ((Activity) context).runOnUiThread(process::show);
            }
        }
        ApiLogBean apiLogBean = new ApiLogBean(url, new HashMap<>());
        // The result carries the failure flag, code, message, body and the log object built above.
        HttpManager.Result result = HttpManager.getInstance().getSync(context, url, apiLogBean);
        if (process != null) {
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                ((Activity) context).runOnUiThread(process::dismiss);
            }
        }
        // The early null return happens only when diagnoseError is true; with it false, a failed
        // result goes on to the JSON parsing below with whatever body it holds.
        if (result.isFailure() && diagnoseError) {
            ApiLogBean log = (ApiLogBean) result.getLog();
            ApiErrorReporter.getInstance().report(log.requestTime, log.requestUrl, log.requestParams, result.getCode() + "", "", result.getMsg());
            return null;
        }
        // A body that does not parse as ApiResponse gives null here, which the next check turns
        // into a null return.
        ApiResponse apiResponse = (ApiResponse) CommonUtils.parseJson((String) result.getBody(), ApiResponse.class);
        if (apiResponse == null) {
            StringFormatUtil.logError(TAG, "json转换不成功，接口地址: " + url);
            return null;
        }
        // The handler may store user info or show the cancel dialog, but the same ApiResponse is
        // returned either way, codes 6 and 256 included.
        syncResponseHandle(context, apiResponse, result.getLog(), diagnoseError);
        return apiResponse;
    }

    /**
     * Get 同步请求
     *
     * @param context Context
     * @param url     请求Url
     * @param dialog  进度提示
     * @return 结果
     */
    public static byte[] getSyncBytes(Context context, final String url, Dialog dialog, boolean diagnoseError) {
        if (dialog != null) {
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                ((Activity) context).runOnUiThread(dialog::show);
            }
        }
        ApiLogBean apiLogBean = new ApiLogBean(url, new HashMap<>());
        // Uses the same getSync call as the text variant; only the handling of the body differs.
        HttpManager.Result result = HttpManager.getInstance().getSync(context, url, apiLogBean);
        if (dialog != null) {
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                ((Activity) context).runOnUiThread(dialog::dismiss);
            }
        }
        if (result.isFailure() && diagnoseError) {
            ApiLogBean log = (ApiLogBean) result.getLog();
            ApiErrorReporter.getInstance().report(log.requestTime, log.requestUrl, log.requestParams, result.getCode() + "", "", result.getMsg());
            return null;
        }
        // The raw body is returned as byte[] without JSON parsing or code handling. It is null when a
        // reported failure returned early.
        Object body = result.getBody();
        // A String body is encoded as UTF-8; any other body is cast straight to byte[].
        return body instanceof String ? ((String) body).getBytes(StandardCharsets.UTF_8) : (byte[]) body;
    }

    /**
     * Post Form 异步请求
     *
     * @param context       Context
     * @param url           请求Url
     * @param params        请求参数
     * @param apiListener   回调
     * @param dialog        进度提示
     * @param diagnoseError 是否上报错误日志
     */
    public static void postFormASync(Context context, final String url, final Map<String, String> params, final ApiListener apiListener, final Dialog dialog, boolean diagnoseError) {
        if (dialog != null) {
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                ((Activity) context).runOnUiThread(dialog::show);
            }
        }
        // The params map is copied and serialized to JSON inside ApiLogBean, so later changes to
        // params do not alter the logged text.
        ApiLogBean apiLogBean = new ApiLogBean(url, params);
        HttpManager.getInstance().postForm(context, url, params, apiLogBean, new HttpManager.Callback() {
            @Override
            public void onResponse(final Object body, Object log) {
                if (dialog != null) {
                    if (context instanceof Activity && !((Activity) context).isFinishing()) {
                        ((Activity) context).runOnUiThread(dialog::dismiss);
                    }
                }
                ApiResponse apiResponse = (ApiResponse) CommonUtils.parseJson((String) body, ApiResponse.class);
                if (apiResponse == null) {
                    StringFormatUtil.logError(TAG, "json转换不成功，接口地址: " + url);
                    return;
                }
                // Only reached with a parsed response; the listener is called from inside
                // asyncResponseHandle, not here.
                asyncResponseHandle(context, apiListener, apiResponse, log, diagnoseError);
            }

            @Override
            public void onFailure(int code, final String msg, Object log) {
                if (diagnoseError) {
                    ApiLogBean apiLogBean = (ApiLogBean) log;
                    ApiErrorReporter.getInstance().report(apiLogBean.requestTime, apiLogBean.requestUrl, apiLogBean.requestParams, code + "", "", msg);
                }
                if (apiListener != null) {
                    apiListener.onFailure(code, msg);
                }
                if (dialog != null) {
                    if (context instanceof Activity && !((Activity) context).isFinishing()) {
                        ((Activity) context).runOnUiThread(dialog::dismiss);
                    }
                }
            }
        });
    }

    /**
     * Takes no Context or dialog: the tag is handed to HttpManager.postFormWithTag, and response
     * handling uses the application context.
     */
    public static void postFormASyncWithTag(final String tag, final String url, final Map<String, String> params, final ApiListener apiListener, boolean diagnoseError) {
        ApiLogBean apiLogBean = new ApiLogBean(url, params);
        HttpManager.getInstance().postFormWithTag(tag, url, params, apiLogBean, new HttpManager.Callback() {
            @Override
            public void onResponse(final Object body, Object log) {
                // As in the other async paths, a parse failure ends here without any listener
                // callback or report.
                ApiResponse apiResponse = (ApiResponse) CommonUtils.parseJson((String) body, ApiResponse.class);
                if (apiResponse == null) {
                    StringFormatUtil.logError(TAG, "json转换不成功，接口地址: " + url);
                    return;
                }
                // The application context is passed instead of a caller context, so any UI
                // triggered by codes 6 or 256 does not depend on an Activity.
                asyncResponseHandle(EvveZaApplication.getContext(), apiListener, apiResponse, log, diagnoseError);
            }

            @Override
            public void onFailure(int code, final String msg, Object log) {
                if (diagnoseError) {
                    ApiLogBean apiLogBean = (ApiLogBean) log;
                    ApiErrorReporter.getInstance().report(apiLogBean.requestTime, apiLogBean.requestUrl, apiLogBean.requestParams, code + "", "", msg);
                }
                if (apiListener != null) {
                    apiListener.onFailure(code, msg);
                }
            }
        });
    }

    /**
     * Post Form 同步请求
     *
     * @param context       Context
     * @param url           请求Url
     * @param params        请求参数
     * @param dialog        进度提示
     * @param diagnoseError 是否上报错误日志
     */
    public static ApiResponse postFormSync(Context context, final String url, final Map<String, String> params, final Dialog dialog, boolean diagnoseError) {
        if (dialog != null) {
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                ((Activity) context).runOnUiThread(dialog::show);
            }
        }
        ApiLogBean apiLogBean = new ApiLogBean(url, params);
        // The form parameters go both to the request and, already serialized, into apiLogBean for
        // reporting.
        HttpManager.Result result = HttpManager.getInstance().postFormSync(context, url, params, apiLogBean);
        if (dialog != null) {
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                ((Activity) context).runOnUiThread(dialog::dismiss);
            }
        }
        // As in getSync, a failure returns null early only when diagnoseError is true.
        if (result.isFailure() && diagnoseError) {
            ApiLogBean log = (ApiLogBean) result.getLog();
            ApiErrorReporter.getInstance().report(log.requestTime, log.requestUrl, log.requestParams, result.getCode() + "", "", result.getMsg());
            return null;
        }
        ApiResponse apiResponse = (ApiResponse) CommonUtils.parseJson((String) result.getBody(), ApiResponse.class);
        if (apiResponse == null) {
            StringFormatUtil.logError(TAG, "json转换不成功，接口地址: " + url);
            return null;
        }
        // Codes outside the exempt list are reported here, yet the response is still returned to
        // the caller.
        syncResponseHandle(context, apiResponse, result.getLog(), diagnoseError);
        return apiResponse;
    }

    /**
     * Post Json 异步请求
     *
     * @param context       Context
     * @param url           请求Url
     * @param json          请求json
     * @param apiListener   回调
     * @param process       进度提示
     * @param diagnoseError 是否上报错误日志
     */
    public static void postJsonASync(Context context, final String url, final String json, final ApiListener apiListener, final Dialog process, boolean diagnoseError) {
        if (process != null) {
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                ((Activity) context).runOnUiThread(process::show);
            }
        }
        // The JSON body is logged under the single key JSON, so a report shows an object with one
        // entry whose value is the whole body as a string.
        Map<String, String> logParams = new HashMap<>();
        logParams.put("JSON", json);
        ApiLogBean apiLogBean = new ApiLogBean(url, logParams);
        HttpManager.getInstance().postJson(context, url, json, apiLogBean, new HttpManager.Callback() {
            @Override
            public void onResponse(final Object body, Object log) {
                if (process != null) {
                    if (context instanceof Activity && !((Activity) context).isFinishing()) {
                        ((Activity) context).runOnUiThread(process::dismiss);
                    }
                }
                ApiResponse apiResponse = (ApiResponse) CommonUtils.parseJson((String) body, ApiResponse.class);
                if (apiResponse == null) {
                    StringFormatUtil.logError(TAG, "json转换不成功，接口地址: " + url);
                    return;
                }
                asyncResponseHandle(context, apiListener, apiResponse, log, diagnoseError);
            }

            @Override
            public void onFailure(int code, final String msg, Object log) {
                if (diagnoseError) {
                    ApiLogBean apiLogBean = (ApiLogBean) log;
                    ApiErrorReporter.getInstance().report(apiLogBean.requestTime, apiLogBean.requestUrl, apiLogBean.requestParams, code + "", "", msg);
                }
                if (apiListener != null) {
                    apiListener.onFailure(code, msg);
                }
                if (process != null) {
                    if (context instanceof Activity && !((Activity) context).isFinishing()) {
                        ((Activity) context).runOnUiThread(process::dismiss);
                    }
                }
            }
        });
    }

    /**
     * Post Multipart 异步请求
     *
     * @param context       Context
     * @param url           请求Url
     * @param params        请求参数
     * @param filePaths     请求文件
     * @param mediaType     请求类型
     * @param fileKey       请求键
     * @param apiListener   回调
     * @param process       进度提示
     * @param diagnoseError 是否上报错误日志
     */
    public static void postMultipartASync(Context context, final String url, final HashMap<String, String> params, final List<String> filePaths, MediaType mediaType, final String fileKey,
                                          final ApiListener apiListener, final Dialog process, boolean diagnoseError) {
        if (process != null) {
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                ((Activity) context).runOnUiThread(process::show);
            }
        }
        // Only params go into the log; file paths, media type and fileKey are not recorded in
        // error reports.
        ApiLogBean apiLogBean = new ApiLogBean(url, params);
        // Parameters and files go to HttpManager.postMultipart, which attaches the files under
        // fileKey with the given media type.
        HttpManager.getInstance().postMultipart(context, url, params, filePaths, mediaType, fileKey, apiLogBean, new HttpManager.Callback() {
            @Override
            public void onResponse(final Object body, Object log) {
                if (process != null) {
                    if (context instanceof Activity && !((Activity) context).isFinishing()) {
                        ((Activity) context).runOnUiThread(process::dismiss);
                    }
                }
                ApiResponse apiResponse = (ApiResponse) CommonUtils.parseJson((String) body, ApiResponse.class);
                if (apiResponse == null) {
                    StringFormatUtil.logError(TAG, "json转换不成功，接口地址: " + url);
                    return;
                }
                asyncResponseHandle(context, apiListener, apiResponse, log, diagnoseError);
            }

            @Override
            public void onFailure(int code, final String msg, Object log) {
                if (diagnoseError) {
                    ApiLogBean apiLogBean = (ApiLogBean) log;
                    ApiErrorReporter.getInstance().report(apiLogBean.requestTime, apiLogBean.requestUrl, apiLogBean.requestParams, code + "", "", msg);
                }
                if (apiListener != null) {
                    apiListener.onFailure(code, msg);
                }
                if (process != null) {
                    if (context instanceof Activity && !((Activity) context).isFinishing()) {
                        ((Activity) context).runOnUiThread(process::dismiss);
                    }
                }
            }
        });
    }

    /**
     * 同步返回处理
     */
    private static void syncResponseHandle(Context context, ApiResponse apiResponse, Object log, boolean diagnoseError) {
        // A code 6 response carries UserSaveInfo JSON in its data, which is saved through
        // ReadSettingHelper; if the data does not parse, the save is skipped.
        if (apiResponse.getCode() == 6) {
            //更新用户信息
            UserSaveInfo userSaveInfo = (UserSaveInfo) CommonUtils.parseJson(apiResponse.getData(), UserSaveInfo.class);
            if (userSaveInfo != null) {
                ReadSettingHelper.saveUserSaveInfo(userSaveInfo);
            }
        } else if (apiResponse.getCode() == 256) {
            // A code 256 response carries CancelUser data; its title and content, plus a URL built
            // from a fixed prefix followed by its url field, are shown through
            // CancelDialogManager.
            CancelUser cancelUser = (CancelUser) CommonUtils.parseJson(apiResponse.getData(), CancelUser.class);
            if (cancelUser != null) {
                CancelDialogManager.getInstance().show(cancelUser.getTitle(), cancelUser.getContent(), "https://api.example" + cancelUser.getUrl());
            }
        }
        // Any code outside this list is reported when diagnoseError is true, for example code 2 is
        // reported while 0 and 113008 are not; unlike the async handler, this list also exempts
        // 113008.
        if (apiResponse.getCode() != 0 &&
                apiResponse.getCode() != 3 &&
                apiResponse.getCode() != 4 &&
                apiResponse.getCode() != 5 &&
                apiResponse.getCode() != 6 &&
                apiResponse.getCode() != 256 &&
                apiResponse.getCode() != 113008 &&
                diagnoseError) {
            int code = apiResponse.getCode();
            String msg = apiResponse.getMsg();
            ApiLogBean apiLogBean = (ApiLogBean) log;
            ApiErrorReporter.getInstance().report(apiLogBean.requestTime, apiLogBean.requestUrl, apiLogBean.requestParams, "", code + "", msg);
        }
    }

    /**
     * 异步返回处理
     */
    private static void asyncResponseHandle(Context context, ApiListener apiListener, ApiResponse apiResponse, Object log, boolean diagnoseError) {
        // Code 6 saves user info first and then still passes the response to the listener, so the
        // caller sees it like any other reply.
        if (apiResponse.getCode() == 6) {
            //更新用户信息
            UserSaveInfo userSaveInfo = (UserSaveInfo) CommonUtils.parseJson(apiResponse.getData(), UserSaveInfo.class);
            if (userSaveInfo != null) {
                ReadSettingHelper.saveUserSaveInfo(userSaveInfo);
            }
            //继续向上提供ApiResponse
            if (apiListener != null) {
                apiListener.onResponse(apiResponse);
            }
        } else if (apiResponse.getCode() == 256) {
            // Code 256 shows the cancel dialog and never calls the listener, so the caller
            // receives neither onResponse nor onFailure for this request.
            CancelUser cancelUser = (CancelUser) CommonUtils.parseJson(apiResponse.getData(), CancelUser.class);
            if (cancelUser != null) {
                CancelDialogManager.getInstance().show(cancelUser.getTitle(), cancelUser.getContent(), "https://api.example" + cancelUser.getUrl());
            }
        } else {
            //继续向上提供ApiResponse
            if (apiListener != null) {
                // Every code other than 6 and 256 reaches the listener unchanged, including error
                // codes, so callers must check getCode themselves.
                apiListener.onResponse(apiResponse);
            }
        }
        // Same exempt list as the sync handler except 113008, so an async 113008 response is both
        // given to the listener and reported when diagnoseError is true.
        if (apiResponse.getCode() != 0 &&
                apiResponse.getCode() != 3 &&
                apiResponse.getCode() != 4 &&
                apiResponse.getCode() != 5 &&
                apiResponse.getCode() != 6 &&
                apiResponse.getCode() != 256 &&
                diagnoseError) {
            int code = apiResponse.getCode();
            String msg = apiResponse.getMsg();
            ApiLogBean apiLogBean = (ApiLogBean) log;
            ApiErrorReporter.getInstance().report(apiLogBean.requestTime, apiLogBean.requestUrl, apiLogBean.requestParams, "", code + "", msg);
        }
    }

}
