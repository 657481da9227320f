/*
 * Writes a settings checkbox's new state into the current parameters and saves them when that
 * changes something.
 */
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
		// Flags are the characters '0' and '1', matching the '1' checks used when rows are drawn.
		byte flag = '0';
		CheckBox checkbox = (CheckBox)view;
		// The tag is the row position set by SettingListAdapter when the row was bound.
		int position = ((Integer)checkbox.getTag()).intValue();
		if(checkbox.isChecked())
			flag = '1';
		boolean changed = activity.paramStore.getCurrentParams().setFlagAt(position, flag);
		// Settings are written only when setFlagAt returns true.
		if(changed)
			activity.paramStore.saveSettings(2);
	}

	final SettingActivity activity;
}
