/*
 * Opens a rename dialog for the device behind a long-pressed view, pre-filled with that device's
 * current name.
 */
package com.zalvitro.ehomecontroller;

import android.view.View;

final class ItemLongClickListener implements View.OnLongClickListener
{

	ItemLongClickListener(SceneActivity sceneActivity)
	{
		activity = sceneActivity;
	}

	public final boolean onLongClick(View view)
	{
		int id = view.getId();
		// The view id is mapped to a device index, which must be a valid position in the names
		// array.
		byte device = MainActivity.getDeviceIndex(id);
		String names[] = activity.getDeviceNames();
		String name = names[device];
		// The selected index and confirm listener are set before the dialog opens, so a confirm
		// applies to this view; returning true consumes the press so no click follows.
		activity.controller.setSelectedIndex(id);
		activity.controller.setConfirmListener(activity.updateListener);
		activity.controller.showInputDialog(R.string.input_device_name, name);
		return true;
	}

	final SceneActivity activity;
}
