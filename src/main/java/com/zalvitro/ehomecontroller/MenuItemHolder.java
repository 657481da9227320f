/*
 * Caches one menu row's icon, title and badge views so getView can skip repeated lookups.
 */
package com.zalvitro.ehomecontroller;

import android.widget.ImageView;
import android.widget.TextView;

final class MenuItemHolder {

	ImageView icon;
	final MainMenuAdapter adapter;

	TextView title;

	TextView info;

	MenuItemHolder(final MainMenuAdapter adapter) {
		this.adapter = adapter;
	}
}
