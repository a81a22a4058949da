/*
 * Holds market posts for a village in a local SQLite table, turning MessageMarketColumns objects
 * into rows and back. Public methods share one flow: get the database from the shared
 * DatabaseManager, confirm it is open, then run an insert, delete, update or query, alone or in a
 * loop. getContentValues supplies column values for writes and getItem rebuilds an object from the
 * current cursor row, so both must stay in step with CREATE. Listing is paged by the Village
 * column and ordered by AddTime, while single-row work matches on Id.
 */
package cn.callatro.jmk.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.callatro.jmk.data.columns.MessageMarketColumns;

import java.util.ArrayList;
import java.util.List;

public class MessageMarketManager {

    private static final String TABLE = "MessageMarket";

    /**
     * Twenty columns, each produced by DatabaseManager.create from a name and a type string. The
     * village key is the column named Village, which queryAll filters on. getItem and
     * getContentValues use these same names, so any column change has to be repeated in both.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + "("
            + DatabaseManager.create("Id", "LONG") + " NOT NULL ," + DatabaseManager.create("Village", "LONG") + ","
            + DatabaseManager.create("VillageName", "TEXT") + ","
            + DatabaseManager.create("CreateYid", "TEXT") + ","
            + DatabaseManager.create("Content", "TEXT") + ","
            + DatabaseManager.create("Status", "INTEGER") + ","
            + DatabaseManager.create("Remark", "TEXT") + ","
            + DatabaseManager.create("IsShow", "INTEGER") + ","
            + DatabaseManager.create("CreateName", "TEXT") + ","
            + DatabaseManager.create("CreateAvatar", "INTEGER") + ","
            + DatabaseManager.create("LoveCount", "INTEGER") + ","
            + DatabaseManager.create("CommontCount", "INTEGER") + ","
            + DatabaseManager.create("ShareCount", "INTEGER") + ","
            + DatabaseManager.create("IsReview", "INTEGER") + ","
            + DatabaseManager.create("IsLove", "INTEGER") + ","
            + DatabaseManager.create("IsShowPhone", "INTEGER") + ","
            + DatabaseManager.create("Phone", "TEXT") + ","
            + DatabaseManager.create("SourceId", "LONG") + ","
            + DatabaseManager.create("ImgList", "TEXT") + ","
            + DatabaseManager.create("AddTime", "LONG") + ");";

    /**
     * Built on the first getInstance call and reused afterwards.
     */
    private static MessageMarketManager instance = null;
    private DatabaseManager dbManager = null;

    private MessageMarketManager(Context context) {
        dbManager = DatabaseManager.getInstance(context);
    }

    /**
     * Synchronized so only one manager is created under concurrent first calls. The Context from
     * that first call is the one that reaches DatabaseManager, and later arguments are ignored.
     */
    public synchronized static MessageMarketManager getInstance(Context context) {
        if (instance == null) {
            instance = new MessageMarketManager(context);
        }
        return instance;
    }

