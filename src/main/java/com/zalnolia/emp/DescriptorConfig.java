/*
 * Holds three JSON descriptors (client, option and server option) loaded through an
 * OfflineStorage. It edits them in memory by key paths of up to three levels and writes them back
 * under fixed store keys. A descriptor stored inside a "resources" wrapper is unwrapped on load,
 * which drops scale from 1 to 0. convertDesc, prepareClientDesc and toJsonString do nothing here
 * and are meant for subclasses. Edits stay in memory until a save or apply method runs.
 */
package com.zalnolia.emp;

import android.content.Context;

import com.zalnolia.emp.tool.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class DescriptorConfig {

	/**
	 * Store keys for the three descriptors. The same keys serve loading, saving and the offline
	 * import.
	 */
	private final String clientDescKey = "client.desc";
	private final String optionDescKey = "option.desc";
	private final String optionServerDescKey = "option_server.desc";
	
	protected Context context;
	
	public JSONObject optionServerDesc;
	public JSONObject optionDesc;
	public JSONObject clientDesc;
	public OfflineStorage descLoader;
	/**
	 * Starts at 1. Nothing here sets it back once a load has set it to 0.
	 */
	private float scale = 1f;
	
	public DescriptorConfig(Context context, OfflineStorage descLoader){
		this.context = context;
		this.descLoader = descLoader;
		
		try {
			// No field initializer sets these, so each descriptor is always loaded from
			// descLoader.singleStore at construction.
			if (clientDesc == null) {
				clientDesc = this.descLoader.getRevObject(clientDescKey, descLoader.singleStore);
				// Unwrapping means callers always work on the inner object, whichever form was
				// stored.
				if (clientDesc.has("resources")) {
					clientDesc = clientDesc.getJSONObject("resources");
					scale = 0f;
				}
			}	
			if (optionDesc == null) {
				optionDesc = this.descLoader.getRevObject(optionDescKey, descLoader.singleStore);
				if (optionDesc.has("resources")) {
					optionDesc = optionDesc.getJSONObject("resources");
					scale = 0f;
				} 
			}		
			if (optionServerDesc == null) {
				optionServerDesc =this.descLoader.getRevObject(optionServerDescKey, descLoader.singleStore);
				if (optionServerDesc.has("resources")) {
					optionServerDesc = optionServerDesc.getJSONObject("resources");
					scale = 0f;
				} 
			}	
		}catch (JSONException e) {
			Utils.printException(e);
		}
	}
	
	// 0 when a loaded descriptor was wrapped in "resources", else 1.
	public float getScale(){
		return scale;
	}
	/**
	 * Checks a single object: null gives -1, an object holding "resources" gives 0, and any other
	 * object gives 1.
	 */
	public float scaleOf(JSONObject obj){
		if (obj != null) {
			if(obj.has("resources")){
				return 0f;
			}
			return 1f;
		}
		return -1f;
	}
	
	/**
	 * An empty nestedKey writes at the top level. Otherwise the object goes one level down, and a
	 * missing nested object throws JSONException, which is printed and nothing is written.
	 */
	public synchronized void putClientObject(String nestedKey, String key, JSONObject obj){
		try {
			if (!Utils.isEmpty(nestedKey)) {
				clientDesc.getJSONObject(nestedKey).put(key, obj);
			}else{
				clientDesc.put(key, obj);
			}
		} catch (JSONException e) {
			Utils.printException(e);
		}
	}
	
	public void putClientObject(String key, JSONObject obj){
		putClientObject(null, key, obj);
	}
	
	
	/**
	 * Chooses the depth from the keys: a non-empty level1Key writes
	 * clientDesc[level1Key][level2Key][key], a non-empty level2Key alone writes
	 * clientDesc[level2Key][key], and otherwise it writes clientDesc[key]. For example, ("a", "b",
	 * "k", "v") sets a.b.k to "v". Any exception, including a missing level, is printed and
	 * skipped.
	 */
	public synchronized void putClientPath(String level1Key, String level2Key,  
			String key, String value){
		try {
			if (!Utils.isEmpty(level1Key)) {
				clientDesc.getJSONObject(level1Key).getJSONObject(level2Key).put(key, value);
			}else if(!Utils.isEmpty(level2Key)){
				clientDesc.getJSONObject(level2Key).put(key, value);
			}
			else{
				clientDesc.put(key, value);
			}
		}catch(Exception e){
			Utils.printException(e);
		}
	}
	
	public void putClientEntry(String level2Key,  String key, String value){
		putClientPath(null, level2Key, key, value);
	}
	
	public void putClientValue(String key, String value){
		// A null level2Key falls through to a top-level write in putClientPath.
		putClientEntry(null, key, value);
	}
	
	/**
	 * Uses the same depth rules as putClientPath, but only JSONException from a missing level is
	 * caught.
	 */
	public synchronized void removeClientPath(String level1Key, String level2Key,
			String key){
		try {
			if (!Utils.isEmpty(level1Key)) {
				clientDesc.getJSONObject(level1Key).getJSONObject(level2Key).remove(key);
			}else if(!Utils.isEmpty(level2Key)){
				clientDesc.getJSONObject(level2Key).remove(key);
			}else{
				clientDesc.remove(key);
			}
		} catch (JSONException e) {
			Utils.printException(e);
		}
	}
	
	public void removeClientKey(String key){
		removeClientPath(null, null, key);
	}

	
	public synchronized void putOptionObject(String key, JSONObject obj){
		try {
			optionDesc.put(key, obj);
		} catch (JSONException e) {
			Utils.printException(e);
		}	
	}
	
	public synchronized void putOptionPath(String level1Key, String level2Key,  
			String key, String value){
		try {
			if (!Utils.isEmpty(level1Key)) {
				optionDesc.getJSONObject(level1Key).getJSONObject(level2Key).put(key, value);
			}else if(!Utils.isEmpty(level2Key)){
				optionDesc.getJSONObject(level2Key).put(key, value);
			}
			else{
				optionDesc.put(key, value);
			}
		}catch(Exception e){
			Utils.printException(e);
		}
	}
	
	public void putOptionEntry(String level2Key,  String key, String value){
		putOptionPath(null, level2Key, key, value);
	}
	
	public void putOptionValue(String key, String value){
		putOptionPath(null, null, key, value);
	}
	
	public synchronized void removeOptionPath(String level1Key, String level2Key,
			String key){
		try {
			if (!Utils.isEmpty(level1Key)) {
				optionDesc.getJSONObject(level1Key).getJSONObject(level2Key).remove(key);
			}else if(!Utils.isEmpty(level2Key)){
				optionDesc.getJSONObject(level2Key).remove(key);
			}else{
				optionDesc.remove(key);
			}
		} catch (JSONException e) {
			Utils.printException(e);
		}
	}
	
	public void removeOptionKey(String key){
		removeOptionPath(null, null, key);
	}
	
	/**
	 * Writes only at the top level of the server option descriptor.
	 */
	public synchronized void putServerOption(String key, String value){
		try {
			optionServerDesc.put(key, value);
		}catch(JSONException e){
			Utils.printException(e);
		}
	}
	
	public synchronized void setClientDesc(JSONObject desc){
		this.clientDesc = desc;
	}
	
	/**
	 * Replaces the in-memory client descriptor and saves it at once. Subclass overrides of
	 * saveClientDesc apply here.
	 */
	public synchronized void setClientDescAndSave(JSONObject desc){
		this.clientDesc = desc;
		saveClientDesc();
	}
	
	/**
	 * Parses the text before storing. Malformed JSON is printed and returns false without touching
	 * the store.
	 */
	public boolean saveClientJson(String json){
		try {
			return descLoader.putSingleJson(clientDescKey, new JSONObject(json));
		} catch (JSONException e) {
			Utils.printException(e);
			return false;
		}
	}
	
	public synchronized void convertDesc(boolean isOption){		
		// need override
	}
	
	public synchronized void prepareClientDesc(JSONObject client){
		
		
		// need override
	}
	
	public boolean saveClientDesc(){		
		return descLoader.putSingleJson(clientDescKey, clientDesc);
	}
	
	public boolean hasClientKey(String key){
		return clientDesc.has(key);
	}
	
	/**
	 * Returns the "s" entry, or "" when it is missing or not a string, since the exception is
	 * swallowed.
	 */
	public String getClientString(){
		String clientStr = "";
		try {
			clientStr = clientDesc.getString("s");
		} catch (JSONException e) {
		}
		return clientStr;
	}
	
	/**
	 * Unlike setClientDesc, this setter always saves.
	 */
	public synchronized void setOptionServerDesc(JSONObject desc){
		this.optionServerDesc = desc;
		saveOptionServerDesc();
	}
	
	public boolean saveOptionServerJson(String json){
		try {
			return descLoader.putSingleJson(optionServerDescKey, 
					new JSONObject(json));
		} catch (JSONException e) {
			Utils.printException(e);
			return false;
		}	
	}
	
	public boolean saveOptionServerDesc(){
		return descLoader.putSingleJson(optionServerDescKey, optionServerDesc);
	}
	
	public String getOptionServerString(){
		String optionServerStr = "";
		try {
			optionServerStr = optionServerDesc.getString("s");
		} catch (JSONException e) {
		}
		return optionServerStr;
	}
	
	public boolean saveOptionJson(String json){
		try {
			return descLoader.putSingleJson(optionDescKey, new JSONObject(json));
		} catch (JSONException e) {
			Utils.printException(e);
			return false;
		}
	}
	
	public boolean saveOptionDesc(){	
		return descLoader.putSingleJson(optionDescKey, optionDesc);
	}
	
	public boolean hasOptionKey(String key){
		return optionDesc.has(key);
	}
	
	/**
	 * Null here. Subclasses build the combined JSON text.
	 */
	public String toJsonString(){
		return null;
	}
	
	/**
	 * Lets a subclass rewrite the descriptor in place before it is saved.
	 */
	public void applyClientDesc(){
		prepareClientDesc(clientDesc);
		this.saveClientDesc();
	}
	
	public void applyOptionDesc(){
		// The option descriptor goes through the same prepareClientDesc hook as the client one.
		prepareClientDesc(optionDesc);
		this.saveOptionDesc();
	}
	
	/**
	 * Imports descriptors left in a separate encrypted preferences store. A descriptor is replaced
	 * only when its raw value is non-empty, and it is unwrapped the same way as in the
	 * constructor. The store is then cleared, so each import happens once.
	 */
	public void loadOfflineDescs(){
		try {
			EncryptedPreferences nsp = new EncryptedPreferences(context, 
					"emp_offstore_offline");
			
			String clientDesc = descLoader.getRawValue(clientDescKey, nsp);
			if (!Utils.isEmpty(clientDesc)) {
				this.clientDesc = new JSONObject(clientDesc);
				if (this.clientDesc.has("resources")) {
					this.clientDesc = this.clientDesc.getJSONObject("resources");
					scale = 0f;
				}
			}
			
			String optionDesc = descLoader.getRawValue(optionDescKey, nsp);
			if (!Utils.isEmpty(optionDesc)) {
				this.optionDesc = new JSONObject(optionDesc);
				if (this.optionDesc.has("resources")) {
					this.optionDesc = this.optionDesc.getJSONObject("resources");
					scale = 0f;
				}		
			}		
			
			String optionServerDesc = descLoader.getRawValue(optionServerDescKey, nsp);
			if (!Utils.isEmpty(optionServerDesc)) {
				this.optionServerDesc = new JSONObject(optionServerDesc);
				if (this.optionServerDesc.has("resources")) {
					this.optionServerDesc = this.optionServerDesc.getJSONObject("resources");
					scale = 0f;
				}
			}

			// Reached only if all three parses succeed. A JSONException skips the clear, so the
			// stored values remain for a later call.
			nsp.clearAll();
		}catch (JSONException e) {
			Utils.printException(e);
		}
	}

	/**
	 * Reads the stored client descriptor again instead of the in-memory one, because the in-memory
	 * copy is already unwrapped. A null lookup ends in the caught NullPointerException and gives
	 * false.
	 */
	public boolean hasResources(){
		try {
			JSONObject jo = descLoader.getRevObject(clientDescKey, descLoader.singleStore);
			if (jo.has("resources")) {
				return true;
			}
		} catch (NullPointerException e ){
		}
		return false;
	}
}
