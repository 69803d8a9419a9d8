/*
 * Opens the app's SQLite database and hands schema work to the per-table classes. Creation runs
 * each table's onCreate in turn, and any version change runs each table's onUpgrade. cleanDatabase
 * calls onUpgrade on the card, policy and relative tables with the current version as both old and
 * new; users, archive and unsent invoices are left out.
 */
package iak.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IAKdbHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open; a number below
	 * the stored one makes opening fail by default.
	 */
	private static final int DATABASE_VERSION = 8;
	private static final String DATABASE_NAME = "iak_db";

	public IAKdbHelper (Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		TableUsers.onCreate(database);
		TableInsuranceCards.onCreate(database);
		TablePolicies.onCreate(database);
		TableRelatives.onCreate(database);
		TableArchive.onCreate(database);
		TableInvoiceNotSent.onCreate(database);
	}


	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) 
	{
		TableUsers.onUpgrade(database, oldVersion, newVersion);
		TableInsuranceCards.onUpgrade(database, oldVersion, newVersion);
		TablePolicies.onUpgrade(database, oldVersion, newVersion);
		TableRelatives.onUpgrade(database, oldVersion, newVersion);
		TableArchive.onUpgrade(database, oldVersion, newVersion);
		TableInvoiceNotSent.onUpgrade(database, oldVersion, newVersion);
	}
	
	public void cleanDatabase (SQLiteDatabase database) {
		TableInsuranceCards.onUpgrade(database, DATABASE_VERSION, DATABASE_VERSION);
		TablePolicies.onUpgrade(database, DATABASE_VERSION, DATABASE_VERSION);
		TableRelatives.onUpgrade(database, DATABASE_VERSION, DATABASE_VERSION);
	}
}
