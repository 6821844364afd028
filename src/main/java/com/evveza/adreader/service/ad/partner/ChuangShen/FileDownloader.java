package com.evveza.adreader.service.ad.partner.ChuangShen;

import f.b0;
import f.d0;
import f.z;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

 public class FileDownloader {
    public interface DownloadListener2 {
        void onSuccess(File file);

        void onError(Exception e);

        void onProgress(int progress);
    }

    private static FileDownloader instance;

    private final z client = new z();

    public static FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    public void download(String url, final String dir, final String filename, final DownloadListener2 listener) {
        b0.a builder = new b0.a();
        builder.b(url);
        final b0 request = builder.a();

        client.a(request).a(new f.f_2() {
            @Override
            public void a(f.e_2 call, IOException e) {
                listener.onError(e);
            }

            @Override
            public void a(f.e_2 call, d0 response) throws IOException {
                InputStream inputStream = null;
                long total;
                long sum = 0;
                FileOutputStream fos = null;

                byte[] buf = new byte[2048];
                File file = new File(dir);

                if (!file.exists()){
                    file.mkdirs();
                }

                File file2 = new File(file,filename);
                try {
                    inputStream = response.a().a();
                    total = response.a().c();
                    fos = new FileOutputStream(file2);
                    int len ;
                    while ((len = inputStream.read(buf)) != -1) {
                        fos.write(buf, 0, len);

                        sum += len;
                        int progress = (int) (sum * 1.0f / total * 100);
                        listener.onProgress(progress);
                    }
                    fos.flush();
                    listener.onSuccess(file2);

                } catch (Exception e) {
                    listener.onError(e);
                } finally {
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
