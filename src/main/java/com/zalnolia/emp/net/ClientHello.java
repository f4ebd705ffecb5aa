/*
 * Runs a TLS-like handshake over HTTP POST. It builds binary handshake records (a type byte, a
 * four-byte network-order length, then a body), Base64-encodes them, posts them to the server's
 * hello, exchange or handshake endpoints, and parses the binary records that come back. The
 * constructor chooses the path: a saved server certificate plus a saved server random leads to the
 * abbreviated sendHandshake, otherwise to the full hello-then-exchange sequence in
 * sendClientHello, which sendHandshake also falls back to. Secrets pass between steps through
 * fields, several of them static: premaster secret, server random, masterSecret, session keys in
 * AESCipher and the HMAC keys. The build and parse calls therefore have to run in the order shown.
 */
package com.zalnolia.emp.net;

import android.app.Activity;
import android.content.Context;

import com.zalnolia.emp.data.AndroidPreferenceDB;
import com.zalnolia.emp.data.AndroidResources;
import com.zalnolia.emp.data.FileManager;
import com.zalnolia.emp.HandshakeConstants;
import com.zalnolia.emp.HandshakeConstants.HandshakeType;
import com.zalnolia.emp.TlsPrf;
import com.zalnolia.emp.OfflinePerfTest;
import com.zalnolia.emp.render.EMPThreadPool;
import com.zalnolia.emp.security.AESCipher;
import com.zalnolia.emp.security.AppVerify;
import com.zalnolia.emp.security.Base64;
import com.zalnolia.emp.security.HMac;
import com.zalnolia.emp.security.RSACipher;
import com.zalnolia.emp.security.adapter.AESAdapter;
import com.zalnolia.emp.security.adapter.HMacAdapter;
import com.zalnolia.emp.security.adapter.RSAAdapter;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.EMPExceptionUtils;
import com.zalnolia.emp.tool.EMPTips;
import com.zalnolia.emp.tool.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

/**
 *
 * Handshake clienthello
 *
 */

public class ClientHello {
	/**
	 * Preference key recording that the server requested a client certificate
	 */
	private final String twoWaySignKey="serverTowwaySign";

	/**
	 * The 48-byte premaster secret (2 version bytes plus 46 random bytes), replaced by every
	 * buildClientKeyExchange call; AppVerify.verify also reads it for the sign URL parameter.
	 */
	public static byte[] mPMS;

	/**
	 * Second 48-byte premaster taken from the decrypted server key exchange (2 bytes plus 46
	 * bytes); it is the secret from which finishedKey is derived.
	 */
	public static byte[] mPMS2;

	/**
	 * certificate file name
	 */
	public static final String CER_FILENAME = "cer_file";

	/**
	 * CA certificate used to verify the server certificate
	 */
	public static String CERTIFICATE_PATH = "xx_ca_test.png";

	/**
	 * Client certificate file name
	 */
	public static String CERTIFICATE_FILENAME = "cert.dat";

	/**
	 * Client public key file name
	 */
	public static String PUBLIC_KEY_PATH = "pk.dat";

	/**
	 * Client private key file name; buildCertificateVerify signs with the key read from it.
	 */
	public static String PRIVATE_KEY_PATH = "sk.dat";

	/**
	 * Counts completed handshakes; each of the two success paths adds one after the server
	 * response has been parsed.
	 */
	public static int mConnectTimes = 0;


	/**
	 * AppVerify client interface
	 */
	public static final String CLIENT_APPVERIFY = "/user/appverify?";

	/**
	 * Protocol version taken from config by buildClientVersion, the only assignment in this class;
	 * the version tag, certificate and sign-parameter decisions compare it with the constants
	 * below.
	 */
	public static float mTlsVersion;

	/**
	 * Version thresholds compared with mTlsVersion. buildClientVersion uses exact float equality
	 * against them, so a configured value matching none of them is sent like 1.4.
	 */
	public static float TLS_VERSION_1_0 = 1.0f;
	public static float TLS_VERSION_1_1 = 1.1f;
	public static float TLS_VERSION_1_2 = 1.2f;
	public static float TLS_VERSION_1_3 = 1.3f;
	public static float TLS_VERSION_1_4 = 1.4f;
	/**
	 * When true, requests carry the offline body records and platform parameters, and responses
	 * are checked for a trailing offline result record.
	 */
	private boolean offlineMode = false;

 	/**
 	 * Whole server hello response of the full handshake, hashed into the Finished computations; on
 	 * the abbreviated path it stays null from initHttpManager.
 	 */
 	private byte[] serverHelloMsg;

	/**
	 * Exchange request up to and including the client Finished, without the offline body, kept for
	 * the server Finished check.
	 */
	private byte[] exchangeBody;

	/**
	 * Server response bytes from the start up to the server Finished record, also part of the
	 * hashed transcript.
	 */
	private byte[] serverKeyExchangeBody;

	/**
	 * 68-byte block derived in computeVerifyData: bytes 0-31 are the AES key and 32-47 the IV for
	 * decrypting the server key exchange, and 48-67 are the key for checking its HMAC.
	 */
	private byte[] masterSecret;

	/**
	 * 48-byte secret derived from mPMS2; it seeds the session keys and the check of the server
	 * Finished data.
	 */
	private byte[] finishedKey;

	/**
	 * Copy of the configured two-way authentication flag, set in initTwoWayAuth.
	 */
	private boolean twoWayAuth;

	/**
	 * Set when the server sent a certificate request record, or when a previous session stored
	 * that fact in preferences; together with twoWayAuth it decides whether a client certificate
	 * is created, sent and signed.
	 */
	private boolean serverRequestedCert;

	private EMPConfig config;
	/**
	 * Sends every POST of the handshake; created fresh per instance in initHttpManager.
	 */
	CryptoHttpManager httpManager;

	/**
	 * Static context, assigned in the main constructor after initHttpManager. The no-argument
	 * constructor and getClientCertSerialBytes read it, so they see whichever instance set it
	 * last.
	 */
	private static Context appContext;

	/**
	 * Server public key used to encrypt the client key exchange; taken from the saved certificate
	 * on the abbreviated path or from the certificate just verified on the full path.
	 */
	private Object serverPublicKey;

	public static final String RNS2_FILENAME = "rns2_file";

	/**
	 * Client and server HMAC keys, 20 bytes each, set by deriveSessionKeys and cleared to null by
	 * every new instance's initHttpManager.
	 */
	static byte[] clientHmacKey;
	static byte[] serverHmacKey;

	/**
	 * Decrypted init content from the most recent handshake, shared by all instances.
	 */
	private static String text;

	/**
	 * 32-byte server random (4 time bytes plus 28 random). It is read from the server hello, or
	 * restored from the saved file, and mixed into the client key exchange and the key
	 * derivations.
	 */
	public static byte[] mRNS;

	/**
	 * Client hello bytes as sent, without any offline body; they form the first part of every
	 * hashed handshake transcript.
	 */
	private byte[] clientHelloMsg;

	/**
	 * Client random (time bytes plus 28 random bytes), regenerated by each buildClientHelloBody
	 * and used as the first half of every key derivation seed.
	 */
	private byte[] clientRandomBytes;

	/**
	 * Server random from the decrypted server key exchange, or the saved value on the abbreviated
	 * path; it is written to the rns file after each successful parse.
	 */
	private byte[] serverRandom;

	/**
	 * Delegates with the static appContext, an empty extra header and online mode, so it depends
	 * on an earlier two-argument construction having set that context.
	 */
	public ClientHello() throws Exception {
		this(appContext, "", false);
	}


