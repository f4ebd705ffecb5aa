/*
 * Stores name/value pairs in one SQLite table, databuffer, through SQLiteOpenHelper: onCreate
 * builds the table and onUpgrade drops and rebuilds it. Each row holds a name, a value, an encrypt
 * flag kept as the text "1" or "0", and a millisecond timestamp that every insert and update
 * refreshes. The synchronized data methods each open the helper's database, run one statement and
 * close it in finally, so calls on one instance run one at a time. open, close and exec instead
 * act on a database opened by name through the Context or passed in.
 */
package com.zalnolia.emp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalnolia.emp.tool.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SqlDB extends SQLiteOpenHelper{
	/**
	 * Schema version given to the helper by the two-argument constructor; raising it makes
	 * onUpgrade run, which discards every stored row.
	 */
	private static int dbVersion = 2;
	private String dbName = null;

	public SqlDB(Context context, String name){
		super(context, name,null, dbVersion);
		dbName = name;
	}

	public SqlDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		dbName = name;
	}

	/**
	 * get SQLiteDatabase
	 */
	public final SQLiteDatabase open(Context context, String dbName){
		// Opens or creates the named file through the Context rather than the helper, using mode 0
		// (Context.MODE_PRIVATE); a SQLiteException is printed and becomes a null return, so check
		// the result before use.
		SQLiteDatabase sqlDB = null;
		int NOT_LEAKED = 0;
		try{
			sqlDB = context.openOrCreateDatabase(dbName,
					NOT_LEAKED,
					null);
		}catch(SQLiteException e){
			Utils.printException(e);
		}
		return sqlDB;
	}

	/**
	 * close SQL database
	 * @param sqlDB  SQLiteDatabase | open(Context context, String dbName)
	 */
	public final void close(Object sqlDB){
		// Takes any object, so a null result from open() can be passed straight in; anything that
		// is not an open SQLiteDatabase is ignored.
		if(sqlDB instanceof SQLiteDatabase){
			SQLiteDatabase db = (SQLiteDatabase)sqlDB;
			if(db.isOpen()){
				db.close();
			}
		}
	}

	/**
	 * 在给定的数据库上执行SQL语句
	 * @param sqlDB SQLiteDatabase
	 * @param cmd SQL语句
	 * @return String 
	 * 执行成功时为null，失败时为异常信息
	 */
	public final String exec(Object sqlDB, String cmd){
		// Stays null on success and also when sqlDB is not a SQLiteDatabase, in which case nothing
		// runs; a failing statement, such as one with bad syntax, yields the exception message
		// instead.
		String errorStr = null;
		try{
			if(sqlDB instanceof SQLiteDatabase){
				SQLiteDatabase db = (SQLiteDatabase)sqlDB;
				db.execSQL(cmd);
			}
		}catch(Exception e){
			errorStr = e.getMessage();
			Utils.printException(e);
		}
		return errorStr;
	}
	/**
	 * 将name,value与date保存到SQL数据库中(不加密)
	 * @param name 关键字 
	 * @param value 值
	 */
	public final synchronized void insertData(String name, String value){
		// The boolean from the full form is dropped, so this overload gives no sign of failure.
		insertData(name, value, false);
	}
	
	/**
	 * 将name,value与date保存到SQL数据库中
	 * @param name 关键字 
	 * @param value 值
	 * @param isEncrypt:是否被数据加密，true:加密，false:不加密
	 * @return boolean 
	 * true：保存成功<br>
	 * false: 保存失败
	 */
	public final synchronized boolean insertData(String name, String value, boolean isEncrypt){
		boolean success = false;
		SQLiteDatabase dbSql = null;
		try{
			// Each call opens the helper's database and the finally block closes it again, so the
			// next call reopens it.
			dbSql = getWritableDatabase();
			ContentValues cvs = new ContentValues();
			cvs.put("name", name);
			cvs.put("value", value);
			if(isEncrypt) cvs.put("encrypt", "1");
			else cvs.put("encrypt", "0");
			cvs.put("date", System.currentTimeMillis());
			// name has no unique constraint, so inserting an existing name adds a second row
			// rather than replacing the first; insert returns -1 on failure, which gives false.
			long id = dbSql.insert("databuffer", null, cvs);
			if(id > 0) success = true;
			else success = false;
		}catch(Exception e){
			Utils.printException(e);
		}finally{
			if(dbSql != null && dbSql.isOpen())
				dbSql.close();
		}
		return success;
	}

	/**
	 * SQLite does not enforce the Varchar lengths, so longer names or values are still stored in
	 * full.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		sql.append("Create Table ").append("databuffer") .append(" (");
		sql.append("_id")
		.append(" Integer Primary Key Autoincrement, ");
		sql.append("name").append(" Varchar(20), ");
		sql.append("value").append(" Varchar(100), ");
		sql.append("encrypt").append(" Varchar(5), ");
		sql.append("date").append(" Integer)");
		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		StringBuffer sql = new StringBuffer();
		sql.append("Drop Table IF EXISTS ").append("databuffer");
		db.execSQL(sql.toString());
		onCreate(db);
	}
	
	/**
	 * Runs any SQL text without bind arguments and returns one HashMap per row, keyed by column
	 * name with every value read as a String; two columns with the same name keep only the last.
	 * No rows or any error give an empty list, never null.
	 */
	public final synchronized List execQuery(String sqlStr){
		List result = new ArrayList();
		SQLiteDatabase dbSql = null;
		Cursor cur = null;
		try{
			dbSql = getReadableDatabase();
			cur = dbSql.rawQuery(sqlStr,
					null);
			if(cur.moveToFirst()){
				do{
					Map rowResults = new HashMap();
					for(int i=0; i<cur.getColumnCount(); i++){
						String columnName = cur.getColumnName(i);
						rowResults.put(columnName, cur.getString(i));
					}
					result.add(rowResults);
				}while(cur.moveToNext());
			}
		}catch(Exception e){
			Utils.printException(e);
		}finally{
			if(cur != null && !cur.isClosed())
				cur.close();
			if(dbSql != null && dbSql.isOpen())
				dbSql.close();
		}
		return result;
	}

	/**
	 * delete records from databuffer whose name is {@code dataName}
	 */
	public final synchronized boolean deleteData(String dataName){
		// Removes every row with exactly that name, duplicates included; true when at least one
		// row went, false when none matched or an error was printed.
		boolean success = false;
		SQLiteDatabase dbSql = null;
		try{
			dbSql = getWritableDatabase();
			int aff = dbSql.delete("databuffer",
					"name = ?", new String[]{dataName});
			if(aff > 0) success = true;
		}catch(Exception e){
			Utils.printException(e);
		}finally{
			if(dbSql != null && dbSql.isOpen())
				dbSql.close();
		}
		return success;
	}
	/**
	 * remove all records whose name column starts with {@code colName} from databuffer
	 */
	public final synchronized void deleteDataByColumnName(String colName){
		SQLiteDatabase dbSql = null;
		try{
			dbSql = getWritableDatabase();
			// SQLite's substr counts from 1 and a start of 0 lies before the first character, so
			// substr(name, 0, len + 1) yields the first len characters. For colName "user" (length
			// 4) the clause is substr(name, 0, 5) = 'user', deleting "user", "user_id" and
			// "username". A null colName fails on length() and is only printed.
			StringBuffer sql = new StringBuffer();
			sql.append("Delete From ").append("databuffer");
			sql.append(" Where substr(").append("name");
			sql.append(", 0, ").append(colName.length() + 1);
			sql.append(") = ?");
			dbSql.execSQL(sql.toString(), new Object[]{colName});
		}catch(Exception e){
			Utils.printException(e);
		}finally{
			if(dbSql != null && dbSql.isOpen())
				dbSql.close();
		}
	}

	/**
	 * 根据name 将value更新到SQL数据库中(不加密)
	 * @param name 关键字 
	 * @param value 值
	 */
	public final synchronized void updateData(String name, String value){
		// The boolean from the full form is discarded here.
		updateData(name, value, false);
	}
	
	/***
	 * 根据name 将value更新到SQL数据库中
	 * @param name 关键字 
	 * @param value 值
	 * @param isEncrypt 是否被加密
	 * @return boolean 
	 * true：更新成功<br>
	 * false: 更新失败
	 */
	public final synchronized boolean updateData(String name, String value, boolean isEncrypt){
		boolean success = false;
		SQLiteDatabase dbSql = null;
		try{
			dbSql = getWritableDatabase();
			String where = new StringBuffer("name").append(" = ? ").toString();
			String[] strs = {name};
			// Only value, encrypt and date change; name is the key. Every row with that name is
			// updated, and a name with no row is not inserted, so the result is then false.
			ContentValues cvs = new ContentValues();
			cvs.put("value", value);
			if(isEncrypt) cvs.put("encrypt", "1");
			else cvs.put("encrypt", "0");
			cvs.put("date", System.currentTimeMillis());
			// update returns the number of changed rows; any count above zero counts as success.
			long id = dbSql.update("databuffer", cvs, where, strs);
			if(id > 0) success = true;
			else success = false;
		}catch(Exception e){
			Utils.printException(e);
		}finally{
			if(dbSql != null && dbSql.isOpen())
				dbSql.close();
		}
		return success;
	}

	/**
	 * 删除date早于给定时间的记录
	 * @param lastTime long 时间(ms)
	 * @return boolean
	 * true：删除成功<br>
	 * false: 删除失败
	 */
	public final synchronized boolean deleteExpireData(long lastTime){
		boolean success = false;
		SQLiteDatabase dbSql = null;
		try{
			dbSql = getWritableDatabase();
			// The argument is bound as text, but the date column's integer affinity makes SQLite
			// compare it as a number. With lastTime = System.currentTimeMillis() - 86400000, rows
			// last written more than a day ago go. True only if at least one row was removed.
			String where = new StringBuffer("date").append(" < ?").toString();
			String value = String.valueOf(lastTime);
			String[] strs = {value};
			int aff = dbSql.delete("databuffer", where, strs);
			if(aff > 0) success = true;
		}catch(Exception e){
			Utils.printException(e);
		}finally{
			if(dbSql != null && dbSql.isOpen())
				dbSql.close();
		}
		return success;
	}

	/**
	 * Select value From databuffer Where name = ?
	 */
	public final synchronized String getData(String name){
		// Returns value from the first matching row, or null when no row matches, the stored value
		// is null, or the query fails; with duplicate names it is whichever row SQLite yields
		// first.
		String result = null;
		StringBuffer sql = new StringBuffer();
		sql.append("Select ").append("value");
		sql.append(" From ").append("databuffer");
		sql.append(" Where ").append("name").append(" = ? ");
		SQLiteDatabase dbSql = null;
		Cursor cur = null;
		try{
			dbSql = getReadableDatabase();
			cur = dbSql.rawQuery(sql.toString(), new String[]{name});
			if(cur.moveToFirst()){
				result = cur.getString(cur.getColumnIndex("value"));
			}
		}catch(Exception e){
			Utils.printException(e);
		}finally{
			if(cur != null && !cur.isClosed())
				cur.close();
			if(dbSql != null && dbSql.isOpen())
				dbSql.close();
		}
		return result;
	}
	
	/**
	 * 根据name查询是否被加密，"1":是,"0":不是
	 * @return String
	 */
	public final synchronized String getEncrypt(String name){
		// Same lookup as getData but on the encrypt column, so it gives "1" or "0" as written by
		// insertData and updateData, or null for an absent name.
		String result = null;
		StringBuffer sql = new StringBuffer();
		sql.append("Select ").append("encrypt");
		sql.append(" From ").append("databuffer");
		sql.append(" Where ").append("name").append(" = ? ");
		SQLiteDatabase dbSql = null;
		Cursor cur = null;
		try{
			dbSql = getReadableDatabase();
			cur = dbSql.rawQuery(sql.toString(), new String[]{name});
			if(cur.moveToFirst()){
				result = cur.getString(cur.getColumnIndex("encrypt"));
			}
		}catch(Exception e){
			Utils.printException(e);
		}finally{
			if(cur != null && !cur.isClosed())
				cur.close();
			if(dbSql != null && dbSql.isOpen())
				dbSql.close();
		}
		return result;
	}

	/**
	 * 根据_id从databuffer中删除记录
	 */
	public final synchronized boolean deleteDataByID(String idKey){
		boolean success = false;
		SQLiteDatabase dbSql = null;
		try{
			dbSql = getWritableDatabase();
			// idKey is bound as text; since _id is an integer primary key, a string such as "5"
			// still matches the row whose _id is 5.
			String where = new StringBuffer("_id").append(" = ?").toString();
			String[] strs = {idKey};
			int aff = dbSql.delete("databuffer", where, strs);
			if(aff > 0) success = true;
		}catch(Exception e){
			Utils.printException(e);
		}finally{
			if(dbSql != null && dbSql.isOpen())
				dbSql.close();
		}
		return success;
	}	
}
