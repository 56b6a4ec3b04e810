/*
 * Logging facade: the one-argument methods forward with a fixed tag, and every two-argument method
 * has an empty body, so all calls are discarded.
 */
package com.solrotro.downloadlibrary.util;

public class L {
	private static final String TAG = "MultiThreadDownload";
	public static void w(String str){
		w(TAG,str);
	}
	public static void w(String tag,String str){
	}

	public static void e(String tag,String str){
	}

	public static void i(String str){
		i(TAG,str);
	}
	public static void i(String tag,String str){
	}

	public static void d(String str){
		d(TAG,str);
	}
	public static void d(String tag,String str){
	}
}
