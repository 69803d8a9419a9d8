// Stand-in for the Google Cloud Messaging client (play-services-gcm), the push-service registration:
// register(..) hands out a registration id, generated at random and kept in the app's SharedPreferences
// until unregister(). No network; delivering pushes to the app is the part of whoever plays the push service.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public class GoogleCloudMessaging {

    private static final String PREFERENCES_NAME = "com.google.android.gms.gcm";
    private static final String REGISTRATION_ID = "registration_id";

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        final Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new GoogleCloudMessaging(appContext);
        }
        return instance;
    }

    /**
     * @return the app's registration id, a new one when the app is not registered
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        final SharedPreferences preferences = getPreferences();
        String registrationId = preferences.getString(REGISTRATION_ID, null);
        if (registrationId == null) {
            final byte[] random = new byte[96];
            new SecureRandom().nextBytes(random);
            registrationId = "APA91b" + Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            if (!preferences.edit().putString(REGISTRATION_ID, registrationId).commit()) {
                throw new IOException("SERVICE_NOT_AVAILABLE");
            }
        }
        return registrationId;
    }

    public synchronized void unregister() throws IOException {
        if (!getPreferences().edit().remove(REGISTRATION_ID).commit()) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
