/*
 * Keeps VillageColumns records in the XQBind SQLite table through one shared instance that takes
 * its database from DatabaseManager. Each read or write first asks for a database and does nothing
 * if it is not open, giving false, 0, -1 or null depending on the method. Objects become rows only
 * through getContentValues, and rows become objects only through getItem, so a column added to
 * CREATE must also be added to both. queryAll lists rows newest first by AddTime. updateAll
 * updates or inserts by Id, using queryOne to choose.
 */
package cn.callatro.jmk.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.callatro.jmk.data.columns.VillageColumns;

import java.util.ArrayList;
import java.util.List;

public class VillageBindManager {

	public static final String TABLE = "XQBind";

	/**
	 * Id gets NOT NULL here but no UNIQUE clause, unlike XQHistory, so a plain insert of an Id
	 * already present is accepted; updateAll looks the Id up first so that a repeated Id is
	 * updated instead.
	 */
	public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + "("
			+ DatabaseManager.create("Id", "LONG") + " NOT NULL " + ","
			+ DatabaseManager.create("VName", "TEXT") + ","
			+ DatabaseManager.create("Vid", "TEXT") + ","
			+ DatabaseManager.create("Mobile", "TEXT") + ","
			+ DatabaseManager.create("Address", "TEXT") + ","
			+ DatabaseManager.create("Logo", "TEXT") + ","
			+ DatabaseManager.create("CityId", "INTEGER") + ","
			+ DatabaseManager.create("Profanity", "TEXT") + ","
			+ DatabaseManager.create("ZCity", "TEXT") + ","
			+ DatabaseManager.create("ProcessSetting", "INTEGER") + ","
			+ DatabaseManager.create("SQId", "TEXT") + ","
			+ DatabaseManager.create("IsShow", "INTEGER") + ","
			+ DatabaseManager.create("AddTime", "LONG") + ");";

	/**
	 * Created on first use and then reused; the synchronized getInstance keeps two threads from
	 * each building one.
	 */
	private static VillageBindManager instance = null;

	private DatabaseManager dbManager;

	private VillageBindManager(Context context) {
		this.dbManager = DatabaseManager.getInstance(context);
	}

	/**
	 * Only the first caller's Context reaches DatabaseManager; later calls ignore their argument
	 * and return the same object.
	 */
	public synchronized static VillageBindManager getInstance(Context context) {
		if (instance == null) {
			instance = new VillageBindManager(context);
		}
		return instance;
	}

