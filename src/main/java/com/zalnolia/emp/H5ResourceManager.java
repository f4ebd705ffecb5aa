/*
 * Manages H5 offline resources on top of the plug-in manager. The "h5" section of the offline JSON
 * becomes h5Items, a table of NamedSpec keyed by url. Items are downloaded, saved under FILEROOT +
 * h5Dir2, and recorded both in cacheManager's h5 store and in the H5 descriptor. On each read the
 * file's SHA1 is checked against its recorded rev, with bundled resources as a fallback, and a
 * mismatch deletes the record so the item is fetched again. Lifecycle hooks clear the H5 cache
 * when preloading starts and ends, rebuild h5Items in release, download them in processPending,
 * and save the "s" value only when the offline JSON has no "l" section.
 */
package com.zalnolia.emp;

import android.app.Activity;

import com.zalnolia.emp.data.FileManager;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.security.adapter.HMacAdapter;
import com.zalnolia.emp.tool.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * h5资源管理类，管理h5资源包的文件列表
 */
public class H5ResourceManager extends PlugInResourceManager {

	/** h5离线包内的资源集合 */
	protected Hashtable h5Items;

	/** h5 延迟加载*/
	protected List deferredItems;
	
	/** h5存放的根目录 */
	protected String h5Dir2 = "h5-resources/";

	/** h5的实体*/
	protected H5DescriptorConfig h5Storage;
	
	public H5ResourceManager(){
	}
	
	/**
	 * Same setup as the plug-in constructor, except that the descriptor is an H5DescriptorConfig,
	 * which serves as both h5Storage and offlineConfig.
	 */
	public H5ResourceManager(Activity activity, EMPRender render) {
		init(activity, render);
		h5Storage = new H5DescriptorConfig(activity, cacheManager);
		offlineConfig = h5Storage;
	}

	/**
	 * 获取此资源的Rev
	 * 
	 * @param url
	 * @return 资源的Rev
	 */
	private String getPlugInRedirect(String url) {
		// An empty url gives "". The rev comes from the cached "h5" object in the descriptor, and
		// only when the url is not found there from cacheManager's h5 store. A missing "r" is
		// swallowed, so the result stays "".
		String redirect = "";
		if (!Utils.isEmpty(url)) {
			JSONObject entryObj = h5Storage.getCachedObject("h5");
			JSONObject rev = OfflineUtils.findNestedObject(entryObj, url);
			if (rev != null) {
				try {
					redirect = rev.getString("r");
				} catch (JSONException e) {
				}
			} else {
				redirect = cacheManager.getRev(url, cacheManager.h5Store);
			}
		}
		return redirect;
	}

	/**
	 * 将Obj转换为H5资源集合
	 * 
	 * @param obj
	 * @return H5资源集合
	 */
	private Hashtable parseResourceSet(JSONObject obj) {
		// Returns null when obj has no "h5"; only object values become items. Field mapping: r to
		// summary, n to footer, u==1 to enabled3, e==1 to cached, mime to name. A JSONException
		// ends the loop and returns the table filled so far; for example, a non-numeric "u" drops
		// that entry and every one after it.
		Hashtable h5Set = null;
		// 初始化h5的资源集合
		if (obj != null && obj.has("h5")) {
			h5Set = new Hashtable();
			try {
				obj = obj.getJSONObject("h5");
				Iterator it = obj.keys();
				while (it.hasNext()) {
					String key = (String) it.next();
					if (obj.get(key) instanceof JSONObject) {
						JSONObject value = obj.getJSONObject(key);
						NamedSpec plugInNode = new NamedSpec();
						plugInNode.setTitle("h5");
						plugInNode.setUrl(key);
						if (value.has("r")) {
							plugInNode.setSummary(value.getString("r"));
						}
						if (value.has("n")) {
							plugInNode.setFooter(value.getString("n"));
						}
						if (value.has("u")) {
							if (value.getInt("u") == 1) {
								plugInNode.setEnabled3(true);
							}
						}
						if (value.has("e")) {
							if (value.getInt("e") == 1) {
								plugInNode.setCached(true);
							}
						}
						if (value.has("mime")) {
							plugInNode.setName(value.getString("mime"));
						}
						// totalCount is the denominator passed to onProgress in processPending.
						totalCount++;
						h5Set.put(plugInNode.getUrl(), plugInNode);
					}
				}
			} catch (JSONException e) {
				Utils.printException(e);
			}
		}
		return h5Set;
	}

