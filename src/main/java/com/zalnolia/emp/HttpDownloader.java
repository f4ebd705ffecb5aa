/*
 * Downloads one offline resource by reading a URL made from the base address, the request's title
 * and its url. readNode checks the request and stores it in rootNode, then fetchBytes builds the
 * address in the inherited buffer and reads it through HttpManager. init clears the buffer and
 * then drops the reference.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.net.HttpManager;
import com.zalnolia.emp.tool.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * OfflineDownloader的HTTP实现
 */
public class HttpDownloader extends OfflineLoader {
	/**
	 * 构造函数 
	 * @param manager 全局的离线资源管理对象
	 * @param address 下载离线资源的服务器URL地址
	 */
	public HttpDownloader(OfflineResourceManager manager, String address) {
		resources = manager;
		path = address;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init() {
		if (null != buffer) {
			buffer.setLength(0);
		}
		buffer = null;
	}

	/**
	 * 获取下载文件的URI地址
	 * @return 单个下载文件对应的URI地址
	 */
	private String buildRequestPath() {
		buffer.setLength(0);
		buffer.setLength(0);
		buffer.append(path);
		buffer.append(Utils.escapeURIComponent(rootNode.getTitle()));
		if (!rootNode.getTitle().endsWith("/")) {
			buffer.append("/");
		}
		buffer.append(Utils.escapeURIComponent(rootNode.getUrl()));
		return buffer.toString();
	}

	/**
	 * 根据URI读取远程字节资源
	 * 
	 * @return 指定URI对应的字节资源
	 */
	private byte[] fetchBytes() throws Exception {
		byte[] data = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream(1024);
			HttpManager httpmanager = new HttpManager(resources.ctx);
			// Exceptions and OutOfMemoryError are logged and rethrown, so the caller still sees
			// the failure.
			data = httpmanager.read(buildRequestPath(), baos, null);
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
		return data;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte[] readNode(RequestConfig request) throws Exception {
		byte[] data = null;
		// Both url and title must be non-empty; otherwise null is returned and no request is sent.
		if (null != request 
				&& !Utils.isEmpty(request.getUrl())
				&& !Utils.isEmpty(request.getTitle())) {
			rootNode = request;
			data = fetchBytes();
		}
		return data;
	}
}
