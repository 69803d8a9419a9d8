/*
 * A debug helper that logs each AccountManager account of type CommonData.ACCOUNT_TYPE as
 * "name;type" under the tag "account i", between two separator lines. With no accounts, only the
 * separators are logged.
 */
package iak.mobile.icmobile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

public class TestMethods {
	
	public static void ListAccounts(Context _context)
	{
		Account[] acc = AccountManager.get(_context).getAccountsByType(CommonData.ACCOUNT_TYPE);
		
		Log.i("list accounts" , "------------------------------------------------------");
		
		for(int i = 0; i < acc.length; i++)
		{
			Log.i("account " + i , acc[i].name + ";" + acc[i].type );
		}
		
		Log.i("finished" , "------------------------------------------------------");
	}
}
