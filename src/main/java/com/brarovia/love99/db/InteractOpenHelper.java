/*
 * Opens the comment.db SQLite file at version 1 and, on first use, creates its interactmessage
 * table. Every column except the autoincrement _id is text. DB_NAME holds the table name, not the
 * file name, and InteractDao passes it to insert, delete and query.
 */
package com.brarovia.love99.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class InteractOpenHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "interactmessage";

	public InteractOpenHelper(Context context) {
		super(context, "comment.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table interactmessage(_id integer primary key autoincrement,"
				+ "content varchar(300),"
				+ "sender varchar(30),"
				+ "senderid varchar(30),"
				+ "id varchar(30),"
				+ "pid varchar(30),"
				+ "time varchar(30),"
				+ "pushType varchar(2)"
				+")");
	}

	/**
	 * Does nothing, so raising the version number alone leaves an existing table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
