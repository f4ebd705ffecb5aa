/*
 * Drives the offline resource flow on top of OfflineResourceManager, keeping the server table
 * serverConfig and the required and optional descriptors in offlineConfig in step. After the
 * superclass call, removeEntry reads offlineJson into promptState, channelName and serverConfig.
 * release then turns offlineJson's "download" and "deleted" sections into resourceMap nodes and
 * retryList. serverConfig must be set before release, getResource or the save hooks read it. As
 * resources arrive, saveFileResource and onZipExtracted copy each server entry into the descriptor
 * chosen by priority and save it.
 */
package com.zalnolia.emp;

import android.app.Activity;

import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.render.EMPThreadPool;
import com.zalnolia.emp.tool.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线流程控制
 * 
 *
 */
public class OfflineResourceLoader extends OfflineResourceManager {

	/**
	 * Server descriptor keyed by resource path. Each entry may hold "rev", "encrypt", and, for zip
	 * packages, a "desc" map from inner paths to their revisions.
	 */
	public JSONObject serverConfig;

	public OfflineResourceLoader(Activity activity, EMPRender render) {
		super(activity, render);
		offlineConfig = new ResourcesDescriptorConfig(activity, cacheManager);
	}

	/**
	 * 保存资源版本信息及客户端描述文件
	 * 
	 * @param clientDesc
	 */
	private void saveOfflineDesc(JSONObject clientDesc) {

		// 创建clientDesc文件
		JSONObject descTemp = null;
		// mapTemp collects records for plain files and ends up in singleStore. zipMap collects
		// records for zip packages and their inner paths and ends up in pluginStore.
		Map<String, String> mapTemp = new HashMap<String, String>();
		Map<String, String> zipMap = new HashMap<String, String>();
		try {
			try {
				// The copy is made by re-parsing the text, so entries with download_type 1 can be
				// removed from it while clientDesc itself is iterated unchanged.
				descTemp = new JSONObject(clientDesc.toString());
				try {
					Iterator<?> iterator = clientDesc.keys();
					JSONObject jsonTemp;
					StringBuffer revJson = new StringBuffer();
					String keyTemp;

					while (iterator.hasNext()) {
						keyTemp = (String) iterator.next();
						jsonTemp = clientDesc.getJSONObject(keyTemp);

						// download_type为1时不保存该资源的复本至clientDesc文件且在desc文件中删除该项
						if (jsonTemp.has("download_type")
								&& jsonTemp.getInt("download_type") == 1) {
							descTemp.remove(keyTemp);
							continue;
						}
						revJson.setLength(0);
						// Each record is a small JSON string. For example, rev "3" with comment
						// "x" becomes {"rev":"3","n":"x"}. quote escapes both values, and revJson
						// is reset before each entry because it is reused.
						revJson.append("{\"rev\":").append(
								JSONObject.quote(jsonTemp.getString("rev")));
						// 有note说明，则保存
						if (jsonTemp.has("comment")) {
							revJson.append(",\"n\":").append(
									JSONObject.quote(jsonTemp.getString("comment")));
						}
						revJson.append("}");
						// A package such as "a.zip" with desc {"a/b.js":"2"} stores a record for
						// "a.zip" and also {"rev":"2"} under "a/b.js". Reusing keyTemp here is
						// harmless because the outer loop reassigns it.
						if (keyTemp.endsWith(".zip")) {
							zipMap.put(keyTemp, revJson.toString());
							// zip解压后的路径rev
							if (jsonTemp.has("desc")) {
								Iterator<?> iter = jsonTemp.getJSONObject(
										"desc").keys();
								while (iter.hasNext()) {
									keyTemp = (String) iter.next();
									revJson.setLength(0);
									revJson.append("{\"rev\":")
											.append(JSONObject.quote(jsonTemp.getJSONObject(
													"desc").getString(keyTemp)))
											.append("}");
									zipMap.put(keyTemp, revJson.toString());
								}
							}
						} else {
							mapTemp.put(keyTemp, revJson.toString());
						}
					}
				} catch (JSONException e) {
					Utils.printException(e);
				}
			} catch (JSONException e) {
				Utils.printException(e);
			}
		} finally {
			cacheManager.putAll(mapTemp, cacheManager.singleStore);
			cacheManager.putAll(zipMap, cacheManager.pluginStore);
			mapTemp.clear();
			zipMap.clear();
			// 更新客户端描述配置文件
			offlineConfig.setClientDescAndSave(descTemp);
			Utils.printLog("Offline==", "预置必选资源client.desc"
					+ descTemp.toString());
		}

	}