	/**
	 * Construct from clienthello
	 *
	 */
	public ClientHello(Context context, String strReqHeader,
			boolean mOffLineMode) throws Exception {
		// Both saved files must be present and non-empty to try the abbreviated handshake; a
		// missing or unreadable file makes the helpers return null, which selects the full
		// handshake.
		try {
			offlineMode = mOffLineMode;
			config = EMPConfig.newInstance();
			OfflinePerfTest.recordStart("clientHello");
			// Runs before anything else reads handshake state, because it clears the message
			// buffers and the static HMAC keys left over from an earlier instance.
			initHttpManager(context);
			initTwoWayAuth();
			appContext = context;
			final String url = config.getServerUri();
			final String version = Utils.getVersionName(context);
			final byte[] rns = readRnsFile(context);
			final byte[] cert = readCertFile(context);
			if (rns != null && rns.length > 0 && cert != null
					&& cert.length > 0) {
				serverPublicKey = RSAAdapter.getPublicKey(RSAAdapter.getCertificate(cert));
				mRNS = rns;
				// The saved value serves as both the server random mixed into the key exchange and
				// the value written back to the rns file if no new server key exchange replaces
				// it.
				serverRandom = rns;
				sendHandshake(context, url, version, strReqHeader);
			} else {
				sendClientHello(context, url, version, strReqHeader);
			}
			OfflinePerfTest.recordDuration("clientHello");
		} catch (final Exception ex) {
			// EMP exceptions, such as the TlsException thrown for HTTP or verification failures,
			// keep their own message; any other failure is logged and replaced by the generic TLS
			// failure text.
			if (ex instanceof EMPExceptionUtils.EMPException) {
				throw ex;
			}
			Utils.printException(ex);
			final String tlsError = EMPTips.getTLSFail();
			throw new Exception(tlsError);
		}
	}


	/**
	 * Runs the full handshake: the hello request followed by the key exchange
	 * request.
	 *
	 * @throws Exception
	 */
	final void sendClientHello(Context context, String url, String version,
			String strReqHeader) throws Exception {

	
			// Removing the saved server certificate means the client hello built next carries a
			// single zero byte instead of a certificate serial, and a failed full handshake cannot
			// leave a stale certificate for the abbreviated path.
			deleteCertFile();
			byte[] requestBody = buildClientHelloBody();
			String isFirst = AndroidPreferenceDB.ANDROIDDB
					.getString("ISFIRST_DB");
			// A missing or empty first-run flag is sent as "0".
			if (isFirst == null || isFirst.equals("")) {
				isFirst = "0";
			}
			String helloUrl = url.concat("/user/hello?").concat("&clientinfo=")
					.concat("android-").concat(Utils.getPhoneTarget())
					.concat("-").concat(version).concat("-")
					.concat(Utils.getClientID()).concat("&is_first=")
					.concat(isFirst).concat(strReqHeader);
		
			clientHelloMsg = requestBody;
			final String dataToBeServerSent = Base64.encode(requestBody);
			byte[] serverHello = null;
			// HTTP failures become a TlsException whose message ends with the error code and the
			// HTTP response code when an error code is configured.
			try {
				serverHello = (byte[]) httpManager.sendPostRequest(
						helloUrl, dataToBeServerSent, false, null, null, null);
			} catch (EMPExceptionUtils.HttpResponseException e) {
				String msg = EMPTips.getTLSHttpConnectFail();
				final String errorCode = EMPTips.getErrorCode();
				if (!Utils.isEmpty(errorCode)) {
					msg += errorCode + httpManager.mResponseCode;
				}
				throw new EMPExceptionUtils.TlsException(msg);
			}
			// An app upgrade signalled during the request ends the handshake quietly, leaving no
			// session keys derived.
			if (HttpManager.mIsAppUpgrading) {
				return;
			}
			// Must run before sendExchangeRequest: it stores serverHelloMsg, sets mRNS and the
			// server public key, and records whether the server asked for a client certificate,
			// all of which the exchange request reads.
			handleServerHello(serverHello, context);
			byte[] serverKeyExchange = sendExchangeRequest(context, url,
					version, requestBody, serverHello, null);
			Utils.printLog("fullClientHello", "");
			
			// The exchange response is parsed here; its server key exchange yields the session
			// keys, and its init content becomes the shared text.
			setText(handleServerKeyExchangeResponse(serverKeyExchange, context));
			mConnectTimes++;
		
	}

	/**
	 * Runs the abbreviated handshake with the saved server certificate and
	 * random; falls back to the full handshake when the server asks for it.
	 *
	 * @param strReqHeader
	 *
	 * @throws Exception
	 */
	final void sendHandshake(Context context, String url, String version,
			String strReqHeader) throws Exception {

		// Builds the client hello, client key exchange, optional certificate records, change
		// cipher spec and Finished in one body. This sets mPMS, which the sign parameter below
		// needs, and also sets clientHelloMsg.
		byte[] facilityClientHello = buildFullClientHello(context, url);
		String bankUserCode = getBankUserCode();
		String tmsUserCode = getTmsUserCode();
		String handshakeUrl = url.concat("/user/handshake?").concat("bankUserCode=")
				.concat(bankUserCode).concat("&tmsUserCode=").concat(tmsUserCode)
				.concat("&ota_version=").concat("AD-UMP-").concat(version)
				.concat("-080901").concat("&clientinfo=").concat("android-")
				.concat(Utils.getPhoneTarget()).concat("-").concat(version)
				.concat("-").concat(Utils.getClientID());

		String isFirst = AndroidPreferenceDB.ANDROIDDB
				.getString("ISFIRST_DB");
		if (isFirst == null || isFirst.equals("")) {
			isFirst = "0";
		}
		handshakeUrl = handshakeUrl.concat("&is_first=").concat(isFirst).concat(strReqHeader);
		// From version 1.3 upward the URL carries an app verification value computed from the new
		// premaster secret, with "0" sent when that value is empty.
		if (mTlsVersion >= TLS_VERSION_1_3) {
			String appVerify = AppVerify.verify(mPMS, context);
			if (appVerify == null || appVerify.equals("")) {
				appVerify = "0";
			}
			appVerify = Utils.escapeURIComponent(appVerify);
			handshakeUrl = handshakeUrl.concat("&sign=").concat(appVerify);
		}

		handshakeUrl = handshakeUrl.concat(buildPlatformParams(context));
		final String dataToBeServerSent;
		byte[] serverKeyExchange =null;
		try {
			dataToBeServerSent = Base64.encode(facilityClientHello);
			serverKeyExchange = (byte[]) httpManager.sendPostRequest(
					handshakeUrl, dataToBeServerSent, false, null, null, null);
		} catch (final EMPExceptionUtils.HttpResponseException e) {
			String msg = EMPTips.getTLSHttpConnectFail();
			final String errorCode = EMPTips.getErrorCode();
			if (!Utils.isEmpty(errorCode)) {
				msg+=errorCode + httpManager.mResponseCode;
			}
			throw new EMPExceptionUtils.TlsException(msg);
		}
		if (!HttpManager.mIsAppUpgrading) {
			boolean needRetry = false;
			// A one-byte response means the server will not resume with the saved state, so the
			// full handshake is run instead; any longer response is parsed as server hello,
			// certificate, key exchange and Finished.
			if (serverKeyExchange != null && serverKeyExchange.length == 1) {
				needRetry = true;
			} else {
				Utils.printLog("facilityClientHello", "");
				setText(handleServerHelloResponse(serverKeyExchange,
						context));
				mConnectTimes++;
			}

			if (needRetry) {
				try {
					// The full handshake deletes the saved server certificate first and gets a new
					// one from the server.
					sendClientHello(context, url, version, strReqHeader);
				} catch (final Exception e) {
					Utils.printException(e);
					throw e;
				}
			}
		}

	}


	/**
	 * Parse the second step of the handshake protocol ServerKeyExchange.
	 *
	 * @param serverKeyExchangeMsg
	 * @return
	 * @throws Exception
	 */
	private final String handleServerKeyExchangeResponse(
			byte[] serverKeyExchangeMsg, Context context) throws Exception {
		Utils.printLog("ServerKeyExchangeResponse.length ---->", Integer
				.valueOf(serverKeyExchangeMsg.length));
		Utils.printLog("ServerKeyExchangeResponse ---->", Byte.valueOf(serverKeyExchangeMsg[0]));
		int pos = 0;
		// Decrypting the server key exchange needs masterSecret, so buildFinishedMessage must
		// already have run in sendExchangeRequest.
		pos = parseServerKeyExchange(serverKeyExchangeMsg, pos);
		pos = parseChangeCipherSpec(serverKeyExchangeMsg, pos);
		// serverKeyExchangeBody has to hold the bytes before the Finished record prior to
		// parseFinished, because the Finished check hashes it as part of the transcript.
		final int length = pos;
		serverKeyExchangeBody = new byte[length];
		System.arraycopy(serverKeyExchangeMsg, 0, serverKeyExchangeBody, 0,
				length);
		Utils.printLog("handleChangeCipherSpec() mServerKeyExchangeBody ---->", "");
		pos = parseFinished(serverKeyExchangeMsg, pos);
		final String initCotent = parseInitContent(serverKeyExchangeMsg, pos);
		// Saving serverRandom after a successful parse lets the next construction choose the
		// abbreviated handshake.
		saveRnsFile(serverRandom, context);
		return initCotent;
	}


