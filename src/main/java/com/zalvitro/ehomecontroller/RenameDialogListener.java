/*
 * Confirm listener for the room-name dialog: it reads the shared edit field, ignores empty text,
 * and renames the current room, the one set on long click. It saves and refreshes the menu only
 * when updateTitle returns true.
 */
package com.zalvitro.ehomecontroller;

import android.content.DialogInterface;
import android.util.Log;

final class RenameDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	RenameDialogListener(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String strText = this.activity.controller.editText.getText().toString();
		if (strText.length() > 0) {
			//if the name is changed.
			if (this.activity.controller.getCurrentParams().updateTitle(strText)) {
				this.activity.controller.saveSettings(0);
				this.activity.refreshMenuText();
				Log.d("EHOME", "Namechage:" + strText);
			}
		}
	}
}