	/**
	 * Keeps the superclass result except for optional (priority 2) zip paths. Those are rebuilt
	 * from serverConfig as a CompositeNode whose summary is the package rev, with one LeafNode
	 * child per inner path in "desc". If the path is missing from serverConfig, the node keeps
	 * only its url and title.
	 */
	@Override
	public RequestConfig getResource(String path, String fileName, int priority) {
		RequestConfig loader = super.getResource(path, fileName, priority);
		if (path.endsWith(".zip") && priority == 2) {
			loader = new CompositeNode();
			loader.setUrl(path);
			loader.setTitle(fileName);
			try {
				JSONObject temp = this.serverConfig.getJSONObject(path);
				loader.setSummary(temp.getString("rev"));

				List<String> encryptionlist = null;

				// An "encrypt" value of 1 or "1" marks the whole package cached. A JSON array
				// marks only the listed inner paths. For example, ["a/x.js"] caches only the child
				// a/x.js.
				if (temp.has("encrypt")) {
					Object encrypt = temp.get("encrypt");

					if (encrypt instanceof Integer
							&& ((Integer) encrypt).intValue() == 1
							|| encrypt instanceof String
							&& ((String) encrypt).equals("1")) {
						loader.setCached(true);
					} else if (encrypt instanceof JSONArray) {
						JSONArray jsonArray = (JSONArray) encrypt;
						encryptionlist = new ArrayList<String>();
						for (int i = 0; i < jsonArray.length(); i++) {
							encryptionlist.add(jsonArray.getString(i));
						}
					}

				}

				if (temp.has("desc")) {
					JSONObject descJson = temp.getJSONObject("desc");
					Iterator<?> iterator = descJson.keys();
					((CompositeNode) loader).children = new HashMap<String, RequestConfig>();
					LeafNode type;
					while (iterator.hasNext()) {
						type = new LeafNode((String) iterator.next());
						type.setTitle(loader.getTitle());
						type.setSummary(descJson.getString(type.getUrl()));

						if (loader.isCached()
								|| (encryptionlist != null && encryptionlist
										.contains(type.getUrl()) == true)) {
							type.setCached(true);
						}
						((CompositeNode) loader).children.put(type.getUrl(),
								type);

					}
				}

			} catch (JSONException e) {
				Utils.printException(e);
			}
		}

		return loader;
	}




	/**
	 * Finds the revision of a path inside a zip package. An empty root defaults to
	 * OfflineUtils.zipFileName(resourcePath). Paths without '/', unknown roots, roots lacking
	 * "desc", and any exception (including a still-null serverConfig) all yield null.
	 */
	@Override
	public String resolvePath(String rootPath, String resourcePath) {
		try {
			if (Utils.isEmpty(resourcePath) == false
					&& resourcePath.contains("/")) {
				if (Utils.isEmpty(rootPath)) {
					rootPath = OfflineUtils.zipFileName(resourcePath);
				}
				if (serverConfig.has(rootPath)) {
					JSONObject obj = serverConfig.getJSONObject(rootPath);
					if (obj.has("desc")) {
						return obj.getJSONObject("desc").getString(resourcePath);
					}
				}
			}
		} catch (JSONException e) {

		} catch (Exception e) {

		}
		return null;
	}





