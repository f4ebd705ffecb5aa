/*
 * Keeps the push connection. onStartCommand connects on a background thread. reconnect connects to
 * the stored XMPP server and then either logs in with the stored account or first sends a
 * registration. PersistentTask logs in, adds the notification listener and starts pubsub sync. The
 * connection, JID and instance are static, so XmppService and other classes reach them without a
 * binding. When the connection drops on error, ReconnectThread takes over retrying.
 */
package com.zalnolia.emp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.zalnolia.emp.tool.Utils;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * The push connection: connects to the XMPP server (XmppService keeps host and port in the
 * preferences), registers the account AppState.action/extra when none is stored, logs in and
 * listens for notifications and pubsub events. The connection is static and outlives the service.
 */
public class NotificationService extends Service implements ConnectionListener {
	public static final String LOG_TAG = NotificationTag.getTag(NotificationService.class);
	/** full JID (user@domain/resource) once logged in */
	public static String jid = null;
	public static String resource = "emp";
	public static XMPPConnection connection = null;
	/**
	 * Set in onCreate; XmppService.stop uses it to find a running service.
	 */
	static NotificationService instance = null;
	/**
	 * Static so the broadcast receiver is registered once per process, even if the service is
	 * created again.
	 */
	private static NotificationReceiver receiver = null;

	static {
		// Registered once at class load, so packets on any later connection are parsed into the
		// custom IQ and extension types.
		ProviderManager providers = ProviderManager.getInstance();
		providers.addIQProvider("notification", "androidpn:iq:notification", new NotificationIQProvider());
		providers.addIQProvider("pubsub", "http://jabber.org/protocol/pubsub", new PubSubProvider());
		providers.addIQProvider("query", "http://jabber.org/protocol/disco#items", new DiscoItemsProvider());
		providers.addExtensionProvider("event", "http://jabber.org/protocol/pubsub#event", new PubSubEventProvider());
	}

