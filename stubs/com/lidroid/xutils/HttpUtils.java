// Stand-in for xUtils 2's HttpUtils: download(url, target, callback) streams the URL to the target file on a
// background thread (HttpURLConnection) and reports progress, success and failure on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    /**
     * Returns nothing, where the library hands back an HttpHandler that can cancel the download.
     */
    public void download(final String url, final String target, final RequestCallBack<File> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(target);
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        if (conn.getResponseCode() / 100 != 2) throw new IOException("HTTP " + conn.getResponseCode());
                        final long total = conn.getContentLength();
                        file.getParentFile().mkdirs();
                        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                            byte[] buf = new byte[8192];
                            long current = 0, reported = 0;
                            for (int n; (n = in.read(buf)) != -1; ) {
                                out.write(buf, 0, n);
                                current += n;
                                // Progress goes out at each 1% of the length (every chunk when it
                                // is unknown: -1 / 100 gives 0), where the library paces onLoading
                                // by time.
                                if (current - reported >= total / 100 || current == total) {
                                    reported = current;
                                    final long now = current;
                                    main.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callBack.onLoading(total, now, false);
                                        }
                                    });
                                }
                            }
                        }
                    } finally {
                        conn.disconnect();
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<File>(file));
                        }
                    });
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(new HttpException(e), e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }
}
