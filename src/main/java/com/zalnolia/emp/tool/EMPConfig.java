/*
 * Holds app-wide client settings behind one shared instance from newInstance(): the server
 * address, HTTP timeouts, TLS and security-module options, the loading dialog, offline-resource
 * and development switches, and default error texts. Most accessors just read or write an instance
 * field, but several settings live in static state elsewhere. The layout gap and margin accessors
 * read and write static defaults in ControlConfig's Br, Body, Div, Form and Td. setUseSM rewrites
 * ClientHello's certificate and key paths and Encryptor's certificate path, and the key setters
 * pass their values straight to AesKeys and Encryptor. The static basic rectangle and mRealRatio
 * are linked: computeRatio derives the ratio from the rectangle, and setBasicScreen reruns it
 * whenever the rectangle changes.
 */
package com.zalnolia.emp.tool;

import android.graphics.Rect;

import com.zalnolia.emp.AesKeys;
import com.zalnolia.emp.dom.Screen;
import com.zalnolia.emp.net.ClientHello;
import com.zalnolia.emp.security.Encryptor;
import com.zalnolia.emp.tool.ControlConfig.Body;
import com.zalnolia.emp.tool.ControlConfig.Br;
import com.zalnolia.emp.tool.ControlConfig.Div;
import com.zalnolia.emp.tool.ControlConfig.Form;
import com.zalnolia.emp.tool.ControlConfig.Td;
import com.zalnolia.emp.track.EMPTrackTool;

/**
 * <b>EMP配置相关类</b><br>
 * <b>应用级别配置</b><br>
 * <br>
 * 此类中使用提供了EMP应用的所有配置，主要功能：<br>
 * 1.初始化开发配置,通过此类可以进行开发模式和部署模式的切换. <br>
 * 2.配置所有系统基础属性 <br>
 * 3.获取所有系统基础属性 <br>
 * 4.提供错误提示语 <br>
 * 
 */
public class EMPConfig {
	/**
	 * Filled by the first newInstance() call and reused for the rest of the process.
	 */
	private static EMPConfig instance = null;
	/** 基础屏幕区域 **/
	private static Rect mBasicRect = new Rect(0, 0, 320, 480);
	
	/**
	 * 项目初始化宽
	 */
	public static int mImgOptimalBasicWidth = 480;

	/**
	 * 实际缩放比例
	 */
	public static float mRealRatio = 1f;
	
	/**
	 * 是否打印日志
	 */
	public static boolean mIsPrintLog = true;
	
	/**
	 * 应用地址
	 */
	private String serverUri = "http://192.168.64.127:4002";
	
	/**
	 * 添加包含IP不包含端口的变量
	 */
	private String serverUriNoPort ="http://192.168.64.127";
	
	/**
	 * HTTP连接超时时间,默认为60秒
	 */
	private int httpConnectionTimeout = 60;

	/**
	 * HTTP读取连接超时时间,默认为90秒
	 */
	private int httpSoTimeout = 90;

	/**
	 * 应用名称 默认值为ebank
	 */
	private String appName = "ebank";

	/**
	 * 操作平台
	 */
	private String oPlatform = "i";

	/**
	 * 客户端标记 默认值为AD
	 */
	private String clientType = "AD";
	
	/**
	 * tls版本
	 */
	private float tlsVersion = 1.4F;

	/**
	 * TLS双向认证
	 */
	private boolean twowayAuthentication = false;

	/**
	 * TLS 是否可以重连
	 */
	private boolean tlsReconnectAble = true;

	/**
	 * 显示等待框
	 */
	private boolean showLoading = true;

	/**
	 * 等待框路径
	 */
	private String loadingPath = "local:FullSLoading1.xml";

	/**
	 * 等待框标签
	 */
	private int loadingTag = 31415929;

	/**
	 * 是否使用数字安全模块
	 */
	private boolean useSM = false;

