package com.zalvitro.ehomecontroller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * message.what: 1 server found, 2 search failed, 3 login reply, 4 no network, 5 no server name, 6
 * timed out. The activity is held weakly so queued messages do not keep it alive.
 */
final class LoginHandler extends Handler {
	WeakReference activityRef;
	public LoginHandler(LoginActivity activity) {
		activityRef = new WeakReference(activity);
	}
	
	@Override
	public final void handleMessage(Message message) { 
		LoginActivity activity = (LoginActivity) activityRef.get();
		
		switch (message.what) {
		case 1:		// server found
			// The found host is kept in paramStore.password and shown only on a local connection.
			activity.paramStore.password = activity.session.getHost();
			if (activity.session.isConnectedLocally()) {
				activity.showServerHost(activity.paramStore.password);
			}
			//update server name and user name
			final String name = activity.readUserName();
			final String servername = activity.readServerName();
			// Settings are rewritten only when the user or server name changed or the server name
			// is null, avoiding a write on every discovery.
			if (!name.equals(activity.paramStore.userName)
				|| servername == null
				|| !servername.equals(activity.paramStore.serverName)
				) {
				activity.paramStore.userName = name;
				activity.paramStore.serverName = servername;
				activity.paramStore.saveSettings(0);
				Log.d("EHOME", "server ip saved");
			}
			if (activity.loginPending) {
				activity.finishLogin();
			} else {
				activity.hideProgress();
				activity.startConnection();
				activity.session.disconnect(true);
			}
			break;
		case 2:		// server search failed
			if (activity.session.isConnectedLocally()) {
				// true ends the search with "not found" and an empty host; false keeps searching
				// and shows the current host.
				if (activity.session.tryRestart()) {
					activity.hideProgress();
					activity.showMessage(R.string.server_not_found);
					activity.showServerHost("");
				} else {
					activity.showServerHost(activity.session.getHost());
				}
			} else {
				activity.session.disconnect(true);//has failed
				activity.showMessage(R.string.server_not_found);
				activity.hideProgress();
			}
			break;
		case 3:		// login reply
			activity.session.disconnect(true);
			// arg1 greater than 0 means reply bytes arrived; a first byte of -1 means rejected,
			// anything else is success.
			if (message.arg1 > 0) {
				Bundle data = message.getData();
				byte[] buf = data.getByteArray("msgdata");
				if (buf[0] == (byte) -1) {	//-1: not authorized.
					activity.hideProgress();
					activity.showMessage(R.string.login_password_wrong);
				} else {
					activity.onLoginSuccess();
				}
			}
			break;
		case 4:		// no network
			activity.showMessage(R.string.no_valid_network);
			break;
		case 5:		// no server name or ip
			activity.showMessage(R.string.network_input_server_name_ip);
			break;
		case 6:		// timed out
			activity.session.disconnect(true);
			activity.showMessage(R.string.connect_time_out);
			activity.hideProgress();
			break;
		default:
			break;
		}
	}

}
