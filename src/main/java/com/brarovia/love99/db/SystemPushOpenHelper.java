/*
 * Opens the systempush.db SQLite file at version 1 and, on first use, creates its systempush
 * table. DB_NAME is the table name that SystemPushDao uses for each statement.
 */
package com.brarovia.love99.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SystemPushOpenHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "systempush";

	public SystemPushOpenHelper(Context context) {
		super(context, "systempush.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is the only numeric column; type holds a numeric code stored as text, which
		// SystemPushDao parses back to an int when deleting.
		db.execSQL("create table systempush(_id integer primary key autoincrement,"
				+ "type varchar(2),"
				+ "content varchar(300),"
				+ "nickname varchar(30),"
				+ "uid varchar(30),"
				+ "id varchar(30),"
				+ "pro_name varchar(30),"
				+ "createdate varchar(30),"
				+ "cover varchar(30),"
				+ "proid varchar(30),"
				+ "time varchar(30)"

				+")");
	}

	/**
	 * Does nothing, so raising the version number alone leaves an existing table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
