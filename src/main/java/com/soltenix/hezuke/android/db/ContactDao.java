/*
 * Stores RentalInfo records in a local SQLite table named contact and reads them back, through
 * static methods that each take an open SQLiteDatabase from the caller. createTable must run
 * before any other method touches the table, and dropTable followed by createTable rebuilds it
 * empty. insert acts as an upsert: it calls isItemExist and then either calls update, which writes
 * every column as literal SQL, or runs a compiled statement with bound parameters. getInfo maps
 * all stored columns except intime back onto a RentalInfo, while getList maps only the first ten.
 */
package com.soltenix.hezuke.android.db;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.soltenix.hezuke.android.info.RentalInfo;

import java.util.ArrayList;

public class ContactDao {

	/**
	 * Holds no state; every method is static and works only through its db argument.
	 */
	public ContactDao() {
	}
	
	public static void createTable(SQLiteDatabase db) {
		// The table has no primary key or unique constraint, so one row per id holds only because
		// insert checks isItemExist before writing. SQLite does not enforce the varchar lengths,
		// so longer strings are stored whole.
		String sql = "create table contact(";
		sql += "id int, ";
		sql += "ts int, ";
		sql += "lat double, ";
		sql += "lng double, ";
		sql += "title varchar(100), ";
		sql += "biz int, ";
		sql += "price int, ";
		sql += "layout varchar(20), ";
		sql += "p2 varchar(100), ";
		sql += "cn varchar(20), ";
		sql += "cid int, ";
		sql += "code int, ";
		sql += "l1 int, ";
		sql += "l2 int, ";
		sql += "l3 int, ";
		sql += "s int, ";
		sql += "y varchar(20), ";
		sql += "d varchar(20), ";
		sql += "f varchar(20), ";
		sql += "de varchar(20), ";
		sql += "ty varchar(20), ";
		sql += "ti varchar(20), ";
		sql += "dec varchar(500), ";
		sql += "p1 varchar(1000), ";
		sql += "ut varchar(20), ";
		sql += "un varchar(20), ";
		sql += "up varchar(100), ";
		sql += "ca varchar(100), ";
		sql += "co varchar(20), ";
		sql += "fa varchar(100), ";
		sql += "pay varchar(10), ";
		sql += "cp varchar(20), ";
		// A declared type of long contains none of SQLite's affinity keywords, so intime gets
		// NUMERIC affinity; it still holds the whole seconds that insert and update write.
		sql += "intime long)";
		db.execSQL(sql);
	}
	
	public static void dropTable(SQLiteDatabase db) {
		// The if exists clause makes this a no-op when the table was never created, so it can run
		// before createTable on a fresh database.
		db.execSQL("drop table if exists contact");
	}
	
	/**
	 * 根据id删除
	 * @param db
	 * @param id
	 */
	public static void delete(SQLiteDatabase db, int id) {
		// The int is concatenated straight into the SQL; an id with no matching row deletes
		// nothing and raises no error.
		String sql = "delete from contact where id=" + id;
		db.execSQL(sql);
	}
	
	/**
	 * 清空表格
	 * @param db
	 */
	public static void clearAll(SQLiteDatabase db) {
		String sql = "delete from contact";
		db.execSQL(sql);
	}
	
	/**
	 * id数据是否存在
	 * @param db
	 * @param infoId
	 * @return
	 */
	public static boolean isItemExist(SQLiteDatabase db, int infoId) {
		boolean isExist = false;
		String sql = "select id from contact where id=" + infoId;
		Cursor cur = db.rawQuery(sql, null);
		// On an empty result moveToFirst leaves the cursor after the last row, so isAfterLast is
		// the emptiness test; any match, even several rows sharing the id, gives true.
		cur.moveToFirst();
		if (!cur.isAfterLast())
			isExist = true;
		cur.close();
		return isExist;
	}
	
	// Quotes a value as an SQL string literal; null becomes the text 'null'
	private static String quote(String value) {
		// sqlEscapeString wraps the value in single quotes and doubles any embedded quote, so it's
		// becomes 'it''s'. A null is stored as the four-letter text null, not as SQL NULL, so
		// getInfo later reads back the string "null".
		return value == null ? "'null'" : DatabaseUtils.sqlEscapeString(value);
	}
	
