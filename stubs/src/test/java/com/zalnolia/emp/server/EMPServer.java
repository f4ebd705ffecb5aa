/*
 * Stands in for the bank's EMP server, which cannot be had here: the server side of the app's
 * handshake (/user/hello, /user/exchange; /user/handshake answers "start over"), the TLS 1.4
 * envelope of every other request and reply, pages from a folder, offline resources and
 * downloads. RSA sessions use the app's own HandshakeConstants, HMac, AESCipher and Base64; SM
 * sessions (the client offers only the SM suite) do SM2/SM3/SM4 with Bouncy Castle.
 * /user/appverify is refused: the app's integrity check has no server side here.
 *
 * Folder (default stubs/server): keys.p12 (alias ca: the CA of assets/xx_ca_test.png; alias a1:
 * the key of assets/rootCA/A1Cert.crt), sm2-ca.pem (the SM2 CA of assets/rootCA/client_root_der),
 * pages/ (init.xml is the first page after the handshake; a request for /a/b gets pages/a/b.xml,
 * where ${name} is the posted field and ${name:MODE} the field decrypted as Encryptor's MODE
 * encrypted it), offline/<title>/<name> (offline resources, GET /offline/...; the files of
 * offline/optional/ are optional resources, a zip is a plug-in of its entries), download/ (GET
 * /download/...) and images/ (pictures for /map/get_pic). The offline update answers version 0
 * and, to a request with hash_res, version 1 (/ota/resource_hash first).
 * Start argument "upgrading" (field upgrading): the server is upgrading the app; every request but
 * /user/appverify and the downloads is answered with X-Emp-Signature: APP-Upgrading and no body.
 */
package com.zalnolia.emp.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalnolia.emp.HandshakeConstants;
import com.zalnolia.emp.HandshakeConstants.HandshakeType;
import com.zalnolia.emp.security.AESCipher;
import com.zalnolia.emp.security.Base64;
import com.zalnolia.emp.security.HMac;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.sec.ECPrivateKey;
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
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONArray;
import org.json.JSONObject;

