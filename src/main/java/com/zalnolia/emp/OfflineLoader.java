/*
 * Base class for offline package loaders, plus the factory that picks one. create chooses by the
 * configured offline version. With a non-zero size it first tries a socket downloader (JSON at 3.0
 * or above, TLS at 2.0 or above, plain below) and keeps the result of connect. If that result is
 * null, or the size is 0, it falls back to the matching HTTP-style downloader for the same version
 * range. In this base class init does nothing and readNode returns null.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.Utils;

import java.util.List;

/**
 * <p>离线包加载基类</p><br>
 */
public class OfflineLoader {
	protected OfflineResourceManager resources;
	protected RequestConfig rootNode;
	protected String path;
	// 离线包的下载状态
	public final int STATE_INIT = 0;
	public final int STATE_LOADING = 1;
	public final int STATE_LOADED = 2;
	public final int STATE_FAILED = 3;
	
	// crt证书文件名
	protected final String certFileName = "load-der.crt";
	
	protected StringBuffer buffer = new StringBuffer();
	protected boolean loaded = false;
	
	/** 下载结束时收到下载失败的资源列表 */
	public interface ResourceListListener {
		public void onListLoaded(List resourceList);
	}
	
	/** 下载进度 */
	public interface ProgressListener {
		public void onProgress(int total, int current);
	}
	
	public OfflineLoader () {
		
	}
	
	public static OfflineLoader create(OfflineResourceManager manager, String url, int size) {
		OfflineLoader loader = null;
		// An empty url returns null without trying any loader.
		if (!Utils.isEmpty(url)) {
			if(size != 0) {
				if (EMPConfig.newInstance().getOfflineVersion() >= 3.0f) {
					loader = new JsonSocketDownloader(manager, url, size).connect();					
				} else if (EMPConfig.newInstance().getOfflineVersion() >= 2.0f) {
					loader = new TlsSocketDownloader(manager, url, size).connect();
				} else {
					loader = new SocketDownloader(manager, url, size).connect();
				}
			}
			
			// A failed socket connect also lands here, so a loader is always returned for a
			// non-empty url.
			if (loader == null) {
				if (EMPConfig.newInstance().getOfflineVersion() >= 3.0f) {
					loader = new UrlParamsDownloader(manager, url);
				} else if(EMPConfig.newInstance().getOfflineVersion() >= 2.0f) {
					loader = new CryptoDownloader(manager, url);
				} else {
					loader = new HttpDownloader(manager, url);
				}
			}
		}
		return loader;
	}
	
	public void init() {
		
	}
	
	
	public boolean isLoaded() {
		return loaded;
	}
	
	public byte[] readNode(RequestConfig node) throws Exception {
		return null;
	}
}
