/*
 * Stores report records in the SQLite table httpdata, reads them all back and removes them one by
 * one. A single shared instance wraps an AdDbHelper. Each call opens a database, runs its
 * statement in a transaction and closes the database again in finally. insert and delete also take
 * the helper's _writeLock, so writes are serialized with any other code that locks on it. Errors
 * are printed and turn into false or an empty or partial list; they are never thrown to the
 * caller.
 */
package com.lanveria.admobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanveria.admobile.dao.IHttpDataReportDao;
import com.lanveria.admobile.entity.BasicMessageData;
import com.lanveria.admobile.util.BDebug;

import java.util.ArrayList;
import java.util.List;

public class AdDataBaseManager implements IHttpDataReportDao {
	
	private static AdDataBaseManager manager;
	private AdDbHelper helper;
	private static final String TAG = "AdDataBaseManager";
	
	private AdDataBaseManager(Context context){
		helper = new AdDbHelper(context);
	}
	
	/**
	 * The instance is created lazily and is not synchronized. The Context from the first call
	 * builds the helper, and later Context arguments are ignored.
	 */
	public static AdDataBaseManager getInstance(Context context){
		if(manager == null)
			manager = new AdDataBaseManager(context);
		return manager;
	}
	@Override
	public synchronized boolean delete(String recordId){
		// The method-level lock only excludes callers on this instance, while _writeLock is a
		// static lock shared through AdDbHelper.
		synchronized(AdDbHelper._writeLock){
			int i = 0;
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				// Returns the number of rows removed, so an unknown recordId gives 0 and false,
				// and every row sharing a recordId is deleted together.
				i = db.delete("httpdata", "recordId=?", new String[]{recordId});
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// endTransaction commits only when setTransactionSuccessful was reached and
				// otherwise rolls back. It must run before close.
				db.endTransaction();
				db.close();
			}
			boolean flag=i>0;
			BDebug.d(TAG, ""+flag);
			return flag;
		}
	}

	@Override
	public synchronized boolean insert(BasicMessageData data){
		synchronized(AdDbHelper._writeLock){
			long i = 0;
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				ContentValues values=new ContentValues();
				values.put("lts_at", data.triggerTimestamp);				
				values.put("sig", data.sig);
				values.put("device_id", data.deviceId);
				values.put("uid", data.uid);
				values.put("server_url", data.serverUrl);
				values.put("event_type", data.eventType);
				values.put("platform_uid", data.platformUid);
				values.put("ip", data.clientIp);
				values.put("cli_verinfo", data.appVersion);
				values.put("cli_os", data.appOs);
				values.put("device_type", data.deviceType);
				values.put("pixel_info", data.pixelInfo);
				values.put("isp", data.netServicePro);
				values.put("nw_type", data.connNetType);
				values.put("amount", data.amount);
				values.put("rate", data.rate);
				values.put("pmode", data.pmode);
				values.put("httpRef", data.httpRef);
				values.put("recordId", data.recordId);
				values.put("cli_api", data.api);
				String androidId = data.androidId;
				values.put("androidId",androidId);
				values.put("mac", data.macAddress);
				values.put("gameTime", data.gameTime);
				
				// SQLiteDatabase.insert returns the new row id, or -1 on failure. An exception
				// leaves i at 0, so both cases give false.
				i = db.insert("httpdata", null, values);
				db.setTransactionSuccessful();
				
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				db.endTransaction();
				db.close();
			}
			BDebug.d(TAG, ""+i);
			return i > 0;
		}
	}
	
	@Override
	public synchronized List<BasicMessageData> queryReportData() {
		List<BasicMessageData> data = new ArrayList<BasicMessageData>();
		// Reads take only the instance monitor, not _writeLock.
		SQLiteDatabase db = helper.getReadableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = null;
			cursor = db.rawQuery("select * from httpdata", null);
			if (cursor != null) {
				cursor.getColumnCount();
				while (cursor.moveToNext()) {
					BasicMessageData messageData = new BasicMessageData();
					// If a column is missing, getColumnIndex gives -1 and getString throws. The
					// catch then ends the loop, and only the rows built so far are returned.
					messageData.amount = (cursor.getString(cursor.getColumnIndex("amount")));
					messageData.triggerTimestamp = cursor.getString(cursor.getColumnIndex("lts_at"));
					messageData.sig = cursor.getString(cursor.getColumnIndex("sig"));
					messageData.eventType = cursor.getString(cursor.getColumnIndex("event_type"));
					messageData.uid = cursor.getString(cursor.getColumnIndex("uid"));
					messageData.deviceId = cursor.getString(cursor.getColumnIndex("device_id"));
					messageData.platformUid = cursor.getString(cursor.getColumnIndex("platform_uid"));
					messageData.clientIp = cursor.getString(cursor.getColumnIndex("ip"));
					messageData.appVersion = cursor.getString(cursor.getColumnIndex("cli_verinfo"));
					messageData.appOs = cursor.getString(cursor.getColumnIndex("cli_os"));
					messageData.deviceType = cursor.getString(cursor.getColumnIndex("device_type"));
					messageData.pixelInfo = cursor.getString(cursor.getColumnIndex("pixel_info"));
					messageData.netServicePro = cursor.getString(cursor.getColumnIndex("isp"));
					messageData.connNetType = cursor.getString(cursor.getColumnIndex("nw_type"));
					messageData.rate = (cursor.getString(cursor.getColumnIndex("rate")));
					messageData.pmode = (cursor.getString(cursor.getColumnIndex("pmode")));
					messageData.httpRef = (cursor.getString(cursor.getColumnIndex("httpRef")));
					messageData.recordId = (cursor.getString(cursor.getColumnIndex("recordId")));
					messageData.api = (cursor.getString(cursor.getColumnIndex("cli_api")));
					messageData.serverUrl = (cursor.getString(cursor.getColumnIndex("server_url")));
					messageData.macAddress = (cursor.getString(cursor.getColumnIndex("mac")));
					messageData.androidId = (cursor.getString(cursor.getColumnIndex("androidId")));
					data.add(messageData);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.endTransaction();
			db.close();
		}
		// Never null. The list is empty when the table is empty or the query fails.
		return data;
	}

}
