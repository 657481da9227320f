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
		byte byte0;
		int i = view.getId();
		byte abyte0[] = MainActivity.getCommandForButton(i);
		// A first byte of -1 marks a toggle. The stored state for this room is read and flipped
		// between 0 and 1.
		if(abyte0[0] == -1)
		{
			byte0 = MainActivity.getRoomIndex(i);
			// roomId is 1-based, so room 1 maps to table index 0.
			byte byte1 = (byte)(-1 + activity.roomId);
			abyte0[0] = DeviceCodeTable.findValue(byte1, byte0, null);
			// toggle the current state
			if(abyte0[0] == 0)
				abyte0[0] = 1;
			else
				abyte0[0] = 0;
		} else
		{
			byte0 = abyte0[1];
		}
		activity.sendDeviceCommand(i, null, byte0, abyte0[0]);
	}

	final SceneActivity activity;
}
