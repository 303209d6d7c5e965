/*
 * Stores chat entries in a local SQLite table, each keyed by a chat id and stamped with the time
 * it was inserted. The constructor opens the database for writing right away, and every method
 * uses that one connection until Close. insert adds rows, GetChattingList reads one chat's rows
 * back newest first, and dropTable removes the whole table.
 */
package com.prirara.application.lazytask.util.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prirara.application.lazytask.bean.ChattingDataBaseBean;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper {

	private static String DB_NAME = "lazy_chatting.db";
	private static int DB_VERSION = 2;

	private SqliteHelper dbHelper;
	private SQLiteDatabase db;

	public DatabaseHelper(Context context){

		dbHelper = new SqliteHelper(context,DB_NAME, null, DB_VERSION);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Closes the connection before its helper; the object cannot be used after this.
	 */
	public void Close(){
		db.close();
		dbHelper.close();
	}

	/**
	 * Returns an empty list, never null, when nothing matches; rows are sorted by time descending,
	 * so the latest insert comes first.
	 */
	public List<ChattingDataBaseBean> GetChattingList(String chatting_id)
	{
		List<ChattingDataBaseBean> list=new ArrayList<ChattingDataBaseBean>();
		Cursor cursor= db.query("chatting_table", null, " chatting_id = ?",
				new String[] {chatting_id}, null, null, "  time  desc");


		if(cursor!=null&&cursor.getCount()>0)
		{
			cursor.moveToFirst();
			while(cursor.isAfterLast() == false)
			{
				ChattingDataBaseBean chattingDataBaseBean=new ChattingDataBaseBean();
				chattingDataBaseBean.setChattingId(cursor.getString(cursor.getColumnIndex("chatting_id")));
				chattingDataBaseBean.setTime(cursor.getLong(cursor.getColumnIndex("time")));
				chattingDataBaseBean.setTaskId(cursor.getString(cursor.getColumnIndex("task_id")));
				chattingDataBaseBean.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
				chattingDataBaseBean.setTimeCount(cursor.getString(cursor.getColumnIndex("timecount")));
				chattingDataBaseBean.setFileUrl(cursor.getString(cursor.getColumnIndex("fileurl")));
				list.add(chattingDataBaseBean);
				cursor.moveToNext();

			}
			cursor.close();
			return list; 

		}
		else
		{
			if(cursor!=null) cursor.close();
			return list;
		}

	}

	/**
	 * The time column takes the current clock in milliseconds, which is the value GetChattingList
	 * sorts by; the return is the new row id, or -1 if SQLite rejects the row.
	 */
	public long insert(String chattingId,String taskId,String userId,String timeCount,String fielUrl)
	{
		ContentValues cv = new ContentValues();
		cv.put("chatting_id", chattingId);
		cv.put("time",System.currentTimeMillis() );
		cv.put("task_id",taskId);
		cv.put("user_id", userId);
		cv.put("timecount", timeCount);
		cv.put("fileurl", fielUrl);

		return db.insert("chatting_table", "_id", cv);
	}
	public void dropTable(){
		db.execSQL("drop TABLE if exists chatting_table");
	}
}
