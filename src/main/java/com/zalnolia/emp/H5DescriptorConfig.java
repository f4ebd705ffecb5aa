/*
 * Adds an H5 descriptor to the cached zip-style config. It is loaded from descLoader.h5Store under
 * "h5.desc", edited by the same three-level key paths as the client descriptor, and saved through
 * descLoader.putH5. toJsonString merges it into the parent's JSON text.
 */
package com.zalnolia.emp;

import android.content.Context;

import com.zalnolia.emp.tool.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class H5DescriptorConfig extends CachedDescriptorConfig{

	private final String h5DescKey = "h5.desc";
	public JSONObject h5Desc;
	
	public H5DescriptorConfig(Context context, OfflineStorage descLoader) {
		super(context, descLoader);
		
		if (h5Desc == null) {
			h5Desc = this.descLoader.getRevObject(h5DescKey, descLoader.h5Store);
		}
	}
	
	@Override
	public String  toJsonString(){
		// Builds on the zip config's text, which wraps the client descriptor as {"l":...}.
		StringBuffer configBuffer = new StringBuffer(super.toJsonString());
		if (h5Desc.length() != 0){
			StringBuffer h5Buf = new StringBuffer();
			h5Buf.append(",\"h5\":" + h5Desc.toString());
			// Inserts just before the final closing brace. {"l":{…}} becomes {"l":{…},"h5":{…}}.
			// An empty h5Desc adds nothing.
			configBuffer.insert(configBuffer.length()-1, h5Buf.toString());
		}
		return configBuffer.toString();
	}
	
	/**
	 * A non-empty level1Key writes h5Desc[level1Key][level2Key][key], a non-empty level2Key alone
	 * writes h5Desc[level2Key][key], and otherwise h5Desc[key]. Any failure is printed and nothing
	 * is written.
	 */
	public synchronized void putH5Entry(String level1Key, String level2Key, 
			String key, String value){
	
		try {
			if (!Utils.isEmpty(level1Key)) {
				h5Desc.getJSONObject(level1Key).getJSONObject(level2Key).put(key, value);
			}else if(!Utils.isEmpty(level2Key)){
				h5Desc.getJSONObject(level2Key).put(key, value);
			}
			else{
				h5Desc.put(key, value);
			}
		}catch(Exception e){
			Utils.printException(e);
		}
	}
	
	public void putH5Nested(String level2Key,  String key, String value){
		putH5Entry(null, level2Key, key, value);
	}
	
	public void putH5Field(String key, String value){
		// Passing a null level2Key makes this a top-level write.
		putH5Nested(null, key, value);
	}
	
	public synchronized void removeH5Path(String level1Key, String level2Key,
			String key){
		try {
			if (!Utils.isEmpty(level1Key)) {
				h5Desc.getJSONObject(level1Key).getJSONObject(level2Key).remove(key);
			}else if(!Utils.isEmpty(level2Key)){
				h5Desc.getJSONObject(level2Key).remove(key);
			}else{
				h5Desc.remove(key);
			}
		} catch (JSONException e) {
			Utils.printException(e);
		}
	}
	
	public void removeH5Key(String key){
		removeH5Path(null, null, key);
	}
	
	/**
	 * Only replaces the object in memory. saveH5Desc must be called to store it.
	 */
	public synchronized void setH5Desc(JSONObject desc){
		this.h5Desc = desc;
	}

	
	public boolean saveH5Desc(){
		return descLoader.putH5(h5DescKey, h5Desc);
	}
	
	public boolean hasH5Key(String key){		
		return h5Desc.has(key);
	}
}
