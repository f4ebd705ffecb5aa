package com.zalnolia.emp;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalnolia.emp.tool.Utils;

import java.io.InputStream;
import java.util.Properties;
import java.util.UUID;

/**
 * Starts and stops the push connection (NotificationService). The server and the notification
 * icon are kept in the preferences the service reads.
 */
public class XmppService {
	static final String PREFERENCES = "xmpp_preferences";

	final Context context;
	private final SharedPreferences preferences;

	public XmppService(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public void setIcon(int iconId) {
		preferences.edit().putInt("NOTIFICATION_ICON", iconId).commit();
	}

	/**
	 * Server from raw/androidpn (xmppHost, xmppPort); clientId/password is the account registered
	 * when none is stored yet.
	 */
	public void start(String clientId, String password) throws Exception {
		Properties props = new Properties();
		InputStream in = context.getResources().openRawResource(
				Utils.getResourcesId(context, "androidpn", "raw"));
		try {
			props.load(in);
		} finally {
			in.close();
		}
		setServer(props.getProperty("xmppHost"), props.getProperty("xmppPort"));
		new Thread(new StartServiceTask(this, clientId, password)).start();
	}

	/**
	 * url is the server as host[:port]; the account is this installation's client id.
	 */
	public void connect(String appKey, String url) {
		String[] hostPort = url.split(":");
		setServer(hostPort[0], hostPort.length > 1 ? hostPort[1] : "5222");
		new Thread(new StartServiceTask(this, Utils.getClientID(), UUID.randomUUID().toString())).start();
	}

	private void setServer(String host, String port) {
		preferences.edit().putString("XMPP_HOST", host).putInt("XMPP_PORT", Integer.parseInt(port.trim()))
				.commit();
	}

	/**
	 * Closes the connection and stops the service; false when it was never started.
	 */
	public static boolean stop() {
		if (NotificationService.instance == null) {
			return false;
		}
		new Thread(new TerminateTask(NotificationService.instance)).start();
		return true;
	}
}
