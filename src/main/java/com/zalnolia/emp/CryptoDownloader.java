/*
 * Downloads one offline resource by POSTing a "path=" form body built from the current request's
 * title and url, and returns the reply only when it is a byte array. readNode first stores the
 * request in rootNode, because buildRequestBody reads rootNode and writes into the buffer
 * inherited from the loader. The manager's download mode then picks between a plain HttpManager
 * POST and a CryptoHttpManager POST. Subclasses add fields to the body by overriding
 * buildRequestBody.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.net.CryptoHttpManager;
import com.zalnolia.emp.net.HttpManager;
import com.zalnolia.emp.tool.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 通过POST请求下载离线资源的下载器
 */
public class CryptoDownloader extends HttpDownloader {

	/**
	 * 构造函数 
	 * @param manager 全局的离线资源管理对象
	 * @param address 下载离线资源的服务器URL地址
	 */
	public CryptoDownloader(OfflineResourceManager manager, String address) {
		super(manager, address);
	}
	
	/**
	 * 以普通HTTP POST请求下载资源
	 * @return 服务器返回的字节数据
	 */
	private byte[] postRequest() throws Exception {
		byte[] result = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream(1024);
			HttpManager httpmanager = new HttpManager(resources.ctx);
			String body = buildRequestBody();
			Utils.printLog("Offline==", "body--> " + body);
			Object postRet = httpmanager.sendPostRequest(path, body, 
					false, null, null);
			// Any reply that is not a byte array leaves result null rather than failing.
			if (postRet instanceof byte[]) {
				result = (byte[]) postRet;
			}
		} catch (Exception excp) {
			Utils.printException(excp);
			throw excp;
		} catch (OutOfMemoryError e) {
			Utils.printException(e);
			throw e;
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					Utils.printException(e);
				}
			}
		}
		return result;
	}
	
	/**
	 * 使用CryptoHttpManager发送POST请求
	 * 
	 * @param isHttps 传给CryptoHttpManager及请求的加密标志
	 * 
	 */
	private byte[] postCrypto(boolean isHttps) throws Exception{
		byte[] result = null;
		// isHttps is passed both to the manager's constructor and to the request call.
		CryptoHttpManager manager = new CryptoHttpManager(resources.ctx, isHttps);
		Object data = manager.sendPostRequest(path, buildRequestBody(), isHttps, null, 
				null, null);
		if (null != data && data instanceof byte[]) {
			result = (byte[]) data;
		}
		return result;
	}

	/**
	 * 构建POST请求体
	 * @return 请求体字符串
	 */
	protected String buildRequestBody() {
		buffer.setLength(0);
		buffer.setLength(0);
		// Example: title "docs" and url "a.html" give "path=" plus the escaped "docs/" plus
		// "a.html", with the url appended unescaped; an empty title gives just "path=a.html".
		buffer.append("path=");
		if (!Utils.isEmpty(rootNode.getTitle())) {
			String title = rootNode.getTitle();
			if (!title.endsWith("/")) {
				title = title + "/";
			}
			buffer.append(Utils.escapeURIComponent(title));
		}
		buffer.append(rootNode.getUrl());
		return buffer.toString();
	}
	
	/**
	 * 判断字符串是否为空
	 */
	 protected boolean isEmptyValue(String str){
		return Utils.isEmpty(str);
	}
	 
	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte[] readNode(RequestConfig request) throws Exception {
		byte[] data = null;
		if(request !=null && !isEmptyValue(request.getUrl())){
			rootNode = request;
			// Modes 0 and 3 use the plain POST; modes 1 and 2 use CryptoHttpManager with the flag
			// false or true. Any other mode returns null without a request. Unlike HttpDownloader,
			// an empty title is accepted.
			switch(resources.getDownloadMode()){
			case 0:
				data = postRequest();
				break;
			case 1: 
				data = postCrypto(false);
				break;
			case 2: 
				data = postCrypto(true);
				break;
			case 3: 
				data = postRequest();
				break;
			}
		}
		return data;
	}	
}