    /**
     * Inserts in list order and returns false as soon as one insert gives -1. Nothing here wraps
     * the loop in a transaction, so earlier inserts are kept. An empty list yields true, and a
     * closed database yields false.
     */
    public boolean insertList(List<MessageMarketColumns> list) {
        SQLiteDatabase database = dbManager.getWritableDatabase();
        if (database.isOpen()) {
            for (MessageMarketColumns item : list) {
                if (-1 != database.insert(TABLE, null, getContentValues(item))) {
                    continue;
                } else {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * True only if the database is open and the insert returns a row id other than -1.
     */
    public boolean insertOne(MessageMarketColumns xq) {
        SQLiteDatabase database = dbManager.getWritableDatabase();
        if (database.isOpen()) {
            if (-1 != database.insert(TABLE, null, getContentValues(xq))) {
                return true;
            }
        }
        return false;
    }

    /**
     * "1" as the where clause matches every row, so the whole table is cleared and the number of
     * removed rows is returned. A closed database gives 0.
     */
    public int deleteAll() {
        SQLiteDatabase database = dbManager.getWritableDatabase();
        if (database.isOpen()) {
            return database.delete(TABLE, "1", null);
        } else {
            return 0;
        }
    }

    /**
     * Deletes rows by Id and returns the count, with 0 for no match and for a closed database
     * alike.
     */
    public int deleteCustomer(long customer_id) {
        SQLiteDatabase database = dbManager.getWritableDatabase();
        if (database.isOpen()) {
            return database.delete(TABLE, "Id" + "=" + customer_id, null);
        } else {
            return 0;
        }
    }

    /**
     * Returns one page of posts whose Village equals villageid, newest AddTime first. Page is
     * 1-based: page 2 with size 15 gives offset (2 - 1) * 15 = 15, so rows 16 to 30 come back. An
     * empty list means nothing on that page, and null means the database was not open.
     */
    public List<MessageMarketColumns> queryAll(long villageid, int page, int size) {
        SQLiteDatabase database = dbManager.getReadableDatabase();
        List<MessageMarketColumns> customers = null;
        if (database.isOpen()) {
            String sql = "select * from " + TABLE + " where " + "Village" + " = " + villageid + " order by " + "AddTime" + " desc limit " + (page - 1) * size + "," + size;
            Cursor c = database.rawQuery(sql, null);

            customers = new ArrayList<MessageMarketColumns>();
            while (c.moveToNext()) {
                MessageMarketColumns xq = getItem(c);
                customers.add(xq);
            }
            c.close();
        }
        return customers;
    }

    /**
     * Returns the first post with this Id, or null when none matches or the database is not open.
     */
    public MessageMarketColumns queryOne(long id) {
        MessageMarketColumns customer = null;
        SQLiteDatabase database = dbManager.getReadableDatabase();
        if (database.isOpen()) {
            String sql = "select * from " + TABLE + " where " + "Id" + "=" + id;
            Cursor c = database.rawQuery(sql, null);

            // The break keeps only the first matching row.
            while (c.moveToNext()) {
                customer = getItem(c);
                break;
            }
            c.close();
        }
        return customer;
    }

    /**
     * Replaces all columns of the rows whose Id equals cus.Id and returns how many changed. Zero
     * means no such row, and -1 means the database was not open.
     */
    public int updateOne(MessageMarketColumns cus) {
        SQLiteDatabase database = dbManager.getWritableDatabase();
        if (database.isOpen()) {
            return database.update(TABLE, getContentValues(cus), "Id" + "=" + cus.Id, null);
        } else {
            return -1;
        }
    }

    /**
     * Upserts each item: an existing Id found by queryOne leads to an update, otherwise to an
     * insert. The returned count is the rows updated plus one per successful insert, and failed
     * inserts are passed over. An empty list returns 0, and -1 marks a closed database.
     */
    public int updateAll(List<MessageMarketColumns> list) {
        SQLiteDatabase database = dbManager.getWritableDatabase();
        if (database.isOpen()) {
            int count = 0;
            for (MessageMarketColumns xq : list) {
                MessageMarketColumns temp = queryOne(xq.Id);
                if (temp != null) {
                    count += database.update(TABLE, getContentValues(xq), "Id" + "=" + xq.Id, null);
                } else if (-1 != database.insert(TABLE, null, getContentValues(xq))) {
                    count++;
                }
            }
            return count;
        } else {
            return -1;
        }
    }

    /**
     * Builds a new object from the cursor's current row by looking up each column by name. The
     * cursor must already sit on a row.
     */
    private MessageMarketColumns getItem(Cursor c) {
        MessageMarketColumns customer = new MessageMarketColumns();
        customer.Id = c.getLong(c.getColumnIndex("Id"));
        customer.Village = c.getInt(c.getColumnIndex("Village"));
        customer.VillageName = c.getString(c.getColumnIndex("VillageName"));
        customer.CreateYid = c.getString(c.getColumnIndex("CreateYid"));
        customer.Content = c.getString(c.getColumnIndex("Content"));
        customer.Status = c.getInt(c.getColumnIndex("Status"));
        customer.Remark = c.getString(c.getColumnIndex("Remark"));
        customer.IsShow = c.getInt(c.getColumnIndex("IsShow"));
        customer.AddTime = c.getLong(c.getColumnIndex("AddTime"));
        customer.CreateName = c.getString(c.getColumnIndex("CreateName"));
        customer.CreateAvatar = c.getInt(c.getColumnIndex("CreateAvatar"));
        customer.LoveCount = c.getInt(c.getColumnIndex("LoveCount"));
        customer.CommontCount = c.getInt(c.getColumnIndex("CommontCount"));
        customer.ShareCount = c.getInt(c.getColumnIndex("ShareCount"));
        customer.IsLove = c.getInt(c.getColumnIndex("IsLove"));
        customer.IsReview = c.getInt(c.getColumnIndex("IsReview"));
        customer.SourceId = c.getLong(c.getColumnIndex("SourceId"));
        customer.ImgList = c.getString(c.getColumnIndex("ImgList"));
        customer.IsShowPhone = c.getInt(c.getColumnIndex("IsShowPhone"));
        customer.Phone = c.getString(c.getColumnIndex("Phone"));
        return customer;
    }

    /**
     * Puts all twenty columns, so every write through these values sets each field, Id included.
     */
    private ContentValues getContentValues(MessageMarketColumns customer) {
        ContentValues values = new ContentValues();
        values.put("Id", customer.Id);
        values.put("Village", customer.Village);
        values.put("VillageName", customer.VillageName);
        values.put("CreateYid", customer.CreateYid);
        values.put("Content", customer.Content);
        values.put("Status", customer.Status);
        values.put("Remark", customer.Remark);
        values.put("IsShow", customer.IsShow);
        values.put("AddTime", customer.AddTime);
        values.put("CreateName", customer.CreateName);
        values.put("CreateAvatar", customer.CreateAvatar);
        values.put("LoveCount", customer.LoveCount);
        values.put("CommontCount", customer.CommontCount);
        values.put("ShareCount", customer.ShareCount);
        values.put("SourceId", customer.SourceId);
        values.put("IsLove", customer.IsLove);
        values.put("IsReview", customer.IsReview);
        values.put("ImgList", customer.ImgList);
        values.put("IsShowPhone", customer.IsShowPhone);
        values.put("Phone", customer.Phone);
        return values;
    }

}
