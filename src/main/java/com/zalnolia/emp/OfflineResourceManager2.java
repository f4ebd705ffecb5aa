/*
 * Extends the offline resource manager so that each downloaded resource is recorded in JSON
 * descriptors held by offlineConfig: priority 1 resources go to the client descriptor and priority
 * 2 resources to the option descriptor. countItems posts both descriptor hashes and keeps the
 * numeric reply in hashResult, which buildUpdateRequestBody later sends as hash_res. release turns
 * the update reply in offlineJson into resourceMap (from "l") and retryList (from "d"), and counts
 * totalCount along the way. As each file or zip entry is saved, the matching descriptor entry is
 * written and the descriptor is saved at once. Preload replies go through pruneDescriptor, which
 * flattens descriptors and fills the cacheManager stores.
 */
package com.zalnolia.emp;

import android.app.Activity;

import com.zalnolia.emp.data.FileManager;
import com.zalnolia.emp.net.CryptoHttpManager;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.render.EMPThreadPool;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.EMPTips;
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

public class OfflineResourceManager2 extends OfflineResourceManager {

	// 向服务器请求资源时附带的hash_res参数
	protected int hashResult = -1;

	/**
	 * Neither calls init nor creates offlineConfig here.
	 */
	public OfflineResourceManager2() {
		super();
	}

	public OfflineResourceManager2(Activity context_, EMPRender render_) {
		// init runs before offlineConfig is built, and the config is then given the context and
		// the inherited cacheManager.
		init(context_, render_);
		offlineConfig = new ZipDescriptorConfig(context_, cacheManager);
	}

	/**
	 * Builds a url-to-node table from one group object, titling each node with the group key;
	 * values that are not JSON objects are skipped. "r" becomes the summary and "n" the footer.
	 * Keys ending in .zip become CompositeNode and all others LeafNode. Each node adds to
	 * totalCount. Returns null for a null object; a JSONException is logged and the entries parsed
	 * so far are returned.
	 */
	private Hashtable parseResourceTable(String key_, JSONObject jsonObject_) {
		Hashtable table = null;
		if (null != jsonObject_) {
			table = new Hashtable();
			try {
				Iterator it_ = jsonObject_.keys();
				RequestConfig resourceNode;
				while (it_.hasNext()) {
					String tmpKey_ = (String) it_.next();
					if (jsonObject_.get(tmpKey_) instanceof JSONObject) {
						JSONObject tmp_ = jsonObject_.getJSONObject(tmpKey_);
						// 区分文件资源和zip资源
						if (tmpKey_.endsWith(".zip")) {
							resourceNode = new CompositeNode();
						} else {
							resourceNode = new LeafNode();
						}
						if (!Utils.isEmpty(key_)) {
							resourceNode.setTitle(key_);
						}
						resourceNode.setUrl(tmpKey_);
						// 获取版本信息
						if (tmp_.has("r")) {
							resourceNode.setSummary(tmp_.getString("r"));
						}
						// 获取name
						if (tmp_.has("n")) {
							resourceNode.setFooter(tmp_.getString("n"));
						}
						if (resourceNode instanceof CompositeNode) {
							List nodes = null;
							CompositeNode zipNode = (CompositeNode) resourceNode;
							if (tmp_.has("e")) {
								// An "e" of 1 marks the whole zip cached, while an array of "e"
								// lists only the child paths that are cached.
								if (tmp_.get("e") instanceof Integer && tmp_.getInt("e") == 1) {
									zipNode.setCached(true);
								} else if (tmp_.get("e") instanceof JSONArray) {
									nodes = new ArrayList();
									JSONArray array = tmp_.getJSONArray("e");
									for (int i = 0; i < array.length(); i++) {
										nodes.add(array.getString(i));
									}
								}
							}
							if (tmp_.has("a") && tmp_.getInt("a") == 0) {
								zipNode.setEnabled2(false);
							}
							// 获取zip解压缩后的每个文件信息
							if (tmp_.has("c")) {
								zipNode.children = new HashMap();
								if (tmp_.has("c")) {
									JSONObject childs = tmp_.getJSONObject("c");
									Iterator keys = childs.keys();
									while (keys.hasNext()) {
										LeafNode node = new LeafNode();
										node.setUrl((String) keys.next());
										// The child title is the group plus the zip name without
										// its four-character ".zip" suffix, so group "main" and
										// url "home.zip" give "main/home".
										node.setTitle(resourceNode.getTitle() + "/" + resourceNode.getUrl().substring(0, resourceNode.getUrl().length() - 4));
										JSONObject object = tmp_.getJSONObject("c")
												.getJSONObject(node.getUrl());
										node.setSummary(object.getString("r"));
										if (object.has("u") && object.getInt("u") == 1) {
											node.setEnabled3(true);
										}
										// && binds tighter than ||, so a child is cached when the
										// whole zip is cached or when the child is listed in the
										// "e" array.
										if (zipNode.isCached() || nodes != null
												&& !nodes.isEmpty() && nodes.contains(node.getUrl())) {
											node.setCached(true);
										}
										zipNode.children.put(node.getUrl(), node);
									}
								}
							}
							// An enabled zip counts as one item; otherwise each child counts, so a
							// disabled zip with 3 children adds 3.
							if (zipNode.getEnabled()) {
								// 整个zip资源计为一项
								totalCount++;
							} else {
								// 按子资源的个数计数
								totalCount += zipNode.children.size();
							}
						} else if (resourceNode instanceof LeafNode) {
							LeafNode fileNode = (LeafNode) resourceNode;
							if (tmp_.has("u") && tmp_.getInt("u") == 1) {
								fileNode.setEnabled3(true);
							}
							if (tmp_.has("e") && tmp_.getInt("e") == 1) {
								fileNode.setCached(true);
							}
							totalCount++;
						}
						table.put(resourceNode.getUrl(), resourceNode);
					}
				}
			} catch (JSONException e) {
				Utils.printException(e);
			}
		}
		return table;
	}

