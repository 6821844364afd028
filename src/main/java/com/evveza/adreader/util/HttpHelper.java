package com.evveza.adreader.util;

import android.content.Context;

import app.common.core.base.log.AdErrorLogger;

import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.view.dlg.ProgressDlg;

import f.b0;
import f.c0;
import f.d0;
import f.x;
import f.y;
import f.z;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpHelper {
    private final static x imageMediaType = x.b("image/jpg");

    private z client;

    private ResponseCallback callback;

    private static void logError(Context context, b0 request, int httpCode, String result, String exception) {
        AdErrorLogger.logFormat(context, "request: %s \nhttpCode: %d \nresult: %s\nException: %s", request.toString(), httpCode, result, exception);
        AdErrorLogger.logRequest(context, request.h(), 1, result);
    }

    private static void logException(Context context, String url, String exception) {
        AdErrorLogger.logFormat(context, "url: %s \nException: %s", url, exception);
    }

    private static PassThroughInterceptor interceptor = new PassThroughInterceptor();

    private static z sharedClient;

    public interface ResponseCallback {
        void onResult(Context context, boolean success, Object result, Object tag, boolean mustHaveValue);
    }

    public void init(ResponseCallback callback) {
        try {
            z.a builder = new z.a();
            builder.a(10, TimeUnit.SECONDS);
            builder.c(10, TimeUnit.SECONDS);
            builder.b(10, TimeUnit.SECONDS);
            client = builder.a();

            this.callback = callback;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param pairs 发送键值对
     * @param files 发送图片
     */
    public Object postImages(Context context, String url, Map<String, String> pairs, List<String> files,
                             boolean mustHaveValue) {
        try {
            y.a builder = new y.a();
            builder.a(y.h_3);//设置提交的数据类型
            //设置文件
            for (int i = 0; files != null && i < files.size(); i++) {
                File f = new File(files.get(i));
                builder.a("img", files.get(i), c0.a(imageMediaType, f));
            }

            if (pairs != null && pairs.size() > 0) {
                //设置其他字段
                for (Map.Entry<String, String> entry : pairs.entrySet()) {
                    builder.a(entry.getKey(), entry.getValue());
                }
            } else {
                builder.a("tmp", "");
            }

            y body = builder.a();

            b0.a buildRequest = new b0.a();
            buildRequest.b(url);
            buildRequest.a(body);

            return execute(context, buildRequest.a(), mustHaveValue);
        } catch (Exception e) {
            e.printStackTrace();
            logException(context, url, e.getMessage());
        }
        return null;
    }

    public Object get(Context context, String url, boolean mustHaveValue) {
        try {
            b0.a builder = new b0.a();
            builder.b(url);

            return execute(context, builder.a(), mustHaveValue);
        } catch (Exception e) {
            logException(context, url, e.getMessage());
        }
        return null;
    }


    private Object execute(Context context, b0 request, boolean mustHaveValue) {
        if (mustHaveValue && context instanceof BaseActivity) {
            ((BaseActivity) context).progressDlg().showMessage("正在请求数据，请稍后！");
        }

        f.e_2 call = client.a(request);
        try {
            d0 response = call.T();

            if (!response.i()) {
                logError(context, request, response.e(), response.j(), "");
                return null;
            }
            String contenttype = response.a("Content-Type");
            if (contenttype != null && contenttype.contains("application/json")) {
                return response.a().f();
            } else if (contenttype != null && contenttype.contains("text/plain")) {
                return response.a().f();
            } else if (contenttype != null && contenttype.toLowerCase().contains("image/jpeg")) {
                return response.a().b();
            } else {
                return response.a().b();
            }
        } catch (IOException e) {
            logError(context, request, 0, "", e.getMessage());
        } finally {
            if (mustHaveValue && context instanceof BaseActivity) {
                ((BaseActivity) context).progressDlg().hide();
            }
        }
        return null;
    }

    public void postForm(Context context, String url, Map<String, String> pairs,
                         final Object tag, final boolean mustHaveValue) {
        try {
            y.a builder = new y.a();
            builder.a(y.h_3);//设置提交的数据类型

            if (pairs != null && pairs.size() > 0) {
                //设置其他字段
                for (Map.Entry<String, String> entry : pairs.entrySet()) {
                    builder.a(entry.getKey(), entry.getValue());
                }
            } else {
                builder.a("tmp", "");
            }

            y body = builder.a();

            b0.a buildRequest = new b0.a();
            buildRequest.b(url);
            buildRequest.a(body);

            enqueue(context, buildRequest.a(), tag, mustHaveValue);
        } catch (Exception e) {
            AdErrorLogger.logException(context, e);
        }
    }

    private void enqueue(Context context, final b0 request, final Object tag, final boolean mustHaveValue) {

        final ProgressDlg dlg = new ProgressDlg(context);
        if (mustHaveValue) {
            dlg.showMessage("正在请求数据，请稍后！");
        }

        f.e_2 call = client.a(request);
        call.a(new f.f_2() {
            @Override
            public void a(f.e_2 call, IOException e) {
                if (mustHaveValue) {
                    dlg.dismiss();
                }

                callback.onResult(context, false, null, tag, mustHaveValue);
                logError(context, request, 0, e.getMessage(), e.getMessage());
            }

            @Override
            public void a(f.e_2 call, d0 response) throws IOException {
                if (mustHaveValue) {
                    dlg.dismiss();
                }

                try {
                    String cmdstring = request.h().p().toString();
                    if (!response.i()) {
                        callback.onResult(context, false, null, tag, mustHaveValue);
                        logError(context, request, response.e(), response.j(), "");
                        return;
                    }

                    String contenttype = response.a("Content-Type");
                    if (contenttype != null && contenttype.equalsIgnoreCase("image/jpeg")) {
                        callback.onResult(context, true, response.a().b(), tag, mustHaveValue);
                    } else {
                        String result = response.a().f();
                        callback.onResult(context, true, result, tag, mustHaveValue);
                    }
                } catch (Exception e) {
                    callback.onResult(context, false, null, tag, mustHaveValue);
                    logError(context, request, response.e(), response.j(), e.getMessage());
                }
            }
        });
    }

    public static void getAsync(final Context context, String url, final ResponseCallback callback, final boolean mustHaveValue) {
        final ProgressDlg dlg = new ProgressDlg(context);
        if (mustHaveValue) {
            dlg.showMessage("正在请求数据，请稍后！");
        }

        if (sharedClient == null) {
            z.a builder = new z.a();
            builder.a(interceptor);
            sharedClient = builder.a();
        }

        b0.a builder = new b0.a();
        builder.b(url);
        final b0 request = builder.a();

        f.e_2 call = sharedClient.a(request);
        call.a(new f.f_2() {
            @Override
            public void a(f.e_2 call, IOException e) {
                if (mustHaveValue) {
                    dlg.dismiss();
                }

                if (callback != null) {
                    callback.onResult(null, false, null, null, mustHaveValue);
                }
                logError(context, request, 0, e.getMessage(), e.getMessage());
            }

            @Override
            public void a(f.e_2 call, d0 response) {
                if (mustHaveValue) {
                    dlg.dismiss();
                }

                try {
                    if (!response.i()) {
                        if (callback != null) {
                            callback.onResult(null, false, null, null, mustHaveValue);
                        }
                        logError(context, request, response.e(), response.j(), "");
                        return;
                    }

                    String contenttype = response.a("Content-Type");
                    if (contenttype != null && contenttype.equalsIgnoreCase("image/jpeg")) {
                        if (callback != null) {
                            callback.onResult(null, true, response.a().b(), null, mustHaveValue);
                        }
                    } else {
                        String result = response.a().f();
                        if (callback != null) {
                            callback.onResult(null, true, result, null, mustHaveValue);
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onResult(null, false, e.getMessage(), null, mustHaveValue);
                    }
                    logError(context, request, response.e(), response.j(), e.getMessage());
                }
            }
        });
    }


}
