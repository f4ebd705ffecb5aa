/*
 * Ordered key/value table passed between native code and Lua. entries holds two-element [key,
 * value] arrays in insertion order, with Integer or String keys. indexByKey maps each key to its
 * list position, and index is a cursor walked by next(). put appends without checking for
 * duplicates, so a repeated key adds a second entry. After that, indexByKey points to the newest
 * entry, while get and containsKey scan from the front and find the oldest.
 */
package com.zalnolia.emp.lua.java;

import com.zalnolia.emp.tool.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 让C和lua之间传递key、value跟每个key有顺序使之组成table
 *
 */
public class CLEntity {

	/**
	 * Starts at -1, before the first entry. getKey(), getValue() and getIntKey() without arguments
	 * throw at -1 or past the end, so next() must return true before they are called.
	 */
	private int index = -1;

	private ArrayList entries = null;

	private Map indexByKey = null;

	/**
	 * Keeps null as null instead of turning it into the string "null".
	 */
	private String stringOf(Object obj) {
		return obj != null ? String.valueOf(obj) : null;
	}

	/**
	 * 是否包含此key
	 * 
	 * @param key
	 * @return
	 */
	public boolean containsKey(Object key) {
		// Uses equals, so Integer 1 and String "1" are different keys.
		if (key != null) {
			Iterator it = entries.iterator();
			do {
				if (!it.hasNext()) {
					return false;
				}
				Object node[] = (Object[]) it.next();
				if (node[0] != null && node[0].equals(key)) {
					return true;
				}
			} while (true);
		} else {
			return false;
		}
	}

	/**
	 * 获得此key的值
	 * 
	 * @param key
	 * @return
	 */
	public Object get(Object key) {
		if (key != null) {
			Iterator it = entries.iterator();
			Object node[];
			do {
				// Returns null both for a missing key and for a key whose stored value is null.
				if (!it.hasNext()) {
					return null;
				}
				node = (Object[]) it.next();
			} while (node[0] == null || !node[0].equals(key));
			return node[1];
		} else {
			return null;
		}
	}

	/**
	 * 获得当前INDEX
	 * 
	 * @return
	 */
	public synchronized int getIndex() {
		return index;
	}

	/**
	 * 获得key对应的INDEX,没有返回-1
	 * 
	 * @return
	 */
	public synchronized int getIndexOfKey(Object key) {
		// Gives the position of the most recent put for the key, or -1.
		return !indexByKey.containsKey(key) ? -1 : ((Integer) indexByKey.get(key)).intValue();
	}

	/**
	 * 获得整型的key,没有返回-1
	 * 
	 * @return
	 */
	public synchronized int getIntKey() {
		Object node[] = (Object[]) entries.get(index);
		return !(node[0] instanceof Integer) ? -1 : ((Integer) node[0]).intValue();
	}

	/**
	 * 获得指定INDEX的整型key,没有返回-1
	 * 
	 * @param index
	 * @return
	 */
	public synchronized int getIntKey(int index) {
		try {
			if (index >= 0 && index < getSize()) {
				Object node[] = (Object[]) entries.get(index);
				if (node[0] instanceof Integer) {
					return ((Integer) node[0]).intValue();
				}
			}
		} catch (Exception e) {
			Utils.printException(e);
		}
		return -1;
	}

	/**
	 * 获得当前key和value
	 * 
	 * @return
	 */
	public synchronized Object[] getKV() {
		return getKV(index);
	}

	/**
	 * 获得指定index中的k/v
	 * 
	 * @param index
	 * @return
	 */
	public synchronized Object[] getKV(int index) {
		// Unlike the indexed getters that follow it, this is bounds-checked and returns null out
		// of range, including for the cursor at -1.
		return index < 0 || index >= entries.size() ? null : (Object[]) entries.get(index);
	}

	/**
	 * 获得当前key
	 * 
	 * @return
	 */
	public synchronized String getKey() {
		Object node[] = (Object[]) entries.get(index);
		return stringOf(node[0]);
	}

	/**
	 * 获得指定index中的k
	 * 
	 * @return
	 */
	public synchronized String getKey(int index) {
		return index < 0 || index >= getSize() ? null : stringOf(((Object[]) entries.get(index))[0]);
	}

	/**
	 * 获得值的Object值
	 * 
	 * @param index
	 * @return
	 */
	public synchronized Object getObjectValue(int index) {
		// Has no bounds check; an index out of range throws IndexOutOfBoundsException.
		Object node[] = (Object[]) entries.get(index);
		return node[1];
	}

	/**
	 * 获得k/v大小
	 * 
	 * @return
	 */
	public synchronized int getSize() {
		return entries.size();
	}

