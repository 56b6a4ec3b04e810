// Stand-in for the okhttputils library (OkHttp 2 based): OkHttpUtils.post().url(..).tag(..).build().execute(callback)
// sends a POST through OkHttp 2; the callback parses the response on the network thread and is told the outcome on
// the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

public class OkHttpUtils {

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static class PostFormBuilder {
        private final Request.Builder builder = new Request.Builder();

        public PostFormBuilder url(String url) {
            builder.url(url);
            return this;
        }

        /**
         * Tagged, but there is no cancelTag here to cancel by it, unlike the library.
         */
        public PostFormBuilder tag(Object tag) {
            builder.tag(tag);
            return this;
        }

        public RequestCall build() {
            // The body is always an empty form: this builder has no params or addParams, unlike
            // the library's.
            return new RequestCall(builder.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "")).build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        /**
         * The library's execute also calls onBefore and onAfter around the request; neither exists
         * here.
         */
        public <T> void execute(final Callback<T> callback) {
            client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request req, IOException e) {
                    error(callback, e);
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                        final T result = callback.parseNetworkResponse(response);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(result);
                            }
                        });
                    } catch (Exception e) {
                        error(callback, e);
                    } finally {
                        try {
                            response.body().close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            });
        }

        private void error(final Callback<?> callback, final Exception e) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(request, e);
                }
            });
        }
    }
}
