/*
 * After every edit, rewrites the input dialog's counter label with the fixed limit of 16 and the
 * current length of the owner's shared edit field.
 */
package com.zalvitro.ehomecontroller;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

final class CharCountWatcher implements TextWatcher {
	final HomeConfig owner;
	private final TextView countView;
	private final int maxLength;
	CharCountWatcher(HomeConfig parent, TextView view) {
		owner = parent;
		maxLength = 16;
		countView = view;
	}
	@Override
	public final void afterTextChanged(Editable editable) {
		// The text comes from owner.editText rather than the editable argument, so typing
		// "Kitchen" shows "16 / 7".
		String strText = owner.editText.getText().toString();
		String str = String.format("%d / %d", maxLength, strText.length());
	    if (str != null) {
	    	countView.setText(str);
	    }
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
}
