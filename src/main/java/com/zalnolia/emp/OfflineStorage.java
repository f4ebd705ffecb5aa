/*
 * Keeps offline resource metadata in three EncryptedPreferences stores: one for plugins, one for
 * single resources and one for H5 entries. Each entry is a small JSON object holding a revision
 * and an optional force flag, name and MIME type. putWithMime builds that object, encrypts it with
 * AESCipher's customer key and IV, and stores it Base64-encoded; each getter reverses those steps
 * and reads one field. The put methods synchronize on this instance, while reads and removals do
 * not.
 */
package com.zalnolia.emp;

import android.content.Context;

import com.zalnolia.emp.security.AESCipher;
import com.zalnolia.emp.security.adapter.AESAdapter;
import com.zalnolia.emp.tool.Utils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OfflineStorage {

	private final String pluginStoreName = "emp_offline_plugin";
	private final String singleStoreName = "emp_offline_single";
	private final String h5StoreName = "emp_offline_h5";
	private final String revKey = "rev";
	private final String eKey = "e";
	private final String nKey = "n";
	private final String mimeKey = "mime";
	public EncryptedPreferences pluginStore = null;
	public EncryptedPreferences singleStore = null;
	public EncryptedPreferences h5Store = null;

	public OfflineStorage(Context context) {
		this(context, null);
	}

	public OfflineStorage(Context context, String gwParams) {
		// With gwParams "gw1" the stores are named "emp_offline_plugin_gw1" and so on, so each
		// gateway gets separate files; a null or empty gwParams gives the bare names.
		String suffix = Utils.isEmpty(gwParams) ? "" : "_" + gwParams;
		// 初始化数据库,即创建SharedPreferences
		pluginStore = new EncryptedPreferences(context, pluginStoreName
				+ suffix);
		singleStore = new EncryptedPreferences(context, singleStoreName
				+ suffix);
		h5Store = new EncryptedPreferences(context, h5StoreName + suffix);
	}

	// 增
	public synchronized boolean putPlugin(String key, String rev,
			Boolean isForce, String name) {
		return putInto(key, rev, isForce, name, pluginStore);
	}

	public synchronized boolean putInto(String key, Object rev, Boolean isForce,
			String name, EncryptedPreferences store) {
		return putWithMime(key, rev, isForce, name, null, store);
	}

	public synchronized boolean putWithMime(String key, Object rev, Boolean isForce,
			String name, String mime, EncryptedPreferences store) {
		boolean result = false;
		if (null != store) {
			StringBuffer sb = new StringBuffer();
			sb.append("{");
			sb.append("\"" + revKey + "\":");
			// A String revision is JSON-quoted, while a JSONObject is embedded as an object;
			// getRev reads the first kind and getRevObject the second.
			if(rev instanceof String){
				sb.append(JSONObject.quote((String) rev));
			}else if(rev instanceof JSONObject){
				sb.append(rev);
			}
			if (null != isForce) {
				// The flag is written as the text "true" or "false", not as a JSON boolean, and
				// getFlag parses it back with Boolean.valueOf. For example, putPlugin("a/b", "3",
				// true, "Alpha") stores {"rev":"3","e":"true","n":"Alpha"} before encryption.
				sb.append(",\"" + eKey + "\":\"").append(isForce.toString())
						.append("\"");
			}
			// Empty names and MIME types are left out, and getName and getMime then return null
			// for that entry.
			if (!Utils.isEmpty(name)) {
				sb.append(",\"" + nKey + "\":").append(JSONObject.quote(name));
			}
			if (!Utils.isEmpty(mime)) {
				sb.append(",\"" + mimeKey + "\":").append(JSONObject.quote(mime));
			}
			sb.append("}");

			try {
				byte[] encryptVal = AESAdapter.encrypt(sb.toString()
						.getBytes(), AESCipher.customerKey_,
						AESCipher.customerIv_);
				// The result is what commit returned inside EncryptedPreferences.putString; an
				// encryption failure is logged and yields false.
				result = store.putString(key,
						com.zalnolia.emp.security.Base64.encode(encryptVal));
			} catch (Exception e) {
				Utils.printException(e);
			}
		}
		return result;
	}

	public String getPluginRev(String key) {
		return getRev(key, pluginStore);
	}

	public String getRev(String key, EncryptedPreferences store) {
		String ret = null;
		if (null != store) {
			String value = store.getString(key);
			if (!Utils.isEmpty(value)) {
				try {
					byte[] decryptVal = AESAdapter
							.decrypt(com.zalnolia.emp.security.Base64
									.decodeToBytes(value),
									AESCipher.customerKey_,
									AESCipher.customerIv_);
					value = new String(decryptVal);
					// Returns null when the key is absent or empty, or when decryption, parsing or
					// the "rev" lookup fails.
					ret = new JSONObject(value).getString(revKey);
				} catch (Exception e) {
					Utils.printException(e);
				}
			}
		}
		return ret;
	}
	
	public JSONObject getRevObject(String key, EncryptedPreferences store) {
		// Starts as an empty JSONObject, so callers get a non-null result when the key is missing
		// or decoding fails; a "rev" that is not an object also ends here through the caught
		// exception.
		JSONObject ret = new JSONObject();
		if (null != store) {
			String value = store.getString(key);
			if (!Utils.isEmpty(value)) {
				try {
					byte[] decryptVal = AESAdapter
							.decrypt(com.zalnolia.emp.security.Base64
									.decodeToBytes(value),
									AESCipher.customerKey_,
									AESCipher.customerIv_);
					value = new String(decryptVal);
					ret = new JSONObject(value).getJSONObject(revKey);
				} catch (Exception e) {
					Utils.printException(e);
				}
			}
		}
		return ret;
	}
	
	public String getSingleRev(String key) {
		return getRev(key, singleStore);
	}

	public boolean getPluginFlag(String key) {
		return this.getFlag(key, pluginStore);
	}

	public boolean getSingleFlag(String key) {
		return this.getFlag(key, singleStore);		
	}

	public boolean getFlag(String key, EncryptedPreferences store) {
		boolean ret = false;
		if (null != store) {
			String value = store.getString(key);
			if (!Utils.isEmpty(value)) {
				try {
					byte[] decryptVal = AESAdapter.decrypt(com.zalnolia.emp.security.Base64
							.decodeToBytes(value),
							AESCipher.customerKey_,
							AESCipher.customerIv_);
					value = new String(decryptVal);
					JSONObject valueObj = new JSONObject(value);
					if (valueObj.has(eKey)) {
						// A missing "e" field or any failure gives false, so entries stored
						// without a force flag read as not forced.
						ret = Boolean.valueOf(valueObj.getString(eKey));
					}
				} catch (Exception e) {
					Utils.printException(e);
				}
			}
		}
		return ret;
	}

	public String getPluginName(String key) {
		return getName(key, pluginStore);
	}

	public String getSingleName(String key) {
		return getName(key, singleStore);
	}

	public String getName(String key, EncryptedPreferences store) {
		String ret = null;
		if (null != store) {
			String value = store.getString(key);
			if (!Utils.isEmpty(value)) {
				try {
					byte[] decryptVal = AESAdapter
							.decrypt(
									com.zalnolia.emp.security.Base64
											.decodeToBytes(value),
									AESCipher.customerKey_,
									AESCipher.customerIv_);
					value = new String(decryptVal);
					JSONObject valueObj = new JSONObject(value);
					if (valueObj.has(nKey)) {
						ret = valueObj.getString(nKey);
					}
				} catch (Exception e) {
					Utils.printException(e);
				}
			}
		}
		return ret;
	}

	public String getMime(String key, EncryptedPreferences store) {
		String ret = null;
		if (null != store) {
			String value = store.getString(key);
			if (!Utils.isEmpty(value)) {
				try {
					byte[] decryptVal = AESAdapter
							.decrypt(
									com.zalnolia.emp.security.Base64
											.decodeToBytes(value),
									AESCipher.customerKey_,
									AESCipher.customerIv_);
					value = new String(decryptVal);
					JSONObject valueObj = new JSONObject(value);
					if (valueObj.has(mimeKey)) {
						ret = valueObj.getString(mimeKey);
					}
				} catch (Exception e) {
					Utils.printException(e);
				}
			}
		}
		return ret;

	}

	public void clearStore(EncryptedPreferences store) {
		if(null != store){
			store.clearAll();
		}
	}

	public boolean removePlugin(String key) {
		return pluginStore.remove(key);
	}

	public boolean removeSingle(String key) {
		return singleStore.remove(key);
	}

	public boolean removeFrom(String key, EncryptedPreferences store) {
		if(null != store){
			return store.remove(key);
		}
		return false;
	}

	public void removeGroup(String group) {
		// Only the plugin store is searched; removeGroups lets the caller choose the store.
		removeGroupFrom(group, pluginStore);
	}

	private void removeGroupFrom(String group, EncryptedPreferences store) {
		if(null != store){
			store.removeGroup(group);
		}
	}
	
	public void removeGroups(List<String> groups, EncryptedPreferences store) {
		if(null != store){
			store.removeGroups(groups);
		}
	}

	public synchronized void putAll(Map<String, String> items, EncryptedPreferences store) {
		if(null != store){
			store.putAll(items);
		}		
	}

	public void removeKeys(List<String> keys, EncryptedPreferences store) {
		if(null != store){
			store.removeKeys(keys);
		}
		
	}

	public synchronized boolean putSingle(String key, Object rev, Boolean isForce,
			String name) {
		return putInto(key, rev, isForce, name, singleStore);
	}

	public String getRawValue(String key, EncryptedPreferences store) {
		// Unlike the other getters, this expects a stored value shaped like {"r":"<Base64>"}. It
		// cuts out the text between that prefix and the closing quote and brace, then decrypts it.
		// On an exception, value is returned in whatever state it had reached.
		String value = store.getString(key);
		if (!Utils.isEmpty(value)) {
			String key_inner = "{\"r\":\"";
			String endStr = "\"}";
			try {
				int beginPos = value.indexOf(key_inner) + key_inner.length();;
				value = value.substring(beginPos, value.length() - endStr.length());
				byte[] decryptVal = AESAdapter
						.decrypt(
								com.zalnolia.emp.security.Base64
										.decodeToBytes(value),
								AESCipher.customerKey_,
								AESCipher.customerIv_);
				value = new String(decryptVal);
			} catch (Exception e) {
				Utils.printException(e);
			}
		}
		return value;
	}

	public synchronized boolean putH5(String key, JSONObject rev) {
		// H5 entries carry only a JSONObject revision, with no flag and no name.
		return putInto(key, rev, null, null, h5Store);
	}

	public synchronized boolean putSingleJson(String key, JSONObject rev) {
		return putInto(key, rev, null, null, singleStore);
	}
}