	/**
	 * Top-level keys are groups, and their tables are merged into one, so a url that appears in
	 * two groups keeps the later node. Returns null for null input or on a JSONException.
	 */
	private Hashtable parseResourceSet(JSONObject jsonObject_) {
		if (null == jsonObject_) {
			return null;
		}

		Hashtable table = new Hashtable();
		try {
			Iterator it_ = jsonObject_.keys();
			while (it_.hasNext()) {
				String key_ = (String) it_.next();
				if (jsonObject_.get(key_) instanceof JSONObject) {
					// 一级分组
					table.putAll(parseResourceTable(key_, jsonObject_.getJSONObject(key_)));
				}
			}
		} catch (JSONException e) {
			Utils.printException(e);
			table = null;
		}

		return table;
	}

	/**
	 * Rewrites the descriptor in place. A file entry is replaced by its "r" string. A zip entry
	 * keeps its object but loses "e" and "n". For each key it builds a {"rev":...} snippet, adding
	 * "n" when present. File snippets go to singleStore, and zip snippets plus one per child go to
	 * pluginStore. Because the stores are written in finally, whatever was gathered before an
	 * exception is still stored.
	 */
	private JSONObject pruneDescriptor(JSONObject descjson, boolean option) {

		HashMap<String, String> cacheMap = new HashMap<String, String>();
		HashMap<String, String> rootMap = new HashMap<String, String>();

		try {
			StringBuffer sb = new StringBuffer();
			Iterator i = descjson.keys();
			while (i.hasNext()) {
				String key = (String) i.next();
				sb.setLength(0);
				if (descjson.get(key) instanceof JSONObject) {
					JSONObject obj = descjson.getJSONObject(key);
					if (option) {
						if (offlineConfig.hasOptionKey(key)) {
							// The plugin name is the key up to ".zip", so "news.zip" gives "news".
							// Its cache group and plugin directory are deleted before the new
							// option entry replaces the old one.
							String plugin = key.substring(0, key.indexOf(".zip"));
							cacheManager.removeGroup(plugin);
							FileManager.deleteFile(FileManager.FILEROOT
									.concat(plugInDir).concat(plugin));
						}
					}
					sb.append("{\"rev\":" + JSONObject.quote(obj.getString("r")));
					if (obj.has("n"))
						sb.append(",\"n\":" + JSONObject.quote(obj.getString("n")));
					sb.append("}");

					if (key.endsWith(".zip")) {
						rootMap.put(key, sb.toString());
						if (obj.has("c")) {
							JSONObject sub_obj = obj.getJSONObject("c");
							@SuppressWarnings("rawtypes")
							Iterator j = sub_obj.keys();
							while (j.hasNext()) {
								String sub_key = (String) j.next();
								sb.setLength(0);
								// Each child value is read as a plain revision string, not as an
								// object with "r".
								sb.append("{\"rev\":" + JSONObject.quote(sub_obj.getString(sub_key)) + "}");
								rootMap.put(sub_key, sb.toString());
							}
						}
						obj.remove("e");
						obj.remove("n");
						if (option) {
							offlineConfig.putOptionObject(key, obj);
						}
					} else {
						descjson.put(key, obj.getString("r"));
						cacheMap.put(key, sb.toString());
					}
				}
			}
		} catch (Exception e) {
			Utils.printException(e);
		} finally {
			// 处理文件资源的数据结构
			cacheManager.putAll(cacheMap, cacheManager.singleStore);
			// 处理zip资源的数据结构
			cacheManager.putAll(rootMap, cacheManager.pluginStore);
			cacheMap.clear();
			rootMap.clear();
		}

		return descjson;
	}

