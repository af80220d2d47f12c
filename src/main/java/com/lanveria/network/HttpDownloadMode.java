package com.lanveria.network;

/**
 * Settings and state of one download: what to fetch, where to save it, the Lua event to answer
 * and the cancel flag HttpDownload checks on every read.
 */
public class HttpDownloadMode {

	private int downloadId;
	private String downloadUrl;
	private String saveFilePath;
	private int timeout;
	private int timerPeriod;
	private String downloadEvent;
	/**
	 * volatile because the flag is set on one thread and read by the download thread on every
	 * read.
	 */
	private volatile boolean isCanceled;

	public int getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(int downloadId) {
		this.downloadId = downloadId;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getSaveFilePath() {
		return saveFilePath;
	}

	public void setSaveFilePath(String saveFilePath) {
		this.saveFilePath = saveFilePath;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getTimerPeriod() {
		return timerPeriod;
	}

	public void setTimerPeriod(int timerPeriod) {
		this.timerPeriod = timerPeriod;
	}

	public String getDownloadEvent() {
		return downloadEvent;
	}

	public void setDownloadEvent(String downloadEvent) {
		this.downloadEvent = downloadEvent;
	}

	public boolean isCanceled() {
		return isCanceled;
	}

	/**
	 * Setting true asks the running download to stop at its next read; this class never resets it.
	 */
	public void setIsCanceled(boolean isCanceled) {
		this.isCanceled = isCanceled;
	}
}
