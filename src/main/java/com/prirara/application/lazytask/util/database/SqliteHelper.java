/*
 * Creates chatting_table, one row per voice chat record with its chat id, time, task, user,
 * duration and file url, in the database name and version the caller passes.
 */
package com.prirara.application.lazytask.util.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 语音聊天记录库，建 DatabaseHelper 读写的 chatting_table
 */
public class SqliteHelper extends SQLiteOpenHelper {

	private static final String CREATE_CHATTING_TABLE = "create table if not exists chatting_table ("
			+ "_id integer primary key autoincrement, "
			+ "chatting_id text, "
			+ "time integer, "
			+ "task_id text, "
			+ "user_id text, "
			+ "timecount text, "
			+ "fileurl text)";

	public SqliteHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_CHATTING_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops every stored chat record before the empty table is recreated.
		db.execSQL("drop table if exists chatting_table");
		onCreate(db);
	}
}
