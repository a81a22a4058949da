/*
 * Keeps per-village type records in the SSPType table of the shared DatabaseManager database.
 * getContentValues converts SSPTypeColumns objects to rows, and getItem converts rows back. One
 * instance serves the process through getInstance. Writes cover single and list inserts, deletion
 * of everything, of one village or of one Id, and an update-or-insert pass over a list. Reads
 * return all of a village's rows or the first row with a given Id. Each public method falls back
 * to false, 0, -1 or null when the database is not open.
 */
package cn.callatro.jmk.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.callatro.jmk.data.columns.SSPTypeColumns;

import java.util.ArrayList;
import java.util.List;

public class SSPTypeManager {
	private DatabaseManager dbManager;
	/**
	 * Built on the first getInstance call and reused afterwards, along with the DatabaseManager it
	 * captured.
	 */
	private static SSPTypeManager instance = null;
	private SSPTypeManager(Context context){
		this.dbManager = DatabaseManager.getInstance(context);
	}
	public static synchronized SSPTypeManager getInstance(Context context){
		if(instance == null){
			instance = new SSPTypeManager(context);
		}
		return instance;
	}
	
	private static final String TABLE = "SSPType";
	/**
	 * Six columns, with only Id followed by NOT NULL. VillageId scopes the rows that queryAll and
	 * deleteAll(long) work on.
	 */
	public static final String CREATE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE 
			+ "(" 
			+ DatabaseManager.create("Id", "LONG") + " NOT NULL ," 
			+ DatabaseManager.create("Mark", "INTEGER") + "," 
			+ DatabaseManager.create("Name", "TEXT") + "," 
			+ DatabaseManager.create("ShowName", "TEXT") + "," 
			+ DatabaseManager.create("VillageId", "LONG") + "," 
			+ DatabaseManager.create("IsReview", "INTEGER") + ");";
	
	/**
	 * Returns false at the first insert that yields -1, keeping the rows already written. An empty
	 * list returns true.
	 */
	public boolean insertList(List<SSPTypeColumns> lists){
		boolean result = false;
		SQLiteDatabase database = dbManager.getWritableDatabase();
		if(database.isOpen()){
			for (SSPTypeColumns item : lists) {
				if(-1 == database.insert(TABLE, null, getContentValues(item))){
					return false;
				}
			}
			result = true;
		}
		return result;
	}
	public boolean insertOne(SSPTypeColumns item){
		SQLiteDatabase database = dbManager.getWritableDatabase();
		if(database.isOpen()){
			long id = database.insert(TABLE, null, getContentValues(item));
			return -1 != id;
		}
		return false;
	}
	
	/**
	 * The always-true where-clause "1" clears every village's rows and returns the count.
	 */
	public int deleteAll(){
		SQLiteDatabase database = dbManager.getWritableDatabase();
		if(database.isOpen()){
			return database.delete(TABLE, "1",null);
		}
		return 0;
	}

	/**
	 * Overload that limits deletion to rows with the given VillageId.
	 */
	public int deleteAll(long villageid){
		SQLiteDatabase database = dbManager.getWritableDatabase();
		if(database.isOpen()){
			return database.delete(TABLE, "VillageId = " + villageid,null);
		}
		return 0;
	}

	public int deleteCustomer(long id){
		SQLiteDatabase database = dbManager.getWritableDatabase();
		if(database.isOpen()){
			return database.delete(TABLE, "Id=" + id,null);
		}
		return 0;
	}
	/**
	 * Returns every row of the village, with no paging and no ORDER BY. The result is an empty
	 * list when the village has none and null when the database is closed.
	 */
	public List<SSPTypeColumns> queryAll(long villageId) {
		List<SSPTypeColumns> customers = null; 
		SQLiteDatabase database = dbManager.getReadableDatabase();
		if(database.isOpen()){
			String sql = "select * from " + TABLE + " where VillageId = " + villageId;
			Cursor cursor = database.rawQuery(sql, null);
			customers = new ArrayList<SSPTypeColumns>();
			while(cursor.moveToNext()){
				SSPTypeColumns customer = getItem(cursor);
				customers.add(customer);
			}
			cursor.close();
		}
		return customers;
	}
	/**
	 * Maps only the first matching row and returns null when the Id is absent.
	 */
	public SSPTypeColumns queryOne(long id){
		SSPTypeColumns customer = null;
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
	public int updateOne(SSPTypeColumns customer){
		SQLiteDatabase database = dbManager.getWritableDatabase();
		if(database.isOpen()){
			return database.update(TABLE, getContentValues(customer), "Id=" + customer.Id, null);
		}
		return -1;
	}

	/**
	 * Sums update's affected-row counts for Ids that already exist and adds 1 per successful
	 * insert for new ones. For example, two existing Ids and one new Id give 3 when all writes
	 * succeed. The result is -1 when the database is closed.
	 */
	public int updateAll(List<SSPTypeColumns> lists){
		SQLiteDatabase database = dbManager.getWritableDatabase();
		if(database.isOpen()){
			int count = 0;
			for (SSPTypeColumns xqColumns : lists) {
				SSPTypeColumns temp = queryOne(xqColumns.Id);
				if(temp != null) {
					count += database.update(TABLE, getContentValues(xqColumns), "Id="+xqColumns.Id, null);
				} else if(-1 != database.insert(TABLE, null, getContentValues(xqColumns))) {
					count++;
				}
			}
			return count;
		}
		return -1;
	}
	
	/**
	 * Columns are looked up by name, so a renamed column in CREATE must be renamed here too.
	 */
	private SSPTypeColumns getItem(Cursor cursor){
		SSPTypeColumns customer = new SSPTypeColumns();
		
		customer.Id = cursor.getLong(cursor.getColumnIndex("Id"));
		customer.Mark = cursor.getInt(cursor.getColumnIndex("Mark"));
		customer.Name = cursor.getString(cursor.getColumnIndex("Name"));
		customer.ShowName = cursor.getString(cursor.getColumnIndex("ShowName"));
		customer.VillageId = cursor.getLong(cursor.getColumnIndex("VillageId"));
		customer.IsReview = cursor.getInt(cursor.getColumnIndex("IsReview"));
		
		return customer;
	}
	/**
	 * The same map serves insert and update, so updates overwrite all six columns from the object.
	 */
	private ContentValues getContentValues(SSPTypeColumns customer){
		ContentValues values = new ContentValues();
		values.put("Id", customer.Id);
		values.put("Mark", customer.Mark);
		values.put("Name", customer.Name);
		values.put("ShowName", customer.ShowName);
		values.put("VillageId", customer.VillageId);
		values.put("IsReview", customer.IsReview);
		
		return values;
	}


}
