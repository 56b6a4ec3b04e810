/*
 * Runs resumable single-stream HTTP downloads keyed by url on three daemon threads, and keeps a
 * JSON download log in preferences. download registers a Task in the concurrent map, so a url
 * cannot run twice, reports status 1, and queues the task. The Task resumes with a Range request
 * when the file on disk is shorter than the saved total, streams to the file, and reports its
 * final status once. pause and cancel only set a flag, which the Task reads between reads. Before
 * init, every preference read finds nothing.
 */
package com.solrotro.downloadlibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.solrotro.downloadlibrary.util.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理: 以url为标记的单线程断点续传下载(HTTP Range, 已下载部分即磁盘上的文件),
 * 下载进度和下载记录保存在SharedPreferences "download_log"中
 */
public class DownloadManager {
	/**
	 * Computed from external storage when the class loads; download itself writes to whatever File
	 * the caller passes.
	 */
	public static final String SAVE_PATH = Environment.getExternalStorageDirectory() + "/yuliang/";

	private static final DownloadManager instance = new DownloadManager();
	/**
	 * Static and set only by init; sp() returns null until then.
	 */
	private static Context context;

	/**
	 * One entry per active url. A Task removes itself with remove(url, this), so an older task
	 * finishing never removes a newer one for the same url.
	 */
	private final Map<String, Task> tasks = new ConcurrentHashMap<String, Task>();
	/**
	 * At most three downloads run at once, and the rest wait in the queue having already reported
	 * status 1. Daemon threads do not keep the process alive.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "download");
		t.setDaemon(true);
		return t;
	});

	/** status: 1 等待, 3 下载中, 4 暂停, 5 失败, 6 完成, 0 取消 */
	public interface CallBack {
		/**
		 * finished and length are in bytes, and length is -1 when the total is unknown.
		 */
		void onStatus(int status, long finished, long length);
	}

	public static DownloadManager getInstance() {
		return instance;
	}

	public void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	private SharedPreferences sp() {
		return context == null ? null : context.getSharedPreferences("download_log", Context.MODE_PRIVATE);
	}

	public void download(String url, File file, CallBack callBack) {
		// A null url, or a url already running or queued, is ignored, and that callBack never
		// hears anything.
		if (url == null || tasks.containsKey(url)) {
			return;
		}
		Task task = new Task(url, file, callBack);
		tasks.put(url, task);
		DownloadInfo info = getDownloadProgress(url);
		// Lets a UI show earlier progress while queued; for example, 3145728 bytes on disk with a
		// saved total of 10485760 reports onStatus(1, 3145728, 10485760).
		callBack.onStatus(1, info == null ? 0 : info.getFinished(), info == null ? -1 : info.getLength());
		executor.execute(task);
	}

	public void pause(String url) {
		Task task = url == null ? null : tasks.get(url);
		if (task != null) {
			// The Task reports status 4 after its current read returns. The file and the saved
			// total stay, so a later download resumes.
			task.stop(4);
		}
	}

	public void pauseAll() {
		for (Task task : tasks.values()) {
			task.stop(4);
		}
	}

	public void cancel(String url) {
		Task task = url == null ? null : tasks.get(url);
		if (task != null) {
			// Status 0 makes the Task clear saved progress again when it ends. The file itself is
			// not deleted, and delete runs even when nothing is running.
			task.stop(0);
		}
		delete(url);
	}

	public boolean isRunning(String url) {
		// True from download until the Task removes itself, including while it waits in the queue.
		return url != null && tasks.containsKey(url);
	}

	/** 保存的进度, 没有时为null */
	public DownloadInfo getDownloadProgress(String url) {
		SharedPreferences sp = sp();
		if (sp == null || !sp.contains("n:" + url)) {
			return null;
		}
		// finished is the current length of the file at the saved path, not a stored counter, so a
		// missing file counts as 0 bytes. Keys "n:" hold the total and "f:" the path.
		return new DownloadInfo(new File(sp.getString("f:" + url, "")).length(), sp.getLong("n:" + url, 0));
	}

	/** 删除保存的进度 */
	public void delete(String url) {
		SharedPreferences sp = sp();
		if (sp != null) {
			sp.edit().remove("n:" + url).remove("f:" + url).commit();
		}
	}

	/* ---------------- 下载记录 ---------------- */

	public synchronized List<AppInfo> getAllInfo() {
		List<AppInfo> list = new ArrayList<AppInfo>();
		JSONArray log = readLog();
		for (int i = 0; i < log.length(); i++) {
			JSONObject o = log.optJSONObject(i);
			// With null as the default, a missing packageName reads back as null rather than "".
			list.add(new AppInfo(o.optString("name"), o.optString("image"), o.optString("url"), o.optString("packageName", null)));
		}
		return list;
	}

	public synchronized boolean existsIndownloadlog(String url) {
		return indexOf(readLog(), url) >= 0;
	}

	public synchronized void insertTodownloadlog(AppInfo info) {
		JSONArray log = readLog();
		// A url already in the log is not added again, and its first entry stays unchanged.
		if (indexOf(log, info.getUrl()) < 0) {
			try {
				log.put(new JSONObject().put("name", info.getName()).put("image", info.getImage())
						.put("url", info.getUrl()).put("packageName", info.getPackageName()));
			} catch (JSONException e) {
				return;
			}
			saveLog(log);
		}
	}

