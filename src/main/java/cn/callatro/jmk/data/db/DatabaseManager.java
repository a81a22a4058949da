/*
 * Creates and versions the app's single SQLite database file, shared as one lazily built helper
 * that each per-table manager gets through getInstance. On first creation onCreate runs every
 * listed table's CREATE string. A version bump goes through onUpgrade, which acts only on the step
 * from 1 to 2. Helpers build column definitions, list a table's columns and close the shared
 * database.
 */
package cn.callatro.jmk.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseManager extends SQLiteOpenHelper {

	private final static String DBNAME = "jmk.db";
	/**
	 * Raising this number makes the next open call onUpgrade with the stored and the new version.
	 */
	private final static int DBVERSION = 2;
	private static DatabaseManager instance = null;

	public final static String TEXT = "TEXT";
	public final static String INTEGER = "INTEGER";
	/**
	 * SQLite picks affinity from the declared type name, so a LONG column gets NUMERIC affinity
	 * rather than INTEGER.
	 */
	public final static String LONG = "LONG";

	private DatabaseManager(Context context) {
		super(context, DBNAME, null, DBVERSION);
	}

	/**
	 * The padding spaces keep concatenated fragments apart; create("Sort", INTEGER) gives " Sort
	 * INTEGER ".
	 */
	public static String create(String colname, String type) {
		return " " + colname + " " + type + " ";
	}

	/**
	 * Synchronized so concurrent first calls build one helper; only the first caller's context is
	 * kept.
	 */
	public static synchronized DatabaseManager getInstance(Context context) {
		if (null == instance) {
			instance = new DatabaseManager(context);
		}

		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ActivityFollowManager.CREATE);
		db.execSQL(CityManager.CREATE);
		db.execSQL(MenuManager.CREATE);
		db.execSQL(MessageCommentManager.CREATE);
		db.execSQL(MessageManager.CREATE);
		db.execSQL(MessageOtherManager.CREATE);
		db.execSQL(MessageActivityManager.CREATE);
		db.execSQL(MessageMarketManager.CREATE);
		db.execSQL(NoticeManager.CREATE);
		db.execSQL(SSPTypeManager.CREATE);
		db.execSQL(VillageBindManager.CREATE);
		db.execSQL(VillageHistoryManager.CREATE);
		db.execSQL(VillageManager.CREATE);
		db.execSQL(ZhongzhengManager.CREATE);
	}

	/**
	 * Going from 1 to 2 drops three tables, losing their rows, and recreates three from the
	 * current CREATE strings; other tables keep their data, and any other version pair only logs.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e("database", "update");
		if (oldVersion == 1 && newVersion == 2) {
			db.execSQL("DROP TABLE IF EXISTS Village");
			db.execSQL("DROP TABLE IF EXISTS XQBind");
			db.execSQL("DROP TABLE IF EXISTS XQHistory");

			db.execSQL(VillageBindManager.CREATE);
			db.execSQL(VillageHistoryManager.CREATE);
			db.execSQL(VillageManager.CREATE);

		}

	}

	protected void upgradeTables(SQLiteDatabase db, String tableName, String columns) {
		try {
			// endTransaction in finally commits only once setTransactionSuccessful was reached, so
			// an exception rolls back the rename, copy and drop together.
			db.beginTransaction();
			String tempTableName = tableName + "_temp";
			String sql = "ALTER TABLE " + tableName + " RENAME TO " + tempTableName;
			execSQL(db, sql, null);
			// create new tables
			onCreateTable(db);

			sql = "INSERT INTO " + tableName + " (" + columns + ")  SELECT " + columns + " FROM " + tempTableName;
			execSQL(db, sql, null);
			// delete the tempTabe
			sql = "DROP TABLE IF EXISTS " + tempTableName;
			execSQL(db, sql, null);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	private void execSQL(SQLiteDatabase db, String sql, Object object) {
		db.execSQL(sql);
	}

	private void onCreateTable(SQLiteDatabase db) {
	}

	protected String[] getColumnNames(SQLiteDatabase db, String tableName) {
		String[] columnNames = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
			if (null != cursor) {
				int columnIndex = cursor.getColumnIndex("name");
				if (-1 != columnIndex) {
					int index = 0;
					columnNames = new String[cursor.getCount()];
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						columnNames[index] = cursor.getString(columnIndex);
						index++;
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return columnNames;
	}

	public void closeDB() {
		if (null != instance) {
			try {
				SQLiteDatabase db = instance.getWritableDatabase();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared even when closing throws, so the next getInstance builds a fresh helper.
			instance = null;
		}
	}

}
