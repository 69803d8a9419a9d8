/*
 * SQLite table of stored insurance cards. It holds the column name constants, the create
 * statement, and static create and upgrade hooks that take the open SQLiteDatabase. The columns
 * match the fields of InsuranceCard.
 */
package iak.mobile.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class TableInsuranceCards {
	public static final String TABLE_NAME = "InsuranceCards";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NAME = "Name";
	public static final String COLUMN_GIVEN_NAME = "GivenName";
	public static final String COLUMN_BIRTH_DATE = "BirthDate";
	public static final String COLUMN_CARD_ID = "Id";
	public static final String COLUMN_INSTITUTION = "Institution";
	public static final String COLUMN_EXPIRE = "Expire";
	public static final String COLUMN_CARD_NR = "CardNr";
	
	/**
	 * Every card field, the dates included, is stored as text. _id is an autoincrement key.
	 */
	private static final String TABLE_CREATE = 	"create table " +
					TABLE_NAME + "(" +
						COLUMN_ID + " integer primary key autoincrement, " +
						COLUMN_NAME + " text, " +
						COLUMN_GIVEN_NAME + " text, " +
						COLUMN_BIRTH_DATE + " text, " +
						COLUMN_CARD_ID + " text, " +
						COLUMN_INSTITUTION + " text, " +
						COLUMN_EXPIRE + " text, " +
						COLUMN_CARD_NR + " text" +
						");";
	
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(TABLE_CREATE);
	}
	
	/**
	 * Any version change drops the table and recreates it empty, so all stored cards are lost. The
	 * version numbers are only logged.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.w(TableInsuranceCards.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(database);
	}
}
