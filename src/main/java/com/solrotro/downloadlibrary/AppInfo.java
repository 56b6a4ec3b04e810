/*
 * A Serializable record for one download: display name, image, url, an optional package name, an
 * integer status, percent progress, and the text field downloadPerSize. The three show methods map
 * the same status to labels for different screens. The recommendation button shows the percent
 * while waiting or downloading, the download-manager button names the next action, and the
 * progress text names the state. Codes not listed, such as 0, fall to the default labels.
 */
package com.solrotro.downloadlibrary;

import java.io.Serializable;

/**
 * 下载任务的状态: 0 未下载/已取消, 1 等待, 2 连接失败, 3 下载中, 4 暂停, 5 下载失败, 6 下载完成, 7 已安装
 */
public class AppInfo implements Serializable {
	private String name;
	private String image;
	private String url;
	private String packageName;
	private int status;
	private int progress;
	/**
	 * Stays "" until set, so a display reads empty text rather than null.
	 */
	private String downloadPerSize = "";

	public AppInfo(String name, String image, String url) {
		// The three-argument form leaves packageName null until setPackageName or the
		// four-argument form supplies it.
		this(name, image, url, null);
	}

	public AppInfo(String name, String image, String url, String packageName) {
		this.name = name;
		this.image = image;
		this.url = url;
		this.packageName = packageName;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getUrl() {
		return url;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getDownloadPerSize() {
		return downloadPerSize;
	}

	public void setDownloadPerSize(String downloadPerSize) {
		this.downloadPerSize = downloadPerSize;
	}

	public String showTuiJianYeButtonText() {
		switch (status) {
		case 1:
		// Waiting also shows progress; for example, status 1 with progress 40 shows "40%".
		// Failures 2 and 5 fall to "下载" here, while the manager button shows "重试".
		case 3: return progress + "%";
		case 4: return "继续";
		case 6: return "安装";
		case 7: return "打开";
		default: return "下载";
		}
	}

	public String showXiaZaiGuanLiButtonText() {
		switch (status) {
		case 1: return "等待";
		case 2:
		case 5: return "重试";
		case 3: return "暂停";
		case 4: return "继续";
		case 6: return "安装";
		case 7: return "打开";
		default: return "下载";
		}
	}

	public String showXiaZaiGuanLiJinDuText() {
		switch (status) {
		case 1: return "等待中";
		case 2: return "连接失败";
		case 3: return "下载中";
		case 4: return "已暂停";
		case 5: return "下载失败";
		case 6: return "下载完成";
		case 7: return "已安装";
		default: return "未下载";
		}
	}
}
