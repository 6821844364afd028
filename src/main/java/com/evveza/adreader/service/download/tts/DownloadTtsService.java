/*
 * Downloads the offline speech data archive in the background whenever the service is created, by
 * building one TtsDownloadTask for a fixed address and starting it from onCreate. The listener
 * only logs each download event, so the service keeps no progress or result state of its own.
 * onBind returns null, so the service can only be started, not bound.
 */
package com.evveza.adreader.service.download.tts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evveza.adreader.util.DebugLog;

public class DownloadTtsService extends Service {

    String downloadUrl = "https://cdn.example/apks/baidu/OfflineTTSDatFiles.tar.gz";

    private TtsDownloadTask.DownloadListener listener = new TtsDownloadTask.DownloadListener() {
        @Override
        public void onSuccess(TtsDownloadTask task, String filePath) {
            DebugLog.logDebugDefault("ttsDownloadListener onSuccess");
        }

        @Override
        public void onProgress(TtsDownloadTask task, int progress) {
            DebugLog.logDebugDefault("ttsDownloadListener onUpdate progress:" + progress);
        }

        @Override
        public void onFailed(TtsDownloadTask task) {
            DebugLog.logDebugDefault("ttsDownloadListener onFailed");
        }

        @Override
        public void onPaused(TtsDownloadTask task, int lastProgress) {
            DebugLog.logDebugDefault("ttsDownloadListener onPaused");
        }

        @Override
        public void onError(TtsDownloadTask task) {
            DebugLog.logDebugDefault("ttsDownloadListener onError");

        }

        @Override
        public void onCancel(TtsDownloadTask task) {
            DebugLog.logDebugDefault("ttsDownloadListener onCancel");
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startDownload() {
        // A starting progress of 0 is passed, so the first report from start() is 0 percent.
        TtsDownloadTask downloadTask = new TtsDownloadTask(downloadUrl, listener, 0);
        downloadTask.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each creation of the service starts a new task, while later start requests only reach
        // onStartCommand and start nothing.
        startDownload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
