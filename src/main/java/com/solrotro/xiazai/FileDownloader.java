/*
 * Downloads one URL over a single HttpURLConnection into a file in saveDir named after the URL's
 * last path segment. download() streams the response body into that file and reports the running
 * byte total to the listener after each chunk. exit() may be called from another thread to stop
 * the loop early. getFileSize only has a value once download() has read the response headers.
 */
package com.solrotro.xiazai;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载器: 下载 url 到 saveDir (文件名取 url 的最后一段), 通过监听器报告已下载的字节数。
 * threads 只是保留的参数, 这里单线程下载
 */
public class FileDownloader {

    private final String downloadUrl;
    private final File saveFile;
    private int fileSize;
    /**
     * Written by exit() and read by the loop in download(), which may run on different threads;
     * volatile makes the stop visible to the loop.
     */
    private volatile boolean exit;

    public FileDownloader(Context context, String downloadUrl, File saveDir, int threads) {
        this.downloadUrl = downloadUrl;
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        // Takes everything after the last '/', e.g. ".../files/game.apk" gives game.apk. A URL
        // with no '/' gives -1 + 1 = 0, so the whole string becomes the name.
        this.saveFile = new File(saveDir, downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1));
    }

    public int getFileSize() {
        return fileSize;
    }

    /** 退出下载 */
    public void exit() {
        exit = true;
    }

    /** 开始下载, 返回已下载的字节数 */
    public int download(DownloadProgressListener listener) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
        conn.setConnectTimeout(5000);
        // The content length from the headers, or -1 when the server sends none.
        fileSize = conn.getContentLength();
        InputStream in = conn.getInputStream();
        // Without append mode the file is truncated, so every call writes from byte 0 and nothing
        // from an earlier run is kept.
        OutputStream out = new FileOutputStream(saveFile);
        int downloaded = 0;
        try {
            byte[] buffer = new byte[8192];
            int len;
            // exit is checked before each read, so a stop takes effect after at most one more
            // 8192-byte chunk, and the method returns the bytes written up to then.
            while (!exit && (len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                downloaded += len;
                if (listener != null) {
                    listener.onDownloadSize(downloaded);
                }
            }
        } finally {
            // The streams and the connection are closed both after a normal end and when a read or
            // write throws.
            out.close();
            in.close();
            conn.disconnect();
        }
        return downloaded;
    }
}
