/*
 * Stores comment records for a given function and source in a local SQLite table, turning each
 * MessageCommentListColumns object into a row and back. Every public method gets the database from
 * the shared DatabaseManager, checks that it is open, and then runs one statement or a loop of
 * them. getContentValues turns an object into column values for insert and update, and getItem
 * reads the current cursor row into a new object. Single-row work matches on Id, while listing and
 * bulk deletion match on FunctionId plus SourceId.
 */
package cn.callatro.jmk.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.callatro.jmk.data.columns.MessageCommentListColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息评论
 */
public class MessageCommentManager {
    private static final String TABLE = "MessageComment";

    /**
     * Each column definition is built by DatabaseManager.create from a name and a type string.
     * getItem and getContentValues refer to these columns by the same names, so adding or renaming
     * a column here means changing both of those methods too. "IF NOT EXISTS" lets the statement
     * run against a database that already has the table.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + "("
            + DatabaseManager.create("Id", "LONG") + " NOT NULL ,"
            + DatabaseManager.create("FunctionId", "INTEGER") + ","
            + DatabaseManager.create("SourceId", "INTEGER") + ","
            + DatabaseManager.create("CreateYid", "TEXT") + ","
            + DatabaseManager.create("CreateName", "TEXT") + ","
            + DatabaseManager.create("ReplyName", "TEXT") + ","
            + DatabaseManager.create("IsReply", "INTEGER") + ","
            + DatabaseManager.create("ReplyYid", "TEXT") + ","
            + DatabaseManager.create("Content", "TEXT") + ","
            + DatabaseManager.create("IsShow", "INTEGER") + ","
            + DatabaseManager.create("AddTime", "LONG") + ");";

    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static MessageCommentManager instance = null;
    private DatabaseManager dbManager = null;

    /**
     * Private, so instances come only from getInstance.
     */
    private MessageCommentManager(Context context) {
        dbManager = DatabaseManager.getInstance(context);
    }

    /**
     * Synchronized so two threads cannot both see null and build two managers. Only the Context
     * passed on the first call is used; later ones are ignored.
     */
    public synchronized static MessageCommentManager getInstance(Context context) {
        if (instance == null) {
            instance = new MessageCommentManager(context);
        }
        return instance;
    }

