/*
 * Keeps a single secret, given and returned as hex, in a KeyStoreWrapper under one fixed alias.
 * putSecret encrypts the secret's bytes with a key derived from the master password through
 * CryptoHelper and stores the ciphertext as a SecretKeySpec entry; getSecret reverses these steps.
 * The key store itself is protected by a random key kept Base64-encoded in SharedPreferences.
 * getOrCreateAesKey creates that key on first use, and every public method goes through it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyStoreException;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stores a password-encrypted secret in a key store
 */
public final class SecureSecretStore {

    private static final byte[] scrambledBytes = {34, -122, -65, 114, 12, -27, -6, -22, 8, 1, -7, 21, -31, -25, 8, -6, -17, 8, -19,
            6, 15, -32, -1, 1, -14, 9, -3, -23, -2, 4, -16, -10, 33, -23, -20, -5, 6, -10, 2, -17};
    private KeyStoreWrapper keyStore = null;

    public SecureSecretStore(Context context) {
        keyStore = new KeyStoreWrapper(context);
        // Every method uses the context, both to open preferences and to derive the password key.
        this.context = context;
        cryptoHelper = new CryptoHelper();
    }

    private Context context = null;
    private final CryptoHelper cryptoHelper;

    /**
     * Decrypts the stored secret; returns an empty string when none is stored
     */
    public final String getSecret(char[] masterPassword) throws GeneralSecurityException {
        // A missing entry, or a store that failed to load, yields an empty string before the
        // master password is used at all.
        final SecretKey secretKey = keyStore.getEntry(decodeString((byte) scrambledBytes[29], (byte) (scrambledBytes[4] - 1), (byte) scrambledBytes[9]).intern(),
                getOrCreateAesKey(context));
        if (secretKey == null)
            return "";
        final String key = CryptoHelper.deriveKey(masterPassword, context);
        final byte[] decrypted = cryptoHelper.decrypt(key, secretKey.getEncoded());
        // Hex encoding mirrors the fromHex call in putSecret, so a value put in comes back in the
        // same form.
        return CryptoHelper.toHex(decrypted);
    }

    /**
     * Encrypts a secret and stores it in the key store
     */
    public final void putSecret(char[] masterPassword, String secretHex) throws GeneralSecurityException {
        final String key = CryptoHelper.deriveKey(masterPassword, context);
        final byte[] encrypted = cryptoHelper.encrypt(key, CryptoHelper.fromHex(secretHex));
        // Wrapping the ciphertext as a SecretKeySpec lets the KeyStore hold it as a secret-key
        // entry; it is given the same algorithm name as the protecting key.
        final SecretKeySpec secretKey = new SecretKeySpec(encrypted, decodeString((byte) (scrambledBytes[4] + 1), (byte) scrambledBytes[11], (byte) scrambledBytes[32]).intern());
        // setEntry replaces any earlier secret under the same alias.
        keyStore.setEntry(decodeString((byte) scrambledBytes[29], (byte) (scrambledBytes[4] - 1), (byte) scrambledBytes[9]).intern(), secretKey, getOrCreateAesKey(context));
    }

    /**
     * Removes the stored secret
     */
    public final void deleteSecret() throws KeyStoreException {
        keyStore.deleteEntry(decodeString((byte) scrambledBytes[29], (byte) (scrambledBytes[4] - 1), (byte) scrambledBytes[9]).intern(), getOrCreateAesKey(context));
    }

    /**
     * Queries secret presence
     */
    public final boolean hasSecret() throws Exception {
        // Also returns false when the key store cannot be loaded, because getEntry turns errors
        // into null.
        final SecretKey key = keyStore.getEntry(decodeString((byte) scrambledBytes[29], (byte) (scrambledBytes[4] - 1), (byte) scrambledBytes[9]).intern(),
                getOrCreateAesKey(context));
        return key != null;
    }

    /**
     * Loads the key protecting the key store from shared preferences, creating and saving a
     * random one on first use
     */
    @SuppressLint("CommitPrefEdits")
    private static SecretKeySpec getOrCreateAesKey(Context context) {
        // Preferences are opened with MODE_PRIVATE under a name from decodeString; the key is
        // stored there under another decoded name.
        final SharedPreferences sp = context.getSharedPreferences(decodeString((byte) (scrambledBytes[9] - 1), (byte) (scrambledBytes[9] - 1), (byte) (scrambledBytes[9] - 1)).intern(), Context.MODE_PRIVATE);
        final String aesKeyRaw = sp.getString(decodeString((byte) -scrambledBytes[10], (byte) -scrambledBytes[18], (byte) scrambledBytes[20]).intern(), null);
        final byte[] aesKey;
        if (aesKeyRaw != null) {
            aesKey = Base64.decode(aesKeyRaw, Base64.DEFAULT);
        } else {
            // create and save a new random key
            aesKey = CryptoHelper.randomBytes();
            final SharedPreferences.Editor editor = sp.edit();
            editor.putString(decodeString((byte) -scrambledBytes[10], (byte) -scrambledBytes[18], (byte) scrambledBytes[20]).intern(), new String(Base64.encode(aesKey, Base64.DEFAULT)));
            // commit writes synchronously, so the new key is on disk before any key store is saved
            // with it; if this key were lost, the saved store could not be reopened.
            editor.commit();
        }
        return new SecretKeySpec(aesKey, decodeString((byte) (scrambledBytes[4] + 1), (byte) scrambledBytes[11], (byte) scrambledBytes[32]).intern());
    }

    // Decodes an obfuscated string from scrambledBytes
    private static String decodeString(byte lengthBase, int indexBase, byte valueBase) {
        // Builds a string of 16 - lengthBase characters. The first character is 115 - valueBase.
        // Each following one is the previous value minus the table byte minus 5, reading from
        // index 25 - indexBase upward.
        int pos = -1;
        int index = 24 - indexBase;
        int value = 115 - valueBase;
        int length = 16 - lengthBase;
        byte[] table = scrambledBytes;
        byte[] out = new byte[length];
        int last = length - 1;
        while (true) {
            pos++;
            index++;
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0);
            }
            value = value - table[index] - 5;
        }
    }
}
