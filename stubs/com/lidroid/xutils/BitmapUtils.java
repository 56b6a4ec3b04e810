// Stand-in for xUtils 2's BitmapUtils: shows the loading image, fetches the URL's image on a background thread
// (HttpURLConnection + BitmapFactory) and sets it, or the load-failed image, on the main thread. No caching.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {

    private final Context context;
    private Drawable loadingImage, failedImage;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public void configDefaultLoadingImage(Drawable drawable) {
        loadingImage = drawable;
    }

    public void configDefaultLoadFailedImage(Drawable drawable) {
        failedImage = drawable;
    }

    public <T extends View> void display(final T container, final String uri) {
        show(container, loadingImage);
        final Handler main = new Handler(Looper.getMainLooper());
        // One new thread per call; the library runs loads on a bounded pool.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
                    try (InputStream in = conn.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Drawable result = bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : failedImage;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A view reused for another URI still gets this older image if it lands
                        // late; the library tracks each view's task and drops stale ones.
                        show(container, result);
                    }
                });
            }
        }).start();
    }

    private static void show(View view, Drawable drawable) {
        if (drawable == null) return;
        if (view instanceof ImageView) ((ImageView) view).setImageDrawable(drawable);
        else view.setBackground(drawable);
    }
}
