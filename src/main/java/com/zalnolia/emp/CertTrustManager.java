/*
 * Trust manager whose client and server checks return without throwing, so any chain passes; the
 * factory argument is not kept.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.net.SSLSocketFactoryEx;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * 不校验服务器证书(EMPConfig.noHttpsCertificate)
 */
public class CertTrustManager implements X509TrustManager {

	public CertTrustManager(SSLSocketFactoryEx factory) {
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// Returns an empty array rather than null, so no issuers are advertised.
		return new X509Certificate[0];
	}
}
