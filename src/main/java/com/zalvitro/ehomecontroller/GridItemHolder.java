/*
 * View holder that caches the icon, label and optional checkbox of one SceneGridAdapter cell,
 * stored as the cell view's tag.
 */
package com.zalvitro.ehomecontroller;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class GridItemHolder
{

	final SceneGridAdapter owner;
	ImageView imageView;
	TextView textView;
	CheckBox checkBox;

	GridItemHolder(SceneGridAdapter scenegridadapter)
	{
		owner = scenegridadapter;
	}

}
