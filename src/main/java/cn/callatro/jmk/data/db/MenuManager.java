/*
 * Stores menu entries in the Menu table, converting each MenuColumns to ContentValues on write and
 * each cursor row back on read. One instance, built on first getInstance, holds the shared
 * DatabaseManager. Every method opens a handle, returns a fallback value when it is not open, and
 * builds SQL by appending the numeric id or village id to the query text. getItem and
 * getContentValues must use the same column names as CREATE.
 */
package cn.callatro.jmk.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.callatro.jmk.data.columns.MenuColumns;

import java.util.ArrayList;
import java.util.List;

public class MenuManager {

	/**
	 * Id is NOT NULL but neither primary key nor unique, so SQLite accepts two rows with the same
	 * Id; updateAll checks with queryOne before inserting. The string expands to "CREATE TABLE IF
	 * NOT EXISTS Menu( Id LONG  NOT NULL , Mark INTEGER ,…".
	 */
	public final static String CREATE = "CREATE TABLE IF NOT EXISTS Menu("
			+ DatabaseManager.create("Id", DatabaseManager.LONG) + " NOT NULL ,"
			+ DatabaseManager.create("Mark", DatabaseManager.INTEGER) + ","
			+ DatabaseManager.create("Name", DatabaseManager.TEXT) + ","
			+ DatabaseManager.create("ShowName", DatabaseManager.TEXT) + ","
			+ DatabaseManager.create("Sort", DatabaseManager.INTEGER) + ","
			+ DatabaseManager.create("Icon1", DatabaseManager.TEXT) + ","
			+ DatabaseManager.create("Icon2", DatabaseManager.TEXT) + ","
			+ DatabaseManager.create("BgColor", DatabaseManager.TEXT) + ","
			+ DatabaseManager.create("VillageId", DatabaseManager.INTEGER) + ","
			+ DatabaseManager.create("TypeId", DatabaseManager.INTEGER) + ","
			+ DatabaseManager.create("IsReview", DatabaseManager.INTEGER) + ");";

	private static final String TABLE = "Menu";

	private static MenuManager instance = null;
	/**
	 * Shared with every other manager, so all of them work on one database file.
	 */
	private DatabaseManager dbManager;

	private MenuManager(Context context) {
		dbManager = DatabaseManager.getInstance(context);
	}

	public static synchronized MenuManager getInstance(Context context) {
		if (null == instance) {
			instance = new MenuManager(context);
		}

		return instance;
	}

