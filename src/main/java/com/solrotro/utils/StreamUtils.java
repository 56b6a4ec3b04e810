/*
 * Reads an InputStream fully into a UTF-8 string.
 */
package com.solrotro.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

	/**
	 * 把流读成字符串(UTF-8), 读完关闭
	 */
	public static String StreamToStr(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		// Decoding once at the end avoids splitting a multi-byte character across two 1024-byte
		// chunks.
		return out.toString("UTF-8");
	}
}
