/*
 * Stores, deletes and reads system push notices in the systempush table through
 * SystemPushOpenHelper. Each method opens the database, does one operation and closes it before
 * returning. Deletion picks its matching column from the notice's numeric type, so a notice's type
 * decides which of its fields identify it.
 */
package com.brarovia.love99.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brarovia.love99.db.SystemPushOpenHelper;
import com.brarovia.love99.models.SystemNotifycationInfo;

import java.util.ArrayList;
import java.util.List;

public class SystemPushDao {

	private SystemPushOpenHelper helper;

	public SystemPushDao(Context context) {
		helper = new SystemPushOpenHelper(context);
	}

	public void addPush(SystemNotifycationInfo info) {

		// SQLiteOpenHelper normally returns a writable database here too, which the insert relies
		// on.
		SQLiteDatabase db = helper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("type", info.type);
		values.put("content", info.content);
		values.put("nickname", info.nickname);
		values.put("uid", info.uid);
		values.put("id", info.id);
		values.put("pro_name", info.pro_name);
		values.put("createdate", info.createdate);
		values.put("cover", info.cover);
		values.put("proid", info.proid);
		values.put("time", info.time);
		db.insert(SystemPushOpenHelper.DB_NAME, null, values);
		db.close();
	}

	public void deletePush(SystemNotifycationInfo info) {
		// Integer.valueOf throws NumberFormatException when type is null or not numeric, so type
		// must hold digits.
		SQLiteDatabase db = helper.getReadableDatabase();
		// 按推送类型选择删除依据的字段
		switch(Integer.valueOf(info.type)){
		// Type 1 matches on content, 12 on id and 13 on proid; every matching row is deleted, and
		// any other type deletes nothing.
		case 1:
			db.delete(SystemPushOpenHelper.DB_NAME, "content=?",new String[] {info.content});
			break;
		case 12:
			db.delete(SystemPushOpenHelper.DB_NAME, "id=?",new String[] {info.id});
			break;
		case 13:
			db.delete(SystemPushOpenHelper.DB_NAME, "proid=?",new String[] {info.proid});
			break;
		}
		db.close();
	}

	public List<SystemNotifycationInfo> queryPush() {
		SQLiteDatabase db = helper.getReadableDatabase();
		List<SystemNotifycationInfo> list = new ArrayList<SystemNotifycationInfo>();
		// The column order here fixes the indexes 0 to 9 read below; changing one means changing
		// the other.
		Cursor cursor = db.query(SystemPushOpenHelper.DB_NAME, new String[] {
				"type", "content", "nickname", "uid", "id", "pro_name",
				"createdate", "cover", "proid", "time" }, null, null, null,
				null, null);

		// With no rows the returned list is empty, not null; with no orderBy, rows come back in
		// the database's default order.
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String type = cursor.getString(0);
				String content = cursor.getString(1);
				String nickname = cursor.getString(2);
				String uid = cursor.getString(3);
				String id = cursor.getString(4);
				String pro_name = cursor.getString(5);
				String createdate = cursor.getString(6);
				String cover = cursor.getString(7);
				String proid = cursor.getString(8);
				String time = cursor.getString(9);
				
				// The argument order matches the column order read above, so the indexes map one
				// to one.
				SystemNotifycationInfo push = new SystemNotifycationInfo(type, content,
						nickname, uid, id, pro_name, createdate, cover, proid,
						time);
				list.add(push);
			}
		}
		cursor.close();
		db.close();
		return list;

	}
}
