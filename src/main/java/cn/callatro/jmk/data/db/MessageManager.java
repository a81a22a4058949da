/*
 * Keeps message records for a village in a local SQLite table, turning MessageColumns objects into
 * rows and back. Each public method gets the database from the shared DatabaseManager, checks that
 * it is open, and runs a single insert, delete, update or query, or a loop of them.
 * getContentValues supplies the column values for writes and getItem rebuilds an object from the
 * current cursor row, so both must cover the same columns as CREATE. Listing is paged by VillageId
 * and ordered by PublishTime, while single-row work matches on Id.
 */
package cn.callatro.jmk.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.callatro.jmk.data.columns.MessageColumns;

import java.util.ArrayList;
import java.util.List;

public class MessageManager {

    private static final String TABLE = "Message";

    /**
     * Nineteen columns, each built by DatabaseManager.create from a name and a type string.
     * getItem and getContentValues address them by these exact names, so any change here must be
     * made in all three places. "IF NOT EXISTS" makes the statement harmless when the table is
     * already present.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + "("
            + DatabaseManager.create("Id", "LONG") + " NOT NULL ,"
            + DatabaseManager.create("ShareCount", "INTEGER") + ","
            + DatabaseManager.create("PartCount", "INTEGER") + ","
            + DatabaseManager.create("ZanCount", "INTEGER") + ","
            + DatabaseManager.create("ReplyCount", "INTEGER") + ","
            + DatabaseManager.create("TypeId", "LONG") + ","
            + DatabaseManager.create("Mark", "INTEGER") + ","
            + DatabaseManager.create("TypeName", "TEXT") + ","
            + DatabaseManager.create("TypeColor", "TEXT") + ","
            + DatabaseManager.create("Title", "TEXT") + ","
            + DatabaseManager.create("ImgList", "TEXT") + ","
            + DatabaseManager.create("Content", "TEXT") + ","
            + DatabaseManager.create("IsZan", "INTEGER") + ","
            + DatabaseManager.create("Remark", "TEXT") + ","
            + DatabaseManager.create("Url", "TEXT") + ","
            + DatabaseManager.create("VillageId", "LONG") + ","
            + DatabaseManager.create("SourceId", "LONG") + ","
            + DatabaseManager.create("PublishTime", "LONG") + ","
            + DatabaseManager.create("AddTime", "LONG") + ");";

    /**
     * Lazily created by getInstance and shared by all callers afterwards.
     */
    private static MessageManager instance = null;
    private DatabaseManager dbManager = null;

    private MessageManager(Context context) {
        dbManager = DatabaseManager.getInstance(context);
    }

