/*
 * Returns an identifier for the device that stays the same across calls by caching it in a private
 * preferences store under one key. Only when nothing is cached does it look for a value: a system
 * secure setting first, then the SIM serial when that setting is null or equals one rejected
 * constant, and a random UUID as a last resort. Every constant name is rebuilt at run time by
 * decodeString.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public final class DeviceIdProvider {

    private static final byte[] decodeTable = new byte[] {63, -64, 87, -54, -9, 6, -2, -10, 12, -11, 13, -4, -7, -6, -6, 9, -6, -3, -1, -4, 47, -48, 0, 45, -47, 1, -7, 50, -49, -2, 4, 41, -2, -10, 1, 1, 4, -6, -38, 32, 16, -14, -7, 1, -29, 26, -2, -10, 1, 1, 4, -6, -38, 32, 16, -14, -7, 1, -22, 33, -4, 0, -12, 12, 1, -12, -5, 13};

    private final Context appContext;
    private final PrefsStore prefs;

    public DeviceIdProvider(Context ctx) {
        appContext = ctx;
        prefs = new PrefsStore(ctx, decodeString((byte) decodeTable[25], (byte) decodeTable[22], (byte) (decodeTable[22] | 18)));
    }

    public final String getDeviceId() {
        String deviceId;

        // The cache check must come first because the UUID fallback differs on every call; only
        // reading back the stored value keeps the id stable.
        if (prefs.contains(decodeString((byte) decodeTable[25], (byte) -decodeTable[41], (byte) -decodeTable[7])))
            deviceId = prefs.getString(decodeString((byte) decodeTable[25], (byte) -decodeTable[41], (byte) -decodeTable[7]));
        else {
            // read the secure setting first; if it is absent or matches the rejected value try the SIM serial, then a random UUID
            deviceId = Settings.Secure.getString(appContext.getContentResolver(), decodeString((byte) ( decodeTable[40] - 1), (byte) -decodeTable[38], (byte) -decodeTable[66]));
            if (deviceId == null || decodeString((byte) 55, (byte) -decodeTable[44], (byte) -decodeTable[9]).equals(deviceId)) {
                deviceId = getSimSerial();
                if (deviceId == null) {
                    deviceId = UUID.randomUUID().toString();
                }
            }
            // Whichever source won is stored, so later calls return it even if the secure setting
            // or SIM changes.
            prefs.putString(decodeString((byte) decodeTable[25], (byte) -decodeTable[41], (byte) -decodeTable[7]), deviceId);
        }


        return deviceId;
    }

    private String getSimSerial() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(decodeString((byte) decodeTable[22], (byte) (decodeTable[22] | 42), (byte) decodeTable[22]));
            // If getSystemService returns null, this line throws NullPointerException; that or any
            // exception from the telephony call is caught and becomes null.
            return telephonyManager.getSimSerialNumber();
        } catch (Exception e) {
            // no access to the SIM serial; the caller falls back
        }
        return null;
    }

    // rebuilds a string from the table
    private static String decodeString(byte seed, byte start, short lengthOffset) {
        // Length is lengthOffset + 5 and the first char is 112 - seed; each next char adds
        // table[pos] + 1, with pos bumped before use so the first read is at 46 - start. The
        // high-byte String constructor maps each byte to a char from 0 to 255.
        int length = lengthOffset + 5;
        byte[] table = decodeTable;
        byte[] out = new byte[length];
        int last = length - 1;
        int value = 112 - seed;
        int pos = 45 - start;
        int index = 0;
        while (true) {
            pos++;
            out[index] = (byte) value;
            if (index == last) {
                return new String(out, 0).intern();
            }
            byte step = table[pos];
            index++;
            value = value + step + 1;
        }
    }
}
