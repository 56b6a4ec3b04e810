/*
 * An immutable pair of bytes done and total bytes, with getProgress giving a whole-number percent.
 */
package com.solrotro.downloadlibrary;

/**
 * 保存的下载进度: 已下载字节数(磁盘上的文件长度)和总长度
 */
public class DownloadInfo {
	private long finished;
	private long length;

	public DownloadInfo(long finished, long length) {
		this.finished = finished;
		this.length = length;
	}

	public long getFinished() {
		return finished;
	}

	public long getLength() {
		return length;
	}

	public int getProgress() {
		// Integer division truncates, so 999 of 1000 gives 99. A length of zero or less gives 0
		// instead of dividing. The product is computed in long.
		return length > 0 ? (int) (finished * 100 / length) : 0;
	}
}