    /**
     * Synchronized so concurrent first calls build only one manager. The Context from the first
     * call is the one handed to DatabaseManager, and later arguments are ignored.
     */
    public synchronized static MessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new MessageManager(context);
        }
        return instance;
    }

    /**
     * Inserts items one by one and stops with false at the first insert that returns -1. No
     * transaction is opened here, so items already inserted remain. An empty list returns true,
     * and a closed database returns false.
     */
    public boolean insertList(List<MessageColumns> list) {
        SQLiteDatabase database = dbManager.getWritableDatabase();
        if (database.isOpen()) {
            for (MessageColumns item : list) {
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
     * True only when the database is open and the insert does not return -1.
     */
    public boolean insertOne(MessageColumns xq) {
        SQLiteDatabase database = dbManager.getWritableDatabase();
        if (database.isOpen()) {
            if (-1 != database.insert(TABLE, null, getContentValues(xq))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The where clause "1" is true for every row, so all messages are removed and their count is
     * returned. A closed database gives 0.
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
     * Removes only the messages whose VillageId equals villageid and returns how many went, or 0
     * when the database is not open.
     */
    public int deleteAll(long villageid) {
        SQLiteDatabase database = dbManager.getWritableDatabase();
        if (database.isOpen()) {
            return database.delete(TABLE, "VillageId" + " = " + villageid, null);
        } else {
            return 0;
        }
    }

    /**
     * Deletes by Id and returns the count, with 0 for both no match and a closed database.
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
     * Returns one page of a village's messages, latest PublishTime first. Page is 1-based: page 1
     * with size 10 gives offset (1 - 1) * 10 = 0 and rows 1 to 10, and page 2 gives offset 10. An
     * empty list means no rows on that page, and null means the database was not open.
     */
    public List<MessageColumns> queryAll(long villageid, int page, int size) {
        SQLiteDatabase database = dbManager.getReadableDatabase();
        List<MessageColumns> customers = null;
        if (database.isOpen()) {
            String sql = "select * from " + TABLE + " where " + "VillageId" + " = " + villageid + " order by " + "PublishTime" + " desc limit " + (page - 1) * size + "," + size;
            Cursor c = database.rawQuery(sql, null);

            customers = new ArrayList<MessageColumns>();
            while (c.moveToNext()) {
                MessageColumns xq = getItem(c);
                customers.add(xq);
            }
            c.close();
        }
        return customers;
    }

    /**
     * Returns the first message with this Id, or null when none exists or the database is not
     * open.
     */
    public MessageColumns queryOne(long id) {
        MessageColumns customer = null;
        SQLiteDatabase database = dbManager.getReadableDatabase();
        if (database.isOpen()) {
            String sql = "select * from " + TABLE + " where " + "Id" + "=" + id;
            Cursor c = database.rawQuery(sql, null);

            // Breaking after one row keeps only the first match if several rows share the Id.
            while (c.moveToNext()) {
                customer = getItem(c);
                break;
            }
            c.close();
        }
        return customer;
    }

    /**
     * Overwrites every column of the rows matching cus.Id and returns the number changed. Zero
     * means no row had that Id, and -1 means the database was not open.
     */
    public int updateOne(MessageColumns cus) {
        SQLiteDatabase database = dbManager.getWritableDatabase();
        if (database.isOpen()) {
            return database.update(TABLE, getContentValues(cus), "Id" + "=" + cus.Id, null);
        } else {
            return -1;
        }
    }

    /**
     * Upserts each item by Id: queryOne decides whether the row is updated or inserted. The count
     * adds the rows updated plus one per successful insert, and failed inserts are skipped, not
     * fatal. An empty list returns 0, and -1 signals a closed database.
     */
    public int updateAll(List<MessageColumns> list) {
        SQLiteDatabase database = dbManager.getWritableDatabase();
        if (database.isOpen()) {
            int count = 0;
            for (MessageColumns xq : list) {
                MessageColumns temp = queryOne(xq.Id);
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
     * Reads the cursor's current row by column name, so the column order in the table does not
     * matter. The cursor must already be positioned on a row.
     */
    private MessageColumns getItem(Cursor c) {
        MessageColumns customer = new MessageColumns();
        customer.Id = c.getLong(c.getColumnIndex("Id"));
        customer.ShareCount = c.getInt(c.getColumnIndex("ShareCount"));
        customer.PartCount = c.getInt(c.getColumnIndex("PartCount"));
        customer.ZanCount = c.getInt(c.getColumnIndex("ZanCount"));
        customer.ReplyCount = c.getInt(c.getColumnIndex("ReplyCount"));
        customer.TypeId = c.getLong(c.getColumnIndex("TypeId"));
        customer.Mark = c.getInt(c.getColumnIndex("Mark"));
        customer.TypeName = c.getString(c.getColumnIndex("TypeName"));
        customer.TypeColor = c.getString(c.getColumnIndex("TypeColor"));
        customer.Title = c.getString(c.getColumnIndex("Title"));
        customer.ImgList = c.getString(c.getColumnIndex("ImgList"));
        customer.Content = c.getString(c.getColumnIndex("Content"));
        customer.IsZan = c.getInt(c.getColumnIndex("IsZan"));
        customer.Remark = c.getString(c.getColumnIndex("Remark"));
        customer.SourceId = c.getLong(c.getColumnIndex("SourceId"));
        customer.VillageId = c.getLong(c.getColumnIndex("VillageId"));
        customer.PublishTime = c.getLong(c.getColumnIndex("PublishTime"));
        customer.AddTime = c.getLong(c.getColumnIndex("AddTime"));
        customer.Url = c.getString(c.getColumnIndex("Url"));
        return customer;
    }

    /**
     * Fills all nineteen columns, so both inserts and updates write every field, Id included.
     */
    private ContentValues getContentValues(MessageColumns customer) {
        ContentValues values = new ContentValues();
        values.put("Id", customer.Id);
        values.put("ShareCount", customer.ShareCount);
        values.put("PartCount", customer.PartCount);
        values.put("ZanCount", customer.ZanCount);
        values.put("ReplyCount", customer.ReplyCount);
        values.put("TypeId", customer.TypeId);
        values.put("Mark", customer.Mark);
        values.put("TypeName", customer.TypeName);
        values.put("TypeColor", customer.TypeColor);
        values.put("Title", customer.Title);
        values.put("ImgList", customer.ImgList);
        values.put("Content", customer.Content);
        values.put("IsZan", customer.IsZan);
        values.put("Remark", customer.Remark);
        values.put("SourceId", customer.SourceId);
        values.put("PublishTime", customer.PublishTime);
        values.put("VillageId", customer.VillageId);
        values.put("AddTime", customer.AddTime);
        values.put("Url", customer.Url);
        return values;
    }

}
