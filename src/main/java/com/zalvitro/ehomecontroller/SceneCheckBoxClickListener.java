/*
 * Handles clicks in the scene list. A checkbox sets all states of its room on or off, while a
 * click elsewhere on the row opens the settings screen for that row's room.
 */
package com.zalvitro.ehomecontroller;

import android.view.View;
import android.widget.CheckBox;

final class SceneCheckBoxClickListener implements View.OnClickListener {

	final SceneActivity activity;

	SceneCheckBoxClickListener(final SceneActivity sceneActivity) {
		activity = sceneActivity;
	}

	@Override
	public final void onClick( final View view) {
		if (view instanceof CheckBox) {
			// The tag is zero-based, while rooms in params start at 1.
			final int roomId = (Integer) view.getTag();
			byte status;
			if (!((CheckBox) view).isChecked()) {
				status = 48;
			} else {
				status = 49;
			}
			// Settings are saved and the matrix redrawn only when setAllStatus reports a change.
			if (this.activity.controller.getParams(roomId + 1).setAllStatus(status)) {
				this.activity.controller.saveSettings(1);
				this.activity.refreshTailMatrix(
						(byte) (roomId + 1));
			}
		} else {
			// A row click reads the room from the checkbox's tag inside the row.
			this.activity.startSettingActivity(
					(Integer) view.findViewById(R.id.list_menu_item_checkbox)
							.getTag());
		}
	}
}
