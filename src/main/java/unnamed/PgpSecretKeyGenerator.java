/*
 * Creates an RSA key pair and turns it into an OpenPGP secret key certified for the given
 * identity, with the private part encrypted under the passphrase. It returns the encoded secret
 * and public keys. createSecretKey calls generateRsaKeyPair and then buildSecretKey, which uses
 * toPgpPublicKey for the public half. The static initializer registers the BouncyCastle provider
 * before any of this runs. Checked exceptions are wrapped in CryptoRuntimeException, so callers
 * see only unchecked failures.
 */
package unnamed;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Date;

import org.spongycastle.bcpg.HashAlgorithmTags;
import org.spongycastle.bcpg.RSASecretBCPGKey;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.openpgp.PGPEncryptedData;
import org.spongycastle.openpgp.PGPException;
import org.spongycastle.openpgp.PGPKeyPair;
import org.spongycastle.openpgp.PGPPrivateKey;
import org.spongycastle.openpgp.PGPPublicKey;
import org.spongycastle.openpgp.PGPSecretKey;
import org.spongycastle.openpgp.PGPSignature;
import org.spongycastle.openpgp.operator.PBESecretKeyEncryptor;
import org.spongycastle.openpgp.operator.PGPContentSignerBuilder;
import org.spongycastle.openpgp.operator.PGPDigestCalculator;
import org.spongycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.spongycastle.openpgp.operator.jcajce.JcaPGPDigestCalculatorProviderBuilder;
import org.spongycastle.openpgp.operator.jcajce.JcaPGPKeyConverter;
import org.spongycastle.openpgp.operator.jcajce.JcePBESecretKeyEncryptorBuilder;

/**
 * Generates passphrase-protected PGP secret keys from freshly generated key pairs.
 */
public final class PgpSecretKeyGenerator {

