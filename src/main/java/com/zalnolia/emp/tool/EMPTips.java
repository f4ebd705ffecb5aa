/*
 * Resolves user-facing message texts by resource name from the app's Android string resources,
 * using a Context stored once through setContext. Every getter ends in lookupString.
 * getErrEncryptServer01, getErrConnectionFail, getHttpConnectException and
 * getHttpSecurityException all reuse the http_exception text, and getErrHmacVerify reuses
 * http_hmac_verify. Until setContext is called, or when a lookup throws, the getters return null
 * instead of failing.
 */
package com.zalnolia.emp.tool;

import android.content.Context;

/**
 * 错误提示语获取
 * 
 *
 */
public class EMPTips {
	/**
	 * Static and shared by every getter; it stays null until setContext is called.
	 */
	private static Context appContext;
	
	/**
	 * Turns the name into a resource id with Utils.getResourcesId under type "string", then reads
	 * the text. Any exception, such as an unknown name, is logged and gives null.
	 */
	private static String lookupString(String identify) {
		String retStr = null;
		try {
			if(appContext != null) {
				retStr = appContext.getResources().getString(Utils.getResourcesId(appContext, identify, "string"));
			}
		} catch (Exception e) {
			Utils.printException(e);
		}
		return retStr;
	}

	public static void setContext(Context context) {
		// Later calls replace the stored Context for all getters at once.
		EMPTips.appContext = context;
	}

	public static String getOfflinePromptServerError() {
		return lookupString("offline_prompt_server_error");
	}

	public static String getOfflinePromptOptionalStart() {
		return lookupString("offline_prompt_optional_start");
	}

	public static String getOfflinePromptMustStart() {
		return lookupString("offline_prompt_must_start");
	}

	public static String getOfflinePromptUpdateFinish() {
		return lookupString("offline_prompt_update_finish");
	}

	public static String getOfflinePromptLatest() {
		return lookupString("offline_prompt_latest");
	}
	
	public static String getTLSFail() {
		return lookupString("tls_fail");
	}

	public static String getTLSHttpConnectFail() {
		return lookupString("tls_http_connect_fail");
	}

	public static String getTLSVerifyCertificateFail() {
		return lookupString("tls_verify_certificate_fail");
	}

	public static String getTLSVerifyHMacFail() {
		return lookupString("tls_verify_hmac_fail");
	}

	public static String getTLSVerifyFinishDataFail() {
		return lookupString("tls_verify_finish_data_fail");
	}

	public static String getErrSystemRes() {
		return lookupString("err_system_res");
	}

	public static String getErrHmacVerify() {
		// Alias that returns the same text as getHttpHmacVerify.
		return getHttpHmacVerify();
	}

	public static String getErrGunzipDataFormat() {
		return lookupString("err_gunzip_data_format");
	}

	public static String getErrGunzipDataMethod() {
		return lookupString("err_gunzip_data_method");
	}

	public static String getErrGunzipFail() {
		return lookupString("err_gunzip_fail");
	}

	public static String getHttpAppUpgrading() {
		return lookupString("http_app_upgrading");
	}

	public static String getHttpHmacVerify() {
		return lookupString("http_hmac_verify");
	}

	public static String getHttpCancelException() {
		return lookupString("http_cancel_exception");
	}

	public static String getErrEncryptServer01() {
		// Several error getters below have no resource of their own and return the single
		// http_exception text.
		return getHttpException();
	}

	public static String getErrConnectionFail() {
		return getHttpException();
	}

	public static String getHttpException() {
		return lookupString("http_exception");
	}

	public static String getHttpConnectException() {
		return getHttpException();
	}

	public static String getHttpSecurityException() {
		return getHttpException();
	}

	public static String getSysFunctionUnsupported() {
		return lookupString("sys_function_unsupported");
	}

	public static String getSysTelUnsupported() {
		return lookupString("sys_tel_unsupported");
	}

	public static String getSysMailUnsupported() {
		return lookupString("sys_mail_unsupported");
	}
	
	public static String getSysSMSUnsupported() {
		return lookupString("sys_sms_unsupported");
	}
	
	public static String getToastCrash() {
		return lookupString("toast_crash");
	}
	
	public static String getDialogButtonCancel() {
		return lookupString("dialog_btn_cancel");
	}
	
	public static String getDialogButtonOK() {
		return lookupString("dialog_btn_ok");
	}
	
	public static String getDialogTitleTip() {
		return lookupString("dialog_title_tip");
	}
	
	public static String getErrorCode() {
		return lookupString("error_code");
	}
	
	public static String getColorCodeStartStandard() {
		return lookupString("color_code_start_standard");
	}
}
