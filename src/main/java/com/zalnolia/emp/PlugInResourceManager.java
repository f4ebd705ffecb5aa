/*
 * Plug-in layer over OfflineResourceManager2. It resolves and verifies revs for three kinds of
 * keys: files inside a package (the key contains "/"), whole ".zip" packages, and single files.
 * Revs come either from the descriptor ("local") or from cacheManager, and getZipResource or
 * getFileResource checks the files. It also reads the server's hash response into hashResult,
 * download mode, status and channel name, adds the offline version to request bodies, and copies
 * the "l" section into the descriptor on removeEntry.
 */
package com.zalnolia.emp;

import android.app.Activity;

import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.Utils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * plugin资源管理类<br/>
 * 资源的更新请求附带离线版本号
 */
public class PlugInResourceManager extends OfflineResourceManager2 {
	public PlugInResourceManager() {

	}

	public PlugInResourceManager(Activity activity, EMPRender render) {
		init(activity, render);
		// Created after init because it takes cacheManager.
		offlineConfig = new CachedDescriptorConfig(activity, cacheManager);
	}

	@Override
	public void init(Activity activity, EMPRender render) {
		super.init(activity, render);
	}

	@Override
	public String resolveAltPath(String name, String url) {
		// 判断本地是否有plugin所需要的缓存
		String local = "";
		// Urls without "/" give "". The name defaults to the package name derived from the url,
		// and the rev is read from l[name].c[url].r. A missing key is swallowed as "", and an
		// unknown name falls back to the plugin rev in cacheManager.
		if (!Utils.isEmpty(url) && url.contains("/")) {
			if (Utils.isEmpty(name)) {
				name = OfflineUtils.zipFileName(url);
			}

			JSONObject entryObj = ((CachedDescriptorConfig) offlineConfig)
					.getCachedObject("l");
			JSONObject rev = OfflineUtils.findNestedObject(entryObj, name);
			if (rev != null) {
				try {
					JSONObject zipObj = rev.getJSONObject("c");
					JSONObject file = zipObj.getJSONObject(url);
					local = file.getString("r");
				} catch (JSONException e) {
				}
			} else {
				local = cacheManager.getPluginRev(url);
			}
		}
		return local;
	}

	@Override
	public StringBuffer buildHashBody(HashMap params) {
		StringBuffer requestBody = super.buildHashBody(null);
		requestBody.append("&version=").append(config.getOfflineVersion());
		return requestBody;
	}

	@Override
	public StringBuffer buildUpdateRequestBody(HashMap params) {
		StringBuffer requestBody = super.buildUpdateRequestBody(null);
		// Replaces everything from the last "&" to the end with the version parameter; for example
		// "a=1&b=2" becomes "a=1&version=" plus the offline version.
		return requestBody.replace(requestBody.lastIndexOf("&"), requestBody
				.length(), "&version=" + config.getOfflineVersion());
	}

	@Override
	public void setBasePath(String offlineJson) {
		try {
			if (Utils.isEmpty(offlineJson)) {
				// An empty response sets the result to 3. Otherwise each of m, t, st and h is
				// applied only when present, and h is also stored in the server options.
				setHashResult(3);
			} else {
				JSONObject json = new JSONObject(offlineJson);
				if (json.has("m")) {
					setHashResult(json.getInt("m"));
				}
				if (json.has("t")) {
					downloadMode = json.getInt("t");
				}
				if (json.has("st")) {
					status = json.getInt("st");
				}
				if (json.has("h")) {
					channelName = json.getString("h");
					// 将服务器返回的频道名称保存
					offlineConfig.putServerOption("h",
							channelName);
					offlineConfig.saveOptionServerDesc();
				}
			}
		} catch (JSONException e) {
			Utils.printException(e);
		}
	}

	/**
	 * 获取此资源的Rev
	 * 
	 * @param name
	 *            资源名称
	 * @return 资源的Rev
	 */
	private String getPlugInRedirect(String name) {
		// Same lookup as resolveAltPath but keyed by a single file name, and the fallback is the
		// single-file rev from cacheManager.
		String redirect = "";
		if (!Utils.isEmpty(name)) {
			JSONObject entryObj = ((CachedDescriptorConfig) offlineConfig)
					.getCachedObject("l");
			JSONObject rev = OfflineUtils.findNestedObject(entryObj, name);
			if (rev != null) {
				try {
					redirect = rev.getString("r");
				} catch (JSONException e) {
				}
			} else {
				redirect = cacheManager.getSingleRev(name);
			}
		}
		return redirect;
	}

