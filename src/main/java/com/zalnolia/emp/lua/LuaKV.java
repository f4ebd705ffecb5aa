/*
 * Key-value preferences for Lua kept in one static PreferenceDB named kv_pref. Strings and tables
 * pass through LuaDatabase.encrypt before saving, and a table is stored as its JSON text behind a
 * $table: marker. get decrypts any String value and turns marked text back into a CLEntity, while
 * booleans and ints are stored and returned unchanged.
 */
package com.zalnolia.emp.lua;

import android.content.Context;

import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.data.PreferenceDB;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.tool.Utils;

public class LuaKV
{
    private static PreferenceDB prefs = null;

    public static boolean del(String key) {
        // Like every method here, this needs the static initializer to have created prefs.
        return prefs.remove(key);
    }

    public static Object get(String key) {
        Object value = prefs.getObject(key);
        if (value instanceof String) {
            // 解密
            value = LuaDatabase.decrypt((String) value);
            // Example: putTable stores the encrypted form of $table: followed by the JSON; get
            // decrypts it, drops the seven-character marker and parses the rest into a CLEntity.
            if (((String) value).startsWith("$table:")) {
                String json = ((String) value).substring("$table:".length());
                value = LuaJson.objectFromJSON(json);
            }
        }
        return value;
    }

    public static boolean putBoolean(String preferencesName, boolean value) {
        return prefs.putBoolean(preferencesName, value);
    }

    public static boolean putInt(String preferencesName, int value) {
        return prefs.putInt(preferencesName, value);
    }

    public static boolean putString(String preferencesName, String value) {
        // 加密
        value = LuaDatabase.encrypt(value);
        return prefs.putString(preferencesName, value);
    }

    public static boolean putTable(String preferencesName, CLEntity value) {

        boolean status = false;
        try {
            String json = LuaJson.jsonFromObject(value);

            // A null JSON result stores the marker alone.
            String content = "$table:".concat(json == null ? "" : json);
            // 加密
            content = LuaDatabase.encrypt(content);
            status = prefs.putString(preferencesName, content);
        } catch (Exception e) {
            Utils.printException(e);
        }

        return status;
    }

    static {
        Context context = AndroidEMPBuilder.mContext;
        // Created once on class load with the context AndroidEMPBuilder.mContext holds at that
        // moment.
        prefs = new PreferenceDB(context, "kv_pref");
    }
}
