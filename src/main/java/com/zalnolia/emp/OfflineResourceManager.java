/*
 * Manages offline web resources: single files kept under the offline directory and zip bundles
 * extracted under the plug-in directory, each recorded with its SHA-1 summary in OfflineStorage.
 * An update asks the server's resource_update endpoint for a description. loadParams then runs a
 * DownloadTask, and downloadAll, through processPending, walks resourceMap, downloading,
 * verifying, saving and extracting each node while collecting failures in failedList and reporting
 * progress. Reads go through getZipResource and getFileResource, which fall back to APK assets
 * (AES-decrypted when AesKeys is initialized) and check hashes. init must run before other calls,
 * and offlineConfig, which this class never assigns, must be set before isReady,
 * clearOfflineResources or isCached.
 */
package com.zalnolia.emp;

import android.app.Activity;
import android.app.AlertDialog;

import com.zalnolia.emp.data.AndroidPreferenceDB;
import com.zalnolia.emp.data.FileManager;
import com.zalnolia.emp.net.CryptoHttpManager;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.render.EMPThreadPool;
import com.zalnolia.emp.security.adapter.AESAdapter;
import com.zalnolia.emp.security.adapter.HMacAdapter;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.EMPTips;
import com.zalnolia.emp.tool.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线资源管理器.<br>
 * 提供离线资源的管理及一些基本方法<br>
 * 
 * @see OfflineStore
 */
public class OfflineResourceManager implements OfflineStore {
	/**
	 * Host activity used for HTTP calls, asset reads, the files directory and dialogs; set by
	 * init, so it stays null after the no-argument constructor.
	 */
	public Activity ctx;
	public DescriptorConfig offlineConfig;
	public JSONObject offlineJson;
	public OfflineStorage cacheManager;
	protected EMPRender render;
	/**
	 * Read by showOfflinePrompt: 0 asks for an optional update, 1 for a mandatory one, -1 means
	 * resources are current; the default -2 makes it do nothing.
	 */
	public int promptState = -2;
	/**
	 * Passed with channelName to every OfflineLoader.create call.
	 */
	protected int downloadMode = 0;
	protected int status = -1;
	/**
	 * Nodes still to download, keyed by URL, with zip bundles keyed by their "name.zip" URL;
	 * processPending removes each entry it handles and getResource reads it.
	 */
	protected Hashtable resourceMap;
	/**
	 * Nodes whose download, hash check or extraction failed; handed to updateListener at the end
	 * of downloadAll and emptied by onDownloadFinished.
	 */
	protected List failedList;
	/**
	 * retryPendingResources passes each element to isCached, which removes its record and local
	 * files.
	 */
	protected List retryList;
	/**
	 * 程序是否运行
	 */
	boolean running = true;
	/**
	 * The pair reported through progressListener.onProgress; updatedCount rises once per enabled
	 * node processPending attempts and once per leaf loadNodeBytes saves.
	 */
	protected int updatedCount = 0;
	protected int totalCount = 0;
	/**
	 * zip资源解压目录
	 */
	protected String plugInDir = "plug-in-resources/";
	/**
	 * 单资源目录
	 */
	protected String offlineDir = "offline-resources/";
	/**
	 * 预置配置文件名称
	 */
	protected String offlineJsonName = "offline.json";
	/**
	 * assets中的离线资源根目录 用于直接读取内部资源
	 */
	protected String offlineRootDir = "offline/";
	/**
	 * Computed once from the initializer as "offline/h5/", so assigning offlineRootDir later does
	 * not change it.
	 */
	protected String h5Dir = offlineRootDir + "h5/";

	/**
	 * Receives failedList once per downloadAll run; downloadAll nulls it afterwards, so it must be
	 * registered again before the next run.
	 */
	private OfflineLoader.ResourceListListener updateListener;
	protected OfflineLoader.ProgressListener progressListener;

	protected EMPConfig config;

	protected String channelName;

	/**
	 * Only set while downloadAll runs; processPending downloads through it and it is nulled in
	 * downloadAll's finally block.
	 */
	protected OfflineLoader downloader;

	/**
	 * Shallow copy of resourceMap made by processPending, so its nodes are the same objects as in
	 * resourceMap; loadNodeBytes disables entries here so the loop skips them, and it is null
	 * outside a run.
	 */
	protected Hashtable pendingResources;

	public int getUpdateStatus() {
		// Delegates to countItems with no map, which in this class yields -1.
		return countItems((HashMap) null);
	}

	public OfflineResourceManager() {
	}

	public OfflineResourceManager(Activity acitivy, EMPRender render) {
		init(acitivy, render);
	}

	@Override
	public int countItems(HashMap r) {
		return -1;
	}

	public String requestResourceUpdate() {
		// Passing null makes buildUpdateRequestBody build the body without a preset description
		// map.
		return buildPath(null);
	}

