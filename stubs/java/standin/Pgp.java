// Stand-in helper for the token server's side of Mirovel mobile authentication: its own PGP key pair, encryption of
// transaction data to the app's public key and decryption of the app's answers, in the format of the SDK's
// unnamed.PgpCrypto (CAST5 with integrity packet, ZIP-compressed binary literal data, not signed).
package standin;

import org.spongycastle.bcpg.HashAlgorithmTags;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.openpgp.PGPCompressedData;
import org.spongycastle.openpgp.PGPCompressedDataGenerator;
import org.spongycastle.openpgp.PGPEncryptedData;
import org.spongycastle.openpgp.PGPEncryptedDataGenerator;
import org.spongycastle.openpgp.PGPEncryptedDataList;
import org.spongycastle.openpgp.PGPException;
import org.spongycastle.openpgp.PGPKeyPair;
import org.spongycastle.openpgp.PGPLiteralData;
import org.spongycastle.openpgp.PGPLiteralDataGenerator;
import org.spongycastle.openpgp.PGPObjectFactory;
import org.spongycastle.openpgp.PGPPrivateKey;
import org.spongycastle.openpgp.PGPPublicKey;
import org.spongycastle.openpgp.PGPPublicKeyEncryptedData;
import org.spongycastle.openpgp.PGPPublicKeyRing;
import org.spongycastle.openpgp.PGPPublicKeyRingCollection;
import org.spongycastle.openpgp.PGPSecretKey;
import org.spongycastle.openpgp.PGPSignature;
import org.spongycastle.openpgp.PGPUtil;
import org.spongycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.spongycastle.openpgp.operator.jcajce.JcaPGPDigestCalculatorProviderBuilder;
import org.spongycastle.openpgp.operator.jcajce.JcaPGPKeyPair;
import org.spongycastle.openpgp.operator.jcajce.JcePGPDataEncryptorBuilder;
import org.spongycastle.openpgp.operator.jcajce.JcePublicKeyDataDecryptorFactoryBuilder;
import org.spongycastle.openpgp.operator.jcajce.JcePublicKeyKeyEncryptionMethodGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Iterator;

final class Pgp {
	private static final Provider PROVIDER = new BouncyCastleProvider();

	private final PGPPrivateKey privateKey;
	private final byte[] publicRing;

	Pgp(String identity) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		PGPKeyPair pair = new JcaPGPKeyPair(PGPPublicKey.RSA_GENERAL, generator.generateKeyPair(), new Date());
		PGPSecretKey secretKey = new PGPSecretKey(PGPSignature.DEFAULT_CERTIFICATION, pair, identity,
				new JcaPGPDigestCalculatorProviderBuilder().setProvider(PROVIDER).build().get(HashAlgorithmTags.SHA1), null, null,
				new JcaPGPContentSignerBuilder(PGPPublicKey.RSA_GENERAL, HashAlgorithmTags.SHA256).setProvider(PROVIDER), null);
		privateKey = pair.getPrivateKey();
		publicRing = secretKey.getPublicKey().getEncoded();
	}

	/** The server's public key ring (the key with its user id and self-certification). */
	byte[] publicRing() {
		return publicRing;
	}

	/** The first encryption key of a public key ring, as PgpCrypto picks it. */
	static PGPPublicKey encryptionKey(byte[] ring) throws IOException, PGPException {
		PGPPublicKeyRingCollection rings = new PGPPublicKeyRingCollection(PGPUtil.getDecoderStream(new ByteArrayInputStream(ring)));
		for (Iterator<?> r = rings.getKeyRings(); r.hasNext(); ) {
			for (Iterator<?> k = ((PGPPublicKeyRing) r.next()).getPublicKeys(); k.hasNext(); ) {
				PGPPublicKey key = (PGPPublicKey) k.next();
				if (key.isEncryptionKey()) {
					return key;
				}
			}
		}
		throw new PGPException("geen sleutel om mee te versleutelen");
	}

	static byte[] encrypt(byte[] data, byte[] publicRing) throws IOException, PGPException {
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		PGPCompressedDataGenerator zip = new PGPCompressedDataGenerator(PGPCompressedData.ZIP);
		OutputStream literal = new PGPLiteralDataGenerator().open(zip.open(compressed), PGPLiteralData.BINARY, "", data.length, new Date());
		literal.write(data);
		literal.close();
		zip.close();
		byte[] packed = compressed.toByteArray();

		SecureRandom random = new SecureRandom();
		PGPEncryptedDataGenerator generator = new PGPEncryptedDataGenerator(new JcePGPDataEncryptorBuilder(PGPEncryptedData.CAST5)
				.setWithIntegrityPacket(true).setSecureRandom(random).setProvider(PROVIDER));
		generator.addMethod(new JcePublicKeyKeyEncryptionMethodGenerator(encryptionKey(publicRing)).setProvider(PROVIDER).setSecureRandom(random));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		OutputStream encrypted = generator.open(out, packed.length);
		encrypted.write(packed);
		encrypted.close();
		return out.toByteArray();
	}

	byte[] decrypt(byte[] data) throws IOException, PGPException {
		PGPObjectFactory factory = new PGPObjectFactory(PGPUtil.getDecoderStream(new ByteArrayInputStream(data)));
		Object object = factory.nextObject();
		while (object != null && !(object instanceof PGPEncryptedDataList)) {
			object = factory.nextObject();
		}
		if (object == null) {
			throw new PGPException("geen versleutelde gegevens");
		}
		for (Iterator<?> it = ((PGPEncryptedDataList) object).getEncryptedDataObjects(); it.hasNext(); ) {
			PGPPublicKeyEncryptedData encrypted = (PGPPublicKeyEncryptedData) it.next();
			if (encrypted.getKeyID() != privateKey.getKeyID()) {
				continue;
			}
			InputStream clear = encrypted.getDataStream(new JcePublicKeyDataDecryptorFactoryBuilder().setProvider(PROVIDER)
					.setContentProvider(PROVIDER).build(privateKey));
			Object inner = new PGPObjectFactory(clear).nextObject();
			if (inner instanceof PGPCompressedData) {
				inner = new PGPObjectFactory(((PGPCompressedData) inner).getDataStream()).nextObject();
			}
			if (!(inner instanceof PGPLiteralData)) {
				throw new PGPException("geen letterlijke gegevens");
			}
			byte[] plain = ((PGPLiteralData) inner).getInputStream().readAllBytes();
			if (encrypted.isIntegrityProtected() && !encrypted.verify()) {
				throw new PGPException("integriteitscontrole mislukt");
			}
			return plain;
		}
		throw new PGPException("niet versleuteld voor de sleutel van deze server");
	}
}
