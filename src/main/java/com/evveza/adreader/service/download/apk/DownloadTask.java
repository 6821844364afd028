/*
 * Downloads one url into a file on external storage, resuming from the bytes already on disk with
 * an HTTP Range request. start2 launches the transfer on a new thread. pause and cancel only set
 * flags that the copy loop checks before each block, so they take effect at the next read.
 * Progress, pause, cancel, success and failure are reported to the listener, and a failed transfer
 * is retried after 30 seconds through a Handler. The idle flag tells whether a transfer is running
 * and keeps start2 and resume from launching a second one.
 */
package com.evveza.adreader.service.download.apk;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import okhttp3.Request;
import okhttp3.Response;
import com.evveza.adreader.util.HostOverride;
import okhttp3.OkHttpClient;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class DownloadTask {
    public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory()+ File.separator+"downloadPath";


    private boolean paused = false;
    private boolean cancelled = false;
    private DownloadNotification notification;
    private DownloadListener2 listener;
    private String title;
    private String url;
    private String fileName;
    /**
     * True whenever no download thread is running. It is set false at the start of download and
     * back to true in its finally blocks.
     */
    private boolean idle;
    /**
     * The last progress percentage passed to onProgress by notifyProgress. It is seeded from the
     * constructor, so a restored task shows where it left off.
     */
    private int lastProgress = 0;

    public DownloadTask(String url, String title, DownloadListener2 listener, int progress) {
        this.title = title;
        this.url = url;
        // Named by the url's hashCode, so adding the same url again resumes the same file.
        this.fileName = url.hashCode() + ".apk";
        this.listener = listener;
        idle = true;
        lastProgress = progress;
    }


    private void download() {
        idle = false;
        InputStream is = null;
        RandomAccessFile savedFile = null;
        File file = null;
        try {
            long downloadedLength = 0;//记录已下载文件长度
            //取到文件
            File direct = new File(DOWNLOAD_DIR);
            if (!direct.exists()) {
                direct.mkdirs();
            }
            file = new File(DOWNLOAD_DIR, fileName);
            // The length of a partial file is the resume offset; for example, 3,000,000 bytes on
            // disk sends bytes=3000000-.
            if (file.exists()) {
                //如果文件存在的话，得到文件的大小
                downloadedLength = file.length();
            } else {
                //不存在，创建一个新文件
                file.createNewFile();
            }

            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(HostOverride.INTERCEPTOR).build();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.addHeader("RANGE", "bytes=" + downloadedLength + "-");
            Request request = requestBuilder.build();
            // 返回416时认定apk已下载完整
            Response response = client.newCall(request).execute();
            if (response != null) {
                // A 416 response means the requested start lies at or past the end of the
                // resource. The file on disk is then taken as complete, and success is reported
                // without reading a body.
                if (response.code() == 416) {
                    //文件已存在
                    listener.onSuccess(this, file.getAbsolutePath());
                    return;
                }
                if (!response.isSuccessful()) {
                    // An error page is no APK: fail and retry later like a broken connection.
                    response.close();
                    throw new java.io.IOException("HTTP " + response.code());
                }
                if (response.code() == 200) {
                    // 服务器忽略了RANGE，返回完整文件，从头写入
                    downloadedLength = 0;
                }
                is = response.body().byteStream();
                savedFile = null;
                try {

                    //总文件大小
                    long totalLength = downloadedLength + response.body().contentLength();
                    savedFile = new RandomAccessFile(file, "rwd");
                    //跳过已下载的字节
                    savedFile.seek(downloadedLength);
                    byte[] b = new byte[1024 * 16];
                    int total = 0;
                    int len;
                    // Reads at most 14 KiB into the 16 KiB buffer. A block just read is dropped
                    // when a pause or cancel is seen, and the file length stays the resume point
                    // for the next start.
                    while ((len = is.read(b, 0, 1024 * 14)) > 0) {
                        if (cancelled) {
                            listener.onCanceled(this);
                            return;
                        } else if (paused) {
                            listener.onPaused(this, lastProgress);
                            return;
                        } else {
                            total += len;
                            savedFile.write(b, 0, len);
                            // With 3,000,000 bytes resumed and a content length of 7,000,000, the
                            // total is 10,000,000. After 2,000,000 more bytes, the percentage is
                            // 5,000,000 * 100 / 10,000,000 = 50. The product is computed as a
                            // long, so large files do not overflow it.
                            int progress = (int) ((total + downloadedLength) * 100 / totalLength);
                            notifyProgress(progress);
                        }
                    }
                    response.body().close();
                    listener.onSuccess(this, file.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Schedules a restart in 30 seconds, then reports the failure. The service
                    // keeps the task in its list, so the retry can run.
                    retryHandler.sendEmptyMessageDelayed(1, 30000);
                    listener.onFailed(this);
                } finally {
                    idle = true;
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (savedFile != null) {
                            savedFile.close();
                        }
                        // A cancelled download leaves no partial file, so adding the url later
                        // starts from byte 0.
                        if (cancelled) {
                            if (file != null) {
                                file.delete();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                idle = true;
                try {
                    if (cancelled) {
                        if (file != null) {
                            file.delete();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            retryHandler.sendEmptyMessageDelayed(1, 30000);
            listener.onFailed(this);
        } finally {
            idle = true;
            try {
                if (is != null) {
                    is.close();
                }
                if (savedFile != null) {
                    savedFile.close();
                }
                if (cancelled) {
                    if (file != null) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setNotification(DownloadNotification notification) {
        this.notification = notification;
    }

    public DownloadNotification getNotification() {
        return this.notification;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        // Does nothing while a transfer is running, leaving its paused flag as it is.
        if (idle == false) return;
        paused = false;
        start2();
    }

    /**
     * Reports onError and starts nothing when external storage is not mounted. Before the thread
     * starts, it reports lastProgress, so the notification shows the current percentage at once.
     */
    public synchronized void start2() {
        Log.i("test000", "start: " + getTitle());
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            listener.onError(this);
            return;
        }
        if (idle == false) return;
        listener.onProgress(this, lastProgress);
        new Thread(() -> {
            Looper.prepare();
            download();
        }).start();
    }

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * The last progress reported, 0..100.
     */
    public int getProgress() {
        return this.lastProgress;
    }

    /**
     * Whether no download of this task is running now.
     */
    public boolean isIdle() {
        return this.idle;
    }

    /**
     * Limits how often the listener is called. 0 is never reported and 100 always is; other values
     * are reported only when they exceed lastProgress by more than one point. For example, with
     * lastProgress at 10, 11 is skipped, and 12 is reported and stored.
     */
    private void notifyProgress(int progress) {
        if (listener == null) {
            return;
        }
        if (progress == 0) {
            // 进度为0时不回调
        } else if (progress == 100) {
            listener.onProgress(this, 100);
        } else if (progress - lastProgress > 1) {
            lastProgress = progress;
            listener.onProgress(this, progress);
        } else {
            if (paused == true) {
                listener.onPaused(this, progress);
            }
        }
    }

    /**
     * Created with no Looper argument, so it runs on the Looper of the thread that constructs the
     * task. Any message restarts the download when its delay ends.
     */
    private Handler retryHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // A task cancelled while it waited for its retry stays stopped.
            if (!cancelled) {
                start2();
            }
        }

    };

    public interface DownloadListener2 {
        void onSuccess(DownloadTask task, String filePath);
        void onProgress(DownloadTask task, int progress);
        void onFailed(DownloadTask task);
        void onPaused(DownloadTask task, int progress);
        void onError(DownloadTask task);
        void onCanceled(DownloadTask task);
    }

    /**
     * Only sets the flag. A running transfer stops at its next block and deletes the file, and a
     * pending retry is skipped.
     */
    public void cancel() {
        cancelled = true;
    }

}