	/**
	 * 获得当前值
	 * 
	 * @return
	 */
	public synchronized String getValue() {
		Object node[] = (Object[]) entries.get(index);
		return stringOf(node[1]);
	}

	/**
	 * 获得指定index的值
	 * 
	 * @param index
	 * @return
	 */
	public synchronized String getValue(int index) {
		Object obj = getObjectValue(index);
		// Only String values are returned; numbers and other objects give null, and getObjectValue
		// must be used for those.
		return obj == null || !(obj instanceof String) ? null : (String) obj;
	}


	/**
	 * 当前index向后移动，直到最后一个。
	 * 
	 * @return 是否还有下一个，true表示有
	 */
	public synchronized boolean next() {
		// With two entries and the cursor at -1, successive calls return true (index 0), true
		// (index 1), then false (index 2). The cursor stays past the end until reset().
		int size = entries.size();
		index++;
		return index < size;
	}
	
	/**
	 * 把key和value给清空，也包括其他的存储中也一并清空
	 */
	public synchronized void removeAllKV() {
		entries.clear();
		indexByKey.clear();
	}
	/**
	 * 把index对应的key和value给清空，也包括其他的存储中也一并清空
	 * @param index 
	 */
	public synchronized void removeKV(int index) {
		// An out-of-range index is ignored.
		if (index >= 0 && index < entries.size()) {
			Object key = ((Object[]) entries.get(index))[0];
			indexByKey.remove(key);
			entries.remove(index);
		}
	}

	/**
	 * 放入key/value
	 * 
	 * @param key
	 * @param value
	 */
	public synchronized void put(int key, Object value) {
		// Appends even if the key already exists; the new position becomes the one getIndexOfKey
		// reports.
		entries.add(new Object[] { Integer.valueOf(key), value });
		indexByKey.put(Integer.valueOf(key), Integer.valueOf(entries.size() - 1));
	}

	/**
	 * 放入key/value
	 * 
	 * @param key
	 * @param value
	 */
	public synchronized void put(int key, String value) {
		entries.add(new Object[] { Integer.valueOf(key), value });
		indexByKey.put(Integer.valueOf(key), Integer.valueOf(entries.size() - 1));
	}

	/**
	 * 放入key/value
	 * 
	 * @param key
	 * @param value
	 */
	public synchronized void put(String key, Object value) {
		entries.add(new Object[] { key, value });
		indexByKey.put(key, Integer.valueOf(entries.size() - 1));
	}

	/**
	 * 放入key/value
	 * 
	 * @param key
	 * @param value
	 */
	public synchronized void put(String key, String value) {
		entries.add(new Object[] { key, value });
		indexByKey.put(key, Integer.valueOf(entries.size() - 1));
	}

	/**
	 * 重置index
	 * 
	 * @return
	 */
	public synchronized void reset() {
		index = -1;
	}


	public Object[] toArray() {
		int size = getSize();
		// An empty table gives null, not an empty array.
		Object ret[] = size <= 0 ? null : new Object[size];
		for (int i = 0; i < size; i++) {
			ret[i] = getObjectValue(i);
		}
		return ret;
	}

	/**
	 * 返回HashMap
	 * 
	 * @return
	 */
	public HashMap toHashMap() {
		HashMap map = new HashMap();
		for (Iterator it = entries.iterator(); it.hasNext();) {
			Object node[] = (Object[]) it.next();
			// Every value is stringified; a null value becomes the text "null" through
			// StringBuilder. If keys are duplicated, the later entry overwrites the earlier one in
			// the map.
			map.put(stringOf(node[0]), (new StringBuilder()).append("").append(stringOf(node[1])).toString());
		}

		return map;
	}

	/**
	 * 返回HashMap
	 * 
	 * @return
	 */
	public HashMap toObjectHashMap() {
		HashMap map = new HashMap();
		for (Iterator it = entries.iterator(); it.hasNext();) {
			Object node[] = (Object[]) it.next();
			map.put(stringOf(node[0]), node[1]);
		}

		return map;
	}

	@Override
	public String toString() {
		StringBuffer strBuf = new StringBuffer();
		for (Iterator it = entries.iterator(); it.hasNext();) {
			Object node[] = (Object[]) it.next();
			// Entries with null keys are skipped. Each pair gets a leading "&", so {a=1, b=2}
			// gives "&a=1&b=2".
			if (node[0] == null) {
				continue;
			}
			strBuf.append("&").append(stringOf(node[0])).append("=").append(stringOf(node[1]));
		}

		return strBuf.toString();
	}

	public CLEntity() {
		index = -1;
		entries = null;
		indexByKey = null;
		entries = new ArrayList();
		indexByKey = new HashMap();
	}
}
