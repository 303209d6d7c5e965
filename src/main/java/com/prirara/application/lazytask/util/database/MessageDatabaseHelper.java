/*
 * Tracks which message ids have been read, in a local SQLite table of message ids and read flags.
 * insert adds a message as unread, idExist checks whether an id is already stored, update marks an
 * id as read, and GetMessageList returns all entries with the highest id first. The database is
 * opened for writing in the constructor and stays open until Close.
 */
package com.prirara.application.lazytask.util.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prirara.application.lazytask.bean.MyMessageBean;

import java.util.ArrayList;
import java.util.List;

public class MessageDatabaseHelper {

	private static String DB_NAME = "lazy_message.db";
	private static int DB_VERSION = 2;

	private MessageSqliteHelper sqliteHelper;
	private SQLiteDatabase db;

	public MessageDatabaseHelper(Context context){

		sqliteHelper = new MessageSqliteHelper(context,DB_NAME, null, DB_VERSION);
		db = sqliteHelper.getWritableDatabase();
	}

	public void Close(){
		db.close();
		sqliteHelper.close();
	}

	/**
	 * Returns an empty list, not null, when the table has no rows.
	 */
	public List<MyMessageBean> GetMessageList()
	{
		List<MyMessageBean> list=new ArrayList<MyMessageBean>();
		Cursor cursor= db.query("message_table", null, null,
				null, null, null, "MSG_ID  desc");


		if(cursor!=null&&cursor.getCount()>0)
		{
			cursor.moveToFirst();
			while(cursor.isAfterLast() == false)
			{
				MyMessageBean myMessageBean=new MyMessageBean();
				myMessageBean.setMsgId(cursor.getInt(cursor.getColumnIndex("MSG_ID")));
				myMessageBean.setIsRead(cursor.getInt(cursor.getColumnIndex("IS_READ")));
				list.add(myMessageBean);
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
	 * Builds the full list of matching rows only to check its size; true means at least one row
	 * has this id.
	 */
	public boolean idExist(int msg_id)
	{
		List<MyMessageBean> list=new ArrayList<MyMessageBean>();
		Cursor cursor= db.query("message_table", null, " MSG_ID = ?",
				new String[] {msg_id+""}, null, null, "MSG_ID  desc");


		if(cursor!=null&&cursor.getCount()>0)
		{
			cursor.moveToFirst();
			while(cursor.isAfterLast() == false)
			{
				MyMessageBean myMessageBean=new MyMessageBean();
				myMessageBean.setMsgId(cursor.getInt(cursor.getColumnIndex("MSG_ID")));
				myMessageBean.setIsRead(cursor.getInt(cursor.getColumnIndex("IS_READ")));
				list.add(myMessageBean);
				cursor.moveToNext();

			}
			cursor.close();

		}
		else if(cursor!=null) cursor.close();
		return list.size()!=0;

	}


	/**
	 * New rows always start with IS_READ 0, meaning unread; returns the row id, or -1 on failure.
	 */
	public long insert(int msgID)
	{
		ContentValues cv = new ContentValues();
		cv.put("MSG_ID", msgID);
		cv.put("IS_READ", 0);

		return db.insert("message_table", "MSG_ID", cv);
	}

	/**
	 * Sets IS_READ to 1 on every row with this id; an id that is not stored changes nothing and
	 * reports nothing.
	 */
	public void update(int msgID) {  
		ContentValues cv = new ContentValues();  
		cv.put("IS_READ", 1);  
		db.update("message_table", cv,  
				"MSG_ID = ?",   
				new String[]{msgID+""});  
	}


	public void dropTable(){
		db.execSQL("drop TABLE if exists message_table");
	}
}
