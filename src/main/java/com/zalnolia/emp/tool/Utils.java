package com.zalnolia.emp.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.data.AndroidPreferenceDB;
import com.zalnolia.emp.data.FileManager;
import com.zalnolia.emp.dom.Entity;
import com.zalnolia.emp.dom.Screen;
import com.zalnolia.emp.lua.java.CLEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * 通用工具类
 * 
 * Static helpers shared by the whole engine: logging, design-unit/screen-pixel conversion,
 * colours, byte handling for the handshake, string escaping and device information. Methods
 * that need a Context and take none use AndroidEMPBuilder.mContext.
 */
public class Utils {

	private static final String TAG = "EMP";

	/**
	 * Preference key of the launch counter; ClientHello sends it as is_first.
	 */
	private static final String KEY_STARTUP_TIMES = "ISFIRST_DB";

	/**
	 * Preference key of the client UUID.
	 */
	private static final String KEY_UUID = "UUID_DB";

	/********************************************
	 * 日志
	 ********************************************/

	/**
	 * 打印日志. Written only when EMPConfig.mIsPrintLog is on. tag may be null and msg may be
	 * any object.
	 */
	public static void printLog(String tag, Object msg) {
		if (EMPConfig.mIsPrintLog) {
			Log.d(tag == null ? TAG : tag, String.valueOf(msg));
		}
	}

	/**
	 * 打印日志, as "method: msg" under tag.
	 */
	public static void print(String tag, String method, String msg) {
		printLog(tag, isEmpty(method) ? msg : method + ": " + msg);
	}

	/**
	 * 打印异常堆栈. Written only when EMPConfig.mIsPrintLog is on; never throws.
	 */
	public static void printException(Throwable e) {
		if (EMPConfig.mIsPrintLog && e != null) {
			Log.e(TAG, String.valueOf(e), e);
		}
	}

	/**
	 * Sends log lines to the EMP editor when the editor mode is on; otherwise does nothing.
	 */
	public static void sendLogToEditor(EMPEditorHandler.LogType type, String... lines) {
		sendLogToEditor(type, false, lines);
	}

	/**
	 * Sends log lines to the EMP editor when the editor mode is on; otherwise does nothing.
	 * The flag is passed as false by every caller and does not change what is sent.
	 */
	public static void sendLogToEditor(EMPEditorHandler.LogType type, boolean flag, String... lines) {
		EMPConfig config = EMPConfig.newInstance();
		EMPEditorHandler handler = config.getEditorHandler();
		if (config.isEmpEditor() && handler != null && lines != null) {
			handler.sendLog(type, lines);
		}
	}

	/**
	 * JS device.time(): logs the device time in milliseconds.
	 */
	public static void getDeviceTestTime() {
		printLog("getDeviceTestTime", String.valueOf(System.currentTimeMillis()));
	}

	/********************************************
	 * 字符串
	 ********************************************/

	/**
	 * 判断字符串是否为空: true for null and "".
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * true for "true" (any case) and "1".
	 */
	public static boolean parseBoolean(String str) {
		if (str == null) {
			return false;
		}
		str = str.trim();
		return "true".equalsIgnoreCase(str) || "1".equals(str);
	}

	/**
	 * Compares two hash strings ignoring case. false when either is null.
	 */
	public static boolean compare(String src, String dest) {
		return src != null && dest != null && src.equalsIgnoreCase(dest);
	}

	/**
	 * Lua number (Double, Integer, ...) or numeric string to float; anything else gives 0.
	 */
	public static float objectToFloat(Object obj) {
		if (obj instanceof Number) {
			return ((Number) obj).floatValue();
		}
		if (obj instanceof String) {
			try {
				return Float.parseFloat(((String) obj).trim());
			} catch (NumberFormatException e) {
				printException(e);
			}
		}
		return 0;
	}

	/**
	 * Leading integer of a value such as "120px" or "16". null, "" or a value without leading
	 * digits gives 0.
	 */
	public static int getNumberFromValue(String value) {
		if (value == null) {
			return 0;
		}
		value = value.trim();
		int end = 0;
		int len = value.length();
		if (end < len && (value.charAt(end) == '-' || value.charAt(end) == '+')) {
			end++;
		}
		int digitsStart = end;
		while (end < len && Character.isDigit(value.charAt(end))) {
			end++;
		}
		if (end == digitsStart) {
			return 0;
		}
		try {
			return Integer.parseInt(value.substring(0, end));
		} catch (NumberFormatException e) {
			printException(e);
			return 0;
		}
	}

