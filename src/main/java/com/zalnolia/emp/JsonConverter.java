/*
 * Converts between Gson trees and CLEntity tables in both directions. toLuaValue walks a
 * JsonElement recursively, turning arrays and objects into CLEntity instances filled through
 * putValue, and primitives into Boolean, String or Number. toJsonString walks a CLEntity with
 * reset and next. It writes keyed entries straight into the buffer and collects unkeyed entries in
 * a list. That list is appended at the end, as a JSON array if no key was seen, or under numbered
 * keys otherwise.
 */
package com.zalnolia.emp;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.lua.java.CLObjectType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

/**
 * <p>Json转换</p><br>
 */
public class JsonConverter {
    /**
     * Returns null for JSON null. Array elements are put with a null key, and object members are
     * put under their names, with nested arrays and objects converted first.
     */
    public static Object toLuaValue(JsonElement json) {
        Object value = null;
        if (json.isJsonArray()) {
            CLEntity entity = new CLEntity();
            for (JsonElement e : (JsonArray) json) {
                Object v = toLuaValue(e);
                putValue(entity, null, v);
            }
            value = entity;
        } else if (json.isJsonObject()) {
            CLEntity entity = new CLEntity();
            JsonObject jsonObj = json.getAsJsonObject();
            Iterator<Entry<String, JsonElement>> it = jsonObj.entrySet().iterator();
            while (it.hasNext()) {
                Entry<String,JsonElement> entry = it.next();
                String k = entry.getKey();
                JsonElement e = entry.getValue();
                Object v = toLuaValue(e);
                putValue(entity, k, v);
            }
            value = entity;
        } else if (json.isJsonPrimitive()) {
            JsonPrimitive p = (JsonPrimitive) json;
            if (p.isBoolean()) {
                value = p.getAsBoolean();
            } else if (p.isString()) {
                value = p.getAsString();
            } else if (p.isNumber()) {
                value = p.getAsNumber();
            }
        }

        return value;
    }
    
	/**
	 * Returns an empty string for a null entity; keys and string values are copied between quotes
	 * exactly as they are.
	 */
	@SuppressWarnings("unchecked")
	public static String toJsonString(CLEntity entity) {
		StringBuffer sb = new StringBuffer();
		List<?> items = null;
		
		//判断数组
		boolean isArray = true;
		
		if (entity != null) {
			sb.append("{");
			// Rewinds the entity before the walk so that next and getIndex visit its entries from
			// the beginning.
			entity.reset();
			while (entity.next()) {
				int cur = entity.getIndex();
				String key = null;
				// An int key of -1 marks an entry with a string key; any other int key leaves key
				// null, so that entry goes to the unkeyed list whatever its number.
				int intkey = entity.getIntKey(cur);
				if (intkey == -1) {
					key = entity.getKey(cur);
				}
				boolean isCache = false;
				if (key != null) {
					sb.append("\"");
					sb.append(key);
					sb.append("\":");
					isArray = false;
				} else {
					// The list is created lazily, so items still being null after the loop means
					// no unkeyed entry was found.
					if (items == null) {
						items = (List<?>) new ArrayList<Object>();
					}
					isCache = true;
				}
				Object obj = entity.getObjectValue(cur);
				// Null values become an empty JSON string, booleans and ints are written plainly,
				// and nested entities are serialised recursively.
				switch (CLObjectType.getType(obj)) {
				case 0: // 空值
					if (isCache) {
						((List<String>) items).add("\"\"");
					} else {
						sb.append("\"\"");
					}
					break;
				case 1: // 布尔
					if (isCache) {
						((List<Object>) items).add(CLObjectType.toBoolean(obj));
					} else {
						sb.append(CLObjectType.toBoolean(obj));
					}
					break;
				case 4: // 字符串
					if (isCache) {
						((List<String>) items).add("\"" + (String) obj + "\"");
					} else {
						sb.append("\"");
						sb.append((String) obj);
						sb.append("\"");
					}
					break;
				case 5: // 表
					if (isCache) {
						((List<String>) items).add(toJsonString((CLEntity) obj));
					} else {
						sb.append(toJsonString((CLEntity) obj));
					}
					break;
				case 10: { // double
					double doubleNumber = CLObjectType.toDouble(obj);
					if (isCache) {
						// Whole-valued doubles lose the fraction: 3.0 gives 3 and 2.5 stays 2.5. A
						// value beyond int range, such as 1e10, casts to 2147483647 and compares
						// unequal, so it keeps the double form.
						if ((int) doubleNumber == doubleNumber) {
							((List<Object>) items).add((int) doubleNumber);
						} else {
							((List<Object>) items).add(doubleNumber);
						}
					} else {
						if ((int) doubleNumber == doubleNumber) {
							sb.append((int) doubleNumber);
						} else {
							sb.append(doubleNumber);
						}
					}
					break;
				}
				case 11:{ // float
					float floatNumber = CLObjectType.toFloat(obj);
					if (isCache) {
						// Same rule as for doubles: 4.0f is written as 4, and 0.5f stays 0.5.
						if ((int) floatNumber == floatNumber) {
							((List<Object>) items).add((int) floatNumber);
						} else {
							((List<Object>) items).add(floatNumber);
						}
					} else {
						if ((int) floatNumber == floatNumber) {
							sb.append((int)floatNumber);
						} else {
							sb.append(floatNumber);
						}
					}
					break;
				}
				case 12: // int
					if (isCache) {
						((List<Object>) items).add(CLObjectType.toInteger(obj));
					} else {
						sb.append(CLObjectType.toInteger(obj));
					}
					break;
				}
				
				// Only keyed entries get their comma here; unkeyed ones get theirs when the list
				// is flushed below.
				if (!isCache) {
					sb.append(",");
				}
			}
			
			if (items != null) {
				// When no entry had a string key, the opening brace becomes a bracket, so unkeyed
				// values 1 and 2 give [1,2].
				if (isArray) {
					sb.replace(0, 1, "[");
					for (int i = 0, size = items.size(); i < size; i++) {
						sb.append(items.get(i)).append(",");
					}
				} else {
					// In a mixed table the unkeyed values follow the keyed members under keys "1",
					// "2" and so on, in list order.
					for (int i = 0, size = items.size(); i < size; i++) {
						sb.append("\"").append(i + 1).append("\":")
						.append(items.get(i)).append(",");
					}
				}
			} else {
				// No unkeyed entries means an object, so an empty entity yields {}.
				isArray = false;
			}
			
			if (items != null) {
				items.clear();
			}
			
			// Drops the comma left after the last member or item.
			if (sb.toString().endsWith(",")) {
				sb.deleteCharAt(sb.length() - 1);
			}
			
			if (isArray) {
				sb.append("]");
			} else {
				sb.append("}");
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Chooses the put overload by runtime type; anything else, including the null that a JSON null
	 * produces, goes through the Boolean overload.
	 */
	private static void putValue(CLEntity entity, String k, Object v) {
		if (v instanceof String) {
			entity.put(k, (String)v);
		} else if (v instanceof CLEntity) {
			entity.put(k, (CLEntity)v);
		} else if (v instanceof Number) {
			entity.put(k, (Number)v);
		} else {
			entity.put(k, (Boolean)v);
		}
	}
}
