/*
 * HashMap with typed getters that cast stored values; a value of another type raises
 * ClassCastException.
 */
package com.zalnolia.emp.dom;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * 某些重用对象寄宿库
 */
public class BaleRepository extends HashMap {

	public boolean getBoolean(String key) {
		Object booleanObject = get(key);
		// A missing key reads as false.
		return (booleanObject == null ? false : (Boolean) booleanObject);
	}

	public Drawable getDrawable(String key) {
		return (Drawable) get(key);
	}

	public float getFloat(String key) {
		// The key must be present: a missing value makes unboxing throw NullPointerException, and
		// getInt behaves the same way.
		return ((Float) get(key)).floatValue();
	}

	public int getInt(String key) {
		return ((Integer) get(key)).intValue();
	}

	public Rect getRect() {
		// Reads the entry stored under the null key, which HashMap allows.
		return (Rect) get(null);
	}

	public Rect getRect(String key) {
		return (Rect) get(key);
	}

	public String getString(String key) {
		return (String) get(key);
	}
}
