/*
 * Callback base with empty defaults, so subclasses override only the outcome they need and super
 * calls do nothing.
 */
package com.solrotro.utils;

import com.squareup.okhttp.Request;

import java.io.IOException;

/**
 * HttpClient 的回调, 都在主线程调用
 */
public class HttpResponseHandler {

	public void onSuccess(String content) {
	}

	public void onFailure(Request request, IOException e) {
	}
}
