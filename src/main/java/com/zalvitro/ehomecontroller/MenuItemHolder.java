package com.zalvitro.ehomecontroller;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the three child views of a menu row, so recycled rows skip findViewById.
 */
final class MenuItemHolder {

	ImageView icon;
	final MainMenuAdapter adapter;

	TextView title;

	TextView info;

	private MenuItemHolder(final MainMenuAdapter a) {
		adapter = a;
	}

	MenuItemHolder(final MainMenuAdapter a, final byte b) {
		this(a);
	}
}
