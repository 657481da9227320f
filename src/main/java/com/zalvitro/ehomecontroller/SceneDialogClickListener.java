/*
 * Answers the room background dialog. The first choice opens the image source dialog; any other
 * clears the room's tag, saves the settings and restores the room's background color.
 */
package com.zalvitro.ehomecontroller;

import android.content.DialogInterface;
import android.widget.LinearLayout;

final class SceneDialogClickListener implements
		DialogInterface.OnClickListener {

	final SceneActivity activity;

	SceneDialogClickListener(final SceneActivity sceneActivity) {
		activity = sceneActivity;
	}

	@Override
	public final void onClick(final DialogInterface dialog,
			final int which) {
		if (which == 0) {
			this.activity.controller.showImageSourceDialog( this.activity.roomId);
		} else {
			this.activity.controller.getParams( this.activity.roomId).setTag(
					null);
			// Saved before the layout switches back to the default room color.
			this.activity.controller.saveSettings(4);
			final LinearLayout layout = this.activity.mainLayout;
			layout.setBackgroundResource(SceneActivity
					.getRoomBgColor( this.activity.roomId));
		}
	}
}
