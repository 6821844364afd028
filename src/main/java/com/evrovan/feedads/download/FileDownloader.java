/*
 * Fetches a URL into memory through NetRequests and writes the whole body to a file under the
 * app's external Downloads directory. It reports either the File or an error message to a
 * FileDownloadCallback. downloadFile builds and creates the directory, fetchFile issues the tagged
 * GET, and saveFile writes the bytes. All requests share TAG, so cancelRequests aborts every
 * pending download from this class at once.
 */
package com.evrovan.feedads.download;

import android.content.Context;
import android.os.Environment;

import com.evrovan.feedads.data.loader.NetRequests;
import com.evrovan.feedads.data.loader.net.AdError;
import com.evrovan.feedads.data.loader.net.Listeners;
import com.evrovan.feedads.data.loader.net.Response;
import com.evrovan.feedads.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;

public class FileDownloader {

    /**
     * Tag shared by every request from this class; cancelRequests matches on it.
     */
    private static final String TAG = "SOGOU_DOWNLOADUTIL";

    /*
     * 保存文件
     */
    private static File saveFile(byte[] body, String dirName, String fileName) {
        FileOutputStream out = null;
        // The directory must already exist. Any write failure returns null, which fetchFile turns
        // into onError.
        File file = new File(dirName, fileName);
        try {
            out = new FileOutputStream(file);
            out.write(body);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != out) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static void downloadFile(Context context, String url,
                                    final String dirName, final String fileName,
                                    final FileDownloadCallback callback) {
        try {

            // dirName is appended to the path as-is, so it should begin with a separator. For
            // example, "/img" gives .../Download/img. If getExternalFilesDir returns null, the
            // catch absorbs it and the callback is never called.
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + dirName);
            if (!file.exists()) {
                file.mkdirs();
            }
            fetchFile(url, file.getAbsolutePath(), fileName, callback);
        } catch (Exception e) {
            LogUtil.log(e);
            LogUtil.report(e);
        }

    }

    /*
     * 从网络链接获取文件并生成实体
     */
    private static void fetchFile(final String url, final String dirName,
                                  final String fileName, final FileDownloadCallback callback) {

        NetRequests.sendGetRequest(url, new Listeners.SuccessListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                try {
                    File file = FileDownloader.saveFile(
                            response.data, dirName, fileName);
                    if (file != null) {
                        // callback is invoked without a null check, so it must not be null.
                        callback.onSuccess(file);
                    } else {
                        callback.onError("下载文件异常");
                    }
                } catch (Exception e) {
                    // A throw from inside onSuccess also lands here, so a callback can receive
                    // both onSuccess and onError for one download.
                    callback.onError("下载文件异常");
                    LogUtil.logError(e);
                }
            }
        }, new Listeners.ErrorListener() {
            @Override
            public void onError(AdError error) {
                LogUtil.logError(error);
                callback.onError("下载文件异常");
            }
        }, TAG);

    }

    public static void cancelRequests() {
        NetRequests.cancelRequests(TAG);
    }

    /**
     * onError always receives the same generic message; the real cause appears only in the log.
     */
    public interface FileDownloadCallback {
        void onSuccess(File file);
        void onError(String errorMsg);
    }

}
