// Stand-in for Fabric (io.fabric.sdk.android), the crash-reporting framework: with(..) sets it up once and
// logs the kits it was given; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final String TAG = "Fabric";

    private static Fabric singleton;

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            for (Kit kit : kits) {
                Log.d(TAG, "Initializing " + kit.getIdentifier() + " [Version: " + kit.getVersion() + "] in " + context.getPackageName());
            }
        }
        return singleton;
    }
}
