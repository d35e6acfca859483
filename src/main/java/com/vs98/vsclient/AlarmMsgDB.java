/*
 * Keeps alarm messages in one SQLite table through a single database handle: the constructor opens
 * or creates the database and table, saveMsg appends a row, getMsg reads the newest ten back as
 * AlarmMsgNode objects, and close trims old rows and closes the handle, which no method reopens.
 */
package com.vs98.vsclient;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores alarm messages in a local SQLite table; close() trims the table so only the newest 11
 * rows survive between sessions.
 */
public class AlarmMsgDB {
	private SQLiteDatabase db;
	
	public AlarmMsgDB(Context context, String DBName) {
		//打开或者创建DataBase
		db = context.openOrCreateDatabase(DBName,
				Context.MODE_PRIVATE, null);
		//建表
		db.execSQL("CREATE table IF NOT EXISTS AlarmMsg(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"Time TEXT, DevID INTEGER, Type INTEGER, EventID TEXT)");
	}
	
	//保存报警消息
	public void saveMsg(AlarmMsgNode node)
	{	
		//插入数据
		db.execSQL("INSERT INTO AlarmMsg (Time, DevID, Type, EventID) values(?, ?, ?, ?)",
				new Object[] { node.getMsgTime(), node.getMsgDevID(), node.getMsgType(), node.getMsgEventID() });
	}
	
	//获取最近的10条报警消息
	public List<AlarmMsgNode> getMsg() 
	{
		List<AlarmMsgNode> list = new ArrayList<AlarmMsgNode>();
		// Ordering by the autoincrement id puts the newest first; an empty table gives an empty
		// list.
		Cursor c = db.rawQuery("SELECT * FROM AlarmMsg ORDER BY _id DESC LIMIT 10", null);
		while (c.moveToNext()) 
		{
			AlarmMsgNode node = new AlarmMsgNode();
			node.setMsgTime(c.getString(c.getColumnIndex("Time")));
			node.setMsgDevID(c.getInt(c.getColumnIndex("DevID")));
			node.setMsgType(c.getInt(c.getColumnIndex("Type")));
			node.setMsgEventID(c.getString(c.getColumnIndex("EventID")));
			list.add(node);
		}
		c.close();
		return list;
	}
	
	public void close() 
	{
		if(db != null)
		{
			// Offset 10 reads the eleventh-newest id: with ids 1 to 15 it is 5, so ids 1 to 4 are
			// deleted; with ten or fewer rows nothing is found or deleted.
			Cursor c = db.rawQuery("SELECT _id FROM AlarmMsg ORDER BY _id DESC LIMIT 10, 1", null);
			if(c.moveToNext())
			{
				int id = c.getInt(c.getColumnIndex("_id"));
				db.execSQL("DELETE FROM AlarmMsg WHERE _id < " + id);
			}			
			c.close();
			db.close();
		}
	}
}
