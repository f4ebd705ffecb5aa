/*
 * Keeps a local SQLite store for publish-subscribe data: nodes, items, subscriptions and read
 * marks, each in its own table created on first open. Callers pass complete SQL strings to three
 * synchronized helpers: execSql runs writes, querySingleValue reads one cell, and queryToJson
 * turns every row into a JSON object. Each helper opens its own database handle and closes it
 * before returning. The synchronized modifier keeps calls on one instance from overlapping. The
 * nodes table starts with one root collection node whose id is rootNodeId.
 */
package com.zalnolia.emp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalnolia.emp.tool.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * PubSubDatabase.java
 * 
 * Local Database for pubsub
 * 
 * creates 4 tables
 * 1 use to store nodes information
 * 1 use to store items
 * 1 use to store subscriptions
 * 1 use to store read data
 */
public class PubSubDatabase extends SQLiteOpenHelper {
	/**
	 * Static slot for a shared instance; this class does not assign it itself.
	 */
	public static PubSubDatabase instance;
	/**
	 * Names of two spare varchar(20) columns appended to each of the four tables.
	 */
	private final String reserveField1 = "reserve1";
	private final String reserveField2 = "reserve2";

	// root node id 
	public static String rootNodeId = "ebank_root";
	
	public PubSubDatabase(Context context, String dbName) {
		// Schema version is fixed at 1 and no cursor factory is passed, so the default one is
		// used.
		super(context, dbName, null, 1);
	}