	/**
	 * 获取h5资源在本地存放的路径，路径不在h5目录内时返回null
	 * 
	 * @param url
	 * @return 文件路径
	 */
	private String resolveH5Path(String url) {
		if (url == null) {
			return null;
		}
		// Confines urls to the h5 directory by comparing canonical paths with a separator
		// appended. With base ".../h5-resources/" and url "a/b.js", the canonical path starts with
		// basePath + "/", so the plain concatenated path is returned. A url such as "../x" or ""
		// resolves outside that prefix and gives null.
		String base = FileManager.FILEROOT.concat(h5Dir2);
		String path = base.concat(url);
		try {
			String basePath = new File(base).getCanonicalPath();
			String filePath = new File(path).getCanonicalPath();
			if (filePath.startsWith(basePath + File.separator)) {
				return path;
			}
		} catch (IOException e) {
			Utils.printException(e);
		}
		return null;
	}

	/**
	 * 保存H5的文件，并进行记录
	 * 
	 * @param data
	 * @param nodeSpec
	 */
	private void saveH5File(byte[] data, NamedSpec nodeSpec) {
		if(data != null && nodeSpec != null){
			String path = resolveH5Path(nodeSpec.getUrl());
			if (path == null) {
				return;
			}
			// The node's cached flag goes in as saveFile's third argument. It is stored with the
			// record and later read back by getFlag as readFile's encrypted argument.
			FileManager.saveFile(path,
					data, nodeSpec.isCached());
			// The store entry and the descriptor rev are written after the file, and the
			// descriptor is saved after every single file.
			cacheManager.putWithMime(nodeSpec.getUrl(), nodeSpec.getSummary(), Boolean.valueOf(nodeSpec.isCached()), nodeSpec.getFooter(), nodeSpec.getName(), cacheManager.h5Store);
			h5Storage.putH5Field(nodeSpec.getUrl(), nodeSpec.getSummary());
			h5Storage.saveH5Desc();
		}
	}
	
	/**
	 * 判断h5资源是否存在且Rev正确
	 * @param nodeSpec
	 * @param checklocal
	 * @return
	 */
	private boolean verifyH5Item(NamedSpec nodeSpec, boolean checklocal) {
		// Returns false for a null or empty url, or when loadH5File yields no verified bytes.
		// checklocal picks the rev from the descriptor (with a store fallback) instead of straight
		// from the h5 store.
		boolean isUpdate = true;
		if (nodeSpec == null || Utils.isEmpty(nodeSpec.getUrl())) {
			isUpdate = false;
		} else {
			String redirect = checklocal ? getPlugInRedirect(nodeSpec.getUrl()) : cacheManager.getRev(nodeSpec.getUrl(), cacheManager.h5Store);
			Object[] fileData = loadH5File(nodeSpec, redirect);
			// fileData is null when the rev is empty.
			if (fileData == null || fileData[1] == null) {
				isUpdate = false;
			}
		}
		return isUpdate;
	}

