/*
 * Creates message_table, pairs of message id and read flag, in whatever database name and version
 * the caller passes; neither column is a key, so the same id can be stored twice.
 */
package com.prirara.application.lazytask.util.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 消息已读记录库，建 MessageDatabaseHelper 读写的 message_table
 */
public class MessageSqliteHelper extends SQLiteOpenHelper {

	private static final String CREATE_MESSAGE_TABLE = "create table if not exists message_table ("
			+ "MSG_ID integer, "
			+ "IS_READ integer)";

	public MessageSqliteHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_MESSAGE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change empties every read flag, since the table is rebuilt from scratch.
		db.execSQL("drop table if exists message_table");
		onCreate(db);
	}
}
