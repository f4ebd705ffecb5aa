/*
 * Checks the two encrypted form-field types against the decryption a server would do. A fresh RSA
 * key pair is made with the JDK's keytool in a temporary folder, and its certificate is installed
 * as the encryptor's RSA certificate. TLS 1.4 session randoms are set, then a password (type A1)
 * and an account (type 01) are encrypted. The once key is rebuilt with TlsPrf from PMS2, the
 * once-secret label, and mOnceRNC joined with mRNS. Type A1 proves to be RSA wrapped in AES; type
 * 01 is AES alone.
 */
package com.zalnolia.emp.security;

import static org.junit.Assert.assertEquals;

import com.zalnolia.emp.TlsPrf;
import com.zalnolia.emp.net.ClientHello;
import com.zalnolia.emp.net.CryptoHttpManager;
import com.zalnolia.emp.tool.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncryptorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A form's encrypted fields (TLS 1.4 session) open with the certificate's private key and the once key. */
	@Test
	public void formFieldsOpenWithTheMatchingKeys() throws Exception {
		File store = new File(tmp.getRoot(), "a1.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keyalg", "RSA", "-dname", "CN=A1", "-alias", "a1", "-storepass", "secret",
				"-keystore", store.getPath()).redirectErrorStream(true).start();
		// Reading keytool's merged output to the end keeps it from blocking on a full pipe before
		// waitFor; exit code 0 means the store was written.
		keytool.getInputStream().readAllBytes();
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(store), "secret".toCharArray());
		Encryptor.setRSACipherCerString(Base64.encode(keys.getCertificate("a1").getEncoded()));
		ClientHello.mTlsVersion = ClientHello.TLS_VERSION_1_4;
		ClientHello.mRNS = ClientHello.getClientRandom(32);
		ClientHello.mPMS2 = ClientHello.getClientRandom(48);
		// Both are static, so they are cleared to keep values left by another test in the same
		// process out of this one.
		Encryptor.KEYTEMP = null;
		Encryptor.IVTEMP = null;

		String password = Encryptor.encryptValue(RuntimeEnvironment.getApplication(), "A1", "135790", null);
		String account = Encryptor.encryptValue(RuntimeEnvironment.getApplication(), "01", "6222 0001", null);

		// the server's side: the once key from the random that leads the request body
		byte[] once = TlsPrf.tlsPrf(ClientHello.mPMS2, HMac.TLS_ONCE_SECRET_CONST(),
				Utils.joinBytes(CryptoHttpManager.mOnceRNC, ClientHello.mRNS), 48);
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The 48 derived bytes split into an AES-256 key (bytes 0–31) and an IV (bytes 32–47).
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(once, 0, 32, "AES"), new IvParameterSpec(once, 32, 16));
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, (PrivateKey) keys.getKey("a1", "secret".toCharArray()));
		// The password unwraps outside-in: Base64, then AES, then RSA with the generated private
		// key.
		assertEquals("135790", new String(rsa.doFinal(aes.doFinal(Base64.decodeToBytes(password))), "UTF-8"));
		assertEquals("6222 0001", new String(aes.doFinal(Base64.decodeToBytes(account)), "UTF-8"));
	}
}
