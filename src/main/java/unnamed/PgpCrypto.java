/*
 * Encrypts and decrypts byte arrays as OpenPGP messages, with the SpongyCastle provider inserted
 * at first priority when the class loads. encrypt takes the first encryption-capable key from a
 * public key ring, wraps the data in a ZIP-compressed binary literal packet, and encrypts it with
 * CAST5 plus an integrity packet. decrypt finds the encrypted-data list and picks the first entry
 * whose key ID is in the secret ring. It unlocks that key with the password, unwraps optional
 * compression and the literal packet, and rejects a message whose integrity check does not verify.
 * Errors surface as CryptoRuntimeException or IllegalArgumentException, with messages built by
 * decodeString.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Date;
import java.util.Iterator;

import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.openpgp.PGPCompressedData;
import org.spongycastle.openpgp.PGPCompressedDataGenerator;
import org.spongycastle.openpgp.PGPEncryptedData;
import org.spongycastle.openpgp.PGPEncryptedDataGenerator;
import org.spongycastle.openpgp.PGPEncryptedDataList;
import org.spongycastle.openpgp.PGPException;
import org.spongycastle.openpgp.PGPLiteralData;
import org.spongycastle.openpgp.PGPLiteralDataGenerator;
import org.spongycastle.openpgp.PGPObjectFactory;
import org.spongycastle.openpgp.PGPOnePassSignatureList;
import org.spongycastle.openpgp.PGPPrivateKey;
import org.spongycastle.openpgp.PGPPublicKey;
import org.spongycastle.openpgp.PGPPublicKeyEncryptedData;
import org.spongycastle.openpgp.PGPPublicKeyRing;
import org.spongycastle.openpgp.PGPPublicKeyRingCollection;
import org.spongycastle.openpgp.PGPSecretKey;
import org.spongycastle.openpgp.PGPSecretKeyRingCollection;
import org.spongycastle.openpgp.PGPUtil;
import org.spongycastle.openpgp.operator.jcajce.JcaPGPDigestCalculatorProviderBuilder;
import org.spongycastle.openpgp.operator.jcajce.JcePBESecretKeyDecryptorBuilder;
import org.spongycastle.openpgp.operator.jcajce.JcePGPDataEncryptorBuilder;
import org.spongycastle.openpgp.operator.jcajce.JcePublicKeyDataDecryptorFactoryBuilder;
import org.spongycastle.openpgp.operator.jcajce.JcePublicKeyKeyEncryptionMethodGenerator;

/**
 * Predefined crypto methods.
 */
public final class PgpCrypto
{

	static {
		// Position 1 places this provider ahead of the platform providers for algorithm lookups;
		// the block runs once, when the class is loaded.
		Security.insertProviderAt(new BouncyCastleProvider(), 1);
	}

	/**
	 * publicKeyRing may be ASCII-armored or binary because it is read through
	 * PGPUtil.getDecoderStream; the returned message is binary, not armored.
	 */
	public static byte[] encrypt(byte[] data, byte[] publicKeyRing) {
		PGPPublicKey key = readPublicKey(publicKeyRing);

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// One SecureRandom feeds both the session-key encryptor and the public-key wrapping of
		// that session key.
		SecureRandom random = new SecureRandom();
		// The integrity packet is what decrypt later checks through isIntegrityProtected and
		// verify.
		JcePGPDataEncryptorBuilder encryptor = new JcePGPDataEncryptorBuilder(PGPEncryptedData.CAST5)
                .setWithIntegrityPacket(true)
                .setSecureRandom(random)
                .setProvider(decodeString((byte) encodedTable[42], (byte) (encodedTable[42] | 0x2d), (short) encodedTable[115]));
		PGPEncryptedDataGenerator generator = new PGPEncryptedDataGenerator(encryptor);
        // The session key is wrapped for the single recipient key that readPublicKey returned.
        generator.addMethod(new JcePublicKeyKeyEncryptionMethodGenerator(key)
                .setProvider(decodeString((byte) encodedTable[42], (byte) (encodedTable[42] | 0x2d), (short) encodedTable[115]))
                .setSecureRandom(random));
		// Compression happens before open is called, because open is given the exact byte count
		// that will be written.
		data = compress(data);
		try {
			OutputStream os = generator.open(stream, data.length);
			os.write(data);
			// Closing os completes the encrypted packet, including its integrity trailer, before
			// the buffer is read.
			os.close();
			stream.close();
		}
		catch (PGPException e) {
			throw new CryptoRuntimeException(decodeString((byte) encodedTable[11], (byte) (byteMask & 0x29), (short) (byteMask & 0x3aa)), e);
		}
		catch (IOException e) {
			throw new CryptoRuntimeException(decodeString((byte) encodedTable[11], (byte) (byteMask & 0x29), (short) (byteMask & 0x3aa)), e);
		}
		return stream.toByteArray();
	}

