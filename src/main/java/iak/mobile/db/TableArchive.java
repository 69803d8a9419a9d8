/*
 * Defines the Archive table's name, its columns and the SQL that creates it; the helper calls
 * onCreate on a new database and onUpgrade on any version change.
 */
package iak.mobile.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class TableArchive {
	public static final String TABLE_NAME = "Archive";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NAME = "Name";
	public static final String COLUMN_IMAGEPATH = "ImagePath";
	public static final String COLUMN_SEND_DATE = "SendDate";
	public static final String COLUMN_LOGIN = "Login";
	
	/**
	 * Only SendDate may be null; AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows.
	 */
	private static final String TABLE_CREATE = 	"create table " +
					TABLE_NAME + "(" +
						COLUMN_ID + " integer primary key autoincrement, " +
						COLUMN_NAME + " text not null, " +
						COLUMN_IMAGEPATH + " text not null, " +
						COLUMN_LOGIN + " text not null, " +
						COLUMN_SEND_DATE + " text" +
						");";
	
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(TABLE_CREATE);
	}
	
	/**
	 * Drops and recreates the table whatever the two versions are, so every archived entry is lost
	 * on any upgrade.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.w(TableArchive.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(database);
	}
}
