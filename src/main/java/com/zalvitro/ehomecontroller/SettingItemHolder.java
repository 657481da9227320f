/*
 * View holder that caches the icon, label and checkbox of one SettingListAdapter row, stored as
 * the row view's tag.
 */
package com.zalvitro.ehomecontroller;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class SettingItemHolder
{

	final SettingListAdapter owner;
	ImageView imageView;
	TextView textView;
	CheckBox checkBox;

	SettingItemHolder(SettingListAdapter settinglistadapter)
	{
		owner = settinglistadapter;
	}

}