	/**
	 * Posts the hash body and unescapes the reply. Because the finally block returns, a non-error
	 * reply is always handed to setBasePath and hashResult is returned. An empty reply or one
	 * starting with {"message": gives -1, even when buildHashBody has set hashResult to 3.
	 */
	@Override
	public int countItems(HashMap map_) {

		String response = null;
		try {
			StringBuffer body = buildHashBody(map_);
			Utils.printLog("Offline==", "/ota/resource_hash? body:\n" + body.toString());
			response = (String) new CryptoHttpManager(ctx).sendPostRequest(
					config.getServerUri().concat("/ota/resource_hash?"),
					body.toString(), true,
					"application/json",
					null);
			Utils.printLog("Offline==", "/ota/resource_hash? reply:\n" + response);
			if (!Utils.isEmpty(response)) {
				response = Utils.unescapeHTML(response);
				response = Utils.insteadOfSpecillCharacter(response, true);
			}
		} catch (Exception e) {
			Utils.printException(e);
		} finally {
			if (!Utils.isEmpty(response)) {
				if (response.trim().startsWith("{\"message\":")) {
					Utils.printLog("Offline==",
							"/ota/resource_hash?~~~ 服务器返回错误信息：" + response);
					// The server-error alert is shown only when performance testing is on;
					// otherwise the error is only logged.
					if (EMPConfig.newInstance().isPerfTestOn()) {
						OfflinePerfTest.flush();
						render.alert(null, EMPTips.getOfflinePromptServerError());
					}
				} else {
					setBasePath(response);
					return hashResult;
				}
			}
		}

		return -1;
	}

