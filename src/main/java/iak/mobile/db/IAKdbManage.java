/*
 * Gives the screens their database operations. The constructor only builds the helper, and open()
 * must run before any query or update because each method uses the db field it sets, with close()
 * afterwards. Reads run a query, walk the cursor from first to last row and copy columns into data
 * objects or string lists; counts return the cursor's row count. Save methods insert ContentValues
 * and return the new row id as text, or the exception message if the insert throws. LoggedUser is
 * addressed as the single row with _id 1.
 */
package iak.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import iak.mobile.db.dataObjects.Archive;
import iak.mobile.db.dataObjects.InsuranceCard;
import iak.mobile.db.dataObjects.Policy;
import iak.mobile.db.dataObjects.Relative;
import iak.mobile.db.dataObjects.User;

import java.util.ArrayList;
import java.util.List;

public class IAKdbManage {

	public IAKdbManage(Context context) 
	{
		dbHelper = new IAKdbHelper(context);
	}

	/**
	 * Sets db; every method but close() relies on this having run, otherwise db is null.
	 */
	public void open() throws SQLException 
	{
		db = dbHelper.getWritableDatabase();
	}

	public void close() 
	{
		dbHelper.close();
	}
	
	/**
	 * Passes the open database to the helper, so open() must come first.
	 */
	public void cleanDB () {
		dbHelper.cleanDatabase(db);
	}
	