	/**
	 * 更新数据
	 * @param db
	 * @param info
	 */
	public static void update(SQLiteDatabase db, RentalInfo info) {
		// The statement is built as one literal string: numeric fields are appended as their Java
		// text and string fields go through quote. Column order here is free, unlike in insert,
		// because each value is named by its column.
		String sql = "update contact set ";
		// id is rewritten to the value it already has, since the where clause matches on the same
		// id.
		sql += "id=" + info.getId() + ",";	
		sql += "ts=" + info.getTs() + ",";	
		sql += "lat=" + info.getLat() + ",";	
		sql += "lng=" + info.getLng() + ",";	
		sql += "title=" + quote(info.getTitle()) + ",";	
		sql += "biz=" + info.getBiz() + ",";	
		sql += "price=" + info.getPrice() + ",";	
		sql += "layout=" + quote(info.getLayout()) + ",";	
		sql += "p2=" + quote(info.getImgStr()) + ",";	
		sql += "cn=" + quote(info.getComName()) + ",";	
		sql += "cid=" + info.getCid() + ",";	
		sql += "code=" + info.getCode() + ",";	
		sql += "l1=" + info.getL1() + ",";	
		sql += "l2=" + info.getL2() + ",";	
		sql += "l3=" + info.getL3() + ",";	
		sql += "s=" + info.getSquare() + ",";	
		sql += "y=" + quote(info.getYear()) + ",";	
		sql += "d=" + quote(info.getDerector()) + ",";	
		sql += "f=" + quote(info.getFloor()) + ",";	
		sql += "de=" + quote(info.getDecorate()) + ",";	
		sql += "ty=" + quote(info.getType()) + ",";	
		sql += "ti=" + quote(info.getTime()) + ",";	
		sql += "dec=" + quote(info.getDescription()) + ",";	
		sql += "p1=" + quote(info.getDetailImgStr()) + ",";	
		sql += "ut=" + quote(info.getUserTel()) + ",";	
		sql += "un=" + quote(info.getUserName()) + ",";	
		sql += "up=" + quote(info.getUserImgStr()) + ",";	
		sql += "ca=" + quote(info.getComAddress()) + ",";	
		sql += "co=" + quote(info.getCo()) + ",";	
		sql += "fa=" + quote(info.getFa()) + ",";	
		sql += "pay=" + quote(info.getPay()) + ",";	
		sql += "cp=" + quote(info.getCp()) + ",";	
		// In seconds, the same unit insert writes.
		sql += "intime=" + System.currentTimeMillis() / 1000 + "";
		// Every row carrying this id is updated; when none exists the statement changes nothing,
		// which is why insert checks first.
		sql += " where id=" + info.getId();
		db.execSQL(sql);
	}

	public static void insert(SQLiteDatabase db, RentalInfo info) {
		// Existing ids go to update, which also refreshes intime; new ids take the insert path
		// below.
		if (isItemExist(db, info.getId()))
			update(db, info);
		else {
			String sql = "insert into contact(id,ts,lat,lng,title,biz,price,layout,p2,cn,cid,code,";
			sql += "l1,l2,l3,s,y,d,f,de,ty,ti,dec,p1,ut,un,up,ca,co,fa,pay,cp,intime) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			// The 33 placeholders match the 33 listed columns, and the bind calls below must
			// follow the same order because idx runs from 1 to 33 and ties each value to a column
			// by position only.
			SQLiteStatement insertStmt = db.compileStatement(sql);
			int idx = 1;
			insertStmt.bindLong(idx++, info.getId());
			insertStmt.bindLong(idx++, info.getTs());
			insertStmt.bindDouble(idx++, info.getLat());
			insertStmt.bindDouble(idx++, info.getLng());
			// bindString throws IllegalArgumentException on null, so every string field of info
			// must be non-null on this path, unlike update, which writes null as text.
			insertStmt.bindString(idx++, info.getTitle());
			insertStmt.bindLong(idx++, info.getBiz());
			insertStmt.bindLong(idx++, info.getPrice());
			insertStmt.bindString(idx++, info.getLayout());
			insertStmt.bindString(idx++, info.getImgStr());
			insertStmt.bindString(idx++, info.getComName());
			insertStmt.bindLong(idx++, info.getCid());
			insertStmt.bindLong(idx++, info.getCode());
			insertStmt.bindLong(idx++, info.getL1());
			insertStmt.bindLong(idx++, info.getL2());
			insertStmt.bindLong(idx++, info.getL3());
			insertStmt.bindLong(idx++, info.getSquare());
			insertStmt.bindString(idx++, info.getYear());
			insertStmt.bindString(idx++, info.getDerector());
			insertStmt.bindString(idx++, info.getFloor());
			insertStmt.bindString(idx++, info.getDecorate());
			insertStmt.bindString(idx++, info.getType());
			insertStmt.bindString(idx++, info.getTime());
			insertStmt.bindString(idx++, info.getDescription());
			insertStmt.bindString(idx++, info.getDetailImgStr());
			insertStmt.bindString(idx++, info.getUserTel());
			insertStmt.bindString(idx++, info.getUserName());
			insertStmt.bindString(idx++, info.getUserImgStr());
			insertStmt.bindString(idx++, info.getComAddress());
			insertStmt.bindString(idx++, info.getCo());
			insertStmt.bindString(idx++, info.getFa());
			insertStmt.bindString(idx++, info.getPay());
			insertStmt.bindString(idx++, info.getCp());
			insertStmt.bindLong(idx++, System.currentTimeMillis() / 1000);
			// executeInsert returns the new row id, which is not used here.
			insertStmt.executeInsert();
			insertStmt.close();
			
		}
	}
	
