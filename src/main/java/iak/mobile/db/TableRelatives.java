/*
 * SQLite table of relatives: insured number, name and a date, all stored as text, under an
 * autoincrement _id. Static hooks create it and rebuild it on upgrade.
 */
package iak.mobile.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class TableRelatives {
	public static final String TABLE_NAME = "Relatives";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_INSURED_NUMBER = "InsuredNumber";
	public static final String COLUMN_NAME = "Name";
	public static final String COLUMN_DATE = "Date";
	
	private static final String TABLE_CREATE = 	"create table " +
					TABLE_NAME + "(" +
						COLUMN_ID + " integer primary key autoincrement, " +
						COLUMN_INSURED_NUMBER + " text, " +
						COLUMN_NAME + " text, " +
						COLUMN_DATE + " text" +
						");";
	
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(TABLE_CREATE);
	}
	
	/**
	 * Any version change drops the table and creates it empty.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.w(TableRelatives.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(database);
	}
}
