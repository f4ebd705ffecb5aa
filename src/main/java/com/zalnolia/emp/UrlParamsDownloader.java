/*
 * Extends the CryptoDownloader POST body with the app name and an optional info value; resources
 * must be an AppResourceManager or the cast fails.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.tool.Utils;

import java.util.HashMap;

/**
 * URL中带参数的下载器
 */
public class UrlParamsDownloader extends CryptoDownloader{

	public UrlParamsDownloader(OfflineResourceManager manager, String address) {
		super(manager, address);
	}
	
	@Override
	protected String buildRequestBody() {
		// Builds on the body the parent left in buffer. Example: "path=…a.html" becomes
		// "path=…a.html&from=App"; when extras have "info", "&info=" and the escaped value follow.
		super.buildRequestBody();
		buffer.append("&from=").append(((AppResourceManager) resources).getAppName2());
		@SuppressWarnings("unchecked")
		HashMap<String, String> extras = (HashMap<String, String>) rootNode.getExtras();
		if(extras != null && extras.containsKey("info")){
			buffer.append("&info=")
					.append(Utils.escapeURIComponent(extras.get("info")));
		} 
		return buffer.toString();
	}
}
