/*
 * Closes the settings screen from a button.
 */
package com.zalvitro.ehomecontroller;

import android.view.View;

final class SaveAndExitListener implements View.OnClickListener
{

	SaveAndExitListener(SettingActivity settingActivity)
	{
		activity = settingActivity;
	}

	public final void onClick(View view)
	{
		// Runs before finish() so its work happens while the activity is still open.
		activity.finishWithResult();

		activity.finish();
	}

	final SettingActivity activity;
}
