/*
 * Keeps a history of VillageColumns records in the XQHistory table, grouped by Yid, through one
 * shared instance that takes its database from DatabaseManager. Reads return the newest rows of a
 * single Yid, up to a caller-given count, and deletes can clear one Yid or the whole table. Both
 * update paths keep the larger of the stored and incoming AddTime, so updating a record never
 * moves it back in the newest-first order, and an Id not yet stored is inserted. Objects become
 * rows through getContentValues and rows become objects through getItem, which marks each item
 * with flag 1.
 */
package cn.callatro.jmk.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.callatro.jmk.data.columns.VillageColumns;
import cn.callatro.jmk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class VillageHistoryManager {

	public static final String TABLE = "XQHistory";

	/**
	 * Id is NOT NULL UNIQUE, so inserting a stored Id again fails with -1. For insertList this
	 * means returning false at that item; updateOne and updateAll call queryOne first to avoid it.
	 */
	public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + "("
			+ DatabaseManager.create("Id", "LONG") + " NOT NULL UNIQUE,"
			+ DatabaseManager.create("VName", "TEXT") + ","
			+ DatabaseManager.create("Vid", "TEXT") + ","
			+ DatabaseManager.create("Mobile", "TEXT") + ","
			+ DatabaseManager.create("Address", "TEXT") + ","
			+ DatabaseManager.create("Logo", "TEXT") + ","
			+ DatabaseManager.create("CityId", "INTEGER") + ","
			+ DatabaseManager.create("Profanity", "TEXT") + ","
			+ DatabaseManager.create("ProcessSetting", "INTEGER") + ","
			+ DatabaseManager.create("IsShow", "INTEGER") + ","
			+ DatabaseManager.create("SQId", "TEXT") + ","
			+ DatabaseManager.create("Yid", "TEXT") + ","
			+ DatabaseManager.create("StateId", "LONG") + ","
			+ DatabaseManager.create("ZCity", "TEXT") + ","
			+ DatabaseManager.create("AddTime", "LONG") + ");";

	/**
	 * Created on first use by the synchronized getInstance and then shared.
	 */
	private static VillageHistoryManager instance = null;

	private DatabaseManager dbManager;

	private VillageHistoryManager(Context context) {
		this.dbManager = DatabaseManager.getInstance(context);
	}

	public synchronized static VillageHistoryManager getInstance(Context context) {
		if (instance == null) {
			instance = new VillageHistoryManager(context);
		}
		return instance;
	}

	/**
	 * insert the list of customers
	 * 
	 * @return boolean
	 */
	public boolean insertList(List<VillageColumns> lists) {
		// Inserts one by one without a transaction, so rows before a failing item, such as a
		// repeated Id, stay written; an empty list returns true.
		SQLiteDatabase db = dbManager.getWritableDatabase();
		if (db.isOpen()) {
			for (VillageColumns item : lists) {
				long result = db.insert(TABLE, null, getContentValues(item));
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
	 * insert a customer record
	 * 
	 * @return boolean
	 */
	public boolean insertOne(VillageColumns item) {
		SQLiteDatabase db = dbManager.getWritableDatabase();
		if (db.isOpen()) {
			// Gives true only when insert returns a row id, not -1.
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
	 * delete all customer info
	 */
	public int deleteAll() {
		SQLiteDatabase db = dbManager.getWritableDatabase();
		if (db.isOpen()) {
			// The "1" clause matches every row, across all Yid values, and makes delete report the
			// count removed.
			return db.delete(TABLE, "1", null);
		}
		return 0;
	}
	
	public int deleteAll(String yid) {
		SQLiteDatabase db = dbManager.getWritableDatabase();
		if (db.isOpen()) {
			// Yid is bound as a parameter. A null yid becomes the text "null" through
			// String.valueOf, so it matches only rows holding that text, not rows whose Yid is
			// NULL.
			return db.delete(TABLE, "Yid = ?", new String[] { String.valueOf(yid) });
		}
		return 0;
	}
	
	/*
	 * delete customer info where customerId
	 */
	public int deleteCustomer(long id) {
		SQLiteDatabase db = dbManager.getWritableDatabase();
		if (db.isOpen()) {
			// UNIQUE on Id means at most one row is removed.
			return db.delete(TABLE, "Id=" + id, null);
		}
		return 0;
	}

	/*
	 * query all customers
	 */
	public List<VillageColumns> queryAll(int num,String yid) {
		// Stays null when the database is not open; an open database with no matching rows gives
		// an empty list.
		List<VillageColumns> customers = null;
		SQLiteDatabase db = dbManager.getReadableDatabase();
		if (db.isOpen()) {
			// Example: num 10 returns up to the ten newest rows of that Yid. SQLite treats a
			// negative LIMIT as no limit.
			String sql = "select * from " + TABLE
					+ " where Yid = ? order by AddTime desc limit " + num;
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(yid) });
			customers = new ArrayList<>();
			while (cursor.moveToNext()) {
				customers.add(getItem(cursor));
			}
			cursor.close();

		}

		return customers;
	}

	/*
	 * query a customer info where customerId
	 */
	public VillageColumns queryOne(long id) {
		VillageColumns customer = null;
		SQLiteDatabase db = dbManager.getReadableDatabase();
		if (db.isOpen()) {
			// Searches by Id alone, across every Yid.
			String sql = "select * from " + TABLE + " where Id=" + id;
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				customer = getItem(cursor);
			}
			cursor.close();
		}
		return customer;
	}

	/*
	 * update a customer
	 */
	public int updateOne(VillageColumns customer) {
		Utils.logger("update", "update");
		SQLiteDatabase db = dbManager.getWritableDatabase();
		if (db.isOpen()) {
			// The stored row is read first to compare AddTime and to choose between update and
			// insert.
			VillageColumns temp = queryOne(customer.Id);
			if (null != temp) {
				Utils.logger("update" + temp.AddTime, "update" + customer.AddTime);
				// Example: stored 500 and incoming 300 write 500, while incoming 700 writes 700.
				// The caller's object is changed too.
				if(temp.AddTime>customer.AddTime){
					customer.AddTime = temp.AddTime;
				}
				// Returns the number of rows updated, at most 1 because Id is UNIQUE.
				int i= db.update(TABLE, getContentValues(customer), "Id=" + customer.Id,
						null);
				return i;
			} else {
				// In this branch the result is insert's row id narrowed to int, or -1 if the
				// insert fails.
				return (int) db.insert(TABLE, null, getContentValues(customer));
			}
		}
		return -1;
	}

	/*
	 * update a list of customer
	 */
	public int updateAll(List<VillageColumns> lists) {
		SQLiteDatabase db = dbManager.getWritableDatabase();
		if (db.isOpen()) {
			// Counts updated rows plus successful inserts, with the same AddTime rule as
			// updateOne; a failed insert is skipped and the loop goes on.
			int count = 0;
			for (VillageColumns xqColumns : lists) {
				VillageColumns temp = queryOne(xqColumns.Id);
				if (null != temp) {
					if(temp.AddTime>xqColumns.AddTime){
						xqColumns.AddTime = temp.AddTime;
					}
					count += db.update(TABLE, getContentValues(xqColumns), "Id="
							+ xqColumns.Id, null);
				} else {
					if (-1 != db.insert(TABLE, null, getContentValues(xqColumns))) {
						count++;
					}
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
		item.ProcessSetting = cursor.getInt(cursor
				.getColumnIndex("ProcessSetting"));
		item.IsShow = cursor
				.getInt(cursor.getColumnIndex("IsShow"));
		item.AddTime = cursor.getLong(cursor
				.getColumnIndex("AddTime"));
		// flag 1 marks items read from the history table.
		item.flag = 1;
		item.Yid = cursor.getString(cursor.getColumnIndex("Yid"));
		item.StateId = cursor.getLong(cursor.getColumnIndex("StateId"));
		item.ZCity =  cursor.getString(cursor.getColumnIndex("ZCity"));
		item.SQId = cursor.getString(cursor.getColumnIndex("SQId"));
		return item;
	}

	/*
	 * put values to db
	 */
	private ContentValues getContentValues(VillageColumns item) {
		// Writes all fifteen columns of CREATE, so an update replaces the whole row.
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
		values.put("Yid", item.Yid);
		values.put("StateId", item.StateId);
		values.put("ZCity", item.ZCity);
		values.put("SQId", item.SQId);
		return values;
	}

}
