/*
 * Holds app-wide constants (timeouts, webservice JSON keys, image sizing, status codes, multipart
 * form header lines) and a few static helpers for logout, connectivity checks, the busy indicator
 * and a stored-data check. Each database helper opens its own IAKdbManage, makes one or two calls
 * and closes it, so no connection is kept between calls. The public static fields dataUpToDate,
 * width and height are mutable state that any code in the process can read or change.
 */
package iak.mobile.icmobile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewPropertyAnimator;

import iak.icmobile.R;
import iak.mobile.activities.LoginActivity;
import iak.mobile.activities.MainActivity;
import iak.mobile.activities.declarationActivites.NewDeclActivity_step1;
import iak.mobile.activities.declarationActivites.NewDeclActivity_step2;
import iak.mobile.activities.declarationActivites.NewDeclActivity_step2_later;
import iak.mobile.activities.ehicActivities.EHICActivity_step2;
import iak.mobile.db.IAKdbManage;

/**
 * Contains different common data used thought the application
 */
public class CommonData
{
	// Account type
	public static final String ACCOUNT_TYPE = "aik.mobile.account";
	
	// Duration time
	public static final int SPLASH_DURATION = 1500;
	public static final int DIALOG_DURATION = 8000;
	public static final int AUTOLOGIN_DURATION = 800;
	public static final int SERVER_TIMEOUT	= 20000;
	
	// Expected values from webservice		
	public static final String TAG_LOGINRESULT 			= "LoginResult";		
	public static final String TAG_RESPONSECODE 		= "ResponseCode";
	public static final String TAG_RESPONSEMESSAGE		= "ResponseMessage";
	public static final String TAG_INSURANCECARDS		= "InsuranceCards";
	public static final String TAG_INSURANCECARD		= "InsuranceCard";
	public static final String TAG_RELATIVES			= "Relatives";
	public static final String TAG_POLICY 	  			= "Policy";
	public static final String TAG_GENERATED_EHIC		= "GenerateEHICResult";
	public static final String TAG_EHIC 				= "CanEHICBeGenerated";
	
	/**
	 * Full images have a floor of 700.0 and a target of 1000.0. For thumbnails the floor and the
	 * target are both 200.0.
	 */
	public static final double MIN_IMAGE_DIM 			= 700.0;
	public static final double MIN_IMAGE_DIM_THUMB = 200.0; // just for thumbnail
	public static final double TARGET_IMAGE_DIM			= 1000.0;
	public static final double TARGET_IMAGE_DIM_THUMB	= 200.0; // just for thumbnail
	
	/**
	 * Full images use quality 50 and thumbnails use 20. The jpg format matches the image/jpeg part
	 * type declared in Content_PhotoType.
	 */
	public static final int DEFAULT_IMAGE_QUALITY		= 50;
	public static final int DEFAULT_IMAGE_QUALITY_THUMB	= 20; // just for thumbnail
	public static final String DEFAULT_IMAGE_FORMAT		= "jpg";
	
	// Status codes for webservice call
	public static final int OK							= 0;
	/**
	 * The codes are grouped by range: 100s are login, 200s are invoice upload, 300 is
	 * authentication and 999 is a catch-all. InvalidApplicationVersion (1) is the one value
	 * outside these ranges.
	 */
	public static final int LoginFailed					= 100;
	public static final int LoginException				= 101;
	public static final int InvoiceParseFailed			= 200;
	/**
	 * SendPhotoUtils.onSuccess gives 201 its own error dialog. Any other non-zero code there shows
	 * the generic default_error text with the code filled in, for example 202 gives default_error
	 * formatted with 202.
	 */
	public static final int IMAGE_CORRUPTED				= 201;
	public static final int InvoiceException			= 202;	
	public static final int InvalidApplicationVersion	= 1;
	public static final int NotAuthenticated			= 300;
	public static final int OtherError					= 999;
	
	
	// Extra in intent
	public static final String IMAGE_EXTRA_NAME = "imageName";
	
	// Messaging with server
	public static final String LineStart = "--*****";
	/**
	 * Multipart/form-data requires CRLF between header lines and before each part body, so this
	 * must stay "\r\n" and not "\n".
	 */
	public static final String EndLine = "\r\n";
	public static final String WebServiceURL = "https://gateway.example/ICM/MirovelGateway.svc/";
	public static final String protocolVer = "1.1";
	
