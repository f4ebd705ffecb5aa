/*
 * An Apache SSLSocketFactory whose sockets come from its own TLS context, initialised with a
 * CertTrustManager built around this factory as its only trust manager. Both createSocket
 * overrides delegate to that context, so the sockets they create do not use the superclass's
 * context.
 */
package com.zalnolia.emp.net;

import com.zalnolia.emp.CertTrustManager;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SSLSocketFactoryEx extends SSLSocketFactory {

	SSLContext sslContext = SSLContext.getInstance("TLS");

	public SSLSocketFactoryEx(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		CertTrustManager certTrustManager = new CertTrustManager(this);

		// Null key managers and a null random source leave those to the provider's defaults.
		sslContext.init(null, new TrustManager[] { certTrustManager }, null);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	/**
	 * Layers TLS over an existing connection; with autoClose set, closing the new socket also
	 * closes that one.
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {
		return sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);
	}

}
