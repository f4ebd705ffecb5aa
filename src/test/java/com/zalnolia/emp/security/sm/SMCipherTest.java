/*
 * Checks the native SMCipher functions against Bouncy Castle: an SM3 digest and HMAC, SM4-CBC, and
 * SM2 keys, certificates, encryption and signatures. Certificates are assembled with Bouncy
 * Castle's TBS generator but signed by the native signSM22, so verifyCertificate is tested on
 * native signatures. The native SM2 ciphertext comes as an ASN.1 sequence (x, y, hash,
 * ciphertext). It is rebuilt into raw C1||C3||C2 so SM2Engine can decrypt it with the private key
 * from generateKeys.
 */
package com.zalnolia.emp.security.sm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SM mode's natives, checked against Bouncy Castle (Robolectric: the app's one sandbox loads the library). */
@RunWith(RobolectricTestRunner.class)
public class SMCipherTest {
	/**
	 * Parameters of the sm2p256v1 curve, shared by all SM2 checks; CURVE wraps them as the domain
	 * Bouncy Castle key parameters need.
	 */
	private static final X9ECParameters X9 = GMNamedCurves.getByName("sm2p256v1");
	private static final ECDomainParameters CURVE = new ECDomainParameters(X9.getCurve(), X9.getG(), X9.getN());
	private final SMCipher sm = SMCipher.getInstance();

	@Test
	public void sm3DigestAndHmac() {
		// SM3 of "abc" must match a fixed 32-byte hex digest.
		assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
				Hex.toHexString(sm.hashSM3("abc".getBytes())));
		// A 20-byte key of sevens and a 32-byte buffer, the SM3 output size; Bouncy Castle's
		// HMAC-SM3 result is the reference for the native one.
		byte[] key = new byte[20], mac = new byte[32];
		Arrays.fill(key, (byte) 7);
		HMac hmac = new HMac(new SM3Digest());
		hmac.init(new KeyParameter(key));
		hmac.update("seed".getBytes(), 0, 4);
		hmac.doFinal(mac, 0);
		assertArrayEquals(mac, sm.encryptHmacSM3("seed".getBytes(), key));
	}

	@Test
	public void sm4CbcWithSessionKey() throws Exception {
		// in SM mode the adapters pass the 32-byte AES session key: SM4 takes its first 16 bytes
		byte[] key = Hex.decode("000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f");
		byte[] iv = Hex.decode("0f0e0d0c0b0a09080706050403020100");
		byte[] plain = "SM4 body of 17 b.".getBytes();
		// "SM4 body of 17 b." is 17 bytes; PKCS#5 padding takes it to two 16-byte blocks, hence
		// 32.
		byte[] enc = sm.encryptSM4(plain, key, iv);
		assertEquals(32, enc.length);
		Cipher cipher = Cipher.getInstance("SM4/CBC/PKCS5Padding", new BouncyCastleProvider());
		// Only key bytes 0–15 are given to Bouncy Castle, so a match shows the native side also
		// ignores bytes 16–31.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 16, "SM4"), new IvParameterSpec(iv));
		assertArrayEquals(plain, cipher.doFinal(enc));
		assertArrayEquals(plain, sm.decryptSM4(enc, key, iv));
	}

	@Test
	public void sm2CertificatesEncryptionAndSignature() throws Exception {
		// generateKeys returns the private scalar (read as a BigInteger below), and getPublicKey
		// returns its encoded point (decoded with decodePoint below).
		byte[] caKey = sm.generateKeys(), key = sm.generateKeys();
		byte[] ca = certificate(sm.getPublicKey(caKey), caKey);
		byte[] cert = certificate(sm.getPublicKey(key), caKey);
		// The certificate verifies against its CA. Taken as its own issuer it fails, and it fails
		// again under the id "other id" because the CA signed with the default id.
		assertTrue(sm.verifyCertificate(cert, ca, null));
		assertFalse(sm.verifyCertificate(cert, cert, null));
		assertFalse(sm.verifyCertificate(cert, ca, "other id".getBytes()));

		// Loading the same certificate bytes twice gives the same handle.
		int handle = sm.generateCertificate(cert);
		assertEquals(handle, sm.generateCertificate(cert));
		byte[] pms = new byte[81];
		Arrays.fill(pms, (byte) 3);
		// 81 bytes of value 3 are encrypted to the certificate's key. The result parses as x, y,
		// the hash C3, then the ciphertext C2.
		ASN1Sequence enc = ASN1Sequence.getInstance(sm.publicEncrypt(pms, handle));
		// Uncompressed encoding (04||x||y) is the C1 point that SM2Engine expects.
		byte[] c1 = X9.getCurve().createPoint(ASN1Integer.getInstance(enc.getObjectAt(0)).getValue(),
				ASN1Integer.getInstance(enc.getObjectAt(1)).getValue()).getEncoded(false);
		byte[] raw = org.bouncycastle.util.Arrays.concatenate(c1,
				ASN1OctetString.getInstance(enc.getObjectAt(2)).getOctets(),
				ASN1OctetString.getInstance(enc.getObjectAt(3)).getOctets());
		SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
		engine.init(false, new ECPrivateKeyParameters(new BigInteger(1, key), CURVE));
		assertArrayEquals(pms, engine.processBlock(raw, 0, raw.length));

		byte[] digest = sm.hashSM3(pms);
		SM2Signer verifier = new SM2Signer();
		verifier.init(false, new ParametersWithID(new ECPublicKeyParameters(
				X9.getCurve().decodePoint(sm.getPublicKey(key)), CURVE), "client-1".getBytes()));
		verifier.update(digest, 0, digest.length);
		// The digest is fed to the verifier as the message itself under the id "client-1", so
		// signSM22 must have signed it with that same id.
		assertTrue(verifier.verifySignature(sm.signSM22(digest, key, "client-1")));

		try {
			// Ten zero bytes are no certificate, and loading them must throw CertificateException.
			sm.generateCertificate(new byte[10]);
			fail();
		} catch (CertificateException expected) {
		}
	}

	/** signed by the native SM2 with no user id, i.e. the default one */
	private byte[] certificate(byte[] publicKey, byte[] issuerKey) throws Exception {
		// Serial 1, issuer CN=ca, and a subject named after the key's second byte so certificates
		// differ. Validity runs from the epoch to 4·10^12 ms. The DER of the TBS part is signed,
		// then wrapped as TBS, algorithm and bit string, the X.509 certificate layout.
		AlgorithmIdentifier sm2sm3 = new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3);
		V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
		tbs.setSerialNumber(new ASN1Integer(1));
		tbs.setSignature(sm2sm3);
		tbs.setIssuer(new X500Name("CN=ca"));
		tbs.setSubject(new X500Name("CN=" + publicKey[1]));
		tbs.setStartDate(new Time(new Date(0)));
		tbs.setEndDate(new Time(new Date(4000000000000L)));
		tbs.setSubjectPublicKeyInfo(new SubjectPublicKeyInfo(new AlgorithmIdentifier(
				X9ObjectIdentifiers.id_ecPublicKey, GMObjectIdentifiers.sm2p256v1), publicKey));
		TBSCertificate body = tbs.generateTBSCertificate();
		byte[] signature = sm.signSM22(body.getEncoded(), issuerKey, null);
		return new DERSequence(new ASN1Encodable[] { body, sm2sm3, new DERBitString(signature) }).getEncoded();
	}
}
