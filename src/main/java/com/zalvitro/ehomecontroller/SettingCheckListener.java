package com.zalvitro.ehomecontroller;

import android.view.View;
import android.widget.CheckBox;

final class SettingCheckListener implements View.OnClickListener
{

	SettingCheckListener(SettingActivity settingActivity)
	{
		activity = settingActivity;
	}

	public final void onClick(View view)
	{
		// Flags are stored as the characters '0' and '1', not as numeric 0 and 1.
		byte byte0 = '0';
		CheckBox checkbox = (CheckBox)view;
		int i = ((Integer)checkbox.getTag()).intValue();
		if(checkbox.isChecked())
			byte0 = '1';
		boolean flag = activity.paramStore.getCurrentParams().setFlagAt(i, byte0);
		// Settings are written only when setFlag returns true.
		if(flag)
			activity.paramStore.saveSettings(2);
	}

	final SettingActivity activity;
}
