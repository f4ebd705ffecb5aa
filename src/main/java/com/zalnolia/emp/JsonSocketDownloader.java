/*
 * Adds a "from" field with the app name to the inherited JSON request, and an "info" field when
 * the request's extras have that key; resources must be an AppResourceManager or the cast fails.
 */
package com.zalnolia.emp;

import java.util.HashMap;

/**
 * 在JSON请求中附加来源及附加信息的Socket下载器
 *
 */
public class JsonSocketDownloader extends TlsSocketDownloader {

    /**
     * 构造函数
     * @param manager   离线资源管理对象
     * @param address   服务器地址
     * @param port      服务器的端口号
     */
	public JsonSocketDownloader(OfflineResourceManager manager,
			String address, int port) {
		super(manager, address, port);
	}
	
    /**
     * 在父类构建的JSON请求中追加from及info字段
     */
	@Override
	protected String buildJsonRequest() {
		super.buildJsonRequest();
		String fromName = ",\"from\":\"".concat(((AppResourceManager) resources).getAppName2()).concat("\"");
		@SuppressWarnings("unchecked")
		HashMap<String, String> extras = (HashMap<String, String>) rootNode.getExtras();
		if (extras != null && extras.containsKey("info")) {
			fromName = fromName.concat(",\"info\":\"")
					.concat(extras.get("info")).concat("\"");
		}
		// Inserting before the last character places the fields inside the closing brace, e.g.
		// {"path":"d/a"} becomes {"path":"d/a","from":"X"}.
		buffer.insert(buffer.length()-1, fromName);
		return buffer.toString();
	}
}
