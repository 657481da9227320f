package com.zalvitro.ehomecontroller;

import android.view.View;

/**
 * Only the server image button starts the hub search; other views are ignored.
 */
final class ServerButtonClickListener implements View.OnClickListener {
	final LoginActivity activity;
	ServerButtonClickListener(LoginActivity parent) {
		activity = parent;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_server:
			LoginActivity.reconnect(activity);
			break;
		}
	}

}
