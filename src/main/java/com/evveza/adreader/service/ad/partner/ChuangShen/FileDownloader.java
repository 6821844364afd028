/*
 * Downloads a URL into a file and reports to a DownloadListener2. getInstance lazily creates one
 * shared downloader, whose client routes requests through HostOverride.INTERCEPTOR. download
 * enqueues the call and returns at once. The body is streamed to dir/filename in 2 KB chunks, with
 * progress reported after each chunk, then onSuccess is called; any failure goes to onError.
 */
package com.evveza.adreader.service.ad.partner.ChuangShen;

import okhttp3.Request;
import okhttp3.Response;
import com.evveza.adreader.util.HostOverride;
import okhttp3.OkHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

 public class FileDownloader {
    /**
     * All three callbacks run on OkHttp's background thread, so an implementation that touches
     * views must switch to the main thread itself.
     */
    public interface DownloadListener2 {
        void onSuccess(File file);

        void onError(Exception e);

        void onProgress(int progress);
    }

    private static FileDownloader instance;

    private final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(HostOverride.INTERCEPTOR).build();

    public static FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    public void download(String url, final String dir, final String filename, final DownloadListener2 listener) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        final Request request = builder.build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                listener.onError(e);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                InputStream inputStream = null;
                long total;
                long sum = 0;
                FileOutputStream fos = null;

                byte[] buf = new byte[2048];
                File file = new File(dir);

                // The target directory and any missing parents are created before the file is
                // opened, so a fresh dir path works.
                if (!file.exists()){
                    file.mkdirs();
                }

                File file2 = new File(file,filename);
                try {
                    // A non-2xx status is turned into an IOException so that it reaches onError
                    // through the same catch path as stream errors.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response.code());
                    }
                    inputStream = response.body().byteStream();
                    total = response.body().contentLength();
                    fos = new FileOutputStream(file2);
                    int len ;
                    while ((len = inputStream.read(buf)) != -1) {
                        fos.write(buf, 0, len);

                        sum += len;
                        // Progress is the percentage of bytes written so far: 51200 bytes written
                        // of 204800 gives 25.
                        int progress = (int) (sum * 1.0f / total * 100);
                        listener.onProgress(progress);
                    }
                    fos.flush();
                    listener.onSuccess(file2);

                } catch (Exception e) {
                    listener.onError(e);
                } finally {
                   // Both streams are closed whether the copy succeeded or failed, and errors
                   // during closing are ignored.
                   try {
                       if (inputStream != null) {
                           inputStream.close();
                       }
                       if (fos != null) {
                           fos.close();
                       }
                   } catch (IOException e) {
                   }
                }
            }
        });
    }

}
