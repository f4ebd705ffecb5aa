/*
 * Pooled task that POSTs an empty body to the configured server URL joined with a relative path.
 * It returns the response to a Lua callback, then disposes it, as a table with responseBody,
 * responseCode and responseHeader. Encryption is requested when the negotiated TLS version is at
 * most TLS_VERSION_1_3.
 */
package com.zalnolia.emp;

import android.content.Context;

import com.zalnolia.emp.lua.EMPLua;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.net.ClientHello;
import com.zalnolia.emp.net.CryptoHttpManager;
import com.zalnolia.emp.render.EMPThreadPool;
import com.zalnolia.emp.tool.EMPConfig;

import org.apache.http.Header;

public final class PostRequestTask extends EMPThreadPool.Task {

	final Context context;
	final String uri;
	final EMPLua lua;
	final int callbackId;

	public PostRequestTask(int priority, Context context, String uri,
						   EMPLua lua, int callbackId) {
		super(priority);
		this.context = context;
		this.uri = uri;
		this.lua = lua;
		this.callbackId = callbackId;
	}

	@Override
	public void doRun() throws Exception {
		CryptoHttpManager chm = new CryptoHttpManager(context);
		String serverUrl = EMPConfig.newInstance().getServerUri();
		boolean isNeedEncrypt = ClientHello.mTlsVersion <= ClientHello.TLS_VERSION_1_3;
		Object o = chm.sendPostRequest(serverUrl.concat(uri), "", isNeedEncrypt, null, null);
		// A null response returns before the callback, so Lua receives nothing in that case.
		if (o == null) return;
		String content = "";
		// String bodies are used as is and byte bodies are decoded as UTF-8. Any other type leaves
		// the body empty.
		if(o instanceof String){
			content = (String)o;
		}else if(o instanceof byte[]){
			content = new String((byte[])o, "UTF-8");
		}
		CLEntity result = new CLEntity();
		result.put("responseBody", content);
		result.put("responseCode", chm.mResponseCode);
		CLEntity header = new CLEntity();
		// When there is no response object, or it has no headers, responseHeader is an empty
		// table.
		if(chm.getHttpResponse()!=null){
			Header[] HeaderList = chm.getHttpResponse().getAllHeaders();
			if(HeaderList!=null && HeaderList.length>0){
				for(int i=0;i<HeaderList.length;i++){
					header.put(HeaderList[i].getName(),HeaderList[i].getValue());
				}
			}
		}
		result.put("responseHeader", header);
		lua.callbackAndDispose(callbackId, result);
	}

}
