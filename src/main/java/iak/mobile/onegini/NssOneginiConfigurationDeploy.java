/*
 * Singleton supplying the SDK client's settings through MirovelClientConfigModel. The server
 * address is read once from the classpath properties when the instance is built. Each getBaseUrl
 * call lets a system property of the same name win over that value, and getResourceBaseUrl appends
 * "/gateway". The other settings are fixed values, except the device name, which comes from
 * Build.MODEL.
 */
package iak.mobile.onegini;

import android.os.Build;
import android.util.Log;

import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Configuration of the Mirovel client for the IAK server. The server address is the setting
 * "iak.server" of iak-server.properties (classpath); a system property of that name overrides it.
 */
public class NssOneginiConfigurationDeploy implements MirovelClientConfigModel {

    private static final String TAG = NssOneginiConfigurationDeploy.class.getSimpleName();
    private static final String SERVER_PROPERTIES = "/iak-server.properties";
    private static final String SERVER_PROPERTY = "iak.server";
    private static final String RESOURCE_PATH = "/gateway";

    /**
     * Created on the first getInstance call. The method is synchronized so that concurrent first
     * calls build only one instance.
     */
    private static NssOneginiConfigurationDeploy instance;

    private final String server;

    private NssOneginiConfigurationDeploy() {
        server = readServer();
    }

    public static synchronized NssOneginiConfigurationDeploy getInstance() {
        if (instance == null) {
            instance = new NssOneginiConfigurationDeploy();
        }
        return instance;
    }

    /**
     * Returns null when the file is missing or lacks the key. If loading throws, the error is
     * logged and whatever was loaded is still used.
     */
    private static String readServer() {
        final Properties properties = new Properties();
        final InputStream in = NssOneginiConfigurationDeploy.class.getResourceAsStream(SERVER_PROPERTIES);
        if (in != null) {
            try {
                properties.load(in);
                in.close();
            } catch (IOException e) {
                Log.e(TAG, "Cannot read " + SERVER_PROPERTIES, e);
            }
        }
        return properties.getProperty(SERVER_PROPERTY);
    }

    @Override
    public String getBaseUrl() {
        // The system property is checked on every call, so setting it later still changes the
        // address. With neither source set, the result is null.
        return System.getProperty(SERVER_PROPERTY, server);
    }

    @Override
    public String getResourceBaseUrl() {
        // Built from getBaseUrl on every call, e.g. a server value S gives S followed by
        // "/gateway".
        return getBaseUrl() + RESOURCE_PATH;
    }

    @Override
    public String getAppIdentifier() {
        return "IAKICMobile";
    }

    @Override
    public String getAppPlatform() {
        return "android";
    }

    @Override
    public String getAppVersion() {
        return "1.1";
    }

    @Override
    public String getAppScheme() {
        return "icmobile";
    }

    @Override
    public String getAppSecret() {
        return "3F2A9C41D7E85B06A1C4E9F2B7D35A60";
    }

    @Override
    public String getDeviceName() {
        // The device name is the hardware model string reported by the platform.
        return Build.MODEL;
    }

    @Override
    public int getMaxPinFailures() {
        return 3;
    }

    @Override
    public boolean shouldGetIdToken() {
        return true;
    }

    /**
     * This method is not part of MirovelClientConfigModel, so callers need this concrete type to
     * read it.
     */
    public boolean shouldConfirmNewPin() {
        return true;
    }
}
