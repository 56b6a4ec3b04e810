/*
 * Parses the response body with Gson into the type argument that the concrete subclass gives
 * ResultCallback.
 */
package com.solrotro.utils;

import com.google.gson.Gson;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 用 Gson 把响应解析成子类声明的类型 T
 */
public abstract class ResultCallback<T> extends Callback<T> {

	@Override
	public T parseNetworkResponse(Response response) throws IOException {
		// This requires the direct subclass to name a type, e.g. new ResultCallback<User>() {}
		// yields User. Without a type argument the cast throws.
		Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		return new Gson().fromJson(response.body().string(), type);
	}
}
