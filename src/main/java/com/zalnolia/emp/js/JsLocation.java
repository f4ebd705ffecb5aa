/*
 * Navigation for page script. replace hands a JsRequestTask carrying url, post data and callback
 * to the render's task runner, and replaceContent asks the render to load the url with a
 * JsPageListener that carries the callback.
 */
package com.zalnolia.emp.js;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zalnolia.emp.JsPageListener;
import com.zalnolia.emp.JsRequestTask;
import com.zalnolia.emp.render.EMPRender;

public class JsLocation {
  private WebView webView = null;
  private EMPRender render=null;
	public JsLocation(WebView webView,EMPRender render) {
		super();
		this.webView = webView;
		this.render=render;
	}


	  @JavascriptInterface
	  public void replace(String url, String callback,String post) {
		  JsRequestTask jsRequestTask = new JsRequestTask(this,0,url,post,callback);
		  render.runTask(jsRequestTask);
	  }
	  
	  @JavascriptInterface 
	  public void replaceContent(String url,String callback){
		  render.load(url,new JsPageListener(this,callback));
	  }


	/**
	 * @return the webView
	 */
	public static WebView getWebView(JsLocation jsLocation) {
		return jsLocation.webView;
	}


	/**
	 * @return the render
	 */
	public static EMPRender getRender(JsLocation jsLocation) {
		return jsLocation.render;
	}
}
