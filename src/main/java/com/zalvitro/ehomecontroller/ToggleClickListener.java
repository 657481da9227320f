/*
 * Sends a command for a pressed device button, either the button's fixed value or the inverse of
 * the device's current state.
 */
package com.zalvitro.ehomecontroller;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener
{

	ToggleClickListener(SceneActivity sceneActivity)
	{
		activity = sceneActivity;
	}

	public final void onClick(View view)
	{
		byte device;
		int id = view.getId();
		byte command[] = MainActivity.getCommandForButton(id);
		// A first byte of -1 marks a toggle button: the value is read from the current state;
		// otherwise byte 1 of the command names the device.
		if(command[0] == -1)
		{
			device = MainActivity.getDeviceIndex(id);
			// roomId is 1-based while the table is indexed from 0, so room 1 looks up index 0.
			byte room = (byte)(-1 + activity.roomId);
			command[0] = DeviceCodeTable.findValue(room, device, null);
			// toggle the current state
			if(command[0] == 0)
				command[0] = 1;
			else
				command[0] = 0;
		} else
		{
			device = command[1];
		}
		activity.sendDeviceCommand(id, null, device, command[0]);
	}

	final SceneActivity activity;
}
