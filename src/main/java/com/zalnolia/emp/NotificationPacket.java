/*
 * Plain holder for five notification fields. getChildElementXML writes them as child elements in a
 * fixed order and skips null fields.
 */
package com.zalnolia.emp;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The androidpn notification IQ: &lt;notification xmlns="androidpn:iq:notification"&gt; with id,
 * apiKey, title, message and uri.
 */
public class NotificationPacket extends IQ {
	private String id;
	private String apiKey;
	private String title;
	private String message;
	private String uri;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	@Override
	public String getChildElementXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<notification xmlns=\"androidpn:iq:notification\">");
		// Children go out as id, apiKey, title, message, uri. With only title "Hi" set, the result
		// is the notification element holding just <title>Hi</title>.
		append(buf, "id", id);
		append(buf, "apiKey", apiKey);
		append(buf, "title", title);
		append(buf, "message", message);
		append(buf, "uri", uri);
		buf.append("</notification>");
		return buf.toString();
	}

	private static void append(StringBuffer buf, String name, String value) {
		if (value != null) {
			// Escaping keeps characters such as < and & in a value from breaking the element; an
			// empty string still gives an empty element.
			buf.append("<").append(name).append(">").append(StringUtils.escapeForXML(value))
					.append("</").append(name).append(">");
		}
	}
}
