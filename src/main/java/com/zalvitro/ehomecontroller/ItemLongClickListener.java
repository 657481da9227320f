package com.zalvitro.ehomecontroller;

import android.view.View;

final class ItemLongClickListener implements View.OnLongClickListener
{

	ItemLongClickListener(SceneActivity sceneActivity)
	{
		activity = sceneActivity;
	}

	/**
	 * Opens the rename dialog prefilled with the current name. Returning true stops a click from
	 * following the long press.
	 */
	public final boolean onLongClick(View view)
	{
		int i = view.getId();
		byte byte0 = MainActivity.getRoomIndex(i);
		String as[] = activity.getDeviceNames();
		String s = as[byte0];
		activity.controller.setSelectedIndex(i);
		activity.controller.setConfirmListener(activity.updateListener);
		activity.controller.showInputDialog(R.string.input_device_name, s);
		return true;
	}

	final SceneActivity activity;
}