	/**
	 * Parses the abbreviated-handshake response: server hello (replacing mRNS), certificate,
	 * server key exchange and change cipher spec, then the Finished check, the init content and an
	 * optional offline result. The order of steps is the same as in
	 * handleServerKeyExchangeResponse and matters for the same reasons.
	 */
	private String handleServerHelloResponse(byte[] serverHelloResponseMsg,
			Context context) throws Exception {
		Utils.printLog("ServerHelloResponse ---->", "");
		int pos = 0;
		pos = parseServerHello(serverHelloResponseMsg, pos);
		pos = parseCertificate(serverHelloResponseMsg, pos, context);
		pos = parseServerKeyExchange(serverHelloResponseMsg, pos);
		pos = parseChangeCipherSpec(serverHelloResponseMsg, pos);
		final int length = pos;
		serverKeyExchangeBody = new byte[length];
		System.arraycopy(serverHelloResponseMsg, 0, serverKeyExchangeBody, 0, length);
		pos = parseFinished(serverHelloResponseMsg, pos);
		final String initCotent = parseInitContent(serverHelloResponseMsg, pos);
		saveRnsFile(serverRandom, context);

		return initCotent;
	}

	/**
	 * Resets per-handshake state. The HMAC keys are static, so constructing any instance clears
	 * the keys an earlier handshake derived.
	 */
	private final void initHttpManager(Context context) {
		httpManager = new CryptoHttpManager(context);
		// handshake related
		clientHelloMsg = null;
		serverHelloMsg = null;
		exchangeBody = null;
		serverKeyExchangeBody = null;
		// hmac related
		clientHmacKey = null;
		serverHmacKey = null;
	}

	private void initTwoWayAuth() {
		if (config.isTwowayAuthentication()) {
			twoWayAuth = true;
		} else {
			twoWayAuth = false;
		}
	}

	/**
	 * Only acts when a client certificate is needed and none is stored or readable. It then
	 * generates a key pair and requests a certificate for the public key from the server, sending
	 * the raw key as k in SM mode or the modulus n and exponent e otherwise, plus a device id. The
	 * response body is saved as the client certificate. All failures are logged and swallowed, so
	 * a missing certificate shows up later when buildCertificateMessage reads the file.
	 */
	private final void ensureClientCertificate(Context context, String url,
			String path) {
		try {
			if (twoWayAuth || serverRequestedCert) {
				if (!new File(FileManager.FILEROOT.concat(CERTIFICATE_FILENAME)).exists()
						|| FileManager.readFileByAD(context,
								CERTIFICATE_FILENAME) == null) {
					// generate the client key pair, then request a certificate for it
					RSAAdapter.genKeys(context,
							"RYTEMP" + System.currentTimeMillis());
					Object publicKey = RSAAdapter.readPublicKeyFormAD(context,
							PUBLIC_KEY_PATH);

						String serurl = url.concat(path);
						if (EMPConfig.newInstance().isUseSM()) {
							byte[] pkKey = (byte[]) publicKey;
							String uuid = Utils.getUUID(context);
							serurl = serurl
									.concat("k=")
									.concat(Utils
											.escapeURIComponent(Base64
													.encode(pkKey)))
									.concat("&id=")
									.concat(Utils.escapeURIComponent(uuid));
						} else {
							RSAPublicKey pk = (RSAPublicKey) publicKey;
							serurl = serurl
									.concat("n=")
									.concat(Utils.escapeURIComponent(Base64
											.encode(pk.getModulus()
													.toByteArray())))
									.concat("&e=")
									.concat(Utils.escapeURIComponent(Base64
											.encode(pk.getPublicExponent()
													.toByteArray())))
									.concat("&id=")
									.concat(Utils.escapeURIComponent(Utils
											.getUUID(context)));
						}

						byte[] requestBody = (byte[]) httpManager
								.sendPostRequest(serurl, "", false, null, null,
										null);
						FileManager.saveFileByAD(context, requestBody, CERTIFICATE_FILENAME);
				}
			}
		} catch (final Exception e) {
			Utils.printException(e);
		}
	}

	/**
	 * Returns the saved server certificate, decrypted with the customer key when one is set, or
	 * null when the file is absent or cannot be read.
	 */
	private static final byte[] readCertFile(Context context) {
		byte[] content = null;
		try {
			if (new File(FileManager.FILEROOT.concat(CER_FILENAME))
					.exists()) {
				content = readFile(context, CER_FILENAME);
				content = decryptWithCustomerKey(content);
			}
		} catch (final Exception e) {
			Utils.printException(e);
		}
		return content;
	}

	/**
	 * Returns the saved server random in the same way as readCertFile, or null.
	 */
	private static final byte[] readRnsFile(Context context) {
		byte[] content = null;
		try {
			if (new File(FileManager.FILEROOT.concat(RNS2_FILENAME))
					.exists()) {
				content = readFile(context, RNS2_FILENAME);
				content = decryptWithCustomerKey(content);
			}
		} catch (final Exception e) {
			Utils.printException(e);
		}
		return content;
	}

	/**
	 * Stores the server certificate encrypted with the customer key when one is set;
	 * encryptWithCustomerKey returns the input unchanged otherwise, so the file is then plain.
	 * Errors are only logged.
	 */
	private static final void saveCertFile(byte[] content, Context context) {
		try {
			writeBytesToFile(context, CER_FILENAME, encryptWithCustomerKey(content));
		} catch (final Exception e) {
			Utils.printException(e);
		}
	}

	private static final void saveRnsFile(byte[] content, Context context) {
		try {
			writeBytesToFile(context, RNS2_FILENAME, encryptWithCustomerKey(content));
		} catch (final Exception e) {
			Utils.printException(e);
		}
	}

	/**
	 * Builds and posts the full-handshake exchange request: client key exchange, optional
	 * certificate and certificate verify, change cipher spec, client Finished and an optional
	 * offline body. Unlike buildFullClientHello, it lets failures in building the certificate
	 * records propagate to the caller.
	 */
	private final byte[] sendExchangeRequest(Context context, String url,
			String version, byte[] hello, byte[] serverHello,
			EMPThreadPool.Task asynTask) throws Exception {
		// Make sure a client certificate exists for two-way authentication
		ensureClientCertificate(context, url, "/user/make_cert?");
		byte[] clientKeyExchange = buildClientKeyExchange();
		byte[] certificate = null;
		byte[] certificateVerify = null;
		try {
			certificate = buildCertificateMessage(context, url);
		} catch (Exception e) {
			Utils.printException(e);
			throw e;
		}
		try {
			// The signature covers the client hello request, the server hello response, and the
			// client key exchange joined with the certificate.
			certificateVerify = buildCertificateVerify(context, hello,
					serverHello,
					Utils.joinBytes(clientKeyExchange, certificate));
		} catch (Exception e) {
			Utils.printException(e);
			throw e;
		}

		byte[] changeCipherSpec = buildChangeCipherSpecMsg();

		byte[] tmpMsg = Utils.joinBytes(clientKeyExchange, certificate,
				certificateVerify, changeCipherSpec);
		// The client Finished hashes clientHelloMsg, serverHelloMsg and the records before it.
		// Computing it also sets masterSecret, which the response parsing needs.
		final byte[] finish = buildFinishedMessage(concatBytes(clientHelloMsg,
				serverHelloMsg, tmpMsg));
		byte[] offlineBody = buildOfflineBody();
		byte[] requestBody = Utils.joinBytes(clientKeyExchange, certificate,
				certificateVerify, changeCipherSpec, finish, offlineBody);
		int length;
		// exchangeBody omits the trailing offline records so the server Finished check hashes only
		// handshake bytes; for example, a 300-byte request with a 20-byte offline body keeps the
		// first 280 bytes.
		if (offlineBody == null) {
			length = requestBody.length;
		} else {
			length = requestBody.length - offlineBody.length;
		}
		exchangeBody = new byte[length];
		System.arraycopy(requestBody, 0, exchangeBody, 0, length);
		url = url.concat("/user/exchange?").concat("&ota_version=")
				.concat(config.getClientType()).concat("-UMP-").concat(version)
				.concat("-080901");

		if (mTlsVersion >= TLS_VERSION_1_3) {
			String appVerify = AppVerify.verify(mPMS, context);
			if (appVerify == null || appVerify.equals("")) {
				appVerify = "0";
			}
			appVerify = Utils.escapeURIComponent(appVerify);
			url = url.concat("&sign=").concat(appVerify);
		}

		url = url.concat(buildPlatformParams(context));
		final String dataToBeServerSent = Base64
				.encode(requestBody);
		byte[] serverKeyExchange = null;
		try {
			serverKeyExchange = (byte[]) httpManager.sendPostRequest(url,
					dataToBeServerSent, false, null, "application/octet-stream",
					asynTask);
		} catch (EMPExceptionUtils.HttpResponseException e) {
			String msg = EMPTips.getTLSHttpConnectFail();
			final String errorCode = EMPTips.getErrorCode();
			if (!Utils.isEmpty(errorCode)) {
				msg += errorCode + httpManager.mResponseCode;
			}
			throw new EMPExceptionUtils.TlsException(msg);
		}

		return serverKeyExchange;
	}