	/**
	 * getHsmclikey
	 */
	private String hsmclikey = "F979C6609E5EDF0FE148CDD1A44EC94F2068993FB477206CA4F8AE4EEDED1EA77E2E0BEE9EA27C17E5F55B9559BF3CFC5265E0A41243816E8185A6CD93391A0ADB013732941EEA3D4D90F559EF1958696FCEE30232690A7448DD9F665FDA974EBA0510CA19FD8C9525497CCB3A0FDD045B546D13FF87B075279C3725F3038CB9";

	/**
	 * getHsmcliEXPONENT
	 */
	private String hsmcliEXPONENT = "65537";

	/**
	 * 客户联系电话
	 */
	private String clientContactNumber = "99999";
	
	/**
	 * 离线版本值，默认值0为不存在离线资源。
	 */
	private float offlineVersion = 0;

	/**
	 * 离线下载平台
	 */
	private String offstorePlatform = "android";

	/**
	 * Backs both getUsePush() and isUsePush(), so the two always report the same value.
	 */
	private boolean usePush = false;

	/**
	 * 强制提示别名，不设置的话，默认为true
	 */
	private boolean alertPrompt = true;
	/**
	 * 开发模式
	 */
	private boolean developmentMode = false;

	/**
	 * 开发模式下添加的缓存机制
	 */
	private boolean cacheForDevelopment = true;

	/**
	 * 是否更新离线资源.
	 */
	private boolean updateOfflineRes = true;

	/**
	 * 离线更新是否有提示框
	 */
	private boolean offlinePromptOn = true;

	// AutoTest
	private boolean unitTest = false;

	/**
	 * 是否接入数据分析平台
	 */
	private boolean track = false;
	/**
	 * Stays null until setEMPTrackTool is called, and nothing here ties it to the track flag.
	 */
	private EMPTrackTool emptrackTool = null;

	/**
	 * Plain flag with no effect inside this class; only setPerfTestOn and isPerfTestOn touch it.
	 */
	private boolean perfTestOn = false;

	/**
	 * 是否接入EMP编辑器
	 */
	private boolean empEditor = false;
	/**
	 * Null until setEditorHandler is called, and it is independent of the empEditor flag.
	 */
	private EMPEditorHandler editorHandler = null;

	/**
	 * 通讯协议请求是否填空证书
	 */
	private boolean noHttpsCertificate = false;
	
	/**
	 * 是否使用地图
	 */
	private boolean empMap = true;

	/********************************************
	 * 错误提示语
	 ********************************************/

	public String mErrEncryptServer01 = "\u901a\u8baf\u5f02\u5e38\uff0c\u8bf7\u54a8\u8be299999\u3002";
	/**
	 * These public texts are per-instance fields with fixed defaults; EMPTips builds its messages
	 * from Android string resources only, so editing these fields does not change what EMPTips
	 * returns.
	 */
	public String mErrConnectionFail = "\u65e0\u6cd5\u8fde\u63a5\u670d\u52a1\u5668\u3002";
	public String mHttpException = "\u901a\u4fe1\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u624b\u673a\u7684\u7f51\u7edc\u8bbe\u7f6e\u53ca\u901a\u8baf\u60c5\u51b5\u3002";
	public String mHttpConnectException = "\u5bf9\u4e0d\u8d77\uff0c\u60a8\u7684\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5\u3002";
	public String mHttpSecurityException = "\u901a\u4fe1\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8bbe\u7f6e\u53ca\u901a\u8baf\u60c5\u51b5\uff0c\u540c\u65f6\u786e\u8ba4\u60a8\u7684\u624b\u673a\u662f\u5426\u5141\u8bb8\u4f7f\u7528\u7f51\u7edc\u3002";
	public String mErrSystemRes = "\u7cfb\u7edf\u8d44\u6e90\u4e0d\u8db3\uff0c\u9000\u51fa\u91cd\u65b0\u767b\u5f55\u53ef\u7f13\u89e3\u8fd9\u4e2a\u95ee\u9898\u3002";
	public String mErrHmacVerify = "\u6570\u636e\u63a5\u53d7\u4e0d\u5b8c\u6574\uff0c\u8bf7\u91cd\u8bd5\u3002";
	public String mErrGunzipDataFormat = "\u538b\u7f29\u6570\u636e\u683c\u5f0f\u9519\u8bef\u3002";
	public String mErrGunzipDataMethod = "\u538b\u7f29\u6570\u636e\u65b9\u6cd5\u9519\u8bef\u3002";
	public String mErrGunzipFail = "\u4e0d\u80fd\u6b63\u786e\u52a0\u538b\u6570\u636e\u3002";
	public String mOfflinePromptServerError = "\u79bb\u7ebf\u4e0b\u8f7d\u5931\u8d25!";
	public String mOfflinePromptOptionalStart = "\u60a8\u6709\u65b0\u7684\u79bb\u7ebf\u8d44\u6e90\u9700\u8981\u4e0b\u8f7d\uff0c\u662f\u5426\u66f4\u65b0\uff1f";
	public String mOfflinePromptMustStart = "\u6709\u79bb\u7ebf\u8d44\u6e90\u66f4\u65b0\u3002";

