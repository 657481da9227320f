/*
 * Opens SceneActivity for a tapped item, turning its position from 0 into the room number from 1
 * that getParams uses: position 0 opens room 1.
 */
package com.zalvitro.ehomecontroller;

import android.view.View;
import android.widget.AdapterView;

final class SceneItemClickListener implements AdapterView.OnItemClickListener {
	final MainActivity activity;
	SceneItemClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id) {
		MainActivity.openRoom(activity, SceneActivity.class, position + 1);		
	}
}