	/**
	 * 使用SQL语句更改数据库内东西
	 * @param sql
	 */
	public synchronized Object execSql(String sql) {
		// Returns null on success, "sql is null" for input that Utils.isEmpty rejects (without
		// opening the database), or the exception message when execution fails.
		SQLiteDatabase db = null;
		String result = null;
		try {
			if (Utils.isEmpty(sql)) {
				result = "sql is null";
			} else {
				Utils.printLog("XMPP", "exec sql:" + sql);
				db = this.getWritableDatabase();
				db.execSQL(sql);
			}
		} catch (Exception e) {
			result = e.getMessage();
			Utils.printException(e);
		} finally {
			// The handle is closed after every call, so the next call has to open it again.
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * 在数据库中查询，只返回第一行的第一个字段
	 * @param sql
	 * @return the first column of the first row, or an empty string
	 */
	public synchronized String querySingleValue(String sql) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			// Rejected sql, no rows or an exception all give an empty string, so callers cannot
			// tell a missing row from an empty value.
			String result = "";
			if (!Utils.isEmpty(sql)) {
				Utils.printLog("XMPP", "getData sql:" + sql);
				db = this.getReadableDatabase();
				cursor = db.rawQuery(sql, null);
				// moveToNext starts from before the first row; false means the query returned
				// nothing.
				if (cursor.moveToNext()) {
					result = cursor.getString(0);
				}
			}
			return result;
		} catch (Exception e) {
			Utils.printException(e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		// Reached only after an exception was caught and logged.
		return "";
	}

	/**
	 * 在数据库中查询，返回JsonArray
	 * @param sql
	 * @return one JSON object per row, keyed by column name
	 */
	public synchronized JSONArray queryToJson(String sql) {
		// On rejected sql or a failure, the rows gathered so far are returned, possibly an empty
		// array.
		JSONArray results = new JSONArray();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			if (!Utils.isEmpty(sql)) {
				Utils.printLog("XMPP", "execQuery sql:" + sql);
				db = this.getReadableDatabase();
				cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					int colCount = cursor.getColumnCount();
					JSONObject result = new JSONObject();
					for (int i = 0; i < colCount; ++i) {
						String name = cursor.getColumnName(i);
						String val = cursor.getString(i);
						// Null or empty columns become empty strings, so every key holds a string.
						if (Utils.isEmpty(val)) {
							val = "";
						}
						// Doubled single quotes collapse to one, e.g. it''s becomes it's, undoing
						// the SQL escaping of stored text.
						result.put(name, val.replace("''", "'"));
					}
					results.put(result);
				}
			}
		} catch (Exception e) {
			Utils.printException(e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return results;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建表格
		try {
			// Each table is created in its own try block, so a failure for one is logged and the
			// others are still attempted.
			String nodes_sql = "create table ".concat("pubsub_nodes")
					.concat("(")
					.concat("node_id")
					.concat(" varchar(20) primary key, ")
					.concat("node_name").concat(" varchar(20), ")
					.concat("type").concat(" varchar(20), ")
					.concat("parent_id").concat(" varchar(20), ")
					.concat(this.reserveField1).concat(" varchar(20), ")
					.concat(this.reserveField2).concat(" varchar(20))");
			Utils.printLog("XMPP", "create table pubsub_nodes SQL:" + nodes_sql);
			db.execSQL(nodes_sql);
			// add default parent node
			nodes_sql = "INSERT INTO ".concat("pubsub_nodes")
					.concat(" (")
					.concat("node_id").concat(" ,")
					.concat("node_name").concat(" ,")
					.concat("type").concat(" , ")
					.concat("parent_id").concat(") ")
					.concat(" VALUES ('").concat(rootNodeId).concat("' ,'' ,'collection' , '')");
			db.execSQL(nodes_sql);
		} catch (Exception e) {
			Utils.printLog("XMPP", "create table pubsub_nodes failed");
			Utils.printException(e);
		}
		try {
			// Items are keyed by item_id and node_id together, so one item id may appear under
			// different nodes.
			String items_sql = "create table ".concat("pubsub_items")
					.concat("(")
					.concat("item_id").concat(" varchar(20), ")
					.concat("node_id").concat(" varchar(20), ")
					.concat("title").concat(" varchar(50), ")
					.concat("summary").concat(" varchar(100), ")
					.concat("content").concat(" varchar(100), ")
					.concat("type").concat(" varchar(20), ")
					.concat("time").concat(" varchar(20), ")
					.concat(this.reserveField1).concat(" varchar(20), ")
					.concat(this.reserveField2).concat(" varchar(20), ")
					.concat(" primary key(").concat("item_id")
					.concat(", ").concat("node_id").concat("))");
			Utils.printLog("XMPP", "create table pubsub_items SQL:" + items_sql);
			db.execSQL(items_sql);
		} catch (Exception e) {
			Utils.printLog("XMPP", "create table pubsub_items failed");
			Utils.printException(e);
		}

		try {
			// One row per uid and node pair; inserting the same pair twice violates the primary
			// key.
			String subs_sql = "create table ".concat("pubsub_subscriptions")
					.concat("(")
					.concat("uid").concat(" varchar(20), ")
					.concat("node_id").concat(" varchar(20), ")
					.concat(this.reserveField1).concat(" varchar(20), ")
					.concat(this.reserveField2).concat(" varchar(20), ")
					.concat(" primary key(").concat("uid").concat(", ")
					.concat("node_id").concat("))");
			Utils.printLog("XMPP", "create table subscription SQL:" + subs_sql);
			db.execSQL(subs_sql);
		} catch (Exception e) {
			Utils.printLog("XMPP", "create table subscription failed");
			Utils.printException(e);
		}

		try {
			// Records which items each uid has read, keyed by uid, node and item together.
			String read_sql = "create table ".concat("pubsub_read")
					.concat("(")
					.concat("uid").concat(" varchar(20), ")
					.concat("node_id").concat(" varchar(20), ")
					.concat("item_id").concat(" varchar(20), ")
					.concat(this.reserveField1).concat(" varchar(20), ")
					.concat(this.reserveField2).concat(" varchar(20), ")
					.concat(" primary key(").concat("uid").concat(", ")
					.concat("node_id").concat(", ")
					.concat("item_id").concat("))");
			Utils.printLog("XMPP", "create table pubsub_read SQL:" + read_sql);
			db.execSQL(read_sql);
		} catch (Exception e) {
			Utils.printLog("XMPP", "create table pubsub_read failed");
			Utils.printException(e);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if(!db.isReadOnly()){
		}
	}
}