	/**
	 * Each Content_* line names one form field for a multipart body. The caller must follow it
	 * with EndLine, a blank line and then the field value.
	 */
	public static final String Content_insuredNumber = "Content-Disposition: form-data; name=\"InsuredNumber\"";
	/**
	 * This line ends inside an open quote, so the caller must append the file name and a closing
	 * quote before the line terminator.
	 */
	public static final String Content_Photo = "Content-Disposition: form-data; name=\"file\"; filename=\"";
	public static final String Content_PhotoType = "Content-Type: image/jpeg";
	public static final String Content_Password = "Content-Disposition: form-data; name=\"Password\"";
	public static final String Content_Login = "Content-Disposition: form-data; name=\"Login\"";
	public static final String Content_Name = "Content-Disposition: form-data; name=\"Name\"";
	public static final String Content_Total = "Content-Disposition: form-data; name=\"Total\"";
	public static final String Content_Accident = "Content-Disposition: form-data; name=\"Accident\"";
	public static final String Content_Member = "Content-Disposition: form-data; name=\"Member\"";
	public static final String Content_Collective = "Content-Disposition: form-data; name=\"Collective\"";
	public static final String Content_PhotoFromAlbum = "Content-Disposition: form-data; name=\"PhotoFromAlbum\"";	
	
	// Other variables
	public static boolean dataUpToDate = false;
	/**
	 * Nothing in this class assigns width or height, so readers see 0 until other code stores a
	 * value.
	 */
	public static int width = 0;
	public static int height = 0;

	/**
	 * Opens the database, forwards clear unchanged to LogoutUser, then closes the database, so no
	 * open handle is left behind.
	 */
	public static void Logout(Context context, boolean clear)
	{
		IAKdbManage db = new IAKdbManage(context);
		db.open();
		
		db.LogoutUser(clear);
		
		db.close();
	}
	
	/**
	 * Checks Wi-Fi first, then mobile, then the active network, and returns true at the first one
	 * that is non-null and connected. It returns false only when all three are null or
	 * disconnected.
	 */
	public static boolean hasConnection(Context _context)
	{
		ConnectivityManager cm = (ConnectivityManager) _context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetwork != null && wifiNetwork.isConnected()) {
			return true;
		}

		NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileNetwork != null && mobileNetwork.isConnected()) {
			return true;
		}

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
			return true;
		}

		return false;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static void showProgress(final boolean show, Context context, Activity activity)
	{
		View mLoginStatusView;
		
		if(activity.getClass().getSimpleName().equals(LoginActivity.class.getSimpleName()))
			mLoginStatusView = activity.findViewById(R.id.login_busy);
		else if(activity.getClass().getSimpleName().equals(MainActivity.class.getSimpleName()))
			mLoginStatusView = activity.findViewById(R.id.main_busy);
		else if(activity.getClass().getSimpleName().equals(NewDeclActivity_step1.class.getSimpleName()))
			mLoginStatusView = activity.findViewById(R.id.new_decl_busy);
		else if(activity.getClass().getSimpleName().equals(NewDeclActivity_step2.class.getSimpleName()))
			mLoginStatusView = activity.findViewById(R.id.sending_busy);
		else if(activity.getClass().getSimpleName().equals(NewDeclActivity_step2_later.class.getSimpleName()))
			mLoginStatusView = activity.findViewById(R.id.sending_busy_later);
		else if(activity.getClass().getSimpleName().equals(EHICActivity_step2.class.getSimpleName()))
			mLoginStatusView = activity.findViewById(R.id.genereting_EHIC_busy);
		else
			mLoginStatusView = activity.findViewById(R.id.new_decl_busy);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) 
		{
			// The view is made VISIBLE before the fade starts so that a fade-in from GONE can be
			// seen. For example, with show=false the alpha runs to 0 over config_shortAnimTime,
			// and the listener then sets GONE.
			int shortAnimTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);		
			mLoginStatusView.setVisibility(View.VISIBLE);
			mLoginStatusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation) 
				{
					mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			});
		} 
		else 
		{
			// Below API 13 there is no fade, and visibility is switched at once.
			mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Counts stored user rows and relative rows and returns true only when both are above zero.
	 * For example, 1 user and 0 relatives gives false.
	 */
	public static boolean hasData(Context _context)
	{
		IAKdbManage db = new IAKdbManage(_context);
		db.open();
		
		int i = db.IsThereAnyUserData();
		int j = db.IsThereAnyRelativeData();
		
		db.close();
		
		return i > 0 && j > 0;
	}
}
