/*
 * Keeps a KeyStore of secret-key entries serialized into a PrefsStore, one Base64 blob per alias.
 * getEntry, setEntry and deleteEntry each call ensureLoaded first. On the first successful call it
 * reads the blob stored under the alias and loads it, using a password built from the master key's
 * encoded bytes. setEntry and deleteEntry then write the whole store back under the same alias
 * through saveKeyStore. The loaded flag is shared state: once it is set, later calls reuse the
 * in-memory store whatever alias or master key they pass. Failures are logged; getEntry then
 * returns null, while the mutating methods rethrow KeyStoreException.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wraps a KeyStore whose contents are kept in preferences, protected by a master key
 */
public final class KeyStoreWrapper {

    /**
     * PrefsStore opened under a name produced by decodeString; it holds the serialized key store
     * keyed by alias.
     */
    private final PrefsStore preferences;
    /**
     * ensureLoaded replaces this with a fresh instance just before loading the stored blob into
     * it.
     */
    private KeyStore keyStore;
    /**
     * Set only after a stored blob has loaded without error; while false, every public call
     * retries the load.
     */
    private boolean loaded = false;

    public KeyStoreWrapper(Context context) {
        preferences = new PrefsStore(context, decodeString((byte) (scrambledBytes[4] + 1), (byte) ((scrambledBytes[4] + 1) | 45), (byte) (scrambledBytes[4] + 1)).intern());
        try {
            keyStore = KeyStore.getInstance(decodeString((byte) (seed & 55), (byte) (scrambledBytes[4] + 1), (byte) scrambledBytes[0]).intern());
        } catch (KeyStoreException e) {
            Log.w(decodeString((byte) (scrambledBytes[11] + 1), (byte) (scrambledBytes[11] + 1 - 2), (byte) (scrambledBytes[22] - 1)).intern(), e.getMessage());
        }
    }

    /**
     * Initializes an empty store, since a KeyStore must be loaded before it can be stored; returns
     * false after logging any failure.
     */
    private boolean loadKeyStore() {
        try {
            keyStore.load(null, null);
            return true;
        } catch (NoSuchAlgorithmException e) {
            Log.w(decodeString((byte) (scrambledBytes[11] + 1), (byte) (scrambledBytes[11] + 1 - 2), (byte) (scrambledBytes[22] - 1)).intern(), e.getMessage());
        } catch (CertificateException e) {
            Log.w(decodeString((byte) (scrambledBytes[11] + 1), (byte) (scrambledBytes[11] + 1 - 2), (byte) (scrambledBytes[22] - 1)).intern(), e.getMessage());
        } catch (IOException e) {
            Log.w(decodeString((byte) (scrambledBytes[11] + 1), (byte) (scrambledBytes[11] + 1 - 2), (byte) (scrambledBytes[22] - 1)).intern(), e.getMessage());
        }
        return false;
    }