	@Override
	public String buildPath(HashMap offlineJsonMap) {
		// Times the exchange under "parserDesc" so OfflinePerfTest can report it.
		OfflinePerfTest.recordStart("parserDesc");
		String ota = null;
		try {
			StringBuffer requestBody = buildUpdateRequestBody(offlineJsonMap);
			Utils.printLog("Offline==", "/ota/resource_update? body:\n"
					+ requestBody.toString());
			// Posts the body as JSON to the configured server URI plus "/ota/resource_update?".
			ota = (String) new CryptoHttpManager(ctx).sendPostRequest(
					config.getServerUri().concat("/ota/resource_update?"),
					requestBody.toString(), true, "application/json", null);

			Utils.printLog("Offline==", "/ota/resource_update? reply:\n" + ota);

			// HTML entities are unescaped and special characters replaced only for a non-empty
			// reply, so an empty reply is returned as is.
			if (!Utils.isEmpty(ota)) {
				ota = Utils.unescapeHTML(ota);
				ota = Utils.insteadOfSpecillCharacter(ota, true);
			}
		} catch (Exception e) {
			Utils.printException(e);
		} finally {
			// A reply beginning with {"message": is the server's error form and becomes null, so
			// callers see the same result as a failed request; any exception above is only logged.
			if (!Utils.isEmpty(ota)
					&& ota.trim().startsWith("{\"message\":")) {
				Utils.printLog("Offline==",
						"/ota/resource_update? 服务器返回错误信息!!!");
				ota = null;
			}
		}
		OfflinePerfTest.recordDuration("parserDesc");

		return ota;
	}

	/**
	 * 构造OTA url请求的body部分
	 * 
	 * @return StringBuffer
	 */
	public StringBuffer buildUpdateRequestBody(HashMap offlineJsonMap) {
		return null;
	}

	/**
	 * 停止程序
	 */
	public void stopUpdate() {
		// Clears the flag first, then calls clearAll, which does nothing in this class.
		running = false;
		clearAll();
	}

	@Override
	public void clearAll() {

	}

	protected void onStart(float max) {
		// Called by isReady when no preset offline.json exists; wipes every resource listed in the
		// client description and persists the emptied description.
		clearOfflineResources(true);
	}

	protected void onPreloadComplete(float all, float preloaded, JSONObject json) {

	}

	public void init(Activity acitivy, EMPRender render) {
		// Each call replaces failedList and cacheManager, dropping any failures recorded before.
		this.ctx = acitivy;
		this.render = render;
		this.config = EMPConfig.newInstance();
		failedList = new ArrayList();
		cacheManager = new OfflineStorage(acitivy);
	}

	protected void saveZipEntry(CompositeNode compositeNode, LeafNode leafNode,
			byte[] data) {
		// Example: a leaf URL "../x" yields a path whose canonical form leaves the plug-in
		// directory, so the entry is logged and neither written nor recorded.
		String path = FileManager.FILEROOT.concat(plugInDir).concat(leafNode.getUrl());
		if (!isWithinDir(FileManager.FILEROOT.concat(plugInDir), path)) {
			Utils.printLog("Offline==", "资源路径无效: " + leafNode.getUrl());
			return;
		}
		// The file is written first and the plugin store updated with summary, cached flag and
		// footer only afterwards.
		FileManager.saveFile(path, data, leafNode.isCached());
		cacheManager.putPlugin(leafNode.getUrl(), leafNode.getSummary(),
				Boolean.valueOf(leafNode.isCached()), leafNode.getFooter());
	}

	protected void onZipExtracted(CompositeNode compositeNode, boolean success) {
	}