	/**
	 * 加载h5资源数据，并校验其SHA1
	 * 
	 * @param node
	 * @param redirect
	 * @return 文件路径与文件数据
	 */
	private Object[] loadH5File(NamedSpec node, String redirect) {
		Object[] fileData = null;
		if (node != null && !Utils.isEmpty(node.getUrl()) && !Utils.isEmpty(redirect)) {
			boolean encrypted = cacheManager.getFlag(node.getUrl(), cacheManager.h5Store);
			String filePath = resolveH5Path(node.getUrl());
			// A rejected path leaves fileBytes null, which sends the lookup to the bundled copy.
			byte[] fileBytes = filePath == null ? null : FileManager.readFile(filePath, encrypted);
			// 判断通过Offline更新的最新的此文件存不存在
			if (fileBytes == null) {
				// 判断内置的离线文件存不存在
				Object[] bundleData = readBundledResource(node);
				if (bundleData != null && bundleData[1] != null) {
					filePath = (String)bundleData[0];
					fileBytes = (byte[])bundleData[1];
				} 
			}
			// 校验文件的SHA1是否与rev一致
			String md5 = HMacAdapter.getSHA1(fileBytes);
			// The check runs on bundled bytes as well, so a bundled file whose SHA1 differs from
			// the rev also counts as stale.
			if (!Utils.compare(md5, redirect)) {
				//不是最新需要置为空，进行更新
				isCached((RequestConfig) node);
				fileBytes = null;
			}
			// filePath may be the bundled path; null bytes tell callers the item is not current.
			fileData = new Object[] { filePath, fileBytes };
		}
		return fileData;
	}

	@Override
	public RequestConfig getResource(String key, String allpath, int adress) {
		RequestConfig value = null;
		// Address 3 is served only from h5Items and gives null for unknown keys; every other
		// address goes to the parent.
		if(adress == 3){
			if(h5Items != null && !h5Items.isEmpty() && h5Items.containsKey(key)){
				value = (NamedSpec) h5Items.get(key);
			}
		} else {
			value = super.getResource(key, allpath, adress);
		}
		return value;
	}
	
	@Override
	protected void onStart(float percentage) {
		super.onStart(percentage);
		// Starting an update wipes the H5 files, the store and the descriptor, and saves the
		// emptied descriptor.
		clearH5Cache(true);
	}
	
	@Override
	protected void onPreloadComplete(float percentage, float hashTime,
			JSONObject offlineJson) {
		super.onPreloadComplete(percentage, hashTime, offlineJson);
		if(offlineJson != null){
			// 保存H5的资源Rev
			if(offlineJson.has("h5")){
				try {
					JSONObject h5Obj = offlineJson.getJSONObject("h5");
					// Works on a copy: each object entry is replaced by its rev string, while
					// non-object keys such as "s" stay. For example,
					// {"a.js":{"r":"x","n":"y"},"s":"z"} stores a.js as {"rev":"x","n":"y"} and
					// leaves the descriptor as {"a.js":"x","s":"z"}.
					JSONObject h5Store = new JSONObject(h5Obj.toString());
					Map desProperties = new HashMap();
					StringBuffer temp = new StringBuffer();
					Iterator it = h5Obj.keys();
					while (it.hasNext()) {
						String key = (String) it.next();
						if(h5Obj.get(key) instanceof JSONObject){
							JSONObject zipValue = h5Obj.getJSONObject(key);
							// The buffer is reused for each entry, so it must be reset before
							// building the next value.
							temp.setLength(0);
							// An entry without "r" throws and aborts the whole loop before
							// anything is stored.
							temp.append("{\"rev\":").append(JSONObject.quote(zipValue.getString("r")));
							if (zipValue.has("n")) {
								temp.append(",\"n\":").append(JSONObject.quote(zipValue.getString("n")));
							}
							if (zipValue.has("mime")) {
								temp.append(",\"mime\":").append(JSONObject.quote(zipValue.getString("mime")));
							}
							temp.append("}");
							desProperties.put(key, temp.toString());
							h5Store.put(key, zipValue.getString("r"));
						}
					}
					h5Storage.setH5Desc(h5Store);
					cacheManager.putAll(desProperties, cacheManager.h5Store);
					desProperties.clear();
					// "s" is written to the client descriptor only when there is no "l" section; a
					// missing "s" throws into the catch.
					if(!offlineJson.has("l")){
						offlineConfig.putClientValue("s", h5Store.getString("s"));
						offlineConfig.saveClientDesc();
					}
					Utils.printLog("Offline==", "预置h5资源 h5.desc "+h5Store.toString());
				} catch (JSONException e) {
					Utils.printException(e);
				}
			}
			// Saved even when the JSON has no "h5" section.
			h5Storage.saveH5Desc();
		}
	}
	
