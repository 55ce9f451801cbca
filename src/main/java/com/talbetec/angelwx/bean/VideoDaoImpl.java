/*
 * Local SQLite record of downloaded chapters, kept in one table keyed by chapter id. insert skips
 * an id that is already there, and find returns every row. The database opens lazily through
 * SQLiteOpenHelper, so the table is created on first use.
 */
package com.talbetec.angelwx.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载章节的本地表（SQLite），每个章节ID一行
 */
public class VideoDaoImpl extends SQLiteOpenHelper {
	private static final String TABLE = "video";

	public VideoDaoImpl(Context context) {
		super(context, "video.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (videoId TEXT PRIMARY KEY, videoName TEXT, videoUrl TEXT,"
				+ " chapterName TEXT, videoType TEXT, videoImg TEXT)");
	}

	/**
	 * This body is empty, so raising the version number in the constructor on its own leaves
	 * existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 该章节ID的记录 */
	public Cursor findChatGroupName(String chapterId) {
		// Returns an open Cursor holding zero or one rows; the caller owns it and must close it.
		return getReadableDatabase().query(TABLE, null, "videoId = ?", new String[] { chapterId }, null, null, null);
	}

	/** 记录一个章节；已有该章节ID时不再添加 */
	public void insert(VideoData data) {
		ContentValues values = new ContentValues();
		values.put("videoId", data.videoId);
		values.put("videoName", data.videoName);
		values.put("videoUrl", data.videoUrl);
		values.put("chapterName", data.chapterName);
		values.put("videoType", data.videoType);
		values.put("videoImg", data.videoImg);
		// CONFLICT_IGNORE keeps the first row for an id, so inserting chapter "7" twice leaves the
		// first call's values in place.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/** 全部记录，按记录的先后 */
	public List<VideoData> find() {
		List<VideoData> list = new ArrayList<VideoData>();
		// Ordering by rowid lists rows by their SQLite row number, which normally follows the
		// order of insertion.
		Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "rowid");
		try {
			while (c.moveToNext()) {
				VideoData v = new VideoData();
				v.videoId = c.getString(c.getColumnIndexOrThrow("videoId"));
				v.videoName = c.getString(c.getColumnIndexOrThrow("videoName"));
				v.videoUrl = c.getString(c.getColumnIndexOrThrow("videoUrl"));
				v.chapterName = c.getString(c.getColumnIndexOrThrow("chapterName"));
				v.videoType = c.getString(c.getColumnIndexOrThrow("videoType"));
				v.videoImg = c.getString(c.getColumnIndexOrThrow("videoImg"));
				list.add(v);
			}
		} finally {
			// The finally block releases the cursor even if a column lookup throws. An empty table
			// returns an empty list.
			c.close();
		}
		return list;
	}

	/** 删除该章节ID的记录（调用处传入的是getVideoId()） */
	public void deleteVideoName(String videoId) {
		// Removes zero or one row, because videoId is the primary key.
		getWritableDatabase().delete(TABLE, "videoId = ?", new String[] { videoId });
	}
}
