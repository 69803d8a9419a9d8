/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package iak.mobile.icmobile;

public final class Manifest
{
    public static final class permission 
	{
        public static final String C2D_MESSAGE = "iak.icmobile.permission.C2D_MESSAGE";
    }
}
