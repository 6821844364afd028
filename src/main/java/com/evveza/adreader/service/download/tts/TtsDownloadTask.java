/*
 * Downloads one file over HTTP into a folder on external storage, resuming from the bytes already
 * saved and trying again after an exception. start() checks that storage is mounted and that no
 * download is running, then runs downloadFile() on a new thread. That thread sends a Range
 * request, appends the body through a RandomAccessFile and reports to the DownloadListener. The
 * finished flag is cleared when a download begins and set again in the finally block, and it is
 * the only guard against overlapping runs.
 */
package com.evveza.adreader.service.download.tts;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evveza.adreader.util.HostOverride;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class TtsDownloadTask {

    private static final String downloadDir = Environment.getExternalStorageDirectory() + File.separator + "downloadTTSPath";
    private String url;
    private String fileName;
    private DownloadListener listener;
    private boolean paused = false;
    private boolean cancelled = false;
    private int lastProgress = 0;
    private boolean finished;

    public TtsDownloadTask(String url, DownloadListener listener, int lastProgress) {
        this.url = url;
        // Hashing the URL gives the same file name on every run, so a later task for that URL
        // resumes that file; a negative hash yields a name such as -123.tar.gz.
        this.fileName = url.hashCode() + ".tar.gz";
        this.listener = listener;
        // Starting true lets the first start() through.
        this.finished = true;
        this.lastProgress = lastProgress;
    }


    private void downloadFile() {
        finished = false;
        InputStream is = null;
        RandomAccessFile savedFile = null;
        File file = null;
        try {
            long downloadLength = 0;

            //获取下载文件夹
            File f = new File(downloadDir);
            if (!f.exists()) {
                f.mkdir();
            }

            //获取下载连接文件
            file = new File(downloadDir, fileName);

            //若下载文件已存在
            if (file.exists()) {
                //获取文件大小
                downloadLength = file.length();
            } else {
                file.createNewFile();
            }

            //打开连接并生成连接对象
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(HostOverride.INTERCEPTOR).build();
            // With 5000 bytes already saved the header reads bytes=5000-, and with a new empty
            // file it reads bytes=0-.
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("RANGE", "bytes=" + downloadLength + "-")
                    .build();
            Response response = client.newCall(request).execute();
            if (response != null) {
                // HTTP 416 means the requested range starts at or past the end, which is taken to
                // mean the file is already complete.
                if (response.code() == 416) {
                    listener.onSuccess(this, file.getAbsolutePath());
                    return;
                }
                // An error answer is no part of the file: it fails and is tried again later.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("HTTP " + response.code());
                }
                is = response.body().byteStream();
                // A server that ignores the range sends the whole file again (200, not 206): it
                // is then written from the start instead of after the saved part.
                if (downloadLength > 0 && response.code() != 206) {
                    downloadLength = 0;
                }

                //获取下载文件大小
                long contentLength = downloadLength + response.body().contentLength();

                // Mode rwd writes each chunk's content to the device before write returns, and
                // setLength drops any bytes past the resume point, or the whole file when the
                // range was ignored. Example of the total size: 1000 bytes saved plus a body of
                // 9000 gives 10000.
                savedFile = new RandomAccessFile(file, "rwd");
                savedFile.setLength(downloadLength);
                savedFile.seek(downloadLength);

                byte[] b = new byte[1024 << 4];
                int total = 0;
                int len = 0;
                // Each read takes at most 14336 bytes of the 16384-byte buffer, and cancel and
                // pause are checked once per chunk, before that chunk is written.
                while ((len = is.read(b, 0, b.length - 2048)) > 0) {
                    if (cancelled) {
                        listener.onCancel(this);
                        return;
                    } else if (paused) {
                        listener.onPaused(this, lastProgress);
                        return;
                    } else {
                        total += len;
                        savedFile.write(b, 0, len);
                        //计算已下载进度,上报下载进度
                        int progress = (int) (((long) total + downloadLength) * 100 / contentLength);
                        // Continuing the example, after 4000 new bytes the progress is (4000 +
                        // 1000) * 100 / 10000 = 50.
                        reportProgress(progress);
                    }
                }
                response.body().close();
                listener.onSuccess(this, file.getAbsolutePath());
            }


        } catch (Exception e) {
            e.printStackTrace();
            // The handler belongs to the thread that built the task, so the retry runs start() on
            // that thread; by then the finally block has reset finished.
            handler.sendEmptyMessageDelayed(1, 30000);
            listener.onFailed(this);
        } finally {
            finished = true;
            try {
                if (is != null) {
                    is.close();
                }
                if (savedFile != null) {
                    savedFile.close();
                }
                // A cancelled download deletes its partial file, so the next start begins at zero.
                if (cancelled && file != null) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // 失败后延时重试
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            start();
        }
    };

    public synchronized void start() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            listener.onError(this);
            return;
        }
        if (!finished) return;
        listener.onProgress(this, lastProgress);
        new Thread(() -> {
            Looper.prepare();
            downloadFile();
        }).start();
    }

    /**
     * 上报下载进度
     */
    private void reportProgress(int progress) {
        if (listener == null) return;
        if (progress == 0) return;
        // Reports go out only in steps of more than one percent: with lastProgress 10, a progress
        // of 11 is dropped, while 12 is reported and stored. A progress of 100 always goes out,
        // and 0 never does.
        if (progress == 100) {
            listener.onProgress(this, 100);
        } else if (progress - lastProgress > 1) {
            lastProgress = progress;
            listener.onProgress(this, progress);
        } else if (paused) {
            listener.onPaused(this, progress);
        }
    }


    public interface DownloadListener {
        void onSuccess(TtsDownloadTask task, String filePath);

        void onProgress(TtsDownloadTask task, int progress);

        void onFailed(TtsDownloadTask task);

        void onPaused(TtsDownloadTask task, int lastProgress);

        void onError(TtsDownloadTask task);

        void onCancel(TtsDownloadTask task);
    }
}