	/********************************************
	 * 基础属性相关方法
	 ********************************************/

	/**
	 * 实例化EMPConfig对象
	 * 
	 * @return 返回 EMPConfig的实例
	 */
	public static EMPConfig newInstance() {
		// Lazily created with no synchronization; the first caller creates the object and every
		// later call returns that same one.
		if (instance == null) {
			instance = new EMPConfig();
		}
		return instance;
	}

	/**
	 * 计算缩放比例
	 */
	public void computeRatio() {
		// Width-only ratio of the real screen width to the basic width. For example, 720 / 320
		// gives 2.25 with the default 320x480 rectangle, and the height plays no part. A
		// zero-width rectangle gives Infinity or NaN under float division instead of an exception.
		mRealRatio = (float) (Screen.mWidth) / (float) (mBasicRect.width());
		Utils.printLog("computeRatio", "----mRealRatio =" + mRealRatio
				+ "   Screen.mWidth=" + Screen.mWidth + "  mBasicRect.width()="
				+ mBasicRect.width() + "----");
	}

	/**
	 * 用来拼接url地址请求服务器
	 * 
	 * @return 返回serverUri的值
	 */
	public String getServerUri() {
		// Returned exactly as stored; neither this getter nor setServerUri checks the scheme, port
		// or trailing slash.
		return serverUri;
	}

	public String getServerUriNoPort() {
		// Kept apart from serverUri; setServerUri does not update it, so both must be set when the
		// host changes.
		return serverUriNoPort;
	}
	/**
	 * 获得连接超时时间,默认为60秒
	 * 
	 * @return 联接超时时间（秒）
	 */
	public int getHttpConnectionTimeout() {
		// No range check is applied on either side, so a zero or negative value passed to the
		// setter comes back unchanged.
		return httpConnectionTimeout;
	}

	/**
	 * 获得读取连接超时时间,默认为90秒
	 * 
	 * @return 读取超时时间（秒）
	 */
	public int getHttpSoTimeout() {
		return httpSoTimeout;
	}

	public String getHsmclikey() {
		// Returns the built-in default string or the last value passed to setHsmclikey.
		return this.hsmclikey;
	}

	public String getHsmcliEXPONENT() {
		// Kept as a String rather than a number, so callers must parse it themselves.
		return this.hsmcliEXPONENT;
	}

	/**
	 * 返回基础屏幕区域
	 * 
	 * @return 用来显示的基础屏幕区域
	 */
	public Rect getBasicScreen() {
		// Returns the shared static Rect itself, not a copy. A caller that mutates it changes the
		// basic screen without computeRatio running, which leaves mRealRatio stale.
		return mBasicRect;
	}

	/**
	 * 应用名称
	 * 
	 * @return 返回应用名称，默认值为ebank
	 */
	public String getAppName() {
		return appName;
	}

