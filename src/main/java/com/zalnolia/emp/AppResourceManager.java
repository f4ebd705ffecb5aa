/*
 * Sets up the H5 offline resource manager so that its storage sits in a partition named after the
 * app, and adds the app name to both the update and the hash request bodies. If the constructor's
 * appName differs from the configured one, the storage object and the offline, plug-in and H5
 * directory prefixes are replaced with per-app ones before the H5 descriptor store is built. The
 * offline root, the H5 dir and the offline.json path are made per-app in every case.
 */
package com.zalnolia.emp;

import android.app.Activity;

import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.Utils;

import java.util.HashMap;

/**
 * 采用appName分区存储的离线资源管理类
 * <p>
 * 如果appName与默认的appName不相同，则切换存储分区
 */
public class AppResourceManager extends H5ResourceManager {

	/** appName */
	private String appName = EMPConfig.newInstance().getAppName();

	public AppResourceManager(Activity activity, EMPRender render, String appName) {
		init(activity, render);

		// 判断appname是否相同
		if (!this.appName.equals(appName)) {
			// 如果不相同，进行切换
			this.appName = appName;
			cacheManager = new OfflineStorage(activity, this.appName);
			// 下面存储文件名也更改
			offlineDir = "offline-resources/" + this.appName + "/";
			plugInDir = "plug-in-resources/" + this.appName + "/";
			h5Dir2 = "h5-resources/" + this.appName + "/";
		}

		// 初始化后需更改离线存放根目录
		offlineRootDir = "offline/" + this.appName + "/";
		h5Dir = offlineRootDir + "h5" + "/";
		offlineJsonName = offlineRootDir + "offline.json";

		// The descriptor store is built after the partition switch so it wraps the per-app
		// cacheManager; offlineConfig points at the same object, so parent code reads the same
		// descriptor.
		h5Storage = new H5DescriptorConfig(activity, cacheManager);
		offlineConfig = h5Storage;
	}

	@Override
	public StringBuffer buildUpdateRequestBody(HashMap params) {
		// The parent gets null params, so "info" is added only here, after "from"; the same order
		// is used in buildHashBody.
		StringBuffer requestBody = super.buildUpdateRequestBody(null);
		if (!Utils.isEmpty(appName)) {
			requestBody.append("&from=").append(appName);
		}
		if (params != null){
			if(params.containsKey("info")){
				// The cast requires the "info" value to be a String; any other type throws
				// ClassCastException.
				requestBody.append("&info=").append(Utils.escapeURIComponent((String)params.get("info")));
			}
		}
		return requestBody;
	}

	public String getAppName2(){
		return appName;
	}
	
	@Override
	public StringBuffer buildHashBody(HashMap params) {
		StringBuffer hashRequestBody = super.buildHashBody(null);
		if (!Utils.isEmpty(appName)) {
			hashRequestBody.append("&from=").append(appName);
		}
		if (params != null){
			if(params.containsKey("info")){
				hashRequestBody.append("&info=").append(Utils.escapeURIComponent((String)params.get("info")));
			}
		}
		return hashRequestBody;
	}

}
