/*
 * Provides one shared SQLiteOpenHelper for the sjzf.db database at version 1. The first time the
 * database is opened, onCreate builds the collect, contact and looked tables by calling each DAO's
 * createTable.
 */
package com.soltenix.hezuke.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库操作类
 */
public class OpenHelper extends SQLiteOpenHelper {
	private static OpenHelper instance;
	private static final int DATABASE_VERSION = 1;

	private static final String DB_NAME = "sjzf.db";

	private OpenHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The first call creates the instance with that call's Context; every later call returns the
	 * same helper, whatever context it passes.
	 */
	public static OpenHelper getHelper(Context context) {
		if (instance == null) {
			instance = new OpenHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		CollectDao.createTable(db);
		ContactDao.createTable(db);
		LookedDao.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