	/**
	 * 获取客户端标记
	 * 
	 * @return 返回客户端标记
	 */
	public String getClientType() {
		return clientType;
	}
	
	/**
	 * 获取TLS的版本号
	 */
	public float getTlsVersion() {
		// Stored as a float with no validation in setTlsVersion, so any value can be returned.
		return tlsVersion;
	}

	public boolean isTwowayAuthentication() {
		return this.twowayAuthentication;

	}

	public boolean isTlsReconnectAble() {
		return tlsReconnectAble;
	}

	/**
	 * 判断是否使用数字安全模块
	 * 
	 * @return 是否使用数字安全模块
	 */
	public boolean isUseSM() {
		// Only reports the flag; the certificate and key path changes tied to it happen once,
		// inside setUseSM.
		return useSM;
	}

	/**
	 * 判断是否显示等待框
	 * 
	 * @return 返回是否显示等待框的值
	 */
	public boolean isShowLoading() {
		return showLoading;
	}

	/**
	 * 获取等待框路径
	 * 
	 * @return 返回等待框路径值
	 */
	public String getLoadingPath() {
		return loadingPath;
	}

	/**
	 * 获取等待框标签
	 * 
	 * @return 返回等待框标签值
	 */
	public int getLoadingTag() {
		return loadingTag;
	}

	public String getOPlatform() {
		return oPlatform;
	}

	/**
	 * 客户联系电话
	 */
	public String getClientContactNumber() {
		return clientContactNumber;
	}
    public String getOffstorePlatform() {
    	return offstorePlatform;
    }
    public float getOfflineVersion() {
		return offlineVersion;
	}
    /**
     * 是否强制提示离线下载
     * @return true显示离线提示框
     */
    public boolean isAlertPrompt() {
		return alertPrompt;
	}
    
    /**
     * 是否是开发者模式
     * @return true 开发者离线模式，false 部署离线模式
     */
    public boolean isDevelopmentMode() {
		return developmentMode;
	}
    
    /**
     * 开发模式下默认开启缓存
     * @return true开启，false不开启
     */
    public boolean isCacheForDevelopment() {
		return this.cacheForDevelopment;
	}
    
    /**
     * 是否更新离线资源
     * @return true更新离线资源，false不更新
     */
	public boolean isUpdateOfflineRes() {
		return updateOfflineRes;
	}
	
	/**
	 * 是否使用推送
	 */
	public boolean getUsePush() {
		// Same field as isUsePush(); the two accessors are interchangeable.
		return this.usePush;
	}
    
    public boolean isUsePush(){
        return this.usePush;
    }

	/********************************************
	 * 系统相关方法
	 ********************************************/

	/**
	 * 获得Br换行的默认高度
	 * 
	 * @return Br的默认高度
	 */
	public int getBrHeight() {
		// Reads the static default in ControlConfig.Br directly, so the value is shared
		// process-wide rather than held per instance.
		return Br.DEF_HEIGHT;
	}

	/**
	 * 获得B标签的水平间隔
	 * 
	 * @return Body的水平间隔
	 */
	public int getHorizontalGapOfB() {
		// Each gap getter here returns one static default from the matching ControlConfig class;
		// the T variants use ControlConfig.Td.
		return Body.DEF_ROWSPACING;
	}

	/**
	 * 获得D标签的水平间隔
	 * 
	 * @return Div的水平间隔
	 */
	public int getHorizontalGapOfD() {
		return Div.DEF_ROWSPACING;
	}

	/**
	 * 获得F标签的水平间隔
	 * 
	 * @return Form的水平间隔
	 */
	public int getHorizontalGapOfF() {
		return Form.DEF_ROWSPACING;
	}

	/**
	 * 获得T标签的水平间隔
	 * 
	 * @return Table的水平间隔
	 */
	public int getHorizontalGapOfT() {
		return Td.DEF_ROWSPACING;
	}