	/**
	 * Builds a form-encoded body: the URI-escaped descriptor JSON as desc, then lower-case
	 * platform, screen resolution, offline version cast to int (so any fraction is dropped), and
	 * app version name.
	 */
	@Override
	public StringBuffer buildUpdateRequestBody(HashMap update) {
		StringBuffer body = new StringBuffer();
		body.append("desc=").append(
				Utils.escapeURIComponent(offlineConfig.toJsonString()));
		// 终端信息
		body.append("&platform=").append(Utils.getPlatform().toLowerCase());
		body.append("&resolution=").append(Utils.getScreenResolution(ctx));
		body.append("&version=").append((int) config.getOfflineVersion());
		body.append("&client-version=").append(Utils.getVersionName(ctx));

		return body;
	}

	/**
	 * Hands an OfflineConfigTask at MAX_PRIORITY to render.runTask, which requests an update and
	 * reapplies the response through removeEntry.
	 */
	@Override
	public void clearAll() {
		render.runTask(new OfflineConfigTask(this, EMPThreadPool.MAX_PRIORITY));
	}

	/**
	 * Acts only when total is 0. It then forwards to onPreloadFinished and saves desc's
	 * "resources" object through saveOfflineDesc. A missing key is logged, not rethrown.
	 */
	@Override
	protected void onPreloadComplete(float total, float current, JSONObject desc) {
		if (total == 0) {
			onPreloadFinished(total, current, desc);
			// 保存客户端描述文件
			try {
				saveOfflineDesc(desc.getJSONObject("resources"));
			} catch (Exception e) {
				Utils.printException(e);
			}
		}
	}

	/**
	 * Copies the package's server entry into the required (priority 1) or optional (priority 2)
	 * descriptor and saves it; other priorities are ignored. When cached is false, a re-parsed
	 * copy gets rev "" so the recorded revision no longer equals the server's, while serverConfig
	 * itself stays untouched.
	 */
	@Override
	protected void onZipExtracted(CompositeNode node, boolean cached) {
		try {
			if (node.getPriority() == 1) {
				if (cached) {
					offlineConfig.putClientObject(node.getUrl(), serverConfig
							.getJSONObject(node.getUrl()));
				} else {
					JSONObject obj = new JSONObject(serverConfig.getJSONObject(
							node.getUrl()).toString());
					obj.put("rev", "");
					offlineConfig.putClientObject(node.getUrl(), obj);
				}

				offlineConfig.saveClientDesc();
			} else if (node.getPriority() == 2) {
				if (cached) {
					offlineConfig.putOptionObject(node.getUrl(), serverConfig
							.getJSONObject(node.getUrl()));
				} else {
					JSONObject obj = new JSONObject(serverConfig.getJSONObject(
							node.getUrl()).toString());
					obj.put("rev", "");
					offlineConfig.putOptionObject(node.getUrl(), obj);
				}

				offlineConfig.saveOptionDesc();
			}
		} catch (JSONException e) {
			Utils.printException(e);
		}
	}

	/**
	 * Returns early when offlineJson is null. Otherwise mustupdate is parsed as an int into
	 * promptState, and a non-numeric string throws NumberFormatException, which this catch does
	 * not cover. host is copied into channelName and server replaces serverConfig.
	 */
	@Override
	public void removeEntry(String url) {
		super.removeEntry(url);
		try {
			if (offlineJson == null)
				return;

			if (offlineJson.has("mustupdate")) {
				promptState = Integer
						.parseInt(offlineJson.getString("mustupdate"));
			}

			if (offlineJson.has("host")) {
				channelName = offlineJson.getString("host");
			}
			if (Utils.isEmpty(channelName) == false
					&& channelName.endsWith("/") == false) {
				channelName = channelName + "/";
			}
			if (offlineJson.has("server")) {
				serverConfig = offlineJson.getJSONObject("server");
			}

		} catch (JSONException e) {
			Utils.printException(e);
		}

	}





