package com.zalnolia.emp.lua;

import com.zalnolia.emp.OfflineDataTask;
import com.zalnolia.emp.data.AndroidResources;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.lua.java.CLObjectType;
import com.zalnolia.emp.render.EMPThreadPool;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.Utils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LuaOffline {
    
    
   
    /**
     * [离线资源] 【动态资源】 向服务器请求更新最新版本号
     * 
     * @param luaIndex
     * @param e 参数，可含 processCallback 与 finishedCallback
     * */
    public static void update_resource(int luaIndex, CLEntity e){
        // 0 stands for "no callback"; it is what reaches registerCallbacks when e is null or a
        // callback entry is missing, the same cb!=0 convention as downfile. The finished callback
        // gets the list of failed resources once, the process callback every progress step.
        int serverback = 0, proCallback = 0;
        if(e!=null){
            Object callBack = e.get("processCallback");
            if(callBack!=null){
                proCallback = CLObjectType.toFunction(callBack);
            }
            callBack = e.get("finishedCallback");
            if(callBack!=null){
                serverback = CLObjectType.toFunction(callBack);
            }
        }
        // e is forwarded even when null, so registerCallbacks receives the raw parameter table as
        // well as the extracted callbacks.
        AndroidResources.Offline.registerCallbacks(luaIndex, serverback, proCallback, e);
    }
    
    /**
     * [离线资源] 【动态资源】 从服务器请求 description 文件
     * @param luaIndex lua 上下文
     * @param serverback
     * @param e 参数
     * */
    public static void update_desc(int luaIndex, int serverback, CLEntity e){
        AndroidResources.Offline.runSecondaryTask(luaIndex, serverback, e);
    }
    
   
    /**
     * [离线资源] 【动态资源】 从服务器请求 description 的 hash 文件
     * @param luaIndex lua 上下文
     * @param serverback
     * @param e 参数
     * */
    public static void update_hash(int luaIndex, int serverback, CLEntity e){
        AndroidResources.Offline.runEntityTask(luaIndex, serverback, e);
    }
    
    
    /**
     * 设置 「资源读取的路径」 中的应用名
     * @param appName 应用名称
     * */
    public static void setResReadAppName(String appName){
        AndroidResources.Offline.setAppName(appName);
    }
    
	
    /**
     * 更新必须下载资源
     * */
    public static void mustDownload() {
        AndroidResources.Offline.saveEntity(null);
    }
    
    /**
     * 下载离线文件
     * */
    public static void download(int luaIndex,int serverback) {
        EMPLua lua = EMPLuaFactory.getEMPLua(luaIndex);
        // The download runs as an OfflineDataTask at EMPThreadPool.MAX_PRIORITY through the render
        // of the given Lua context.
        lua.getEMPRender().runTask(new OfflineDataTask(EMPThreadPool.MAX_PRIORITY, serverback, lua));
    }
    
    /**
     * 获取下载列表
     * */
    public static void getDownloadList() {
        AndroidResources.Offline.resetDefaultFlow();
    }
    
    /**
     * 检查离线文件是否存在
     * @param key
     * 以文件路径或者key来检查，返回文件是否存在
     * @param value
     * 未使用
     * [离线资源] 【静态资源】
     * */
    public static boolean checkOfflineFile(String key,String value) {
        // value is ignored and null always passed, unlike checkOfflineFileWithLocal, which
        // forwards it.
        return AndroidResources.Offline.updateResource(key, null);
    }
    
    /**
     * 和清单列表结合，取某一个module的"comment"字段
     * @param fileName
     * @param module
     * */
    public static String commentOfFile(final String fileName, final String module){
        // An empty file name returns null without consulting the manifest; module is passed on as
        // given.
        if(Utils.isEmpty(fileName)){
            return null;
        }
        return AndroidResources.Offline.readFile(fileName, module);
    }
    
    /**
     * 检查H5项目资源离线文件是否存在
     * @param key 文件路径
     * @param value 文件路径
     * [离线资源] 【静态资源】
     * */
    public static boolean checkOfflineFileWithLocalH5(String key, String value) {
        return AndroidResources.Offline.removeDataResource(key, value);
    }
    
   
    /**
     * 检查H5项目离线文件是否存在
     * @param key 文件路径
     * @param value 文件路径
     * [离线资源] 【静态资源】
     * */
    public static boolean checkOfflineFileWithServerH5(String key, String value) {
        return AndroidResources.Offline.addDataResource(key, value);
    }
    
	
    /**
     * 检查离线文件是否存在
     * @param key 文件路径
     * @param value 文件路径
     * [离线资源] 【静态资源】
     * */
    public static boolean checkOfflineFileWithLocal(String key, String value) {
        return AndroidResources.Offline.updateResource(key, value);
    }
    
	
    /**
     * 检查离线文件是否存在
     * @param key 文件路径
     * @param value 文件路径
     * [离线资源] 【静态资源】
     * */
    public static boolean checkOfflineFileWithServer(String key, String value) {
        return AndroidResources.Offline.removeResource(key, value);
    }
    
	
    /**
     * 删除单个离线文件
     * @param key
     * [离线资源] 【静态资源】
     * */
    public static boolean removeOfflineFile(String key) {
        return performOfflineOp(key, 1, null);
    }
    
    /**
     * 删除可选下载(optional)的文件
     * @param key
     * @param value
     * [离线资源] 【动态资源】
     * */
    public static boolean removeOptionalFile(String key,String value) {
        return performOfflineOp(key, 2, value);
    }
    
   
    /**
     * 新增一个可选下载(optional)的文件
     * @param index lua 上下文
     * @param key 文件路径，须以 .zip 结尾
     * @param serverback 回调函数索引值
     * @param e 参数列表
     * [离线资源] 【动态资源】
     * */
    public static void downOptionalFile(int index,String key,int serverback,CLEntity e){
        // Empty keys and keys not ending in ".zip" are dropped here, and serverback is then never
        // called, so the Lua side gets no reply.
        if(!Utils.isEmpty(key) && key.endsWith(".zip")){
            AndroidResources.Offline.runTaskForApp(key, null, index, serverback, e);
        }
    }
    
	
    /**
     * 删除属于某个应用的所有离线文件
     * @param key
     * [离线资源] 【动态资源】
     * */
    public static boolean remove(String key) {
        return performOfflineOp(key, 4, null);
    }
    
	
    /**
     * [离线资源] 【动态资源】<br>
     * @return 返回离线资源的版本号
     * */
    public static float version(){
        return EMPConfig.newInstance().getOfflineVersion();
    }
    
    /**
     * [离线资源] 【动态资源】<br>
     * @return 返回服务器离线资源描述，无描述时返回空字符串
     * */
    public static String getServerDesc() {
        // Starts empty so that a missing server description yields "" rather than null.
        String str = "";
        JSONObject jo = AndroidResources.Offline.getManifest();
        if (jo != null) {
            str = jo.toString();
        }
        // org.json's toString writes "/" as "\/"; this turns every "\/" back into "/" so paths
        // read as stored.
        str = str.replace("\\/", "/");
        return str;
    }
    
    /**
     * [离线资源] 【动态资源】<br>
     * @return 返回服务器描述中的 download_optional 字段
     * */
    public static String optDownloadJson() {
    	
    	String json = "";
    	try {
    	    JSONObject jo = AndroidResources.Offline.getManifest();
    		if(jo!=null){
    			// getString throws when download_optional is absent; the catch below then leaves
    			// json as "".
    			json = jo.getString("download_optional");
    		}
    	} catch (Exception e) {
			Utils.printException(e);
		}
    	json =  json.replace("\\/", "/");
    	return json;
    }
    
    /**
     * [离线资源] 【动态资源】<br>
     * @return 返回本地离线资源描述，去掉 download_type、encrypt、desc 字段
     * */
    public static String optDownloadDescInLocal() {
    	StringBuffer sb = new StringBuffer();
    	sb.append("{\"resources\":");
    	try {
    	    JSONObject jo = AndroidResources.Offline.getAppSettings(null);
    		if (jo != null) {
    			Iterator<String> jKeyIt = jo.keys();
				while(jKeyIt.hasNext()){
				    String k = jKeyIt.next();
				    if(!(jo.get(k) instanceof JSONObject)){
				        continue;
				    }
				    JSONObject ji = jo.getJSONObject(k);
					// Entries that are not a JSONObject are skipped; the three fields are removed from
					// each object entry in place before the whole description is serialised.
					if(ji.has("download_type")){
						ji.remove("download_type");
					}
					if(ji.has("encrypt")){
						ji.remove("encrypt");
					}
					if(ji.has("desc")){
						ji.remove("desc");
					}
				}
    			sb.append(jo.toString());
    		} else {
    			sb.append("{}");
    		}
    		sb.append("}");
		} catch (JSONException e) {
			Utils.printException(e);
		}
    	String json =  sb.toString();
    	json = json.replace("\\/", "/");
    	return json;
    }
    
    /**
     * [离线资源] 【动态资源】<br>
     * @return 返回离线资源的路径列表
     * */
    public static String optDownloadJsonInLocal() {
    	StringBuffer sb = new StringBuffer();
    	try {
    	    JSONObject jo = AndroidResources.Offline.getAppSettings(null);
    		if (jo != null) {
    			Iterator<String> jKeyIt = jo.keys();
    			// Each key is mapped to its entry's "path" value only; all other fields are
    			// dropped.
    			JSONObject out = new JSONObject();
				while(jKeyIt.hasNext()){
				    String k = jKeyIt.next();
                    JSONObject ji = jo.getJSONObject(k);
					Object v = ji.get("path");
					if(v==null){
					    v = "";
					}
					out.put(k, v);
				}
    			// out is appended only after every entry is read, so a JSONException on any entry,
    			// or a null description, leaves the result an empty string.
    			sb.append(out.toString());
    		}
		} catch (JSONException e) {
			Utils.printException(e);
		}
    	String json =  sb.toString();
    	json = json.replace("\\/", "/");
    	return json;
    }
    
    /**
     * [离线资源] 【动态资源】<br>
     * @param key 离线资源的 module
     * @return 以数据名为索引，value 为其 "r" 字段的 map
     * */
    public static CLEntity getOptInfoInServer(String key){
        JSONObject jo = AndroidResources.Offline.getAppConfig(key);
		return toServerEntity(jo);
    }
    
    /**
     * [离线资源] 【动态资源】<br>
     * @param key 离线资源的 module
     * @return 以 module 为索引，value 为其 "r" 字段的 map
     * */
    public static CLEntity getOptInfoInLocal(String key){
        JSONObject jo = AndroidResources.Offline.getAppSettings(key);
		return toLocalEntity(jo);
    }
    
    
    /**
     * Flattens module -> data name -> {"r": ...} into data name -> r. Names are not qualified by
     * module, so the same data name in two modules keeps the value from the module iterated last.
     * Non-object module values are skipped. One try covers the whole walk, so the first data entry
     * that is not an object or lacks "r" ends it, and the entries collected so far are returned.
     */
    private static CLEntity toServerEntity(JSONObject jo){
        CLEntity e = new CLEntity();
        
        if(jo!=null){
            try {
                
                Iterator<String> it_module = jo.keys();
                while(it_module.hasNext()){
                    String moduleName = it_module.next();
                    if(!(jo.get(moduleName) instanceof JSONObject)){
                        continue;
                    }
                    Iterator<String> it_data = jo.getJSONObject(moduleName).keys();
                    while(it_data.hasNext()){
                        String dataName = it_data.next();
                        JSONObject dataObj = jo.getJSONObject(moduleName).getJSONObject(dataName);
                        String path = dataObj.getString("r");
                        e.put(dataName, path);
                    }
                }
            } catch (JSONException ex) {
                Utils.printException(ex);
            }
        }
		return e;
    }
    
    /**
     * Maps each module name to its own "r" field. Errors are caught per module, so a module
     * without "r" is skipped and the remaining modules are still read. A null jo gives an empty
     * entity.
     */
    private static CLEntity toLocalEntity(JSONObject jo){
        CLEntity e = new CLEntity();
        
        if(jo!=null){
            Iterator<String> it_module = jo.keys();
            while(it_module.hasNext()){
                String moduleName = it_module.next();
                try {
                    if(!(jo.get(moduleName) instanceof JSONObject)){
                        continue;
                    }
                    
                    try{
                        JSONObject dataObj = jo.getJSONObject(moduleName);
                        String path = dataObj.getString("r");
                        e.put(moduleName, path);
                    }catch (JSONException ex) {
                        Utils.printException(ex);
                    }
                } catch (JSONException ex) {
                    Utils.printException(ex);
                }
            }
        }
		return e;
    }
    
    /**
     * index carries the file key and key carries the operation code (1, 2 or 4 from the callers);
     * value is passed through and may be null.
     */
    private static boolean performOfflineOp(String index,int key, String value) {
		return AndroidResources.Offline.addResource(index, key, value);
	}
	
    /**
     * 下载某个文件；参数为空时以 false 回调
     * @param fileId
     * @param fileType
     * @param luaIndex lua 上下文
     * @param cb 回调函数索引值
     * */
    public static void downfile(String fileId,String fileType,int luaIndex,int cb){
        EMPLua lua = EMPLuaFactory.getEMPLua(luaIndex);
        // An empty id or type reports false to the callback at once, unless cb is 0, and no
        // download starts.
        if(Utils.isEmpty(fileId) || Utils.isEmpty(fileType)){
            if(cb!=0){
                lua.callbackAndDispose(cb, false);
            }
            return;
        }
        // fileType is forwarded here, whereas downOptionalFile passes null in its place.
        AndroidResources.Offline.runTaskForApp(fileId, fileType, luaIndex, cb, null);
    }
    
}