	/**
	 * Generate a CertificateVerify message and initialize it according to the
	 * preceding handshake messages.
	 *
	 * @param clientHelloMessage
	 * @param serverKeyExchangeMessage
	 * @return
	 * @throws Exception
	 */
	private final byte[] buildCertificateVerify(Context context,byte[] clientHelloMessage,
			byte[] serverKeyExchangeMessage, byte[] beforeVerifyMessage)
			throws Exception {
		// Returns null, and so adds no record, when any input is null or empty, when neither
		// two-way auth nor a server request applies, or when the version is below 1.2.
		if (clientHelloMessage == null || serverKeyExchangeMessage == null
				|| beforeVerifyMessage == null) {
			return null;
		}
		if (serverKeyExchangeMessage.length == 0
				|| clientHelloMessage.length == 0
				|| beforeVerifyMessage.length == 0) {
			return null;
		}
		if (!twoWayAuth) {
			if (!serverRequestedCert) {
				return null;
			}
		}
		if (mTlsVersion < TLS_VERSION_1_2) {
			return null;
		}
		final byte[] bytes = Utils.joinBytes(clientHelloMessage,
				serverKeyExchangeMessage, beforeVerifyMessage);
		// MD5 (16 bytes) and SHA-1 (20 bytes) digests of the joined messages give 36 bytes of data
		// to sign.
		final byte[] md5Bytes = md5Digest(bytes);
		final byte[] sha1Bytes = sha1Digest(bytes);
		final byte[] typeBytes = { HandshakeConstants.TYPE_CODES[HandshakeType.certificate_verify.ordinal()] };
		final byte[] innerData = Utils.joinBytes(md5Bytes, sha1Bytes);
		int dataLen = innerData.length;
		byte[] temp;
		if (EMPConfig.newInstance().isUseSM()) {
			temp = new byte[dataLen];
			for (int i = 0; i < dataLen; i++) {
				temp[i] = innerData[i];
			}
		} else {
			// right-align the digests in a 128 byte block
			int offSet = 128 - dataLen;
			temp = new byte[128];
			for (int i = 0; i < dataLen; i++){
				temp[i + offSet] = innerData[i];
			}
		}
		final byte[] encryptedData = RSAAdapter.doSign(temp,
				RSAAdapter.readPrivateKeyFormAD(context, PRIVATE_KEY_PATH), "RSA/ECB/NoPadding", context);
		final byte[] lengthBytes = Utils.intToByteArrayInNBO(encryptedData.length);
		return Utils.joinBytes(typeBytes, lengthBytes, encryptedData);
	}

	/**
	 * Generate a key exchange message that is initialized according to the
	 * server's public key and the key.
	 *
	 * @return
	 * @throws Exception
	 */
	private final byte[] buildClientKeyExchange() throws Exception {
		// Each call creates a new 48-byte premaster secret, replacing the static value that later
		// derivations and the sign parameter read.
		mPMS = generatePreMasterSecret();
		Utils.printLog("PreMasterSecret ---->", "");
		// The plaintext is premaster (48) plus server random (32) plus one zero byte, 81 bytes,
		// encrypted with PKCS#1 padding under the server public key.
		final byte[] bytes = Utils.joinBytes(mPMS, mRNS,
				new byte[] { 0 }, null);
		final byte[] encryptedData = RSAAdapter.doPublicEncrypt(
				bytes, serverPublicKey, "RSA/ECB/PKCS1Padding");
		final byte[] typeBytes = { HandshakeConstants.TYPE_CODES[HandshakeType.client_key_exchange
				.ordinal()] };
		final byte[] lengthBytes = Utils.intToByteArrayInNBO(encryptedData.length);
		return Utils.joinBytes(typeBytes, lengthBytes, encryptedData);
	}

	/**
	 * Generate a Finished message and initialize it according to the previous
	 * handshake message.
	 *
	 * @param handshakeMessage
	 * @return
	 * @throws Exception
	 */
	private final byte[] buildFinishedMessage(byte[] handshakeMessage)
			throws Exception {
		// Computing the verify data also derives masterSecret as a side effect, so this call must
		// come before any server key exchange is decrypted.
		final byte[] content = computeVerifyData(handshakeMessage);
		final byte[] typeBytes = { HandshakeConstants.TYPE_CODES[HandshakeType.finished.ordinal()] };
		final byte[] lengthBytes = Utils.intToByteArrayInNBO(content.length);
		return Utils.joinBytes(typeBytes, lengthBytes, content);
	}

	/**
	 * Generate the data needed for the Finished message.
	 *  @param body
	 *
	 * @throws Exception
	 */
	private final byte[] computeVerifyData(byte[] body) throws Exception {
		// Label of the client finished message
		final byte[] label = HMac.TLS_MD_CLIENT_FINISH_CONST();
		Utils.printLog("getVerifyData() label ---->", "");
		// MD5 digest of the body, 16byte
		final byte[] encryptedMD5 = HMacAdapter.MD5(body);
		Utils.printLog("getVerifyData() encryptedMd5 ---->", "");
		// SHA1 digest of the body, 20byte
		final byte[] encryptedSHA1 = HMacAdapter.SHA1(body);
		Utils.printLog("getVerifyData() encryptedSha1 ---->", "");
		// The seed is both digests joined, 16+20=36byte
		final byte[] seed = Utils.joinBytes(encryptedMD5, encryptedSHA1);
		Utils.printLog("getVerifyData() seed ---->", "");
		// Derives 68 bytes so that one block holds the AES key (32), the IV (16) and the HMAC key
		// (20); the seed is client random plus server random.
		this.masterSecret = tlsPrfSecret(mPMS,
				HMac.TLS_MD_MASTER_SECRET_CONST(),
				Utils.joinBytes(clientRandomBytes, mRNS), 68);
		// Get the final verifyData, 12byte
		return TlsPrf.tlsPrf(masterSecret, label, seed, 12);
	}

	private final byte[] tlsPrfSecret(byte[] secret, byte[] label,
			byte[] seed, int length) throws Exception {
		return TlsPrf.tlsPrf(secret, label, seed, length);
	}

	/**
	 * Two version bytes plus 46 random bytes give the 48-byte premaster.
	 */
	private final byte[] generatePreMasterSecret() throws Exception {
		return Utils.joinBytes(buildClientVersion(),
				getClientRandom(46));
	}

	private final void handleServerHello(byte[] serverHelloMessage,
			Context context) throws Exception {
		serverHelloMsg = serverHelloMessage;
		Utils.printLog("ServerHelloResponse ---->", "");
		int pos = 0;
		pos = parseServerHello(serverHelloMessage, pos);
		pos = parseCertificate(serverHelloMessage, pos, context);
		parseCertificateRequest(serverHelloMessage, pos);
	}

	private int parseChangeCipherSpec(byte[] serverHelloMessage, int pos)
			throws Exception {
		// Every parser consumes the one-byte type and the four-byte length even when the type does
		// not match; the body is skipped only for the expected type.
		byte type = serverHelloMessage[pos];
		pos += 1;

		byte[] lengthBytes = readFourBytes(serverHelloMessage, pos);
		pos += 4;
		int length = Utils.byteArrayToIntInNBO(lengthBytes, 0);
		if (type == HandshakeConstants.TYPE_CODES[HandshakeType.ChangeCipherSpec.ordinal()]) {
			byte cipherSpec = serverHelloMessage[pos];
			pos += length;
			Utils.printLog("handleChangeCipherSpec() cipherSpec ---->", "");
		}
		return pos;
	}

