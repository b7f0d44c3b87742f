/*
 * Stores and reads interaction messages in the interactmessage table through InteractOpenHelper.
 * Each method opens the database, runs one insert, delete or full-table query, and closes it
 * before returning, so no connection is held between calls.
 */
package com.brarovia.love99.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brarovia.love99.db.InteractOpenHelper;
import com.brarovia.love99.models.InteractMessage;

import java.util.ArrayList;
import java.util.List;

public class InteractDao {

	private InteractOpenHelper helper;

	public InteractDao(Context context) {
		helper = new InteractOpenHelper(context);
	}

	public void addInteract(InteractMessage message) {

		// SQLiteOpenHelper normally returns a writable database here too, which the insert relies
		// on.
		SQLiteDatabase db = helper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("content", message.content);
		values.put("id", message.id);
		values.put("pid", message.pid);
		values.put("sender", message.sender);
		values.put("senderid", message.senderid);
		values.put("time", message.time);
		values.put("pushType", message.pushType);
		db.insert(InteractOpenHelper.DB_NAME, null, values);
		db.close();
	}

	/**
	 * Removes every row with this pid, not just one message.
	 */
	public void deleteInteract(String pid) {
		SQLiteDatabase db = helper.getReadableDatabase();
		db.delete(InteractOpenHelper.DB_NAME, "pid=?",
				new String[] {pid});
		db.close();
	}

	public List<InteractMessage> queryInteract() {
		SQLiteDatabase db = helper.getReadableDatabase();
		List<InteractMessage> list = new ArrayList<InteractMessage>();
		// The column order here fixes the indexes 0 to 6 read below; changing one means changing
		// the other.
		Cursor cursor = db.query(InteractOpenHelper.DB_NAME, new String[] {
				"content", "sender", "senderid", "id", "pid", "time",
				"pushType" }, null, null, null, null, null);

		// With no rows the returned list is empty, not null; with no orderBy, rows come back in
		// the database's default order.
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String content = cursor.getString(0);
				String sender = cursor.getString(1);
				String senderid = cursor.getString(2);
				String id = cursor.getString(3);
				String pid = cursor.getString(4);
				String time = cursor.getString(5);
				String pushType = cursor.getString(6);
				// The constructor's argument order differs from the column order: id and pid come
				// before senderid and sender.
				InteractMessage message = new InteractMessage(content, id, pid,
						senderid, sender, time, pushType);
				list.add(message);
			}
		}
		cursor.close();
		db.close();
		return list;

	}
}
