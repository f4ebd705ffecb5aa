/*
 * Network helpers for page script. httpPostASync hands an HttpRequestTask to the render's task
 * runner, while isReachable sends a blocking GET on the calling thread and posts the result back
 * to the WebView as a javascript: URL.
 */
package com.zalnolia.emp.js;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zalnolia.emp.HttpRequestTask;
import com.zalnolia.emp.JsHttpLoadTask;
import com.zalnolia.emp.net.NetUtils;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.Utils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class JsHttp {

	private WebView webView = null;
    private EMPRender render=null;
    
	public JsHttp(WebView webView,EMPRender render) {
		super();
		this.webView = webView;
		this.render = render;
		
	}

	@JavascriptInterface
	public void httpPostASync(final String url, final String enctype,
			final String data) {
		HttpRequestTask httpRequestTask = new HttpRequestTask(this,0,url, data, enctype);
		render.runTask(httpRequestTask);
	}
	  
	
	/**
	 * @param url
	 * @param callback
	 * 功能描述：检查指定的URL是否正常
	 * 参数:
	 *   url 网络资源地址
	 *  callback 的JavaScript函数
	 * 返回参数
	 *   err  错误代码 0： 正常  1 不能访问指定的url
	 *   isReach  是网络是否连接，true为连接。false为不连接
	 */
	@JavascriptInterface
	public void isReachable(final String url, final String callback) {
		// err becomes "0" for status 200 or an empty url, the status code for any other status
		// (404 gives isreach(404,false)), and "1" for an IOException.
		String err = "";
		boolean isReach = false;
		try {
			if (!Utils.isEmpty(url)) {
				String str = url.trim();
				HttpGet httpget = new HttpGet(str);
				// The call blocks the JavaScript bridge thread until the server answers or the
				// client fails.
				HttpResponse res = NetUtils.getNewHttpClient().execute(httpget);
				int statusCode = res.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK) {
					err = String.valueOf(statusCode);
					isReach = false;
				} else {
					isReach = true;
					err = "0";
					
				}
			}else {
				// An empty url is reported as reachable, with error 0.
				isReach=true;
				err = "0";//参数为空
			}

		} catch (IOException e) {
			err = "1";// 不能访问指定的url
			Utils.printException(e);

		}
		if (!Utils.isEmpty(callback)) {
			String isbool = "true";
			if (isReach == false) {
				isbool = "false";
			}
			// Unlike JsFile, the script is sent as a javascript: URL, and the task is posted to
			// the WebView's message queue.
			String open = "javascript:".concat("var isreach = ")
					.concat(callback).concat(";  isreach(").concat(err)
					.concat("," + isbool + ");");
			webView.post(new JsHttpLoadTask(this, open));
		}
		return;

	}

	/**
	 * @return the webView
	 */
	public static WebView getWebView(JsHttp jsHttp) {
		return jsHttp.webView;
	}

}
