package com.zalvitro.ehomecontroller;

import android.view.View;

final class EnabledViewClickListener implements View.OnClickListener {
	final MainActivity activity;
	EnabledViewClickListener(MainActivity activity) {
		this.activity = activity;
	}
	/**
	 * Clicks on disabled views are dropped before retryConnection.
	 */
	@Override
	public final void onClick(View v) {
		if (v.isEnabled()) MainActivity.retryConnection(activity, v);
	}
}
