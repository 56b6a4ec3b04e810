/*
 * Callback a download uses to report its current downloaded size as an int.
 */
package com.solrotro.xiazai;

public interface DownloadProgressListener {
	public void onDownloadSize(int size);
}
