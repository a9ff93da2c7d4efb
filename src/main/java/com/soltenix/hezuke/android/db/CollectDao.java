/*
 * Keeps saved rental listings in the collect table and maps rows to and from RentalInfo. insert
 * works as an upsert: it checks isItemExist, then either calls update or binds all 33 columns in
 * schema order, stamping intime with the current time in seconds. getList reads back only the ten
 * summary columns, from id to cn, while getInfo reads every column except intime. Each method
 * takes an already open SQLiteDatabase and leaves opening, transactions and closing to the caller.
 */
package com.soltenix.hezuke.android.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.soltenix.hezuke.android.info.RentalInfo;

import java.util.ArrayList;

public class CollectDao {
/**
 * 创建表
 */
	public static void createTable(SQLiteDatabase db){	
		
		// id has no primary key or unique constraint, so within this class it is the existence
		// check in insert that keeps one row per id. The column order here is repeated in the
		// insert and update statements.
		String sql = "create table collect(";
		sql += "id int, "; // 房源ID
		sql += "ts int, "; // 缓存时间戳
		sql += "lat double, "; // 房源位置latitude
		sql += "lng double, "; // 房源位置longitude
		sql += "title varchar(100), "; // 房源标题
		sql += "biz int, ";
		sql += "price int, "; // 价格
		sql += "layout varchar(20), "; // 户型
		sql += "p2 varchar(100), "; // 略缩图地址(封面图)
		sql += "cn varchar(20), "; // 公司名称
		sql += "cid int, "; // 公司id;
		sql += "code int, "; // 关联编号;
		sql += "l1 int, "; //几室
		sql += "l2 int, "; //几厅
		sql += "l3 int, "; //几厨
		sql += "s int, "; //平方
		sql += "y varchar(20), "; //年份
		sql += "d varchar(20), "; //朝向
		sql += "f varchar(20), "; //楼层信息
		sql += "de varchar(20), "; //装修信息
		sql += "ty varchar(20), "; //房源类型
		sql += "ti varchar(20), "; //提交时间
		sql += "dec varchar(500), "; //房源描述
		sql += "p1 varchar(1000), "; // 房源介绍图
		sql += "ut varchar(20), "; //经纪人电话
		sql += "un varchar(20), "; //经纪人姓名
		sql += "up varchar(100), "; //经纪人头像
		sql += "ca varchar(100), "; //公司地址
		sql += "co varchar(20), ";  //公司电话
		sql += "fa varchar(100), ";  //公司图片
		sql += "pay varchar(10), ";  //付款方式
		sql += "cp varchar(20), ";  //联系人电话
		sql += "intime long)";  //入库时间
		db.execSQL(sql);
	}
	
	public static void dropTable(SQLiteDatabase db){
		db.execSQL("drop table if exists collect");
	}
	
	/**
	 * Removes every row with this id and does nothing if there is none. The id is an int, so
	 * concatenating it into the SQL needs no quoting.
	 */
	public static void delete(SQLiteDatabase db,int id){
		String sql="delete from collect where id="+id;
		db.execSQL(sql);
	}
	
	public static void clearAll(SQLiteDatabase db){
		String sql="delete from collect";
		db.execSQL(sql);
	}
	
	/**
	 * Only existence matters, so the query selects just id and looks at the first row at most.
	 */
	public static boolean isItemExist(SQLiteDatabase db,int infoId){
		boolean isExist = false;
		String sql = "select id from collect where id="+infoId;
		Cursor cur = db.rawQuery(sql, null);
		// On an empty result moveToFirst leaves the cursor after the last row, so isAfterLast is
		// true and isExist stays false. With one or more rows the cursor sits on row 0 and isExist
		// becomes true.
		cur.moveToFirst();
		if(!cur.isAfterLast()){
			isExist = true;
		}
		cur.close();
		return isExist;
	}
	