	// 批量新增
	public boolean insertList(List<MenuColumns> lists) {
		SQLiteDatabase db = dbManager.getWritableDatabase();

		if (db.isOpen()) {
			for (MenuColumns xqColumns : lists) {
				// Stops at the first insert that returns -1 and reports false; rows inserted
				// before it stay, since no transaction wraps the loop. An empty list returns true.
				if (-1 == db.insert(TABLE, null, getContentValues(xqColumns))) {
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}

	// 单个新增
	public boolean insertOne(MenuColumns xqColumns) {
		SQLiteDatabase db = dbManager.getWritableDatabase();

		if (db.isOpen()) {
			if (-1 == db.insert(TABLE, null, getContentValues(xqColumns))) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	// 删除所有
	public int deleteAll(long villageid) {
		SQLiteDatabase db = dbManager.getWritableDatabase();

		if (db.isOpen()) {
			// The count is 0 both when no row has this village id and when the database is not
			// open.
			int num = db.delete(TABLE, "VillageId = " + villageid, null);
			return num;
		} else {
			return 0;
		}
	}

	public int deleteCustomer(long id) {
		SQLiteDatabase db = dbManager.getWritableDatabase();

		if (db.isOpen()) {
			int num = db.delete(TABLE, "Id=" + id, null);
			return num;
		} else {
			return 0;
		}
	}

	public List<MenuColumns> queryAll(long villageid) {
		SQLiteDatabase db = dbManager.getReadableDatabase();

		if (db.isOpen()) {
			// Rows come back ascending by Sort.
			String sql = "select * from " + TABLE + " where VillageId = " + villageid + " order by Sort";
			Cursor cursor = db.rawQuery(sql, null);
			List<MenuColumns> lists = new ArrayList<MenuColumns>();
			while (cursor.moveToNext()) {
				lists.add(getItem(cursor));
			}
			cursor.close();
			// An empty result becomes null, so callers must null-check rather than test the size.
			if (lists.size() == 0) {
				lists = null;
			}
			return lists;
		} else {
			return null;
		}
	}

	public MenuColumns queryOne(long id) {
		SQLiteDatabase db = dbManager.getReadableDatabase();

		if (db.isOpen()) {
			String sql = "select * from " + TABLE + " where Id=" + id;
			Cursor cursor = db.rawQuery(sql, null);
			// Only the first matching row is read if an Id occurs more than once.
			if (cursor.moveToNext()) {
				MenuColumns customer = getItem(cursor);
				cursor.close();

				return customer;
			} else {
				cursor.close();
				return null;
			}
		} else {
			return null;
		}
	}

	public int updateOne(MenuColumns xtColumns) {
		SQLiteDatabase db = dbManager.getWritableDatabase();
		if (db.isOpen()) {
			// Only updates: 0 means no row has this Id and nothing is inserted; -1 comes only from
			// a closed database.
			int affectedNum = db.update(TABLE, getContentValues(xtColumns), "Id=" + xtColumns.Id, null);
			return affectedNum;
		} else {
			return -1;
		}
	}

	/**
	 * Updates each item by Id if a row exists, otherwise inserts it. It returns the number of rows
	 * written, or -1 when the database is not open.
	 */
	public int updateAll(List<MenuColumns> lists) {
		SQLiteDatabase db = dbManager.getWritableDatabase();
		if (db.isOpen()) {
			int count = 0;
			for (MenuColumns xqColumns : lists) {
				// Example: for three items, two of whose Ids each match one row, count is 1 + 1
				// for the updates plus 1 for the insert, so 3. An Id matching two rows adds 2.
				MenuColumns temp = queryOne(xqColumns.Id);
				if (null != temp) {
					count += db.update(TABLE, getContentValues(xqColumns), "Id=" + xqColumns.Id, null);
				} else if (-1 != db.insert(TABLE, null, getContentValues(xqColumns))) {
					count++;
				}
			}
			return count;
		} else {
			return -1;
		}
	}

	private MenuColumns getItem(Cursor cursor) {
		MenuColumns item = new MenuColumns();
		// Each column is looked up by name, so the read order need not follow CREATE.
		item.Id = cursor.getLong(cursor.getColumnIndex("Id"));
		item.Mark = cursor.getInt(cursor.getColumnIndex("Mark"));
		item.Name = cursor.getString(cursor.getColumnIndex("Name"));
		item.ShowName = cursor.getString(cursor.getColumnIndex("ShowName"));
		item.Sort = cursor.getInt(cursor.getColumnIndex("Sort"));
		item.Icon1 = cursor.getString(cursor.getColumnIndex("Icon1"));
		item.Icon2 = cursor.getString(cursor.getColumnIndex("Icon2"));
		item.BgColor = cursor.getString(cursor.getColumnIndex("BgColor"));
		item.VillageId = cursor.getInt(cursor.getColumnIndex("VillageId"));
		item.IsReview = cursor.getInt(cursor.getColumnIndex("IsReview"));
		item.TypeId = cursor.getInt(cursor.getColumnIndex("TypeId"));

		return item;
	}

	private ContentValues getContentValues(MenuColumns item) {

		ContentValues values = new ContentValues();
		// Id is written too, so an update rewrites it with the same value.
		values.put("Id", item.Id);
		values.put("Mark", item.Mark);
		values.put("Name", item.Name);
		values.put("ShowName", item.ShowName);
		values.put("Sort", item.Sort);
		values.put("Icon1", item.Icon1);
		values.put("Icon2", item.Icon2);
		values.put("BgColor", item.BgColor);
		values.put("VillageId", item.VillageId);
		values.put("IsReview", item.IsReview);
		values.put("TypeId", item.TypeId);

		return values;
	}

}