	public static ArrayList<RentalInfo> getList(SQLiteDatabase db) {
		ArrayList<RentalInfo> list = new ArrayList<RentalInfo>();
		String sql = "select * from contact";
		Cursor cursor = db.rawQuery(sql, null);
		// moveToNext starts before the first row, so the loop visits each row once and yields an
		// empty list for an empty table.
		while (cursor.moveToNext()) {
			RentalInfo info = new RentalInfo();
			info.setId(cursor.getInt(cursor.getColumnIndex("id")));
			info.setTs(cursor.getInt(cursor.getColumnIndex("ts")));
			info.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
			info.setLng(cursor.getDouble(cursor.getColumnIndex("lng")));
			info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			info.setBiz(cursor.getInt(cursor.getColumnIndex("biz")));
			info.setPrice(cursor.getInt(cursor.getColumnIndex("price")));
			info.setLayout(cursor.getString(cursor.getColumnIndex("layout")));	
			info.setImgStr(cursor.getString(cursor.getColumnIndex("p2")));	
			// Only these ten columns are read; fields such as cid, description and the user
			// details keep whatever a new RentalInfo holds, so callers needing them must use
			// getInfo.
			info.setComName(cursor.getString(cursor.getColumnIndex("cn")));				
			list.add(info);
		}
		cursor.close();
		return list;
	}	
	
	public static RentalInfo getInfo(SQLiteDatabase db, int id) {
		RentalInfo info = null;
		String sql = "select * from contact where id=" + id;
		Cursor cursor = db.rawQuery(sql, null);
		// If no row has this id the method returns null; with duplicate ids only the first row
		// returned is mapped.
		if (cursor.moveToNext()) {
			info = new RentalInfo();
			info.setId(cursor.getInt(cursor.getColumnIndex("id")));
			info.setTs(cursor.getInt(cursor.getColumnIndex("ts")));
			info.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
			info.setLng(cursor.getDouble(cursor.getColumnIndex("lng")));
			info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			info.setBiz(cursor.getInt(cursor.getColumnIndex("biz")));
			info.setPrice(cursor.getInt(cursor.getColumnIndex("price")));
			info.setLayout(cursor.getString(cursor.getColumnIndex("layout")));	
			info.setImgStr(cursor.getString(cursor.getColumnIndex("p2")));	
			info.setComName(cursor.getString(cursor.getColumnIndex("cn")));		
			info.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
			info.setCode(cursor.getInt(cursor.getColumnIndex("code")));
			info.setL1(cursor.getInt(cursor.getColumnIndex("l1")));
			info.setL2(cursor.getInt(cursor.getColumnIndex("l2")));
			info.setL3(cursor.getInt(cursor.getColumnIndex("l3")));
			info.setSquare(cursor.getInt(cursor.getColumnIndex("s")));
			info.setYear(cursor.getString(cursor.getColumnIndex("y")));
			info.setDerector(cursor.getString(cursor.getColumnIndex("d")));
			info.setFloor(cursor.getString(cursor.getColumnIndex("f")));
			info.setDecorate(cursor.getString(cursor.getColumnIndex("de")));
			info.setType(cursor.getString(cursor.getColumnIndex("ty")));
			info.setTime(cursor.getString(cursor.getColumnIndex("ti")));
			info.setDescription(cursor.getString(cursor.getColumnIndex("dec")));
			info.setDetailImgStr(cursor.getString(cursor.getColumnIndex("p1")));
			info.setUserTel(cursor.getString(cursor.getColumnIndex("ut")));
			info.setUserName(cursor.getString(cursor.getColumnIndex("un")));
			info.setUserImgStr(cursor.getString(cursor.getColumnIndex("up")));
			info.setComAddress(cursor.getString(cursor.getColumnIndex("ca")));
			info.setCo(cursor.getString(cursor.getColumnIndex("co")));
			info.setFa(cursor.getString(cursor.getColumnIndex("fa")));
			info.setPay(cursor.getString(cursor.getColumnIndex("pay")));
			// intime is stored but not copied back into the returned object.
			info.setCp(cursor.getString(cursor.getColumnIndex("cp")));
		} 
		cursor.close();
		return info;
	}
	
	/**
	 * 行数
	 * @param db
	 * @return
	 */
	public static int getCount(SQLiteDatabase db) {
		// count(id) counts only rows whose id is not NULL; insert always binds an id, so for rows
		// written here it equals the row total.
		String sql = "select count(id) as c from contact";
		Cursor cursor = db.rawQuery(sql, null);
		int count = 0;
		// An aggregate query without group by always returns exactly one row, so this branch runs
		// even on an empty table and yields 0.
		if (cursor.moveToNext()) {
			count = cursor.getInt(cursor.getColumnIndex("c"));
		} 
		cursor.close();
		return count;
	}
}
