/*
 * Keeps an in-memory JSON map of objects by string key, layered on the zip-style descriptor
 * config; nothing here saves it to storage.
 */
package com.zalnolia.emp;

import android.content.Context;

import com.zalnolia.emp.tool.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class CachedDescriptorConfig extends ZipDescriptorConfig{

	protected JSONObject cache = null;
	
	public CachedDescriptorConfig(Context context, OfflineStorage descLoader) {
		super(context, descLoader);
	}
	
	public synchronized void putCachedObject(String key, JSONObject obj){
		try{
			// The map is created on the first put, so a get before any put returns null.
			if (cache == null) {
				cache = new JSONObject();
			}
			cache.put(key, obj);
		}catch (JSONException e) {
			Utils.printException(e);
		}
	}
	
	public synchronized JSONObject getCachedObject(String key){
		try {
			// A missing key also gives null.
			if (cache != null && cache.has(key)) {
				return cache.getJSONObject(key);
			}
		} catch (JSONException e) {
			Utils.printException(e);
		}	
		return null;
	}
	
}