	/**
	 * 判断路径是否位于指定目录之内
	 */
	private static boolean isWithinDir(String baseDir, String path) {
		// Canonical paths resolve ".." and symbolic links; the base gets a trailing separator so a
		// sibling such as "plug-in-resources2/a" does not pass the prefix test, and a path equal
		// to the base itself returns false.
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base
					: base + File.separator);
		} catch (IOException e) {
			// An unresolvable path counts as outside, so callers skip the write.
			return false;
		}
	}

	public void setUpdateListener(OfflineLoader.ResourceListListener lstn) {
		this.updateListener = lstn;
	}

	public void setProgressListener(OfflineLoader.ProgressListener lstn) {
		this.progressListener = lstn;
	}

	@Override
	public void removeEntry(String oriOfflineJson) {
		// Empty input leaves offlineJson unchanged; invalid JSON is logged and also leaves it
		// unchanged.
		if (!Utils.isEmpty(oriOfflineJson)) {
			try {
				offlineJson = new JSONObject(oriOfflineJson);
			} catch (JSONException e) {
				Utils.printException(e);
			}
		}
	}

	@Override
	public void loadParams(HashMap userParams) {
		// The download runs asynchronously on the render's pool at the highest priority, with
		// userParams later passed to each node as extras.
		this.render.runTask(new DownloadTask(this,
				EMPThreadPool.MAX_PRIORITY, userParams));
	}

	protected void clearOfflineResources(boolean removeDb) {
		// 删除旧资源 删除文件及数据库映射
		Iterator<String> keys = offlineConfig.clientDesc.keys();
		List singleFiles = new ArrayList();
		List groupsFiles = new ArrayList();
		while (keys.hasNext()) {
			// Example: "home.zip" becomes group "home" and deletes plug-in-resources/home, while
			// "a.js" deletes offline-resources/a.js; indexOf cuts at the first ".zip", so
			// "a.zip.zip" becomes "a".
			String key = keys.next();

			String path = FileManager.FILEROOT;
			if (key.endsWith(".zip")) {
				key = key.substring(0, key.indexOf(".zip"));

				groupsFiles.add(key);
				path = path.concat(plugInDir).concat(key);
			} else {
				singleFiles.add(key);
				path = path.concat(offlineDir).concat(key);
			}
			FileManager.deleteFile(path);
		}
		cacheManager.removeKeys(singleFiles, cacheManager.singleStore);
		cacheManager.removeGroups(groupsFiles, cacheManager.pluginStore);
		// The in-memory description is always emptied, but it is only persisted when removeDb is
		// true; onStart passes true, onPreloadFinished false.
		offlineConfig.setClientDesc(new JSONObject());

		if (removeDb)
			offlineConfig.saveClientDesc();
	}

	protected void saveFileResource(byte[] data, LeafNode leafNode) {
		// Null data or node is ignored silently, and a URL escaping the offline directory is
		// logged and skipped before anything is written or recorded.
		if (data != null && leafNode != null) {
			String path = FileManager.FILEROOT.concat(offlineDir).concat(
					leafNode.getUrl());
			if (!isWithinDir(FileManager.FILEROOT.concat(offlineDir), path)) {
				Utils.printLog("Offline==", "资源路径无效: " + leafNode.getUrl());
				return;
			}
			FileManager.saveFile(path, data, leafNode.isCached());
			cacheManager.putSingle(leafNode.getUrl(), (Object) leafNode.getSummary(),
					Boolean.valueOf(leafNode.isCached()), leafNode.getFooter());
		}
	}

	@Override
	public boolean isReady() {
		byte[] data = null;
		Utils.printLog("Offline==", "### 预置资源开始处理");
		// Loads stored descriptions only when none are in memory yet, so the scale comparison
		// below uses persisted state.
		if (offlineConfig.clientDesc.length() == 0)
			offlineConfig.loadOfflineDescs();
		try {
			// A missing offline.json is expected and ignored, leaving data null.
			data = FileManager.readAssetFile(ctx, offlineJsonName);
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			Utils.printException(e);
		}
		float logo = offlineConfig.getScale();
		if (data != null && data.length != 0) {
			try {
				// 如果需要解密
				byte[] plain = AesKeys.isInitialized() ? AESAdapter.decrypt(
						data, AesKeys.aesKey, AesKeys.aesIv) : data;
				String json = new String(plain);
				JSONObject tmp = new JSONObject(json);
				float prensent = offlineConfig.scaleOf(tmp);
				// Passes the bundled description's scale and the stored scale to the hook; only
				// this path returns true.
				onPreloadComplete(prensent, logo, tmp);
				AndroidPreferenceDB.ANDROIDDB.putString("client_lastversion",
						Utils.getVersionName(ctx));
				Utils.printLog("Offline==", "### 预置资源处理成功!");
				return true;
			} catch (Exception e) {
				// A decryption or parse failure is logged and returns false without recording
				// client_lastversion.
				Utils.printLog("Offline==", "### 预置资源处理失败.."
						+ offlineJsonName);
				Utils.printException(e);
			}
		} else {
			// Without a preset file the stored resources are cleared and the version is recorded,
			// yet the method still returns false, so false does not by itself mean failure.
			onStart(logo);
			AndroidPreferenceDB.ANDROIDDB.putString("client_lastversion",
					Utils.getVersionName(ctx));
			Utils.printLog("Offline==", "### 预置资源处理成功!");
		}
		return false;
	}

	protected boolean isZipUpToDate(CompositeNode composite,
			OfflineLoader downloader) {
		return false;
	}

	@Override
	public boolean contains(NamedSpec path) {
		return false;
	}

	/**
	 * 如果本地配置或用户配置中存在指定资源的记录，则删除该记录及本地缓存文件
	 * 
	 * @param node
	 * @return 是否删除了本地资源
	 */
	@Override
	public boolean isCached(RequestConfig node) {
		// Only childless composites and leaves can be deleted; a composite with children returns
		// false untouched.
		boolean del = false;
		if (node == null) {
			return del;
		}
		if ((node instanceof CompositeNode)
				&& ((CompositeNode) node).children != null) {
			return del;
		}

		// True for every priority except 2, so priority 1 checks only the client description, 2
		// only the option description, and any other value (such as 0) checks both.
		if (node.getPriority() == 1 || node.getPriority() != 2) {
			boolean hasKey = offlineConfig.hasClientKey(node.getUrl());
			if (hasKey) {
				offlineConfig.removeClientKey(node.getUrl());

				offlineConfig.saveClientDesc();
				del = true;
			}
		}

		if (node.getPriority() == 2 || node.getPriority() != 1) {
			boolean hasOptionKey = offlineConfig.hasOptionKey(node.getUrl());
			if (hasOptionKey) {
				offlineConfig.removeOptionKey(node.getUrl());

				offlineConfig.saveOptionDesc();
				del = true;
			}
		}

		// Files and store entries are removed only when a description record was removed; for
		// "news.zip" the group "news" and the directory plug-in-resources/news are deleted.
		if (del) {
			if (node.getUrl().endsWith(".zip")) {
				int index = node.getUrl().indexOf(".zip");
				String key = node.getUrl().substring(0, index);

				// 清除数据库缓存
				cacheManager.removeGroup(key);
				// 删除文件
				FileManager.deleteFile(FileManager.FILEROOT.concat(plugInDir)
						.concat(key));
			} else {
				cacheManager.removeSingle(node.getUrl());
				// 删除文件
				FileManager.deleteFile(FileManager.FILEROOT.concat(offlineDir)
						.concat(node.getUrl()));
			}

		}
		return del;
	}

	protected boolean deleteZipResource(String title, String key) {
		// The title is unused and the result is always false.
		FileManager.deleteFile(FileManager.FILEROOT.concat(plugInDir).concat(key));
		cacheManager.removePlugin(key);
		return false;
	}

	/**
	 * 解压zip到zip资源目录并将对应的hash存入到数据库中
	 * 
	 * @param zipBytes
	 * @return 解压是否成功
	 */
	protected boolean extractZip(byte[] zipBytes, CompositeNode compositeNode) {
		boolean fileSaveSuccess = true;
		// 用于读取ZIP文件
		ZipInputStream inputStream = null;
		InputStream in = null;
		BufferedInputStream buffIn = null;
		try {
			in = new ByteArrayInputStream(zipBytes);
			buffIn = new BufferedInputStream(in);
			inputStream = new ZipInputStream(buffIn);
			ZipEntry entry = null;
			// Composites with children have every entry checked against its child record; without
			// children no entries are read and only the target directory is created.
			if (compositeNode.children != null) {
				while ((entry = inputStream.getNextEntry()) != null) {
					// Each entry is read completely into memory in 1024-byte chunks before
					// hashing.
					ByteArrayOutputStream arrow = new ByteArrayOutputStream(1024);
					byte[] buf = new byte[1024];
					int num = -1;
					while ((num = inputStream.read(buf)) != -1) {
						arrow.write(buf, 0, num);
					}
					String remoteName = entry.getName().trim();
					byte[] data = arrow.toByteArray();
					arrow.close();
					// Directory entries end with "/" and are skipped, so they need no child
					// record.
					if (!remoteName.endsWith("/") && data != null) {
						String fact = HMacAdapter.getSHA1(data);
						LeafNode leafNode = (LeafNode) compositeNode.children
								.get(remoteName);
						// An entry absent from children or with a mismatched SHA-1 stops
						// extraction and marks failure; entries already saved are left in place.
						if (leafNode != null
								&& Utils.compare(fact, leafNode.getSummary())) {
							saveZipEntry(compositeNode,
									(LeafNode) compositeNode.children
											.get(remoteName), data);
						} else {
							fileSaveSuccess = false;
							break;
						}
					}
				}
			} else {
				// Example: URL "mall.zip" yields the plug-in directory plus "mall" and a trailing
				// separator.
				String path = FileManager.FILEROOT.concat(plugInDir).concat(
						compositeNode.getUrl().substring(0,
								compositeNode.getUrl().indexOf(".zip")))
						+ File.separator;
				if (isWithinDir(FileManager.FILEROOT.concat(plugInDir), path)) {
					FileManager.createPath(path);
				} else {
					fileSaveSuccess = false;
				}
			}
			if (fileSaveSuccess) {
				// On success the bundle's own summary goes to the single store via putSingle,
				// while its entries went to the plugin store.
				cacheManager.putSingle(compositeNode.getUrl(),
						compositeNode.getSummary(),
						Boolean.valueOf(compositeNode.isCached()),
						compositeNode.getFooter());
			}
			onZipExtracted(compositeNode, fileSaveSuccess);
		} catch (IOException e) {
			Utils.printException(e);
		} catch (Exception e) {
			Utils.printException(e);
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (buffIn != null) {
					buffIn.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				Utils.printException(e);
			}
		}
		return fileSaveSuccess;
	}

	protected byte[] downloadResource(OfflineLoader ld, RequestConfig node) {
		byte[] data = null;
		// 无法连接服务器时不再下载
		if (ld.isLoaded()) {
			OfflinePerfTest.writeInfo("无法连接服务器",
					node.getTitle() + "/" + node.getUrl());
			Utils.printLog("Offline==", "无法连接服务器 " + node.getTitle()
					+ "/" + node.getUrl());
		} else {
			try {
				byte[] rvBytes = ld.readNode(node);
				if (rvBytes != null) {
					// A one-byte reply is a server error code, logged as an unsigned value (byte
					// -1 is reported as 255) and never returned as data.
					if (rvBytes.length != 1) {
						// 检验完整性
						if (Utils.compare(HMacAdapter.getSHA1(rvBytes),
								node.getSummary())) {
							OfflinePerfTest.writeInfo("下载成功",
									node.getTitle() + "/" + node.getUrl());
							data = rvBytes;
						} else if (node.canRetry()) {
							// Hash mismatch and null replies retry recursively while canRetry
							// allows, so the retry count is bounded by the node.
							data = downloadResource(ld, node);
						} else {
							OfflinePerfTest.writeInfo("下载失败(校验失败)",
									node.getTitle() + "/" + node.getUrl());
							Utils.printLog("Offline==", "下载失败(哈希值校验): "
									+ node.getTitle() + "/" + node.getUrl());
						}
					} else {
						OfflinePerfTest.writeInfo("下载失败(服务器返回错误信息)",
								node.getTitle() + "/" + node.getUrl());
						((SocketDownloader) ld).logServerError("Offline==",
								rvBytes[0] & 0xff);
					}
				} else if (node.canRetry()) {
					data = downloadResource(ld, node);
				} else {
					OfflinePerfTest.writeInfo("下载失败(网络异常)",
							node.getTitle() + "/" + node.getUrl());
					Utils.printLog("Offline==", "下载失败(网络异常): "
							+ node.getTitle() + "/" + node.getUrl());
				}
			} catch (Exception e) {
				OfflinePerfTest.writeInfo("下载失败(Exception)",
						node.getTitle() + "/" + node.getUrl());
				Utils.printLog("Offline==", "下载失败(Exception): "
						+ node.getTitle() + "/" + node.getUrl());
			}
		}
		return data;
	}

	/**
	 * 从远端读取单一资源的二进制数据 不会检测本地是否已经缓存并且版本一致
	 * 
	 * @param cmd
	 * @return
	 */
	@Override
	public byte[] readNodeData(RequestConfig cmd) {
		byte[] data = null;
		if (cmd == null || Utils.isEmpty(cmd.getUrl())) {
			return data;
		}
		// Forcing priority 2 means a later isCached on this node touches only the option
		// description.
		if (cmd.getPriority() != 2) {
			cmd.setPriority(2);
		}
		OfflineLoader ld = null;

		try {
			ld = OfflineLoader.create(this, channelName, downloadMode);
			if (ld == null) {
				return data;
			}
			data = downloadResource(ld, cmd);
			// Only data longer than one byte is saved; composites are extracted and every other
			// node is cast to LeafNode. The bytes are returned even when saving is rejected.
			if (data != null && data.length > 1) {
				if (cmd instanceof CompositeNode) {
					extractZip(data,
							(CompositeNode) cmd);
				} else
					saveFileResource(data, (LeafNode) cmd);
			}
		} catch (Exception e) {
			Utils.printException(e);
		} finally {
			// The loader is created per call and reset in finally whether or not the download
			// succeeded.
			if (ld != null)
				ld.init();
		}
		return data;
	}

	/**
	 * 获取本地某一个zip资源
	 * 
	 * @param compositeResource
	 * @param expectedHash
	 * @param isDelOnError
	 * @return 路径及数据
	 */
	public Object[] getZipResource(CompositeNode compositeResource,
			String expectedHash, boolean isDelOnError) {
		Object[] request_args = null;
		// An empty URL or expected hash returns null, so a resource with no recorded revision
		// always counts as missing.
		if (compositeResource != null
				&& !Utils.isEmpty(compositeResource.getUrl())
				&& !Utils.isEmpty(expectedHash)) {
			String zipName = compositeResource.getUrl();
			String url = FileManager.FILEROOT.concat(plugInDir).concat(zipName);
			// The extracted file on disk is preferred; the bundled asset is only read when it is
			// absent, and then the returned path points to the asset or its decrypted temp copy.
			byte[] data = FileManager.readFile(url, cacheManager.getPluginFlag(zipName));
			if (data == null) {
				Object[] ret = readBundledResource(compositeResource);
				if (ret != null && ret[1] != null) {
					data = (byte[]) ret[1];
					url = (String) ret[0];
				}
			}
			String localHash = HMacAdapter.getSHA1(data);
			if (!Utils.compare(localHash,
					expectedHash)) {
				// With isDelOnError false, mismatched data is returned as is; with it true, the
				// files and plugin record are deleted and the data nulled.
				if (isDelOnError) {
					deleteZipResource(OfflineUtils.zipFileName(zipName),
							zipName);
					data = null;
				}
			}
			request_args = new Object[] {url, data};
		}
		return request_args;
	}

	public Object[] getFileResource(LeafNode leafResource,
			String expectedHash, boolean isDelOnError) {
		Object[] request_args = null;
		if (leafResource != null
				&& !Utils.isEmpty(leafResource.getUrl())
				&& !Utils.isEmpty(expectedHash)) {
			String url = FileManager.FILEROOT.concat(offlineDir).concat(
					leafResource.getUrl());
			byte[] data = FileManager.readFile(url, cacheManager
					.getSingleFlag(leafResource.getUrl()));
			if (data == null) {
				Object[] ret = readBundledResource(leafResource);
				if (ret != null && ret[1] != null) {
					data = (byte[]) ret[1];
					url = (String) ret[0];
				}
			}
			String hash = HMacAdapter.getSHA1(data);
			if (!Utils.compare(hash, expectedHash)) {
				// Deletion goes through isCached, removing the description record, the
				// single-store entry and the file together.
				if (isDelOnError) {
					isCached(leafResource);
					data = null;
				}
			}
			request_args = new Object[] {url, data};
		}
		return request_args;
	}

	public Object[] loadResourceData(RequestConfig resource) {
		Object[] request_args = null;
		if (resource != null && !Utils.isEmpty(resource.getUrl())) {
			String resourceKey = resource.getUrl();
			// A key containing "/" is a file inside an extracted bundle and is checked against the
			// plugin store; other keys are single files. A hash mismatch always deletes them.
			if (resourceKey.contains("/")) {
				CompositeNode compositeResource = new CompositeNode(resourceKey);
				String sha = cacheManager.getPluginRev(resourceKey);
				request_args = getZipResource(compositeResource, sha,
						true);
			} else {
				LeafNode singleResource = new LeafNode(resourceKey);
				String sha = cacheManager.getSingleRev(resourceKey);
				request_args = getFileResource(singleResource, sha, true);
			}
		}
		return request_args;
	}

	protected void release() {
	}

	public int getDownloadMode() {
		return downloadMode;
	}

	public String resolvePath(String title, String fullPath) {
		return null;
	}

	public String resolveAltPath(String title, String fullPath) {
		return null;
	}

	public RequestConfig getResource(String key, String title, int resourceType) {
		RequestConfig resource = null;
		try {
			// For type 1 an empty or missing resourceMap returns null before the key is examined.
			if (resourceType == 1) {
				if (resourceMap == null || resourceMap.isEmpty()) {
					return resource;
				}
			}
			int index = key.indexOf("/");
			if (index == -1) {
				LeafNode singleResource = new LeafNode(key);
				// Type 1 copies title, summary and enabled state from the matching resourceMap
				// entry when present; otherwise a bare leaf with only the URL is returned.
				if (resourceType == 1) {
					if (resourceMap.containsKey(key)) {
						singleResource.setTitle(((RequestConfig) resourceMap
								.get(key)).getTitle());
						singleResource.setSummary(((RequestConfig) resourceMap
								.get(key)).getSummary());
						singleResource.setEnabled3(((LeafNode) resourceMap
								.get(key)).getEnabled());
					}
				} else if (resourceType == 2
						&& this instanceof OfflineResourceLoader) {
					singleResource.setTitle(title);
					// A missing key or "rev" field throws, is logged, and the method returns null.
					singleResource.setSummary(((OfflineResourceLoader) this).serverConfig
							.getJSONObject(key).getString("rev"));
				}
				return singleResource;
			} else {
				if (resourceType == 1) {
					CompositeNode compositeResource = new CompositeNode();
					// Example: "mall/index.html" gives dirName "mall" and looks up "mall.zip".
					String dirName = key.substring(0, index);
					String zipName = dirName + ".zip";
					if (resourceMap.containsKey(zipName)) {
						CompositeNode resourceCompositeResource = (CompositeNode) resourceMap
								.get(zipName);
						compositeResource.setUrl(zipName);
						compositeResource
								.setTitle(resourceCompositeResource.getTitle());
						compositeResource
								.setEnabled2(resourceCompositeResource
										.getEnabled());
						compositeResource.setCached(resourceCompositeResource
								.isCached());
						compositeResource
								.setFooter(resourceCompositeResource
										.getFooter());
						if (resourceCompositeResource.children
								.containsKey(key)) {
							compositeResource.children = new HashMap();
							LeafNode singleResource = new LeafNode();
							singleResource.setUrl(key);
							// The child leaf's title is the bundle title followed by "/mall/" for
							// this example.
							singleResource.setTitle(compositeResource.getTitle()
									+ "/" + dirName + "/");
							singleResource
									.setSummary(((LeafNode) resourceCompositeResource.children
											.get(key)).getSummary());
							singleResource
									.setEnabled3(((LeafNode) resourceCompositeResource.children
											.get(key)).getEnabled());
							compositeResource.children.put(key, singleResource);
						}
					}
					// Returned even when the zip is absent from resourceMap, in which case it has
					// no URL; keys with "/" and a type other than 1 return null.
					return compositeResource;
				}
			}
		} catch (Exception e) {
			Utils.printException(e);
		}
		return resource;
	}

	public String getResourcePath(String title, String fullPath,
			int resourceType) {
		// An empty title is replaced by the bundle name derived from fullPath; type 2 uses
		// resolvePath, type 1 resolveAltPath, and any other type returns an empty string.
		if (Utils.isEmpty(fullPath)) {
			return null;
		}
		if (Utils.isEmpty(title)) {
			title = OfflineUtils.zipFileName(fullPath);
		}
		String resource = "";
		if (resourceType == 2) {
			resource = resolvePath(title, fullPath);
		} else if (resourceType == 1) {
			resource = resolveAltPath(title, fullPath);
		}
		return resource;
	}

	@Override
	public void flush() {
		// Removes the decrypted media copies readBundledResource wrote; nothing is deleted if none
		// were written.
		if (!Utils.isEmpty(this.tempDir)) {
			FileManager.deleteFile(tempDir);
		}
	}

	protected void onPreloadFinished(float all, float preloaded, JSONObject json) {
		// Clears files and store entries but does not persist the emptied client description.
		clearOfflineResources(false);
	}

	@Override
	public void setBasePath(String url) {
	}

	@Override
	public boolean isEntryValid(NamedSpec path) {
		return false;
	}

	@Override
	public boolean isNodeUpdated(RequestConfig node) {
		return false;
	}

	@Override
	public boolean isNodeValid(RequestConfig node) {
		boolean isValid = true;
		if (node != null && !Utils.isEmpty(node.getUrl())) {
			String url = node.getUrl();
			Object[] ret = null;
			// For bundle entries, an option key on the zip name takes the expected hash from
			// resolvePath and never deletes; otherwise the plugin revision is used and a mismatch
			// deletes. URLs ending ".zip" without "/" leave ret null and are invalid.
			if (url.contains("/")) {
				CompositeNode zipResource = new CompositeNode(url);
				String zipFileName = OfflineUtils.zipFileName(url);
				String key;
				boolean isDelOnError;
				if (this.offlineConfig.hasOptionKey(zipFileName)) {
					key = this.resolvePath(zipFileName, url);
					isDelOnError = false;
				} else {
					key = this.cacheManager.getPluginRev(url);
					isDelOnError = true;
				}
				ret = getZipResource(zipResource, key, isDelOnError);
			} else if (!url.endsWith(".zip")) {
				LeafNode fileResource = new LeafNode(url);
				String key = this.cacheManager.getSingleRev(url);
				ret = getFileResource(fileResource, key, true);
			}

			// Valid means bytes were obtained after the hash check; checking can delete local
			// files as a side effect.
			if (ret == null || ret[1] == null) {
				isValid = false;
			}
		} else {
			isValid = false;
		}

		return isValid;
	}

	@Override
	public byte[] loadNodeBytes(RequestConfig node) {
		OfflineLoader loader = OfflineLoader.create(this, channelName,
				downloadMode);
		byte[] data = null;
		if (loader == null) {
			return data;
		}

		try {
			if (node instanceof CompositeNode
					&& ((CompositeNode) node).children != null
					&& !((CompositeNode) node).children.isEmpty()) {
				// Composite nodes are handled only by OfflineResourceManager2, and only the first
				// child in keySet order is downloaded.
				if (this instanceof OfflineResourceManager2) {
					CompositeNode zipResource = (CompositeNode) node;
					String key = (String) zipResource.children.keySet().iterator().next();
					LeafNode fileResource = (LeafNode) zipResource.children.get(key);
					data = downloadResource(loader, fileResource);

					// Only for a disabled composite is the entry saved or a failure recorded; for
					// an enabled one the bytes are returned without saving.
					if (!zipResource.getEnabled()) {
						if (data != null) {
							if (resourceMap.containsKey(zipResource.getUrl())) {
								CompositeNode resourceCompositeResource = (CompositeNode) resourceMap
										.get(zipResource.getUrl());
								if (resourceCompositeResource.children != null
										&& resourceCompositeResource.children
												.containsKey(key)) {
									if (pendingResources != null) {
										((LeafNode) ((CompositeNode) pendingResources
												.get(node.getUrl()))
												.children.get(key))
												.setEnabled(false);
									}
									// Removing the child shrinks the bundle's pending work, and
									// the bundle itself leaves resourceMap once no children
									// remain.
									resourceCompositeResource.children
											.remove(key);
									// 已经删除完了
									if (resourceCompositeResource.children
											.isEmpty()) {
										resourceMap
												.remove(node.getUrl());
									}
								}
							}
							saveZipEntry(zipResource, fileResource, data);
						} else {
							failedList.add(node);
						}
					}
				} else {
					data = null;
				}
			} else if (node instanceof LeafNode) {
				data = downloadResource(loader, node);
				if (data != null) {
					// Disabling the shared pending node makes processPending skip it, so the leaf
					// is not downloaded twice.
					if (pendingResources != null) {
						RequestConfig pendingNode = (RequestConfig) pendingResources
								.get(node.getUrl());
						if (pendingNode != null)
							pendingNode.setEnabled(false);
					}
					updatedCount++;
					resourceMap.remove(node.getUrl());
					saveFileResource(data, (LeafNode) node);
				} else {
					failedList.add(node);
				}
			} else {
				data = null;
			}
		} catch (Exception e) {
			Utils.printException(e);
		} finally {
			if (loader != null)
				loader.init();
		}
		return data;
	}

	/**
	 * 读取嵌入到apk中的资源数据
	 * 
	 * @param node
	 * @return 资源路径及读取到的数据
	 */
	protected Object[] readBundledResource(RequestConfig node) {
		Object[] request_resource = null;
		if (node == null || Utils.isEmpty(node.getUrl())) {
			return request_resource;
		}

		String fullPath = null;
		if (node instanceof NamedSpec) {
			// Example: URL "a.js" on a NamedSpec node reads "offline/h5/a.js", otherwise
			// "offline/a.js"; an unreadable or empty asset returns null.
			fullPath = this.h5Dir + node.getUrl();
		} else {
			fullPath = this.offlineRootDir + node.getUrl();
		}

		byte[] data = null;
		try {
			data = FileManager.readAssetFile(ctx, fullPath);
		} catch (Exception e) {
		}

		if (data == null || data.length <= 0) {
			return request_resource;
		}

		if (AesKeys.isInitialized()) {
			try {
				data = AESAdapter.decrypt(data, AesKeys.aesKey, AesKeys.aesIv);

				// 音视频、Office和PDF资源解密后存为临时文件
				if (data != null && data.length > 0) {
					String fileType = FileManager.getMIMEType(node.getUrl());
					// Audio, video, PDF and Office types are written decrypted to a temp file
					// whose path is returned; other types return the asset path with decrypted
					// bytes in memory.
					if (fileType.equals("audio")
							|| fileType.equals("video")
							|| fileType.equals("pdf")
							|| fileType.equals("ppt")
							|| fileType.equals("doc")
							|| fileType.equals("xls")) {

						if (Utils.isEmpty(tempDir)) {
							tempDir = ctx.getFilesDir().getPath() + File.separator
									+ "temp-resources/offline" + File.separator;
						}

						String tempPath = tempDir + node.getUrl();
						// A URL escaping the temp directory is not written and keeps the asset
						// path.
						if (isWithinDir(tempDir, tempPath)) {
							fullPath = tempPath;
							FileManager.saveFile(fullPath, data);
						}
					}
				}
			} catch (Exception e) {
				// If decryption throws, the bytes read from the asset are returned unchanged.
				Utils.printException(e);
			}
		}

		request_resource = new Object[] { fullPath, data };
		return request_resource;
	}

	/**
	 * 解密后临时文件的存储目录
	 */
	private String tempDir;

	/**
	 * 下载资源
	 * 
	 * @param r
	 */
	protected void downloadAll(HashMap r) {
		downloader = OfflineLoader.create(this, channelName,
				downloadMode);
		// When no loader can be created nothing runs and the listeners stay registered.
		if (downloader != null) {
			try {
				processPending(r);
				if (!failedList.isEmpty()) {
					Utils.printLog("Offline==",
							"共： " + this.totalCount + " 个文件, "
									+ failedList.size() + " 个文件更新失败!");
					OfflinePerfTest.writeInfo(OfflinePerfTest.tag,
							"-----------本次下载共有" + this.totalCount
									+ "个文件需要下载,其中" + failedList.size()
									+ "个资源更新失败--------------\n\n");
				} else {
					Utils.printLog("Offline==",
							"-----------本次下载共有" + this.totalCount
									+ "个文件需要下载,资源全部更新成功!");
					OfflinePerfTest.writeInfo(OfflinePerfTest.tag,
							"--------------本次下载资源全部更新成功！-----------------------\n\n");
				}
				// The listener gets the live failedList, which onDownloadFinished empties later.
				if (updateListener != null)
					updateListener.onListLoaded(failedList);
			} catch (Exception e) {
				Utils.printException(e);
			} finally {
				// 更新完毕后释放指针
				downloader.init();
				downloader = null;
				progressListener = null;
				updateListener = null;
			}
		}
	}

	/**
	 * 处理待下载的资源集
	 * 
	 * @param r
	 */
	protected void processPending(HashMap r) {
		if (resourceMap != null && !resourceMap.isEmpty()) {
			// Iterating over a copy lets the loop remove entries from resourceMap without
			// disturbing the iteration.
			pendingResources = new Hashtable(resourceMap);
			Iterator iterator = pendingResources.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				RequestConfig node = (RequestConfig) entry.getValue();
				node.setExtras(r);
				byte[] data = null;
				if (node instanceof CompositeNode
						&& !((CompositeNode) node).getEnabled()) {
					// A disabled bundle is not downloaded; it is failed unless isZipUpToDate
					// confirms it, which in this class always answers false.
					boolean isUpToDate = isZipUpToDate((CompositeNode) node, downloader);
					if (!isUpToDate) {
						failedList.add(node);
					}
				} else if (node.isEnabled()) {
					data = downloadResource(downloader, node);
					if (data != null) {
						if (node instanceof LeafNode) {
							saveFileResource(data, (LeafNode) node);
						} else if (node instanceof CompositeNode) {
							boolean success = extractZip(
									data, (CompositeNode) node);
							if (!success) {
								failedList.add(node);
							}
						}
					} else {
						failedList.add(node);
					}
					// Counted for every enabled node attempted, successful or not, while disabled
					// leaves are not counted.
					updatedCount++;
				}
				// Every entry leaves resourceMap and triggers a progress report, even when
				// skipped; example: three entries with one disabled leaf report three times and
				// end at updatedCount 2.
				resourceMap.remove(node.getUrl());
				if (progressListener != null) {
					progressListener.onProgress(updatedCount, totalCount);
				}
			}
			pendingResources.clear();
			pendingResources = null;
		}
	}

	protected void onDownloadFinished() {
		// Clears failures, so it must run after the listener has consumed failedList.
		failedList.clear();

		OfflinePerfTest.writeInfo(OfflinePerfTest.tag, "----------结束下载-------------");
		// Ends the "downloadMust" timing; the log is flushed and an alert shown only when perf
		// testing is on.
		OfflinePerfTest.recordDuration("downloadMust");

		if (EMPConfig.newInstance().isPerfTestOn()) {
			OfflinePerfTest.flush();
			render.alert(null, EMPTips.getOfflinePromptUpdateFinish());
		}

		Utils.printLog("Offline==", "%%%%%%%%%%离线资源更新完成%%%%%%%%%%");
	}

	protected void retryPendingResources() {

		// Each listed node is removed from the descriptions and local storage rather than
		// downloaded.
		if (retryList == null || retryList.isEmpty()) {
			return;
		}
		for (int i = 0; i < retryList.size(); i++) {
			RequestConfig cmd = (RequestConfig) retryList.get(i);
			isCached(cmd);
		}
	}

	public void startUpdate() {
		// Starts the asynchronous download with no extras.
		loadParams(null);
	}

	protected void showOfflinePrompt() {
		if (promptState == 0 || 1 == promptState) {
			String dialogTitle = EMPTips.getDialogTitleTip();
			String dialogConfirm = EMPTips.getDialogButtonOK();
			String dialogDlg = EMPTips.getDialogButtonCancel();

			// With prompting off in the config the update starts immediately, with no dialog.
			if (config.isOfflinePromptOn()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setTitle(dialogTitle);
				String msg = "";
				switch (promptState) {
				case 0:
					msg = EMPTips.getOfflinePromptOptionalStart();
					// The OK text sits on the negative button and Cancel on the positive one.
					builder
							.setNegativeButton(dialogConfirm,
									new DialogConfirmListener(this))
							.setPositiveButton(dialogDlg,
									new DialogDismissListener(this));
					break;
				case 1:
					msg = EMPTips.getOfflinePromptMustStart();
					// The mandatory prompt cannot be dismissed and offers only the confirm button.
					builder.setCancelable(false);
					builder.setNegativeButton(dialogConfirm,
							new DialogCancelListener(this));
					break;
				}
				builder.setMessage(msg);
				// The dialog is posted to the UI thread, and not at all if the activity is
				// finishing.
				if (!ctx.isFinishing()) {
					ctx.runOnUiThread(new DialogShowTask(this, builder));
				}
			} else {
				startUpdate();
			}
		} else if (promptState == -1) {
			if (EMPConfig.newInstance().isPerfTestOn()) {
				OfflinePerfTest.flush();
				render.alert(null, EMPTips.getOfflinePromptLatest());
			}

			Utils.printLog("Offline==", "~~~离线资源已最新！！！");
		}
	}
}
