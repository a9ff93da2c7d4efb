/*
 * Keeps rental listings the user has viewed in a SQLite table named looked, through static methods
 * that each work on an open SQLiteDatabase the caller supplies. createTable and dropTable manage
 * the schema. insert calls isItemExist and then either rewrites the existing row through update or
 * binds all thirty-three columns into a compiled insert, and both paths stamp intime with the
 * current time in epoch seconds. getList fills only the first ten columns of each RentalInfo,
 * while getInfo reads every column except intime. Column order in the create, update and insert
 * statements must stay in step with the order of the bound values.
 */
package com.soltenix.hezuke.android.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.soltenix.hezuke.android.info.RentalInfo;

import java.util.ArrayList;

/**
 * 已查看表操作类
 */
public class LookedDao {

	/**
	 * 创建表
	 * @param db
	 */
	public static void createTable(SQLiteDatabase db) {
		// id has no primary key or unique constraint, so at most one row per id holds only while
		// rows are added through insert, which checks isItemExist first. SQLite treats the
		// declared types as affinities and does not enforce the varchar lengths.
		String sql = "create table looked(";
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
		sql += "intime long)";
		
		// The statement has no "if not exists", so execSQL throws if the table is already there;
		// it is meant to run once, when OpenHelper.onCreate builds a new database.
		db.execSQL(sql);
	}

	/**
	 * 删除表
	 * @param db
	 */
	public static void dropTable(SQLiteDatabase db) {
		String sql = "drop table if exists looked";
		db.execSQL(sql);
	}

	/**
	 * 删除单条记录
	 * @param db
	 * @param id
	 */
	public static void delete(SQLiteDatabase db, int id) {
		// The int id is joined straight into the SQL text; this removes every row with that id and
		// does nothing if none match.
		String sql = "delete from looked where id=" + id;
		db.execSQL(sql);
	}

	/**
	 * 清空表
	 * @param db
	 */
	public static void clearAll(SQLiteDatabase db) {
		String sql = "delete from looked";
		db.execSQL(sql);
	}

	/**
	 * 判断是否存在该信息
	 * @param db
	 * @param infoId
	 * @return
	 */
	public static boolean isItemExist(SQLiteDatabase db, int infoId) {
		boolean isExist = false;
		String sql = "select id from looked where id=" + infoId;
		Cursor cur = db.rawQuery(sql, null);
		// On an empty result moveToFirst leaves the cursor after the last row, so isAfterLast
		// tells whether any row matched.
		cur.moveToFirst();
		if (!cur.isAfterLast()) {
			isExist = true;
		}

		cur.close();
		return isExist;
	}

	/**
	 * 更新已查看信息
	 * @param db
	 * @param info
	 */
	public static void update(SQLiteDatabase db, RentalInfo info) {
		// Every column is set, id included, and is given its unchanged value; the where clause
		// uses the same id, so any duplicate rows with that id are all overwritten.
		String sql = "update looked set ";
		sql += "id=?";
		sql += ",ts=?";
		sql += ",lat=?";
		sql += ",lng=?";
		sql += ",title=?";
		sql += ",biz=?";
		sql += ",price=?";
		sql += ",layout=?";
		sql += ",p2=?";
		sql += ",cn=?";
		sql += ",cid=?";
		sql += ",code=?";
		sql += ",l1=?";
		sql += ",l2=?";
		sql += ",l3=?";
		sql += ",s=?";
		sql += ",y=?";
		sql += ",d=?";
		sql += ",f=?";
		sql += ",de=?";
		sql += ",ty=?";
		sql += ",ti=?";
		sql += ",dec=?";
		sql += ",p1=?";
		sql += ",ut=?";
		sql += ",un=?";
		sql += ",up=?";
		sql += ",ca=?";
		sql += ",co=?";
		sql += ",fa=?";
		sql += ",pay=?";
		sql += ",cp=?";
		sql += ",intime=?";
		sql += " where id=?";
		// Arguments bind to the placeholders by position, so this array must follow the set-clause
		// order exactly, with info.getId() once more at the end for the where clause. intime
		// becomes the current time in whole seconds; for example 1,700,000,000,999 ms divided by
		// 1000 gives 1,700,000,000, with the remainder dropped.
		db.execSQL(sql, new Object[] {
				info.getId(),
				info.getTs(),
				info.getLat(),
				info.getLng(),
				info.getTitle(),
				info.getBiz(),
				info.getPrice(),
				info.getLayout(),
				info.getImgStr(),
				info.getComName(),
				info.getCid(),
				info.getCode(),
				info.getL1(),
				info.getL2(),
				info.getL3(),
				info.getSquare(),
				info.getYear(),
				info.getDerector(),
				info.getFloor(),
				info.getDecorate(),
				info.getType(),
				info.getTime(),
				info.getDescription(),
				info.getDetailImgStr(),
				info.getUserTel(),
				info.getUserName(),
				info.getUserImgStr(),
				info.getComAddress(),
				info.getCo(),
				info.getFa(),
				info.getPay(),
				info.getCp(),
				System.currentTimeMillis() / 1000,
				info.getId() });
	}

