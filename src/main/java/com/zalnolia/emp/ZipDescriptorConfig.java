/*
 * Converts descriptors whose entries are objects with a "rev" field into a compact form. Keys
 * ending in ".zip" become {"r": rev, "c": desc} objects, where "c" appears only when "desc"
 * exists; all other keys become the bare rev string. toJsonString emits the client descriptor
 * under "l".
 */
package com.zalnolia.emp;

import android.content.Context;

import com.zalnolia.emp.tool.Utils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ZipDescriptorConfig extends DescriptorConfig {


	public ZipDescriptorConfig(Context context, OfflineStorage descLoader) {
		super(context, descLoader);
	}

	/**
	 * Rewrites jobj in place. {"a.zip":{"rev":"3"},"b.js":{"rev":"5"}} becomes
	 * {"a.zip":{"r":"3"},"b.js":"5"}. An entry that is not an object, or that lacks "rev", throws.
	 * Entries handled before it stay converted, and those after it are left as they were.
	 */
	@Override
	public synchronized void prepareClientDesc(JSONObject jobj){
		try {
			Iterator<?> it = jobj.keys();
			while (it.hasNext()) {
				String name = (String)it.next();
				if(name.endsWith(".zip")){
					JSONObject fileObj = new JSONObject();
					fileObj.put("r", jobj.getJSONObject(name).getString("rev"));
					if(jobj.getJSONObject(name).has("desc"))
						fileObj.put("c", jobj.getJSONObject(name).getJSONObject("desc"));
					jobj.put(name, fileObj);
					} else {
					jobj.put(name, jobj.getJSONObject(name).getString("rev"));
					}
				}
		}catch(JSONException e){
			Utils.printException(e);
		}	
	}
	
	@Override
	public synchronized void convertDesc(boolean isOption){
		JSONObject oldDesc = null;
		try {
			if (isOption) {
				// Works on a copy made through toString and parsing. The live field starts empty
				// and is refilled, so a failure leaves only the entries converted so far.
				oldDesc = new JSONObject(this.optionDesc.toString());
				optionDesc = new JSONObject();
			}else{
				oldDesc = new JSONObject(clientDesc.toString());
				clientDesc = new JSONObject();
			}

			Iterator<?> it = oldDesc.keys();
			while (it.hasNext()) {
				String name = (String)it.next();
				// Same per-entry rule as prepareClientDesc, but the result goes into the fresh
				// object instead of the source.
				if(name.endsWith(".zip")){
					JSONObject fileObj = new JSONObject();
					fileObj.put("r", oldDesc.getJSONObject(name).getString("rev"));
					if(oldDesc.getJSONObject(name).has("desc"))
						fileObj.put("c", oldDesc.getJSONObject(name).getJSONObject("desc"));
					if (isOption) {
						optionDesc.put(name, fileObj);
					}else{
						clientDesc.put(name, fileObj);
					}
				} else {
					if (isOption) {
						optionDesc.put(name, oldDesc.getJSONObject(name).getString("rev"));
					}else{
						clientDesc.put(name, oldDesc.getJSONObject(name).getString("rev"));
					}
				}
			}
		}catch(JSONException e){
			Utils.printException(e);
		}
	}
	
	@Override
	public String toJsonString(){
		StringBuffer configBuffer = new StringBuffer();
		configBuffer.append("{");
		// An empty client descriptor gives "{}".
		if (clientDesc.length() != 0) {
			configBuffer.append("\"l\":" + clientDesc.toString());
		}
		configBuffer.append("}");
		return configBuffer.toString();
		}

}