	public synchronized void updateTodownloadlog(String url, String packageName) {
		JSONArray log = readLog();
		int i = indexOf(log, url);
		// A null packageName is ignored rather than clearing the stored one.
		if (i >= 0 && packageName != null) {
			try {
				log.optJSONObject(i).put("packageName", packageName);
			} catch (JSONException e) {
				return;
			}
			saveLog(log);
		}
	}

	public synchronized void deleteAppInfoFromDownloadlog(String url) {
		JSONArray log = readLog();
		int i = indexOf(log, url);
		if (i >= 0) {
			log.remove(i);
			saveLog(log);
		}
	}

	private JSONArray readLog() {
		SharedPreferences sp = sp();
		try {
			// A stored value that cannot be parsed gives an empty log, which the next save
			// overwrites.
			return new JSONArray(sp == null ? "[]" : sp.getString("log", "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	private void saveLog(JSONArray log) {
		SharedPreferences sp = sp();
		if (sp != null) {
			sp.edit().putString("log", log.toString()).commit();
		}
	}

	private static int indexOf(JSONArray log, String url) {
		for (int i = 0; i < log.length(); i++) {
			// The first exact url match wins.
			if (log.optJSONObject(i).optString("url").equals(url)) {
				return i;
			}
		}
		return -1;
	}

	/* ---------------- 下载任务 ---------------- */

	private class Task implements Runnable {
		final String url;
		final File file;
		final CallBack callBack;
		/**
		 * -1 means keep running; any value of 0 or more is the status to report when stopping.
		 * volatile, so the download thread sees the write made by pause or cancel.
		 */
		volatile int stopStatus = -1;

		Task(String url, File file, CallBack callBack) {
			this.url = url;
			this.file = file;
			this.callBack = callBack;
		}

		/** 只设标记, 下载线程在下一次读取后停止(在调用线程上disconnect会等正在阻塞的读取返回) */
		void stop(int status) {
			stopStatus = status;
		}

		public void run() {
			DownloadInfo info = getDownloadProgress(url);
			long length = info == null ? -1 : info.getLength();
			long finished = info == null ? 0 : info.getFinished();
			int status;
			HttpURLConnection conn = null;
			try {
				// Resumes only when a total was saved and the file exists and is shorter than it.
				// For example, 4000 of 10000 bytes gives start 4000 and "bytes=4000-"; a file as
				// long as the total or longer restarts at 0.
				long start = info != null && file.exists() && file.length() < length ? file.length() : 0;
				// If stopped while still queued, no connection is made and the stop status is
				// reported.
				if (stopStatus < 0) {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					if (start > 0) {
						conn.setRequestProperty("Range", "bytes=" + start + "-");
					}
					int code = conn.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						// The server sent the whole body instead of a range, so the file is
						// rewritten from the start instead of appended to.
						start = 0;
					} else if (code != HttpURLConnection.HTTP_PARTIAL) {
						// Any other code becomes failure status 5.
						throw new IOException("HTTP " + code);
					}
					long size = conn.getContentLengthLong();
					// With 206, Content-Length counts only the remaining bytes, so 4000 + 6000
					// gives a total of 10000. An unknown size leaves -1.
					length = size < 0 ? -1 : start + size;
					if (length > 0) {
						// Saved before any byte is written so a pause or a failure can resume
						// later. An unknown length saves nothing, so that download always
						// restarts.
						sp().edit().putString("f:" + url, file.getPath()).putLong("n:" + url, length).commit();
					}
					file.getParentFile().mkdirs();
					finished = start;
					InputStream in = conn.getInputStream();
					// Appends only when resuming; otherwise the file is truncated.
					OutputStream out = new FileOutputStream(file, start > 0);
					try {
						byte[] buffer = new byte[8192];
						long last = 0;
						int n;
						// The flag is tested before each read, so a stop takes effect after at
						// most one more read or the 15-second read timeout.
						while (stopStatus < 0 && (n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							finished += n;
							// last starts at 0, so the first chunk always reports; after that
							// there is at most one status 3 per 500 ms.
							if (System.currentTimeMillis() - last >= 500) {
								last = System.currentTimeMillis();
								callBack.onStatus(3, finished, length);
							}
						}
					} finally {
						out.close();
						in.close();
					}
				}
				// A stop requested after the last byte still reports the stop status, not 6.
				if (stopStatus >= 0) {
					status = stopStatus;
				} else if (length >= 0 && finished != length) {
					throw new IOException("incomplete: " + finished + "/" + length);
				} else {
					// Saved progress is cleared, so a later download of the same url starts from
					// zero.
					delete(url);
					length = finished;
					status = 6;
				}
			} catch (Exception e) {
				L.e("DownloadManager", url + " " + e);
				// An exception thrown during a stop reports the stop status instead of 5.
				status = stopStatus >= 0 ? stopStatus : 5;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			if (status == 0) {
				// Clears progress again because this run may have saved a total after cancel's own
				// delete.
				delete(url);
			}
			// Removed before the final callback, so a callback that calls download for the same
			// url is accepted.
			tasks.remove(url, this);
			callBack.onStatus(status, finished, length);
		}
	}
}