	/**
	 * 获得B标签的水平边距
	 * 
	 * @return Body的水平边距
	 */
	public int getHorizontalMarginOfB() {
		// Returns only the left padding, although setHorizontalMarginOfB writes the same value to
		// left and right. The two sides therefore agree unless Body's fields are changed by other
		// code.
		return Body.DEF_PADDING_LEFT;
	}

	/**
	 * 获得D标签的水平边距
	 * 
	 * @return Div的水平边距
	 */
	public int getHorizontalMarginOfD() {
		return Div.DEF_PADDING_LEFT;
	}

	/**
	 * 获得F标签的水平边距
	 * 
	 * @return Form的水平边距
	 */
	public int getHorizontalMarginOfF() {
		return Form.DEF_PADDING_LEFT;
	}

	/**
	 * 获得T标签的水平边距
	 * 
	 * @return Table的水平边距
	 */
	public int getHorizontalMarginOfT() {
		return Td.DEF_PADDING_LEFT;
	}

	/**
	 * 获得B标签的垂直间隔
	 * 
	 * @return Body的垂直间隔
	 */
	public int getVerticalGapOfB() {
		return Body.DEF_LINESPACING;
	}

	/**
	 * 获得D标签的垂直间隔
	 * 
	 * @return Div的垂直间隔
	 */
	public int getVerticalGapOfD() {
		return Div.DEF_LINESPACING;
	}

	/**
	 * 获得F标签的垂直间隔
	 * 
	 * @return Form的垂直间隔
	 */
	public int getVerticalGapOfF() {
		return Form.DEF_LINESPACING;
	}

	/**
	 * 获得T标签的垂直间隔
	 * 
	 * @return Table的垂直间隔
	 */
	public int getVerticalGapOfT() {
		return Td.DEF_LINESPACING;
	}

	/**
	 * 获得B标签的垂直边距
	 * 
	 * @return Body的垂直边距
	 */
	public int getVerticalMarginOfB() {
		// Returns only the top padding, although the matching setter writes the same value to top
		// and bottom.
		return Body.DEF_PADDING_TOP;
	}

	/**
	 * 获得D标签的垂直边距
	 * 
	 * @return Div的垂直边距
	 */
	public int getVerticalMarginOfD() {
		return Div.DEF_PADDING_TOP;
	}

	/**
	 * 获得F标签的垂直边距
	 * 
	 * @return Form的垂直边距
	 */
	public int getVerticalMarginOfF() {
		return Form.DEF_PADDING_TOP;
	}

	/**
	 * 获得T标签的垂直边距
	 * 
	 * @return Table的垂直边距
	 */
	public int getVerticalMarginOfT() {
		return Td.DEF_PADDING_TOP;
	}

	public boolean isUnitTest() {
		return unitTest;
	}

	public boolean isTrack() {
		return track;
	}

	public EMPTrackTool getEMPTrackTool() {
		// Returned as is, so callers get null until a tool has been set.
		return emptrackTool;
	}

	public boolean isPerfTestOn() {
		return perfTestOn;
	}

	public boolean isEmpEditor() {
		return empEditor;
	}
	
	public boolean isOfflinePromptOn() {
		return this.offlinePromptOn;
	}
	
	public boolean isNoHttpsCertificate() {
		return noHttpsCertificate;
	}
    /**
     * @return the empMap
     */
    public boolean isEmpMap() {
        return empMap;
    }
    
	public EMPEditorHandler getEditorHandler() {
		return editorHandler;
	}

	/********************************************
	 * 基础属性设置方法
	 ********************************************/

	/**
	 * 设置服务地址
	 * 
	 * @param uri
	 *            服务地址
	 */
	public void setServerUri(String uri) {
		// Stored without validation; a null uri is kept as null.
		this.serverUri = uri;
	}

	public void setServerUriNoPort(String serverUriNoPort){
		this.serverUriNoPort = serverUriNoPort;
	}
	/**
	 * 设置HTTP连接超时时间,默认为60秒
	 * 
	 * @param timeOut
	 *            超时时间（秒）
	 */
	public void setHttpConnectionTimeout(int timeOut) {
		this.httpConnectionTimeout = timeOut;
	}