    /**
     * Serializes the entire store, not just the alias's entry, and returns false instead of
     * throwing so that callers decide whether a failed save is fatal.
     */
    private boolean saveKeyStore(String alias, SecretKeySpec masterKey) {
        try {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The password is the master key bytes turned into a String with the platform charset;
            // ensureLoaded and the entry protection use the same conversion, so they must stay
            // identical or the blob will not reopen.
            keyStore.store(baos, new String(masterKey.getEncoded()).toCharArray());
            baos.close();
            preferences.putString(alias, Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
            return true;
        } catch (NoSuchAlgorithmException e) {
            Log.w(decodeString((byte) (scrambledBytes[11] + 1), (byte) (scrambledBytes[11] + 1 - 2), (byte) (scrambledBytes[22] - 1)).intern(), e.getMessage());
        } catch (CertificateException e) {
            Log.w(decodeString((byte) (scrambledBytes[11] + 1), (byte) (scrambledBytes[11] + 1 - 2), (byte) (scrambledBytes[22] - 1)).intern(), e.getMessage());
        } catch (IOException e) {
            Log.w(decodeString((byte) (scrambledBytes[11] + 1), (byte) (scrambledBytes[11] + 1 - 2), (byte) (scrambledBytes[22] - 1)).intern(), e.getMessage());
        } catch (KeyStoreException e) {
            Log.w(decodeString((byte) (scrambledBytes[11] + 1), (byte) (scrambledBytes[11] + 1 - 2), (byte) (scrambledBytes[22] - 1)).intern(), e.getMessage());
        }
        return false;
    }

    /**
     * Returns null both when the alias has no entry and when anything throws, including a cast
     * failure if the entry is not a secret-key entry.
     */
    public final SecretKey getEntry(String alias, SecretKeySpec masterKey) {
        ensureLoaded(alias, masterKey);
        try {
            final KeyStore.Entry entry = keyStore.getEntry(alias, new KeyStore.PasswordProtection(new String(masterKey.getEncoded()).toCharArray()));
            return entry == null ? null : ((KeyStore.SecretKeyEntry) entry).getSecretKey();
        } catch (Exception e) {
            Log.w(decodeString((byte) (scrambledBytes[11] + 1), (byte) (scrambledBytes[11] + 1 - 2), (byte) (scrambledBytes[22] - 1)).intern(), e.getMessage());
        }
        return null;
    }

    /**
     * The entry is protected with the same master-key password as the store. If the save fails,
     * the in-memory store keeps the new entry, but the caller still gets the exception.
     */
    public final void setEntry(String alias, SecretKeySpec secretKey, SecretKeySpec masterKey) throws KeyStoreException {
        ensureLoaded(alias, masterKey);
        final KeyStore.SecretKeyEntry skEntry = new KeyStore.SecretKeyEntry(secretKey);
        try {
            keyStore.setEntry(alias, skEntry, new KeyStore.PasswordProtection(new String(masterKey.getEncoded()).toCharArray()));
            if (!saveKeyStore(alias, masterKey)) {
                // A failed save becomes a KeyStoreException so that the catch below logs it and
                // rethrows it like any other key store error.
                throw new KeyStoreException("key store not saved");
            }
        } catch (KeyStoreException e) {
            Log.w(decodeString((byte) (scrambledBytes[11] + 1), (byte) (scrambledBytes[11] + 1 - 2), (byte) (scrambledBytes[22] - 1)).intern(), e.getMessage());
            throw e;
        }
    }

    /**
     * The removal is persisted at once by rewriting the whole blob under the alias.
     */
    public final void deleteEntry(String alias, SecretKeySpec masterKey) throws KeyStoreException {
        ensureLoaded(alias, masterKey);
        try {
            keyStore.deleteEntry(alias);
            if (!saveKeyStore(alias, masterKey)) {
                throw new KeyStoreException("key store not saved");
            }
        } catch (KeyStoreException e) {
            Log.w(decodeString((byte) (scrambledBytes[11] + 1), (byte) (scrambledBytes[11] + 1 - 2), (byte) (scrambledBytes[22] - 1)).intern(), e.getMessage());
            throw e;
        }
    }

    /**
     * First-use path: with no blob under the alias, an empty store is created and saved, so the
     * decode below has data to read. Example: on a fresh install contains is false, an empty store
     * is saved, reloaded from preferences, and loaded becomes true.
     */
    private boolean ensureLoaded(String alias, SecretKeySpec masterKey) {
        if (!loaded) {
            if (!preferences.contains(alias)) {
                loadKeyStore();
                saveKeyStore(alias, masterKey);
            }
            try {
                // The empty default applies only if nothing was ever saved under the alias.
                final byte[] bytes = Base64.decode(preferences.getStringOrDefault(alias, ""), Base64.DEFAULT);
                final InputStream bais = new ByteArrayInputStream(bytes);

                // A new instance ensures that the stored blob, not the empty store created above,
                // becomes the live state.
                keyStore = KeyStore.getInstance(decodeString((byte) (seed & 55), (byte) (scrambledBytes[4] + 1), (byte) scrambledBytes[0]).intern());
                // A master key that differs from the one used to save makes load throw; the error
                // is logged, false is returned, and loaded stays false.
                keyStore.load(bais, new String(masterKey.getEncoded()).toCharArray());
                bais.close();
                loaded = true;
                return true;
            } catch (KeyStoreException e) {
                Log.w(decodeString((byte) (scrambledBytes[11] + 1), (byte) (scrambledBytes[11] + 1 - 2), (byte) (scrambledBytes[22] - 1)).intern(), e.getMessage());
            } catch (CertificateException e) {
                Log.w(decodeString((byte) (scrambledBytes[11] + 1), (byte) (scrambledBytes[11] + 1 - 2), (byte) (scrambledBytes[22] - 1)).intern(), e.getMessage());
            } catch (IOException e) {
                Log.w(decodeString((byte) (scrambledBytes[11] + 1), (byte) (scrambledBytes[11] + 1 - 2), (byte) (scrambledBytes[22] - 1)).intern(), e.getMessage());
            } catch (NoSuchAlgorithmException e) {
                Log.w(decodeString((byte) (scrambledBytes[11] + 1), (byte) (scrambledBytes[11] + 1 - 2), (byte) (scrambledBytes[22] - 1)).intern(), e.getMessage());
            }
            return false;
        }
        return true;
    }

    /**
     * Static and not final; it is only read inside the argument expressions passed to
     * decodeString.
     */
    private static int seed = 217;
    private static final byte[] scrambledBytes = {15, -2, -66, -123, -1, -9, 2, 2, 5, -5, -22, 18, -2, 15, -13, 15, -33, 33, -5, 3,
            -13, 9, 8, 18, -2, 15, -13, 15, -33, 33, -5, 3, -13};

    // Decodes an obfuscated string from scrambledBytes
    private static String decodeString(byte indexBase, int valueBase, byte lengthBase) {
        // Builds a string of 18 - lengthBase characters. The first character is valueBase + 66;
        // each following one adds the next table byte, reading from index indexBase + 4 upward.
        // Each byte becomes one char with a zero high byte, through the String(byte[], int)
        // constructor.
        int index = indexBase + 4;
        int value = valueBase + 66;
        int pos = -1;
        int length = 18 - lengthBase;
        byte[] table = scrambledBytes;
        byte[] out = new byte[length];
        int last = length - 1;
        while (true) {
            pos++;
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0);
            }
            value += table[index];
            index++;
        }
    }
}
