/*
 * Groups the app's checked exceptions under one base, EMPException, so a single catch clause
 * handles every subtype. HttpCancelException and HttpVerifyException fetch their messages from
 * EMPTips string resources, while the other types carry a caller-given message.
 */
package com.zalnolia.emp.tool;

/**
 * <b>辅助异常拦截</b><br>
 * <br>
 * 此类中使用提供了EMP应用常见的异常，主要功能：<br>
 * 1.为错误拦截提供统一管理
 * 
 */
public class EMPExceptionUtils {

	/**
	 * 自定义EMP异常
	 * 
	 */
	public static class EMPException extends Exception {
		public EMPException(String message) {
			super(message);
		}
	}

	/**
	 * 自定义HTTP异常
	 * 
	 */
	public static final class HttpResponseException extends EMPException {
		public HttpResponseException(String message) {
			super(message);
		}
	}
	
	/**
	 * 自定义HTTP CANCEL异常
	 * 
	 */
	public static final class HttpCancelException extends EMPException {
		public HttpCancelException() {
			// The message is null when EMPTips has no context yet or the resource lookup fails.
			super(EMPTips.getHttpCancelException());
		}
	}
	
	/**
	 * 自定义HTTP数据校验异常
	 * 
	 */
	public static final class HttpVerifyException extends EMPException {
		public HttpVerifyException() {
			super(EMPTips.getHttpHmacVerify());
		}
	}

	/**
	 * 自定义TLS异常
	 * 
	 */
	public static final class TlsException extends EMPException {
		public TlsException(String message) {
			super(message);
		}
	}
}
