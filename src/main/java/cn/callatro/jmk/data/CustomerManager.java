/*
 * Persists Customer objects in one SQLite table through the shared DatabaseManager, using a single
 * instance from getInstance. Writes go through getContentValues, which stores the four enums as
 * ordinals. Reads rebuild objects in getCustomer, which indexes each enum's values() with those
 * numbers. getContactList also derives an index letter for each contact. When the database is not
 * open, each method returns its starting value: false, -1, 0, null or an empty map.
 */
package cn.callatro.jmk.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import cn.callatro.jmk.data.db.DatabaseManager;
import cn.callatro.jmk.utils.PinYin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerManager {
	private static final String TABLE = "user";

	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String NICKNAME = "nickname";
	public static final String PHONE = "phone";
	public static final String SEX = "sex";
	public static final String AVATAR = "avatar";
	public static final String STAR = "star";
	public static final String DISPLAY = "display";
	public static final String TODO = "todo";

	/**
	 * The id column is NOT NULL UNIQUE, so inserting an id that already exists fails and insert
	 * returns -1.
	 */
	public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE
			+ "(" + DatabaseManager.create(ID, "INTEGER") + " NOT NULL UNIQUE," + DatabaseManager.create(NAME, "TEXT")
			+ "," + DatabaseManager.create(NICKNAME, "TEXT") + "," + DatabaseManager.create(PHONE, "TEXT")
			+ "," + DatabaseManager.create(SEX, "INTEGER") + "," + DatabaseManager.create(AVATAR, "TEXT") + ","
			+ DatabaseManager.create(STAR, "INTEGER") + "," + DatabaseManager.create(DISPLAY, "INTEGER") + ","
			+ DatabaseManager.create(TODO, "INTEGER") + ");";

	private static CustomerManager instance = null;
	private DatabaseManager dbManager;

	private CustomerManager(Context context) {
		dbManager = DatabaseManager.getInstance(context);
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance. Later calls ignore the
	 * context argument.
	 */
	public static synchronized CustomerManager getInstance(Context context) {
		if (instance == null) {
			instance = new CustomerManager(context);
		}
		return instance;
	}

	public boolean insertCustomerList(List<Customer> list) {
		boolean result = false;
		SQLiteDatabase db = dbManager.getWritableDatabase();
		if (db.isOpen()) {
			// an empty list counts as success
			result = true;
			// Stops at the first failed insert and returns false. Rows written before it stay,
			// because no transaction wraps the loop.
			for (Customer u : list) {
				if (-1 != db.insert(TABLE, null, getContentValues(u))) {
					result = true;
				} else {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 添加数据
	 */
	public long insertCustomer(Customer u) {
		long result = -1;
		SQLiteDatabase db = dbManager.getWritableDatabase();
		if (db.isOpen())
			result = db.insert(TABLE, null, getContentValues(u));
		return result;
	}

	public int deleteCustomers() {
		int result = 0;
		SQLiteDatabase db = dbManager.getWritableDatabase();
		if (db.isOpen())
			result = db.delete(TABLE, "1", null);
		return result;
	}

	/**
	 * 删除数据
	 */
	public int deleteCustomer(int id) {
		int result = 0;
		SQLiteDatabase db = dbManager.getWritableDatabase();
		if (db.isOpen())
			result = db.delete(TABLE, ID + "=" + id, null);
		return result;
	}

	/**
	 * 查询数据
	 */
	public List<Customer> queryCustomerList() {
		List<Customer> list = null;
		SQLiteDatabase db = dbManager.getReadableDatabase();
		if (db.isOpen()) {
			String selection = "select * from " + TABLE;
			Log.i("queryCustomerList", selection);
			Cursor cursor = db.rawQuery(selection, null);
			// An open database always yields a list, which is empty when the table has no rows.
			list = new ArrayList<Customer>();
			while (cursor.moveToNext()) {
				list.add(getCustomer(cursor));
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * 查询数据
	 */
	public Map<String, Customer> getContactList() {
		SQLiteDatabase db = dbManager.getReadableDatabase();
		Map<String, Customer> usersList = new HashMap<String, Customer>();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE, null);
			while (cursor.moveToNext()) {
				Customer user = getCustomer(cursor);
				String headerName = null;
				// The header comes from the nickname when it is non-empty, otherwise from the
				// name.
				if (!TextUtils.isEmpty(user.nickname)) {
					headerName = user.nickname;
				} else {
					headerName = user.name;
				}
				// These three reserved names get an empty header.
				if (user.name.equals(Customer.NEW_FRIENDS_USERNAME)
						|| user.name.equals(Customer.WYKF)
						|| user.name.equals(Customer.GJ)) {
					user.header = "";
				} else if (Character.isDigit(headerName.charAt(0))) {
					user.header = "#";
				} else {
					if (headerName != null) {
						// The first letter of the PinYin result picks the header, and a lowercase
						// a-z is uppercased; for example, "zhang" gives "Z". An empty result or
						// any other first character gives "#".
						user.header = PinYin.getPinYin(headerName);
						if (user.header != null && user.header.length() > 0) {
							char header = user.header.substring(0, 1).charAt(0);
							if(header >= 'a' && header <= 'z'){
								user.header = String.valueOf(header).toUpperCase();
							} else {
								user.header = "#";
							}
							
						} else {
							user.header = "#";
						}
					}
				}

				// Keyed by name, so when several rows share a name only the last one read stays in
				// the map.
				usersList.put(user.name, user);
			}

			cursor.close();
		}
		return usersList;
	}

	public Customer queryCustomer(int id) {
		Customer u = null;
		SQLiteDatabase db = dbManager.getReadableDatabase();
		if (db.isOpen()) {
			String selection = "select * from " + TABLE + " where " + ID + "="
					+ id;
			Log.i("queryCustomer", selection);
			Cursor cursor = db.rawQuery(selection, null);
			// Only the first matching row is read.
			if (cursor.moveToNext()) {
				u = getCustomer(cursor);
				cursor.close();
			}
		}
		return u;
	}

	/**
	 * 更新数据
	 */
	public int updateCustomer(Customer u) {
		int result = -1;
		SQLiteDatabase db = dbManager.getWritableDatabase();
		if (db.isOpen())
			result = db.update(TABLE, getContentValues(u), ID + "=" + u.id,
					null);
		return result;
	}

	private Customer getCustomer(Cursor cursor) {
		Customer user = new Customer();
		user.id = cursor.getInt(cursor.getColumnIndex(ID));
		user.name = cursor.getString(cursor.getColumnIndex(NAME));
		user.nickname = cursor.getString(cursor.getColumnIndex(NICKNAME));
		user.phone = cursor.getString(cursor.getColumnIndex(PHONE));
		// A stored number outside the enum's range makes values()[...] throw
		// ArrayIndexOutOfBoundsException.
		user.sex = Customer.Sex.values()[cursor.getInt(cursor.getColumnIndex(SEX))];
		user.avatar = cursor.getString(cursor.getColumnIndex(AVATAR));
		user.todo = Customer.Todo.values()[cursor.getInt(cursor.getColumnIndex(TODO))];
		user.star = Customer.Star.values()[cursor.getInt(cursor.getColumnIndex(STAR))];
		user.display = Customer.Display.values()[cursor.getInt(cursor.getColumnIndex(DISPLAY))];
		return user;
	}

	private ContentValues getContentValues(Customer u) {
		ContentValues cv = new ContentValues();
		cv.put(ID, u.id);
		cv.put(NAME, u.name);
		cv.put(NICKNAME, u.nickname);
		cv.put(PHONE, u.phone);
		// Ordinals are stored; for example, Sex.None is saved as 2 and Man as 0.
		cv.put(SEX, u.sex.ordinal());
		cv.put(AVATAR, u.avatar);
		cv.put(TODO, u.todo.ordinal());
		cv.put(STAR, u.star.ordinal());
		cv.put(DISPLAY, u.display.ordinal());
		return cv;
	}
}
