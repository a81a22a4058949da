/*
 * Stores and reads message records in the MessageOther table of the shared SQLite database
 * obtained from DatabaseManager. Objects go in through getContentValues and come back out of
 * cursors through getItem. One instance per process is handed out by getInstance. Each public
 * method fetches the database, checks isOpen, and returns a fallback of false, 0, -1 or null when
 * it is closed. Reads page through one village's rows, newest AddTime first. The table definition
 * is kept in the public CREATE constant and is not executed in this class.
 */
package cn.callatro.jmk.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.callatro.jmk.data.columns.MessageOtherColumns;

import java.util.ArrayList;
import java.util.List;

public class MessageOtherManager {
	private DatabaseManager dbManager;
	/**
	 * Created lazily by the synchronized getInstance. Later calls return this same object and
	 * ignore the Context they pass, so it keeps the DatabaseManager fetched on the first call.
	 */
	private static MessageOtherManager instance = null;
	private MessageOtherManager(Context context){
		this.dbManager = DatabaseManager.getInstance(context);
	}
	public static synchronized MessageOtherManager getInstance(Context context){
		if(instance == null){
			instance = new MessageOtherManager(context);
		}
		return instance;
	}
	
	private static final String TABLE = "MessageOther";
	/**
	 * Each column is built through DatabaseManager.create from a name and a type. In this string
	 * only Id is followed by NOT NULL. Column names here must match the keys used in
	 * getContentValues and getItem.
	 */
	public static final String CREATE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE 
			+ "(" 
			+ DatabaseManager.create("Id", "LONG") + " NOT NULL ," 
			+ DatabaseManager.create("Village", "LONG") + "," 
			+ DatabaseManager.create("VillageName", "TEXT") + "," 
			+ DatabaseManager.create("CreateYid", "TEXT") + "," 
			+ DatabaseManager.create("Content", "TEXT") + "," 
			+ DatabaseManager.create("Status", "INTEGER") + "," 
			+ DatabaseManager.create("IsReview", "INTEGER") + "," 
			+ DatabaseManager.create("Remark", "TEXT") + "," 
			+ DatabaseManager.create("IsShow", "INTEGER") + "," 
			+ DatabaseManager.create("CreateName", "TEXT") + "," 
			+ DatabaseManager.create("CreateAvatar", "INTEGER") + "," 
			+ DatabaseManager.create("LoveCount", "INTEGER") + "," 
			+ DatabaseManager.create("CommontCount", "INTEGER") + "," 
			+ DatabaseManager.create("ShareCount", "INTEGER") + "," 
			+ DatabaseManager.create("IsLove", "INTEGER") + "," 
			+ DatabaseManager.create("SourceId", "LONG") + "," 
			+ DatabaseManager.create("ImgList", "TEXT") + "," 
			
			+ DatabaseManager.create("AddTime", "LONG") + ");";
	
	/**
	 * Inserts rows one at a time and returns false at the first insert that yields -1. Rows
	 * written before that failure are not removed here. An empty list returns true, and a closed
	 * database returns false.
	 */
	public boolean insertList(List<MessageOtherColumns> lists){
		boolean result = false;
		SQLiteDatabase database = dbManager.getWritableDatabase();
		if(database.isOpen()){
			for (MessageOtherColumns item : lists) {
				if(-1 == database.insert(TABLE, null, getContentValues(item))){
					return false;
				}
			}
			result = true;
		}
		return result;
	}
	/**
	 * SQLiteDatabase.insert returns the new row id, or -1 on error, so any other value means the
	 * row was written.
	 */
	public boolean insertOne(MessageOtherColumns item){
		SQLiteDatabase database = dbManager.getWritableDatabase();
		if(database.isOpen()){
			long id = database.insert(TABLE, null, getContentValues(item));
			return -1 != id;
		}
		return false;
	}
	