	private int parseFinished(byte[] serverHelloMessage, int pos)
			throws Exception {
		byte type = serverHelloMessage[pos];

		pos += 1;
		byte[] lengthBytes = readFourBytes(serverHelloMessage, pos);
		pos += 4;
		int length = Utils.byteArrayToIntInNBO(lengthBytes, 0);
		byte[] verifyData = null;
		// verifyFinishData2 runs whether or not the record was a Finished record.
		if (type == HandshakeConstants.TYPE_CODES[HandshakeType.finished.ordinal()]) {
			verifyData = new byte[length];
			System.arraycopy(serverHelloMessage, pos, verifyData, 0,
					length);
			pos += length;
			Utils.printLog("handleFinish() verifyData ---->", "");
		}
		verifyFinishData2(verifyData);
		return pos;
	}

	private int parseServerKeyExchange(byte[] serverHelloMessage, int pos)
			throws Exception {
		byte type = serverHelloMessage[pos];
		pos += 1;
		byte[] lengthBytes = readFourBytes(serverHelloMessage, pos);
		pos += 4;
		int length = Utils.byteArrayToIntInNBO(lengthBytes, 0);

		// The body is decrypted and checked right away, which sets the session keys that the later
		// init content parsing uses.
		if (type == HandshakeConstants.TYPE_CODES[HandshakeType.server_key_exchange.ordinal()]) {
			byte[] encryptedServerKeyExchange = new byte[length];
			System.arraycopy(serverHelloMessage, pos,
					encryptedServerKeyExchange, 0, length);
			Utils.printLog("handlerServerKeyExchange() encryptedServerKeyExchange ---->", "");
			handleServerKeyExchange2(encryptedServerKeyExchange);
			pos += length;
		}
		return pos;
	}

	/**
	 * Returns the init content decrypted with the server session key and IV, or an empty string
	 * when the record has another type or parsing fails. For example, a response that ends right
	 * after the Finished record raises an index error here; it is logged and "" is returned.
	 */
	private String parseInitContent(byte[] serverHelloMessage, int pos) {
		byte[] data = serverHelloMessage;
		String str = "";
		try {
			byte type = data[pos];
			pos += 1;
			byte[] bytes = readFourBytes(data, pos);
			pos += 4;
			int initContentLength = Utils.byteArrayToIntInNBO(bytes, 0);
			// Any trailing offline result follows the init content record, so handleOfflineResult
			// starts at the position after it.
			if (type == HandshakeConstants.TYPE_CODES[HandshakeType.InitContent.ordinal()]) {
				byte[] initContentBytes = new byte[initContentLength];
				System.arraycopy(data, pos, initContentBytes, 0, initContentLength);
				pos += initContentLength;
				byte[] bytes1 = AESAdapter.decrypt(initContentBytes, AESCipher.serverKey_,
						AESCipher.serverIv_);
				str = new String(bytes1);
				Utils.printLog("init content data init--->", str);
			} else {
				str = "";
			}
			handleOfflineResult(data, pos);
		} catch (Exception e) {
			Utils.printException(e);
		}

		return str;
	}

	private int parseServerHello(byte[] serverHelloMessage, int pos)
			throws Exception {
		byte type = serverHelloMessage[pos];
		pos += 1;
		byte[] lengthBytes = readFourBytes(serverHelloMessage, pos);
		pos += 4;
		int length = Utils.byteArrayToIntInNBO(lengthBytes, 0);

		// Server hello body layout: version (2), time (4), random (28), session id length (1),
		// session id, cipher suite (2); with a 16-byte session id that is 2+4+28+1+16+2 = 53
		// bytes. The length field is not used for skipping; the position moves field by field.
		if (type == HandshakeConstants.TYPE_CODES[HandshakeType.server_hello.ordinal()]) {
			byte[] serverVersion = new byte[2];
			System.arraycopy(serverHelloMessage, pos, serverVersion, 0,
					serverVersion.length);
			pos += serverVersion.length;

			byte[] gmtUnixTimeBytes = new byte[4];
			System.arraycopy(serverHelloMessage, pos, gmtUnixTimeBytes, 0,
					gmtUnixTimeBytes.length);
			pos += gmtUnixTimeBytes.length;

			byte[] serverRandomBytes = new byte[28];
			System.arraycopy(serverHelloMessage, pos, serverRandomBytes, 0,
					serverRandomBytes.length);
			pos += serverRandomBytes.length;
			// The 4 time bytes and 28 random bytes form the 32-byte server random used in the key
			// derivations.
			mRNS = Utils.joinBytes(gmtUnixTimeBytes, serverRandomBytes);

			byte sessionIdLength = serverHelloMessage[pos];
			pos += 1;
			byte sessionId[] = new byte[sessionIdLength];
			System.arraycopy(serverHelloMessage, pos, sessionId, 0,
					sessionIdLength);
			pos += sessionId.length;
			Utils.printLog("session id ----> ", "");
			// The session id becomes the cookie that HttpManager sends on later requests.
			HttpManager.EMP_COOKIE = "_session_id=".concat(new String(sessionId,
					"UTF-8"));
			Utils.printLog("session id ----> ", "");
			byte cipherSuites[] = { serverHelloMessage[pos],
					serverHelloMessage[pos + 1] };
			pos += cipherSuites.length;
		}
		return pos;
	}

	private int parseCertificateRequest(byte[] serverHelloMessage, int pos)
			throws Exception {
		// With fewer than two bytes left after the certificate there is no request record, so the
		// flag is cleared.
		if (pos > (serverHelloMessage.length - 2)) {
			serverRequestedCert = false;
		} else {
			byte requestType = serverHelloMessage[pos];
			pos += 1;
			byte[] lengthBytes = readFourBytes(serverHelloMessage, pos);
			pos += 4;
			int length = Utils.byteArrayToIntInNBO(lengthBytes, 0);

			// A request record sets the flag and persists it; this class only ever stores true
			// under that key, and buildCertificateMessage reloads it on later handshakes.
			if (requestType == HandshakeConstants.TYPE_CODES[HandshakeType.certificate_request.ordinal()]) {
				byte hashAlgorithm = serverHelloMessage[pos];
				pos += 1;
				serverRequestedCert = true;
				AndroidPreferenceDB.ANDROIDDB
						.putString(twoWaySignKey, String.valueOf(serverRequestedCert));
			}
		}
		return pos;
	}

	private int parseCertificate(byte[] serverHelloMessage, int pos,
			Context context) throws Exception {
		// With fewer than two bytes left nothing is read and the position is returned unchanged.
		if (pos > (serverHelloMessage.length - 2)) {

		} else {

			byte certificateType = serverHelloMessage[pos];

			pos += 1;

			byte[] lengthBytes = readFourBytes(serverHelloMessage, pos);

			pos += 4;

			int length = Utils.byteArrayToIntInNBO(lengthBytes, 0);

			if (certificateType == HandshakeConstants.TYPE_CODES[HandshakeType.certificate.ordinal()]) {
				byte[] certificateBytes = new byte[length];
				System.arraycopy(serverHelloMessage, pos, certificateBytes, 0,
						length);
				pos += length;
				verifyServerCertificate(certificateBytes, context);
			}
		}
		return pos;
	}

	private final void verifyServerCertificate(byte[] certificateMessage,
			Context context) throws IOException, CertificateException,
			Exception {
		byte[] certificateBytes = certificateMessage;
		// The certificate must verify against the bundled CA file; a failure throws a TlsException
		// tagged 9010 before the public key or the file is updated.
		if (!RSAAdapter.verifyCertificate(certificateBytes,
				CERTIFICATE_PATH, context)) {
			String msg = EMPTips.getTLSVerifyCertificateFail();
			final String errorCode = EMPTips.getErrorCode();
			if (!Utils.isEmpty(errorCode)) {
				msg +=  errorCode + "9010";
			}
			throw new EMPExceptionUtils.TlsException(msg);
		}
		serverPublicKey = RSAAdapter.getPublicKey(RSAAdapter.getCertificate(certificateBytes));
		// Saving the verified certificate is half of what lets the next construction take the
		// abbreviated path.
		saveCertFile(certificateMessage, context);
	}

