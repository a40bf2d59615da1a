/*
 * Opens the app's SQLite database and creates its two tables: listenhistory for stored listening
 * records and searchHistory for search strings.
 */
package com.belvebex.jsb.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper 
{
	private static final String DB_NAME="ttlapp_2.5.0.20150325";

	public DBHelper(Context context,int version) 
	{
		super(context, DB_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// vid is the autoincrement key, so the text column id has no uniqueness rule and can
		// repeat across rows.
		db.execSQL("create table listenhistory(vid Integer primary key autoincrement," +
				" id text," +
				"title text," +
				"model text," +
				"pulishDate text," +
				"slidePic text," +
				"listPc text," +
				"detailUrl text," +
				"getPrize int, " +
				"prizeid text," +
				"prizename text," +
				"price text," +
				"provider text," +
				"prizepic text," +
				"prizeCode text," +
				"getScore int, " +
				"score text," +
				"scoreCode text," +
				"time text," +
				"joinCount int," +
				"summary text," +
				"modelName text, " +
				"isComment int," +
				"uid text," +
				"videoUrl text," +
				"prizeExchangeId text" +
				")");

		db.execSQL("create table searchHistory(hid Integer primary key autoincrement, history text)");
	}

	/**
	 * Does nothing on a version change, and getDB always passes version 1.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
	}
	/**
	 * Builds a new helper on every call and returns a writable handle, and onCreate runs only when
	 * the database file is first created.
	 */
	public static SQLiteDatabase getDB(Context context)
	{
		DBHelper dbhelper=new DBHelper(context, 1);
		SQLiteDatabase db=dbhelper.getWritableDatabase();
		return db;
	}

}