	/**
	 * 设置读取连接超时时间,默认为90秒
	 * 
	 * @param timeOut
	 *            超时时间（秒）
	 */
	public void setHttpSoTimeout(int timeOut) {
		this.httpSoTimeout = timeOut;
	}

	public void setHsmclikey(String hsmclikey) {
		this.hsmclikey = hsmclikey;
	}

	public void setHsmcliEXPONENT(String hsmcliEXPONENT) {
		this.hsmcliEXPONENT = hsmcliEXPONENT;
	}

	/**
	 * 设置基础屏幕区域
	 * 
	 * @param basicRect
	 *            用来显示的区域矩形
	 */
	public void setBasicScreen(Rect basicRect) {
		// Rect.equals compares the four coordinates, so an identical rectangle skips both the copy
		// and the ratio recomputation.
		if (!mBasicRect.equals(basicRect)) {
			// Copies the coordinates into the shared static Rect instead of keeping the caller's
			// object, so later changes to the argument have no effect.
			mBasicRect.set(basicRect);
			// Required because mRealRatio depends on the rectangle width. For example, a new width
			// of 360 with Screen.mWidth 1080 gives 3.0.
			computeRatio();
		}
	}

	/**
	 * 设置应用名称
	 * 
	 * @param appName
	 *            应用名称
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * 设置客户端标记
	 * 
	 * @param clientType
	 *            客户端标记
	 */
	public void setClientType(String clientType) {
		this.clientType = clientType;
	}
	/**
	 * 设置TLS的版本
	 * 
	 * @param tlsVersion
	 */
	public void setTlsVersion(float tlsVersion) {
		this.tlsVersion = tlsVersion;
	}

	public void setTwowayAuthentication(boolean twowayAuthentication) {
		this.twowayAuthentication = twowayAuthentication;
	}

	public void setTlsReconnectAble(boolean tlsReconnectAble) {
		this.tlsReconnectAble = tlsReconnectAble;
	}

	/**
	 * 设置是否需要使用数字安全模块
	 */
	public void setUseSM(boolean useSM) {
		this.useSM = useSM;
		// Only the true branch has side effects. It points ClientHello's certificate and key file
		// names and Encryptor's certificate path at the security-module files. Passing false later
		// clears the flag but leaves those static paths as they were.
		if (this.useSM) {
			ClientHello.CERTIFICATE_PATH = "rootCA/client_root_der";
			ClientHello.CERTIFICATE_FILENAME = "cert_sm.dat";
			ClientHello.PUBLIC_KEY_PATH = "pk_sm.dat";
			ClientHello.PRIVATE_KEY_PATH = "sk_sm.dat";
			Encryptor.setRSACipherCerFilePath("rootCA/A1Cert.crt");
		}
	}

	/**
	 * 设置是否显示等待框
	 * 
	 * @param showLoading
	 *            是否显示等待框
	 */
	public void setShowLoading(boolean showLoading) {
		this.showLoading = showLoading;
	}

	/**
	 * 设置等待框的路径
	 * 
	 * @param path
	 *            等待框的路径
	 */
	public void setLoadingPath(String path) {
		this.loadingPath = path;
	}

	/**
	 * 设置等待框的标签
	 * 
	 * @param tag
	 *            等待框的标签
	 */
	public void setLoadingTag(int tag) {
		this.loadingTag = tag;
	}

	public void setOPlatform(String oPlatform) {
		this.oPlatform = oPlatform;
	}

	public void setClientContactNumber(String clientContactNumber) {
		this.clientContactNumber = clientContactNumber;
	}

	/**
	 * 预置资源
	 * 
	 * @param key
	 *            AES密钥
	 */
	public void setPreResSecretKey(String key) {
		// Nothing is kept in this object; the key goes straight to AesKeys.initialize, so it does
		// not appear in any getter here.
		AesKeys.initialize(key);
	}