	@Override
	public void removeEntry(String entryId) {
		// Copies the new "h5" section into the descriptor's cached object, which getPlugInRedirect
		// reads first. When promptState is -1 and there is no "l" section, "s" is also saved.
		super.removeEntry(entryId);
		try {
			if (offlineJson != null && offlineJson.has("h5")) {
				((H5DescriptorConfig)offlineConfig).putCachedObject("h5", offlineJson.getJSONObject("h5"));
			}
			if(promptState == -1 && ! offlineJson.has("l")){
				if(offlineJson.has("h5")){
					offlineConfig.putClientValue("s", offlineJson.getJSONObject("h5").getString("s"));
					offlineConfig.saveClientDesc();
				}
			}
		} catch (JSONException e) {
			Utils.printException(e);
		}
	}
	
	@Override
	public boolean isEntryValid(NamedSpec entry) {
		// Checks against the descriptor revs (checklocal true).
		return verifyH5Item(entry, true);
	}

	@Override
	public boolean contains(NamedSpec nodeSpec) {
		// Checks against the revs in cacheManager's h5 store only.
		boolean value = verifyH5Item(nodeSpec, false);
		return value;
	}

	@Override
	public boolean isCached(RequestConfig node) {
		boolean value = false;
		if(node instanceof NamedSpec){
			// Returns true only when the url is a descriptor key. It then removes that key and the
			// client "s", saves the descriptor, and deletes the store entry and the file.
			if(h5Storage.hasH5Key(node.getUrl())){
				h5Storage.removeH5Key(node.getUrl());
				h5Storage.removeClientKey("s");
				h5Storage.saveH5Desc();
				value = true;
				//删除H5的数据
				cacheManager.removeFrom(node.getUrl(), cacheManager.h5Store);
				String path = resolveH5Path(node.getUrl());
				if (path != null) {
					FileManager.deleteFile(path);
				}
			}
		} else {
			value = super.isCached(node);
		}
		return value;
	}
	
	@Override
	public Object[] loadResourceData(RequestConfig node) {
		Object[] data = null;
		if (node == null) {

		} else if (node instanceof NamedSpec) {
			// The rev comes straight from the h5 store, not from the descriptor's cached object.
			String redirect = cacheManager.getRev(node.getUrl(), cacheManager.h5Store);
			data = loadH5File((NamedSpec)node, redirect);
		} else {
			data = super.loadResourceData(node);
		}
		return data;
	}
	
	@Override
	protected void onPreloadFinished(float percentage, float hashTime,
			JSONObject offlineJson) {
		super.onPreloadFinished(percentage, hashTime, offlineJson);
		// Clears the files and store and resets the in-memory descriptor without saving it, so the
		// descriptor already on disk is left.
		clearH5Cache(false);
	}
	
	protected void clearH5Cache(boolean delFile) {
		// Deletes the whole h5Dir2 directory, not single files.
		FileManager.deleteFile(FileManager.FILEROOT.concat(h5Dir2));
		cacheManager.clearStore(cacheManager.h5Store);
		h5Storage.setH5Desc(new JSONObject());
		if(delFile){
			h5Storage.saveH5Desc();
		}
	}
	
	@Override
	public byte[] loadNodeBytes(RequestConfig node) {
		byte[] data = null;
		if (node == null) {

		} else if (node.getPriority() == 3 || node instanceof NamedSpec) {
			// Runs for priority-3 nodes and for every NamedSpec; other nodes go to the parent.
			OfflineLoader downloader = OfflineLoader.create(this, channelName, downloadMode);
			if (downloader != null) {
				try {
					data = downloadResource(downloader, node);
					if (data != null) {
						if(pendingResources != null){
							RequestConfig pending = (RequestConfig) pendingResources.get(node.getUrl());
							if(pending != null){
								// Disables the matching pending entry so it is not handled again
								// as pending.
								pending.setEnabled(false);
							}
						}
						updatedCount++;
						h5Items.remove(node.getUrl());
						this.saveH5File(data, (NamedSpec)node);
					} else {
						// On failure the node goes to failedList, which onDownloadFinished checks
						// before saving "s".
						failedList.add(node);
					}
				} catch (Exception e) {
					Utils.printException(e);
				} finally {
					if(downloader != null){
						// Resets the downloader whether or not the download succeeded.
						downloader.init();
					}
				}
			}
		} else {
			data = super.loadNodeBytes(node);
		}
		return data;
	}
	
