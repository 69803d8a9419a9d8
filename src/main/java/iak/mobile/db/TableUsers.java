/*
 * SQLite table holding one user row: login, password and four integer flags. onCreate makes the
 * table and seeds that row, so the table never starts empty.
 */
package iak.mobile.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class TableUsers {
	public static final String TABLE_NAME = "LoggedUser";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_LOGIN = "login";
	public static final String COLUMN_PASSWORD = "password";
	public static final String COLUMN_LOGGEDIN = "loggedin";
	public static final String COLUMN_CAN_EHIC_BE_GENERATED = "CanEHICBEGenerated";
	public static final String COLUMN_SET_DATA_FROM_DB = "SetDadaFromDB";
	public static final String COLUMN_IS_USER_LOGGED = "IsUserLogged";
	
	/**
	 * Each flag is an integer, not null, default 0, and login and password default to empty
	 * strings. The seeded row therefore starts with every flag false.
	 */
	private static final String TABLE_CREATE = 	"create table " +
					TABLE_NAME + "(" +
						COLUMN_ID + " integer primary key autoincrement, " +
						COLUMN_LOGIN + " text default '', " +
						COLUMN_PASSWORD + " text default '', " +
						COLUMN_LOGGEDIN + " integer not null default 0, " +
						COLUMN_CAN_EHIC_BE_GENERATED + " integer not null default 0, " +
						COLUMN_SET_DATA_FROM_DB + " integer not null default 0, " +
						COLUMN_IS_USER_LOGGED + " integer not null default 0" +
						");";
	
	// the single user row, updated at _id = 1
	private static final String ROW_INSERT = "insert into " + TABLE_NAME + " (" + COLUMN_ID + ") values (1);";
	
	/**
	 * Creating and seeding happen together, so both a fresh table and an upgraded one start with
	 * exactly one row of defaults.
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(TABLE_CREATE);
		database.execSQL(ROW_INSERT);
	}
	
	/**
	 * An upgrade recreates the table, which clears the stored login and resets IsUserLogged to 0.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.w(TableUsers.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(database);
	}
}
