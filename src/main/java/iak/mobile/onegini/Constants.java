/*
 * Holds the default scope list, which contains only "read".
 */
package iak.mobile.onegini;

public class Constants {

    public static final String[] DEFAULT_SCOPES = new String[]{"read"};
}
