/*
 * Makes releasing Enter act like OK in the input dialog: the owner's confirm listener, if set,
 * gets BUTTON_POSITIVE, then the dialog is dismissed and the event consumed. Every other key event
 * returns false.
 */
package com.zalvitro.ehomecontroller;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class EnterKeyDismissListener implements DialogInterface.OnKeyListener {
	final HomeConfig owner;
	EnterKeyDismissListener(HomeConfig parent) {
		owner = parent;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		boolean b = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
			&& event.getAction() == KeyEvent.ACTION_UP) {
			if (owner.confirmListener != null)
				owner.confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			dialog.dismiss();
			b = true;
		}
		return b;
	}

}
