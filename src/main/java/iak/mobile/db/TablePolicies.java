/*
 * SQLite table of policies. It defines column constants matching the fields of Policy, the create
 * statement, and static create and upgrade hooks that run on the open SQLiteDatabase.
 */
package iak.mobile.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class TablePolicies {
	public static final String TABLE_NAME = "Policies";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_INSURED = "Insured";
	public static final String COLUMN_BORN_DATE = "BornDate";
	public static final String COLUMN_INSURED_NR = "InsuredNr";
	public static final String COLUMN_BSN = "BSN";
	public static final String COLUMN_UZOVI = "UZOVI";
	public static final String COLUMN_INSURER = "Insurer";
	
	/**
	 * Each policy field, the born date included, is stored as text. _id is an autoincrement key.
	 */
	private static final String TABLE_CREATE = 	"create table " +
					TABLE_NAME + "(" +
						COLUMN_ID + " integer primary key autoincrement, " +
						COLUMN_INSURED + " text, " +
						COLUMN_BORN_DATE + " text, " +
						COLUMN_INSURED_NR + " text, " +
						COLUMN_BSN + " text, " +
						COLUMN_UZOVI + " text, " +
						COLUMN_INSURER + " text" +
						");";
	
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(TABLE_CREATE);
	}
	
	/**
	 * Any version change drops and recreates the table, so stored policies are lost; the versions
	 * only appear in the log.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.w(TablePolicies.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(database);
	}
}
