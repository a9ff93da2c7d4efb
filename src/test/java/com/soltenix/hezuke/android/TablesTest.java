/*
 * Runs the same checks on three DAO classes, calling their static methods by name through
 * reflection on one open database. Inserting id 1 twice and id 2 once must leave two rows, and id
 * 1 must hold the later listing's values. Then getInfo, getList, delete and clearAll are checked
 * on those rows.
 */
package com.soltenix.hezuke.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soltenix.hezuke.android.db.AppDb;
import com.soltenix.hezuke.android.db.CollectDao;
import com.soltenix.hezuke.android.db.ContactDao;
import com.soltenix.hezuke.android.db.LookedDao;
import com.soltenix.hezuke.android.info.RentalInfo;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TablesTest extends AppTestBase
{
	@Test
	public void eachTableKeepsOneRowPerListing() throws Exception
	{
		for (Class<?> dao : new Class<?>[] { CollectDao.class, ContactDao.class, LookedDao.class })
		{
			String name = dao.getSimpleName();
			// The updated title holds an apostrophe, and the row must keep it as written.
			RentalInfo second = listing(2, "二居", 1500), updated = listing(1, "Tom's 两居", 3200);
			updated.setUserTel("13800000000");
			AppDb appDb = new AppDb(app());
			SQLiteDatabase db = appDb.openWriteDb();
			call(dao, "insert", db, listing(1, "一居", 3000));
			call(dao, "insert", db, second);
			call(dao, "insert", db, updated);
			appDb.closeDb(db);

			db = appDb.openWriteDb();
			assertEquals(name, 2, call(dao, "getCount", db));
			// The table name comes from the class name: CollectDao gives "collect".
			Cursor times = db.rawQuery("select intime from " + name.replace("Dao", "").toLowerCase(), null);
			while (times.moveToNext())
				assertEquals(name + " intime in seconds", System.currentTimeMillis() / 1000, times.getLong(0), 60);
			times.close();
			RentalInfo stored = (RentalInfo) call(dao, "getInfo", db, 1);
			assertEquals(name, row(updated) + updated.getUserTel() + updated.getDescription() + updated.getCp(),
					row(stored) + stored.getUserTel() + stored.getDescription() + stored.getCp());
			// Id 99 was never inserted, so getInfo gives null.
			assertNull(name, call(dao, "getInfo", db, 99));
			Set<String> rows = new HashSet<String>();
			for (Object info : (List<?>) call(dao, "getList", db))
				rows.add(row((RentalInfo) info));
			assertEquals(name, new HashSet<String>(Arrays.asList(row(updated), row(second))), rows);

			call(dao, "delete", db, 2);
			assertEquals(name, 1, call(dao, "getCount", db));
			assertNull(name, call(dao, "getInfo", db, 2));
			call(dao, "clearAll", db);
			assertEquals(name, 0, call(dao, "getCount", db));
			appDb.closeDb(db);
		}
	}

	private static Object call(Class<?> dao, String method, Object... args) throws Exception
	{
		// Takes the first public method with this name and invokes it with a null target, so the
		// DAO methods must be static; int arguments arrive boxed.
		for (Method m : dao.getMethods())
			if (m.getName().equals(method))
				return m.invoke(null, args);
		throw new NoSuchMethodException(method);
	}

	/** A listing as the detail screen keeps it: every text field set (the insert refuses nulls). */
	private static RentalInfo listing(int id, String title, int price) throws Exception
	{
		RentalInfo info = new RentalInfo();
		// Each String field is set to its name plus the id, for example "title2" for id 2, before
		// the setters below replace some of them.
		for (Field f : RentalInfo.class.getDeclaredFields())
			if (f.getType() == String.class)
			{
				f.setAccessible(true);
				f.set(info, f.getName() + id);
			}
		info.setId(id);
		info.setTs(1700000000 + id);
		info.setLat(39.97 + id / 1000.0);
		info.setLng(116.31 + id / 1000.0);
		info.setTitle(title);
		// Id 1 gives biz 2 and id 2 gives biz 1.
		info.setBiz(id % 2 + 1);
		info.setPrice(price);
		return info;
	}

	/** The columns a list row reads. */
	private static String row(RentalInfo info)
	{
		return info.getId() + "|" + info.getTs() + "|" + info.getLat() + "|" + info.getLng() + "|" + info.getTitle() + "|" + info.getBiz() + "|"
				+ info.getPrice() + "|" + info.getLayout() + "|" + info.getImgStr() + "|" + info.getComName();
	}
}
