/*
 * Persists notices in the Notice table of the shared DatabaseManager database and reads them back
 * as NoticeColumns objects grouped by VillageId. getContentValues turns an object into a row for
 * inserts and updates, and getItem turns a cursor row back into an object for every query.
 * getInstance serves one instance per process. Each public method returns a fallback of false, 0,
 * -1 or null when the database is not open. Notices can be read a page at a time, newest AddTime
 * first, or filtered to those flagged IsHomeShow = 1.
 */
package cn.callatro.jmk.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.callatro.jmk.data.columns.NoticeColumns;

import java.util.ArrayList;
import java.util.List;

public class NoticeManager {
	private DatabaseManager dbManager;
	private static NoticeManager instance = null;
	private NoticeManager(Context context){
		this.dbManager = DatabaseManager.getInstance(context);
	}
	/**
	 * Lazily creates the single instance. A Context passed on later calls is ignored.
	 */
	public static synchronized NoticeManager getInstance(Context context){
		if(instance == null){
			instance = new NoticeManager(context);
		}
		return instance;
	}
	
	private static final String TABLE = "Notice";
	/**
	 * Only Id is followed by NOT NULL. VillageId is the column that deleteAll, queryAll and
	 * queryHome filter on.
	 */
	public static final String CREATE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE 
			+ "(" 
			+ DatabaseManager.create("Id", "LONG") + " NOT NULL ," 
			+ DatabaseManager.create("VillageId", "INTEGER") + "," 
			+ DatabaseManager.create("Title", "TEXT") + "," 
			+ DatabaseManager.create("Content", "TEXT") + "," 
			+ DatabaseManager.create("NoticeTypeId", "INTEGER") + "," 
			+ DatabaseManager.create("EmployId", "INTEGER") + "," 
			+ DatabaseManager.create("Remark", "TEXT") + "," 
			+ DatabaseManager.create("IsHomeShow", "INTEGER") + "," 
			+ DatabaseManager.create("IsShow", "INTEGER") + "," 
			+ DatabaseManager.create("TypeName", "TEXT") + "," 
			+ DatabaseManager.create("AddTime", "LONG") + ");";
	
	/**
	 * Stops at the first failed insert and returns false, leaving the earlier rows in place. An
	 * empty list returns true.
	 */
	public boolean insertList(List<NoticeColumns> lists){
		boolean result = false;
		SQLiteDatabase database = dbManager.getWritableDatabase();
		if(database.isOpen()){
			for (NoticeColumns item : lists) {
				if(-1 == database.insert(TABLE, null, getContentValues(item))){
					return false;
				}
			}
			result = true;
		}
		return result;
	}
	public boolean insertOne(NoticeColumns item){
		SQLiteDatabase database = dbManager.getWritableDatabase();
		if(database.isOpen()){
			long id = database.insert(TABLE, null, getContentValues(item));
			return -1 != id;
		}
		return false;
	}
	
	/**
	 * Despite its name, removes only the given village's notices and returns how many were
	 * deleted.
	 */
	public int deleteAll(long villageid){
		SQLiteDatabase database = dbManager.getWritableDatabase();
		if(database.isOpen()){
			return database.delete(TABLE, "VillageId = " + villageid,null);
		}
		return 0;
	}
	public int deleteOne(long id){
		SQLiteDatabase database = dbManager.getWritableDatabase();
		if(database.isOpen()){
			return database.delete(TABLE, "Id=" + id,null);
		}
		return 0;
	}
	/**
	 * Page is 1-based: page 1 with pagecount 10 builds "limit 0,10", and page 2 builds "limit
	 * 10,10". Page 0 gives a negative offset, which SQLite treats as 0.
	 */
	public List<NoticeColumns> queryAll(long villageid, int page,int pagecount) {
		List<NoticeColumns> customers = null; 
		SQLiteDatabase database = dbManager.getReadableDatabase();
		if(database.isOpen()){
			String sql = "select * from " + TABLE + " where VillageId = " + villageid + " order by AddTime desc limit " + (page-1)*pagecount +"," + pagecount;
			Cursor cursor = database.rawQuery(sql, null);
			customers = new ArrayList<NoticeColumns>();
			while(cursor.moveToNext()){
				NoticeColumns customer = getItem(cursor);
				customers.add(customer);
			}
			cursor.close();
		}
		return customers;
	}