	/**
	 * Returns false for a null or empty url. The key's form chooses the branch: "/" means a file
	 * inside a package, ".zip" a whole package, anything else a single file.
	 */
	private boolean verifyResource(RequestConfig nodeValue, boolean checklocal) {
		boolean isUpdate = true;
		if (nodeValue == null || Utils.isEmpty(nodeValue.getUrl())) {
			isUpdate = false;
		} else {
			String key = nodeValue.getUrl();
			// 资源包内的文件， 进入此判断
			if (key.contains("/")) {
				CompositeNode node = new CompositeNode(key);
				String zipName = OfflineUtils.zipFileName(key);
				String redirect = null;
				if (checklocal) {
					// checklocal takes the rev from the descriptor status of the package;
					// otherwise it uses the plugin rev from cacheManager.
					int status = OfflineUtils.resolveStatus(offlineConfig,
							zipName);
					redirect = getResourcePath(zipName, key, status);
				} else {
					redirect = cacheManager.getPluginRev(key);
				}
				Object[] fileData = this.getZipResource(node, redirect,
						!checklocal);
				if (fileData == null || fileData[1] == null) {
					isUpdate = false;
				}
			} else if (key.endsWith(".zip")) {
				// 完整的资源包, 进入此判断
				try {
					JSONObject staticObj = null;
					int type;
					// Looks up the package in the client descriptor (type 1), then in the option
					// descriptor (type 2); if it is in neither (type 4), the result is false.
					if (offlineConfig.hasClientKey(nodeValue.getUrl())) {
						staticObj = offlineConfig.clientDesc;
						type = 1;
					} else if (offlineConfig.hasOptionKey(nodeValue.getUrl())) {
						staticObj = offlineConfig.optionDesc;
						type = 2;
					} else {
						type = 4;
					}
					if (staticObj != null) {
						JSONObject zipObj = staticObj.getJSONObject(nodeValue
								.getUrl());
						// Every entry in "c" must load with a verified file, and the first failure
						// stops with false; a package without "c" counts as present.
						if (zipObj.has("c")) {
							JSONObject list = zipObj.getJSONObject("c");
							Iterator<String> it = list.keys();
							isUpdate = true;
							String entryRedirect;
							while (it.hasNext()) {
								String zipKey = it.next();
								if (checklocal) {
									entryRedirect = getResourcePath(nodeValue
											.getUrl(), zipKey, type);
								} else {
									entryRedirect = cacheManager
											.getPluginRev(zipKey);
								}
								CompositeNode node = new CompositeNode(zipKey);
								Object[] fileData = this.getZipResource(node,
										entryRedirect, !checklocal);
								if (fileData == null || fileData[1] == null) {
									isUpdate = false;
									break;
								}
							}
						} else {
							isUpdate = true;
						}
					} else {
						isUpdate = false;
					}
				} catch (JSONException e) {
					// A JSON error counts as not present.
					isUpdate = false;
					Utils.printException(e);
				}
			} else {
				// 单个文件， 进入此判断
				LeafNode node = new LeafNode(key);
				String redirect = checklocal ? getPlugInRedirect(key)
						: cacheManager.getSingleRev(key);
				Object[] fileData = this.getFileResource(node, redirect,
						!checklocal);
				if (fileData == null || fileData[1] == null) {
					isUpdate = false;
				}
			}
		}
		return isUpdate;
	}

	@Override
	public boolean isNodeUpdated(RequestConfig nodeValue) {
		// Uses descriptor revs (checklocal true).
		return verifyResource(nodeValue, true);
	}

	@Override
	public boolean isNodeValid(RequestConfig nodeValue) {
		// Uses revs stored in cacheManager only.
		return verifyResource(nodeValue, false);
	}

	@Override
	public void removeEntry(String entryId) {
		super.removeEntry(entryId);
		try {
			// Puts the new "l" section into the descriptor, where resolveAltPath and
			// getPlugInRedirect look first.
			if (offlineJson != null && offlineJson.has("l")) {
				((CachedDescriptorConfig) offlineConfig).putCachedObject("l",
						offlineJson.getJSONObject("l"));
			}
		} catch (JSONException e) {
			Utils.printException(e);
		}
	}
}