	/**
	 * For a priority 2 zip, the superclass result is discarded and the node is rebuilt from
	 * optionServerDesc, parsing "e" and "c" the same way as parseResourceTable. If no group
	 * contains zipPath, the title stays itemPath and the lookup uses it as the group name. A
	 * JSONException leaves a partly filled node.
	 */
	@Override
	public RequestConfig getResource(String zipPath, String itemPath, int priority) {
		RequestConfig item = super.getResource(zipPath, itemPath, priority);
		if (zipPath.endsWith(".zip") && priority == 2) {
			item = new CompositeNode();
			item.setUrl(zipPath);
			item.setTitle(itemPath);
			try {
				@SuppressWarnings("rawtypes")
				Iterator i = offlineConfig.optionServerDesc.keys();
				while (i.hasNext()) {
					String group = (String) i.next();
					if (offlineConfig.optionServerDesc.get(group) instanceof JSONObject) {
						if (offlineConfig.optionServerDesc.getJSONObject(group)
								.has(zipPath)) {
							item.setTitle(group);
							break;
						}
					}
				}
				JSONObject obj = offlineConfig.optionServerDesc.getJSONObject(
						item.getTitle()).getJSONObject(item.getUrl());
				item.setSummary(obj.getString("r"));
				if (obj.has("n")) {
					item.setFooter(obj.getString("n"));
				}
				JSONArray arr = null;
				List keys = null;
				if (obj.has("e")) {
					if (obj.get("e") instanceof Integer && obj.getInt("e") == 1) {
						item.setCached(true);
					} else if (obj.get("e") instanceof JSONArray) {
						arr = obj.getJSONArray("e");
						keys = new ArrayList();
						for (int j = 0; j < arr.length(); j++) {
							keys.add(arr.getString(j));
						}
					}
				}
				if (obj.has("c")) {
					JSONObject child = obj.getJSONObject("c");
					@SuppressWarnings("rawtypes")
					Iterator j = child.keys();
					((CompositeNode) item).children = new HashMap();
					while (j.hasNext()) {
						LeafNode node = new LeafNode((String) j.next());
						node.setTitle(item.getTitle() + "/"
								+ item.getUrl().substring(0, item.getUrl().length() - 4));
						node.setSummary(child.getJSONObject(node.getUrl()).getString("r"));
						if (child.getJSONObject(node.getUrl()).has("u") && child.getJSONObject(node.getUrl()).getInt("u") == 1) {
							node.setEnabled3(true);
						}
						if (item.isCached() || keys != null
								&& !keys.isEmpty() && keys.contains(node.getUrl())) {
							node.setCached(true);
						}
						((CompositeNode) item).children.put(node.getUrl(), node);
					}
				}
			} catch (JSONException e) {
				Utils.printException(e);
			}
		}
		return item;
	}

	@Override
	public String requestResourceUpdate() {
		// Client and option descriptors are applied before the superclass builds the update
		// request, but only when resources exist.
		if (offlineConfig.hasResources()) {
			offlineConfig.applyClientDesc();
			offlineConfig.applyOptionDesc();
		}
		return super.requestResourceUpdate();
	}

	/**
	 * Returns the revision of itemPath inside its zip in optionServerDesc. The result is an empty
	 * string when itemPath has no "/", when the zip is not found, or when the path is missing. An
	 * empty zipName is derived from itemPath.
	 */
	@Override
	public String resolvePath(String zipName, String itemPath) {
		String res = "";
		if (!Utils.isEmpty(itemPath) && itemPath.contains("/")) {
			if (Utils.isEmpty(zipName)) {
				zipName = OfflineUtils.zipFileName(itemPath);
			}
			JSONObject root = OfflineUtils.findNestedObject(offlineConfig.optionServerDesc, zipName);
			if (root != null) {
				try {
					res = root.getJSONObject("c").getJSONObject(itemPath).getString("r");
				} catch (JSONException e) {
				}
			}
		}
		return res;
	}

	@Override
	public StringBuffer buildUpdateRequestBody(HashMap map_) {

		StringBuffer bodyBuffer = new StringBuffer();
		// Only desc is URI-escaped; hash_res carries the value left by countItems, and the version
		// is cast to int, which drops any fraction.
		bodyBuffer.append("desc=").append(
				Utils.escapeURIComponent(offlineConfig.toJsonString()));
		bodyBuffer.append("&platform=").append(
				Utils.getPlatform().toLowerCase());
		bodyBuffer.append("&resolution=").append(
				Utils.getScreenResolution(ctx));
		bodyBuffer.append("&hash_res=").append(String.valueOf(hashResult));
		bodyBuffer.append("&version=").append((int)config.getOfflineVersion());

		return bodyBuffer;
	}

	@Override
	public void clearAll() {
		// Queues an OfflineUpdateTask at maximum priority on the render's pool rather than
		// clearing anything directly.
		render.runTask(new OfflineUpdateTask(this, EMPThreadPool.MAX_PRIORITY));
	}

	@Override
	protected void onStart(float result_) {
		super.onStart(result_);
		// Descriptors are converted only when the start result is exactly 0.
		if (result_ == 0.0F) {
			offlineConfig.convertDesc(true);
		}
	}

