/*
 * Gives Lua scripts two kinds of storage: a key-value table in one static SqlDB created when the
 * class loads, and a per-instance SQLite helper that open selects and exec runs raw SQL against.
 * The static key-value methods pass values through encrypt before writing and decrypt after
 * reading. Both fall back to plain text when the AES key or IV is unset or the cipher throws.
 * Results use 0 for success and 1 for failure. exec needs open first; until then helper is null
 * and exec returns null. Query rows come back as a CLEntity keyed from 1, each row a CLEntity of
 * column to value.
 */
package com.zalnolia.emp.lua;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalnolia.emp.PubSubDatabase;
import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.data.SqlDB;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.security.AESCipher;
import com.zalnolia.emp.security.adapter.AESAdapter;
import com.zalnolia.emp.tool.Utils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LuaDatabase {

	/**
	 * Shared key-value store, built in the static initializer; while it is null every static
	 * method reports 1 or returns null.
	 */
	private static SqlDB database = null;


	/**
	 * Connection picked by open and used only by exec and close; stays null until open gets a
	 * non-empty name.
	 */
	private SQLiteOpenHelper helper = null;
	private final String tag = "LuaDatabase";



	public LuaDatabase() {
		super();
	}

	/**
	 * 添加数据的存储
	 * @param key 键
	 * @param value 值
	 * @return int 1失败，0成功
	 */
	public static int addData(final String key, final String value) {
		boolean status = false;
		// A null key is answered with 1 without touching the table.
		if (database != null && key != null){
			// 如果已存在，修改数据
			if (database.getData(key) == null) {
				status = database.insertData(key, encrypt(value), true);
			} else {
				status = database.updateData(key, encrypt(value), true);
			}
		}
		return status ? 0 : 1;
	}

	/**
	 * 获取已存储的数据
	 * @param key 键
	 * @return String
	 */
	public static String getData(final String key) {
		if (database != null){
			// decrypt hands null back unchanged, so a key with no stored value reads as null.
			String rawData = database.getData(key);
			return decrypt(rawData);
		}
		return null;
	}

	/**
	 * 添加数据的存储方法，和addData相同
	 * @param key  键
	 * @param value 值
	 * @return int  1失败，0成功
	 */
	public static int insertData(final String key, final String value) {
		return addData(key, value);
	}

	/**
	 * 修改数据的存储
	 * @param key 键
	 * @param value 值
	 * @return int
	 */
	public static int updateData(final String key, final String value) {
		// Unlike addData there is no existence check, so whether a missing key counts as success
		// depends on SqlDB.updateData.
		return (database != null && database.updateData(key, encrypt(value), true)) ? 0
				: 1;
	}

	/**
	 * 删除已存储的数据
	 * @param key 键
	 * @return int
	 */
	public static int deleteData(String key) {
		return (database != null && database.deleteData(key)) ? 0 : 1;
	}

	/**
	 * 打开数据库
	 * @param dataBaseName  数据库名
	 */
	public void open(String dataBaseName) {
		Utils.printLog(tag,"luaDatabase-open ------------database name:" + dataBaseName);
		
		final String XMPP_NAME = "xmpppubsub.db";
		Context context = AndroidEMPBuilder.mContext;
		
		// An empty name returns before close, so the helper already open stays in use.
		if (Utils.isEmpty(dataBaseName)) {
			return;
		}
		// Keeps the text before the first dot of the pub-sub file name; a caller passing that bare
		// name, in any letter case, gets a PubSubDatabase, and any other name opens an SqlDB file
		// of that name.
		String sourceDataBaseName = XMPP_NAME.substring(0, XMPP_NAME.indexOf("."));
		// The current helper is closed before the field is overwritten; otherwise the old
		// connection would lose its last reference while still open.
		close();
		if (dataBaseName.equalsIgnoreCase(sourceDataBaseName)) {
			helper = new PubSubDatabase(context, XMPP_NAME);
		} else {
			helper = new SqlDB(context, dataBaseName);
		}
	}
	/**
	 * 关闭数据库
	 */
	public void close() {
		try {
			if (helper != null) {
				helper.close();
			}
		} catch (Exception e) {
			Utils.printLog(null, e);
		}
	}
	/**
	 * 执行sql语句
	 * @param sql SQL语句
	 * @return 查询语句的结果，其他语句返回null
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public CLEntity exec(String sql) {
		CLEntity result=null;
		Utils.printLog(tag,"luaDatabase-exec--------------sql :" + sql);
		
		String errorCode = null;
		if (Utils.isEmpty(sql)) {
			Utils.printLog(tag, "exec--------finalResult:"+result);
			return null;
		}
		if (helper instanceof SqlDB) {
			SqlDB sqlDataBase = (SqlDB) helper;
			// Statements are routed by their first word: a leading "select" in any case runs as a
			// query, and anything else runs as a write.
			if (sql.toLowerCase().startsWith("select")) {
				try {
					List queryedResult =  sqlDataBase.execQuery(sql);
					int  rowsOfQueryedResult= queryedResult.size();
					result = new CLEntity();
					
					// Each row map becomes a CLEntity of column to value stored under i+1,
					// matching Lua's 1-based arrays; two rows give keys 1 and 2.
					for (int i = 0; i < rowsOfQueryedResult; i++) {
						
						Iterator it = ((Map) queryedResult.get(i)).keySet().iterator();
						CLEntity tempEntity = new CLEntity();
						
						while (it.hasNext()) {
							String tmpKey = (String) it.next();
							// Values are cast to String, so a non-String column value throws
							// ClassCastException, which the catch turns into a null result.
							String tmpValue = (String) ((Map) queryedResult.get(i)).get(tmpKey);
							
							tempEntity.put(tmpKey,tmpValue);
							
						}
						result.put(i+1, tempEntity);
					}

				} catch (Exception e) {
					// Any failure drops the rows built so far and returns null, the same result a
					// non-query gives.
					Utils.printException(e);
					result = null;
					
				}
			} else {
				// Writes return no result: the error code is only logged and exec returns null.
				SQLiteDatabase db = sqlDataBase.getWritableDatabase();
				errorCode = sqlDataBase.exec(db, sql);
				if (errorCode!=null&&!"".equals(errorCode)) {
					Utils.printLog(tag, "exec------------errorCode:"+errorCode);
				}
				result = null;
			}

		} else if (helper instanceof PubSubDatabase) {
			PubSubDatabase pubSubDatabase = (PubSubDatabase) helper;
			//select语句返回json
			if (sql.regionMatches(true, 0, "select", 0, 6)) {
				try {
					JSONArray queryedResult = pubSubDatabase.queryToJson(sql);

					CLEntity tempResult = new CLEntity();
					for (int i=0;i<queryedResult.length();i++) {
						JSONObject obj = (JSONObject)queryedResult.get(i);  
				        Iterator<String> keys = obj.keys();  
				        CLEntity tempEntity =new CLEntity();
				        while(keys.hasNext()){  
				        	String key = keys.next();  
				        	// Values go in as whatever JSONObject.get returns, so numbers stay
				        	// numbers here, unlike the String casts on the SqlDB path.
				        	tempEntity.put(key, obj.get(key)); 
				        }  
				        tempResult.put((i+1), tempEntity);
					}
					// result is assigned only after every row converts, so an exception leaves it
					// null.
					result = tempResult;
				} catch (Exception e) {
					Utils.printException(e);
				}
			} else {
				// The value returned by execSql is cast to String and only logged.
				errorCode = (String)pubSubDatabase.execSql(sql);
				if (errorCode!=null&&!"".equals(errorCode)) {
					Utils.printLog(tag, "exec--------------errorCode:"+errorCode);
				}

			}
		}
		Utils.printLog(tag, "exec--------finalResult:"+result);
		return result;
	}

	/**
	 * 解密
	 * @param srcData 原数据
	 * @return String 目标数据
	 */
	protected static final String decrypt(String srcData) {
		// Returns the input unchanged when it is null or the AES key or IV is unset; if AESAdapter
		// throws, the exception is logged and the stored text is returned as is.
		String rawData = srcData;

		if (srcData == null) {
			return rawData;
		}

		if ((AESCipher.customerKey_ == null)
				|| (AESCipher.customerIv_ == null)) {
			return rawData;
		}

		try {
			rawData = AESAdapter.decrypt(srcData, AESCipher.customerKey_,
					AESCipher.customerIv_);
		} catch (Exception e) {
			Utils.printException(e);
		}

		return rawData;
	}

	/**
	 * 加密
	 *
	 */
	protected final static String encrypt(String srcData) {
		// Same fallbacks as decrypt: with no key or IV, or on a cipher error, the plain text is
		// returned and would be stored unencrypted.
		String rawData = srcData;

		if (srcData == null) {
			return rawData;
		}

		if ((AESCipher.customerKey_ == null)
				|| (AESCipher.customerIv_ == null)) {
			return rawData;
		}

		try {
			rawData = AESAdapter.encrypt(srcData, AESCipher.customerKey_,
					AESCipher.customerIv_);
		} catch (Exception e) {
			Utils.printException(e);
		}
		return rawData;
	}

	static {
		// Runs once on class load and reads AndroidEMPBuilder.mContext at that moment, so the
		// context present when the class is first used is the one the store keeps.
		Context context = AndroidEMPBuilder.mContext;
		database = new SqlDB(context, "database.sql");
	}
}
