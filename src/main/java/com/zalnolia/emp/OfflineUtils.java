/*
 * Static helpers for offline resources. They classify a key against a descriptor config, map a
 * resource key to its group archive name, search one level of nested JSON, and check offline
 * version numbers.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.tool.Utils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OfflineUtils 封装一些获取状态等操作的工具类
 */	
public class OfflineUtils {

	/**
	 * 解析资源的状态
	 */
	public static int resolveStatus(DescriptorConfig module, String key) {
		if (!Utils.isEmpty(key) && module != null) {
			// Client keys take priority over option keys; an empty key, a null module or an
			// unmatched key gives 4.
			if (module.hasClientKey(key)) {
				return 1;
			} else if (module.hasOptionKey(key)) {
				return 2;
			}
		}
		return 4;
	}

	public static String zipFileName(String key) {
		if (!Utils.isEmpty(key) && key.contains("/")) {
			// "news/a/b.html" becomes "news.zip"; keys without a "/" and null or empty keys come
			// back unchanged.
			key = key.substring(0, key.indexOf("/")) + ".zip";
		}
		return key;
	}

	/**
	 * 在各个子对象中查找名为 key 的 JSONObject，返回最后一个匹配项
	 */
	public static JSONObject findNestedObject(JSONObject lhs, String key) {
		JSONObject keyObject = null;
		if (lhs != null && !Utils.isEmpty(key)) {
			for (Iterator<String> itr = lhs.keys(); itr.hasNext();) {
				String configKey = itr.next();
				try {
					// Each child object that holds key overwrites the previous match, so the last
					// match in keys() order wins. If that child's value is not a JSONObject,
					// getJSONObject throws, the error is logged, and the earlier match is kept.
					keyObject = lhs.get(configKey) instanceof JSONObject
							&& lhs.getJSONObject(configKey).has(key) ? lhs
							.getJSONObject(configKey).getJSONObject(key)
							: keyObject;
				} catch (JSONException e) {
					Utils.printException(e);
				}
			}
		}
		return keyObject;
	}

	/**
	 * 是否为已知的离线版本
	 */
	public static boolean isKnownVersion(float version) {
		// These are exact float comparisons: 2.1f matches only a value equal to the float 2.1f,
		// and inputs such as 1.5 or 4 return false.
		return version == 0	|| version == 1 || version == 2 || version == 2.1f || version == 3;
	}

}