	@Override
	protected void onPreloadComplete(float result_, float errCode_,
			JSONObject jsonObject_) {
		// Only a result of 1 is handled, and onPreloadFinished runs first, which converts
		// descriptors when errCode_ is 0.
		if (result_ == 1.0F) {
			// 通知预置回调已进行
			onPreloadFinished(result_, errCode_, jsonObject_);
			try {
				if (jsonObject_.has("l")) {
					// "l" is copied through a string round trip so that pruning does not alter
					// jsonObject_, whereas "p" below is pruned in place and the caller's object
					// changes.
					JSONObject newobj =
						pruneDescriptor(
							new JSONObject(
								jsonObject_.getJSONObject("l").toString()),
							false);
					offlineConfig.setClientDesc(newobj);
					Utils.printLog("Offline==", "预置必选资源client.desc" + newobj.toString());
				}
				if (jsonObject_.has("o")) {
					offlineConfig.setOptionServerDesc(
						new JSONObject(
							jsonObject_.getJSONObject("o").toString()));
				}
				if (jsonObject_.has("p")) {
					pruneDescriptor(jsonObject_.getJSONObject("p"), true);
					Utils.printLog("Offline==", "预置可选资源option.desc" + offlineConfig.optionDesc.toString());
				}
				offlineConfig.saveClientDesc();
				offlineConfig.saveOptionDesc();
			} catch (JSONException e) {
				Utils.printException(e);
			}
		}
	}

	public void setHashResult(int hashResult) {
		this.hashResult = hashResult;
	}

	@Override
	protected void saveZipEntry(CompositeNode zipNode, LeafNode fileNode, byte[] content) {
		super.saveZipEntry(zipNode, fileNode, content);
		try {
			// Builds {"c":{childPath:revision}}, used when the zip has no descriptor entry yet;
			// otherwise only the child path is set. Priorities other than 1 and 2 are not
			// recorded.
			JSONObject obj = new JSONObject().put("c", new JSONObject().put(fileNode.getUrl(), fileNode.getSummary()));
			// 根据zip资源的优先级来决定存的是可选还是必选资源
			if (zipNode.getPriority() == 1) {
				// 必选资源
				if (!offlineConfig.hasClientKey(zipNode.getUrl())) {
					offlineConfig.putClientObject(zipNode.getUrl(), obj);
				} else {
					offlineConfig.putClientPath(zipNode.getUrl(), "c", fileNode.getUrl(), fileNode.getSummary());
				}
				// 每下载完成一个文件就保存一次client.desc
				offlineConfig.saveClientDesc();
			} else if (zipNode.getPriority() == 2) {
				// 可选资源
				if (!offlineConfig.hasOptionKey(zipNode.getUrl())) {
					offlineConfig.putOptionObject(zipNode.getUrl(), obj);
				} else {
					offlineConfig.putOptionPath(zipNode.getUrl(), "c", fileNode.getUrl(), fileNode.getSummary());
				}
				// 每下载完成一个文件就保存一次option.desc
				offlineConfig.saveOptionDesc();
			}
		} catch (JSONException e) {
			Utils.printException(e);
		}
	}

	@Override
	protected void onZipExtracted(CompositeNode zipNode, boolean result_) {
		try {
			// The zip-level "r" revision is written only on success, so a zip with a failed child
			// keeps its previous revision.
			if (result_) {
				JSONObject obj = new JSONObject().put("r", zipNode.getSummary());
				if (zipNode.getPriority() == 1) {
					// 必选资源
					if (!offlineConfig.hasClientKey(zipNode.getUrl())) {
						offlineConfig.putClientObject(zipNode.getUrl(), obj);
					} else {
						offlineConfig.putClientEntry(zipNode.getUrl(),
								"r", zipNode.getSummary());
					}
					// 等到zip包下载完后才保存client.desc
					offlineConfig.saveClientDesc();
				} else if (zipNode.getPriority() == 2) {
					// 可选资源
					if (!offlineConfig.hasOptionKey(zipNode.getUrl())) {
						offlineConfig.putOptionObject(zipNode.getUrl(), obj);
					} else {
						offlineConfig.putOptionEntry(zipNode.getUrl(),
								"r", zipNode.getSummary());
					}
					// 等到zip包下载完后才保存option.desc
					offlineConfig.saveOptionDesc();
				}
			}
		} catch (Exception e) {
			Utils.printException(e);
		}
	}

