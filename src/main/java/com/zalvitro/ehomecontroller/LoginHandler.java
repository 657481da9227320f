/*
 * Handles numbered login messages on the handler's thread, holding the activity only weakly so
 * late messages are dropped. Message 1 stores the found host, saves changed settings, then sends
 * the password or resets for the next login; 2 and 6 handle failure, 3 checks the login reply, and
 * 4 and 5 only show a toast.
 */
package com.zalvitro.ehomecontroller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

final class LoginHandler extends Handler {
	WeakReference<LoginActivity> activityRef;
	public LoginHandler(LoginActivity activity) {
		activityRef = new WeakReference<LoginActivity>(activity);
	}
	
	@Override
	public final void handleMessage(Message message) { 
		LoginActivity activity = activityRef.get();
		
		// the activity may already be collected when a late message arrives
		if (activity == null) {
			return;
		}
		switch (message.what) {
		case 1:		// server found
			// The found host is stored in paramStore.password and shown in the domain field only
			// for a local connection.
			activity.paramStore.password = activity.session.getHost();
			if (activity.session.isConnectedLocally()) {
				LoginActivity.setDomainText(activity, activity.paramStore.password);
			}
			//update server name and user name
			final String name = LoginActivity.getDomainText(activity);
			final String servername = LoginActivity.getSavedPassword(activity);
			// Saves only when the domain text differs from userName, or when the value from
			// getSavedPassword is null or differs from serverName.
			if (!name.equals(activity.paramStore.userName)
				|| servername == null
				|| !servername.equals(activity.paramStore.serverName)
				) {
				activity.paramStore.userName = name;
				activity.paramStore.serverName = servername;
				activity.paramStore.saveSettings(0);
				Log.d("EHOME", "server ip saved");
			}
			// If a login is pending, the password is sent on this connection; otherwise login is
			// re-enabled, setLoginPending is called and the session disconnected.
			if (activity.loginPending) {
				LoginActivity.sendPassword(activity);
			} else {
				LoginActivity.enableLogin(activity);
				LoginActivity.setLoginPending(activity);
				activity.session.disconnect(true);
			}
			break;
		case 2:		// server search failed
			// When tryRestart returns true, login is re-enabled, a toast shown and the domain text
			// cleared; when it returns false, the field shows the session host.
			if (activity.session.isConnectedLocally()) {
				if (activity.session.tryRestart()) {
					LoginActivity.enableLogin(activity);
					LoginActivity.showToast(activity, R.string.server_not_found);
					LoginActivity.setDomainText(activity, "");
				} else {
					LoginActivity.setDomainText(activity, activity.session.getHost());
				}
			} else {
				activity.session.disconnect(true);//has failed
				LoginActivity.showToast(activity, R.string.server_not_found);
				LoginActivity.enableLogin(activity);
			}
			break;
		case 3:		// login reply
			activity.session.disconnect(true);
			// The "msgdata" bytes are read only when arg1 is above 0: a first byte of -1 means a
			// wrong password, any other value opens the main screen.
			if (message.arg1 > 0) {
				Bundle data = message.getData();
				byte[] buf = data.getByteArray("msgdata");
				if (buf[0] == (byte) -1) {	//-1: not authorized.
					LoginActivity.enableLogin(activity);
					LoginActivity.showToast(activity, R.string.login_password_wrong);
				} else {
					LoginActivity.startMain(activity);
				}
			}
			break;
		case 4:		// no network
			LoginActivity.showToast(activity, R.string.no_valid_network);
			break;
		case 5:		// no server name or ip
			LoginActivity.showToast(activity, R.string.network_input_server_name_ip);
			break;
		case 6:		// timed out
			activity.session.disconnect(true);
			LoginActivity.showToast(activity, R.string.connect_time_out);
			LoginActivity.enableLogin(activity);
			break;
		default:
			break;
		}
	}

}
