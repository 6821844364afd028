/*
 * Polls DownloadManager for each tracked download every 500 ms on that download's own Timer thread
 * and reports an integer percentage to its callback. A single process-wide instance keeps a map
 * from download id to its timer, task and callback. startTracking adds an entry; stopTracking
 * cancels both the timer and the task, sends a final 100 and removes the entry. The map is a plain
 * HashMap with no locking, and callbacks run on the timer threads, not the UI thread.
 */
package com.evrovan.feedads.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadProgressTracker {
    /**
     * Keyed by DownloadManager id; a second startTracking for the same id overwrites the stored
     * entry.
     */
    private Map<Long, ProgressEntry> tasks = new HashMap<Long, ProgressEntry>();

    private static class ProgressEntry {
        Timer timer;
        TimerTask timerTask;
        ApkDownloader.DownloadCallback callback;
    }

    private DownloadProgressTracker() {
    }

    /**
     * Holder idiom: class initialization creates the instance once, on the first getInstance call,
     * with thread safety given by the JVM.
     */
    private static class InstanceHolder {
        private static DownloadProgressTracker instance = new DownloadProgressTracker();
    }

    public static DownloadProgressTracker getInstance() {
        return InstanceHolder.instance;
    }

    public void startTracking(final Context c, final long downloadId, final ApkDownloader.DownloadCallback callback) {
        ProgressEntry entry = new ProgressEntry();
        entry.timer = new Timer();
        entry.callback = callback;
        final ProgressEntry finalEntry = entry;
        entry.timerTask = new TimerTask() {
            public void run() {
                // Example: 2,500,000 of 10,000,000 bytes gives 25.0, reported as 25. The int cast
                // truncates, so 99.9 reports 99.
                double[] myTmpDownload = DownloadProgressTracker.this.queryProgress(c, downloadId);
                double currentSize = myTmpDownload[0];
                double totalSize = myTmpDownload[1];
                double now_precent = currentSize * 100.0D / totalSize;
                int now_precent_int = (int) now_precent;
                finalEntry.callback.onProgress(now_precent_int);
            }
        };
        // First poll after 500 ms, then one every 500 ms until cancelled.
        entry.timer.schedule(entry.timerTask, 500L, 500L);
        this.tasks.put(downloadId, entry);
    }

    public void stopTracking(long downloadId) {
        if (!this.tasks.containsKey(downloadId)) {
            return;
        }
        ProgressEntry entry = this.tasks.get(downloadId);
        TimerTask timerTask = entry.timerTask;
        if (timerTask != null) {
            timerTask.cancel();
        }
        Timer timer = entry.timer;
        if (timer != null) {
            timer.cancel();
        }
        ApkDownloader.DownloadCallback callback = entry.callback;
        if (null != callback) {
            // The final 100 is sent on stop regardless of how far the download actually got.
            callback.onProgress(100);
        }
        this.tasks.remove(downloadId);
    }

    private double[] queryProgress(Context ctx, long downloadId) {
        // Layout is bytes so far, total size, status. The -1 defaults remain when no row matches
        // the id.
        double[] progress = new double[]{-1.0D, -1.0D, 0.0D};
        Cursor cursor = null;
        DownloadManager downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = (new DownloadManager.Query()).setFilterById(downloadId);
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                progress[0] = cursor.getDouble(cursor.getColumnIndexOrThrow(
                        "bytes_so_far"));
                progress[1] = cursor.getDouble(cursor.getColumnIndexOrThrow(
                        "total_size"));
                progress[2] = cursor.getDouble(cursor.getColumnIndex("status"));
            }
        } finally {
            // The cursor is closed even when getColumnIndexOrThrow throws for a missing column.
            if (cursor != null) {
                cursor.close();
            }
        }
        return progress;
    }
}