	/**
	 * Like Android's XmlUtils.convertValueToInt: "#hex", "0x"/"0X" hex, leading-zero octal,
	 * decimal, optional "-". Empty gives defaultValue; bad digits throw NumberFormatException.
	 */
	public static int convertValueToInt(String value, int defaultValue) {
		if (isEmpty(value)) {
			return defaultValue;
		}
		int sign = 1;
		int index = 0;
		int len = value.length();
		int base = 10;
		if ('-' == value.charAt(0)) {
			sign = -1;
			index++;
		}
		if (index < len && '0' == value.charAt(index)) {
			if (index == len - 1) {
				return 0;
			}
			char c = value.charAt(index + 1);
			if ('x' == c || 'X' == c) {
				index += 2;
				base = 16;
			} else {
				index++;
				base = 8;
			}
		} else if (index < len && '#' == value.charAt(index)) {
			index++;
			base = 16;
		}
		return (int) (Long.parseLong(value.substring(index), base) * sign);
	}

	/**
	 * Substring of response after prefix (searched from fromIndex) up to the next end
	 * character, e.g. the value of string="...". null when either is not found.
	 */
	public static String getXMLResponseAttribute(String response, String prefix, int fromIndex, char end) {
		if (response == null || prefix == null) {
			return null;
		}
		int start = response.indexOf(prefix, fromIndex);
		if (start == -1) {
			return null;
		}
		start += prefix.length();
		int stop = response.indexOf(end, start);
		if (stop == -1) {
			return null;
		}
		return response.substring(start, stop);
	}

	/**
	 * 替换特殊字符. The XML parser rejects a bare '&', so before parsing (beforeParse true)
	 * every '&' becomes Entity.XML_SPECIAL_CHAR; after parsing (false) attribute, text and
	 * script values are given back their '&'. Entities written in the page, such as "&lt;",
	 * therefore reach the DOM as text and are decoded later (Label uses unescapeHTML).
	 */
	public static String insteadOfSpecillCharacter(String content, boolean beforeParse) {
		if (content == null) {
			return null;
		}
		if (beforeParse) {
			return content.replace("&", Entity.XML_SPECIAL_CHAR);
		}
		return content.replace(Entity.XML_SPECIAL_CHAR, "&");
	}

	/**
	 * Like JavaScript's encodeURIComponent (UTF-8). null gives "".
	 */
	public static String escapeURIComponent(String str) {
		if (str == null) {
			return "";
		}
		try {
			return URLEncoder.encode(str, "UTF-8").replace("+", "%20").replace("%21", "!")
					.replace("%27", "'").replace("%28", "(").replace("%29", ")")
					.replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			printException(e);
			return str;
		}
	}

