/*
 * A pool task that fetches a map picture for a url from the configured server's /map/get_pic path
 * and hands the bytes to a HandleRes. doRun sends the parameters, AES-encrypted when the
 * negotiated TLS version is at most TLS_VERSION_1_3, and stores the response. onSuccess then
 * Base64-decodes and decrypts that response under the same version check before calling
 * handleResOnSuccess. onFailure, and any exception while decoding, call handleResOnFail(false).
 */
package com.zalnolia.emp;

import com.zalnolia.emp.data.AndroidResources;
import com.zalnolia.emp.gui.atom.atomrela.HandleRes;
import com.zalnolia.emp.net.ClientHello;
import com.zalnolia.emp.net.CryptoHttpManager;
import com.zalnolia.emp.render.EMPThreadPool;
import com.zalnolia.emp.security.AESCipher;
import com.zalnolia.emp.security.Base64;
import com.zalnolia.emp.security.adapter.AESAdapter;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.Utils;

public class MapPicTask extends EMPThreadPool.Task {
	final HandleRes handler;
	final String url;
	final AndroidResources resources;
	final String extra;
	final String tag;
	private Object result;
	
	public MapPicTask(AndroidResources resources, int priority, String url, String extra, HandleRes handler, String tag) {
		super(priority);
		this.resources = resources;
		this.url = url;
		this.extra = extra;
		this.handler = handler;
		this.tag = tag;
	}
	
	@Override
	public void doRun() throws Exception {
		String mapIndex = EMPConfig.newInstance().getServerUri().concat("/map/get_pic");
		String mapHead = "url=" +Utils.escapeURIComponent(url);
		// extra is appended right after the escaped url, so any further parameter in it needs its
		// own leading separator.
		if (extra != null) {
			mapHead = mapHead + extra;
		}
		
		CryptoHttpManager cryptoHttpManager = new CryptoHttpManager(AndroidResources.getContext(resources));
		
		String params = mapHead;
		if (ClientHello.mTlsVersion <= ClientHello.TLS_VERSION_1_3) {
			params = AESAdapter.encrypt(params, AESCipher.clientKey_, AESCipher.clientIv_);
		}
		
		result = cryptoHttpManager.sendPostRequest(mapIndex, params, false, null, null);
	}
	
	@Override
	public void onFailure() {
		handler.handleResOnFail(false);
	}
	
	@Override
	public void onSuccess() {
		final Object result = this.result;
		try {
			// A null response reports nothing, neither success nor failure.
			if (result != null) {
				byte[] datas;
				// When encrypted, string responses are Base64 text of ciphertext, and byte
				// responses are decrypted directly; otherwise strings are taken as UTF-8 text.
				if (this.result instanceof String) {
					if (ClientHello.mTlsVersion <= ClientHello.TLS_VERSION_1_3) {
						byte[] temp = Base64.decodeToBytes((String)this.result);
						datas = AESAdapter.decrypt(temp, AESCipher.serverKey_, AESCipher.serverIv_);
					} else {
						datas = ((String) (this.result)).getBytes("UTF-8");
					}
				} else {
					datas = (byte[]) this.result;
					if (ClientHello.mTlsVersion <= ClientHello.TLS_VERSION_1_3) {
						datas = AESAdapter.decrypt(datas, AESCipher.serverKey_, AESCipher.serverIv_);
					}
				}
				handler.handleResOnSuccess(false, tag, datas);
			}
		} catch (Exception e) {
			handler.handleResOnFail(false);
			Utils.printException(e);
		}
	}
}
