/*
 * Keeps VillageColumns records in the Village table, where they are listed by CityId, through one
 * shared instance that takes its database from DatabaseManager. Each method gets a database first
 * and gives false, 0, -1 or null without touching data when that database is not open.
 * getContentValues and getItem map objects to rows and back over the twelve columns in CREATE.
 * updateAll updates or inserts by Id after a queryOne lookup, while updateOne only updates.
 */
package cn.callatro.jmk.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.callatro.jmk.data.columns.VillageColumns;

import java.util.ArrayList;
import java.util.List;

public class VillageManager {

	public static final String TABLE = "Village";

	/**
	 * This table has no ZCity, Yid or StateId column, and its mappers neither read nor write those
	 * fields. Id has no UNIQUE clause, so a plain insert may repeat an Id.
	 */
	public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + "("
			+ DatabaseManager.create("Id", "LONG") + " NOT NULL " + ","
			+ DatabaseManager.create("VName", "TEXT") + ","
			+ DatabaseManager.create("Vid", "TEXT") + ","
			+ DatabaseManager.create("Mobile", "TEXT") + ","
			+ DatabaseManager.create("Address", "TEXT") + ","
			+ DatabaseManager.create("Logo", "TEXT") + ","
			+ DatabaseManager.create("CityId", "LONG") + ","
			+ DatabaseManager.create("SQId", "TEXT") + ","
			+ DatabaseManager.create("Profanity", "TEXT") + ","
			+ DatabaseManager.create("ProcessSetting", "INTEGER") + ","
			+ DatabaseManager.create("IsShow", "INTEGER") + ","
			+ DatabaseManager.create("AddTime", "LONG") + ");";

	/**
	 * Created on first use by the synchronized getInstance; the first Context passed is the one
	 * used.
	 */
	private static VillageManager instance = null;

	private DatabaseManager dbManager;

	private VillageManager(Context context) {
		this.dbManager = DatabaseManager.getInstance(context);
	}

	public synchronized static VillageManager getInstance(Context context) {
		if (instance == null) {
			instance = new VillageManager(context);
		}
		return instance;
	}

	/**
	 * insert the list of customers
	 * 
	 * @return boolean
	 */
	public boolean insertList(List<VillageColumns> lists) {
		// Inserts without a transaction, so rows before the first failure remain; an empty list
		// returns true.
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
			// True only when insert returns a row id, not -1.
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
			// "1" matches every row and makes delete return the number removed.
			return db.delete(TABLE, "1", null);
		}
		return 0;
	}
	/*
	 * delete customer info where customerId
	 */
	public int deleteCustomer(long id) {
		SQLiteDatabase db = dbManager.getWritableDatabase();
		if (db.isOpen()) {
			// Removes every row with this Id and returns that count.
			return db.delete(TABLE, "Id=" + id, null);
		}
		return 0;
	}

	/*
	 * query all customers
	 */
	public List<VillageColumns> queryAll(long cityid) {
		// Null when the database is not open, and an empty list when no row has that CityId.
		List<VillageColumns> customers = null;
		SQLiteDatabase db = dbManager.getReadableDatabase();
		if (db.isOpen()) {
			// There is no ORDER BY, so rows come back in whatever order SQLite yields.
			String sql = "select * from " + TABLE + " where CityId = " + cityid;
			Cursor cursor = db.rawQuery(sql, null);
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
			String sql = "select * from " + TABLE + " where Id=" + id;
			Cursor cursor = db.rawQuery(sql, null);
			// Only the first matching row is read; otherwise null is returned.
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
		SQLiteDatabase db = dbManager.getWritableDatabase();
		if (db.isOpen()) {
			// Update only: an Id not in the table gives 0 and nothing is inserted.
			return db.update(TABLE, getContentValues(customer), "Id="
					+ customer.Id, null);
		}
		return -1;
	}

	/*
	 * update a list of customer
	 */
	public int updateAll(List<VillageColumns> lists) {
		SQLiteDatabase db = dbManager.getWritableDatabase();
		if (db.isOpen()) {
			// Example: two stored Ids and one new Id that inserts give 3; failed inserts are not
			// counted and do not stop the loop.
			int count = 0;
			for (VillageColumns xqColumns : lists) {
				VillageColumns temp = queryOne(xqColumns.Id);
				if (temp != null) {
					count += db.update(TABLE, getContentValues(xqColumns), "Id="
							+ xqColumns.Id, null);
				} else if (db.insert(TABLE, null, getContentValues(xqColumns)) != -1) {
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
		// Unlike the other two managers, this reader leaves flag unset and does not read ZCity,
		// Yid or StateId.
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
		item.SQId = cursor.getString(cursor.getColumnIndex("SQId"));
		return item;
	}

	/*
	 * put values to db
	 */
	private ContentValues getContentValues(VillageColumns item) {
		// Writes exactly the twelve columns in CREATE, so an update overwrites them all.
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
		values.put("SQId", item.SQId);
		return values;
	}

}
