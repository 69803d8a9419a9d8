/*
 * Passes each received push bundle to the Mirovel client on the IntentService worker thread, then
 * completes the wakeful intent through GcmBroadcastReceiver. Any failure, including a missing
 * client, is caught and logged, so completion still happens.
 */
package iak.mobile.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.mirovel.mobile.sdk.android.library.MirovelClient;

import iak.mobile.onegini.OneginiUtils;

public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            try {
                // A null extras bundle throws here and is caught below, which is why the catch
                // block checks the bundle for null.
                if (!bundle.isEmpty()) {
                    final MirovelClient mirovelClient = OneginiUtils.getMirovelClient(this);
                    if(mirovelClient == null) {
                        throw new Exception("Mirovel client is null.");
                    }
                    mirovelClient.handlePushNotification(bundle);
                }
                Log.d("GcmIntentService", bundle.toString());
            } catch (Exception e) {
                e.printStackTrace();
                if(bundle != null) {
                    Log.d("GcmIntentService", bundle.toString());
                }
            }
            // Placed outside the try so it runs whether or not handling failed.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
