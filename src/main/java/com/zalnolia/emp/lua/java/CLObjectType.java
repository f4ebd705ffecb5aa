/*
 * Maps Java values to the numeric type codes used when values cross to native Lua code, and
 * unboxes values into primitives. The to* methods cast without checking, so callers must pick the
 * method that matches the code getType returned.
 */
package com.zalnolia.emp.lua.java;

import com.zalnolia.emp.lua.port.Metatable;

/**
 *传递C语言类型
 * 
 *
 *
 */
public class CLObjectType {
	public static final int DATA_TYPE_BOOLEAN = 1;
	public static final int DATA_TYPE_DOUBLE = 10;
	public static final int DATA_TYPE_ENTITY = 5;
	public static final int DATA_TYPE_FLOAT = 11;
	public static final int DATA_TYPE_INTEGER = 12;
	public static final int DATA_TYPE_LUAFUNCTION = 14;
	public static final int DATA_TYPE_METATABLE = 13;
	public static final int DATA_TYPE_NIL = 0;
	public static final int DATA_TYPE_NUMBER = 3;
	public static final int DATA_TYPE_OBJECT = 2;
	public static final int DATA_TYPE_STRING = 4;

	/**
	 * 返回类型值
	 * @param o
	 * @return DATA_TYPE_ENTITY or DATA_TYPE_OBJECT or DATA_TYPE_STRING or DATA_TYPE_DOUBLE or DATA_TYPE_FLOAT or DATA_TYPE_INTEGER or DATA_TYPE_NUMBER or DATA_TYPE_BOOLEAN or DATA_TYPE_METATABLE or DATA_TYPE_LUAFUNCTION or DATA_TYPE_NIL
	 */
	public static int getType(Object o) {

		// The order of checks matters. Double, Float and Integer are tested before Number, so only
		// other Number types such as Long get DATA_TYPE_NUMBER (3); anything not matched gets
		// DATA_TYPE_OBJECT.
		if (o == null) {
			return DATA_TYPE_NIL;
		}
		if (o instanceof Boolean) {
			return DATA_TYPE_BOOLEAN;
		} else if (o instanceof String) {
			return DATA_TYPE_STRING;
		} else if (o instanceof Double) {
			return DATA_TYPE_DOUBLE;
		} else if (o instanceof Float) {
			return DATA_TYPE_FLOAT;
		} else if (o instanceof Integer) {
			return DATA_TYPE_INTEGER;
		} else if (o instanceof Number) {
			return DATA_TYPE_NUMBER;
		} else if (o instanceof CLEntity) {
			return DATA_TYPE_ENTITY;
		} else if (o instanceof Metatable) {
			return DATA_TYPE_METATABLE;
		} else if (o instanceof CLuaFunction) {
			return DATA_TYPE_LUAFUNCTION;
		} else {
			return DATA_TYPE_OBJECT;
		}
	}

	public static int toBoolean(Object o) {
		// Gives true as 1 and false as 0; a non-Boolean argument throws ClassCastException.
		Boolean bool = (Boolean) o;
		if (bool.booleanValue()) {
			return 1;
		} else {
			return 0;
		}
	}

	public static double toDouble(Object o) {

		// Accepts any Number, so values coded DATA_TYPE_NUMBER can also be read here.
		if (o instanceof Double) {
			return ((Double) o).doubleValue();
		}
		return ((Number) o).doubleValue();
	}

	public static float toFloat(Object o) {
		// Requires an actual Float; a Double throws ClassCastException.
		Float float1 = (Float) o;
		return float1.floatValue();
	}

	public static int toFunction(Object o) {
		return ((CLuaFunction) o).mFunctionIndex;
	}

	/**
	 * Requires an actual Integer; other Number types throw ClassCastException.
	 */
	public static int toInteger(Object o) {
		return ((Integer) o).intValue();
	}
}
