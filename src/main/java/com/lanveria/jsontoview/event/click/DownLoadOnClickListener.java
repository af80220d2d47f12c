/*
 * Downloads a file whose URL is stored on the clicked view and swaps the dialog's widgets between
 * idle, progress and finished states. Click resolves five widgets by tag from param, switches them
 * to the progress state and hands the progress widgets plus a callback to down. Down names the
 * file, starts a DownloadTask and stops the task when the dialog closes. The file field links down
 * to the finish button, which opens the saved file for installation.
 */
package com.lanveria.jsontoview.event.click;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanveria.R;
import com.lanveria.jsontoview.cache.MD5FileName;
import com.lanveria.jsontoview.event.base.BaseOnClickListener;
import com.lanveria.jsontoview.task.DownloadTask;
import com.lanveria.jsontoview.util.L;
import com.solmelor.data.StaticParameter;

import java.io.File;

public class DownLoadOnClickListener extends BaseOnClickListener {
	private static final String TAG = "DownLoadOnClickListener";
	/**
	 * Set by down and read later by the finish button's click handler.
	 */
	private File file;

	@Override
	public void Click(View v) {
		String downloadProgreesTextView = null;
		String downloadBtn = null;
		String progressTextView = null;
		String progressBar = null;
		String finishBtn = null;
		String downloadUrl = null;
		try {
			// param lists five tags:
			// "promptText|downloadButton|progressText|progressBar|finishButton". A null or shorter
			// param is caught and logged, and the unmatched names stay null.
			String[] strs = param.split("\\|");
			downloadProgreesTextView = strs[0];
			downloadBtn = strs[1];
			progressTextView = strs[2];
			progressBar = strs[3];
			finishBtn = strs[4];
		} catch (Exception e) {
			e.printStackTrace();
			L.i(TAG, "参数不完整");
		}
		try {
			// The download URL comes from the view's R.attr.actionModeBackground tag; if that tag
			// is not a String, downloadUrl stays null and no download starts.
			downloadUrl = (String) v.getTag(R.attr.actionModeBackground);
		} catch (Exception e) {
			L.i(TAG, "下载地址为空");
		}
		View root = v.getRootView();
		if (root == null)
			return;
		final View tempProgress_Text_View = root
				.findViewWithTag(downloadProgreesTextView);
		final View tempDownloadBtnView = root.findViewWithTag(downloadBtn);
		final View tempProgress_textView = root.findViewWithTag(progressTextView);
		final View temProgressbar = root.findViewWithTag(progressBar);
		final View tempFinishBtn = root.findViewWithTag(finishBtn);
		// Enter the progress state: hide the prompt, the download button and the finish button,
		// and show the progress text and bar.
		if (tempProgress_Text_View != null) {
			tempProgress_Text_View.setVisibility(View.GONE);
		}
		if (tempDownloadBtnView != null) {
			tempDownloadBtnView.setVisibility(View.GONE);
		}
		if (tempFinishBtn != null) {
			tempFinishBtn.setVisibility(View.GONE);
		}
		if (tempProgress_textView != null) {
			tempProgress_textView.setVisibility(View.VISIBLE);
		}
		if (temProgressbar != null) {
			temProgressbar.setVisibility(View.VISIBLE);
		}
		DownloadTask.CallBack callBack = new DownloadTask.CallBack() {

			@Override
			public void success() {
				if (tempProgress_textView != null) {
					tempProgress_textView.setVisibility(View.GONE);
				}
				if (temProgressbar != null) {
					temProgressbar.setVisibility(View.GONE);
				}
				if (tempFinishBtn != null) {
					tempFinishBtn.setVisibility(View.VISIBLE);
					tempFinishBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (file != null && file.exists()) {
								Log.e("OpenFile", file.getName());
								Intent intent = new Intent();
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setAction(android.content.Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(file),
										"application/vnd.android.package-archive");
								context.startActivity(intent);
							}
							closeDialog();

						}
					});
				}
			}

			@Override
			public void stop() {

			}

			@Override
			public void failure() {
				// Failure posts StaticParameter.download_failure as a message-3 toast through the
				// shared handler.
				Message m = StaticParameter.handler.obtainMessage();
				m.what = 3;
				m.obj = StaticParameter.download_failure;
				StaticParameter.handler.sendMessage(m);
			}
		};
		// The download starts only when both progress widgets were found with the expected types
		// and a URL exists; otherwise the widgets stay switched but nothing runs.
		if (tempProgress_textView != null && temProgressbar != null
				&& temProgressbar instanceof ProgressBar
				&& tempProgress_textView instanceof TextView
				&& downloadUrl != null) {
			down((ProgressBar) temProgressbar, (TextView) tempProgress_textView,
					callBack, downloadUrl);
		}
	}

	public void down(ProgressBar progressBar, TextView downLoadMsg,
			DownloadTask.CallBack callBack, String url) {
		MD5FileName md5 = new MD5FileName();
		// The file name is the MD5 name of the URL plus its extension from the last ".", e.g. a
		// URL ending in "app.apk" gives "<md5>.apk", so the same URL always maps to the same file.
		String md5Name = md5.generate(url);
		String fileName = md5Name
				+ url.substring(url.lastIndexOf("."), url.length());
		L.i(TAG, "下载文件名为：" + fileName);
		File file_temp;
		// External cache is used when storage is mounted; if it is unmounted or
		// getExternalCacheDir returns null, internal cache is used.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			file_temp = context.getExternalCacheDir();
		} else {
			file_temp = null;
		}
		if (file_temp == null) {
			file_temp = context.getCacheDir();
		}
		file = new File(file_temp.getAbsolutePath() + "/" + fileName);
		L.i(TAG, "下载文件存放的路径地址为：" + file.getAbsolutePath());
		L.i(TAG, "更新地址为：" + url);
		final DownloadTask task = new DownloadTask(url, progressBar, downLoadMsg, file, callBack);
		task.execute();
		// Closing the dialog, including through the finish button's closeDialog, calls stop(true)
		// on the task.
		getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				L.i(TAG, "停止下载");
				task.stop(true);
			}
		});
	}

	@Override
	public void setParam(String param) {
		this.param = param;

	}

}