	/**
	 * After the superclass stores the bytes, the leaf's server entry is recorded unchanged in the
	 * descriptor chosen by priority. Unlike onZipExtracted, the rev is never blanked here.
	 */
	@Override
	protected void saveFileResource(byte[] data, LeafNode leaf) {
		super.saveFileResource(data, leaf);

		try {
			if (leaf.getPriority() == 1) {
				offlineConfig.putClientObject(leaf.getUrl(),
						serverConfig.getJSONObject(leaf.getUrl()));
				offlineConfig.saveClientDesc();
			} else if (leaf.getPriority() == 2) {
				offlineConfig.putOptionObject(leaf.getUrl(),
						serverConfig.getJSONObject(leaf.getUrl()));
				offlineConfig.saveOptionDesc();
			}
		} catch (JSONException e) {
			Utils.printException(e);
		}

	}

	
	/**
	 * If fileName is listed under rootPath's "desc" in the client descriptor (checked first) or
	 * else the option descriptor, the package rev is blanked and that path removed and saved. It
	 * then returns true whatever the superclass reported; otherwise the superclass result is
	 * returned.
	 */
	@Override
	protected boolean deleteZipResource(String rootPath, String fileName) {
		boolean state = super.deleteZipResource(rootPath, fileName);
		try {
			if (offlineConfig.clientDesc.has(rootPath)
					&& offlineConfig.clientDesc.getJSONObject(rootPath).has("desc")
					&& offlineConfig.clientDesc.getJSONObject(rootPath)
							.getJSONObject("desc").has(fileName)) {
				offlineConfig.putClientEntry(rootPath, "rev", "");
				offlineConfig.removeClientPath(rootPath, "desc",
						fileName);
				offlineConfig.saveClientDesc();
				return true;
			} else if (offlineConfig.optionDesc.has(rootPath)
					&& offlineConfig.optionDesc.getJSONObject(rootPath).has(
							"desc")
					&& offlineConfig.optionDesc.getJSONObject(rootPath)
							.getJSONObject("desc").has(fileName)) {
				offlineConfig.putOptionEntry(rootPath, "rev", "");
				offlineConfig.removeOptionPath(rootPath, "desc",
						fileName);
				offlineConfig.saveOptionDesc();
				return true;
			}
		} catch (JSONException e) {
			Utils.printException(e);
		}
		return state;
	}
	
	
	
	/**
	 * Makes sure channelName is set and ends with '/' before the superclass read. An empty
	 * channelName falls back to the configured server URI without port. Any exception is logged,
	 * and null is returned.
	 */
	@Override
	public byte[] readNodeData(RequestConfig node) {

		byte[] bytes = null;
		try {
			if (Utils.isEmpty(channelName)) {
				channelName = config.getServerUriNoPort();
			}

			if (channelName.endsWith("/")== false) {
				channelName = channelName + "/";
			}
			
			bytes = super.readNodeData(node);
		} catch (Exception e) {
			Utils.printException(e);
		}

		return bytes;

	}

	/**
	 * A zip found in either descriptor is valid only if every inner path under its "desc" yields a
	 * getZipResource result whose second element is non-null; a package without "desc" is valid.
	 * Non-zip nodes, zips in neither descriptor, and JSON errors return the superclass verdict.
	 */
	@Override
	public boolean isNodeValid(RequestConfig node) {
		boolean status = super.isNodeValid(node);
		boolean isZip = node.getUrl().endsWith(".zip");
		JSONObject array = null;
		if (isZip) {
			try {
				// 0: 必选资源描述, 1: 可选资源描述
				int descType=0;
				
				if (offlineConfig.hasClientKey(node.getUrl())) {
					array = offlineConfig.clientDesc;
					descType = 0;
				} else if (offlineConfig.hasOptionKey(node.getUrl())) {
					array = offlineConfig.optionDesc;
					descType = 1;
				}
				if (array != null) {
					JSONObject temp = array.getJSONObject(node.getUrl());
					if (temp.has("desc")) {
						Iterator<?> iterator = temp.getJSONObject("desc").keys();
						while (iterator.hasNext()) {
							String item = (String) iterator.next();

							// Required packages read the expected revision from cacheManager's
							// plugin revisions. Optional ones read it from serverConfig through
							// resolvePath. The boolean argument tells getZipResource which
							// descriptor applies.
							String msg = descType == 0 ?cacheManager.getPluginRev(item): resolvePath(node.getUrl(), item);

							Object[] bytes = getZipResource(new CompositeNode(
									item), msg,
									descType == 0);
							if (bytes == null || bytes[1] == null) {
								return false;
							}
						}

						return true;
					} else {
						return true;
					}

				}
			} catch (JSONException e) {
				Utils.printException(e);
			}
		}

		return status;
	}

