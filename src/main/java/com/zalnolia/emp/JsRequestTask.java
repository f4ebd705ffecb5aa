/*
 * Fetches text for JavaScript, either from offline resources or over the network. On success it
 * hands the text to the JsLocation's renderer; on failure it reports the error to a JavaScript
 * callback. doRun fills content, and both outcome methods drop the request afterwards.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.data.AndroidResources;
import com.zalnolia.emp.js.JsLocation;
import com.zalnolia.emp.net.NetRequest;
import com.zalnolia.emp.render.EMPThreadPool;
import com.zalnolia.emp.tool.Utils;

// 单独的NetRequest任务
public class JsRequestTask extends EMPThreadPool.Task {

	final JsLocation location;
	final String url;
	final String postData;
	final String callbackScript;

	// 返回的文本内容
	String content = "";
	// 网络连接
	NetRequest request = null;

	public JsRequestTask(JsLocation location, int taskId, String url,
			String postData, String callbackScript) {
		super(taskId);
		this.location = location;
		this.url = url;
		this.postData = postData;
		this.callbackScript = callbackScript;
	}

	@Override
	public void doRun() throws Exception {
		if (url == null) {
			throw new Exception("网络请求输入的url地址为空");
		}

		if (url.startsWith("local:")) {
			// The six-character "local:" prefix is removed, so "local:page.json" reads
			// "page.json".
			String localFileName = url.substring(6);
			Object data[] = AndroidResources.Offline
					.readData(localFileName);
			// readData returns an array whose slot 1 holds the bytes; a null array or a null slot
			// counts as a failure.
			if (data == null || data[1] == null) {
				throw new Exception("资源获取失败");
			}
			try {
				content = new String((byte[]) data[1], "UTF-8");
			} catch (Exception e) {
				throw new Exception("资源获取失败");
			}
		} else {
			request = new NetRequest();
			// After post returns, the body is read from request.mContent.
			NetRequest.post(request, url, postData, null, this);
			content = request.mContent;
		}
	}

	// 出现异常，调用回调函数。
	@Override
	public void onFailure() {
		if (!Utils.isEmpty(callbackScript)) {
			String errMsg = Utils.escapeJSComponent(getErrorMessage());
			String functionString;
			// Network failures first assign state = '1'; local failures and a missing url do not.
			if (url == null || url.startsWith("local:")) {
				functionString = "javascript:";
			} else {
				functionString = "javascript:".concat(" state = '1'; ");
			}

			// A script that contains "function" is wrapped and called in place, as
			// "(function(c,m){...})('1', 'msg');". Any other script is called by name, as "cb('1',
			// 'msg');".
			if (callbackScript.contains("function")) {
				// 如果callback提供了一个匿名函数，则运行后再传递参数
				functionString = functionString.concat("(").concat(callbackScript)
						.concat(")('1', '").concat(errMsg).concat("');");
			} else {
				functionString = functionString.concat(callbackScript)
						.concat("('1', '").concat(errMsg).concat("');");
			}
			JsLocation.getWebView(location).post(
					new JsLoadUrlRunnable(this, functionString));
		}
		// The request is released whether or not a callback was sent.
		request = null;
	}

	// 加载完毕，交给渲染器加载内容
	@Override
	public void onSuccess() {
		JsLocation.getRender(location).load(content);
		request = null;
	}
}
