/*
 * Wraps one named SharedPreferences file through PreferenceDB and edits it with a single shared
 * Editor. putString and remove store or delete one key and return the result of commit. putAll
 * encrypts each value before storing it, and the other remove methods delete keys by group prefix
 * or by list, committing once per call.
 */
package com.zalnolia.emp;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalnolia.emp.data.PreferenceDB;
import com.zalnolia.emp.security.AESCipher;
import com.zalnolia.emp.security.Base64;
import com.zalnolia.emp.security.adapter.AESAdapter;
import com.zalnolia.emp.tool.Utils;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class EncryptedPreferences extends PreferenceDB {

	/**
	 * Field initialisers run after super(context, name), so preferences is already set when this
	 * editor is created.
	 */
	protected SharedPreferences.Editor editor = preferences.edit();

	public EncryptedPreferences(Context context, String name) {
		super(context, name);
	}

	public void clearAll() {
		editor.clear();
		editor.commit();
	}
	
	@Override
	public boolean putString(String key, String value) {
		boolean result = false;
		try {
			// The value is stored exactly as given; callers such as OfflineStorage encrypt it
			// first.
			editor.putString(key, value);
			result = editor.commit();
		}catch(Exception e){
			Utils.printException(e);
		}
		return result;
	}

	public void removeGroup(String groupName) {
		if (!Utils.isEmpty(groupName)) {
			Set<String> keys = preferences.getAll().keySet();
			for (String key : keys) {
				// A key's group is the text before its first "/", so "news/a.html" belongs to
				// group "news"; keys without a "/" are never matched here.
				if(key != null && key.contains("/")){
					String group = key.substring(0, key.indexOf("/"));
					if (group.equals(groupName)) {
						editor.remove(key);
					}
				}
			}
			// The group's archive entry, for example "news.zip", is removed as well, and all the
			// removals take effect on the single commit.
			editor.remove(groupName + ".zip");
			editor.commit();
		}
	}
	
	public void removeGroups(List<String> groups) {
		if(groups != null){
			Set<String> keys = preferences.getAll().keySet();
			for (String key : keys) {
				if(key != null && key.contains("/")){
					String group = key.substring(0, key.indexOf("/"));
					if (groups.contains(group)) {
						editor.remove(key);
					}
				}
			}
			for(String group : groups){
				editor.remove(group + ".zip");
			}
			editor.commit();
		}
	}

	public void removeKeys(List<String> keys) {
		if(keys != null){
			for(String key : keys){
				editor.remove(key);
			}
			editor.commit();
		}
	}

	public void putAll(Map<String, String> items) {
		if (items != null && !items.isEmpty()) {
			try{
				Set<String> keys = items.keySet();
				for(String key : keys){
					String val = items.get(key);
					if(val != null){
						// Each non-null value is AES-encrypted with AESCipher's customer key and
						// IV and then Base64-encoded. A null value passes through unchanged, and
						// SharedPreferences treats it as removing the key. An exception stops the
						// loop before commit.
						val = Base64.encode(AESAdapter.encrypt(val.getBytes(), AESCipher.customerKey_, AESCipher.customerIv_));
					}
					editor.putString(key, val);
				}
				editor.commit();
			}catch(Exception e){
				Utils.printException(e);
			}
		}
	}

	@Override
	public boolean remove(String key) {
		boolean result = false;
		try {
			editor.remove(key);
			result = editor.commit();
		}catch(Exception e){
			Utils.printException(e);
		}
		return result;
	}
}
