/*
 * Draws the settings rows as grouped, rounded list sections with a checkbox per row. Labels and
 * icons come from the activity's items list, while each checkbox reflects the character flag at
 * the same position in the current parameters. The position is stored in the checkbox tag so the
 * click listener can write the flag back.
 */
package com.zalvitro.ehomecontroller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

final class SettingListAdapter extends SimpleAdapter
{

	public SettingListAdapter(SettingActivity settingActivity, Context context, List list, String from[], int to[])
	{
		// The row count comes from the list given to the superclass, while row data is read from
		// activity.items, so both must have the same size.
		super(context, list, R.layout.list_menu_item_layout, from, to);
		activity = settingActivity;
	}

	public final View getView(int i, View view, ViewGroup viewgroup)
	{
		SettingItemHolder settingitemholder;
		if(view == null)
		{
			settingitemholder = new SettingItemHolder(SettingListAdapter.this);
			view = activity.inflater.inflate(R.layout.list_menu_item_layout, null);
			settingitemholder.imageView = (ImageView)view.findViewById(R.id.list_menu_item_imgview);
			settingitemholder.textView = (TextView)view.findViewById(R.id.list_menu_item_textview);
			settingitemholder.checkBox = (CheckBox)view.findViewById(R.id.list_menu_item_checkbox);
			view.setTag(settingitemholder);
		} else
		{
			settingitemholder = (SettingItemHolder)view.getTag();
		}				
		HashMap hashmap = (HashMap)activity.items.get(i);

		settingitemholder.imageView.setImageResource(((Integer)hashmap.get("image")).intValue());
		settingitemholder.textView.setLines(1);
		settingitemholder.textView.setText((String)hashmap.get("text"));
		View row = view.findViewById(R.id.list_menu_item_linearlayout);
		EhomeParams room = activity.paramStore.getCurrentParams();
		byte flag = room.byteAt(i);
		// byteAt returns the character flag, and '1' means checked.
		if(flag == '1')
			settingitemholder.checkBox.setChecked(true);
		else
			settingitemholder.checkBox.setChecked(false);
		settingitemholder.checkBox.setTag(Integer.valueOf(i));
		settingitemholder.checkBox.setOnClickListener(activity.itemClickListener);
		android.widget.LinearLayout.LayoutParams layoutparams = (android.widget.LinearLayout.LayoutParams)row.getLayoutParams();		
		// Margins are cleared first because recycled rows may carry a group's top or bottom
		// margin.
		layoutparams.topMargin = 0;
		layoutparams.bottomMargin = 0;
        // first row of a group
        if (i == 0 || i == 4 || i == 6 || i == 11)
        {
        	// The gap is 5% of the screen width, so a 720-pixel screen gives 36 pixels.
        	layoutparams.topMargin = 5 * activity.screenWidth / 100;
        	row.setBackgroundResource(R.drawable.list_menu_item_top_fill_bg);
        }  else       
        // last row of a group
        if (i == 3 || i == 5 || i == 9 || i == 12)
        	row.setBackgroundResource(R.drawable.list_menu_item_bottom_fill_bg);
        else
        // single-row group
        if( i == 10 || i == 13 || i == 14 || i == 15)
        {
        	layoutparams.topMargin = 5 * activity.screenWidth / 100;
            if(i == 15)
            	layoutparams.bottomMargin = layoutparams.topMargin;
        	row.setBackgroundResource(R.drawable.list_menu_item_round_fill_bg);
        } else
        	row.setBackgroundResource(R.drawable.list_menu_item_mid_fill_bg);
		row.setLayoutParams(layoutparams);
		return view;
	}

	final SettingActivity activity;
}
