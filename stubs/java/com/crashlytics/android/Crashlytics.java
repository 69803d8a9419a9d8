// Stand-in for Crashlytics (com.crashlytics.android), Fabric's crash-reporting kit: it only names itself
// to Fabric; no reports are made or sent.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    @Override
    public String getVersion() {
        return "2.5.5";
    }
}
