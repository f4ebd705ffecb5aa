package com.zalnolia.emp;

import android.database.sqlite.SQLiteDatabase;
import android.webkit.JavascriptInterface;

import com.zalnolia.emp.data.SqlDB;
import com.zalnolia.emp.js.EMPJs;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * JS object EMPDatabase. open hands the database name to the callback as the handle that exec
 * and close take. The key/value methods work on EMPJs's "database.sql" and call callback(0) on
 * success, callback(1) on failure; getData passes the value as the second argument.
 */
public class DatabaseJsBridge {
	final EMPJs js;
	private final HashMap<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

	public DatabaseJsBridge(EMPJs js) {

		this.js = js;
	}

	private void callback(String callback, boolean success, String value) {
		String script = callback + "(" + (success ? 0 : 1)
				+ (value == null ? "" : ", " + value) + ");";
		js.getWebView().post(new JsCallbackTask(js.getWebView(), script));
	}

	@JavascriptInterface
	public void open(String name, String callback) {
		SQLiteDatabase db = js.getDatabase().open(js.getWebView().getContext(), name);
		if (db != null) {
			databases.put(name, db);
		}
		callback(callback, db != null, JSONObject.quote(name));
	}

	@JavascriptInterface
	public void close(String name) {
		js.getDatabase().close(databases.remove(name));
	}

	@JavascriptInterface
	public String exec(String handle, String sql) {
		return js.getDatabase().exec(databases.get(handle), sql);
	}

	@JavascriptInterface
	public void getData(String key, String callback) {
		String value = js.getDatabase().getData(key);
		callback(callback, value != null, value == null ? null : JSONObject.quote(value));
	}

	/** 已存在则修改 */
	@JavascriptInterface
	public void addData(String key, String value, String callback) {
		SqlDB database = js.getDatabase();
		boolean success = database.getData(key) == null ? database.insertData(key, value, false)
				: database.updateData(key, value, false);
		callback(callback, success, null);
	}

	@JavascriptInterface
	public void insertData(String key, String value, String callback) {
		addData(key, value, callback);
	}

	@JavascriptInterface
	public void updateData(String key, String value, String callback) {
		callback(callback, js.getDatabase().updateData(key, value, false), null);
	}
}