public class EMPServer implements HttpHandler {
	private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
	private static final ECDomainParameters SM2_DOMAIN = new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN());
	private static final BouncyCastleProvider BC = new BouncyCastleProvider();
	private static final Pattern FIELD = Pattern.compile("\\$\\{(\\w+)(?::(\\w+))?\\}");

	/** One line per request: "METHOD /path?query". */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	/** The next reply to this path gets a wrong Finished (handshake) or MAC (envelope). */
	public volatile String breakNext;
	/** Requests are answered "APP-Upgrading" (start argument "upgrading"). */
	public volatile boolean upgrading;

	private final File folder;
	private final HttpServer http;
	private final ExecutorService threads = Executors.newCachedThreadPool();
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	private final byte[] rsaCert, smCert;
	private final PrivateKey rsaKey, a1Key;
	private final BigInteger smKey;

	static class Session {
		boolean sm;
		byte[] clientRandom, serverRandom, transcript, pms2;
		byte[] clientKey, clientIv, clientMac, serverKey, serverIv, serverMac;
	}

	public static void main(String[] args) throws Exception {
		EMPServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 4002,
				new File(args.length > 1 ? args[1] : "stubs/server"));
		server.upgrading = args.length > 2 && args[2].equals("upgrading");
		System.out.println("EMP server on http://127.0.0.1:" + server.getPort() + ", folder " + server.folder);
	}

	/** Port 0 takes a free port. */
	public static EMPServer start(int port, File folder) throws Exception {
		return new EMPServer(port, folder);
	}

	private EMPServer(int port, File folder) throws Exception {
		this.folder = folder;
		KeyStore keys = KeyStore.getInstance("PKCS12");
		char[] pass = "directbank".toCharArray();
		FileInputStream in = new FileInputStream(new File(folder, "keys.p12"));
		try {
			keys.load(in, pass);
		} finally {
			in.close();
		}
		PrivateKey caKey = (PrivateKey) keys.getKey("ca", pass);
		X500Name ca = X500Name.getInstance(((X509Certificate) keys.getCertificate("ca")).getSubjectX500Principal().getEncoded());
		a1Key = (PrivateKey) keys.getKey("a1", pass);

		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		rsaKey = pair.getPrivate();
		AlgorithmIdentifier sha256rsa = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
		TBSCertificate tbs = tbs(ca, sha256rsa, SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()));
		Signature rsa = Signature.getInstance("SHA256withRSA");
		rsa.initSign(caKey);
		rsa.update(tbs.getEncoded());
		rsaCert = certificate(tbs, sha256rsa, rsa.sign());

		String pem = new String(Files.readAllBytes(new File(folder, "sm2-ca.pem").toPath()), "US-ASCII");
		BigInteger smCaKey = ECPrivateKey.getInstance(PrivateKeyInfo.getInstance(java.util.Base64.getMimeDecoder()
				.decode(pem.replaceAll("-----[A-Z ]+-----", ""))).parsePrivateKey()).getKey();
		smKey = new BigInteger(256, random).mod(SM2.getN().subtract(BigInteger.ONE)).add(BigInteger.ONE);
		AlgorithmIdentifier sm2sm3 = new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3);
		tbs = tbs(new X500Name("CN=DirectBank SM2 Test CA"), sm2sm3, new SubjectPublicKeyInfo(new AlgorithmIdentifier(
				X9ObjectIdentifiers.id_ecPublicKey, GMObjectIdentifiers.sm2p256v1), SM2.getG().multiply(smKey).getEncoded(false)));
		SM2Signer sm2 = new SM2Signer();
		sm2.init(true, new ECPrivateKeyParameters(smCaKey, SM2_DOMAIN));
		byte[] body = tbs.getEncoded();
		sm2.update(body, 0, body.length);
		smCert = certificate(tbs, sm2sm3, sm2.generateSignature());

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this);
		http.setExecutor(threads);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		threads.shutdownNow();
	}

	private TBSCertificate tbs(X500Name issuer, AlgorithmIdentifier algorithm, SubjectPublicKeyInfo key) {
		V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
		tbs.setSerialNumber(new ASN1Integer(new BigInteger(31, random)));
		tbs.setSignature(algorithm);
		tbs.setIssuer(issuer);
		tbs.setSubject(new X500Name("CN=127.0.0.1"));
		tbs.setStartDate(new Time(new Date(System.currentTimeMillis() - 86400000L)));
		tbs.setEndDate(new Time(new Date(System.currentTimeMillis() + 3650 * 86400000L)));
		tbs.setSubjectPublicKeyInfo(key);
		return tbs.generateTBSCertificate();
	}

	private static byte[] certificate(TBSCertificate tbs, AlgorithmIdentifier algorithm, byte[] signature) throws IOException {
		return new DERSequence(new ASN1Encodable[] { tbs, algorithm, new DERBitString(signature) }).getEncoded();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			byte[] body = ex.getRequestBody().readAllBytes();
			log.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
			if (upgrading && !path.equals("/user/appverify") && !path.startsWith("/offline/") && !path.startsWith("/download/")) {
				// the client looks for it on the answers to its posts (HttpManager.isResponseValid),
				// not on downloads
				ex.getResponseHeaders().set("X-Emp-Signature", "APP-Upgrading");
				reply(ex, 200, "text/plain", new byte[0]);
			} else if (path.equals("/user/hello")) {
				reply(ex, 200, "application/octet-stream", hello(Base64.decodeToBytes(new String(body, "UTF-8"))));
			} else if (path.equals("/user/exchange")) {
				Session s = sessions.get(sessionId(ex));
				byte[] out = s == null ? null : exchange(s, Base64.decodeToBytes(new String(body, "UTF-8")));
				reply(ex, out == null ? 403 : 200, "application/octet-stream", out == null ? new byte[0] : out);
			} else if (path.equals("/user/handshake")) {
				// the one-byte answer: the client runs the full handshake
				reply(ex, 200, "application/octet-stream", new byte[] { 0 });
			} else if (path.equals("/user/appverify")) {
				reply(ex, 403, "text/plain", new byte[0]);
			} else if (path.startsWith("/offline/") || path.startsWith("/download/")) {
				String dir = path.substring(1, path.indexOf('/', 1));
				File file = inside(dir, path.substring(dir.length() + 2));
				reply(ex, file.isFile() ? 200 : 404, "application/octet-stream",
						file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
			} else {
				envelope(ex, sessions.get(sessionId(ex)), path, query, body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", new byte[0]);
		}
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static String sessionId(HttpExchange ex) {
		String cookie = ex.getRequestHeaders().getFirst("X-Emp-Cookie");
		return cookie == null ? "" : cookie.substring(cookie.indexOf('=') + 1);
	}

	private File inside(String dir, String name) throws IOException {
		File base = new File(folder, dir);
		File file = new File(base, name);
		if (!file.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
			throw new IOException("outside the folder: " + name);
		}
		return file;
	}

	private static byte[] record(HandshakeType type, byte[] payload) {
		byte[] r = new byte[5 + payload.length];
		r[0] = HandshakeConstants.TYPE_CODES[type.ordinal()];
		r[1] = (byte) (payload.length >>> 24);
		r[2] = (byte) (payload.length >>> 16);
		r[3] = (byte) (payload.length >>> 8);
		r[4] = (byte) payload.length;
		System.arraycopy(payload, 0, r, 5, payload.length);
		return r;
	}

	/** The payload of the record at pos, checked to be of the type; pos[0] moves past it. */
	private static byte[] read(byte[] msg, int[] pos, HandshakeType type) throws IOException {
		int at = pos[0];
		if (msg.length < at + 5 || msg[at] != HandshakeConstants.TYPE_CODES[type.ordinal()]) {
			throw new IOException("expected " + type);
		}
		int length = new BigInteger(1, Arrays.copyOfRange(msg, at + 1, at + 5)).intValue();
		pos[0] = at + 5 + length;
		return Arrays.copyOfRange(msg, at + 5, pos[0]);
	}

	private static byte[] join(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}

	private byte[] randomBytes(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		return b;
	}

	private byte[] gmtRandom() {
		byte[] r = randomBytes(32);
		int now = (int) (System.currentTimeMillis() / 1000L);
		r[0] = (byte) (now >>> 24);
		r[1] = (byte) (now >>> 16);
		r[2] = (byte) (now >>> 8);
		r[3] = (byte) now;
		return r;
	}

	/** ClientHello: version(2) random(32) tag(1) suites(2 + n) certSerial. */
	private byte[] hello(byte[] clientHello) throws Exception {
		byte[] payload = read(clientHello, new int[1], HandshakeType.client_hello);
		Session s = new Session();
		s.clientRandom = Arrays.copyOfRange(payload, 2, 34);
		int n = ((payload[35] & 0xff) << 8) | (payload[36] & 0xff);
		s.sm = Arrays.equals(Arrays.copyOfRange(payload, 37, 37 + n), HandshakeConstants.SM_CIPHER_SUITES);
		s.serverRandom = gmtRandom();
		String id = new BigInteger(1, randomBytes(8)).toString(16);
		byte[] suite = s.sm ? HandshakeConstants.SM_CIPHER_SUITES : HandshakeConstants.CIPHER_SUITES;
		byte[] reply = join(record(HandshakeType.server_hello, join(Arrays.copyOfRange(payload, 0, 2), s.serverRandom,
				new byte[] { (byte) id.length() }, id.getBytes("UTF-8"), suite)),
				record(HandshakeType.certificate, s.sm ? smCert : rsaCert));
		s.transcript = join(clientHello, reply);
		sessions.put(id, s);
		return reply;
	}

	/**
	 * ClientKeyExchange(PMS | server random | 0), ChangeCipherSpec, Finished [, offline hashes]
	 * answered by ServerKeyExchange, ChangeCipherSpec, Finished, InitContent; null refuses.
	 */
	private byte[] exchange(Session s, byte[] msg) throws Exception {
		int[] pos = new int[1];
		byte[] pms = decryptKeyExchange(s, read(msg, pos, HandshakeType.client_key_exchange));
		read(msg, pos, HandshakeType.ChangeCipherSpec);
		int finishedAt = pos[0];
		byte[] finished = read(msg, pos, HandshakeType.finished);
		byte[] exchangeBody = Arrays.copyOfRange(msg, 0, pos[0]);
		if (!Arrays.equals(Arrays.copyOfRange(pms, 48, 80), s.serverRandom)) {
			return null;
		}
		byte[] seed = join(s.clientRandom, s.serverRandom);
		byte[] master = prf(s.sm, Arrays.copyOf(pms, 48), HMac.TLS_MD_MASTER_SECRET_CONST(), seed, 68);
		byte[] transcript = join(s.transcript, Arrays.copyOfRange(msg, 0, finishedAt));
		if (!Arrays.equals(finished, prf(s.sm, master, HMac.TLS_MD_CLIENT_FINISH_CONST(), digests(s.sm, transcript), 12))) {
			return null;
		}
		byte[] serverRandom2 = gmtRandom();
		s.pms2 = join(Arrays.copyOf(pms, 2), randomBytes(46));
		byte[] keyExchange = join(serverRandom2, s.pms2);
		keyExchange = join(keyExchange, mac(s.sm, Arrays.copyOfRange(master, 48, 68), keyExchange));
		byte[] reply = join(record(HandshakeType.server_key_exchange, cipher(s.sm, Cipher.ENCRYPT_MODE,
				Arrays.copyOf(master, 32), Arrays.copyOfRange(master, 32, 48), keyExchange)),
				record(HandshakeType.ChangeCipherSpec, new byte[] { 1 }));
		byte[] finishKey = prf(s.sm, s.pms2, HMac.TLS_MD_MASTER_SECRET2_CONST(), seed, 48);
		byte[] keys = prf(s.sm, finishKey, HMac.TLS_MD_CLIENT_SERVER_KEYIVMAC_CONST(), seed, 136);
		s.clientKey = Arrays.copyOfRange(keys, 0, 32);
		s.clientIv = Arrays.copyOfRange(keys, 32, 48);
		s.clientMac = Arrays.copyOfRange(keys, 48, 68);
		s.serverKey = Arrays.copyOfRange(keys, 68, 100);
		s.serverIv = Arrays.copyOfRange(keys, 100, 116);
		s.serverMac = Arrays.copyOfRange(keys, 116, 136);
		byte[] verify = prf(s.sm, finishKey, HMac.TLS_MD_SERVER_FINISH_CONST(),
				digests(s.sm, join(s.transcript, exchangeBody, reply)), 12);
		if ("/user/exchange".equals(breakNext)) {
			breakNext = null;
			verify[11] ^= 1;
		}
		byte[] page = page("init.xml", new HashMap<String, String>(), s, null);
		return join(reply, record(HandshakeType.finished, verify),
				record(HandshakeType.InitContent, cipher(s.sm, Cipher.ENCRYPT_MODE, s.serverKey, s.serverIv, page)));
	}

	private byte[] decryptKeyExchange(Session s, byte[] data) throws Exception {
		if (!s.sm) {
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, rsaKey);
			return rsa.doFinal(data);
		}
		// GM/T 0009 DER: x, y, SM3 hash, cipher text
		ASN1Sequence seq = ASN1Sequence.getInstance(data);
		byte[] raw = join(SM2.getCurve().createPoint(ASN1Integer.getInstance(seq.getObjectAt(0)).getValue(),
				ASN1Integer.getInstance(seq.getObjectAt(1)).getValue()).getEncoded(false),
				ASN1OctetString.getInstance(seq.getObjectAt(2)).getOctets(),
				ASN1OctetString.getInstance(seq.getObjectAt(3)).getOctets());
		SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
		engine.init(false, new ECPrivateKeyParameters(smKey, SM2_DOMAIN));
		return engine.processBlock(raw, 0, raw.length);
	}

	/** The TLS 1.0 PRF; an SM session uses HMAC-SM3 for both halves. */
	static byte[] prf(boolean sm, byte[] secret, byte[] label, byte[] seed, int length) throws Exception {
		int half = (secret.length + 1) / 2;
		byte[] labelSeed = join(label, seed);
		byte[] md5 = pHash(sm ? null : "HmacMD5", Arrays.copyOf(secret, half), labelSeed, length);
		byte[] sha1 = pHash(sm ? null : "HmacSHA1", Arrays.copyOfRange(secret, secret.length - half, secret.length), labelSeed, length);
		for (int i = 0; i < length; i++) {
			md5[i] ^= sha1[i];
		}
		return md5;
	}

	private static byte[] pHash(String algorithm, byte[] secret, byte[] seed, int length) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] a = seed;
		while (out.size() < length) {
			a = algorithm == null ? sm3Mac(secret, a) : HMac.encryptHMAC(a, secret, algorithm);
			byte[] b = join(a, seed);
			out.write(algorithm == null ? sm3Mac(secret, b) : HMac.encryptHMAC(b, secret, algorithm));
		}
		return Arrays.copyOf(out.toByteArray(), length);
	}

	private static byte[] sm3Mac(byte[] key, byte[] data) {
		org.bouncycastle.crypto.macs.HMac hmac = new org.bouncycastle.crypto.macs.HMac(new SM3Digest());
		hmac.init(new KeyParameter(key));
		hmac.update(data, 0, data.length);
		byte[] out = new byte[32];
		hmac.doFinal(out, 0);
		return out;
	}

	private static byte[] sm3(byte[] data) {
		SM3Digest digest = new SM3Digest();
		digest.update(data, 0, data.length);
		byte[] out = new byte[32];
		digest.doFinal(out, 0);
		return out;
	}

	private static byte[] mac(boolean sm, byte[] key, byte[] data) throws Exception {
		return sm ? sm3Mac(key, data) : HMac.encryptHMAC(data, key, "HmacSHA1");
	}

	/** The Finished seed: MD5 | SHA1 of the messages (SM3 | SM3 in an SM session). */
	private static byte[] digests(boolean sm, byte[] data) throws Exception {
		return sm ? join(sm3(data), sm3(data)) : join(MessageDigest.getInstance("MD5").digest(data), HMac.SHA1(data));
	}

	/** AES-256-CBC, or SM4-CBC with the first 16 bytes of key and iv. */
	private static byte[] cipher(boolean sm, int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
		if (!sm) {
			return mode == Cipher.ENCRYPT_MODE ? AESCipher.encrypt(data, key, iv) : AESCipher.decrypt(data, key, iv);
		}
		Cipher sm4 = Cipher.getInstance("SM4/CBC/PKCS5Padding", BC);
		sm4.init(mode, new SecretKeySpec(key, 0, 16, "SM4"), new IvParameterSpec(iv, 0, 16));
		return sm4.doFinal(data);
	}

	/**
	 * Request body: MAC(serial | C) | serial(9) | C, C = cipher(random(32) | text); reply:
	 * MAC(E) | E, E = cipher(payload). A session the server does not hold gets the timeout reply.
	 */
	private void envelope(HttpExchange ex, Session s, String path, String query, byte[] body) throws Exception {
		if (s == null || s.clientKey == null) {
			reply(ex, 200, "text/plain", Base64.encode(new byte[20]).getBytes("US-ASCII"));
			return;
		}
		String text = "";
		byte[] random = null;
		if (body.length > 0) {
			byte[] in = Base64.decodeToBytes(new String(body, "UTF-8"));
			int macLength = s.sm ? 32 : 20;
			byte[] signed = Arrays.copyOfRange(in, macLength, in.length);
			if (!Arrays.equals(Arrays.copyOf(in, macLength), mac(s.sm, s.clientMac, signed))) {
				reply(ex, 403, "text/plain", new byte[0]);
				return;
			}
			byte[] plain = cipher(s.sm, Cipher.DECRYPT_MODE, s.clientKey, s.clientIv, Arrays.copyOfRange(signed, 9, signed.length));
			random = Arrays.copyOf(plain, 32);
			text = new String(plain, 32, plain.length - 32, "UTF-8");
		}
		Map<String, String> fields = new HashMap<String, String>();
		for (String pairs : new String[] { query, text }) {
			for (String pair : pairs == null || pairs.isEmpty() ? new String[0] : pairs.split("&")) {
				int eq = pair.indexOf('=');
				fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		byte[] payload;
		String host = "http://" + ex.getRequestHeaders().getFirst("Host") + "/offline/";
		if (path.equals("/ota/resource_update")) {
			payload = fields.containsKey("hash_res") ? resourceUpdate1(fields.get("desc"), host) : resourceUpdate(fields.get("desc"), host);
		} else if (path.equals("/ota/resource_hash")) {
			// version 1: 1 when the summary of the must resources is not the client's hash, plus 2
			// when that of the optional ones is not its option_hash
			int result = (summary(resources(false)).equals(fields.get("hash")) ? 0 : 1)
					+ (summary(resources(true)).equals(fields.get("option_hash")) ? 0 : 2);
			payload = String.valueOf(result).getBytes("UTF-8");
		} else {
			payload = path.equals("/map/get_pic") ? picture(fields.get("url")) : page(path.substring(1), fields, s, random);
			if (payload == null) {
				reply(ex, 404, "text/plain", new byte[0]);
				return;
			}
		}
		byte[] e = cipher(s.sm, Cipher.ENCRYPT_MODE, s.serverKey, s.serverIv, payload);
		byte[] mac = mac(s.sm, s.serverMac, e);
		if (path.equals(breakNext)) {
			breakNext = null;
			mac[0] ^= 1;
		}
		// the client takes a picture as bytes only when it comes as application/octet-stream
		reply(ex, 200, path.equals("/map/get_pic") ? "application/octet-stream" : "text/xml; charset=UTF-8",
				Base64.encode(join(mac, e)).getBytes("US-ASCII"));
	}

	/** The picture the url names: http://host/images/a.png is images/a.png; null when there is none. */
	private byte[] picture(String url) throws IOException {
		String path = url == null ? "" : url.replaceFirst("^\\w+://[^/]*/", "");
		File file = path.startsWith("images/") ? inside("images", path.substring("images/".length())) : null;
		return file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}

	/** pages/name[.xml] with ${field} and ${field:MODE} filled in; null when there is none. */
	private byte[] page(String name, Map<String, String> fields, Session s, byte[] random) throws Exception {
		File file = inside("pages", name + (name.lastIndexOf('.') > name.lastIndexOf('/') ? "" : ".xml"));
		if (!file.isFile()) {
			return null;
		}
		Matcher m = FIELD.matcher(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String value = fields.get(m.group(1));
			if (value != null && m.group(2) != null) {
				value = decryptField(s, random, m.group(2), value);
			}
			m.appendReplacement(out, Matcher.quoteReplacement(value == null ? "" : value));
		}
		m.appendTail(out);
		return out.toString().getBytes("UTF-8");
	}

	/**
	 * Encryptor's field modes: 01/E1/AE1 once-key cipher of the text, A1 once-key cipher of the
	 * A1 RSA block, A0 the RSA block alone. The once key comes from the random that leads the
	 * request and the server random of the hello.
	 */
	private String decryptField(Session s, byte[] random, String mode, String value) throws Exception {
		byte[] data = Base64.decodeToBytes(value);
		if (!mode.equals("A0")) {
			byte[] once = prf(s.sm, s.pms2, HMac.TLS_ONCE_SECRET_CONST(), join(random, s.serverRandom), 48);
			data = cipher(s.sm, Cipher.DECRYPT_MODE, Arrays.copyOf(once, 32), Arrays.copyOfRange(once, 32, 48), data);
		}
		if (mode.startsWith("A")) {
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, a1Key);
			data = rsa.doFinal(data);
		}
		return new String(data, "UTF-8");
	}

	/** An offline resource: its title (folder), SHA1 and, for a zip, its entries' SHA1s. */
	static class Resource {
		String title, rev;
		Map<String, String> entries;
	}

	/** offline/<title>/<name> by name: the optional ones (offline/optional/) or the others. */
	private Map<String, Resource> resources(boolean optional) throws Exception {
		Map<String, Resource> out = new TreeMap<String, Resource>();
		File[] titles = new File(folder, "offline").listFiles();
		for (File title : titles == null ? new File[0] : titles) {
			File[] files = title.listFiles();
			for (File file : files == null || title.getName().equals("optional") != optional ? new File[0] : files) {
				Resource r = new Resource();
				byte[] data = Files.readAllBytes(file.toPath());
				r.title = title.getName();
				r.rev = sha1(data);
				if (file.getName().endsWith(".zip")) {
					r.entries = new TreeMap<String, String>();
					ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
					for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
						if (!e.isDirectory()) {
							r.entries.put(e.getName(), sha1(zip.readAllBytes()));
						}
					}
				}
				out.put(file.getName(), r);
			}
		}
		return out;
	}

	private static String sha1(byte[] data) throws Exception {
		return String.format("%040x", new BigInteger(1, HMac.SHA1(data)));
	}

	/** The summary "s" of a set of resources: the SHA1 of its names and revs. */
	private static String summary(Map<String, Resource> resources) throws Exception {
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, Resource> e : resources.entrySet()) {
			s.append(e.getKey()).append(':').append(e.getValue().rev).append(';');
		}
		return sha1(s.toString().getBytes("UTF-8"));
	}

	/**
	 * The offline update (version 0): every resource with its SHA1 as "rev" (a zip's entries in
	 * "desc"); the must ones (not optional) whose rev differs from the client's description are to
	 * be downloaded from host.
	 */
	private byte[] resourceUpdate(String desc, String host) throws Exception {
		JSONObject client = desc == null ? new JSONObject() : new JSONObject(desc).optJSONObject("resources");
		JSONObject server = new JSONObject();
		JSONObject download = new JSONObject();
		for (boolean optional : new boolean[] { false, true }) {
			for (Map.Entry<String, Resource> e : resources(optional).entrySet()) {
				Resource r = e.getValue();
				server.put(e.getKey(), new JSONObject().put("rev", r.rev).putOpt("desc", r.entries == null ? null : new JSONObject(r.entries)));
				JSONObject had = client == null ? null : client.optJSONObject(e.getKey());
				if (!optional && (had == null || !r.rev.equalsIgnoreCase(had.optString("rev")))) {
					download.put(e.getKey(), r.title);
				}
			}
		}
		JSONArray deleted = new JSONArray();
		for (java.util.Iterator<String> it = client == null ? Collections.<String>emptyIterator() : client.keys(); it.hasNext();) {
			String name = it.next();
			if (!server.has(name)) {
				deleted.put(name);
			}
		}
		return new JSONObject().put("mustupdate", download.length() == 0 ? "-1" : "1").put("host", host)
				.put("server", server).put("download", download).put("deleted", deleted).toString().getBytes("UTF-8");
	}

	/**
	 * The offline update (version 1): "l" holds, by title, the must resources whose SHA1 ("r"; a
	 * zip's entries in "c") differs from the client's "l" (name: rev, zip: {"r"}), and "s", the
	 * summary /ota/resource_hash compares; "o" holds the optional ones and their summary; "d" names
	 * those the client has and the server no longer; "m" is 1 when "l" lists any, else -1.
	 */
	private byte[] resourceUpdate1(String desc, String host) throws Exception {
		JSONObject client = desc == null ? null : new JSONObject(desc).optJSONObject("l");
		client = client == null ? new JSONObject() : client;
		Map<String, Resource> must = resources(false);
		Map<String, Resource> optional = resources(true);
		JSONObject list = new JSONObject().put("s", summary(must));
		JSONObject options = new JSONObject().put("s", summary(optional));
		boolean any = false;
		for (Map.Entry<String, Resource> e : must.entrySet()) {
			Object had = client.opt(e.getKey());
			if (!e.getValue().rev.equalsIgnoreCase(had instanceof JSONObject ? ((JSONObject) had).optString("r") : String.valueOf(had))) {
				describe(list, e.getKey(), e.getValue());
				any = true;
			}
		}
		for (Map.Entry<String, Resource> e : optional.entrySet()) {
			describe(options, e.getKey(), e.getValue());
		}
		JSONArray deleted = new JSONArray();
		for (java.util.Iterator<String> it = client.keys(); it.hasNext();) {
			String name = it.next();
			if (!name.equals("s") && !must.containsKey(name)) {
				deleted.put(name);
			}
		}
		return new JSONObject().put("m", any ? 1 : -1).put("h", host).put("l", list).put("o", options)
				.put("d", deleted).toString().getBytes("UTF-8");
	}

	private static void describe(JSONObject groups, String name, Resource r) throws Exception {
		JSONObject entry = new JSONObject().put("r", r.rev);
		if (r.entries != null) {
			JSONObject c = new JSONObject();
			for (Map.Entry<String, String> e : r.entries.entrySet()) {
				c.put(e.getKey(), new JSONObject().put("r", e.getValue()));
			}
			entry.put("c", c);
		}
		if (!groups.has(r.title)) {
			groups.put(r.title, new JSONObject());
		}
		groups.getJSONObject(r.title).put(name, entry);
	}
}