	@Override
	protected void processPending(HashMap params) {
		super.processPending(params);
		if(h5Items != null && !h5Items.isEmpty()){
			// Iterates over a copy so that removing items from h5Items inside the loop does not
			// disturb the iteration.
			pendingResources = new Hashtable(h5Items);
			Set entrySet = pendingResources.entrySet();
			Iterator it = entrySet.iterator();
			while (it.hasNext()) {
				Map.Entry item = (Map.Entry) it.next();
				NamedSpec nodeValue = (NamedSpec)item.getValue();
				nodeValue.setExtras(params);
				// Uses the downloader field rather than creating one; each item first gets params
				// as its extras.
				byte[] data = downloadResource(downloader, nodeValue);
				if (data != null) {
					saveH5File(data, nodeValue);
				} else {
					failedList.add(nodeValue);
				}
				// Counted even on failure, so progress reaches totalCount once every item has been
				// tried.
				updatedCount++;
				h5Items.remove(nodeValue.getUrl());
				if(progressListener != null){
					progressListener.onProgress(updatedCount, totalCount);
				}
			}
			// Nulled so loadNodeBytes no longer finds pending entries.
			pendingResources.clear();
			pendingResources = null;
		}
	}
	
	@Override
	protected void release() {
		super.release();
		try {
			if (offlineJson != null && offlineJson.has("h5")) {
				h5Items = new Hashtable();
				// Replaces the empty table straight away with one parsed from the "h5" section;
				// without that section h5Items keeps its old value.
				h5Items = parseResourceSet(new JSONObject().put("h5", offlineJson.getJSONObject("h5")));
			}
		} catch (JSONException e) {
			Utils.printException(e);
		}
	}
	
	@Override
	protected void onDownloadFinished() {
		// "s" is saved only when every download succeeded and there is no "l" section; the parent
		// runs afterwards in every case.
		if(failedList.isEmpty()){
			try {
				if (!offlineJson.has("l")) {
					if(offlineJson.has("h5")){
						offlineConfig.putClientValue("s", offlineJson.getJSONObject("h5").getString("s"));
						offlineConfig.saveClientDesc();
					}
				}
			} catch (JSONException e) {
				Utils.printException(e);
			}
		}
		
		super.onDownloadFinished();
	}
	
	@Override
	protected void retryPendingResources() {
		super.retryPendingResources();
		if(deferredItems != null && !deferredItems.isEmpty()){
			for (int i = 0; i < deferredItems.size(); i++) {
				// Each deferred item passes through isCached, which deletes its stored H5 record
				// and file if the descriptor lists it.
				isCached((RequestConfig) deferredItems.get(i));
			}
		}
	}
	
	@Override
	public void parseDownloadList() {
		super.parseDownloadList();
		try {
			// 读取延迟加载列表
			if (offlineJson != null && offlineJson.has("h5_d")) {
				deferredItems = new ArrayList();
				JSONArray h5DownloadLst = offlineJson
						.getJSONArray("h5_d");
				for (int i = 0; i < h5DownloadLst.length(); i++) {
					Object downloadNode = h5DownloadLst.get(i);
					if (downloadNode instanceof String) {
						NamedSpec nodeSpec = new NamedSpec((String) downloadNode);
						deferredItems.add(nodeSpec);
					}
				}
			}
		} catch (JSONException e1) {
			Utils.printException(e1);
		}
	}
}
