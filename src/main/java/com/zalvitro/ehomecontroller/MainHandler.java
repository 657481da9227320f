/*
 * Runs on the main thread and reacts to the connection's message codes: connected, lost, status
 * frame, missing settings and timeout. On connect outside server mode it queries the first table
 * cell. Each status frame is stored in DeviceCodeTable and, while the status walk is not done, the
 * next cell is queried, so the table fills one request per reply until next reports the end and
 * the server is marked found.
 */
package com.zalvitro.ehomecontroller;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

final class MainHandler extends Handler {

	/**
	 * Weak, so a queued message does not keep a finished activity alive.
	 */
	WeakReference<MainActivity> activityRef;

	public MainHandler(final MainActivity outer) {
		activityRef = new WeakReference<MainActivity>(outer);
	}

	@Override
	public final void handleMessage(final Message msg) {
		final MainActivity activity = this.activityRef.get();
		// the activity may already be collected when a late message arrives
		if (activity == null) {
			return;
		}
		switch (msg.what) {
		case 3:
			// status frame received from the connection thread
			if (msg.arg1 > 0) {
				final byte[] msgdata = msg.getData().getByteArray("msgdata");
				// A zero type byte is ignored, and nothing else is done for that frame.
				if (msgdata[0] != 0) {
					DeviceCodeTable.setValue(msgdata[0], msgdata[1], msgdata[2]);
				} else {
					break;
				}
			} else {
				break;
			}
			// In server mode one status is stored and the link is dropped; no walk follows.
			if (activity.serverMode) {
				activity.connection.disconnect(true);
				break;
			}
			if (activity.statusReader.next(msg.getData().getByteArray("msgdata"))) {
				activity.connection
						.disconnect(true);
				MainActivity.markServerFound(activity);
				activity.refreshMenuText();
				MainActivity.enableSearchButton(activity);
				Log.d("EHOME", "findServer");
				break;
			} else {
				activity.connection.sendQuery(msg.getData().getByteArray("msgdata"));
				break;
			}
		case 2:
			activity.connection.disconnect(true);
			MainActivity.updateResultText(activity, null, R.string.server_not_found);
			MainActivity.enableSearchButton(activity);
			break;
		case 1:
			MainActivity.updateResultText(activity, String.format("%s %s",
							activity.getResources().getString(
									R.string.Server_address_ip),
							activity.controller.userName), 0);
			// The walk goes on from the status reader's current cell; if next already reports the
			// end, no query is sent.
			if (!activity.serverMode) {
				final byte[] cell = new byte[2];
				if (!activity.statusReader.next(cell)) {
					activity.connection.sendQuery( cell);
					break;
				}
				break;
			}
			break;
		case 4:
			MainActivity.updateResultText(activity, null, R.string.no_valid_network);
			break;
		case 5:
			MainActivity.updateResultText(activity, null,
					R.string.network_input_server_name_ip);
			break;
		case 6:
			activity.connection.disconnect(true);
			activity.showToast(R.string.connect_time_out);
			MainActivity.enableSearchButton(activity);
			break;
		}

	}
}
