/*
 * Wraps two API calls. The recommended list is posted through OkHttpUtils with no parameters and
 * parsed into TuijianYeBean. The download count is posted as JSON through HttpClient.
 */
package com.solrotro.utils;

import android.app.Activity;

import com.solrotro.bean.TuijianYeBean;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HttpUtils {
	//base url
	private final static String base_url = "http://203.0.113.10:8080/ylgames/api/";
	/*
	 *	首页推荐
	 *	
	 */
	public static void ShouyeTuijian(Activity activity,ResultCallback<TuijianYeBean> callback){
		// The activity tag groups this request with that activity's other requests.
		OkHttpUtils
		.post()
		.url(base_url + "app/recommend/list")
		.tag(activity)
		.build()
		.execute(callback);
	}
	
	/**
	 * 下载量加一
	 * @param packageName 包名
	 * @param versionCode app版本号
	 */
	public static void xiazaijilu(String packageName , String versionCode){
		Map<String, String> maps = new HashMap<>();
		maps.put("packageName", packageName);
		maps.put("versionCode", versionCode);
		String jsons = JsonUtils.toJson(maps);
		// Sends package name and version code once; the response is ignored and failures are not
		// retried.
		HttpClient.postUrlencoded("http://api.games.example:8080/ylgames/api/app/download", jsons, new HttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Request request, IOException e) {
				super.onFailure(request, e);
			}
			
		});
	}

}