    /**
     * Returns all of the village's notices whose IsHomeShow is 1. There is no limit and no ORDER
     * BY, so the row order is whatever SQLite yields. The result is an empty list when none are
     * flagged.
     */
    public List<NoticeColumns> queryHome(long villageid) {
        List<NoticeColumns> customers = null;
        SQLiteDatabase database = dbManager.getReadableDatabase();
        if(database.isOpen()){
          String sql = "select * from " + TABLE + " where VillageId = " + villageid + "  and  IsHomeShow = 1";
            Cursor cursor = database.rawQuery(sql, null);
            customers = new ArrayList<NoticeColumns>();
            while(cursor.moveToNext()){
                NoticeColumns customer = getItem(cursor);
                customers.add(customer);
            }
            cursor.close();
        }
        return customers;
    }

	/**
	 * Only the first matching row is mapped, and null means no notice has that Id.
	 */
	public NoticeColumns queryOne(long id){
		NoticeColumns customer = null;
		SQLiteDatabase database = dbManager.getReadableDatabase();
		if(database.isOpen()){
			String sql = "select * from " + TABLE +" where Id=" + id;
			Cursor cursor = database.rawQuery(sql, null);
			while(cursor.moveToNext()){
				customer = getItem(cursor);
				break;
			}
			cursor.close();
		}
		return customer;
	}
	/**
	 * Returns the number of rows rewritten. The result is 0 when the Id is absent and -1 when the
	 * database is closed.
	 */
	public int updateOne(NoticeColumns customer){
		SQLiteDatabase database = dbManager.getWritableDatabase();
		if(database.isOpen()){
			return database.update(TABLE, getContentValues(customer), "Id=" + customer.Id, null);
		}
		return -1;
	}

    /**
     * Counts the rows actually written. An existing Id adds update's affected-row count, and a new
     * Id adds 1 only when insert succeeds. For example, three items where two exist and the one
     * insert fails return 2. Each item costs a queryOne read before its write.
     */
    public int updateAll(List<NoticeColumns> lists){
        SQLiteDatabase database = dbManager.getWritableDatabase();
        if(database.isOpen()){
            int count = 0;
            for (NoticeColumns xqColumns : lists) {
                NoticeColumns temp = queryOne(xqColumns.Id);
                if(temp != null) {
                    count += database.update(TABLE, getContentValues(xqColumns), "Id="+xqColumns.Id, null);
                } else if (-1 != database.insert(TABLE, null, getContentValues(xqColumns))) {
                    count++;
                }
            }
            return count;
        }
        return -1;
    }
	
	/**
	 * Maps columns by name, so it depends on the names in CREATE rather than their order.
	 */
	private NoticeColumns getItem(Cursor cursor){
		NoticeColumns customer = new NoticeColumns();
		
		customer.Id = cursor.getLong(cursor.getColumnIndex("Id"));
		customer.VillageId = cursor.getInt(cursor.getColumnIndex("VillageId"));
		customer.Title = cursor.getString(cursor.getColumnIndex("Title"));
		customer.Content = cursor.getString(cursor.getColumnIndex("Content"));
		customer.NoticeTypeId = cursor.getInt(cursor.getColumnIndex("NoticeTypeId"));
		customer.EmployId = cursor.getInt(cursor.getColumnIndex("EmployId"));
		customer.Remark = cursor.getString(cursor.getColumnIndex("Remark"));
		customer.IsHomeShow = cursor.getInt(cursor.getColumnIndex("IsHomeShow"));
		customer.IsShow = cursor.getInt(cursor.getColumnIndex("IsShow"));
		customer.AddTime = cursor.getLong(cursor.getColumnIndex("AddTime"));
		customer.TypeName = cursor.getString(cursor.getColumnIndex("TypeName"));
		
		return customer;
	}
	/**
	 * Every field is put, so both insert and update write all eleven columns from the object.
	 */
	private ContentValues getContentValues(NoticeColumns customer){
		ContentValues values = new ContentValues();
		values.put("Id", customer.Id);
		values.put("VillageId", customer.VillageId);
		values.put("Title", customer.Title);
		values.put("Content", customer.Content);
		values.put("NoticeTypeId", customer.NoticeTypeId);
		values.put("EmployId", customer.EmployId);
		values.put("Remark", customer.Remark);
		values.put("IsHomeShow", customer.IsHomeShow);
		values.put("IsShow", customer.IsShow);
		values.put("AddTime", customer.AddTime);
		values.put("TypeName", customer.TypeName);
		
		return values;
	}


}
