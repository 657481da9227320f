/*
 * Builds each main menu row from its map entry, reusing inflated views through a MenuItemHolder
 * kept in the view's tag. Rows backed by params show their icon only when the status is 49 and
 * otherwise look disabled, while rows past params show their icon in every case. Every row also
 * shows DeviceCodeTable's count of active devices for the table row with the same index.
 */
package com.zalvitro.ehomecontroller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

final class MainMenuAdapter extends SimpleAdapter {

	final MainActivity activity;

	public MainMenuAdapter(final MainActivity outer, final Context context,
			final List data, final String[] from,
			final int[] to) {
		super(context, data, R.layout.main_menu_item, from, to);
		activity = outer;
		// Clears the stored image width before any row is drawn; getView applies that width to
		// every row.
		MainActivity.clearItemImageWidth(activity);
	}

	@Override
	public final View getView(final int position, View convertView,
			final ViewGroup parent) {
		final MenuItemHolder holder;
		if (convertView == null) {
			holder = new MenuItemHolder(this);
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.main_menu_item, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.mainmenu_item_imgview);
			holder.title = (TextView) convertView
					.findViewById(R.id.mainmenu_item_txtview);
			holder.info = (TextView) convertView
					.findViewById(R.id.main_menu_info_textview);
			convertView.setTag(holder);
		} else {
			holder = (MenuItemHolder) convertView.getTag();
		}
		final HashMap item = (HashMap) activity.menuItems
				.get(position);
		final View view = convertView
				.findViewById(R.id.main_menu_item_relativelayout);
		// Background and visibility are reset on every call because a recycled view may still
		// carry the disabled look of another position.
		view.setBackgroundResource(R.drawable.main_menu_item_bg_rect);
		holder.title.setVisibility(View.VISIBLE);
		holder.icon.setVisibility(View.VISIBLE);
		if (position < activity.params.length) {
			if (activity.params[position].getStatus() == 49) {
				holder.icon.setImageResource(((Integer) item.get("image"))
						.intValue());
				holder.icon
						.setBackgroundResource(R.drawable.main_menu_item_img_bg);
			} else {
				view.setBackgroundResource(R.drawable.main_menu_item_disable_fill);
				holder.icon.setVisibility(View.INVISIBLE);
				holder.title.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.icon.setImageResource(((Integer) item.get("image"))
					.intValue());
		}
		holder.title.setText((String) item.get("text"));
		// The menu position doubles as the table row index; a count of zero hides the badge behind
		// a blank, transparent box.
		final byte active = DeviceCodeTable.countActive( position);
		if (active != 0) {
			holder.info.setText(String.format("%d", active));
			holder.info
					.setBackgroundResource(R.drawable.main_menu_item_info_box_bg_rect);
		} else {
			holder.info.setText(" ");
			holder.info.setBackgroundResource(R.color.transparent);
		}
		final FrameLayout frameLayout = (FrameLayout) convertView
				.findViewById(R.id.main_menu_item_frameLayout);
		final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) frameLayout
				.getLayoutParams();
		layoutParams.width = activity.itemImageWidth;
		frameLayout.setLayoutParams(layoutParams);
		return convertView;
	}
}