	public static void update(SQLiteDatabase db,RentalInfo info){
		// id appears in both the set list and the where clause, so it is rewritten with its own
		// value. intime is refreshed on every update, in seconds like insert.
		String sql="update collect set id=?,ts=?,lat=?,lng=?,title=?,biz=?,price=?,layout=?,p2=?,cn=?,cid=?,code=?,l1=?,l2=?,l3=?,s=?,y=?,d=?,f=?,de=?,ty=?,ti=?,dec=?,p1=?,ut=?,un=?,up=?,ca=?,co=?,fa=?,pay=?,cp=?,intime=? where id=?";
		// Arguments follow the set list one to one; the trailing getId fills the where
		// placeholder. Values are bound from an Object array, so a null string getter is stored as
		// NULL here, unlike the bindString calls in insert.
		db.execSQL(sql, new Object[]{info.getId(),info.getTs(),info.getLat(),info.getLng(),info.getTitle(),info.getBiz(),info.getPrice(),info.getLayout(),info.getImgStr(),info.getComName(),info.getCid(),info.getCode(),info.getL1(),info.getL2(),info.getL3(),info.getSquare(),info.getYear(),info.getDerector(),info.getFloor(),info.getDecorate(),info.getType(),info.getTime(),info.getDescription(),info.getDetailImgStr(),info.getUserTel(),info.getUserName(),info.getUserImgStr(),info.getComAddress(),info.getCo(),info.getFa(),info.getPay(),info.getCp(),System.currentTimeMillis()/1000,info.getId()});
	}
	
	public static void insert(SQLiteDatabase db,RentalInfo info){
		
		// A second insert of the same id therefore overwrites the stored listing instead of adding
		// a duplicate row.
		if(isItemExist(db, info.getId())){
			update(db, info);
		} else {
			String sql = "insert into collect(id,ts,lat,lng,title,biz,price,layout,p2,cn,cid,code,l1,l2,l3,s,y,d,f,de,ty,ti,dec,p1,ut,un,up,ca,co,fa,pay,cp,intime) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		    // The statement is compiled on each call and closed below.
		    SQLiteStatement insertStmt = db.compileStatement(sql);  
		    // SQLite parameters are numbered from 1. Each idx++ moves to the next placeholder, so
		    // the bind calls must stay in the same order as the column list; after the last bind
		    // idx is 34.
		    int idx = 1;
		    insertStmt.bindLong(idx++, info.getId());
		    insertStmt.bindLong(idx++, info.getTs());
		    insertStmt.bindDouble(idx++, info.getLat());
		    insertStmt.bindDouble(idx++, info.getLng());
		    // bindString throws IllegalArgumentException on null, so every string getter used
		    // below must return a non-null value on this path.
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
		    insertStmt.bindLong(idx++, System.currentTimeMillis()/1000);
		    // The returned row id is not used.
		    insertStmt.executeInsert();
		    insertStmt.close();
		}
	}
	
	/**
	 * Without an order by clause, row order is whatever SQLite returns. An empty table gives an
	 * empty list, not null.
	 */
	public static ArrayList<RentalInfo> getList(SQLiteDatabase db){
		ArrayList<RentalInfo> list = new ArrayList<RentalInfo>();
		String sql = "select * from collect";
		RentalInfo info;
		Cursor cursor = db.rawQuery(sql, null);
		while(cursor.moveToNext()){
			info = new RentalInfo();
			// Only columns id through cn are copied; cid, the room counts, the contact fields and
			// the rest keep whatever defaults a new RentalInfo has. Use getInfo for the full
			// record.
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
	 * Returns null when no row has this id. If several rows share it, only the first one read is
	 * mapped.
	 */
	public static RentalInfo getInfo(SQLiteDatabase db,int id){
		RentalInfo info = null;
		String sql = "select * from collect where id="+id;
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor.moveToNext()){
			info = new RentalInfo();
			// All columns except intime are copied, so the stored save time is not returned to the
			// caller.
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
			info.setCp(cursor.getString(cursor.getColumnIndex("cp")));
			info.setPay(cursor.getString(cursor.getColumnIndex("pay")));
		}
		cursor.close();
		return info;
	}
	
	public static int getCount(SQLiteDatabase db){
		int count = 0;
		// An aggregate query always returns exactly one row, so the moveToNext check below is a
		// guard; on an empty table count(id) is 0. Rows whose id is NULL are not counted.
		String sql = "select count(id) as c from collect";
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor.moveToNext()){
			count = cursor.getInt(cursor.getColumnIndex("c"));
		}
		cursor.close();
		return count;
	}
}
