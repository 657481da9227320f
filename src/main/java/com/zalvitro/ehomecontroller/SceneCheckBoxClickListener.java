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
		// Checkbox tags hold zero-based indexes, so the room id is tag + 1. Saving and refreshing
		// happen only when setState reports a change.
		if (view instanceof CheckBox) {
			final int roomId = (Integer) view.getTag();
			byte status;
			if (!((CheckBox) view).isChecked()) {
				status = 48;
			} else {
				status = 49;
			}
			if (this.activity.controller.getRoom(roomId + 1).setState(status)) {
				this.activity.controller.saveSettings(1);
				SceneActivity.refreshRoomAdapter(
						this.activity, (byte) (roomId + 1));
			}
		} else {
			// Row clicks pass the tag of the row's embedded checkbox.
			SceneActivity.selectSettingItem(this.activity,
					(Integer) view.findViewById(R.id.list_menu_item_checkbox)
							.getTag());
		}
	}
}
