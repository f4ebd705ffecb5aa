package com.zalnolia.emp.lua;

import android.text.TextUtils;

import com.zalnolia.emp.data.AndroidPreferenceDB;
import com.zalnolia.emp.data.FileManager;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.Utils;

import java.util.Locale;

public class LuaLocation {
	/**
	 * 返回上次存储的LastServer服务地址
	 */
	public static String getLastURL() {
		String lastServer = AndroidPreferenceDB.ANDROIDDB.getString("LastServer");
		// An empty stored value is returned as null, so callers see null for both an absent and an
		// empty entry.
		if (TextUtils.isEmpty(lastServer)) {
			return null;
		}
		return lastServer;
	}

	/**
	 * 给统一门户提供的接口：<br>
	 * 服务地址为空或不含端口时不做任何处理 <br>
	 * 
	 * @param singleUnit
	 *            "1" -> 单元测试模式 <br>
	 *            其余 -> 正常模式 <br>
	 * @param appName
	 *            应用名
	 * @param tlsVersion
	 *            Tls加密版本. <br>
	 *            解析失败时使用1.4
	 * @param offlineVersion
	 * 			"1" -> 使用离线加载的模式 <br>
	 * @param unused
	 *            未使用
	 * @param developmentMode
	 *            "1" -> 开发者模式 <br>
	 *            其它 -> 正常模式 <br>
	 * @param alertPrompt
	 *            "1" -> 弹出所有提示框 <br>
	 * @param cacheForDevelopment
	 *            "1" -> 开发模式缓存打开 <br>
	 *            其余 -> 关闭 <br>
	 * @param perfTestOn
	 *            "1" -> 性能测试打开 <br>
	 *            其余 -> 性能测试关闭
	 * @param nginxIP
	 *            服务地址，格式为host:port
	 */
	public static void init(int pEMPLuaState, String singleUnit, String appName, String tlsVersion,
			String offlineVersion, String unused, String developmentMode, String alertPrompt, String cacheForDevelopment,
			String perfTestOn, String nginxIP) {

		EMPConfig config = EMPConfig.newInstance();
		if ((TextUtils.isEmpty(nginxIP) || nginxIP.indexOf(":") == -1)) {
			return;
		} else {
			if (!Utils.isEmpty(appName)) {

				config.setAppName(appName.toLowerCase().trim());
			}
			// Every flag is checked with equals on the parameter itself, and any text other than
			// exactly "1" sets the option off.
			if (singleUnit.equals("1")) {
				config.setUnitTest(true);
			} else {
				config.setUnitTest(false);
			}

			try {
				// For example "1.2" gives 1.2f, while text that cannot be parsed, such as "v1",
				// falls back to 1.4f.
				config.setTlsVersion(Float.valueOf(tlsVersion));
			} catch (NumberFormatException e) {
				config.setTlsVersion(1.4f);
				Utils.printException(e);
			}

			if (offlineVersion.equals("1")) {
				config.setOfflineVersion(1);
			} else {
				config.setOfflineVersion(0);
			}
			if (developmentMode.equals("1")) {
				config.setDevelopmentMode(true);
			} else {
				config.setDevelopmentMode(false);
			}
			if (cacheForDevelopment.equals("1")) {
				config.setCacheForDevelopment(true);
			} else {
				config.setCacheForDevelopment(false);
			}
			if (alertPrompt.equals("1")) {
				config.setAlertPrompt(true);
			} else {
				config.setAlertPrompt(false);
			}
			if (perfTestOn.equals("1")) {
				config.setPerfTestOn(true);
			} else {
				config.setPerfTestOn(false);
			}

			if (!nginxIP.startsWith("http://")) {
				nginxIP = "http://" + nginxIP.toLowerCase(Locale.ENGLISH).trim();
			}
			// 服务地址变化时清除旧服务的缓存文件
			String lastServer = AndroidPreferenceDB.ANDROIDDB.getString("LastServer");
			if (!TextUtils.isEmpty(lastServer) && !lastServer.equals(nginxIP)) {
				FileManager.deleteFile(FileManager.FILEROOT.concat("cer_file"));
				FileManager.deleteFile(FileManager.FILEROOT.concat("rns2_file"));
				FileManager.deleteFile(FileManager.FILEROOT.concat(lastServer.substring(7)));
			}
			AndroidPreferenceDB.ANDROIDDB.putString("LastServer", nginxIP);

			config.setServerUri(nginxIP);
			config.setServerUriNoPort(nginxIP.substring(0, nginxIP.lastIndexOf(":")));

			EMPLuaFactory.getEMPLua(pEMPLuaState).getEMPRender().loadLocalFile("assets:main.xml");
		}
	}

	/**
	 * 重置时调用, 传入1会重新加载压缩包,否则查找已解压好的文件夹
	 */
	public static void reload(int pEmpLuaState, int deCompress) {
		EMPLua empLua = EMPLuaFactory.getEMPLua(pEmpLuaState);
		EMPRender empRender = empLua.getEMPRender();
		// Only 1 unpacks the archive again; any other value reuses the folder that is already
		// unpacked.
		empRender.reload(deCompress == 1);
	}


	/**
	 * 渲染特定的LUA文件
	 * 
	 * @param uri
	 *            EMP的统一资源路径
	 * @param duration
	 *            过渡时间
	 * @param grayVal
	 *            界面渲染透明度
	 */
	public static void replace(int pEmpLuaState, String uri, int duration, int grayVal, int bgColor) {

		// Delegates with an inner background colour of 0.
		replace(pEmpLuaState, uri, duration, grayVal, bgColor, 0);
	}

	public static void replace(int pEmpLuaState, String uri, int duration, int grayVal, int bgColor, int inBgColor) {
		EMPRender empRender = EMPLuaFactory.getEMPLua(pEmpLuaState).getEMPRender();
		// URIs with the "local:" prefix go to loadLocalFile with false; any other URI goes to
		// load.
		if (uri.startsWith("local:")) {
			empRender.loadLocalFile(uri, false, duration, grayVal, bgColor, inBgColor);
		} else {
			empRender.load(uri, duration, grayVal, bgColor, inBgColor);
		}
	}
}
