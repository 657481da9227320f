/*
 * Turns a tapped item into a room number and switches to that room.
 */
package com.zalvitro.ehomecontroller;

import android.view.View;
import android.widget.AdapterView;

final class SceneListItemClickListener implements
		AdapterView.OnItemClickListener {

	final SceneActivity activity;

	SceneListItemClickListener(final SceneActivity sceneActivity) {
		activity = sceneActivity;
	}

	@Override
	public final void onItemClick(
			final AdapterView adapterView, final View view, final int pos,
			final long id) {
		// four items per page
		final int room = 4 * this.activity.tailMatrix.getCurrentPage()
				+ (pos + 1);
		// Rooms count from 1: page 2, position 1 gives room 4 × 2 + 2 = 10.
		this.activity.switchRoom(room);
	}
}