	/**
	 * The where-clause "1" is true for every row, so all rows are removed and delete returns how
	 * many there were.
	 */
	public int deleteAll(){
		SQLiteDatabase database = dbManager.getWritableDatabase();
		if(database.isOpen()){
			return database.delete(TABLE, "1",null);
		}
		return 0;
	}
	/**
	 * Removes every row whose Id equals the argument and returns the number removed. The result is
	 * 0 when nothing matched or the database is closed.
	 */
	public int deleteCustomer(long id){
		SQLiteDatabase database = dbManager.getWritableDatabase();
		if(database.isOpen()){
			return database.delete(TABLE, "Id=" + id,null);
		}
		return 0;
	}
	/**
	 * Returns one page of a village's rows, newest AddTime first. Page is 1-based, so the offset
	 * is (page-1)*pagecount. For example, page 3 with pagecount 20 builds "limit 40,20", which
	 * gives rows 41 to 60. A page past the end yields an empty list, and null comes back only when
	 * the database is not open.
	 */
	public List<MessageOtherColumns> queryAll(long villageid, int page,int pagecount) {
		List<MessageOtherColumns> customers = null; 
		SQLiteDatabase database = dbManager.getReadableDatabase();
		if(database.isOpen()){
			String sql = "select * from " + TABLE + " where Village = " + villageid + " order by AddTime desc limit " + (page-1)*pagecount +"," + pagecount;
			Cursor cursor = database.rawQuery(sql, null);
			customers = new ArrayList<MessageOtherColumns>();
			while(cursor.moveToNext()){
				MessageOtherColumns customer = getItem(cursor);
				customers.add(customer);
			}
			cursor.close();
		}
		return customers;
	}
	/**
	 * The break keeps only the first matching row, so if several rows share an Id, SQLite's row
	 * order decides which one is returned. The result is null when none match.
	 */
	public MessageOtherColumns queryOne(long id){
		MessageOtherColumns customer = null;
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
	 * Rewrites every column, Id included, of the rows whose Id equals customer.Id, and returns the
	 * number changed. The result is 0 when no row has that Id and -1 when the database is closed.
	 */
	public int updateOne(MessageOtherColumns customer){
		SQLiteDatabase database = dbManager.getWritableDatabase();
		if(database.isOpen()){
			return database.update(TABLE, getContentValues(customer), "Id=" + customer.Id, null);
		}
		return -1;
	}

    /**
     * Upserts each item, using queryOne to choose between updating the existing Id and inserting a
     * new row. While the database is open, the return value is the list size regardless of what
     * each write reported.
     */
    public int updateAll(List<MessageOtherColumns> lists){
        SQLiteDatabase database = dbManager.getWritableDatabase();
        if(database.isOpen()){
            for (MessageOtherColumns xqColumns : lists) {
                MessageOtherColumns temp = queryOne(xqColumns.Id);
                if(temp != null) {
                    database.update(TABLE, getContentValues(xqColumns), "Id="+xqColumns.Id, null);
                } else {
                    database.insert(TABLE, null, getContentValues(xqColumns));
                }
            }
            return lists.size();
        }
        return -1;
    }
	
	/**
	 * Reads the cursor's current row by column name rather than by position, so the column order
	 * in CREATE does not affect the mapping.
	 */
	private MessageOtherColumns getItem(Cursor cursor){
		MessageOtherColumns customer = new MessageOtherColumns();
		
		customer.Id = cursor.getLong(cursor.getColumnIndex("Id"));
		customer.Village = cursor.getInt(cursor.getColumnIndex("Village"));
		customer.VillageName = cursor.getString(cursor.getColumnIndex("VillageName"));
		customer.CreateYid = cursor.getString(cursor.getColumnIndex("CreateYid"));
		customer.Content = cursor.getString(cursor.getColumnIndex("Content"));
		customer.Status = cursor.getInt(cursor.getColumnIndex("Status"));
		customer.Remark = cursor.getString(cursor.getColumnIndex("Remark"));
		customer.IsShow = cursor.getInt(cursor.getColumnIndex("IsShow"));
		customer.AddTime = cursor.getLong(cursor.getColumnIndex("AddTime"));
		customer.CreateName = cursor.getString(cursor.getColumnIndex("CreateName"));
		customer.CreateAvatar = cursor.getInt(cursor.getColumnIndex("CreateAvatar"));
		customer.LoveCount = cursor.getInt(cursor.getColumnIndex("LoveCount"));
		customer.IsReview = cursor.getInt(cursor.getColumnIndex("IsReview"));
		customer.SourceId = cursor.getLong(cursor.getColumnIndex("SourceId"));
		customer.CommontCount = cursor.getInt(cursor.getColumnIndex("CommontCount"));
		customer.ShareCount = cursor.getInt(cursor.getColumnIndex("ShareCount"));
		customer.IsLove = cursor.getInt(cursor.getColumnIndex("IsLove"));
		customer.ImgList = cursor.getString(cursor.getColumnIndex("ImgList"));
		
		return customer;
	}
	/**
	 * Shared by insert and update. Every field is put, so an update overwrites all stored columns
	 * with the object's current values, including null strings.
	 */
	private ContentValues getContentValues(MessageOtherColumns customer){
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
		values.put("SourceId", customer.SourceId);
		values.put("ShareCount", customer.ShareCount);
		values.put("IsLove", customer.IsLove);
		values.put("IsReview", customer.IsReview);
		values.put("ImgList", customer.ImgList);
		
		return values;
	}


}
