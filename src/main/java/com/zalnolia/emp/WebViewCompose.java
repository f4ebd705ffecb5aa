/*
 * Adds a web view element for the stored url under the document root and lays it out. compose
 * creates a "div" element of kind "webview" at left 0 and top 0 with width and height "-2",
 * appends it to the root and lays it out inside the root's display space with a fresh used space.
 * onFinished does nothing.
 */
package com.zalnolia.emp;

import android.graphics.Rect;

import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.render.compose.Compose;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WebViewCompose extends Compose {

    private String url = null;

    private Element webviewElement = null;

    public WebViewCompose(EMPRender er) {
    	super(er);
    }
    
	@Override
	public void onFinished() {
	}
	
	@Override
	public Object process(Object content) {
		return compose((Document) content);
	}

	@Override
	public String compose(Document document) {
		// When the document has no root element, nothing is created and compose returns null.
		Element root = this.document.getRootElement();
        if (null != root) {
            webviewElement = this.document.createElement("div", "webview");
            webviewElement.setAttribute("url", url);
            webviewElement.setAttribute("left", "0");
            webviewElement.setAttribute("top", "0");
            webviewElement.setAttribute("width", "-2");
            webviewElement.setAttribute("height", "-2");

            root.appendChild(webviewElement);

            Layout layout = (Layout) root.getUserData("user_data_style");
            Rect space = layout.getDisplaySpace();

            Rect usedSpace = new Rect();
            layoutElement(webviewElement, space, usedSpace);

        }
		return null;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