    /**
     * Inserts items in list order and returns false at the first insert that reports -1. This
     * method opens no transaction, so items already written stay in the table. An empty list
     * returns true, and a closed database returns false.
     */
    public boolean insertList(List<MessageCommentListColumns> list) {
        SQLiteDatabase database = dbManager.getWritableDatabase();
        if (database.isOpen()) {
            for (MessageCommentListColumns item : list) {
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
     * Returns true only when the database is open and the insert gives a row id other than -1.
     */
    public boolean insertOne(MessageCommentListColumns xq) {
        SQLiteDatabase database = dbManager.getWritableDatabase();
        if (database.isOpen()) {
            if (-1 != database.insert(TABLE, null, getContentValues(xq))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes every comment whose SourceId and FunctionId both match, and the typeid argument is
     * compared against the FunctionId column. Returns the number of rows removed, or 0 when the
     * database is not open, which looks the same as no match.
     */
    public int deleteAll(long sourceid, long typeid) {
        SQLiteDatabase database = dbManager.getWritableDatabase();
        if (database.isOpen()) {
            return database.delete(TABLE, "SourceId" + " = " + sourceid + "  and  " + "FunctionId" + " = " + typeid, null);
        } else {
            return 0;
        }
    }

    /**
     * Removes rows by Id and returns the count, with 0 for both no match and a closed database.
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
     * Returns one page of comments for the function and source, newest AddTime first. Page is
     * 1-based, so page 3 with size 20 gives offset (3 - 1) * 20 = 40 and rows 41 to 60. Returns an
     * empty list when nothing matches, and null only when the database is not open.
     */
    public List<MessageCommentListColumns> queryAll(long functionid, long sourceid, int page, int size) {
        SQLiteDatabase database = dbManager.getReadableDatabase();
        List<MessageCommentListColumns> customers = null;
        if (database.isOpen()) {
            String sql = "select * from " + TABLE + " where "+"FunctionId" +"="+functionid+"  and  "+"SourceId"+" = "+sourceid+" order by " +
                    "AddTime" + " desc limit " + (page - 1) * size + "," + size;
            Cursor c = database.rawQuery(sql, null);

            customers = new ArrayList<MessageCommentListColumns>();
            while (c.moveToNext()) {
                MessageCommentListColumns xq = getItem(c);
                customers.add(xq);
            }
            c.close();
        }
        return customers;
    }

    /**
     * Returns the first row with this Id, or null when there is none or the database is not open.
     */
    public MessageCommentListColumns queryOne(long id) {
        MessageCommentListColumns customer = null;
        SQLiteDatabase database = dbManager.getReadableDatabase();
        if (database.isOpen()) {
            String sql = "select * from " + TABLE + " where " + "Id" + "=" + id;
            Cursor c = database.rawQuery(sql, null);

            // The break keeps just the first row, even if several share the Id.
            while (c.moveToNext()) {
                customer = getItem(c);
                break;
            }
            c.close();
        }
        return customer;
    }

    /**
     * Writes every column of cus into the rows whose Id equals cus.Id and returns how many rows
     * changed. A result of 0 means no row had that Id, and -1 means the database was not open.
     */
    public int updateOne(MessageCommentListColumns cus) {
        SQLiteDatabase database = dbManager.getWritableDatabase();
        if (database.isOpen()) {
            return database.update(TABLE, getContentValues(cus), "Id" + "=" + cus.Id, null);
        } else {
            return -1;
        }
    }

    /**
     * Upserts each item: if queryOne finds a row with the item's Id, that row is updated;
     * otherwise the item is inserted. The result is the rows updated plus one for each successful
     * insert. Failed inserts are skipped without stopping the loop. An empty list gives 0, and -1
     * means the database was not open.
     */
    public int updateAll(List<MessageCommentListColumns> list) {
        SQLiteDatabase database = dbManager.getWritableDatabase();
        if (database.isOpen()) {
            int count = 0;
            for (MessageCommentListColumns xq : list) {
                MessageCommentListColumns temp = queryOne(xq.Id);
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
     * Reads the cursor's current row, so callers must have moved the cursor onto a row first.
     */
    private MessageCommentListColumns getItem(Cursor c) {
        MessageCommentListColumns customer = new MessageCommentListColumns();
        customer.Id = c.getLong(c.getColumnIndex("Id"));
        customer.FunctionId = c.getInt(c.getColumnIndex("FunctionId"));
        customer.SourceId = c.getInt(c.getColumnIndex("SourceId"));
        customer.CreateYid = c.getString(c.getColumnIndex("CreateYid"));
        customer.CreateName = c.getString(c.getColumnIndex("CreateName"));
        customer.ReplyName = c.getString(c.getColumnIndex("ReplyName"));
        customer.IsReply = c.getInt(c.getColumnIndex("IsReply"));
        customer.ReplyYid = c.getString(c.getColumnIndex("ReplyYid"));
        customer.Content = c.getString(c.getColumnIndex("Content"));
        customer.IsShow = c.getInt(c.getColumnIndex("IsShow"));
        customer.AddTime = c.getLong(c.getColumnIndex("AddTime"));
        return customer;
    }

    /**
     * Puts all eleven columns, so an update built from these values overwrites every column,
     * including Id.
     */
    private ContentValues getContentValues(MessageCommentListColumns customer) {
        ContentValues values = new ContentValues();
        values.put("Id", customer.Id);
        values.put("FunctionId", customer.FunctionId);
        values.put("SourceId", customer.SourceId);
        values.put("CreateYid", customer.CreateYid);
        values.put("IsReply", customer.IsReply);
        values.put("ReplyYid", customer.ReplyYid);
        values.put("CreateName", customer.CreateName);
        values.put("ReplyName", customer.ReplyName);
        values.put("Content", customer.Content);
        values.put("IsShow", customer.IsShow);
        values.put("AddTime", customer.AddTime);
        return values;
    }

}
