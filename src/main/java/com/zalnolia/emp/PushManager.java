/*
 * Static holder for push registration state. register keeps the renderer, starts an XmppService
 * with the app icon and a client id built from the IMEI, device name and package name, and marks
 * the manager registered. uploadToken, only when registered, optionally reports the token to the
 * tracking tool and posts it to the server's /ebank/push path as a PushRegisterTask run by that
 * renderer. unregister drops the client and stops the service but leaves registered and renderer
 * unchanged.
 */
package com.zalnolia.emp;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.Utils;

/**
 * <p>推送注册</p><br>
 */
public class PushManager {
	private static EMPRender renderer;
	/**
	 * Must be non-null when uploadToken runs, because String.concat throws on a null argument.
	 */
	public static String token;
	private static XmppService pushClient = null;
	private static boolean registered = false;
	
	/**
	 * <p>结束推送功能</p><br>
	 */
	public static void unregister() {
		try {
			pushClient = null;
			XmppService.stop();
		} catch (Exception e) {
			Utils.printException(e);
		}
	}
	
	/**
	 * <p>注册推送：设置图标，以设备标识、设备名和程序包名作为客户端标识</p><br>
	 * @param empRender
	 */
	public static void register(EMPRender empRender) {
		try {
			renderer = empRender;
			Context context = AndroidEMPBuilder.mContext;
			pushClient = new XmppService(context);		
			final int mIcon = Utils.getResourcesId(context, "icon", "drawable");
			pushClient.setIcon(mIcon);
			
			Activity activity = AndroidEMPBuilder.getActivity(empRender);
			TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE);
			String imei = telephonyManager.getDeviceId();
			String deviceName = Build.DEVICE;
			String tag = activity.getPackageName();
			// Missing parts fall back so the id never contains null: IMEI and device name become
			// empty, and the package name becomes "com.zalnolia.emp".
			if (tag == null) {
				tag = "com.zalnolia.emp";
			}
			
			if(imei == null){
				imei = "";
			}
			
			if(deviceName == null){
				deviceName = "";
			}
			
			StringBuffer clientId = new StringBuffer();
			// IMEI 123, device foo and package com.x give 123foocom.x, with no separators between
			// the parts.
			clientId.append(imei).append(deviceName).append(tag);
			// Set before start is called, so the flag stays true even if start throws.
			registered = true;
			pushClient.start(clientId.toString(), "PUSH_PASSWORD_PLACEHOLDER");
			Utils.printLog("push",clientId.toString());
		} catch (Exception e) {
			// 推送初始化异常
			Utils.printException(e);
		}
	}
	
	public static void uploadToken() {
		if (registered) {
			EMPConfig tool = EMPConfig.newInstance();
			// The token is tracked only when tracking is enabled and a track tool exists.
			if (tool.isTrack()) { // 统计功能
				if(tool.getEMPTrackTool() != null){
					tool.getEMPTrackTool().track(token);
				}
			}
			String url = tool.getServerUri().concat("/ebank/push");
			// A token abc and app name A give token=abc&os=android&app=A&client=A; app and client
			// both carry the app name.
			String param = "token=".concat(token).concat("&os=android")
			.concat("&app=").concat(tool.getAppName()).concat("&client=").concat(tool.getAppName());
			
			PushRegisterTask task =
					new PushRegisterTask(0, url, param);
			
			renderer.runTask(task);
		}
	}
}