	String username;
	String password;
	String domain;
	SharedPreferences preferences;
	private Handler handler;
	private PacketListener packetListener;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Bound to the thread running onCreate, which is the main thread for a service.
		handler = new Handler();
		preferences = getSharedPreferences(XmppService.PREFERENCES, Context.MODE_PRIVATE);
		// A new PubSubDatabase replaces the shared instance each time the service is created.
		PubSubDatabase.instance = new PubSubDatabase(getApplicationContext(), "xmpppubsub.db");
		if (receiver == null) {
			receiver = new NotificationReceiver();
			IntentFilter filter = new IntentFilter("com.zalnolia.tools.androidpn.client.SHOW_NOTIFICATION");
			if (Build.VERSION.SDK_INT >= 33) {
				// From API 33, a runtime receiver must say whether it is exported; not exported
				// means only this app's broadcasts reach it.
				getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getApplicationContext().registerReceiver(receiver, filter);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Connecting runs off the main thread. If reconnect leaves no live connection,
		// ReconnectThread keeps retrying.
		if (!hasPersistentConnection()) {
			new Thread() {
				@Override
				public void run() {
					reconnect();
					if (!hasPersistentConnection()) {
						new ReconnectThread(NotificationService.this).start();
					}
				}
			}.start();
		}
		// Asks the system to recreate the service after it is killed, which calls onStartCommand
		// again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Connects, then logs in with the stored account, or registers AppState.action/extra first
	 * (RegisterPacketListener goes on from the reply).
	 */
	public void reconnect() {
		try {
			ConnectionConfiguration config = new ConnectionConfiguration(
					preferences.getString("XMPP_HOST", "127.0.0.1"), preferences.getInt("XMPP_PORT", 5222));
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
			// Smack's own reconnection is off; connectionClosedOnError starts ReconnectThread
			// instead.
			config.setReconnectionAllowed(false);
			XMPPConnection xmpp = new XMPPConnection(config);
			xmpp.connect();
			xmpp.addConnectionListener(this);
			// Assigned only after connect succeeds, so a failed connect leaves the previous
			// connection in place.
			connection = xmpp;
			domain = xmpp.getServiceName();
			// A stored username means the account exists, so login follows directly.
			if (preferences.contains("XMPP_USERNAME")) {
				username = preferences.getString("XMPP_USERNAME", "");
				password = preferences.getString("XMPP_PASSWORD", "");
				// run is called directly, so login happens on this thread rather than through
				// startPersistentTask.
				new PersistentTask().run();
			} else {
				Registration registration = new Registration();
				registration.setType(IQ.Type.SET);
				registration.setTo(domain);
				Map<String, String> account = new HashMap<String, String>();
				account.put("username", AppState.action);
				account.put("password", AppState.extra);
				registration.setAttributes(account);
				// The id filter lets only the reply to this registration reach the listener. It is
				// added before sending, so the reply cannot arrive unheard.
				xmpp.addPacketListener(new RegisterPacketListener(new RegisterContext(this), AppState.action,
						AppState.extra), new AndFilter(new PacketIDFilter(registration.getPacketID()),
						new PacketTypeFilter(IQ.class)));
				xmpp.sendPacket(registration);
			}
		} catch (Exception e) {
			// Failures are only logged; the caller checks hasPersistentConnection to decide
			// whether to retry.
			Utils.printException(e);
		}
	}

	public void startPersistentTask(PersistentTask task) {
		new Thread(task).start();
	}

	public Context getContext() {
		return getApplicationContext();
	}

	public boolean hasPersistentConnection() {
		// Connected does not mean logged in. PersistentTask disconnects when login fails, which
		// makes this return false.
		return connection != null && connection.isConnected();
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	public PacketListener getPacketListener() {
		return packetListener;
	}

	public Handler getHandler() {
		return handler;
	}

	public ConnectionListener getConnectionListener() {
		return this;
	}

	public void stopService() {
		stopSelf();
	}

	@Override
	public void connectionClosed() {
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		Utils.printException(e);
		// Sync stays off until PersistentTask logs in again and turns it back on.
		PubSubSync.syncEnabled = false;
		new ReconnectThread(this).start();
	}

	@Override
	public void reconnectingIn(int seconds) {
	}

	@Override
	public void reconnectionSuccessful() {
	}

	@Override
	public void reconnectionFailed(Exception e) {
		Utils.printException(e);
	}

	/**
	 * Logs in and keeps the connection: notification listener, then pubsub sync.
	 */
	public class PersistentTask implements Runnable {
		@Override
		public void run() {
			try {
				// Logs in with the fixed resource, so jid ends in "/emp" unless resource is
				// changed first.
				connection.login(username, password, resource);
				jid = connection.getUser();
				AppState.uid = username;
				packetListener = new NotificationPacketListener(NotificationService.this);
				// A single listener takes both notification IQs and plain messages.
				connection.addPacketListener(packetListener, new OrFilter(new PacketTypeFilter(
						NotificationPacket.class), new PacketTypeFilter(Message.class)));
				// Sync is enabled before the subscription request and root-node sync that depend
				// on it.
				PubSubSync.syncEnabled = true;
				PubSubSync.requestSubscriptions();
				PubSubSync.syncNode(PubSubDatabase.rootNodeId);
			} catch (Exception e) {
				Utils.printException(e);
				// A connection that is up but not logged in is dropped, so a later
				// hasPersistentConnection check triggers a reconnect.
				if (connection != null && !connection.isAuthenticated()) {
					connection.disconnect();
				}
			}
		}
	}

	/** the service a registration reply goes on with */
	static class RegisterContext {
		final NotificationService owner;
		/**
		 * Both fields refer to the same service.
		 */
		final NotificationService service;

		RegisterContext(NotificationService owner) {
			this.owner = owner;
			this.service = owner;
		}
	}
}
