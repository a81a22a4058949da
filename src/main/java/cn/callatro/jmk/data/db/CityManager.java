/*
 * Caches the city list in the SQLite table CITY through one lazily created instance backed by
 * DatabaseManager. Each CityColumns is converted to a row by getContentValues and back by getItem,
 * and both must use the column names in CREATE. Single rows are found by Id. updateAll merges a
 * list by updating the Ids it finds and inserting the rest. Each public method checks that the
 * database is open and returns false, 0, -1 or null otherwise.
 */
package cn.callatro.jmk.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.callatro.jmk.data.columns.CityColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表管理器
 */
public class CityManager {
    /**
     * Public, unlike the table name in ActivityFollowManager, so other code can name this table
     * directly.
     */
    public static final String TABLE = "CITY";
    /**
     * Columns here must match the keys in getContentValues and getItem; a column missing here
     * makes getColumnIndex return -1 for it.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE
            + "("
            + DatabaseManager.create("Id", "LONG") + " NOT NULL ,"
            + DatabaseManager.create("Province", "TEXT") + ","
            + DatabaseManager.create("ZCity", "TEXT") + ","
            + DatabaseManager.create("AreaCode", "TEXT") + ","
            + DatabaseManager.create("EmployId", "INTEGER") + ","
            + DatabaseManager.create("Remark", "TEXT") + ","
            + DatabaseManager.create("IsShow", "INTEGER") + ","
            + DatabaseManager.create("AddTime", "LONG")
            + ");";

    private DatabaseManager dbManager;
    private static CityManager instance = null;

    private CityManager(Context context) {
        dbManager = DatabaseManager.getInstance(context);
    }

    /**
     * synchronized so that only one instance is ever built. Contexts passed after the first call
     * are ignored.
     */
    public static synchronized CityManager getInstance(Context context) {
        if (null == instance) {
            instance = new CityManager(context);
        }
        return instance;
    }

    /**
     * Stops and returns false at the first failed insert, leaving earlier rows in place because
     * there is no transaction. An empty list returns true.
     */
    public boolean insertList(List<CityColumns> lists) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        if (db.isOpen()) {
            for (CityColumns order : lists) {
                if (-1 == db.insert(TABLE, null, getContentValues(order))) {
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
    public boolean insertOne(CityColumns order) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        if (db.isOpen()) {
            if (-1 != db.insert(TABLE, null, getContentValues(order))) {
                return true;
            }
        }
        return false;
    }



    /**
     * The where clause "1" matches every row, and delete then returns how many rows it removed.
     * The result is 0 when the database is not open.
     */
    public int deleteAll() {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        if (db.isOpen()) {
            return db.delete(TABLE, "1", null);
        }
        return 0;
    }


    /**
     * Returns the number of rows with this Id that were removed; 0 covers both no match and a
     * closed database.
     */
    public int deleteCustomer(long id) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        if (db.isOpen()) {
            return db.delete(TABLE, "Id=" + id, null);
        }
        return 0;
    }

    /**
     * Reads the whole table with no order clause. It returns an empty list when the table is
     * empty, but null when the database is not open.
     */
    public List<CityColumns> queryAll() {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        if (db.isOpen()) {
            String sql = "select * from " + TABLE;
            Cursor cursor = db.rawQuery(sql, null);
            List<CityColumns> customers = new ArrayList<>();
            while (cursor.moveToNext()) {
                customers.add(getItem(cursor));
            }
            cursor.close();
            return customers;
        }
        return null;
    }

    /**
     * Returns the first row with this Id, or null when there is none. updateAll uses that null to
     * decide to insert.
     */
    public CityColumns queryOne(long id) {
        CityColumns customer = null;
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
     * Returns the rows matched by Id, 0 when none exist, or -1 when the database is not open.
     */
    public int updateOne(CityColumns customer) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        if (db.isOpen()) {
            return db.update(TABLE, getContentValues(customer), "Id=" + customer.Id, null);
        }
        return -1;
    }

    /**
     * Updates or inserts each city by Id, looking it up first. It returns the number of rows
     * written, or -1 when the database is not open.
     */
    public int updateAll(List<CityColumns> lists) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        if (db.isOpen()) {
            int count = 0;
            for (CityColumns xqColumns : lists) {
                // Each city costs a lookup query before its write.
                CityColumns temp = queryOne(xqColumns.Id);
                if (null != temp) {
                    // count grows by the rows that update matched. For example, a list of four
                    // cities where three are stored and one is new gives 3 from updates plus 1
                    // from the insert, so 4.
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
     * Expects the cursor to be on a row already, as moveToNext leaves it. Each field is read by
     * column name, not by position.
     */
    private CityColumns getItem(Cursor cursor) {
        CityColumns customer = new CityColumns();
        customer.Id = cursor.getLong(cursor.getColumnIndex("Id"));
        customer.Province = cursor.getString(cursor.getColumnIndex("Province"));
        customer.ZCity = cursor.getString(cursor.getColumnIndex("ZCity"));
        customer.AreaCode = cursor.getString(cursor.getColumnIndex("AreaCode"));
        customer.EmployId  = cursor.getInt(cursor.getColumnIndex("EmployId"));
        customer.Remark = cursor.getString(cursor.getColumnIndex("Remark"));
        customer.IsShow = cursor.getInt(cursor.getColumnIndex("IsShow"));
        customer.AddTime = cursor.getLong(cursor.getColumnIndex("AddTime"));
        return customer;
    }

    /**
     * Puts the same eight columns that getItem reads, so a round trip through the table keeps
     * every field.
     */
    private ContentValues getContentValues(CityColumns item) {
        ContentValues values = new ContentValues();
        values.put("Id", item.Id);
        values.put("Province", item.Province);
        values.put("ZCity", item.ZCity);
        values.put("AreaCode", item.AreaCode);
        values.put("EmployId", item.EmployId);
        values.put("Remark", item.Remark);
        values.put("IsShow",item.IsShow);
        values.put("AddTime",item.AddTime);
        return values;
    }

}