	/**
	 * 设置证书
	 * 
	 * @param RSACipherCerString
	 *            RSA证书
	 */
	public void setRSACipherCerString(String RSACipherCerString) {
		// Delegates to Encryptor without keeping a copy here.
		Encryptor.setRSACipherCerString(RSACipherCerString);
	}
	
	/**
	 * 设置离线版本号
	 * @param offlineVersion
	 */
	public void setOfflineVersion(float offlineVersion) {
		this.offlineVersion = offlineVersion;
	}

	public void setOfflineVersion(int offlineVersion) {
		// The int overload widens to float, so 3 is stored as 3.0f; ints above 2^24 in magnitude
		// can lose precision.
		setOfflineVersion((float) offlineVersion);
	}

	/**
	 * 设置离线下载平台
	 * @param offstorePlatform
	 */
	public void setOffstorePlatform(String offstorePlatform){
		this.offstorePlatform = offstorePlatform;
	}
	public void setAlertPrompt(boolean alertPrompt) {
		this.alertPrompt = alertPrompt;
	}
	
	public void setDevelopmentMode(boolean developmentMode) {
		this.developmentMode = developmentMode;
	}
	
	public void setCacheForDevelopment(boolean b) {
		this.cacheForDevelopment = b;
	}
	
	public void setOfflinePromptOn(boolean on) {
		this.offlinePromptOn = on;
	}

	/**
	 * 设置离线资源是否更新
	 * @param updateOfflineRes
	 */
	public void setUpdateOfflineRes(boolean updateOfflineRes) {
		this.updateOfflineRes = updateOfflineRes;
	}

	public void setUsePush(boolean usePush) {
		this.usePush = usePush;
	}

	// AutoTest
	public void setUnitTest(boolean unitTest) {
		this.unitTest = unitTest;
	}

	public void setTrack(boolean track) {
		this.track = track;
	}

	public void setEMPTrackTool(EMPTrackTool tool) {
		this.emptrackTool = tool;
	}

	public void setPerfTestOn(boolean perfTestOn) {
		this.perfTestOn = perfTestOn;
	}

	public void setEmpEditor(boolean empEditor) {
		this.empEditor = empEditor;
	}

	public void setNoHttpsCertificate(boolean noCertificate) {
		noHttpsCertificate = noCertificate;
	}
	
    /**
     * @param empMap the empMap to set
     */
    public void setEmpMap(boolean empMap) {
        this.empMap = empMap;
    }
	
	public void setEditorHandler(EMPEditorHandler editorHandler) {
		this.editorHandler = editorHandler;
	}

	/********************************************
	 * 系统属性设置方法
	 ********************************************/

	/**
	 * 设置Br换行的默认高度
	 * 
	 * @param defHeight
	 *            Br的默认高度
	 */
	public void setBrHeight(int defHeight) {
		// Writes the static default directly, so it affects every later reader of
		// ControlConfig.Br.DEF_HEIGHT, not just this config.
		Br.DEF_HEIGHT = defHeight;
	}

	/**
	 * 设置B标签的水平间隔
	 * 
	 * @param gap
	 *            Body的水平间隔
	 */
	public void setHorizontalGapOfB(int gap) {
		// Each gap setter assigns one static default in the matching ControlConfig class and
		// returns nothing to undo it.
		Body.DEF_ROWSPACING = gap;
	}

	/**
	 * 设置D标签的水平间隔
	 * 
	 * @param gap
	 *            Div的水平间隔
	 */
	public void setHorizontalGapOfD(int gap) {
		Div.DEF_ROWSPACING = gap;
	}

	/**
	 * 设置F标签的水平间隔
	 * 
	 * @param gap
	 *            Form的水平间隔
	 */
	public void setHorizontalGapOfF(int gap) {
		Form.DEF_ROWSPACING = gap;
	}

