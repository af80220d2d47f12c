package com.lanveria.network;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one download on its own thread, resuming from the length of any file already at the save
 * path.
 */
public class HttpDownload implements Runnable {

	private DownLoadListener mListener;
	private int downloadId;
	/** write to the LuaDictionary tag */
	private static final String HTTP_DOWNLOAD_PROGRESS = "http_download_progress";
	private static final String HTTP_DOWNLOAD_RESULT = "http_download_result";
	/** download result definition */
	private static final int RESULT_SUCCESS = 0x01;
	private static final int RESULT_CANCEL = 0x02;
	private static final int RESULT_FAILED = 0x03;

	public void execute(int downloadId, DownLoadListener listener) {
		this.downloadId = downloadId;
		mListener = listener;
		new Thread(this).start();
	}

	/**
	 * Returns the bytes already on disk. Otherwise it creates the parent directories and an empty
	 * file and returns 0. Errors are printed and also give 0.
	 */
	private long getDownloadedFileSize(String path) {

		try {
			File file = new File(path);
			if (file.exists()) {
				return file.length();
			}
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			file.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * For 206 the total is taken after the '/' of Content-Range, so "bytes 100-199/200" gives 200.
	 * Other codes, or a header that does not parse, give 0.
	 */
	private int getServerFileLength(int code, HttpURLConnection con) {
		int fileLength = 0;

		if (code == HttpURLConnection.HTTP_OK) {
			fileLength = con.getContentLength();
		} else if (code == HttpURLConnection.HTTP_PARTIAL) {
			String contentRange = con.getHeaderField("Content-Range");
			if (!TextUtils.isEmpty(contentRange)) {
				String[] s = contentRange.split("/");
				// 正常情况的字段为：Content-Range: bytes 0-322173072/322173073
				// 未下载完成的字段为：Content-Range: bytes 96468992-192937103/322173073
				// 这里取后面的devide
				if (s.length == 2) {
					try {
						fileLength = Integer.valueOf(s[1]);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return fileLength;
	}

	@Override
	public void run() {
		HttpDownloadMode mode = AppHttpDownLoadController.getInstance().getTast(downloadId);
		HttpURLConnection urlCon = null;
		RandomAccessFile randomAccessFile = null;
		InputStream inputStream = null;

		try {
			URL url = new URL(mode.getDownloadUrl());
			urlCon = (HttpURLConnection) url.openConnection();
			urlCon.setConnectTimeout(mode.getTimeout());
			urlCon.setReadTimeout(10 * 1000);
			urlCon.setDoInput(true);
			urlCon.setRequestMethod("GET");
			urlCon.setRequestProperty("Accept", "*/*");
			urlCon.setRequestProperty("Connection", "Keep-Alive");
			// Identity encoding keeps the bytes received equal to the bytes written at file
			// offsets.
			urlCon.setRequestProperty("Accept-Encoding", "identity");

			long range = getDownloadedFileSize(mode.getSaveFilePath());

			// A Range header is sent only when part of the file exists; for example, 500 bytes on
			// disk sends "bytes=500-".
			if (range > 0) {
				urlCon.setRequestProperty("Range", "bytes=" + range + "-");
			}

			urlCon.connect();

			int code = urlCon.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
				// 获取文件总长度
				int fileLength = getServerFileLength(code, urlCon);

				// The file is already complete, so report 100 and success without reading the
				// body. An unknown length (0 or less) never counts as complete.
				if (fileLength > 0 && range == fileLength) {
					mListener.onDownloadProgress(mode, 100);
					mListener.onDownloadResult(mode, RESULT_SUCCESS);
					return;
				}
				// A 200 (the server ignored the Range) carries the whole file: it is written from
				// the start.
				if (code == HttpURLConnection.HTTP_OK) {
					range = 0;
				}

				inputStream = urlCon.getInputStream();
				// 建造一个随机访问类
				randomAccessFile = new RandomAccessFile(mode.getSaveFilePath(), "rw");
				// 定位到某一个点进行随机写入字节，并且定位之前的内容将无法被修改
				randomAccessFile.seek(range);

				// The loop ends on end of stream or when the task's cancel flag is set.
				byte buffer[] = new byte[1024 * 8];
				long downloaded = 0;
				int readed = 0;
				int progress = 0;
				long now = System.currentTimeMillis();
				long before = now;
				// 任务未取消时持续读取，直到数据读完
				while (!mode.isCanceled()
						&& (readed = inputStream.read(buffer)) > 0) {

					randomAccessFile.write(buffer, 0, readed);
					// 累加至下载的长度
					downloaded += readed;
					now = System.currentTimeMillis();

					// Progress counts the earlier bytes too. For example, range 500, downloaded
					// 250 and length 1000 give 75. An unknown length gives 0.
					progress = fileLength > 0 ? (int) ((downloaded + range) * 100 / fileLength) : 0;
					// 进度到100或超过通知间隔时通知
					if (progress == 100 || now - before > mode.getTimerPeriod()) {
						// Notifies at 100, or once more than timerPeriod ms have passed since the
						// last notice.
						mListener.onDownloadProgress(mode, progress);
						before = now;
					}
				}
				// The result is success if progress reached exactly 100, or the length was unknown
				// and the body was read to its end, without a cancel.
				// 下载结果
				int result = mode.isCanceled() ? RESULT_CANCEL : (progress == 100 || fileLength <= 0 ? RESULT_SUCCESS : RESULT_FAILED);
				mListener.onDownloadResult(mode, result);
			} else if (code == 416) {
				// range not satisfiable: the file is already complete
				mListener.onDownloadProgress(mode, 100);
				mListener.onDownloadResult(mode, RESULT_SUCCESS);
			} else {
				mListener.onDownloadResult(mode, RESULT_FAILED);
			}

		} catch (Exception e) {
			e.printStackTrace();
			mListener.onDownloadResult(mode, RESULT_FAILED);
		} finally {
			// Closed in finally after the result callback has already been sent.
			if (null != randomAccessFile) {
				try {
					randomAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (urlCon != null) {
				urlCon.disconnect();
			}
		}

	}

	public interface DownLoadListener {
		void onDownloadProgress(HttpDownloadMode mode, int progress);

		void onDownloadResult(HttpDownloadMode mode, int result);
	}
}
