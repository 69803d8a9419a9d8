/*
 * Startup screen: initializes Crashlytics, records the display size in CommonData's static width
 * and height, and after CommonData.SPLASH_DURATION opens LoginActivity and finishes. The delayed
 * launch is cancelled in onDestroy, so leaving the splash screen early doesn't start the login
 * screen.
 */
package iak.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Window;

import com.crashlytics.android.Crashlytics;

import iak.icmobile.R;
import iak.mobile.icmobile.CommonData;

import io.fabric.sdk.android.Fabric;

/**
 * Splash Screen activity.
 */
public class SplashScreen extends AppCompatActivity
{

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // Crash reporting is initialized before the layout is inflated.
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_splash_screen);

        // retrieving device display resolution
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixel dimensions are stored in static fields for other code to read.
        CommonData.width = dm.widthPixels;
        CommonData.height = dm.heightPixels;

        showLoginActivity();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Shows the login activity.
     */
    public void showLoginActivity()
    {
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                startActivity(new Intent(SplashScreen.this, LoginActivity.class));
                finish();
            }
        }, CommonData.SPLASH_DURATION);
    }

    @Override
    protected void onDestroy()
    {
        // Removing every pending callback stops the delayed runnable from starting LoginActivity
        // after this activity is gone, for example after a back press.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

}
