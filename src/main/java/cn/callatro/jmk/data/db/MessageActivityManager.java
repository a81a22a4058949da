/*
 * Caches activity messages in the MessageActivity table, grouped by the Village column and paged
 * newest-first by AddTime. One instance, built on first getInstance, uses the shared
 * DatabaseManager. Writes turn a MessageActivityColumns into ContentValues, and reads turn each
 * cursor row back through getItem. updateAll combines queryOne with update or insert to merge a
 * downloaded list into the stored rows.
 */
package cn.callatro.jmk.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.callatro.jmk.data.columns.MessageActivityColumns;
import cn.callatro.jmk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MessageActivityManager {

	/**
	 * Id is NOT NULL but not unique, so repeated inserts of the same Id add duplicate rows.
	 * Village drives deleteAll and queryAll, and AddTime drives the sort.
	 */
	public final static String CREATE = "CREATE TABLE IF NOT EXISTS MessageActivity("
			+ DatabaseManager.create("Id", DatabaseManager.LONG) + " NOT NULL ,"
			+ DatabaseManager.create("Village", DatabaseManager.LONG) + ","
			+ DatabaseManager.create("VillageName", DatabaseManager.TEXT) + ","
			+ DatabaseManager.create("CreateYid", DatabaseManager.TEXT) + ","
			+ DatabaseManager.create("Content", DatabaseManager.TEXT) + ","
			+ DatabaseManager.create("Status", DatabaseManager.INTEGER) + ","
			+ DatabaseManager.create("Remark", DatabaseManager.TEXT) + ","
			+ DatabaseManager.create("IsShow", DatabaseManager.INTEGER) + ","
			+ DatabaseManager.create("CreateName", DatabaseManager.TEXT) + ","
			+ DatabaseManager.create("CreateAvatar", DatabaseManager.INTEGER) + ","
			+ DatabaseManager.create("LoveCount", DatabaseManager.INTEGER) + ","
			+ DatabaseManager.create("CommontCount", DatabaseManager.INTEGER) + ","
			+ DatabaseManager.create("ShareCount", DatabaseManager.INTEGER) + ","
			+ DatabaseManager.create("IsLove", DatabaseManager.INTEGER) + ","
			+ DatabaseManager.create("IsShowPhone", DatabaseManager.INTEGER) + ","
			+ DatabaseManager.create("Phone", DatabaseManager.TEXT) + ","
			+ DatabaseManager.create("SourceId", DatabaseManager.LONG) + ","
			+ DatabaseManager.create("ATime", DatabaseManager.LONG) + ","
			+ DatabaseManager.create("Title", DatabaseManager.TEXT) + ","
			+ DatabaseManager.create("ImgList", DatabaseManager.TEXT) + ","
			+ DatabaseManager.create("IsReview", DatabaseManager.INTEGER) + ","
			+ DatabaseManager.create("IsPart", DatabaseManager.INTEGER) + ","
			+ DatabaseManager.create("PartCount", DatabaseManager.INTEGER) + ","
			+ DatabaseManager.create("AddTime", DatabaseManager.LONG) + ");";

	private static final String TABLE = "MessageActivity";

	private static MessageActivityManager instance = null;
	/**
	 * Shared helper, so this table lives in the same database as the others.
	 */
	private DatabaseManager dbManager;

	private MessageActivityManager(Context context) {
		dbManager = DatabaseManager.getInstance(context);
	}

	public static synchronized MessageActivityManager getInstance(Context context) {
		if (null == instance) {
			instance = new MessageActivityManager(context);
		}

		return instance;
	}

	// 批量新增
	public boolean insertList(List<MessageActivityColumns> lists) {
		SQLiteDatabase db = dbManager.getWritableDatabase();

		if (db.isOpen()) {
			for (MessageActivityColumns xqColumns : lists) {
				// Returns false at the first failed insert; earlier rows stay written. An empty
				// list returns true.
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
	public boolean insertOne(MessageActivityColumns xqColumns) {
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
			// Filters on the Village column, not VillageId as the Menu table does; the result is 0
			// when nothing matched or the database is closed.
			int num = db.delete(TABLE, "Village = " + villageid, null);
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

	public List<MessageActivityColumns> queryAll(long villageid, int page, int size) {
		List<MessageActivityColumns> daos = null;
		SQLiteDatabase db = dbManager.getReadableDatabase();

		if (db.isOpen()) {
			// page counts from 1: the offset is (page - 1) * size, so page 3 with size 20 gives
			// "limit 40,20", rows 41 to 60 ordered newest AddTime first. A page past the end gives
			// an empty list.
			String sql = "select * from " + TABLE + " where Village = " + villageid + " order by AddTime desc limit " + ((page - 1) * size) + "," + size;
			Utils.logger("activity all", sql);
			Cursor cursor = db.rawQuery(sql, null);
			// Unlike the Menu query, an empty result stays an empty list; null comes back only
			// when the database is not open.
			daos = new ArrayList<MessageActivityColumns>();
			while (cursor.moveToNext()) {
				daos.add(getItem(cursor));
			}
			cursor.close();
			return daos;
		} else {
			return daos;
		}
	}

	public MessageActivityColumns queryOne(long id) {
		SQLiteDatabase db = dbManager.getReadableDatabase();

		if (db.isOpen()) {
			String sql = "select * from " + TABLE + " where Id=" + id;
			Cursor cursor = db.rawQuery(sql, null);
			// If an Id occurs more than once, only the first row is returned.
			if (cursor.moveToNext()) {
				MessageActivityColumns customer = getItem(cursor);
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

	public int updateOne(MessageActivityColumns xtColumns) {
		SQLiteDatabase db = dbManager.getWritableDatabase();
		if (db.isOpen()) {
			// Update only: 0 when no row has this Id, -1 when the database is closed.
			int affectedNum = db.update(TABLE, getContentValues(xtColumns), "Id=" + xtColumns.Id, null);
			return affectedNum;
		} else {
			return -1;
		}
	}

	/**
	 * Checks each item with queryOne, then updates or inserts it. That is two statements per item
	 * with no transaction around them. Returns the number of rows written, or -1 when the database
	 * is not open.
	 */
	public int updateAll(List<MessageActivityColumns> lists) {
		SQLiteDatabase db = dbManager.getWritableDatabase();
		if (db.isOpen()) {
			int count = 0;
			for (MessageActivityColumns xqColumns : lists) {
				// Example: a list of four where one Id already has one row and three inserts
				// succeed returns 1 + 3 = 4; a failed insert adds nothing.
				MessageActivityColumns temp = queryOne(xqColumns.Id);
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

	private MessageActivityColumns getItem(Cursor cursor) {
		MessageActivityColumns item = new MessageActivityColumns();
		// Reads by column name, so all 24 CREATE columns map back regardless of order.
		item.Id = cursor.getLong(cursor.getColumnIndex("Id"));
		item.Village = cursor.getInt(cursor.getColumnIndex("Village"));
		item.VillageName = cursor.getString(cursor.getColumnIndex("VillageName"));
		item.CreateYid = cursor.getString(cursor.getColumnIndex("CreateYid"));
		item.Content = cursor.getString(cursor.getColumnIndex("Content"));
		item.Status = cursor.getInt(cursor.getColumnIndex("Status"));
		item.Remark = cursor.getString(cursor.getColumnIndex("Remark"));
		item.IsShow = cursor.getInt(cursor.getColumnIndex("IsShow"));
		item.AddTime = cursor.getLong(cursor.getColumnIndex("AddTime"));
		item.CreateName = cursor.getString(cursor.getColumnIndex("CreateName"));
		item.CreateAvatar = cursor.getInt(cursor.getColumnIndex("CreateAvatar"));
		item.LoveCount = cursor.getInt(cursor.getColumnIndex("LoveCount"));
		item.CommontCount = cursor.getInt(cursor.getColumnIndex("CommontCount"));
		item.ShareCount = cursor.getInt(cursor.getColumnIndex("ShareCount"));
		item.IsLove = cursor.getInt(cursor.getColumnIndex("IsLove"));
		item.SourceId = cursor.getLong(cursor.getColumnIndex("SourceId"));
		item.ImgList = cursor.getString(cursor.getColumnIndex("ImgList"));
		item.IsShowPhone = cursor.getInt(cursor.getColumnIndex("IsShowPhone"));
		item.PartCount = cursor.getInt(cursor.getColumnIndex("PartCount"));
		item.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
		item.ATime = cursor.getLong(cursor.getColumnIndex("ATime"));
		item.Title = cursor.getString(cursor.getColumnIndex("Title"));
		item.IsPart = cursor.getInt(cursor.getColumnIndex("IsPart"));
		item.IsReview = cursor.getInt(cursor.getColumnIndex("IsReview"));

		return item;
	}

	private ContentValues getContentValues(MessageActivityColumns item) {

		ContentValues values = new ContentValues();
		// Puts all 24 CREATE columns, so an insert fills every column and an update overwrites
		// every one, Id included.
		values.put("Id", item.Id);
		values.put("Village", item.Village);
		values.put("VillageName", item.VillageName);
		values.put("CreateYid", item.CreateYid);
		values.put("Content", item.Content);
		values.put("Status", item.Status);
		values.put("Remark", item.Remark);
		values.put("IsShow", item.IsShow);
		values.put("AddTime", item.AddTime);

		values.put("CreateName", item.CreateName);
		values.put("CreateAvatar", item.CreateAvatar);
		values.put("LoveCount", item.LoveCount);
		values.put("CommontCount", item.CommontCount);
		values.put("ShareCount", item.ShareCount);
		values.put("IsLove", item.IsLove);
		values.put("ImgList", item.ImgList);
		values.put("SourceId", item.SourceId);

		values.put("IsShowPhone", item.IsShowPhone);
		values.put("Phone", item.Phone);
		values.put("ATime", item.ATime);
		values.put("PartCount", item.PartCount);
		values.put("Title", item.Title);
		values.put("IsReview", item.IsReview);
		values.put("IsPart", item.IsPart);

		return values;
	}

}