	/**
	 * Like JavaScript's decodeURIComponent ('+' stays '+'). A malformed value is returned
	 * unchanged.
	 */
	public static String unescapeURIComponent(String str) {
		if (str == null) {
			return null;
		}
		try {
			return URLDecoder.decode(str.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			printException(e);
			return str;
		}
	}

	/**
	 * Escapes a value for a quoted JavaScript string literal: backslash, both quotes, CR and
	 * LF. null gives "".
	 */
	public static String escapeJSComponent(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(str.length() + 16);
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '\\':
				sb.append("\\\\");
				break;
			case '\'':
				sb.append("\\'");
				break;
			case '"':
				sb.append("\\\"");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Decodes &lt; &gt; &amp; &quot; &apos; &nbsp; and numeric references (&#60; &#x3C;) in one
	 * pass, so "&amp;lt;" gives "&lt;". Other text is kept as it is.
	 */
	public static String unescapeHTML(String str) {
		if (str == null || str.indexOf('&') == -1) {
			return str;
		}
		StringBuilder sb = new StringBuilder(str.length());
		int len = str.length();
		int i = 0;
		while (i < len) {
			char c = str.charAt(i);
			int semi = c == '&' ? str.indexOf(';', i + 1) : -1;
			if (semi != -1 && semi - i <= 10) {
				String entity = str.substring(i + 1, semi);
				String decoded = null;
				if ("lt".equals(entity)) {
					decoded = "<";
				} else if ("gt".equals(entity)) {
					decoded = ">";
				} else if ("amp".equals(entity)) {
					decoded = "&";
				} else if ("quot".equals(entity)) {
					decoded = "\"";
				} else if ("apos".equals(entity)) {
					decoded = "'";
				} else if ("nbsp".equals(entity)) {
					decoded = "\u00a0";
				} else if (entity.length() > 1 && entity.charAt(0) == '#') {
					try {
						int code;
						if (entity.charAt(1) == 'x' || entity.charAt(1) == 'X') {
							code = Integer.parseInt(entity.substring(2), 16);
						} else {
							code = Integer.parseInt(entity.substring(1));
						}
						decoded = new String(Character.toChars(code));
					} catch (IllegalArgumentException e) {
						decoded = null;
					}
				}
				if (decoded != null) {
					sb.append(decoded);
					i = semi + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	/**
	 * Splits text into the lines that fit width when drawn with paint. '\n' always starts a new
	 * line and is not kept. Each line holds at least one character, so a width too small for
	 * any character gives one character a line. null text gives null; "" gives {""}.
	 */
	public static String[] getParagraph(String text, Paint paint, int width) {
		if (text == null) {
			return null;
		}
		ArrayList<String> lines = new ArrayList<String>();
		String[] paragraphs = text.split("\n", -1);
		for (int p = 0; p < paragraphs.length; p++) {
			String paragraph = paragraphs[p];
			int len = paragraph.length();
			if (len == 0) {
				lines.add("");
				continue;
			}
			int start = 0;
			while (start < len) {
				int count = paint.breakText(paragraph, start, len, true, width, null);
				if (count <= 0) {
					count = 1;
				}
				lines.add(paragraph.substring(start, start + count));
				start += count;
			}
		}
		return lines.toArray(new String[lines.size()]);
	}

	/********************************************
	 * 屏幕适配
	 ********************************************/

	/**
	 * Design units (basic screen width 320) to screen pixels: value * EMPConfig.mRealRatio,
	 * rounded. Negative values are scaled too.
	 */
	public static int defaultToScreen(int value) {
		return Math.round(value * EMPConfig.mRealRatio);
	}

	/**
	 * CSS value such as "12px", "-25px" or "12" to screen pixels. A value that is not a number
	 * gives 0.
	 */
	public static int defaultToScreen(String value) {
		if (value == null) {
			return 0;
		}
		String number = value.trim();
		if (number.endsWith("px")) {
			number = number.substring(0, number.length() - 2).trim();
		}
		try {
			return Math.round(Float.parseFloat(number) * EMPConfig.mRealRatio);
		} catch (NumberFormatException e) {
			printException(e);
			return 0;
		}
	}

	/**
	 * Like defaultToScreen(int) for values above 0. Zero and the negative size sentinels
	 * (fill/wrap/auto of ControlConfig) are returned unchanged.
	 */
	public static int defaultToScreenPositive(int value) {
		return value > 0 ? defaultToScreen(value) : value;
	}

	/**
	 * Screen pixels back to design units: value / EMPConfig.mRealRatio, rounded.
	 */
	public static int screenToDefault(int value) {
		return Math.round(value / EMPConfig.mRealRatio);
	}

	/**
	 * Screen pixels back to design units: value / EMPConfig.mRealRatio.
	 */
	public static float screenToDefault(float value) {
		return value / EMPConfig.mRealRatio;
	}

	/**
	 * Image pixels drawn for a screen EMPConfig.mImgOptimalBasicWidth wide to pixels of this
	 * screen (Screen.mWidth), rounded.
	 */
	public static int screenToOptimal(int value) {
		return Math.round((float) value * Screen.mWidth / EMPConfig.mImgOptimalBasicWidth);
	}

	/**
	 * Font size in design units to screen pixels, as defaultToScreen(int).
	 */
	public static int getFontSize(int size) {
		return defaultToScreen(size);
	}

	/**
	 * Font size such as "16px" or "16" to screen pixels, as defaultToScreen(String).
	 */
	public static int getFontSize(String size) {
		return defaultToScreen(size);
	}

	/**
	 * "#RRGGBB" or "#AARRGGBB" to an ARGB colour. A value that does not start with '#' is
	 * logged with EMPTips.getColorCodeStartStandard(); it and any other bad value give 0
	 * (transparent).
	 */
	public static int getColorFromStr(String color) {
		String value = color == null ? "" : color.trim();
		if (!value.startsWith("#")) {
			printLog("getColorFromStr", EMPTips.getColorCodeStartStandard() + " " + color);
			return 0;
		}
		try {
			return Color.parseColor(value);
		} catch (IllegalArgumentException e) {
			printException(e);
			return 0;
		}
	}

	/**
	 * Lua matrix table {m11..m33} to the nine values of android.graphics.Matrix.setValues, in
	 * the order m11, m21, m31, m12, m22, m32, m13, m23, m33. A missing entry takes its identity
	 * value. null gives null.
	 */
	public static float[] getMatrixFormClEntity(CLEntity matrix) {
		if (matrix == null) {
			return null;
		}
		String[] keys = { "m11", "m21", "m31", "m12", "m22", "m32", "m13", "m23", "m33" };
		float[] values = new float[keys.length];
		for (int i = 0; i < keys.length; i++) {
			Object value = matrix.get(keys[i]);
			if (value == null) {
				values[i] = (i % 4 == 0) ? 1f : 0f;
			} else {
				values[i] = objectToFloat(value);
			}
		}
		return values;
	}

	/**
	 * Id of the resource name of the given type ("drawable", "anim", "string", ...) in the
	 * application package; 0 when there is none.
	 */
	public static int getResourcesId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * A view id that does not clash with aapt ids.
	 */
	public static int generateViewId() {
		return View.generateViewId();
	}

	/********************************************
	 * 字节处理
	 ********************************************/

	/**
	 * Concatenates the arrays in order; null arrays are skipped.
	 */
	public static byte[] joinBytes(byte[]... parts) {
		if (parts == null) {
			return new byte[0];
		}
		int total = 0;
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] != null) {
				total += parts[i].length;
			}
		}
		byte[] result = new byte[total];
		int pos = 0;
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] != null) {
				System.arraycopy(parts[i], 0, result, pos, parts[i].length);
				pos += parts[i].length;
			}
		}
		return result;
	}

	/**
	 * int to 4 bytes in network byte order (big-endian).
	 */
	public static byte[] intToByteArrayInNBO(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8),
				(byte) value };
	}

	/**
	 * 4 bytes in network byte order (big-endian) starting at offset to int.
	 */
	public static int byteArrayToIntInNBO(byte[] bytes, int offset) {
		return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16)
				| ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
	}

	/**
	 * Current time in seconds since 1970 as 4 big-endian bytes (TLS gmt_unix_time).
	 */
	public static byte[] getClientGMTUnixTime() {
		return intToByteArrayInNBO((int) (System.currentTimeMillis() / 1000L));
	}

	/**
	 * Inflates gzip data. A wrong header, a compression method other than deflate and a
	 * failure while inflating throw an Exception with the matching EMPTips message. null and
	 * empty data are returned as they are.
	 */
	public static byte[] gunzip(byte[] data) throws Exception {
		if (data == null || data.length == 0) {
			return data;
		}
		if (data.length < 10 || (data[0] & 0xff) != 0x1f || (data[1] & 0xff) != 0x8b) {
			throw new Exception(EMPTips.getErrGunzipDataFormat());
		}
		if (data[2] != 8) {
			throw new Exception(EMPTips.getErrGunzipDataMethod());
		}
		GZIPInputStream in = null;
		try {
			in = new GZIPInputStream(new ByteArrayInputStream(data));
			ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} catch (IOException e) {
			printException(e);
			throw new Exception(EMPTips.getErrGunzipFail());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					printException(e);
				}
			}
		}
	}

	/********************************************
	 * 设备与应用信息
	 ********************************************/

	/**
	 * versionName of the application; "" when it cannot be read, never null.
	 */
	public static String getVersionName(Context context) {
		String versionName = null;
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			printException(e);
		}
		return versionName == null ? "" : versionName;
	}

	/**
	 * Value of the User-Agent and Android-Version request headers.
	 */
	public static String makeUserAgent(String versionName) {
		return "EMP-Android/" + versionName + " (Android " + Build.VERSION.RELEASE + "; "
				+ Build.MODEL + ")";
	}

	/**
	 * Platform name; callers send it lower-cased as platform=android.
	 */
	public static String getPlatform() {
		return "Android";
	}

	/**
	 * Display size in pixels as "width*height".
	 */
	public static String getScreenResolution(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return String.valueOf(dm.widthPixels).concat("*").concat(String.valueOf(dm.heightPixels));
	}

	/**
	 * Phone model for clientinfo=android-&lt;target&gt;-&lt;version&gt;-&lt;client id&gt;.
	 * Characters other than letters, digits, '.' and '_' become '_', so the value fits in a URL
	 * and adds no '-' separator.
	 */
	public static String getPhoneTarget() {
		String model = Build.MODEL == null ? "" : Build.MODEL;
		return model.replaceAll("[^A-Za-z0-9._]", "_");
	}

	/**
	 * Id of this installation: the client UUID without '-'. "" before AndroidEMPBuilder has a
	 * context.
	 */
	public static String getClientID() {
		Context context = AndroidEMPBuilder.mContext;
		if (context == null) {
			return "";
		}
		return getUUID(context).replace("-", "");
	}

	/**
	 * Random UUID made on first use and kept in AndroidPreferenceDB, so it stays the same for
	 * this installation.
	 */
	public static synchronized String getUUID(Context context) {
		if (AndroidPreferenceDB.ANDROIDDB == null) {
			AndroidPreferenceDB.initialize(context.getApplicationContext());
		}
		AndroidPreferenceDB db = AndroidPreferenceDB.ANDROIDDB;
		String uuid = db.getString(KEY_UUID);
		if (isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			db.putString(KEY_UUID, uuid);
		}
		return uuid;
	}

	/**
	 * Device id from TelephonyManager; null when there is no context, no telephony or no
	 * permission to read it.
	 */
	public static String getIMEI() {
		try {
			Context context = AndroidEMPBuilder.mContext;
			if (context != null) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					return tm.getDeviceId();
				}
			}
		} catch (Exception e) {
			printException(e);
		}
		return null;
	}

	/**
	 * Device name set by the user (Settings.Global "device_name"), else the model.
	 */
	public static String getName() {
		String name = null;
		Context context = AndroidEMPBuilder.mContext;
		if (context != null) {
			name = Settings.Global.getString(context.getContentResolver(), "device_name");
		}
		return isEmpty(name) ? getModel() : name;
	}

	/**
	 * Build.MODEL.
	 */
	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * Product name (Build.PRODUCT) for JS device.name.
	 */
	public static String getDeviceName() {
		return Build.PRODUCT;
	}

	/**
	 * Android version, Build.VERSION.RELEASE.
	 */
	public static String getVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Build.VERSION.SDK_INT.
	 */
	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Runs command in a "su" shell; true when it exits with 0, false when su is missing or
	 * refused.
	 */
	public static boolean runRootCommand(String command) {
		Process process = null;
		DataOutputStream os = null;
		try {
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(command + "\n");
			os.writeBytes("exit\n");
			os.flush();
			return process.waitFor() == 0;
		} catch (Exception e) {
			printException(e);
			return false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					printException(e);
				}
			}
			if (process != null) {
				process.destroy();
			}
		}
	}

	/**
	 * Opens the package installer for the apk file.
	 */
	public static void installAPP(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), FileManager.MIMETYPE_APK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			AndroidEMPBuilder.mContext.startActivity(intent);
		} catch (Exception e) {
			printException(e);
		}
	}

	/**
	 * Class name of the application's launcher activity; null when it has none.
	 */
	public static String getClassName(Context context) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch == null || launch.getComponent() == null) {
			return null;
		}
		return launch.getComponent().getClassName();
	}

	/**
	 * 增加客户端启动次数: adds one to the launch counter in AndroidPreferenceDB (key
	 * ISFIRST_DB, sent by ClientHello as is_first). Does nothing before the preferences are
	 * initialised.
	 */
	public static void appStartupTimes() {
		AndroidPreferenceDB db = AndroidPreferenceDB.ANDROIDDB;
		if (db == null) {
			return;
		}
		int times = 0;
		String stored = db.getString(KEY_STARTUP_TIMES);
		if (!isEmpty(stored)) {
			try {
				times = Integer.parseInt(stored.trim());
			} catch (NumberFormatException e) {
				printException(e);
			}
		}
		db.putString(KEY_STARTUP_TIMES, String.valueOf(times + 1));
	}
}
