/*
 * Stores, reads, updates and deletes ZhongZheng rows through a shared DatabaseManager, converting
 * each ZhongZhengColumns to a row with getContentValues and each row back with getItem. Records
 * are looked up either by Id or by Village. Every operation first checks that the database is
 * open, and returns false, 0, -1 or null if it is not.
 */
package cn.callatro.jmk.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.callatro.jmk.data.columns.ZhongZhengColumns;

import java.util.ArrayList;
import java.util.List;

public class ZhongzhengManager {
	
	private static final String TABLE = "ZhongZheng";
	
	/**
	 * Each column is built with DatabaseManager.create. Only Id is NOT NULL, and no primary key or
	 * unique constraint is declared, so inserting the same Id twice leaves two rows.
	 */
	public static final String CREATE =
			"CREATE TABLE IF NOT EXISTS " + TABLE + "("
			+ DatabaseManager.create("Id", "LONG") + " NOT NULL ,"
			+ DatabaseManager.create("Title", "TEXT") + ","
			+ DatabaseManager.create("Village", "LONG") + ","
			+ DatabaseManager.create("SourceId", "LONG") + ","
			+ DatabaseManager.create("MediaId", "TEXT") + ","
			+ DatabaseManager.create("Url", "TEXT") + ","
			+ DatabaseManager.create("IsShow", "INTEGER") + ","
			+ DatabaseManager.create("AddTime", "LONG")
			+ ");";
	
	private DatabaseManager dbManager;
	private static ZhongzhengManager instance = null;
	
	private ZhongzhengManager(Context context){
		dbManager = DatabaseManager.getInstance(context);
	}
	
	/**
	 * Synchronized lazy singleton: only the Context from the first call is used, and later calls
	 * return that instance whatever Context they pass.
	 */
	public static synchronized ZhongzhengManager getInstance(Context context){
		if(instance == null){
			instance = new ZhongzhengManager(context);
		}
		return instance;
	}
	
	/**
	 * 插入多个
	 */
	public boolean insertList(List<ZhongZhengColumns> lists){
		
		boolean iResult = false;
		SQLiteDatabase db = dbManager.getWritableDatabase();
		if (db.isOpen()) {
			for(ZhongZhengColumns item:lists){
				// Stops at the first failed insert and returns false; rows inserted before it stay
				// in the table. An empty list returns true when the database is open.
				if(-1 == db.insert(TABLE, null, getContentValues(item))){
					return false;
				}
			}
			iResult = true;
		}
		return iResult;
	}
	/**
	 * 插入一个
	 */
	public boolean insertOne(ZhongZhengColumns item){
		
		//标记是否插入成功
		boolean iResult = false;
		SQLiteDatabase db = dbManager.getWritableDatabase();
		if (db.isOpen()) {
			
			//返回值为-1表示插入失败
			if(-1 != db.insert(TABLE, null, getContentValues(item))){
				iResult = true;
			}
		}
		return iResult;
	}
	
	/***
	 * 删除某个小区的所有中政信息
	 */
	public int deleteAll(long villageid){
		
		//删除的数量
		int deleteCount = 0;
		SQLiteDatabase db = dbManager.getWritableDatabase();
		if (db.isOpen()) {
			// Removes every row of that village and returns how many rows went, or 0 if the
			// database is closed.
			deleteCount = db.delete(TABLE, "Village = " + villageid, null);
		}
		return deleteCount;
	}
	
	/**
	 * 删除一个中政信息
	 */
	public int deleteCustomer(long id){
		int deleteCount = 0;
		SQLiteDatabase db = dbManager.getWritableDatabase();
		if (db.isOpen()) {
			deleteCount = db.delete(TABLE, "Id=" + id, null);
		}
		return deleteCount;
	}
	
	/**
	 * 查找某个小区所有的中政信息
	 */
	public List<ZhongZhengColumns> queryAll(long villageid){
		
		// Newest first, because rows are sorted by AddTime descending.
		String sql = "select * from " + TABLE + " where Village = " + villageid + " order by AddTime desc";
		List<ZhongZhengColumns> list = null;
		SQLiteDatabase db = dbManager.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(sql, null);
			 list = new ArrayList<ZhongZhengColumns>();
			while(cursor.moveToNext()){
				list.add(getItem(cursor));
			}
			cursor.close();
			// An empty result is turned into null, so callers must test for null rather than an
			// empty list.
			if (list.size() == 0) {
				list = null;
			}
		}
		return list;
	}
	
	/**
	 * 根据id查找一个中政信息
	 */
	public ZhongZhengColumns queryOne(long id){
		
		String sql = "select * from " + TABLE + " where Id=" + id;
		ZhongZhengColumns customer = null;
		SQLiteDatabase db = dbManager.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(sql, null);
			// If duplicate Ids exist, only the first matching row is returned.
			if(cursor.moveToNext()){
				customer = getItem(cursor);
			}
			cursor.close();
		}
		return customer;
	}
	
	/**
	 * 更新一条中政信息
	 */
	public int updateOne(ZhongZhengColumns customer){
		
		// Starts at -1 so a closed database can be told apart from an update that matched 0 rows.
		int updateCount = -1;
		SQLiteDatabase db = dbManager.getWritableDatabase();
		if (db.isOpen()) {
			updateCount = db.update(TABLE, getContentValues(customer), "Id=" + customer.Id, null);
		}
		return updateCount;
	}
	
	/**
	 * 更新List中的中政信息，不存在的则插入
	 */
	public int updateAll(List<ZhongZhengColumns> lists){
		
		SQLiteDatabase db = dbManager.getWritableDatabase();
		if (db.isOpen()) {
			int count = 0;
			for (ZhongZhengColumns xqColumns : lists) {
				// queryOne decides whether to update or insert. The count adds the rows each
				// update touched plus one for each insert that worked, so a list of 3 new items
				// yields 3.
				ZhongZhengColumns temp = queryOne(xqColumns.Id);
				if (temp != null) {
					count += db.update(TABLE, getContentValues(xqColumns), "Id=" + xqColumns.Id, null);
				}else if (-1 != db.insert(TABLE, null, getContentValues(xqColumns))) {
					count++;
				}
			}
			return count;
		}
		
		// -1 when the database is not open.
		return -1;
	}
	
	private ZhongZhengColumns getItem(Cursor cursor){
		
		ZhongZhengColumns item = new ZhongZhengColumns();
		// Columns are looked up by name, so the column order of select * does not matter.
		item.Id = cursor.getLong(cursor.getColumnIndex("Id"));
		item.SourceId = cursor.getLong(cursor.getColumnIndex("SourceId"));
		item.Village = cursor.getLong(cursor.getColumnIndex("Village"));
		item.IsShow = cursor.getInt(cursor.getColumnIndex("IsShow"));
		item.MediaId = cursor.getString(cursor.getColumnIndex("MediaId"));
		item.Url = cursor.getString(cursor.getColumnIndex("Url"));
		item.Title = cursor.getString(cursor.getColumnIndex("Title"));
		item.AddTime = cursor.getLong(cursor.getColumnIndex("AddTime"));
		return item;
	}
	
	private ContentValues getContentValues(ZhongZhengColumns item){
		
		ContentValues values = new ContentValues();
		// All eight columns, Id included, are written, so updateOne rewrites Id with its own
		// value.
		values.put("Id", item.Id);
		values.put("MediaId", item.MediaId);
		values.put("Title", item.Title);
		values.put("SourceId", item.SourceId);
		values.put("Url", item.Url);
		values.put("AddTime", item.AddTime);
		values.put("IsShow", item.IsShow);
		values.put("Village", item.Village);
		return values;
	}
}
