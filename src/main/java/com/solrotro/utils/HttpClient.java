/*
 * Sends form-encoded POST requests through one shared OkHttpClient. The top-level keys of the JSON
 * string become form fields, and the call runs asynchronously. Both outcomes are posted to the
 * main thread through a Handler on the main Looper.
 */
package com.solrotro.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;

/**
 * 异步 POST (form-urlencoded), json 的每个键作为一个表单字段; 回调在主线程
 */
public class HttpClient {

	private static final OkHttpClient client = new OkHttpClient();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void postUrlencoded(String url, String json, final HttpResponseHandler responseHandler) {
		FormEncodingBuilder form = new FormEncodingBuilder();
		// Null, empty or unparsable JSON sends an empty form. Values go through optString, so
		// nested objects are sent as their JSON text.
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject object = new JSONObject(json);
				Iterator<String> keys = object.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					form.add(key, object.optString(key));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Request request = new Request.Builder().url(url).post(form.build()).build();
		client.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(final Request request, final IOException e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						responseHandler.onFailure(request, e);
					}
				});
			}

			@Override
			public void onResponse(Response response) {
				try {
					// The body is read here on OkHttp's callback thread, so the main thread never
					// blocks on it, and a read error is routed to onFailure. The HTTP status is
					// not checked.
					final String body = response.body().string();
					handler.post(new Runnable() {
						@Override
						public void run() {
							responseHandler.onSuccess(body);
						}
					});
				} catch (IOException e) {
					onFailure(response.request(), e);
				}
			}
		});
	}
}
