/*
 * Holds the same fields as the columns of TableUsers, as public fields set by the constructor.
 * MainActivity reads IsUserLogged from it.
 */
package iak.mobile.db.dataObjects;

public class User {
	public String login;
	public String pswd;
	public boolean loggedin;
	public boolean CanEHICBEGenerated;
	public boolean SetDadaFromDB;
	public boolean IsUserLogged;

	public User(String login, String pswd, boolean loggedin, boolean CanEHICBEGenerated, boolean SetDadaFromDB, boolean IsUserLogged) {
		this.login = login;
		this.pswd = pswd;
		this.loggedin = loggedin;
		this.CanEHICBEGenerated = CanEHICBEGenerated;
		this.SetDadaFromDB = SetDadaFromDB;
		this.IsUserLogged = IsUserLogged;
	}
}