	/**
	 * 向表中插入一条数据
	 * 
	 * @param db
	 * @param info
	 */
	public static void insert(SQLiteDatabase db, RentalInfo info) {
		// Choosing update for an id that is already stored keeps the table to one row per listing
		// and moves that row's intime to now.
		if (isItemExist(db, info.getId())) {
			update(db, info);
		} else {
			String sql = "insert into ";
			sql += "looked(";
			sql += "id,";
			sql += "ts,";
			sql += "lat,";
			sql += "lng,";
			sql += "title,";
			sql += "biz,";
			sql += "price,";
			sql += "layout,";
			sql += "p2,";
			sql += "cn,";
			sql += "cid,";
			sql += "code,";
			sql += "l1,";
			sql += "l2,";
			sql += "l3,";
			sql += "s,";
			sql += "y,";
			sql += "d,";
			sql += "f,";
			sql += "de,";
			sql += "ty,";
			sql += "ti,";
			sql += "dec,";
			sql += "p1,";
			sql += "ut,";
			sql += "un,";
			sql += "up,";
			sql += "ca,";
			sql += "co,";
			sql += "fa,";
			sql += "pay,";
			sql += "cp,";
			sql += "intime)";
			sql += " values(";
			sql += "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			// Parameter indexes start at 1, and index++ moves along the column list in the same
			// order as the insert clause above.
			SQLiteStatement insertStmt = db.compileStatement(sql);
			
			int index = 1;
			insertStmt.bindLong(index++, info.getId());
			insertStmt.bindLong(index++, info.getTs());
			insertStmt.bindDouble(index++, info.getLat());
			insertStmt.bindDouble(index++, info.getLng());
			// bindString throws IllegalArgumentException on null, so each string getter used in
			// this block must return a non-null value.
			insertStmt.bindString(index++, info.getTitle());
			insertStmt.bindLong(index++, info.getBiz());
			insertStmt.bindLong(index++, info.getPrice());
			insertStmt.bindString(index++, info.getLayout());
			insertStmt.bindString(index++, info.getImgStr());
			insertStmt.bindString(index++, info.getComName());
			insertStmt.bindLong(index++, info.getCid());
			insertStmt.bindLong(index++, info.getCode());
			insertStmt.bindLong(index++, info.getL1());
			insertStmt.bindLong(index++, info.getL2());
			insertStmt.bindLong(index++, info.getL3());
			insertStmt.bindLong(index++, info.getSquare());
			insertStmt.bindString(index++, info.getYear());
			insertStmt.bindString(index++, info.getDerector());
			insertStmt.bindString(index++, info.getFloor());
			insertStmt.bindString(index++, info.getDecorate());
			insertStmt.bindString(index++, info.getType());
			insertStmt.bindString(index++, info.getTime());
			insertStmt.bindString(index++, info.getDescription());
			insertStmt.bindString(index++, info.getDetailImgStr());
			insertStmt.bindString(index++, info.getUserTel());
			insertStmt.bindString(index++, info.getUserName());
			insertStmt.bindString(index++, info.getUserImgStr());
			insertStmt.bindString(index++, info.getComAddress());
			insertStmt.bindString(index++, info.getCo());
			insertStmt.bindString(index++, info.getFa());
			insertStmt.bindString(index++, info.getPay());
			insertStmt.bindString(index++, info.getCp());
			// Same seconds timestamp as in update, so intime has the same unit on both paths.
			insertStmt.bindLong(index++, System.currentTimeMillis() / 1000);
			insertStmt.executeInsert();
			// Closing the compiled statement frees its native resources; a new statement is
			// compiled on each insert.
			insertStmt.close();
		}
	}

	/**
	 * 取得已查看列表
	 * @param db
	 * @return
	 */
	public static ArrayList<RentalInfo> getList(SQLiteDatabase db) {
		// Returns an empty list for an empty table. With no order by clause, rows come back in
		// whatever order SQLite returns them.
		ArrayList<RentalInfo> list = new ArrayList<RentalInfo>();
		String sql = "select * from looked";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			RentalInfo info = new RentalInfo();
			// Only id through cn are copied, so the other fields of each list entry stay at
			// RentalInfo's defaults; getInfo loads the full record.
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
			list.add(info);
		}
		cursor.close();
		return list;
	}

	/**
	 * 取得一条房源信息
	 * @param db
	 * @param id
	 * @return
	 */
	public static RentalInfo getInfo(SQLiteDatabase db, int id) {
		RentalInfo info = null;
		String sql = "select * from looked where id=" + id;
		Cursor cursor = db.rawQuery(sql, null);
		// Returns null when no row matches. If several rows share the id, only the first is read.
		// intime is never read back.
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
			// From here on the fields go beyond what getList reads, giving the full detail record.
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
			info.setCp(cursor.getString(cursor.getColumnIndex("cp")));
		}
		cursor.close();

		return info;
	}
	
	public static int getCount(SQLiteDatabase db){
		int num = 0;
		// An aggregate query always returns exactly one row, so an empty table gives 0. count(id)
		// skips rows whose id is null.
		String sql = "select count(id) as c from looked";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			num = cursor.getInt(cursor.getColumnIndex("c"));
		}
		cursor.close();
		return num;
	}
}
