/*
 * Downloads an APK in the background and shows its progress on a button and in a notification,
 * then opens the system installer when it finishes. A constructor call must come first, because it
 * sets the static context and button that start relies on; all other state is static as well.
 * start checks external storage, builds the notification and launches a DownloadTask thread, which
 * runs a FileDownloader that reports through downloadProgressListener. That listener posts
 * PROCESSING messages to UIHandler, which updates the UI; an exception posts FAILURE instead. stop
 * reaches the running loader through the static task.
 */
package com.solrotro.xiazai;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.solrotro.yuliang.R;

import java.io.File;

public class Downloader {

    private static final int PROCESSING = 1;
    private static final int FAILURE = -1;
    private static Context context;

    /**
     * Overwrites the shared static context and button, so the most recently constructed
     * Downloader's values are used by every later start and handler message.
     */
    public Downloader(Context context, Button download){
        Downloader.context = context;
        Downloader.download = download;
    }

    public static void stop() {
        exit();
    }

    public final static int NOTIFICATION_ID_3 = 3;
    private static FileDownloader loader;
    private static Button download;
    private static String paths;
    private static File file = null;
    private static DownloadTask task;
    private static NotificationManager nm = null;
    private static Notification n = null;
    private static RemoteViews view = null;
    private static Handler handler = new UIHandler();

    public static void start(String path) {
        paths = path;
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The button is disabled up front and is re-enabled only by the completion and FAILURE
        // handling in UIHandler.
        download.setEnabled(false);
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            File savDir = Environment.getExternalStorageDirectory();
             // Files are saved under a yuliang folder on external storage; this same File is later
             // joined with getFilePath(paths) to locate the downloaded file.
             file = new File(savDir+"/yuliang");
            // The request gets an .apk suffix, while paths keeps the bare value that is later used
            // to build the name passed to openFile.
            download(path + ".apk", file);
            n = new Notification();
            n.icon = R.drawable.image_logo;
            n.tickerText = "下载";
            n.when = System.currentTimeMillis();

            view = new RemoteViews(context.getPackageName(), R.layout.download_layout);

            view.setImageViewResource(R.id.notiicon, R.drawable.image_logo);
            n.contentView = view;
        } else {
            Toast.makeText(context, "没有SD卡", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * The null checks make stop a no-op before any download has started.
     */
    private static void exit() {
        if (task != null)
            task.exit();
    }

    private static void download(String path, File savDir) {
        task = new DownloadTask(path, savDir);
        new Thread(task).start();
    }

    private static String getFilePath(String url) {
        return url.substring(url.lastIndexOf("/"), url.length());
    }

    private static DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {

        @Override
        public void onDownloadSize(int size) {
            // Wraps the size in a PROCESSING message under the key "size", so UIHandler applies it
            // on the handler's thread rather than on the download thread.
            Message msg = new Message();
            msg.what = PROCESSING;
            msg.getData().putInt("size", size);
            handler.sendMessage(msg);
        }


    };

    private static final class DownloadTask implements Runnable {
        private String path;
        private File saveDir;

        public DownloadTask(String path, File saveDir) {
            this.path = path;
            this.saveDir = saveDir;
        }

        /**
         * 退出下载
         */
        public void exit() {
            // loader is the static FileDownloader assigned in run; until run assigns it, this does
            // nothing.
            if (loader != null)
                loader.exit();
        }

        @Override
        public void run() {
            // Any exception from building or running the FileDownloader becomes a FAILURE message,
            // which shows an error toast and re-enables the button.
            try {
                loader = new FileDownloader(context, path, saveDir, 3);
                loader.download(downloadProgressListener);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(FAILURE));
            }
        }
    }

    private static final class UIHandler extends Handler {
        public UIHandler() {
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROCESSING: // 更新进度
                    // Percent done: a size of 512 against a file size of 2048 gives 0.25, so
                    // result is 25; the float casts keep integer division from truncating the
                    // ratio to 0.
                    float num = (float) msg.getData().getInt("size") / (float) loader.getFileSize();
                    int result = (int) (num * 100);
                    // Exact equality with the file size marks completion; the follow-up work runs
                    // on a separate thread so that the 2 second sleep does not block this handler.
                    if (msg.getData().getInt("size") == loader.getFileSize()) {
                        Toast.makeText(context, "下载完成", Toast.LENGTH_LONG).show();
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                File files = new File(file+getFilePath(paths));
                                openFile(files);
                                nm.cancelAll();
                                // The button is changed through handler.post so the update runs on
                                // the handler's thread instead of this worker thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        download.setEnabled(true);
                                    }
                                });
                            }
                        }.start();
                    }
                    // This also runs on the completion message, so the last update shows 100%.
                    download.setText("正在下载" + result+"%");
                    view.setTextViewText(R.id.textView1_desc, "正在下载" + result+"%");
                    // The bar's maximum is the file size and its progress is the raw size, so no
                    // percentage conversion is needed; false keeps the bar determinate.
                    view.setProgressBar(R.id.progressBar1, loader.getFileSize(), msg.getData().getInt("size"), false);
                    nm.notify(NOTIFICATION_ID_3, n);
                    break;
                case FAILURE: // 下载失败
                    Toast.makeText(context, "下载出错", Toast.LENGTH_LONG).show();
                    download.setEnabled(true);
                    break;
            }
        }
    }

    private static void openFile(File file){
        Log.e("OpenFile", file.getName());

        Intent intent = new Intent();
        // Required because context may not be an Activity, and starting an activity from a
        // non-Activity context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // The APK MIME type routes the file to the package installer.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

        context.startActivity(intent);
    }

}
