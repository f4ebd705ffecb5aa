/*
 * Handles the server's reply to an account registration request. A result IQ, or an error whose
 * text contains 409, counts as success: the credentials go to the owning service and to shared
 * preferences, a push token is uploaded if push is on, the full JID is built, the persistent
 * connection task starts and the registering service stops. Any other error is only logged, and
 * packets that are not IQs are ignored.
 */
package com.zalnolia.emp;

import android.content.SharedPreferences;

import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.Utils;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

class RegisterPacketListener implements PacketListener {
	/**
	 * Gives access to the owning NotificationService (credentials, preferences, domain) and to the
	 * service that is stopped once registration succeeds.
	 */
	final NotificationService.RegisterContext context;
	final String username;
	final String password;

	RegisterPacketListener(NotificationService.RegisterContext registerContext, String userName,
			String passWord) {
		context = registerContext;
		username = userName;
		password = passWord;
	}

	@Override
	public void processPacket(Packet packet) {
		Utils.printLog(NotificationService.LOG_TAG, "... RegisterTask ... register packet = "
				+ packet.toXML());
		// error 409 (conflict) means the account already exists
		boolean accountCreated = false;
		if (packet instanceof IQ) {
			IQ responce = (IQ) packet;
			if (responce.getType() == IQ.Type.ERROR) {
				// The 409 check searches the error's string form, and any error whose text lacks
				// it is logged and leaves accountCreated false.
				if (!responce.getError().toString().contains("409")) {
					Utils.printLog(NotificationService.LOG_TAG,
							"... RegisterTask ... Unknown error while registering XMPP account! "
									+ responce.getError().getCondition());
				} else {
					accountCreated = true;
				}
			} else if (responce.getType() == IQ.Type.RESULT) {
				accountCreated = true;
			}

			if (accountCreated == true) {
				context.owner.username = username;
				context.owner.password = password;

				SharedPreferences.Editor editor = context.owner.preferences.edit();
				editor.putString("XMPP_USERNAME", username);
				editor.putString("XMPP_PASSWORD", password);
				// commit writes the preferences before it returns.
				editor.commit();

				if (EMPConfig.newInstance().isUsePush()) {
					// The push token is username@domain, for example u1@host.
					PushManager.token = context.owner.username.concat("@")
							.concat(context.owner.domain);
					PushManager.uploadToken();
				}

				// The full JID adds the resource: username@domain/resource.
				NotificationService.jid = context.owner.username.concat("@").concat(context.owner.domain)
						.concat("/").concat(NotificationService.resource);
				Utils.printLog(NotificationService.LOG_TAG, "... RegisterTask ... account registered successfully..."
						+ context.owner.username);
				// The persistent connection task is started before the registration service is
				// stopped.
				context.owner.startPersistentTask(context.owner.new PersistentTask());
				context.service.stopService();
			}
		}
	}
}
