/*
 * Keeps one OfflineStore per application name and routes offline resource calls to it.
 * createFlowManager builds each store, picking its class from the configured offline version, and
 * caches it in flowManagers; a null or empty name resolves to the appName field. Only the
 * constructor, updateOfflineApps, getFlowResult and handleEntity can create stores; every other
 * lookup goes through findFlowManager and yields null when none exists. Many methods cast the
 * store to OfflineResourceManager to reach its fields, and the three task methods queue work on
 * the render of an EMPLua picked by index.
 */
package com.zalnolia.emp.data.offline;

import android.app.Activity;
import android.content.res.AssetManager;

import com.zalnolia.emp.AppResourceManager;
import com.zalnolia.emp.CompositeNode;
import com.zalnolia.emp.H5ResourceManager;
import com.zalnolia.emp.LeafNode;
import com.zalnolia.emp.NamedSpec;
import com.zalnolia.emp.OfflineCheckTask;
import com.zalnolia.emp.OfflineResourceLoader;
import com.zalnolia.emp.OfflineResourceManager;
import com.zalnolia.emp.OfflineResourceManager2;
import com.zalnolia.emp.OfflineSaveTask;
import com.zalnolia.emp.OfflineStore;
import com.zalnolia.emp.OptionalResourceDownloadTask;
import com.zalnolia.emp.PlugInResourceManager;
import com.zalnolia.emp.ProgressCallbackAdapter;
import com.zalnolia.emp.RequestConfig;
import com.zalnolia.emp.ResourceListCallback;
import com.zalnolia.emp.data.AndroidPreferenceDB;
import com.zalnolia.emp.lua.EMPLua;
import com.zalnolia.emp.lua.EMPLuaFactory;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.render.EMPThreadPool;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineController {

	private Activity activity;
	private EMPRender render;
	private EMPConfig config;
	/**
	 * Maps an app name to its store; a value can be null when no version branch matched, and the
	 * name still counts as present.
	 */
	private Map flowManagers;

	/**
	 * Fallback for null or empty names in getFlowManager and createFlowManager; starts as the
	 * configured name and changes only through setAppName.
	 */
	private String appName = null;

	public OfflineController(Activity activity, EMPRender render) {
		this.activity = activity;
		this.render = render;
		config = EMPConfig.newInstance();
		appName = config.getAppName();
		flowManagers = new HashMap();
		// The default store is built at once, so lookups with a null name find it without needing
		// createNew.
		createDefaultFlowManager();
	}

	/**
	 * 创建一个默认的离线资源管理器
	 */
	private OfflineStore createDefaultFlowManager() {
		return createFlowManager((String)null);
	}

	/**
	 * 查找指定应用已有的离线资源管理器
	 * @param appName 应用名称
	 */
	public static OfflineStore lookupFlowManager(OfflineController controller, String appName) {
		return controller.findFlowManager(appName);
	}

	/**
	 * 工厂方法,请求创建一个离线资源管理器
	 * @param appName 应用名称
	 */
	private OfflineStore createFlowManager(String appName) {
		if (Utils.isEmpty(appName)) {
			appName = this.appName;
		}
		OfflineStore flowManager = null;
		// 0, 1, 2 and 2.1 each select one class, and 3 or above selects AppResourceManager, the
		// only one given the app name; any other version leaves the store null.
		if(config.getOfflineVersion() == 0){
			flowManager = new OfflineResourceLoader(activity,render);
		} else if (config.getOfflineVersion() == 1) {
			flowManager = new OfflineResourceManager2(activity, render);
		} else if (config.getOfflineVersion() == 2) {
			flowManager = new PlugInResourceManager(activity, render);
		} else if (config.getOfflineVersion() == 2.1f){
			flowManager = new H5ResourceManager(activity, render);
		} else if (config.getOfflineVersion() >= 3) {
			flowManager = new AppResourceManager(activity, render, appName);
			// Version 3 and up also record the name in the semicolon list under offline_AppNames,
			// which updateOfflineApps reads back. Wrapping both sides in semicolons matches whole
			// names: with "a;ab" stored, appName "b" is not found in ";a;ab;", so the list becomes
			// "a;ab;b", while "ab" leaves it unchanged.
			String offlineAppName = AndroidPreferenceDB.ANDROIDDB.getString("offline_AppNames");
			if(Utils.isEmpty(offlineAppName))
				offlineAppName = appName;
			else{
				if(!(";" + offlineAppName + ";").contains(";" + appName + ";"))
					offlineAppName += ";" + appName;
			}
			AndroidPreferenceDB.ANDROIDDB.putString("offline_AppNames", offlineAppName);
		}
		// Replaces any store already held under this name, and stores null too when no branch
		// matched.
		flowManagers.put(appName, flowManager);
		Utils.printLog("Offline==",config.getOfflineVersion() + " === new FlowManager === "+flowManager);
		return flowManager;
	}
	/**
	 * 获取当前的OfflineStore对象
	 * @param appName 应用名称
	 * @param createNew 是否创建一个新的OfflineStore
	 */
	private OfflineStore getFlowManager(String appName, boolean createNew) {
		OfflineStore flowManager = null;
		if (Utils.isEmpty(appName)) {
			appName = this.appName;
		}
		// A cached entry wins even when it is null, so createNew only builds stores for names not
		// yet seen.
		if (flowManagers.containsKey(appName)) {
			flowManager = (OfflineStore) flowManagers.get(appName);
		} else if (createNew) {
			flowManager = createFlowManager(appName);
		}
		return flowManager;
	}
	
	/**
	 * 在指定应用的离线资源管理器中查找资源
	 * @param fileName 文件名称
	 * @param path appPath
	 * @param type resource type
	 * @param appName 应用名称
	 */
	public static RequestConfig loadResource(OfflineController controller, String fileName,
			String path, int type, String appName) {
		return controller.loadResourceFor(fileName, path, type, appName);
	}
	
	private RequestConfig loadResourceFor(String file, String path,
			int resType, String appName) {
		RequestConfig result = null;
		// An empty file name gives null without a lookup; the store must be an
		// OfflineResourceManager for the cast below.
		if (!Utils.isEmpty(file)) {
			OfflineStore flowManager = findFlowManager(appName);
			if (flowManager != null) {
				result = ((OfflineResourceManager)flowManager).getResource(file, path,
						resType);
			}
		}
		return result;
	}

	/**
	 * 从CLEntity中读取appname
	 */
	public static String getAppNameOf(OfflineController controller,CLEntity entity){
		return controller.getAppNameFromEntity(entity);
	}
	
	/**
	 * get data from resource
	 * @param request
	 */
	private Object[] readResourceData(RequestConfig request) {
		OfflineStore flowManager = null;
		Object[] result = null;
		// Always reads through the default store, whatever app the request belongs to; a null
		// request or empty URL gives null.
		if (request != null && !Utils.isEmpty(request.getUrl())) {
			flowManager = findDefaultFlowManager();
			if (flowManager != null) {
				result = ((OfflineResourceManager)flowManager).loadResourceData(request);
			}
		}
		return result;
	}
	
	private OfflineStore findDefaultFlowManager() {
		return findFlowManager((String)null);
	}
	
	private OfflineStore findFlowManager(String appName) {
		return getFlowManager(appName, false);
	}
	
	private String getAppNameFromEntity(CLEntity entity) {
		String result = null;
		// null when the entity is null or has no "appname" key; callers pass that on, so the
		// lookup falls back to the default app.
		if (entity != null && entity.containsKey("appname")) {
			result = (String)entity.get("appname");
		}
		return result;
	}

	public NamedSpec findDataResource(String fileName) {
		// Type 3 against the default store; only a NamedSpec result is returned, anything else
		// becomes null.
		RequestConfig request = loadResourceFor(fileName, null, 3, null);
		return request instanceof NamedSpec ? (NamedSpec) request : null;
	}

	public RequestConfig findResource(String fileName) {
		return loadResourceFor(fileName, null, 1, null);
	}

	public JSONObject getManifest(){
		try {
			OfflineStore flowManager = findDefaultFlowManager();
			if (flowManager != null) {
				JSONObject manifest = ((OfflineResourceManager)flowManager).offlineJson;
				if (manifest != null) {
					// Re-parsing the string hands the caller a separate copy, so edits to it do
					// not reach the store's manifest.
					return new JSONObject(manifest.toString());
				}
			}
		} catch (JSONException e) {
			Utils.printException(e);
		}
		return null;
	}
	
	public JSONObject getAppSettings(String appName) {
		try {
			OfflineStore flowManager = findFlowManager(appName);
			if (flowManager != null) {
				// Copied the same way; null when the app has no store or no settings, and a parse
				// failure is printed and also gives null.
				JSONObject settings = ((OfflineResourceManager)flowManager).offlineConfig.optionDesc;
				if (settings != null) {
					return new JSONObject(settings.toString());
				}
			}
		} catch (JSONException e) {
			Utils.printException(e);
		}
		return null;
	}

	public JSONObject getAppConfig(String appName) {
		try {
			OfflineStore flowManager = findFlowManager(appName);
			if (flowManager != null) {
				JSONObject appConfig = ((OfflineResourceManager)flowManager).offlineConfig.optionServerDesc;
				if (appConfig != null) {
					return new JSONObject(appConfig.toString());
				}
			}
		} catch (JSONException e) {
			Utils.printException(e);
		}
		return null;
	}
	
	public void updateOfflineApps(){
		if(AndroidPreferenceDB.ANDROIDDB != null){
			String local_version = AndroidPreferenceDB.ANDROIDDB.getString("client_lastversion");
			String current_version = Utils.getVersionName(activity);
			// The version is rewritten and the reload skipped only when a stored version exists
			// and equals the current one: "1.2" stored with "1.2" current skips, while nothing
			// stored or "1.2" against "1.3" reloads.
			if(!Utils.isEmpty(local_version) && (Utils.isEmpty(local_version) || current_version.equals(local_version))){
				AndroidPreferenceDB.ANDROIDDB.putString("client_lastversion", current_version);
			}else{
				String dir = "offline/";
				// subDir drops the trailing slash, turning "offline/" into "offline" for
				// AssetManager.list, while dir keeps it to build child paths such as
				// "offline/app1".
				String subDir = dir.substring(0, dir.length() - 1);
		        try {
		        	if(config.getOfflineVersion() >= 3){
		        		List offlineApps = null;
		        		String offlineAppsStr = AndroidPreferenceDB.ANDROIDDB.getString("offline_AppNames");
		        		if(!Utils.isEmpty(offlineAppsStr)){
		        			// Names recorded earlier by createFlowManager; the list stays null
		        			// when nothing is stored.
		        			String[] offlineAppArray = offlineAppsStr.split(";");
		        			offlineApps = new ArrayList();
		        			for(int i=0;i<offlineAppArray.length;i++)
		        				offlineApps.add(offlineAppArray[i]);
		        		}
		        		
		        		AssetManager asManager = activity.getAssets();
			            String[] appNames = asManager.list(subDir);
			            for(int i=0; i<appNames.length; i++) {
			            	// AssetManager.list gives an empty array for a plain file, so only
			            	// asset folders with content count as bundled apps.
			            	if (asManager.list(dir + appNames[i]).length > 0) {
			            		// Ticking bundled apps off the stored list leaves only apps
			            		// recorded earlier but not bundled, which the loop below readies.
			            		if(offlineApps != null && offlineApps.contains(appNames[i]))
			            			offlineApps.remove(appNames[i]);
			            		OfflineStore manager = getFlowManager(appNames[i], true);
			    				if(manager != null)
			    					manager.isReady();
			            	}
			            }
			            if(offlineApps != null && offlineApps.size() > 0){
			            	for(Iterator it = offlineApps.iterator();it.hasNext();){
			            		OfflineStore manager = getFlowManager((String)it.next(), true);
			    				if(manager != null)
			    					manager.isReady();
			            	}
			            }
		        	}else{
		        		// Below version 3 only the default store exists, so only it is readied.
		        		OfflineStore manager = findDefaultFlowManager();
		        		if (manager != null) {
		        			manager.isReady();
		        		}
		        	}
		        } catch (IOException e) {
		        	// An IOException from list ends the whole scan, so later bundled apps and the
		        	// stored-only ones are not readied.
		        	Utils.printException(e);
		        }
			}
		}
	}

	public void removeFile(String modulePath, String appName) {
		OfflineStore flowManager = findFlowManager(appName);
		if (flowManager != null) {
			flowManager.removeEntry(modulePath);
		}
	}

	public String readFile(String fileName, String appName) {
		OfflineStore manager = findFlowManager(appName);
		// null when the app has no store; fileName must not be null, as endsWith is called on it
		// below.
		if (manager == null) 
			return null;
		String result;
		// Names ending in ".zip" read their comment ("n") from the plugin store, all others from
		// the single store.
		if (fileName.endsWith(".zip")) {
			result = ((OfflineResourceManager)manager).cacheManager.getPluginName(fileName);
		} else {
			result = ((OfflineResourceManager)manager).cacheManager.getSingleName(fileName);
		}
		return result;
	}

	public int getFlowVersion() {
		int result = -1;
		try {
			// Looks up by the configured name, not the appName field; a missing store gives -1,
			// and so does a store that is not an OfflineResourceManager2, since the failed cast is
			// caught.
			OfflineStore manager = findFlowManager(config.getAppName());
			if (manager != null) {
				result = ((OfflineResourceManager2)manager).getHashResult();
			}
		} catch (Exception e) {
			Utils.printException(e);
		}
		return result;
	}
	
	public String getAppRoot(){
		// Precondition: the configured app must already have a store, because the lookup result is
		// used without a null check.
		return ((OfflineResourceManager)findFlowManager(config.getAppName())).offlineConfig.getClientString();
	}
	
	/**
	 * 为entity对应的应用注册更新与进度回调，并缓存entity
	 */
	public void registerCallbacks(int progressIndex, int updateIndex, int callbackIndex,CLEntity entity){
		// Without a store for the entity's app nothing is registered and the entity is not saved.
		OfflineStore manager = findFlowManager(getAppNameFromEntity(entity));
		if(manager == null)
			return;
		// The EMPLua picked by progressIndex serves both listeners; an index of 0 leaves that
		// listener unset.
		EMPLua lua = EMPLuaFactory.getEMPLua(progressIndex);
		if(updateIndex != 0)
			((OfflineResourceManager)manager).setUpdateListener(new ResourceListCallback(this,updateIndex,lua));
		if(callbackIndex != 0){
			((OfflineResourceManager)manager).setProgressListener(new ProgressCallbackAdapter(this,callbackIndex,lua));
		}
		saveEntity(entity);
	}
	
	public void runEntityTask(int index, int callback, CLEntity entity) {
		EMPLua lua = EMPLuaFactory.getEMPLua(index);
    	// Queued on the chosen EMPLua's render at maximum priority, with the entity and callback
    	// index passed to the task.
    	lua.getEMPRender().runTask(new OfflineCheckTask(this,EMPThreadPool.MAX_PRIORITY,entity,callback,lua));
    }
	
	public void runSecondaryTask(int index, int callback, CLEntity entity) {
		EMPLua lua = EMPLuaFactory.getEMPLua(index);
    	lua.getEMPRender().runTask(new OfflineSaveTask(this,EMPThreadPool.MAX_PRIORITY,entity,callback,lua));
    }
	
	/**
     * 缓存当前操作对应的CLEntity
     * 
     * @param entity
     */
    public void saveEntity(CLEntity entity) {
    	// Hands the entity's contents as a HashMap to its app's store; a null entity gives a null
    	// map and the default app's store.
    	OfflineStore manager = findFlowManager(getAppNameFromEntity(entity));
    	if(manager != null)
    		manager.loadParams(entity != null ? entity.toHashMap() : null);
    }
    
    public void setAppKey(String secureKey){
    	// Needs an existing store for the configured app, since setBasePath is called on the
    	// lookup result directly.
    	OfflineStore manager = findFlowManager(config.getAppName());
    	manager.setBasePath(secureKey);
    }
    
    public void setAppName(String appName){
    	// Affects only how null or empty names resolve later; cached stores keep their keys, and
    	// methods that look up by config.getAppName() are unaffected.
    	this.appName = appName;
    }
    
	public void runTaskForApp(String appName,String root,int index, int callback, CLEntity entity) {
		EMPLua lua = EMPLuaFactory.getEMPLua(index);
    	lua.getEMPRender().runTask(new OptionalResourceDownloadTask(this,EMPThreadPool.MAX_PRIORITY,entity,appName,root,lua,callback));
    }
	
	/**
	 * 获取当前程序可选资源描述的摘要
	 */
	public String getAppFolder(){
		// Same precondition as getAppRoot, reading the option server string instead.
		return ((OfflineResourceManager)findFlowManager(config.getAppName())).offlineConfig.getOptionServerString();
	}
	
	public String getFlowResult(CLEntity entity){
		// "-2" is returned when no store could be made or buildPath gives an empty string; a
		// missing store is created first.
		String result = "-2";
		OfflineStore manager = getFlowManager(getAppNameFromEntity(entity), true);
		if(manager != null){
			result = manager.buildPath(entity != null ? entity.toHashMap() : null);
			if(Utils.isEmpty(result))
				result = "-2";
		}
		return result;
	}
	
	public int getFlowState(String appName){
		// -2 when the app has no store; otherwise the store's promptState field as is.
		int state = -2;
		OfflineStore flowManager = findFlowManager(appName);
		if(flowManager != null){
			state = ((OfflineResourceManager)flowManager).promptState;
		}
		return state;
	}
	
	public int handleEntity(CLEntity entity){
		// Creates the store if needed, then returns its countItems for the entity's map; -1 only
		// when even creation yields no store.
		OfflineStore flowManager = getFlowManager(getAppNameFromEntity(entity), true);
		if(flowManager != null){
			return flowManager.countItems(entity != null ? entity.toHashMap() : null);
		}
		return -1;
	}
	
	public String readStringResource(String fileName){
		String result = null;
		if (!Utils.isEmpty(fileName)) {
			OfflineStore flowManager = findDefaultFlowManager();
			if (flowManager == null) {
				return result;
			}
			OfflineResourceManager resourceManager = (OfflineResourceManager)flowManager;
			result = resourceManager.cacheManager.getMime(fileName, resourceManager.cacheManager.h5Store);
		}
		return result;
	}
	
	public void resetDefaultFlow(){
		// Clears the configured app's store, whereas finishDefaultFlow uses the appName field; the
		// two can differ after setAppName.
		OfflineStore flowManager = findFlowManager(config.getAppName());
		if (flowManager != null) {
			flowManager.clearAll();
		}
	}
	
	/**
	 * 停止默认离线资源管理器的更新
	 */
	public void finishDefaultFlow() {
		OfflineStore manager = findDefaultFlowManager();
		if (manager != null) {
			((OfflineResourceManager)manager).stopUpdate();
		}
	}

	public void releaseFlowManagers() {
		// Flushes every cached store but keeps the map, so stores remain available to later
		// lookups; null entries are skipped.
		if (flowManagers != null) {
			Iterator it = flowManagers.keySet().iterator();
			while (it.hasNext()) {
				String key = (String)it.next();
				OfflineStore manager = (OfflineStore) flowManagers.get(key);
				if (manager != null) {
					manager.flush();
				}
			}
		}
	}
	
	public byte[] readBytes(RequestConfig request) {
		byte[] result = null;
		OfflineStore manager = findDefaultFlowManager();
		if (manager == null) {
			return result;
		}
		result = manager.loadNodeBytes(request);
		return result;
	}
	
	public Object[] readData(String fileName) {
		// Wraps the name in a plain RequestConfig, while readDataResource wraps it in a NamedSpec;
		// both read from the default store.
		return readResourceData(new RequestConfig(fileName));
	}

	public Object[] readDataResource(String node) {
		return readResourceData(new NamedSpec(node));
	}
	
	public boolean addResource(String filePath, int type, String appName){
		RequestConfig request;
		// A path with a slash becomes a CompositeNode named after its first segment plus ".zip",
		// holding one LeafNode keyed by the full path: "mod/js/a.js" gives "mod.zip" with that
		// child. Otherwise a name without a dot gets ".zip", so "page" becomes "page.zip" and
		// "page.html" stays.
		if(filePath.contains("/")){
			String zipPath = filePath.substring(0, filePath.indexOf("/")) + ".zip";
			request = new CompositeNode(zipPath);
			((CompositeNode)request).children = new HashMap();
			String node = filePath;
			((CompositeNode)request).children.put(node, new LeafNode(node));
		}else{
			if(!filePath.contains("."))
				filePath += ".zip";
			request = new RequestConfig(filePath);
		}
		request.setPriority(type);
		
		boolean result = false;
		OfflineStore flowManager = findFlowManager(appName);
		if (flowManager != null) {
			// Returns whether isCached found records of the request and removed them with its files.
			result = flowManager.isCached(request);
		}
		return result;
	}
	
	public boolean addDataResource(String node, String appName){
		boolean flag = false;
		// This method and the three below share one shape: an empty name or missing store gives
		// false, otherwise the store's answer for the wrapped name is returned.
		if(!Utils.isEmpty(node)){
			OfflineStore flowManager = findFlowManager(appName);
			if(flowManager != null){
				flag = flowManager.contains(new NamedSpec(node));
			}
		}
		return flag;
	}
	
	public boolean removeResource(String fileName, String appName){
		boolean flag = false;
		if(!Utils.isEmpty(fileName)){
			OfflineStore flowManager = findFlowManager(appName);
			if(flowManager != null){
				flag = flowManager.isNodeValid(new RequestConfig(fileName));
			}
		}
		return flag;
	}
	
	public boolean removeDataResource(String node, String appName){
		boolean flag = false;
		if(!Utils.isEmpty(node)){
			OfflineStore flowManager = findFlowManager(appName);
			if(flowManager != null){
				flag = flowManager.isEntryValid(new NamedSpec(node));
			}
		}
		return flag;
	}
	
	public boolean updateResource(String fileName, String appName){
		boolean flag = false;
		if(!Utils.isEmpty(fileName)){
			OfflineStore flowManager = findFlowManager(appName);
			if(flowManager != null){
				flag = flowManager.isNodeUpdated(new RequestConfig(fileName));
			}
		}
		return flag;
	}
}
