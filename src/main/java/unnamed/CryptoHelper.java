package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public class CryptoHelper {
    private static final String logTag = CryptoHelper.class.getName();
    private final SecureRandom random = new SecureRandom();
    private static final byte[] decodeTable = new byte[]{35, -102, 33, -37, 1, -12, -23, 13, -14, -9, -5, -18, 7, 5, 3, -12, 0, 20, -1, -7, 13, 7, -36, 20, 17, 2, -9, 7, -5, 14, 6, 16, -9, -5, -14, 33, 4, -2, -5, 6, 16, -34, 22, 1, 3, -18, 33, 3, 3, -13, 5, 2, 7, 7, -5, 19, 20, 2, -81, 82, -6, 12, -15, 20, -12, -67, 85, 4, -3, 2, -2, -1, -2, 1, -66, 69, 0, 15, 2, 3, 7, -82, 68, 5, -67, 71, 10, 5, 6, 7, -86, -16, 13, 10};
    private static int decodeBase = 36;

    static {
        // register the bundled provider once
        Provider bcProvider = Security.getProvider(decodeString((byte) decodeTable[0], (byte) decodeTable[14], (byte) (decodeBase - 4)));
        if (bcProvider == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    public static String toHex(byte[] array) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hexChars = new char[array.length << 1];
        for (int j = 0; j < array.length; ++j) {
            int v = array[j];
            hexChars[j << 1] = hexDigits[(v & 240) >>> 4];
            hexChars[(j << 1) + 1] = hexDigits[v & 15];
        }
        return new String(hexChars);

    }

    public static byte[] fromHex(String hex) {
        int len = hex.length();
        byte[] array = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            array[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return array;
    }


    public final byte[] encrypt(String key, byte[] value) throws GeneralSecurityException {
        SecretKeySpec keyObj = makeKey(key);
        Cipher cipher = newCipher();
        byte[] iv = new byte[cipher.getBlockSize()];
        cipher.init(Cipher.ENCRYPT_MODE, keyObj, new IvParameterSpec(iv), random);
        return cipher.doFinal(value);
    }

    public final byte[] decrypt(String key, byte[] value) throws GeneralSecurityException {
        SecretKeySpec keyObj = makeKey(key);
        Cipher cipher = newCipher();
        byte[] iv = new byte[cipher.getBlockSize()];
        cipher.init(Cipher.DECRYPT_MODE, keyObj, new IvParameterSpec(iv), random);
        return cipher.doFinal(value);
    }

    private static SecretKeySpec makeKey(String secret) {
        if (secret == null || secret.isEmpty()) {
            throw new IllegalArgumentException(decodeString((byte) decodeTable[16], (byte) (decodeTable[16] | 50), (byte) decodeTable[0]));
        }
        return new SecretKeySpec(fromHex(secret), decodeString((byte) -decodeTable[41], (short) 25, (short) 50));
    }

    private static Cipher newCipher() throws GeneralSecurityException {
        return Cipher.getInstance(decodeString((byte) decodeTable[17], (byte) -decodeTable[41], (byte) (-decodeTable[41] | 16)), decodeString((byte) decodeTable[0], (byte) decodeTable[14], (byte) (decodeBase - 4)));
    }

    public static String hashStream(InputStream stream) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(decodeString(30, (byte) decodeTable[36], (byte) (decodeBase - 4)));
            int byteCount;
            byte[] bytes = new byte[1024];
            while ((byteCount = stream.read(bytes)) != -1) {
                messageDigest.update(bytes, 0, byteCount);
            }
            return toHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            Log.e(logTag, e.getMessage());
        } catch (IOException e) {
            Log.e(logTag, e.getMessage());
        }
        return null;
    }

    private static String hashHex(byte[] value) {
        return digestHex(value, decodeString(30, (byte) decodeTable[36], (byte) (decodeBase - 4)));
    }

    private static String digestHex(byte[] value, String algorithm) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(value);
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                String s = Integer.toHexString(0xFF & b);
                while (s.length() < 2) {
                    s = decodeString((byte) decodeBase, (byte) 25, (byte) -decodeTable[65]) + s;
                }
                sb.append(s);
            }
            Arrays.fill(digest, (byte) 0);
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(logTag, e.getMessage());
        }
        return "";
    }

    public static String deriveKey(char[] password, Context ctx) {
        // read salt from preferences or create it
        SharedPreferences sharedPref = ctx.getSharedPreferences(
                decodeString((byte) (decodeTable[42] - 1), (byte) decodeTable[86], (byte) decodeTable[16]), Context.MODE_PRIVATE);
        String saltBase64 = sharedPref.getString(decodeString((byte) decodeTable[2], (byte) -decodeTable[90], (byte) decodeTable[16]), null);
        if (saltBase64 == null) {
            byte[] saltBytes = CryptoHelper.randomBytes();
            saltBase64 = new String(Base64.encode(saltBytes, Base64.NO_WRAP), Charset.forName(decodeString((byte) (decodeBase - 4), (byte) decodeTable[18], (byte) (decodeTable[18] & 30))));
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(decodeString((byte) decodeTable[2], (byte) -decodeTable[90], (byte) decodeTable[16]), saltBase64);
            editor.commit();
            Arrays.fill(saltBytes, (byte) 0);
        }

        // salt as chars
        char[] saltChars = saltBase64.toCharArray();

        // concatenate password and salt
        byte[] source = new byte[password.length + saltChars.length];
        for (int j = 0; j < password.length; j++) {
            source[j] = (byte) password[j];
        }
        for (int j = 0; j < saltChars.length; j++) {
            source[password.length + j] = (byte) saltChars[j];
        }

        String result = hashHex(source);

        // cleanup
        Arrays.fill(source, (byte) 0);

        return result;
    }

    public static void wipe(char[] chars) {
        Arrays.fill(chars, '\u0000');
    }


    public static byte[] randomBytes() {
        byte[] value = new byte[20];
        try {
            SecureRandom.getInstance(decodeString(29, (short) 27, (short) 32)).nextBytes(value);
        } catch (NoSuchAlgorithmException e) {
            Log.e(logTag, e.getMessage());
            value = new byte[0];
        }
        return value;
    }

    // rebuilds a string from the table
    private static String decodeString(int lengthOffset, short start, short seed) {
        byte[] table = decodeTable;
        int length = 37 - lengthOffset;
        byte[] out = new byte[length];
        int last = length - 1;
        int value = 115 - seed;
        int pos = start + 4;
        int index = 0;
        while (true) {
            out[index] = (byte) value;
            int next = index + 1;
            if (index == last) {
                return new String(out, 0).intern();
            }
            pos++;
            value = table[pos] + value - 2;
            index = next;
        }
    }
}