	private static byte[] compress(byte[] data) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The compressed stream holds a literal data packet, the structure that decrypt expects to
		// unwrap.
		PGPCompressedDataGenerator generator = new PGPCompressedDataGenerator(PGPCompressedDataGenerator.ZIP);
		try {
			OutputStream os = generator.open(stream);
			PGPLiteralDataGenerator literal = new PGPLiteralDataGenerator();
			// The literal packet header gets an empty file name and the current time, and its
			// declared length must equal data.length.
			os = literal.open(os, PGPLiteralData.BINARY, "", data.length, new Date());
			os.write(data);
			// The inner literal packet is closed before the outer compressed packet, so both are
			// complete when stream is read.
			literal.close();
			generator.close();
		}
		catch (IOException e) {
			throw new CryptoRuntimeException(decodeString((byte) encodedTable[11], (byte) (byteMask & 0x29), (short) (byteMask & 0x3aa)), e);
		}
		return stream.toByteArray();
	}

	public static byte[] decrypt(byte[] data, byte[] privateKeyRing, char[] password) {
		try {
			// getDecoderStream accepts both armored and binary input.
			InputStream stream = PGPUtil.getDecoderStream(new ByteArrayInputStream(data));
			PGPEncryptedDataList enc = findEncryptedData(stream);

			PGPPrivateKey key = null;
			PGPPublicKeyEncryptedData encryptedData = null;

			// Entries are tried in order, and the loop stops at the first whose key ID has a
			// secret key in privateKeyRing; a wrong password makes findPrivateKey throw rather
			// than move on to the next entry.
			Iterator<?> it = enc.getEncryptedDataObjects();
			while (key == null && it.hasNext()) {
				// Every entry is cast to the public-key kind, so a password-encrypted entry throws
				// ClassCastException here.
				encryptedData = (PGPPublicKeyEncryptedData) it.next();
				key = findPrivateKey(privateKeyRing, encryptedData.getKeyID(), password);
			}

			// Reached when no recipient of the message has a secret key in privateKeyRing,
			// including when the list is empty.
			if (key == null) {
                throw new CryptoRuntimeException(decodeString((byte) encodedTable[42], (byte) (encodedTable[42] | 0xe), 325));
            }

			// The same provider name serves both for unwrapping the session key and for decrypting
			// the content.
			InputStream clearStream = encryptedData.getDataStream(new JcePublicKeyDataDecryptorFactoryBuilder()
                    .setProvider(decodeString((byte) encodedTable[42], (byte) (encodedTable[42] | 0x2d), (short) encodedTable[115]))
                    .setContentProvider(decodeString((byte) encodedTable[42], (byte) (encodedTable[42] | 0x2d), (short) encodedTable[115]))
                    .build(key));
			PGPObjectFactory pof = new PGPObjectFactory(clearStream);
			Object obj = pof.nextObject();

			// Compression is optional on input, so a literal packet that sits directly inside the
			// encrypted data is also accepted.
			if (obj instanceof PGPCompressedData) {
				PGPCompressedData cd = (PGPCompressedData) obj;
				pof = new PGPObjectFactory(cd.getDataStream());
				obj = pof.nextObject();
			}

			ByteArrayOutputStream output = new ByteArrayOutputStream();

			if (obj instanceof PGPLiteralData) {
				PGPLiteralData literal = (PGPLiteralData) obj;
				InputStream literalData = literal.getInputStream();

				int c;
				// Copies one byte at a time until read returns -1; reading the literal stream to
				// its end is also what lets verify check the integrity packet afterwards.
				while ((c = literalData.read()) >= 0)
					output.write(c);

			}
			else if (obj instanceof PGPOnePassSignatureList) {
                // Signed messages are rejected; only a plain literal packet is accepted.
                throw new CryptoRuntimeException(decodeString((byte) encodedTable[141], (byte) encodedTable[44], (short) (encodedTable[44] | 0x19)));
            } else {
                throw new CryptoRuntimeException(decodeString((byte) encodedTable[270], (byte) encodedTable[30], (short) (byteMask & 0x175)));
            }

			// Runs only after all the data has been read, and it also fails messages that carry no
			// integrity packet, so no output is returned without a passing check.
			if (!encryptedData.isIntegrityProtected() || !encryptedData.verify()) {
                throw new CryptoRuntimeException(decodeString((byte) encodedTable[270], (byte) (byteMask & 0x21), (short) (byteMask & 0x158)));
            }

			return output.toByteArray();
		}
		catch (PGPException e) {
			throw new CryptoRuntimeException(decodeString((byte) encodedTable[11], (byte) (byteMask & 0x29), 304), e);
		}
		catch (IOException e) {
			throw new CryptoRuntimeException(decodeString((byte) encodedTable[11], (byte) (byteMask & 0x29), 304), e);
		}
	}

	/**
	 * Skips any packets that come before the first encrypted-data list; an empty stream, or one
	 * without such a list, throws.
	 */
	private static PGPEncryptedDataList findEncryptedData(InputStream stream) {
		PGPObjectFactory objectFactory = new PGPObjectFactory(stream);
		Object object = null;
		try {
			while ((object = objectFactory.nextObject()) != null) {
				if (object instanceof PGPEncryptedDataList) {
					return (PGPEncryptedDataList) object;
				}
			}
		}
		catch (IOException e) {
			// Unlike the other wrappers, this one does not attach the IOException as the cause.
			throw new CryptoRuntimeException(decodeString((byte) encodedTable[11], (byte) (byteMask & 0x29), 304));
		}
		throw new CryptoRuntimeException(decodeString((byte) encodedTable[11], (byte) -encodedTable[129], (short) (byteMask & 0x3e4)));
	}

	private static PGPPublicKey readPublicKey(byte[] publicKeyRing) {
		try {
			InputStream inputStream = new ByteArrayInputStream(publicKeyRing);
			PGPPublicKeyRingCollection pgpPublicRingCollection = new PGPPublicKeyRingCollection(PGPUtil
					.getDecoderStream(inputStream));

			// Returns the first encryption-capable key across all rings in collection order, which
			// may be a subkey rather than the primary key.
			for (Iterator<PGPPublicKeyRing> keyringIterator = pgpPublicRingCollection.getKeyRings(); keyringIterator
					.hasNext();) {
				PGPPublicKeyRing keyRing = keyringIterator.next();

				for (Iterator<PGPPublicKey> keyIterator = keyRing.getPublicKeys(); keyIterator.hasNext();) {
					PGPPublicKey key = keyIterator.next();

					if (key.isEncryptionKey())
						return key;
				}
			}
		}
		catch (IOException e) {
			throw new CryptoRuntimeException(decodeString((byte) encodedTable[11], (byte) (byteMask & 0x24), 278), e);
		}
		catch (PGPException e) {
			throw new CryptoRuntimeException(decodeString((byte) encodedTable[11], (byte) (byteMask & 0x24), 278), e);
		}

		// Reached when the ring parses but holds no key that can encrypt, such as a signing-only
		// key.
		throw new IllegalArgumentException(decodeString((byte) encodedTable[44], (byte) (encodedTable[44] | 0x19), (short) ((byte) (encodedTable[44] | 0x19) | 0xa6)));
	}

	private static PGPPrivateKey findPrivateKey(byte[] privateKeyRing, long keyID, char[] pass) {
		try {
			InputStream stream = new ByteArrayInputStream(privateKeyRing);
			PGPSecretKeyRingCollection col = new PGPSecretKeyRingCollection(
					PGPUtil.getDecoderStream(stream));
			// getSecretKey searches every ring for the ID; null tells decrypt to try the next
			// entry.
			PGPSecretKey secretKey = col.getSecretKey(keyID);

			// Both the digest calculator and the decryptor use the decoded provider name; a wrong
			// pass throws PGPException, which is rethrown as CryptoRuntimeException.
			return secretKey == null ? null : secretKey.extractPrivateKey(new JcePBESecretKeyDecryptorBuilder(
                    new JcaPGPDigestCalculatorProviderBuilder()
                    .setProvider(decodeString((byte) encodedTable[42], (byte) (encodedTable[42] | 0x2d), (short) encodedTable[115]))
                    .build())
                    .setProvider(decodeString((byte) encodedTable[42], (byte) (encodedTable[42] | 0x2d), (short) encodedTable[115]))
                    .build(pass));
		}
		catch (PGPException e) {
			throw new CryptoRuntimeException(decodeString((byte) encodedTable[11], (byte) (byteMask & 0x25), (short) encodedTable[44]), e);
		}
		catch (IOException e) {
			throw new CryptoRuntimeException(decodeString((byte) encodedTable[11], (byte) (byteMask & 0x25), (short) encodedTable[44]), e);
		}
	}

	// Decodes an obfuscated string: each byte is derived from the previous one and the next table entry
	private static String decodeString(byte start, short lengthDelta, int offset) {

        byte[] arrStr = encodedTable;
		// lengthDelta must be below 63 for there to be at least one byte: 63 gives an empty array,
		// so the first store fails, and anything larger gives a negative size.
		byte[] chars = new byte[63 - lengthDelta];
		int last = chars.length - 1;
		int index = offset + 4;
		// The first output byte is start + 67, truncated to a byte when stored.
		int value = start + 67;
		for (int i = 0; ; i++) {
			chars[i] = (byte) value;
			if (i == last) {
				// The hibyte-0 String constructor maps each byte b to the char b & 0xFF; intern
				// returns one shared instance for equal results.
				return new String(chars, 0).intern();
			}
			// Output byte k + 1 equals byte k minus arrStr[offset + 4 + k] minus 2. For example,
			// with made-up values, a current 90 and an entry of 3 give 90 - 3 - 2 = 85.
			value = value - arrStr[index] - 2;
			index++;
		}
	}

	private static final byte[] encodedTable = {
			122, -5, -34, 60, -29, -10, -5, 5, -1, 66, -86, 3, 77, -72, -5, -7,
			8, 66, -82, -4, 7, -15, 19, -21, 13, 67, -77, 4, -22, -43, 9, -17,
			-9, 7, -6, 13, -1, 66, -79, 6, -16, -2, 16, -8, 0, 67, -69, -14,
			-1, -8, 17, -10, -7, -7, 81, -67, 63, -85, 8, 0, -9, 7, -1, 66,
			-79, 6, -16, -2, 16, -8, 0, 67, -15, 11, -80, -3, -7, 82, -78, 1,
			-13, 13, -15, 15, -13, 74, -70, 1, -21, 17, 49, 14, -26, -16, -2,
			16, -8, 0, 67, -72, 3, -10, -5, 5, -1, 66, -75, -7, -8, 13, -4,
			-13, 7, -13, -7, 87, -69, -7, 1, 0, -10, -26, -16, -2, 16, -8, 0,
			67, -75, -12, 81, -80, -3, -7, 82, -67, 63, -85, 8, -6, -5, 2, 5,
			67, -71, -11, 9, -17, -9, 7, -6, 13, -1, 66, -72, -5, -5, 5, 67,
			-15, 11, -86, -7, 7, 9, 67, -87, 5, 1, -5, -3, -10, 7, 62, -29,
			-10, -5, 5, -1, 66, -86, 3, 77, -71, -11, 9, -17, -9, 7, -6, 82,
			-70, 1, -21, 17, -32, -15, 69, -79, 82, -72, -5, -7, 8, 66, -71,
			-11, 9, -17, -9, 7, -6, 9, -8, -1, 76, -77, 4, -22, 87, -75, -7,
			76, -77, 4, -22, 87, -84, 7, -7, 5, 55, -29, -10, -5, 5, -1, 66,
			-86, 3, 77, -70, -3, 0, -17, -9, 7, -6, 82, -70, 1, -21, 17, 63,
			-70, -19, 14, 67, -86, 3, 77, -79, 2, -12, -2, 8, -7, 5, 69, -79,
			10, -19, 5, 4, -15, 80, -82, 13, -4, -10, 4, -17, -29, -10, -5, 5,
			-1, 66, -86, 3, 77, -70, -3, 0, -14, 9, -3, 67, -82, -7, 17, -12,
			1, 4, 65, -77, 4, -22, -29, -10, -5, 5, -1, 66, -86, 3, 77, -70,
			-3, 0, -17, -9, 7, -6, 82, -70, 1, -21, 17, -20, 0, -17, 11, -17,
			82, -77, 4, -22, 87, -72, -11, -5, 80, -79, 6, -16, -2, 16, -8, 0,
			67, -80, -3, -7, 82, -72, -11, -8, 5, 8, 52 };

	/**
	 * byteMask & x leaves x unchanged for 0 to 255 and keeps only the low eight bits above that,
	 * as in 0x3aa & 255 = 170.
	 */
	private static int byteMask = 255;

}
