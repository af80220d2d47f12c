/*
 * Plain holder whose public String fields follow the column order of httpdata. Any field that is
 * not set stays null.
 */
package com.lanveria.admobile.entity;

/**
 * One analytics report record, as stored in the httpdata table.
 */
public class BasicMessageData {
	/**
	 * Epoch seconds written as decimal text, as LanveriaADUtil.push fills it.
	 */
	public String triggerTimestamp;
	public String sig;
	public String deviceId;
	public String uid;
	public String serverUrl;
	public String eventType;
	public String platformUid;
	public String clientIp;
	public String appVersion;
	public String appOs;
	public String deviceType;
	public String pixelInfo;
	public String netServicePro;
	public String connNetType;
	public String amount;
	public String rate;
	public String pmode;
	public String httpRef;
	/**
	 * A random UUID that names the record when it is deleted after a successful send.
	 */
	public String recordId;
	public String api;
	public String androidId;
	public String macAddress;
	public String gameTime;
}