	private final void handleServerKeyExchange2(byte[] encryptedServerKeyExchange)
			throws Exception {

		// Decrypts with bytes 0-31 and 32-47 of masterSecret, so computeVerifyData must already
		// have set it.
		byte[] decryptedSKE = AESAdapter.decrypt(encryptedServerKeyExchange,
				getAESKey(masterSecret), getAESIv(masterSecret));
		Utils.printLog("handleServerKeyExchange() decryptedSKE ---->", "");
		int pos = 0;
		byte[] gmtUnixTimeByts = new byte[4];
		System.arraycopy(decryptedSKE, 0, gmtUnixTimeByts, 0,
				gmtUnixTimeByts.length);
		pos += gmtUnixTimeByts.length;
		Utils.printLog("handleServerKeyExchange() gmtUnixTimeByts ---->", "");

		byte[] serverRandom2_ = new byte[28];
		System.arraycopy(decryptedSKE, pos, serverRandom2_, 0,
				serverRandom2_.length);
		pos += serverRandom2_.length;
		Utils.printLog("handleServerKeyExchange() serverRandom2_ ---->", "");
		serverRandom = Utils.joinBytes(gmtUnixTimeByts, serverRandom2_);

		// The 2-byte and 46-byte fields form the second 48-byte premaster.
		byte[] strRandomBytes = new byte[2];
		System.arraycopy(decryptedSKE, pos, strRandomBytes, 0, 2);
		pos += 2;
		byte[] otherRandomBytes = new byte[46];
		System.arraycopy(decryptedSKE, pos, otherRandomBytes, 0, 46);
		pos += 46;
		byte[] recivedServerDigist = null;
		// The received digest is 32 bytes in SM mode and 20 bytes otherwise; it sits right after
		// the 80 bytes of random data.
		if (config.isUseSM()) {
			recivedServerDigist = new byte[32];
			System.arraycopy(decryptedSKE, pos, recivedServerDigist, 0, 32);
		} else {
			recivedServerDigist = new byte[20];
			System.arraycopy(decryptedSKE, pos, recivedServerDigist, 0, 20);
		}

		byte[] bytes = Utils.joinBytes(serverRandom, strRandomBytes,
				otherRandomBytes);
		// The HMAC covers server random (32) plus the 48 premaster bytes, 80 bytes in all, and is
		// keyed by masterSecret bytes 48-67.
		verifyHMacSha12(masterSecret, bytes, recivedServerDigist);
		mPMS2 = Utils.joinBytes(strRandomBytes, otherRandomBytes);
		// The seed reuses the client random and the server-hello random (mRNS), not the random
		// just decrypted.
		final byte[] tempShake = Utils.joinBytes(clientRandomBytes, mRNS);
		finishedKey = deriveMasterSecret(mPMS2, tempShake);
		deriveSessionKeys(finishedKey, tempShake);

	}

	/**
	 * Runs only in offline mode. Any bytes left after the init content are read as a record, and
	 * only type 14 is decrypted with the server session key. The app key is set to the decrypted
	 * text, or to null when no such record follows; errors are only logged.
	 */
	private void handleOfflineResult(byte[] serverKeyExchangeMsg, int pos) {
		// Offline
		if (!offlineMode) {
			return;
		}
		String dataRes = null;
		try {
			if (serverKeyExchangeMsg.length > pos) {
				byte type = serverKeyExchangeMsg[pos];
				pos += 1;
				byte[] bytes = readFourBytes(serverKeyExchangeMsg, pos);
				pos += 4;
				int initContentLength = Utils.byteArrayToIntInNBO(bytes, 0);
				// offline result record
				if (type == 14) {

					byte[] initContentBytes = new byte[initContentLength];

					System.arraycopy(serverKeyExchangeMsg, pos,
									initContentBytes, 0, initContentLength);
					pos += initContentLength;

					byte[] bytes1 = AESAdapter.decrypt(
							initContentBytes, AESCipher.serverKey_,
							AESCipher.serverIv_);

					dataRes = new String(bytes1);

				}
			}
			Utils.printLog("handleOffline result--->", dataRes);
			AndroidResources.Offline.setAppKey(dataRes);
		} catch (Exception ex) {
			Utils.printException(ex);
		}
	}

	/**
	 * Returns the stored bank user code, or "" when reading preferences throws.
	 */
	private String getBankUserCode() {
		String bankUserCode = "";
		try {
			bankUserCode = AndroidPreferenceDB.ANDROIDDB
					.getString("BankUserCode_DB");
		} catch (final Exception e) {
			Utils.printException(e);
		}
		return bankUserCode;
	}

	private String getTmsUserCode() {
		String tmsUserCode = "";
		try {
			tmsUserCode = AndroidPreferenceDB.ANDROIDDB
					.getString("TmsUserCode_DB");

		} catch (final Exception ex) {
			Utils.printException(ex);
		}
		return tmsUserCode;
	}

	/**
	 * Adds platform, screen resolution and, from offline version 2 upward, the resource version,
	 * in offline mode only; there the context must be an Activity because of the cast.
	 */
	private String buildPlatformParams(Context context) {
		String platformParams = "";
		if (offlineMode) {
			platformParams = platformParams
					.concat("&platform=")
					.concat(Utils.getPlatform().toLowerCase())
					.concat("&resolution=")
					.concat(Utils.getScreenResolution((Activity) context));
			if (config.getOfflineVersion() >= 2) {
				platformParams = platformParams.concat("&res_ver=").concat(
						String.valueOf(config.getOfflineVersion()));
			}
		}
		return platformParams;
	}

	/**
	 * IV is bytes 32-47 of a key block, so the block needs at least 48 bytes.
	 */
	public static byte[] getAESIv(byte[] masterKey) throws Exception {
		byte[] aesIV = new byte[16];
		System.arraycopy(masterKey, 32, aesIV, 0, aesIV.length);
		return aesIV;
	}

	/**
	 * Key is the first 32 bytes of a key block.
	 */
	public static byte[] getAESKey(byte[] masterKey) throws Exception {
		byte[] aesKey = new byte[32];
		System.arraycopy(masterKey, 0, aesKey, 0, aesKey.length);
		return aesKey;
	}

	/**
	 * Returns bytes 48-67 of a 68-byte key block; it is used for both client and server blocks and
	 * for masterSecret.
	 */
	private byte[] extractServerMacKey(byte[] finalKey) throws Exception {
		int offset = 48;
		byte[] serverMacKey = new byte[20];
		System.arraycopy(finalKey, offset, serverMacKey, 0, serverMacKey.length);
		return serverMacKey;
	}

	/**
	 * Verify the validity of the last TLS handshake message in the server.
	 *
	 *
	 * @throws Exception
	 */
	private final void verifyFinishData2(byte[] verifyData) throws Exception {
		final byte[] labelBytes = HMac.TLS_MD_SERVER_FINISH_CONST();
		// The transcript is client hello, server hello, exchange body and server key exchange body
		// in that order; any of them not set on the current path is passed as null.
		final byte[] body = concatHandshakeMessages();
		final byte seedTemp[] = Utils.joinBytes(HMacAdapter.MD5(body), HMacAdapter.SHA1(body));
		// Expected data is 12 bytes from finishedKey, so handleServerKeyExchange2 must have run
		// first; a null result throws 9030 and any byte mismatch throws 9031.
		final byte generatedClientData[] = TlsPrf.tlsPrf(this.finishedKey,
				labelBytes, seedTemp, 12);

		if (generatedClientData == null) {
			String msg = EMPTips.getTLSVerifyFinishDataFail();
			final String errorCode = EMPTips.getErrorCode();
			if (!Utils.isEmpty(errorCode)) {
				msg += errorCode + "9030";
			}
			throw new EMPExceptionUtils.TlsException(msg);
		}
		for (int i = 0; i < generatedClientData.length; i++) {
			if (generatedClientData[i] != verifyData[i]) {
				String msg = EMPTips.getTLSVerifyFinishDataFail();
				final String errorCode = EMPTips.getErrorCode();
				if (!Utils.isEmpty(errorCode)) {
					msg += errorCode + "9031";
				}
				throw new EMPExceptionUtils.TlsException(msg);
			}
		}
		Utils.printLog("verifyFinishData() verify passed! ---->", "");
	}