	/**
	 * 插入列表
	 * 
	 * @return boolean
	 */
	public boolean insertList(List<VillageColumns> lists) {
		// Rows are inserted one at a time without a transaction, so on the first failure the
		// method returns false while earlier rows stay written; an empty list returns true.
		SQLiteDatabase db = dbManager.getWritableDatabase();
		if (db.isOpen()) {
			for (VillageColumns item : lists) {
				long result = db.insert(TABLE, null, getContentValues(item));
				// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
				if (-1 != result) {
					continue;
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 插入单个
	 * 
	 * @return boolean
	 */
	public boolean insertOne(VillageColumns item) {
		// Gives true only when insert returns a row id other than -1.
		SQLiteDatabase db = dbManager.getWritableDatabase();
		if (db.isOpen()) {
			long result = db.insert(TABLE, null, getContentValues(item));
			if (-1 != result) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 删除所有数据
	 */
	public int deleteAll() {
		SQLiteDatabase db = dbManager.getWritableDatabase();
		if (db.isOpen()) {
			// A where clause of "1" is true for every row and makes delete return the number of
			// rows it removed.
			return db.delete(TABLE, "1", null);
		}
		return 0;
	}

	/**
	 * 删除单个
	 */
	public int deleteCustomer(long id) {
		SQLiteDatabase db = dbManager.getWritableDatabase();
		if (db.isOpen()) {
			// Removes every row carrying this Id and returns how many went.
			return db.delete(TABLE, "Id=" + id, null);
		}
		return 0;
	}

	/**
	 * 查询所有
	 */
	public List<VillageColumns> queryAll() {
		// Stays null when the database is not open, while an open database with no rows yields an
		// empty list, so callers must handle both.
		List<VillageColumns> customers = null;
		SQLiteDatabase db = dbManager.getReadableDatabase();
		if (db.isOpen()) {
			// Newest first, by AddTime.
			String sql = "select * from " + TABLE + " order by AddTime desc";
			Cursor cursor = db.rawQuery(sql, null);
			customers = new ArrayList<>();
			while (cursor.moveToNext()) {
				customers.add(getItem(cursor));
			}
			// Each row has already been copied into its own object, so the list stays usable after
			// the cursor is closed.
			cursor.close();

		}

		return customers;
	}

	/**
	 * 查询单个
	 */
	public VillageColumns queryOne(long id) {
		VillageColumns customer = null;
		SQLiteDatabase db = dbManager.getReadableDatabase();
		if (db.isOpen()) {
			String sql = "select * from " + TABLE + " where Id=" + id;
			Cursor cursor = db.rawQuery(sql, null);
			// Only the first matching row is read; with no match the result stays null.
			if (cursor.moveToNext()) {
				customer = getItem(cursor);
			}
			cursor.close();
		}
		return customer;
	}

	/**
	 * 更新单个
	 */
	public int updateOne(VillageColumns customer) {
		SQLiteDatabase db = dbManager.getWritableDatabase();
		if (db.isOpen()) {
			// Rewrites every column of the rows with this Id and returns the number changed; an Id
			// not in the table gives 0 and inserts nothing.
			return db.update(TABLE, getContentValues(customer), "Id="
					+ customer.Id, null);
		}
		return -1;
	}

	/**
	 * 更新列表
	 */
	public int updateAll(List<VillageColumns> lists) {
		SQLiteDatabase db = dbManager.getWritableDatabase();
		if (db.isOpen()) {
			// Adds update counts plus one for each successful insert. Example: three items, two
			// with stored Ids and one new that inserts, give 3. A failed insert adds nothing and
			// the loop goes on.
			int count = 0;
			for (VillageColumns xqColumns : lists) {
				// queryOne fetches its own readable database for each item.
				VillageColumns temp = queryOne(xqColumns.Id);
				if (temp != null) {
					count += db.update(TABLE, getContentValues(xqColumns), "Id="
							+ xqColumns.Id, null);
				} else if (-1 != db.insert(TABLE, null, getContentValues(xqColumns))) {
					count++;
				}
			}
			return count;
		}
		return -1;
	}

	/*
	 * get values from db
	 */
	private VillageColumns getItem(Cursor cursor) {
		// Columns are looked up by name, so their order in CREATE does not matter.
		VillageColumns item = new VillageColumns();
		item.Id = cursor.getLong(cursor.getColumnIndex("Id"));
		item.VName = cursor
				.getString(cursor.getColumnIndex("VName"));
		item.Vid = cursor.getString(cursor.getColumnIndex("Vid"));
		item.Mobile = cursor.getString(cursor
				.getColumnIndex("Mobile"));
		item.Address = cursor.getString(cursor
				.getColumnIndex("Address"));
		item.Logo = cursor.getString(cursor.getColumnIndex("Logo"));
		item.CityId = cursor.getInt(cursor.getColumnIndex("CityId"));
		item.Profanity = cursor.getString(cursor
				.getColumnIndex("Profanity"));
		item.ZCity = cursor.getString(cursor.getColumnIndex("ZCity"));
		item.SQId = cursor.getString(cursor.getColumnIndex("SQId"));
		item.ProcessSetting = cursor.getInt(cursor
				.getColumnIndex("ProcessSetting"));
		item.IsShow = cursor
				.getInt(cursor.getColumnIndex("IsShow"));
		item.AddTime = cursor.getLong(cursor
				.getColumnIndex("AddTime"));
		// flag 0 marks items read from this table; XQHistory's reader sets 1.
		item.flag = 0;		
		return item;
	}

	/*
	 * put values to db
	 */
	private ContentValues getContentValues(VillageColumns item) {
		// Puts all thirteen columns of CREATE, Id included, so an update overwrites the whole row.
		ContentValues values = new ContentValues();
		values.put("Id", item.Id);
		values.put("VName", item.VName);
		values.put("Vid", item.Vid);
		values.put("Mobile", item.Mobile);
		values.put("Address", item.Address);
		values.put("Logo", item.Logo);
		values.put("CityId", item.CityId);
		values.put("Profanity", item.Profanity);
		values.put("ProcessSetting", item.ProcessSetting);
		values.put("IsShow", item.IsShow);
		values.put("AddTime", item.AddTime);
		values.put("ZCity", item.ZCity);
		values.put("SQId", item.SQId);
		return values;
	}

}
