/*
 * Selects a scene from the list, where list position p stands for scene p + 1.
 */
package com.zalvitro.ehomecontroller;

import android.view.View;
import android.widget.AdapterView;

final class SceneSelectItemClickListener implements
		AdapterView.OnItemClickListener {

	final SceneActivity activity;

	SceneSelectItemClickListener(final SceneActivity sceneActivity) {
		activity = sceneActivity;
	}

	@Override
	public final void onItemClick(
			final AdapterView adapterView, final View view, final int pos,
			final long l) {
		// Nothing is sent when the chosen scene already equals the stored mode; otherwise command
		// -3 carries the scene number.
		if (pos + 1 != DeviceCodeTable.getMode()) {
			this.activity.sendDeviceCommand(pos + 1, view,
					(byte) -3, (byte) (pos + 1));
		}
	}
}
