/*
 * Creates the SQLite file whose httpdata table holds one row per pending analytics report.
 */
package com.lanveria.admobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the report database holding the httpdata table.
 */
public class AdDbHelper extends SQLiteOpenHelper {

	/** Writers of the database synchronize on this lock. */
	public static final Object _writeLock = new Object();

	private static final String DB_NAME = "lanveria_ad.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, and onUpgrade as
	 * written leaves the table unchanged.
	 */
	private static final int DB_VERSION = 1;

	public AdDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every report value is stored as text. _id is assigned by SQLite and is separate from
		// recordId, the key the report store deletes by. "if not exists" makes the statement
		// harmless on a file that already has the table.
		db.execSQL("create table if not exists httpdata (_id integer primary key autoincrement,"
				+ " lts_at text, sig text, device_id text, uid text, server_url text, event_type text,"
				+ " platform_uid text, ip text, cli_verinfo text, cli_os text, device_type text,"
				+ " pixel_info text, isp text, nw_type text, amount text, rate text, pmode text,"
				+ " httpRef text, recordId text, cli_api text, androidId text, mac text, gameTime text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