	@Override
	public void removeEntry(String originator_) {
		super.removeEntry(originator_);
		// 移除下载项后赋予必要参数
		try {
			if (offlineJson != null) {
				// "m" is required; if it is missing, the JSONException skips every later step.
				promptState = offlineJson.getInt("m");
				if (offlineJson.has("h")) {
					channelName = offlineJson.getString("h");
				}
				// The channel is normalised to end in "/", for example "cdn/res" becomes
				// "cdn/res/".
				if (!Utils.isEmpty(channelName)) {
					if (!channelName.endsWith("/")) {
						channelName = channelName + "/";
					}
				}
				if (offlineJson.has("t")) {
					downloadMode = offlineJson.getInt("t");
				}
				if (offlineJson.has("o")) {
					JSONObject subObj = new JSONObject(offlineJson
							.getJSONObject("o").toString());
					// The channel and download mode are copied into the stored option server
					// descriptor, so readNodeData can recover them from "h" and "t" later.
					subObj.put("h", channelName);
					subObj.put("t", downloadMode);
					offlineConfig.setOptionServerDesc(subObj);
				}
				// The new client summary "s" is stored here only when promptState is -1.
				if (promptState == -1 && offlineJson.has("l")) {
					JSONObject resourceSet = offlineJson
							.getJSONObject("l");
					if (resourceSet.has("s")) {
						offlineConfig.putClientValue("s",
								resourceSet.getString("s"));
						offlineConfig.saveClientDesc();
					}
				}
			}
		} catch (JSONException e) {
			Utils.printException(e);
		}
	}

	@Override
	protected void saveFileResource(byte[] resource, LeafNode fileNode) {
		super.saveFileResource(resource, fileNode);
		// A plain file's revision is stored as a top-level value keyed by its url, in the client
		// or option descriptor according to its priority.
		if (fileNode.getPriority() == 1) {
			// 必选资源
			offlineConfig.putClientValue(fileNode.getUrl(), fileNode.getSummary());
			offlineConfig.saveClientDesc();
		} else if (fileNode.getPriority() == 2) {
			// 可选资源
			offlineConfig.putOptionValue(fileNode.getUrl(),
					fileNode.getSummary());
			offlineConfig.saveOptionDesc();
		}
	}

	@Override
	protected boolean isZipUpToDate(CompositeNode zipNode, OfflineLoader task) {
		boolean result_ = true;
		if (zipNode.children != null && !zipNode.children.isEmpty()) {
			try {
				// Iterating over a copy lets the loop remove children from the node held in
				// resourceMap, which may be this same zipNode.
				Map keys = new Hashtable(zipNode.children);
				Iterator i = keys.keySet().iterator();
				while (i.hasNext()) {
					LeafNode node = (LeafNode) keys.get(i
							.next());
					if (node.isEnabled()) {
						byte[] data = downloadResource(task, node);
						if (null != data) {
							// 保存下载后的zip资源
							saveZipEntry(zipNode, node, data);
							OfflinePerfTest.writeInfo("下载成功", node.getTitle() + "/" + node.getUrl());
						} else {
							// 处理子资源下载失败的情况
							result_ = false;
							OfflinePerfTest.writeInfo("下载失败", node.getTitle() + "/" + node.getUrl());
						}
					}
					// Every child counts toward updatedCount and is removed whether it was
					// enabled, downloaded or failed.
					updatedCount++;
					// 每次处理完一条资源都要重新从容器中移除
					((CompositeNode) resourceMap.get(zipNode.getUrl())).children.remove(node.getUrl());
				}
				keys.clear();
				onZipExtracted(zipNode, result_);
			} catch (Exception e) {
				Utils.printException(e);
			}
		}
		return result_;
	}

