/*
 * SQLite table of invoice rows: member, photo-from-album flag, insured number and the paths of an
 * image and its thumbnail. It offers column constants and static create and upgrade hooks for the
 * open SQLiteDatabase.
 */
package iak.mobile.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class TableInvoiceNotSent {
	public static final String TABLE_NAME = "InvoiceNotSent";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_MEMBER = "Member";
	/**
	 * The stored column names are spelled "PhotoFormAlbum" and "ImagePathThumbinal", so queries
	 * must use these constants rather than retyped names.
	 */
	public static final String COLUMN_PHOTO_FROM_ALBUM = "PhotoFormAlbum";
	public static final String COLUMN_INSURED_NUMBER = "InsuredNumber";
	public static final String COLUMN_IMAGEPATH = "ImagePath";
	public static final String COLUMN_IMAGEPATH_THUMBNAIL = "ImagePathThumbinal";
	
	/**
	 * The album flag is stored as text, not as an integer like the flags in TableUsers.
	 */
	private static final String TABLE_CREATE = 	"create table " +
					TABLE_NAME + "(" +
						COLUMN_ID + " integer primary key autoincrement, " +
						COLUMN_MEMBER + " text, " +
						COLUMN_PHOTO_FROM_ALBUM + " text, " +
						COLUMN_INSURED_NUMBER + " text, " +
						COLUMN_IMAGEPATH + " text, " +
						COLUMN_IMAGEPATH_THUMBNAIL + " text" +
						");";
	
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(TABLE_CREATE);
	}
	
	/**
	 * Any version change drops the table and recreates it empty, losing every stored invoice row.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.w(TableInvoiceNotSent.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(database);
	}
}