	private byte[] buildClientHelloBody() throws Exception {
		final byte[] clientVersion = buildClientVersion();
		// The client random is regenerated here, so every later derivation of this handshake uses
		// the value from the latest hello.
		clientRandomBytes = Utils.joinBytes(
				Utils.getClientGMTUnixTime(), getClientRandom(28));
		byte typeFlag[] = buildTlsVersionTag();

		byte[] cipherSuites = buildCipherSuites();
		byte[] certSerialBytes = getClientCertSerialBytes();
		// Body order is version, client random, version tag, cipher suite list and certificate
		// serial field; buildClientVersion runs first because it sets the mTlsVersion that
		// buildTlsVersionTag reads.
		final byte[] critical = Utils.joinBytes(clientVersion,
				clientRandomBytes, typeFlag, cipherSuites,
				certSerialBytes);
		final byte[] type = { HandshakeConstants.TYPE_CODES[HandshakeType.client_hello.ordinal()] };
		final byte[] length = Utils.intToByteArrayInNBO(critical.length);
		return Utils.joinBytes(type, length, critical);
	}

	private static final byte[] buildCipherSuites() throws Exception {
		byte[] cs = HandshakeConstants.CIPHER_SUITES;
		byte[] emc = HandshakeConstants.EXTRA_CIPHER_SUITES;
		byte[] smc = HandshakeConstants.SM_CIPHER_SUITES;
		// The list starts with a two-byte prefix, {0, 2} in SM mode followed by the SM suites, or
		// {0, 4} followed by the standard and extra suites.
		byte[] temp = { 0, 0 };
		if (EMPConfig.newInstance().isUseSM()) {
			temp[1] = ((byte) 2);
			cs = Utils.joinBytes(temp, smc);
		} else {
			temp[1] = ((byte) 4);
			cs = Utils.joinBytes(temp, cs, emc);
		}
		return cs;
	}

	private static final byte[] buildTlsVersionTag() {
		byte tag[] = { 0 };
		// The tag byte is 0x0A from version 1.4 upward and 0 below it.
		if (mTlsVersion >= TLS_VERSION_1_4) {
			tag[0] = 0xA;
		} else {
			tag[0] = 0;
		}
		return tag;
	}

	/**
	 * Reads the saved server certificate file, not the client certificate, and returns its serial
	 * number (truncated to int) prefixed by a length byte. When that file is absent, as after
	 * deleteCertFile in the full handshake, or cannot be parsed, it returns the single byte 0.
	 */
	private final byte[] getClientCertSerialBytes() {
		try {
			byte[] certSerialBytes = readCertFile(appContext);
			if (certSerialBytes != null && certSerialBytes.length > 0) {
				final X509Certificate cer = RSACipher.getCertificate(certSerialBytes);
				if (cer != null && (cer instanceof X509Certificate)) {
					X509Certificate clientCertificate = cer;
					final int certCode = clientCertificate.getSerialNumber().intValue();
					certSerialBytes = Utils
							.intToByteArrayInNBO(certCode);
					final byte[] firstByte = { (byte) certSerialBytes.length };
					certSerialBytes = Utils.joinBytes(firstByte, certSerialBytes);
					return certSerialBytes;
				}
			}
		} catch (final Exception e) {
			Utils.printException(e);
		}

		return new byte[] { 0 };
	}

	/**
	 * Returns null for null input, and the input unchanged when no customer key or IV is set or
	 * encryption throws.
	 */
	protected static final byte[] encryptWithCustomerKey(byte[] content) {
		byte[] result = content;
		if (content == null) {
			result = null;
		} else {
			try {
				if (AESCipher.customerKey_ != null
						&& AESCipher.customerIv_ != null) {
					result = AESAdapter.encrypt(content,
							AESCipher.customerKey_,
							AESCipher.customerIv_);
				}
			} catch (final Exception ex) {
				Utils.printException(ex);
			}
		}
		return result;
	}

	/**
	 * Mirrors encryptWithCustomerKey: null stays null, and without a key or on failure the input
	 * is returned unchanged.
	 */
	protected static final byte[] decryptWithCustomerKey(byte[] content) {
		byte[] result = content;
		if (content == null) {
			result = null;
		} else {
			try {
				if (AESCipher.customerKey_ != null
						&& AESCipher.customerIv_ != null) {
					result = AESAdapter.decrypt(content,
							AESCipher.customerKey_,
							AESCipher.customerIv_);
				}
			} catch (final Exception ex) {
				Utils.printException(ex);
			}
		}
		return result;
	}

	private final byte[] buildCertificateMessage(Context context,String url) throws Exception {

		// A true value stored by an earlier certificate request makes this handshake send a client
		// certificate too.
		String towWaySign = AndroidPreferenceDB.ANDROIDDB.getString(twoWaySignKey);
		if (towWaySign != null
				&& towWaySign.toString().equalsIgnoreCase(String.valueOf(true))) {
			serverRequestedCert = true;
		}
		// The record is the stored client certificate behind the certificate type byte and its
		// length; without two-way auth or below version 1.2 it returns null and no record is
		// added.
		if ((twoWayAuth || serverRequestedCert)
				&& mTlsVersion >= TLS_VERSION_1_2) {
			final byte[] byts = (byte[]) FileManager.readFileByAD(context, CERTIFICATE_FILENAME);
			final byte[] type = { HandshakeConstants.TYPE_CODES[HandshakeType.certificate.ordinal()] };
			final byte[] length = Utils.intToByteArrayInNBO(byts.length);
			return Utils.joinBytes(type, length, byts);
		}
		return null;
	}

	/**
	 * Copies the four length bytes at pos; fewer than four remaining bytes cause an index
	 * exception.
	 */
	private byte[] readFourBytes(byte[] serverHelloMessage, int pos) {
		final byte[] timeStampBytes = new byte[4];
		System.arraycopy(serverHelloMessage, pos, timeStampBytes, 0,
				timeStampBytes.length);
		return timeStampBytes;
	}

	public static byte[] getClientHmacKey() {
		return clientHmacKey;
	}

	public static byte[] getServerHmacKey() {
		return serverHmacKey;
	}

	public static String getText() {
		return text;
	}

	/**
	 * Instance method that writes the static text, so the last completed handshake of any instance
	 * wins.
	 */
	public final void setText(String text) {
		ClientHello.text = text;
	}

	/**
	 * Reads an app-private file into a buffer sized from available(); returns null if opening or
	 * reading fails.
	 */
	private static final byte[] readFile(Context context, String filename) {

		byte[] content = null;

		try {

			FileInputStream fis = context.openFileInput(filename);
			content = new byte[fis.available()];
			fis.read(content);
			fis.close();
		} catch (final Exception ex) {

			Utils.printException(ex);

		}
		return content;
	}