	@Override
	public boolean isCached(RequestConfig item) {
		boolean isCached = super.isCached(item);
		if (item.getPriority() == 1) {
			// 如果是必选资源需要做如下处理
			if (item instanceof CompositeNode && ((CompositeNode) item).children != null) {
				CompositeNode zip = (CompositeNode) item;
				if (!zip.children.isEmpty()) {
					Iterator i = zip.children.keySet()
							.iterator();
					while (i.hasNext()) {
						// 判断每个zip中的子资源是否有效
						isCached = deleteZipResource(zip.getUrl(), (String) i
								.next());
					}
				}
			}
			// 最后别忘了注销s
			offlineConfig.removeClientKey("s");
			offlineConfig.saveClientDesc();
		}
		return isCached;
	}

	@Override
	protected boolean deleteZipResource(String zipName, String path) {
		boolean isCached = true;
		boolean superResult = super.deleteZipResource(zipName, path);
		// desc中存在该资源时，删除相关资源信息以便重新更新这些文件
		try {
			if (offlineConfig.clientDesc.has(zipName)
					&& offlineConfig.clientDesc.getJSONObject(zipName).has("c")
					&& offlineConfig.clientDesc.getJSONObject(zipName).getJSONObject(
							"c").has(path)) {
				offlineConfig.putClientEntry(zipName, "r", "");
				offlineConfig.removeClientPath(zipName, "c", path);
				offlineConfig.removeClientKey("s");
				offlineConfig.saveClientDesc();
				return isCached;
			}
			if (offlineConfig.optionDesc.has(zipName)
					&& offlineConfig.optionDesc.getJSONObject(zipName).has("c")
					&& offlineConfig.optionDesc.getJSONObject(zipName).getJSONObject(
							"c").has(path)) {
				offlineConfig.putOptionEntry(zipName, "r", "");
				offlineConfig.removeOptionPath(zipName, "c", path);
				offlineConfig.saveOptionDesc();
				return isCached;
			}
		} catch (JSONException e) {
			Utils.printException(e);
		}
		isCached = superResult;
		return isCached;
	}

	@Override
	public byte[] readNodeData(RequestConfig item) {
		byte[] data = null;
		try {
			// An empty channel falls back to "h" from optionServerDesc, then to the server URI
			// without port.
			if (Utils.isEmpty(channelName)) {
				if (offlineConfig.optionServerDesc.has("h")) {
					channelName = offlineConfig.optionServerDesc.getString("h");
				} else {
					channelName = config.getServerUriNoPort();
				}
			}
			if (!channelName.endsWith("/")) {
				channelName = channelName + "/";
			}
			// A download mode of 0 is treated as unset and is replaced by "t" when present; any
			// exception makes the method return null.
			if (downloadMode == 0
					&& offlineConfig.optionServerDesc.has("t")) {
				downloadMode = offlineConfig.optionServerDesc.getInt("t");
			}
			data = super.readNodeData(item);
		} catch (Exception e) {
			Utils.printException(e);
		}
		return data;
	}

	/**
	 * Values are appended without escaping. A null descriptor string becomes empty, and hashResult
	 * becomes 3 when both strings are empty.
	 */
	public StringBuffer buildHashBody(HashMap map_) {
		String specclientDesc = offlineConfig.getClientString();
		String optionServer = offlineConfig.getOptionServerString();
		if (Utils.isEmpty(specclientDesc) && Utils.isEmpty(optionServer)) {
			hashResult = 3;
		}

		StringBuffer body = new StringBuffer();
		body.append("hash=")
				.append(specclientDesc == null ? "" : specclientDesc);
		body.append("&option_hash=").append(
				optionServer == null ? "" : optionServer);
		body.append("&platform=").append(Utils.getPlatform().toLowerCase());
		body.append("&resolution=").append(
				Utils.getScreenResolution(ctx));

		return body;
	}

	@Override
	protected void onPreloadFinished(float result_, float errCode_,
			JSONObject jsonObject_) {
		super.onPreloadFinished(result_, errCode_, jsonObject_);
		if (errCode_ == 0) {
			offlineConfig.convertDesc(true);
		}
	}

