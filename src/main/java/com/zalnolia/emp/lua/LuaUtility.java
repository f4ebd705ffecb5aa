/*
 * Static helpers that Lua calls for app verification, Base64 and URI encoding, field encryption
 * and starting a TLS handshake. Each entry point that needs a script context looks up the EMPLua
 * by its index through EMPLuaFactory. Asynchronous work is handed to that Lua's EMPRender as a
 * task, together with the callback id, so that the result can reach the script. The decode helpers
 * catch errors and return empty values instead of null.
 */
package com.zalnolia.emp.lua;

import android.app.Activity;
import android.content.Context;

import com.zalnolia.emp.ClientHelloTask;
import com.zalnolia.emp.PostRequestTask;
import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.net.ClientHello;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.security.AppVerify;
import com.zalnolia.emp.security.Base64;
import com.zalnolia.emp.security.Encryptor;
import com.zalnolia.emp.tool.Utils;

import java.util.ArrayList;

public class LuaUtility {

	/**
	 * Builds the appverify query from the signature and client details and posts it through a
	 * PostRequestTask, which is given the Lua and callbackId.
	 */
	public static void appVerify(int luaIndex, int callbackId){

		EMPLua lua = EMPLuaFactory.getEMPLua(luaIndex);
		EMPRender render = lua.getEMPRender();
		String r = AppVerify.verify(ClientHello.mPMS, AndroidEMPBuilder.mContext);
		//验签结果为空时，向服务器传递0作为验签串
		if(r==null || r.equals("")){
			r = "0";
		}
		r = Utils.escapeURIComponent(r);//对verify进行urlencode
		
		Context AndroidContext = AndroidEMPBuilder.mContext;
		String APPNAME = Utils.getVersionName(AndroidContext);
		// The app's version name sits between a fixed prefix and suffix; for example, version name
		// "2.1" gives "AD-UMP-2.1-080901".
		String otaVersion = "AD-UMP-" + APPNAME + "-080901";
		String path = "/user/appverify?";
		StringBuilder url = new StringBuilder();
		// The path already ends in "?" and the first parameter starts with "&", so the query
		// begins "?&ota_version=". The clientinfo value joins "android", the phone target, the
		// version name and the client id with hyphens.
		url.append(path).append("&ota_version=").append(otaVersion)
				.append("&clientinfo=").append("android-")
				.append(Utils.getPhoneTarget()).append("-")
				.append(APPNAME)
				.append("-").append(Utils.getClientID())
				.append("&sign=").append(r);
		// An exception from scheduling the task is logged and not rethrown to the caller.
		try {
			render.runTask(new PostRequestTask(0, AndroidContext, url.toString(), lua, callbackId));
		} catch (Exception e) {
			Utils.printException(e);
		}
		
	}
	
	/**
	 * Returns "" both when decoding throws and when it yields null, so Lua never receives null.
	 */
	public static String base64Decode(String data){
		String decodeStr = "";
		try{
			decodeStr = Base64.decodeToString(data);
		}catch(Exception e){
			Utils.printException(e);
		}
		return decodeStr == null ? "" : decodeStr;
	}
	
	/**
	 * Falls back to an empty byte array on error or null, in the same way as base64Decode.
	 */
	public static byte[] base64DecodeToBytes(String encode){
		byte[] buffer = null;
		try {
			buffer = Base64.decodeToBytes(encode);
		} catch (Exception e) {
			Utils.printException(e);
		}
		return buffer == null ? "".getBytes() : buffer;
	}
	
	public static String base64Encode(String url){
		// String.getBytes() uses the platform default charset.
		return Base64.encode(url.getBytes());
	}
	
	public static String base64Encode(byte[] bytes){
		return Base64.encode(bytes);
	}
	
	public static String escapeURI(String uri){
		return Utils.escapeURIComponent(uri);
	}
	
	/**
	 * Pairs the two tables by position. cl supplies the output names and one value for each field,
	 * and cl1 supplies the other value passed to encryptValue. Both loops run to cl.getSize(), so
	 * cl1 must hold at least that many entries, and every value must be non-null for toString().
	 * Each result is URI-escaped, stored under cl's key and sent back to Lua in a new CLEntity.
	 */
	public static void passwordEncryption(CLEntity cl, CLEntity cl1,int luaIndex, int cbId){
		ArrayList<String> keyList_1 = new ArrayList<String>();
		ArrayList<String> valueList_1 = new ArrayList<String>();
		for (int i = 0; i < cl.getSize(); i++) {
			String key = cl.getKey(i);//name
			String value = cl.getObjectValue(i).toString();//value
			keyList_1.add(key);
			valueList_1.add(value);
		}
		
		ArrayList<String> keyList = new ArrayList<String>();
		ArrayList<String> valueList = new ArrayList<String>();
		for (int i = 0; i < cl.getSize(); i++) {
			String key = cl1.getKey(i);//name
			String value = cl1.getObjectValue(i).toString();//value
			keyList.add(key);
			valueList.add(value);
		}
		ArrayList<String> encryptValues = null;
		int len =  keyList_1.size();
		encryptValues = new ArrayList<String>( len);
		// Resets the static IV and key temporaries on Encryptor before this batch of encryptions.
		Encryptor.IVTEMP = null;
		Encryptor.KEYTEMP = null;
		try {
			Context AndroidContext = AndroidEMPBuilder.mContext;
			//对每个需要加密的字段做加密操作
			for (int i = 0; i < len; i++) {
				String cipher = Utils.escapeURIComponent(Encryptor.encryptValue(AndroidContext, valueList.get(i),
						valueList_1.get(i), null));
				encryptValues.add( cipher);
			}
			CLEntity c = new CLEntity();
			//组装加密后的name-value对，返回LUA
			for (int i = 0; i < len; i++) {
				c.put(keyList_1.get(i),encryptValues.get(i));
			}
			//回调给LUA
			if (cbId != 0) {
				EMPLuaFactory.getEMPLua(luaIndex).callbackAndDispose(cbId, c);
			}
		} catch (Exception e) {
			Utils.printException(e);
		}
		
	}
	
	public static String unescapeURI(String uri){
		return Utils.unescapeURIComponent(uri);
	}
	
	/**
	 * Returns straight away; the ClientHelloTask gets the Lua index and callback id so it can
	 * report back to the script.
	 */
	public static void tls(CLEntity c,int luaIndex, int cbId){
		EMPLua lua = EMPLuaFactory.getEMPLua(luaIndex);
		EMPRender render = lua.getEMPRender();
		Activity activity = AndroidEMPBuilder.getActivity(render);
		//发起ClientHello异步任务
		render.runTask(new ClientHelloTask(0, c, activity, render, luaIndex, cbId, lua));
	}

}
