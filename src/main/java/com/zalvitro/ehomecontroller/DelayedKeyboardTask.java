/*
 * A timer task that, when its timer fires, gets the input method service from the edit field's own
 * context and asks it to show the soft keyboard for that field.
 */
package com.zalvitro.ehomecontroller;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.TimerTask;

final class DelayedKeyboardTask extends TimerTask {
	final LoginActivity activity;
	private final EditText editText;
	DelayedKeyboardTask(LoginActivity activity, EditText editText) {
		this.activity = activity;
		this.editText = editText;
	}
	@Override
	public final void run() {
		//show the soft keyboard for the edit text.
		InputMethodManager imm = (InputMethodManager) editText.
				getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}

}