	/**
	 * 设置T标签的水平间隔
	 * 
	 * @param gap
	 *            Table的水平间隔
	 */
	public void setHorizontalGapOfT(int gap) {
		Td.DEF_ROWSPACING = gap;
	}

	/**
	 * 设置B标签的水平边距
	 * 
	 * @param margin
	 *            Body的水平边距
	 */
	public void setHorizontalMarginOfB(int margin) {
		// One value sets both left and right padding, so asymmetric horizontal padding cannot be
		// set through this class.
		Body.DEF_PADDING_LEFT = margin;
		Body.DEF_PADDING_RIGHT = margin;
	}

	/**
	 * 设置D标签的水平边距
	 * 
	 * @param margin
	 *            Div的水平边距
	 */
	public void setHorizontalMarginOfD(int margin) {
		Div.DEF_PADDING_LEFT = margin;
		Div.DEF_PADDING_RIGHT = margin;
	}

	/**
	 * 设置F标签的水平边距
	 * 
	 * @param margin
	 *            Form的水平边距
	 */
	public void setHorizontalMarginOfF(int margin) {
		Form.DEF_PADDING_LEFT = margin;
		Form.DEF_PADDING_RIGHT = margin;
	}

	/**
	 * 设置T标签的水平边距
	 * 
	 * @param margin
	 *            Table的水平边距
	 */
	public void setHorizontalMarginOfT(int margin) {
		Td.DEF_PADDING_LEFT = margin;
		Td.DEF_PADDING_RIGHT = margin;
	}

	/**
	 * 设置B标签的垂直间隔
	 * 
	 * @param gap
	 *            Body的垂直间隔
	 */
	public void setVerticalGapOfB(int gap) {
		Body.DEF_LINESPACING = gap;
	}

	/**
	 * 设置D标签的垂直间隔
	 * 
	 * @param gap
	 *            Div的垂直间隔
	 */
	public void setVerticalGapOfD(int gap) {
		Div.DEF_LINESPACING = gap;
	}

	/**
	 * 设置F标签的垂直间隔
	 * 
	 * @param gap
	 *            Form的垂直间隔
	 */
	public void setVerticalGapOfF(int gap) {
		Form.DEF_LINESPACING = gap;
	}

	/**
	 * 设置T标签的垂直间隔
	 * 
	 * @param gap
	 *            Table的垂直间隔
	 */
	public void setVerticalGapOfT(int gap) {
		Td.DEF_LINESPACING = gap;
	}

	/**
	 * 设置B标签的垂直边距
	 * 
	 * @param margin
	 *            Body的垂直边距
	 */
	public void setVerticalMarginOfB(int margin) {
		// Top and bottom padding are set together from one value, as with the other vertical
		// margin setters.
		Body.DEF_PADDING_TOP = margin;
		Body.DEF_PADDING_BOTTOM = margin;
	}

	/**
	 * 设置D标签的垂直边距
	 * 
	 * @param margin
	 *            Div的垂直边距
	 */
	public void setVerticalMarginOfD(int margin) {
		Div.DEF_PADDING_TOP = margin;
		Div.DEF_PADDING_BOTTOM = margin;
	}

	/**
	 * 设置F标签的垂直边距
	 * 
	 * @param margin
	 *            Form的垂直边距
	 */
	public void setVerticalMarginOfF(int margin) {
		Form.DEF_PADDING_TOP = margin;
		Form.DEF_PADDING_BOTTOM = margin;
	}

	/**
	 * 设置T标签的垂直边距
	 * 
	 * @param margin
	 * 			  Table的垂直边距
	 */
	public void setVerticalMarginOfT(int margin) {
		Td.DEF_PADDING_TOP = margin;
		Td.DEF_PADDING_BOTTOM = margin;
	}

	/**
	 * 设置是否打印日志
	 * 
	 * @param b
	 */
	public void setPrintLog(boolean b) {
		// mIsPrintLog is static, so this switches logging for every reader of that flag, not only
		// for this instance.
		mIsPrintLog = b;
	}
}