    static {

        // Position 1 gives the provider the highest priority. This block runs once, when the class
        // is first initialized.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }

    /**
     * Generates a new key using user's identity and passphrase. Returns the encoded secret and
     * public keys instead of a PGPSecretKey object
     */
    public static KeyBundle createSecretKey(String identity, char[] passphrase) {
        // Only IOException from getEncoded is caught here, because the helpers below already wrap
        // their own checked exceptions.
        try {
            final KeyPair kpair = generateRsaKeyPair();
            final PGPSecretKey secretKey = buildSecretKey(identity, passphrase, kpair);
            return new KeyBundle(secretKey.getEncoded(), secretKey.getPublicKey().getEncoded());
        } catch (IOException e) {
            throw new CryptoRuntimeException(decodeString((byte) scrambledBytes[18], (byte) scrambledBytes[18],
                    (byte) (scrambledBytes[18] | 28)).intern(), e);
        }
    }

    /**
     * Both the algorithm and the provider are names produced by decodeString; a missing algorithm
     * or provider surfaces as CryptoRuntimeException.
     */
    private static KeyPair generateRsaKeyPair() {
        KeyPairGenerator kpg;
        try {
            kpg = KeyPairGenerator.getInstance(decodeString((byte) (seed + 1), (byte) -scrambledBytes[26], (byte) scrambledBytes[18]).intern(), decodeString((byte) (seed + 2), (byte) scrambledBytes[49], (byte) scrambledBytes[11]).intern());
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoRuntimeException(decodeString((byte) scrambledBytes[18], (byte) scrambledBytes[18], (byte) (scrambledBytes[18] | 28)).intern(), e);
        } catch (NoSuchProviderException e) {
            throw new CryptoRuntimeException(decodeString((byte) scrambledBytes[18], (byte) scrambledBytes[18], (byte) (scrambledBytes[18] | 28)).intern(), e);
        }
        // Sets the modulus size to 2048 bits.
        kpg.initialize(2048);

        return kpg.generateKeyPair();
    }

    /**
     * Rebuilds the private key as an OpenPGP secret key packet from the private exponent and the
     * two primes. It pairs this packet with the converted public key, then asks PGPSecretKey to
     * self-certify the pair and encrypt it.
     */
    private static PGPSecretKey buildSecretKey(String identity, char[] passphrase, KeyPair kpair) {
        PGPPublicKey pubKey = toPgpPublicKey(kpair);

        // The cast requires the generator to return a CRT private key; any other key type throws
        // ClassCastException.
        RSAPrivateCrtKey rsaPrivKey = (RSAPrivateCrtKey) kpair.getPrivate();
        RSASecretBCPGKey secretKeyPacket = new RSASecretBCPGKey(rsaPrivKey.getPrivateExponent(), rsaPrivKey.getPrimeP(), rsaPrivKey.getPrimeQ());
        // The key ID and public packet come from pubKey, so the private and public halves refer to
        // the same key.
        PGPPrivateKey privateKey = new PGPPrivateKey(pubKey.getKeyID(), pubKey.getPublicKeyPacket(), secretKeyPacket);
        PGPKeyPair keyPair = new PGPKeyPair(pubKey, privateKey);

        try {
            // This SHA-1 calculator serves both the passphrase encryptor and PGPSecretKey's
            // checksum of the secret key material.
            final PGPDigestCalculator sha1Calc = new JcaPGPDigestCalculatorProviderBuilder().build().get(HashAlgorithmTags.SHA1);
            // The passphrase is turned into a CAST5 key, which encrypts the secret key material.
            final PBESecretKeyEncryptor keyEncryptor = new JcePBESecretKeyEncryptorBuilder(PGPEncryptedData.CAST5, sha1Calc)
                    .setProvider(decodeString((byte) (seed + 2), (byte) scrambledBytes[49], (byte) scrambledBytes[11]).intern()).build(passphrase);
            // The identity certification is signed with SHA-256, using the key's own public-key
            // algorithm.
            final PGPContentSignerBuilder csBuilder = new JcaPGPContentSignerBuilder(keyPair.getPublicKey().getAlgorithm(), HashAlgorithmTags.SHA256);
            // The nulls mean the certification carries no hashed or unhashed signature subpackets.
            return new PGPSecretKey(PGPSignature.DEFAULT_CERTIFICATION, keyPair, identity, sha1Calc, null, null, csBuilder, keyEncryptor);

        } catch (PGPException e) {
            throw new CryptoRuntimeException(decodeString((byte) scrambledBytes[18], (byte) scrambledBytes[18], (byte) (scrambledBytes[18] | 28)).intern(), e);
        }
    }

    private static PGPPublicKey toPgpPublicKey(KeyPair kp) {
        try {
            final JcaPGPKeyConverter keyConverter = new JcaPGPKeyConverter();
            // The creation time is part of an OpenPGP v4 fingerprint, so it also feeds the key ID.
            return keyConverter.getPGPPublicKey(PGPPublicKey.RSA_GENERAL, kp.getPublic(), new Date());
        } catch (PGPException e) {
            throw new CryptoRuntimeException(decodeString((byte) scrambledBytes[18], (byte) scrambledBytes[18], (byte) (scrambledBytes[18] + 2)).intern(), e);
        }
    }

    private static int seed = 23;
    private static final byte[] scrambledBytes = {117, -98, 69, 79, 14, -3, 16, -29, -10, -5, 5, -1, 66, -86, 3, 77, -70, -3, 0,
            -14, 9, -3, 67, -82, -7, 17, -12, 1, 4, 65, -77, 4, -22, -29, -10, -5, 5, -1, 66, -86, 3, 77, -73, 0, -11,
            7, -15, 15, -21, 13, 67, -77, 4, -22, 87, -82, 13, -10, -11};

    // Decodes an obfuscated string from scrambledBytes
    private static String decodeString(byte lengthBase, int valueBase, int indexBase) {
        // Builds a string of 27 - lengthBase characters. The first character is valueBase + 70.
        // Each following one is the previous value minus the table byte minus 2. Because index is
        // incremented before use, reading starts at indexBase + 5.
        int length = 27 - lengthBase;
        byte[] table = scrambledBytes;
        byte[] out = new byte[length];
        int last = length - 1;
        int value = valueBase + 70;
        int index = indexBase + 4;
        int pos = 0;
        while (true) {
            index++;
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0);
            }
            pos++;
            value = value - table[index] - 2;
        }
    }
}
