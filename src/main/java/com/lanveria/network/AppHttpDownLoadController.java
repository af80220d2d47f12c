/*
 * Starts file downloads by id and relays their progress and outcome to Lua. Each execute builds an
 * HttpDownloadMode, either from a Lua dictionary or from arguments, and puts it in a shared id
 * map. It then starts an HttpDownload, whose thread fetches that mode by id and polls its cancel
 * flag. On the dictionary path the callbacks hop to the Lua thread, and the result callback frees
 * the id before calling the Lua event.
 */
package com.lanveria.network;

import android.util.SparseArray;
import android.widget.Toast;

import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.PublicEvent;

public class AppHttpDownLoadController {

	/**
	 * Maps each active download id to its settings and cancel flag; while an id is here, a new
	 * execute with that id is refused until removeTask frees it.
	 */
	private SparseArray<HttpDownloadMode> downLoadQueue = new SparseArray<HttpDownloadMode>();
	private static AppHttpDownLoadController mController;
	/** download lua host dictonary */
	private static final String HTTP_DOWNLOAD = "http_download";
	private static final String DOWNLOAD_PREFIX = "event_http_download_result";
	private static final String DOWNLOAD_PREFIX_ = "event_http_download_result_";
	private static final String DOWNLOAD_PROGRESS_CALL = "event_http_download_progress";

	/**
	 * getDictName
	 * 
	 * @param downloadId
	 * @return String
	 */
	private String GetDictName(int downloadId) {
		// For example, id 7 gives "http_download7".
		return String.format(HTTP_DOWNLOAD + "%d", downloadId);
	}

	public static AppHttpDownLoadController getInstance() {
		// Created on first use and kept in a static field, so every caller and download thread
		// reaches the same map.
		if (mController == null) {
			mController = new AppHttpDownLoadController();
		}
		return mController;
	}

	/**
	 * onDownloadProgress ,callLuaEvent
	 * 
	 * @param mode
	 * @param percent
	 */
	private void onDownloadProgress(final HttpDownloadMode mode, final int percent) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				// The Lua event name is the task's event with "_progress" appended, so "evt" gives
				// "evt_progress", and the percent goes under the key "progress".
				PublicEvent.getInstance().callLuaEvent(mode.getDownloadEvent() + "_progress", "progress", percent);
			}
		});
	}

	/**
	 * onDownloadResult , call ,result: 1.succeed ,2.canceled ,3.failed
	 * 
	 * @param mode
	 * @param result
	 */
	private void onDownloadResult(final HttpDownloadMode mode, final int result) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				// Removing first frees the id, so the Lua handler called next can start a download
				// with the same id again.
				removeTask(mode.getDownloadId());
				PublicEvent.getInstance().callLuaEvent(mode.getDownloadEvent(), mode.getSaveFilePath(), result);
			}
		});
	}

	/**
	 * execute
	 * 
	 * @param luaDictName
	 * @return void
	 */
	public synchronized void execute(String luaDictName) {
		int downloadId = AppActivity.mActivity.dict_get_int(luaDictName, "id", -1);
		// A missing id reads as -1 and a duplicate is turned into -1, so both return below; only
		// the duplicate shows a toast.
		if (downLoadQueue.indexOfKey(downloadId) != -1) {
			downloadId = -1;
			toastRepeated();
		}
		if (-1 == downloadId) {
			return;
		}

		HttpDownloadMode mode = new HttpDownloadMode();
		mode.setDownloadId(downloadId);
		mode.setDownloadUrl(AppActivity.mActivity.dict_get_string(luaDictName, "downloadUrl"));
		mode.setSaveFilePath(AppActivity.mActivity.dict_get_string(luaDictName, "savePath"));
		// Missing settings fall back to a 10000 ms connect timeout and a 200 ms minimum gap
		// between progress calls.
		mode.setTimeout(AppActivity.mActivity.dict_get_int(luaDictName, "timeout", 10 * 1000));
		mode.setTimerPeriod(AppActivity.mActivity.dict_get_int(luaDictName, "timerPeriod", 200));
		// The event name is read under a key equal to the dictionary's own name.
		mode.setDownloadEvent(AppActivity.mActivity.dict_get_string(luaDictName, luaDictName));
		mode.setIsCanceled(false);
		// The mode must be in the map before the download starts, because the download thread
		// looks it up by id through getTast.
		downLoadQueue.put(downloadId, mode);
		
		HttpDownload download = new HttpDownload();
		download.execute(downloadId, new HttpDownload.DownLoadListener() {

			@Override
			public void onDownloadResult(HttpDownloadMode mode, int result) {
				AppHttpDownLoadController.this.onDownloadResult(mode, result);
			}

			@Override
			public void onDownloadProgress(HttpDownloadMode mode, int percent) {
				AppHttpDownLoadController.this.onDownloadProgress(mode, percent);
			}
		});
	}

	/**
	 * 执行下载任务
	 * 
	 * @param event
	 * @param downloadId
	 * @param downloadUrl
	 * @param savePath
	 * @param listener
	 */
	public synchronized void execute(String event, int downloadId, String downloadUrl, String savePath,
			HttpDownload.DownLoadListener listener) {

		if (downLoadQueue.indexOfKey(downloadId) != -1) {
			downloadId = -1;
			toastRepeated();
		}
		if (-1 == downloadId) {
			return;
		}

		HttpDownloadMode mode = new HttpDownloadMode();
		mode.setDownloadId(downloadId);
		mode.setDownloadUrl(downloadUrl);
		mode.setSaveFilePath(savePath);
		mode.setTimeout(10 * 1000);
		mode.setTimerPeriod(200);
		mode.setDownloadEvent(event);
		mode.setIsCanceled(false);
		downLoadQueue.put(downloadId, mode);
		
		HttpDownload download = new HttpDownload();
		// Here the caller's listener gets the callbacks directly, so nothing removes the task when
		// it ends; the id stays taken until removeTask is called.
		download.execute(downloadId, listener);
	}

	/** Lua calls on the GL thread, which can't show a toast. */
	private void toastRepeated() {
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AppActivity.mActivity, "该下载任务已添加，请勿重复添加", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public HttpDownloadMode getTast(int downloadId) {

		return downLoadQueue.get(downloadId);
	}

	/**
	 * Freeing the id lets a download with the same id be started again; a download still running
	 * for it stops and answers cancel.
	 */
	public void removeTask(int id) {
		HttpDownloadMode mode = downLoadQueue.get(id);
		if (mode != null) {
			mode.setIsCanceled(true);
		}
		downLoadQueue.remove(id);
	}
}