	@Override
	public void setBasePath(String basePath) {
		try {
			if (Utils.isEmpty(basePath)) {
				hashResult = 3;
			} else {
				hashResult = Integer.parseInt(basePath);
			}
		} catch (NumberFormatException e) {
			Utils.printException(e);
		}
	}

	@Override
	public boolean isNodeValid(RequestConfig item) {
		boolean isEmpty = super.isNodeValid(item);
		boolean isZip = item.getUrl().endsWith(".zip");
		String basePath = "";

		int priority = 0;
		JSONObject desc = null;

		try {
			if (isZip) {
				if (offlineConfig.hasClientKey(item.getUrl())) {
					desc = offlineConfig.clientDesc;
				} else if (offlineConfig.hasOptionKey(item.getUrl())) {
					priority = 1;
					desc = offlineConfig.optionDesc;
				}
				if (desc != null) {
					JSONObject obj = desc.getJSONObject(item.getUrl());
					if (obj.has("c")) {
						JSONObject child = obj.getJSONObject("c");

						@SuppressWarnings("rawtypes")
						Iterator i = child.keys();
						while (i.hasNext()) {
							String key = (String) i.next();

							if (priority != 0) {
								basePath = resolvePath(item.getUrl(), key);
							} else {
								basePath = cacheManager.getPluginRev(key);
							}

							Object[] zipFile = getZipResource(new CompositeNode(key),
									basePath, priority == 0);

							// 检测zip文件中的文件是否存在
							if (zipFile == null || zipFile[1] == null) {
								return false;
							}
						}
						return true;
					}
					isEmpty = true;
				}
			}
		} catch (JSONException e) {
			Utils.printException(e);
		}

		return isEmpty;
	}

	public int getHashResult() {
		return hashResult;
	}

	@Override
	protected void release() {

		try {
			// Both counters restart because parsing "l" recounts totalCount from scratch.
			totalCount = 0;
			updatedCount = 0;

			if (offlineJson.has("l")) {
				resourceMap = new Hashtable();
				resourceMap = parseResourceSet(offlineJson.getJSONObject("l"));
			}

			parseDownloadList();
		} catch (JSONException e) {
			Utils.printException(e);
		}

	}

	@Override
	protected void onDownloadFinished() {
		// The client summary "s" from "l" is saved only when no download failed; a missing "l" or
		// "s" is ignored.
		if (this.failedList.isEmpty()) {
			try {
				//保存client资源的新摘要
				JSONObject obj = offlineJson.getJSONObject("l");
				offlineConfig.putClientValue("s", obj.getString("s"));
				offlineConfig.saveClientDesc();
			} catch (JSONException e) {

			}
		}
		super.onDownloadFinished();
	}

	/**
	 * Each object in "d" names one zip by its first key and lists the child paths to fetch; each
	 * string is a plain resource. For example [{"a.zip":["x/1.js"]},"b.js"] gives a zip with one
	 * child plus one file. retryList is replaced only when "d" exists.
	 */
	protected void parseDownloadList() {
		// 下载清单部分
		try {
			if (offlineJson != null && offlineJson.has("d")) {
				retryList = new ArrayList<RequestConfig>();
				JSONArray nodes = offlineJson.getJSONArray("d");
				for (int i = 0; i < nodes.length(); i++) {
					Object item = nodes.get(i);
					if (item instanceof JSONObject) {
						CompositeNode zipItem = new CompositeNode();
						JSONObject obj = (JSONObject) item;
						zipItem.setUrl(obj.keys().next());
						zipItem.children = new HashMap();
						JSONArray urls = obj.getJSONArray(zipItem.getUrl());
						for (int j = 0; j < urls.length(); j++) {
							// 加入此时需要下载的子项
							zipItem.children.put(urls.getString(j), new LeafNode(urls.getString(j)));
						}
						retryList.add(zipItem);
					} else if (item instanceof String) {
						retryList.add(new RequestConfig((String) item));
					}
				}
			}
		} catch (JSONException e) {
			Utils.printException(e);
		}
	}
}
