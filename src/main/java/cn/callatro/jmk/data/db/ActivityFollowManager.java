/*
 * Keeps follow-up rows in the SQLite table ACTIVITY_FOLLOW through one lazily created instance,
 * which gets its database from DatabaseManager. getContentValues and getItem convert between
 * ActivityFollowColumns and rows, and they must use the same column names as CREATE. Rows are
 * grouped by SourceId, which stores the item's ActivityId, and looked up singly by Id. Each public
 * method first checks that the database is open and returns a fixed fallback when it is not:
 * false, 0, -1 or null.
 */
package cn.callatro.jmk.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.callatro.jmk.data.columns.ActivityFollowColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动跟进管理类
 */
public class ActivityFollowManager {
    private static final String TABLE = "ACTIVITY_FOLLOW";
    /**
     * A column left out here but still read in getItem makes getColumnIndex return -1 for it.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE
            + "("
            + DatabaseManager.create("Id", "LONG") + " NOT NULL ,"
            + DatabaseManager.create("SourceId", "LONG") + ","
            + DatabaseManager.create("YId", "TEXT") + ","
            + DatabaseManager.create("Name", "TEXT") + ","
            + DatabaseManager.create("Phone", "TEXT") + ","
            + DatabaseManager.create("Avatar", "INTEGER") + ","
            + DatabaseManager.create("Remark", "TEXT") + ","
            + DatabaseManager.create("IsShow", "INTEGER") + ","
            + DatabaseManager.create("AddTime", "LONG")
            + ");";

    private DatabaseManager dbManager;
    private static ActivityFollowManager instance = null;

    private ActivityFollowManager(Context context) {
        dbManager = DatabaseManager.getInstance(context);
    }

    /**
     * synchronized so that two threads cannot both see null and each build an instance. Only the
     * first call's context is used.
     */
    public static synchronized ActivityFollowManager getInstance(Context context) {
        if (null == instance) {
            instance = new ActivityFollowManager(context);
        }
        return instance;
    }

    /**
     * Inserts the items one by one and returns false at the first failed insert. Rows written
     * before that failure stay, since no transaction wraps the loop. An empty list returns true.
     */
    public boolean insertList(List<ActivityFollowColumns> lists) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        if (db.isOpen()) {
            for (ActivityFollowColumns item : lists) {
                if (-1 == db.insert(TABLE, null, getContentValues(item))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * True only when the database is open and insert returns a row id other than -1.
     */
    public boolean insertOne(ActivityFollowColumns item) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        if (db.isOpen()) {
            if (-1 != db.insert(TABLE, null, getContentValues(item))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every row whose SourceId equals activityid and returns how many were removed. The
     * long id concatenates into a plain numeric literal.
     */
    public int deleteAll(long activityid) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        if (db.isOpen()) {
            return db.delete(TABLE, "SourceId = " + activityid, null);
        }
        return 0;
    }


    public int deleteCustomer(long id) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        if (db.isOpen()) {
            return db.delete(TABLE, "Id=" + id, null);
        }
        return 0;
    }

    /**
     * Gives an empty list when no row matches, but null when the database is not open, so callers
     * must handle both cases.
     */
    public List<ActivityFollowColumns> queryAll(long id) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        if (db.isOpen()) {
            String sql = "select * from " + TABLE + " where SourceId = " + id;
            Cursor cursor = db.rawQuery(sql, null);
            List<ActivityFollowColumns> customers = new ArrayList<>();
            while (cursor.moveToNext()) {
                customers.add(getItem(cursor));
            }
            cursor.close();
            return customers;
        }
        return null;
    }

    /**
     * Returns the first row with this Id, or null. updateAll relies on that null to choose an
     * insert.
     */
    public ActivityFollowColumns queryOne(long id) {
        ActivityFollowColumns customer = null;
        SQLiteDatabase db = dbManager.getReadableDatabase();
        if (db.isOpen()) {
            String sql = "select * from " + TABLE + " where Id=" + id;
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                customer = getItem(cursor);
            }
            cursor.close();
        }
        return customer;
    }

    /**
     * Returns the number of rows whose Id matched, so 0 means nothing changed; -1 means the
     * database was not open.
     */
    public int updateOne(ActivityFollowColumns customer) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        if (db.isOpen()) {
            return db.update(TABLE, getContentValues(customer), "Id=" + customer.Id, null);
        }
        return -1;
    }

    /**
     * Updates or inserts each item by Id, one lookup per item. It returns the number of rows
     * written, or -1 when the database is not open.
     */
    public int updateAll(List<ActivityFollowColumns> lists) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        if (db.isOpen()) {
            int count = 0;
            for (ActivityFollowColumns xqColumns : lists) {
                // Each item costs one lookup query plus either an update or an insert.
                ActivityFollowColumns temp = queryOne(xqColumns.Id);
                if (null != temp) {
                    // update returns the rows matched by Id. For example, three items with two
                    // already stored once each and one new one give 1 + 1 + 1 = 3.
                    count += db.update(TABLE, getContentValues(xqColumns), "Id=" + xqColumns.Id, null);
                } else if (-1 != db.insert(TABLE, null, getContentValues(xqColumns))) {
                    count++;
                }
            }
            return count;
        }
        return -1;
    }

    /**
     * The cursor must already be positioned on a row. The SourceId column fills ActivityId.
     */
    private ActivityFollowColumns getItem(Cursor cursor) {
        ActivityFollowColumns item = new ActivityFollowColumns();
        item.Id = cursor.getLong(cursor.getColumnIndex("Id"));
        item.ActivityId = cursor.getLong(cursor.getColumnIndex("SourceId"));
        item.YId = cursor.getString(cursor.getColumnIndex("YId"));
        item.Name = cursor.getString(cursor.getColumnIndex("Name"));
        item.Avatar = cursor.getInt(cursor.getColumnIndex("Avatar"));
        item.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
        item.Remark = cursor.getString(cursor.getColumnIndex("Remark"));
        item.IsShow = cursor.getInt(cursor.getColumnIndex("IsShow"));
        item.AddTime = cursor.getLong(cursor.getColumnIndex("AddTime"));
        return item;
    }

    /**
     * Mirrors getItem: ActivityId is written to SourceId, and each key must match a column in
     * CREATE.
     */
    private ContentValues getContentValues(ActivityFollowColumns item) {
        ContentValues values = new ContentValues();
        values.put("Id", item.Id);
        values.put("SourceId", item.ActivityId);
        values.put("YId", item.YId);
        values.put("Avatar", item.Avatar);
        values.put("Name", item.Name);
        values.put("Phone", item.Phone);
        values.put("Remark", item.Remark);
        values.put("IsShow", item.IsShow);
        values.put("AddTime", item.AddTime);
        return values;
    }

}
