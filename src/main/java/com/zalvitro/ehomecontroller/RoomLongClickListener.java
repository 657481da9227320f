/*
 * Opens the rename dialog, prefilled with the room's title, for a long-pressed room.
 */
package com.zalvitro.ehomecontroller;

import android.view.View;
import android.widget.AdapterView;

final class RoomLongClickListener implements AdapterView.OnItemLongClickListener {
	final MainActivity activity;
	RoomLongClickListener(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public final boolean onItemLongClick(AdapterView parent, View v,
			int position, long id) {
		boolean ret = false;
		// Positions past the room count return false, so the long press is not consumed.
		if (position < activity.params.length) {
			ret = true;
			//check whether this room is enabled.
			if (activity.controller.getParams(position + 1).getStatus() != 49) {
				activity.showToast(R.string.room_not_allowed);
			} else {
				activity.controller.setIndex((byte)position);
				
				String title = activity.controller.getParams(
						position + 1).getTitle();
				activity.controller.showInputDialog(R.string.input_roomname, title);
			}
		}
		
		return ret;
	}
}