	/**
	 * Rebuilds resourceMap from offlineJson's "download" object, whose keys are paths and values
	 * are titles, taking rev and encrypt from serverConfig. Zip paths become CompositeNodes with
	 * one child per "desc" entry; other paths become LeafNodes. A download path missing from
	 * serverConfig throws JSONException, which ends the pass with the map partly filled.
	 */
	@Override
	protected void release() {
		JSONArray resourceArray;
		JSONObject serverJson = null;
		try {

			// totalCount and resourceMap are reset only when "download" is present; otherwise
			// earlier values remain.
			if (offlineJson.has("download")) {
				totalCount = 0;
				resourceMap = new Hashtable<String, RequestConfig>();
				serverJson = offlineJson.getJSONObject("download");
				Iterator<?> iterator = serverJson.keys();
				String name;
				RequestConfig node;
				JSONObject confJson;
				while (iterator.hasNext()) {
					name = iterator.next().toString();
					confJson = serverConfig.getJSONObject(name);
					if (name.endsWith(".zip")) {
						node = new CompositeNode();
					} else {
						node = new LeafNode();
					}
					node.setUrl(name);
					node.setTitle(serverJson.getString(name));
					if (confJson.has("rev")) {
						node.setSummary(confJson.getString("rev"));
					}
					if (node instanceof CompositeNode) {

						CompositeNode composite = (CompositeNode) node;
						List<String> encryptionlist = null;

						if (confJson.has("encrypt")) {
							Object encrypt = confJson.get("encrypt");

							// && binds tighter than ||, so this reads as: the string "1", or the
							// integer 1.
							if (encrypt instanceof String
									&& ((String) encrypt).equals("1") || encrypt instanceof Integer
									&& ((Integer) encrypt).intValue() == 1) {
								composite.setCached(true);
							} else if (encrypt instanceof JSONArray) {
								JSONArray jsonArray = (JSONArray) encrypt;
								encryptionlist = new ArrayList<String>();
								for (int i = 0; i < jsonArray.length(); i++) {
									encryptionlist.add(jsonArray.getString(i));
								}
							}

						}

						if (confJson.has("desc")) {
							composite.children = new HashMap<String, RequestConfig>();
							JSONObject descJson = confJson.getJSONObject("desc");
							Iterator<?> iter = descJson.keys();
							LeafNode item;
							while (iter.hasNext()) {
								item = new LeafNode();
								item.setUrl((String) iter.next());
								item.setTitle(node.getTitle());
								item.setSummary(descJson.getString(item.getUrl()));

								if (composite.isCached()
										|| (encryptionlist != null && encryptionlist
												.contains(item.getUrl()) == true)) {
									item.setCached(true);
								}
								composite.children.put(item.getUrl(), item);
							}
						}
					} else if (node instanceof LeafNode) {
						LeafNode leaf = (LeafNode) node;
						if (confJson.has("encrypt")) {
							Object encrypt = confJson.get("encrypt");
							if (encrypt instanceof String
									&& ((String) encrypt).equals("1") || encrypt instanceof Integer
									&& ((Integer) encrypt).intValue() == 1) {
								leaf.setCached(true);
							}
						}
					}
					totalCount++;
					resourceMap.put(name, node);
				}
			}


			// Each path listed in "deleted" becomes a bare RequestConfig in a freshly created
			// retryList.
			if (offlineJson.has("deleted")) {
				retryList = new ArrayList<RequestConfig>();
				resourceArray = offlineJson.getJSONArray("deleted");
				for (int i = 0; i < resourceArray.length(); i++) {
					retryList.add(new RequestConfig(resourceArray
							.getString(i)));
				}
			}
		} catch (JSONException e) {
			Utils.printException(e);
		}
	}

}
