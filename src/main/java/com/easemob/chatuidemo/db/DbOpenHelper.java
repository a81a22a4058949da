/*
 * Holds one shared SQLiteOpenHelper for conversation_users.db. Its single table stores an id,
 * nick, avatar, email and phone per row, all as TEXT, under column names taken from
 * ConversationUserDao. onCreate builds the table the first time the database is opened.
 */
package com.easemob.chatuidemo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 聊天对象资料库，表 conversation_users
 */
public class DbOpenHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	/**
	 * Created lazily by the synchronized getInstance, so every caller on every thread shares one
	 * helper. It is built from the application context so that it does not keep an Activity alive.
	 */
	private static DbOpenHelper instance;

	private static final String CONVERSATION_USERS_TABLE_CREATE = "CREATE TABLE "
			+ ConversationUserDao.TABLE_NAME + " ("
			+ ConversationUserDao.COLUMN_NAME_ID + " TEXT, "
			+ ConversationUserDao.COLUMN_NAME_NICK + " TEXT, "
			+ ConversationUserDao.COLUMN_AVATAR + " TEXT, "
			+ ConversationUserDao.COLUMN_EMAIL + " TEXT, "
			+ ConversationUserDao.COLUMN_PHONE + " TEXT);";

	private DbOpenHelper(Context context) {
		super(context, "conversation_users.db", null, DATABASE_VERSION);
	}

	public static synchronized DbOpenHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CONVERSATION_USERS_TABLE_CREATE);
	}

	/**
	 * DATABASE_VERSION is 1, so no upgrade has run yet. Raising the version leaves the existing
	 * table exactly as it is unless steps are added here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