	/**
	 * Starts from an empty, all-false user so a missing LoggedUser row still yields an object;
	 * with several rows the loop keeps the last one. Integer flags become true when above zero.
	 */
	public User GetUserCred () {
		User u = new User("", "", false, false, false, false);
		Cursor cursor = db.query("LoggedUser", new String [] {"login", "password", "loggedin", "CanEHICBEGenerated", "SetDadaFromDB", "IsUserLogged"}, null, null, null, null, null);
		
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				u = new User (cursor.getString(0), cursor.getString(1), cursor.getInt(2) > 0, cursor.getInt(3) > 0, cursor.getInt(4) > 0, cursor.getInt(5) > 0);
				cursor.moveToNext();
			}
		}
		
		cursor.close();
		return u;
	}
	
	/**
	 * Updates only the row with _id 1; if that row does not exist nothing changes.
	 */
	public void SetUserCred (ContentValues values) {
		db.update("LoggedUser", values, "_id=?", new String[] { "1" });
	}
	
	/**
	 * Always clears IsUserLogged, while SetDadaFromDB takes the caller's value.
	 */
	public void LogoutUser (boolean value) {
		ContentValues values = new ContentValues();
		values.put("SetDadaFromDB", value);
		values.put("IsUserLogged", false);
		db.update("LoggedUser", values, "_id=?", new String[] { "1" });
	}
	
	public void UserLogged () {
		ContentValues values = new ContentValues();
		values.put("SetDadaFromDB", true);
		values.put("IsUserLogged", true);
		db.update("LoggedUser", values, "_id=?", new String[] { "1" });
	}
	
	/**
	 * Counts LoggedUser rows; the chosen columns do not affect the count.
	 */
	public int IsThereAnyUserData () {
		Cursor cursor = db.query("LoggedUser", new String [] {"login", "password", "loggedin", "CanEHICBEGenerated"}, null, null, null, null, null);
		
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	
	/**
	 * SQLiteDatabase.insert returns -1 on most failures instead of throwing, so the result may be
	 * "-1" as well as an error message, and callers must tell both apart from a real id.
	 */
	public String SaveInsuranceCard (ContentValues values) {
		String result = "";
		
		try {
			long insertId = db.insert("InsuranceCards", null, values);
			result = String.valueOf(insertId);
		} catch (Exception e) {
			result = e.getMessage();
		}
		return result;
	}
	
	public List<InsuranceCard> GetInsuranceCards () {
		Cursor cursor = db.query("InsuranceCards", new String[] { "_id", "Name", "GivenName", "BirthDate", "Id", "Institution", "Expire", "CardNr" }, null, null, null, null, null);

		List<InsuranceCard> ic_list = new ArrayList<InsuranceCard>();
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) 
			{
				InsuranceCard ic = new InsuranceCard ();
				// _id is read as long and narrowed to int, which is exact only while ids stay
				// within int range.
				ic.setId((int) cursor.getLong(0));
				ic.setName(cursor.getString(1));
				ic.setGivenName(cursor.getString(2));
				ic.setBirthDate(cursor.getString(3));
				ic.setCardId(cursor.getString(4));
				ic.setInstitution(cursor.getString(5));
				ic.setExpire(cursor.getString(6));
				ic.setCardNr(cursor.getString(7));
				
				ic_list.add(ic);
				cursor.moveToNext();
			}
		}
	
		cursor.close();
	    
		return ic_list;
	}
	
	/**
	 * Filters on the card's Id column, not _id; String.valueOf turns a null argument into the text
	 * "null".
	 */
	public List<InsuranceCard> GetInsuranceCardsWithId (String cardId) {
		Cursor cursor = db.query("InsuranceCards", new String[] { "_id", "Name", "GivenName", "BirthDate", "Id", "Institution", "Expire", "CardNr" }, "Id = ?", new String[] { String.valueOf(cardId) }, null, null, null);

		List<InsuranceCard> ic_list = new ArrayList<InsuranceCard>();
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) 
			{
				InsuranceCard ic = new InsuranceCard ();
				ic.setId((int) cursor.getLong(0));
				ic.setName(cursor.getString(1));
				ic.setGivenName(cursor.getString(2));
				ic.setBirthDate(cursor.getString(3));
				ic.setCardId(cursor.getString(4));
				ic.setInstitution(cursor.getString(5));
				ic.setExpire(cursor.getString(6));
				ic.setCardNr(cursor.getString(7));
				
				ic_list.add(ic);
				cursor.moveToNext();
			}
		}
	
		cursor.close();
	    
		return ic_list;
	}
	
	/**
	 * Same filter as GetInsuranceCardsWithId but returns only how many cards match, e.g. 0 when no
	 * card has that Id.
	 */
	public int IsThereAnyEHICtoShow (String cardId) {
		Cursor cursor = db.query("InsuranceCards", new String[] { "_id", "Name", "GivenName", "BirthDate", "Id", "Institution", "Expire", "CardNr" }, "Id = ?", new String[] { String.valueOf(cardId) }, null, null, null);
		
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	public String SavePolicy (ContentValues values) {
		String result = "";
		
		try {
			long insertId = db.insert("Policies", null, values);
			result = String.valueOf(insertId);
		} catch (Exception e) {
			result = e.getMessage();
		}
		
		return result;
	}
	
	public List<Policy> GetPolicies () {
		Cursor cursor = db.query("Policies", new String[] { "_id", "Insured", "BornDate", "InsuredNr", "BSN", "UZOVI", "Insurer" }, null, null, null, null, null);

		List<Policy> p_list = new ArrayList<Policy>();
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) 
			{
				Policy p = new Policy ();
				p.setId((int) cursor.getLong(0));
				p.setInsured(cursor.getString(1));
				p.setBornDate(cursor.getString(2));
				p.setInsuredNr(cursor.getString(3));
				p.setBSN(cursor.getString(4));
				p.setUZOVI(cursor.getString(5));
				p.setInsurer(cursor.getString(6));
				
				p_list.add(p);
				cursor.moveToNext();
			}
		}
	
		cursor.close();
	    
		return p_list;
	}
	
	/**
	 * Matches on InsuredNr; the column order here fixes the indexes 0 to 6 read below.
	 */
	public List<Policy> GetPoliciesOfInsured (String insuredNr) {
		Cursor cursor = db.query("Policies", new String[] { "_id", "Insured", "BornDate", "InsuredNr", "BSN", "UZOVI", "Insurer" }, "InsuredNr = ?", new String[] { String.valueOf(insuredNr) }, null, null, null);
		List<Policy> p_list = new ArrayList<Policy>();
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) 
			{
				Policy p = new Policy ();
				p.setId((int) cursor.getLong(0));
				p.setInsured(cursor.getString(1));
				p.setBornDate(cursor.getString(2));
				p.setInsuredNr(cursor.getString(3));
				p.setBSN(cursor.getString(4));
				p.setUZOVI(cursor.getString(5));
				p.setInsurer(cursor.getString(6));
				
				p_list.add(p);
				cursor.moveToNext();
			}
		}
	
		cursor.close();
	    
		return p_list;
	}
	
	public String SaveRelative (ContentValues values) 
	{
		String result = "";
		
		try {
			long insertId = db.insert("Relatives", null, values);
			result = String.valueOf(insertId);
		} 
		catch (Exception e) 
		{
			result = e.getMessage();
		}
		
		return result;
	}
	
	public int IsThereAnyRelativeData () {
		Cursor cursor = db.query("Relatives", new String[] { "_id", "InsuredNumber", "Name", "Date" }, null, null, null, null, null);
		
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	public List<Relative> GetRelatives () {
		Cursor cursor = db.query("Relatives", new String[] { "_id", "InsuredNumber", "Name", "Date" }, null, null, null, null, null);

		List<Relative> r_list = new ArrayList<Relative>();
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) 
			{
				Relative r = new Relative ();
				r.setId((int) cursor.getLong(0));
				r.setInsuredNumber(cursor.getString(1));
				r.setName(cursor.getString(2));
				r.setDate(cursor.getString(3));
				
				r_list.add(r);
				cursor.moveToNext();
			}
		}
	
		cursor.close();
	    
		return r_list;
	}
	
	/**
	 * The default item always comes first, so a table with two relatives yields three entries,
	 * e.g. [default, name1, name2]; only the Name column at index 2 is copied.
	 */
	public List<String> GetRelativesForSpinner (String defaultItem) 
	{
		Cursor cursor = db.query("Relatives", new String[] { "_id", "InsuredNumber", "Name", "Date" }, null, null, null, null, null);

		List<String> r_list = new ArrayList<String>();
		r_list.add(defaultItem);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) 
			{
				r_list.add(cursor.getString(2));
				cursor.moveToNext();
			}
		}
	
		cursor.close();
	    
		return r_list;
	}
	/**
	 * Returns the InsuredNumber of every relative with exactly this name; repeated names give
	 * several entries, and no match gives an empty list.
	 */
	public List<String> GetRelativesINSnrForDec (String name) 
	{
		Cursor cursor = db.query("Relatives", new String[] { "_id", "InsuredNumber", "Name", "Date" }, "Name = ?", new String[] { String.valueOf(name) }, null, null, null);

		List<String> r_list = new ArrayList<String>();
		
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) 
			{
				r_list.add(cursor.getString(1));
				cursor.moveToNext();
			}
		}
	
		cursor.close();
	    
		return r_list;
	}
	
	/**
	 * Only rows whose Login equals the given login are returned; Login is selected but not copied
	 * into the Archive objects.
	 */
	public List<Archive> GetArchiveData (String login) {
		Cursor cursor = db.query(TableArchive.TABLE_NAME, new String[] { TableArchive.COLUMN_ID, TableArchive.COLUMN_NAME, TableArchive.COLUMN_IMAGEPATH, TableArchive.COLUMN_SEND_DATE, TableArchive.COLUMN_LOGIN }, TableArchive.COLUMN_LOGIN + " = ?", new String[] { String.valueOf(login) }, null, null, null);

		List<Archive> a_list = new ArrayList<Archive>();
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) 
			{
				Archive a = new Archive ();
				a.setId((int) cursor.getLong(0));
				a.setName(cursor.getString(1));
				a.setImagePath(cursor.getString(2));
				a.setSendDate(cursor.getString(3));
				
				a_list.add(a);
				cursor.moveToNext();
			}
		}
	
		cursor.close();
	    
		return a_list;
	}
	
	public String SaveInvoiceToArchive (ContentValues values) {
		String result = "";
		
		try 
		{
			long insertId = db.insert(TableArchive.TABLE_NAME, null, values);
			result = String.valueOf(insertId);
		} 
		catch (Exception e) 
		{
			result = e.getMessage();
		}
		
		return result;
	}
	
	/**
	 * The table name goes straight into the SQL text rather than as a bound argument, and every
	 * row of that table is removed.
	 */
	public void DeleteTableRows (String TableName)
	{
		String deleteSQL = "DELETE FROM " + TableName + ";";
		db.execSQL(deleteSQL);
	}
	
	/**
	 * Table and column names are joined into the SQL while the value is bound, e.g. ("Relatives",
	 * "InsuredNumber", "123") deletes every relative with that number.
	 */
	public void DeleteTableRowsWhere (String TableName, String rowName, String condition)
	{
		String deleteSQL = "DELETE FROM " + TableName + " WHERE " + rowName + " = ?;";
		db.execSQL(deleteSQL, new Object[] { String.valueOf(condition) });
	}
	
	/**
	 * Deletes at most one row, since _id is the Archive primary key; an unknown id deletes
	 * nothing.
	 */
	public void DeleteSingleInvoice (String id) {
		String DeleteSQL = "DELETE FROM " + TableArchive.TABLE_NAME + " WHERE " + TableArchive.COLUMN_ID + " = ?";
    	db.execSQL(DeleteSQL, new Object[] { String.valueOf(id) });
	}
	
	public String SaveInvoiceNotSent (ContentValues values) {
		String result = "";
		
		try 
		{
			long insertId = db.insert("InvoiceNotSent", null, values);
			result = String.valueOf(insertId);
		} 
		catch (Exception e) 
		{
			result = e.getMessage();
		}
		
		return result;
	}
	
	/**
	 * Counts the rows in InvoiceNotSent; the column list does not change the count.
	 */
	public int IsThereAnyInvoiceToSend () {
		Cursor cursor = db.query("InvoiceNotSent", new String[] { "_id", "Member", "PhotoFormAlbum", "InsuredNumber", "ImagePath", "ImagePathThumbinal" }, null, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	/**
	 * Flattens each row into six consecutive strings in column order, so row n starts at index
	 * 6*n; for example, two rows give twelve entries and the second row's ImagePath is at index
	 * 10.
	 */
	public List<String> GetNotSentInvoice () 
	{
		Cursor cursor = db.query("InvoiceNotSent", new String[] { "_id", "Member", "PhotoFormAlbum", "InsuredNumber", "ImagePath", "ImagePathThumbinal" }, null, null, null, null, null);
		List<String> r_list = new ArrayList<String>();
		
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) 
			{
				r_list.add(cursor.getString(0));
				r_list.add(cursor.getString(1));
				r_list.add(cursor.getString(2));
				r_list.add(cursor.getString(3));
				r_list.add(cursor.getString(4));
				r_list.add(cursor.getString(5));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return r_list;
	}

	/**
	 * One helper per instance; db stays null until open() runs.
	 */
	private IAKdbHelper dbHelper;
	private SQLiteDatabase db;
}
