/*
 * Wraps the helper from OpenHelper.getHelper so each open method returns a database already inside
 * a transaction; callers must hand it back to closeDb, which commits, ends the transaction and
 * closes it.
 */
package com.soltenix.hezuke.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class AppDb {

	private Context context;
	private OpenHelper openHelper;
	
	public AppDb(Context context){
		this.context = context;
		this.openHelper = OpenHelper.getHelper(context);
	}
	
	public SQLiteDatabase openWriteDb(){
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.beginTransaction();
		return db;
	}
	
	public SQLiteDatabase openReadDb(){
		SQLiteDatabase db = openHelper.getReadableDatabase();
		db.beginTransaction();
		return db;
	}
	
	public void closeDb(SQLiteDatabase db){
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
}
