/*
 * Background task that submits a form. It optionally shows a loading popup, serializes the form
 * fields into a query string, and posts it through CryptoHttpManager to the server URI joined with
 * the form's action, keeping the decoded reply. On success the reply is cached and loaded into the
 * render. On success or failure the loading popup is hidden when enabled.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.atom.Form;
import com.zalnolia.emp.net.CryptoHttpManager;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.render.EMPThreadPool;
import com.zalnolia.emp.security.Encryptor;
import com.zalnolia.emp.tool.EMPConfig;

public class FormSubmitTask extends EMPThreadPool.Task {
	final Form form;
	final EMPRender render;
	private String response = "";
	public FormSubmitTask(Form form, int location, EMPRender render) {
		super(location);
		this.form = form;
		this.render = render;
	}

	@Override
	public void doRun() throws Exception {
		if (EMPConfig.newInstance().isShowLoading()) {
			render.popupWindow(EMPConfig.newInstance().getLoadingPath(),
					EMPConfig.newInstance().getLoadingTag(), 0, true);
		}
		// Clears Encryptor's temporary key and IV before the request is built.
		Encryptor.KEYTEMP = null;
		Encryptor.IVTEMP = null;			
		StringBuffer buffer = Form.appendFormFields(form, form.mElement, null, this);
		String requestParam = buffer.toString();
		buffer.setLength(0);
		// 去掉请求参数末尾多余的“&”
		int endPos = requestParam.lastIndexOf("&");
		// For example "a=1&b=2&" becomes "a=1&b=2"; a string without a trailing & is left as it
		// is.
		if (requestParam.endsWith("&")) {
			requestParam = requestParam.substring(0, endPos);
		}
		Object recive = new CryptoHttpManager(Form.getFormContext(form))
				.sendPostRequest(EMPConfig.newInstance().getServerUri()
						.concat(form.mActionString), requestParam, true, null,
						null, this);
		// Byte replies are decoded as UTF-8; any other reply type leaves response as the empty
		// string.
		if (recive instanceof String) {
			response = (String) recive;
		} else if (recive instanceof byte[]) {
			byte[] b = (byte[]) recive;
			response = new String(b, "UTF-8");
		}
	}

	@Override
	public void onFailure() {
		super.onFailure();
		if (EMPConfig.newInstance().isShowLoading()) {
			render.hide(EMPConfig.newInstance().getLoadingTag(), 0);
		}
	}
	
	@Override
	public void onSuccess() {
		super.onSuccess();
		render.mCache.add(response);
		render.load(response);
		if (EMPConfig.newInstance().isShowLoading()) {
			render.hide(EMPConfig.newInstance().getLoadingTag(), 0);
		}
	}
}
