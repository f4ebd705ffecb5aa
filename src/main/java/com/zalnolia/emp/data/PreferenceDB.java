package com.zalnolia.emp.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalnolia.emp.tool.Utils;

import java.util.Map;

/*******************************************************************************
 * <PRE>
 * 类名(解释型或描述性命名):PreferenceDB.java
 * 
 * 功能描述: 使用SharedPreference实现数据存储，因此保存的数据均为KEY、VALUE的形式
 * </PRE>
 * 
 *******************************************************************************/
public class PreferenceDB {

    private final String dbName;

    /**
     * Writes made directly through this field bypass the helpers below.
     */
    public SharedPreferences preferences;

    /**
     * Every instance created with the same dbName shares one preferences file.
     */
    public PreferenceDB(Context context, String dbName) {
        super();
        this.dbName = dbName;
        preferences = context.getSharedPreferences(dbName, Context.MODE_PRIVATE);
    }

    /**
     * <p>
     * 删除指定KEY的数据
     * </p>
     * 
     * @param spKey
     */
    public final void delete(String spKey) {
        // The success result of remove is discarded.
        remove(spKey);
    }

    /**
     * <p>
     * 删除数据表
     * </p>
     * 
     * @throws Exception
     */
    public final void deleteDB() throws Exception {
        preferences.edit().clear().commit();
    }

    /**
     * <p>
     * 获取指定KEY的字符串数据数据
     * </p>
     * 
     * @param spKey
     * @return String
     */
    public final String get(String spKey) {
        // A missing key gives "", not null.
        return getString(spKey);
    }

    /**
     * <p>
     * 获取所有数据的KEY、VALUE对
     * </p>
     * 
     * @return Map
     */
    public Map getAll() {
        return preferences.getAll();
    }

    /**
     * <p>
     * 获取数据表名
     * </p>
     * 
     * @return String
     */
    public String getDBName() {
        return dbName;
    }

    /**
     * <p>
     * 获取指定KEY的不定数据类型数据
     * </p>
     * 
     * @param spKey 本地数据存储KEY
     * @return obj 返回数据
     */
    public Object getObject(String spKey) {
        // Returns null for a missing key. Otherwise it returns the value boxed in whatever type it
        // was stored as.
        Object obj = null;
        try {
            if (preferences.contains(spKey)) {
                Map prefData = preferences.getAll();
                if ((prefData != null) && !prefData.isEmpty()) {
                    obj = prefData.get(spKey);
                }
            }
        }
        catch (Exception e) {
            Utils.printException(e);
        }
        return obj;
    }

    /**
     * <p>
     * 获取指定KEY的字符串数据数据
     * </p>
     * 
     * @param spKey 本地数据存储KEY
     * @return value 返回数据
     */
    public String getString(String spKey) {
        String value = null;
        try {
            // A missing key gives "". A key holding a non-string value throws ClassCastException,
            // which is logged and turns into null.
            value = preferences.getString(spKey, "");
        }
        catch (Exception e) {
            Utils.printException(e);
        }
        return value;
    }

    /**
     * <p>
     * 保存数据(Boolean类型)
     * </p>
     * 
     * @param key 本地数据存储KEY
     * @param value 本地数据内容
     * @return 是否保存成功
     */
    public boolean putBoolean(String key, boolean value) {
        boolean result = false;
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            // commit writes synchronously and its result is the return value. Any exception also
            // yields false.
            result = editor.commit();
        }
        catch (Exception e) {
            Utils.printException(e);
        }
        return result;
    }

    /**
     * <p>
     * 保存数据(Integer类型)
     * </p>
     * 
     * @param key 本地数据存储KEY
     * @param value 本地数据内容
     * @return 是否保存成功
     */
    public boolean putInt(String key, int value) {
        boolean result = false;
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, value);
            result = editor.commit();
        }
        catch (Exception e) {
            Utils.printException(e);
        }
        return result;
    }

    /**
     * <p>
     * 保存数据(按Object的实际类型存储)
     * </p>
     * 
     * @param key 本地数据存储KEY
     * @param value 本地数据内容
     * @return 是否保存成功
     */
    public boolean putObject(String key, Object value) {
        boolean result = false;
        try {
            SharedPreferences.Editor editor = preferences.edit();
            // Putting a null string removes the key. Types other than those below, such as Double,
            // store nothing, yet commit still runs and its result is returned.
            if (value == null) {
                editor.putString(key, null);
            }
            else if (value instanceof String) {
                editor.putString(key, (String) value);
            }
            else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            }
            else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            }
            else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            }
            else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            }

            result = editor.commit();
        }
        catch (Exception e) {
            Utils.printException(e);
        }
        return result;
    }

    /**
     * <p>
     * 保存数据(String类型)
     * </p>
     * 
     * @param spKey 本地数据存储KEY
     * @param value 本地数据内容
     * @return 是否保存成功
     */
    public boolean putString(String spKey, String value) {
        boolean result = false;
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(spKey, value);
            result = editor.commit();
        }
        catch (Exception e) {
            Utils.printException(e);
        }
        return result;
    }

    /**
     * <p>
     * 删除指定KEY数据
     * </p>
     * 
     * @param spKey 本地数据存储KEY
     * @return 是否删除成功
     */
    public boolean remove(String spKey) {
        // Removing a key that is not present still commits and normally returns true.
        boolean result = false;
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(spKey);
            result = editor.commit();
        }
        catch (Exception e) {
            Utils.printException(e);
        }
        return result;
    }

    /**
     * <p>
     * 保存指定KEY的字符串数据数据
     * </p>
     * 
     * @param spKey 本地数据存储KEY
     * @param value 本地数据内容
     */
    public final void save(String spKey, String value) {
        // The success result of putString is discarded.
        putString(spKey, value);
    }

}