	private static final void writeBytesToFile(Context context, String fileName, byte[] content) {
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces any existing content; write errors are logged, not thrown, and
			// the stream is closed in every case.
			fos = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			fos.write(new byte[0]);
			fos.write(content);
			fos.flush();
		} catch (final Exception e) {
			Utils.printException(e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (final IOException e) {
					Utils.printException(e);
				}
			}
		}

	}

	/**
	 * Deletes via the FileManager root path, while reads use the context's file API.
	 */
	private final void deleteCertFile() {
		try {
			File file = new File(FileManager.FILEROOT.concat(CER_FILENAME));
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			Utils.printException(e);
		}
	}

	private final byte[] buildClientVersion() {
		mTlsVersion = config.getTlsVersion();
		Utils.printLog("Client Protocol Version", Float.valueOf(mTlsVersion));
		final byte b1 = (byte) 0x01;
		byte b0;
		// The second byte encodes the version: 1.0 gives {1,0}, 1.2 gives {1,2}, and 1.4 or any
		// unlisted value gives {1,4}.
		if (mTlsVersion == TLS_VERSION_1_0) {
			b0 = (byte) 0x00;
		} else if (mTlsVersion == TLS_VERSION_1_1) {
			b0 = (byte) 0x01;
		} else if (mTlsVersion == TLS_VERSION_1_2) {
			b0 = (byte) 0x02;
		} else if (mTlsVersion == TLS_VERSION_1_3) {
			b0 = (byte) 0x03;
		} else if (mTlsVersion == TLS_VERSION_1_4) {
			b0 = (byte) 0x04;
		} else {
			b0 = (byte) 0x04;
		}
		return new byte[] { b1, b0 };
	}

	/**
	 * Returns null instead of throwing when hashing fails; md5Digest below does the same.
	 */
	private final byte[] sha1Digest(byte[] bytes) {
		byte[] digest = null;
		try {
			digest = HMacAdapter.SHA1(bytes);
		} catch (Exception e) {
			Utils.printException(e);
		}
		return digest;
	}

	private final byte[] md5Digest(byte[] bytes) {
		byte[] digest = null;
		try {
			digest = HMacAdapter.MD5(bytes);
		} catch (Exception e) {
			Utils.printException(e);
		}
		return digest;
	}

	/**
	 * Uses a new SecureRandom per call to fill the requested number of bytes.
	 */
	public static byte[] getClientRandom(int length) throws Exception {
		byte[] random = new byte[length];
		new SecureRandom().nextBytes(random);
		return random;
	}

	private byte[] deriveMasterSecret(byte[] premasterSecretMsg, byte[] tempShake)
			throws Exception {
		// 48 bytes from the second premaster, with client random plus server-hello random as seed.
		final byte[] byts = TlsPrf.tlsPrf(premasterSecretMsg,
				HMac.TLS_MD_MASTER_SECRET2_CONST(), tempShake, 48);
		return byts;
	}

	private void deriveSessionKeys(byte[] finishKey, byte[] tempShake2)
			throws Exception {
		// 136 bytes (17 * 8) hold two 68-byte blocks: client key, IV and HMAC key in bytes 0-67,
		// the server set in 68-135.
		final byte[] sessionKeys = TlsPrf.tlsPrf(finishKey,
				HMac.TLS_MD_CLIENT_SERVER_KEYIVMAC_CONST(), tempShake2,
				17 * 8);
		// key + iv + hmac key
		final int keyLength = 32 + 16 + 20;
		byte[] clientSessionKeys = new byte[keyLength];

		System.arraycopy(sessionKeys, 0, clientSessionKeys, 0,
				clientSessionKeys.length);
		Utils.printLog("getFinalKey() sessionKey_ ---->", "");
		Utils.printLog(
				"getFinalKey() sessionKey_ key ---->", "");
		Utils.printLog(
				"getFinalKey() sessionKey_ iv ---->", "");
		Utils.printLog("getFinalKey() sessionKey_ hmac ---->", "");

		byte[] serverSessionKeys = new byte[keyLength];
		System.arraycopy(sessionKeys, keyLength, serverSessionKeys, 0,
				serverSessionKeys.length);
		Utils.printLog("getFinalKey() serverKey ---->", "");
		Utils.printLog("getFinalKey() serverKey key ---->",
				"");
		Utils.printLog("getFinalKey() serverKey iv ---->", "");
		Utils.printLog("getFinalKey() serverKey hmac ---->", "");

		// Session keys go into AESCipher's static fields, which parseInitContent and
		// handleOfflineResult then use for decryption.
		AESCipher.clientKey_ = getAESKey(clientSessionKeys);
		AESCipher.clientIv_ = getAESIv(clientSessionKeys);
		AESCipher.serverKey_ = getAESKey(serverSessionKeys);
		AESCipher.serverIv_ = getAESIv(serverSessionKeys);
		clientHmacKey = extractServerMacKey(clientSessionKeys);
		serverHmacKey = extractServerMacKey(serverSessionKeys);
	}

	private final void verifyHMacSha12(byte[] finishKey, byte[] bytes,
			byte[] recivedServerDigist) throws Exception {
		final byte[] serverMacKey = extractServerMacKey(finishKey);
		// The HMAC key is bytes 48-67 of masterSecret. The loop compares as many bytes as the
		// computed HmacSHA1 digest has (20), so any received bytes beyond that are not compared; a
		// null digest throws 9020 and a mismatch 9021.
		final byte[] serverDigest = HMacAdapter.encryptHMAC(bytes, serverMacKey, "HmacSHA1");
		if (serverDigest == null) {
			String msg = EMPTips.getTLSVerifyHMacFail();
			final String errorCode = EMPTips.getErrorCode();
			if (!Utils.isEmpty(errorCode)) {
				msg += errorCode + "9020";
			}
			throw new EMPExceptionUtils.TlsException(msg);
		}
		for (int i = 0; i < serverDigest.length; i++) {
			if (serverDigest[i] != recivedServerDigist[i]) {
				String msg = EMPTips.getTLSVerifyHMacFail();
				final String errorCode = EMPTips.getErrorCode();
				if (!Utils.isEmpty(errorCode)) {
					msg += errorCode + "9021";
				}
				throw new EMPExceptionUtils.TlsException(msg);
			}
		}
		Utils.printLog("verifyHMacSha1() verify passed! ---->", "");

	}

	private byte[] buildFullClientHello(Context context, String url)
			throws Exception {

		byte[] clientHello = buildClientHelloBody();
		byte[] clientKeyExchange = buildClientKeyExchange();
		byte[] certificate = null;
		byte[] cerVerify = null;
		// Failures building the certificate or its signature are only logged here, so the
		// handshake proceeds without those records.
		try {
			certificate = buildCertificateMessage(context, url);
		} catch (Exception ex) {
			Utils.printException(ex);
		}

		try {
			// Here the signed data is client hello, client key exchange and certificate; with no
			// certificate the third argument is null and no verify record is produced.
			cerVerify = buildCertificateVerify(context, clientHello,
					clientKeyExchange, certificate);
		} catch (Exception e) {
			Utils.printException(e);
		}

		byte[] changeCipherSpec = buildChangeCipherSpecMsg();
		byte[] handshakeMsg = Utils.joinBytes(clientHello, clientKeyExchange,
				certificate, cerVerify, changeCipherSpec);
		Utils.printLog("createFacilityClientHelloBody() handshakeMsg ---->",
				"");
		byte[] finish = buildFinishedMessage(handshakeMsg);
		final byte[] bOfflineBody = buildOfflineBody();

		byte[] requestBody = Utils.joinBytes(handshakeMsg, finish,
				bOfflineBody);

		int length;
		if (bOfflineBody == null) {
			length = requestBody.length;
		} else {
			length = requestBody.length - bOfflineBody.length;
		}

		// clientHelloMsg keeps everything except the offline records, so the transcript hashed for
		// the server Finished covers only handshake bytes.
		clientHelloMsg = new byte[length];
		System.arraycopy(requestBody, 0, clientHelloMsg, 0, length);
		return requestBody;
	}

	private byte[] buildOfflineBody() throws Exception {
		// Offline
		if (!offlineMode) {
			return null;
		}
		final String reqHash = AndroidResources.Offline.getAppRoot();
		final String optHash = AndroidResources.Offline.getAppFolder();
		Utils.printLog("getOfflineBody --->", "reqHash:" + reqHash
				+ "..optHash:" + optHash);
		// Each record is a type byte (0x0c for the app root, 0x0d for the app folder), a four-byte
		// length and the string bytes in the platform charset. For example, root "abc" gives 8
		// bytes: 0x0c, 0, 0, 0, 3, then a, b, c.
		final int reqLen = reqHash.getBytes().length;
		final byte reqBytes[] = new byte[5 + reqLen];
		reqBytes[0] = (byte) 0x0c;
		final byte reqBytes2[] = Utils.intToByteArrayInNBO(reqLen);
		System.arraycopy(reqBytes2, 0, reqBytes, 1, reqBytes2.length);
		System.arraycopy(reqHash.getBytes(), 0, reqBytes,
				5, reqLen);
		final int optLen = optHash.getBytes().length;
		final byte optBytes[] = new byte[5 + optLen];
		optBytes[0] = (byte) 0x0d;
		final byte optBytes2[] = Utils.intToByteArrayInNBO(optLen);
		System.arraycopy(optBytes2, 0, optBytes, 1, optBytes2.length);
		System.arraycopy(optHash.getBytes(), 0, optBytes,
				5, optLen);
		byte[] s = Utils.joinBytes(reqBytes, optBytes);
		return s;
	}

	private final byte[] buildChangeCipherSpecMsg() throws Exception {
		// Six bytes in all: the type, a length of 1, and a single zero byte.
		final byte[] toServer = { (byte) 0x00 };
		final byte[] hsType = { HandshakeConstants.TYPE_CODES[HandshakeType.ChangeCipherSpec.ordinal()] };
		final byte[] len = Utils.intToByteArrayInNBO(1);
		return Utils.joinBytes(hsType, len, toServer);
	}

	private final byte[] concatHandshakeMessages() throws Exception {
		return Utils.joinBytes(clientHelloMsg, serverHelloMsg, exchangeBody,
				serverKeyExchangeBody);
	}

	private static final byte[] concatBytes(byte[]... bytes) throws Exception {
		return Utils.joinBytes(bytes);
	}

}
