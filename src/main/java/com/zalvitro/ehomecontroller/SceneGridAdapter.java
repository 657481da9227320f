/*
 * Supplies cells for three layouts of the scene screen, chosen once by the mode in the
 * constructor's int array: a scene grid, a room list with checkboxes and running-device counts,
 * and a tail matrix whose entries can be shown as disabled. Each mode inflates its own layout on
 * first use and caches the child views in a GridItemHolder tag, so recycled views skip the
 * findViewById calls. Each item is a map with an "image" resource id and a "text" label. Room
 * state comes from the activity's controller parameters and DeviceCodeTable.
 */
package com.zalvitro.ehomecontroller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

final class SceneGridAdapter extends BaseAdapter
{

	/**
	 * The array holds rowHeight at 0 and mode at 1; index 2 is read only in mode 3, so other modes
	 * may pass two entries.
	 */
	public SceneGridAdapter(SceneActivity sceneActivity, LayoutInflater layoutinflater, ArrayList arraylist, int ai[])
	{
		activity = sceneActivity;
		inflater = layoutinflater;
		items = arraylist;
		mode = ai[1];
		// The count is taken once here, so later changes to the list's size do not change
		// getCount.
		itemCount = arraylist.size();
		rowHeight = ai[0];
		columnWidth = 0;
		if(mode == 3)
			columnWidth = ai[2];
	}

	public final int getCount()
	{
		return itemCount;
	}

	/**
	 * Returns the boxed position rather than the item map.
	 */
	public final Object getItem(int i)
	{
		return Integer.valueOf(i);
	}

	public final long getItemId(int i)
	{
		return i;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewgroup)
	{
        if (mode == SCENE_GRID)
		{
		      if (view == null)
		      {
		          view = inflater.inflate(R.layout.scene_item_layout, null);
		          ImageView imageview = (ImageView)view.findViewById(R.id.scene_item_imgview);
		          TextView textview = (TextView)view.findViewById(R.id.scene_item_txtview);
		          GridItemHolder griditemholder1 = new GridItemHolder(SceneGridAdapter.this);
		          griditemholder1.imageView = imageview;
		          griditemholder1.textView = textview;
		          griditemholder1.checkBox = null;
		          view.setTag(griditemholder1);
		      }
		      GridItemHolder griditemholder = (GridItemHolder)view.getTag();
		      HashMap hashmap = (HashMap)items.get(i);
		      griditemholder.imageView.setImageResource(((Integer)hashmap.get("image")).intValue());
		      griditemholder.textView.setText((String)hashmap.get("text"));
		      // The cell's parent layout params must be LinearLayout.LayoutParams, or the cast
		      // throws.
		      RelativeLayout relativelayout1 = (RelativeLayout)view.findViewById(R.id.scene_item_relativelayout);
		      android.widget.LinearLayout.LayoutParams layoutparams1 = (android.widget.LinearLayout.LayoutParams)relativelayout1.getLayoutParams();
		      layoutparams1.height = rowHeight;
		      relativelayout1.setLayoutParams(layoutparams1);
		      // DeviceCodeTable.getMode() is compared 1-based: a mode of 3 highlights position 2;
		      // the other branch resets recycled cells that were highlighted before.
		      if(i == DeviceCodeTable.getMode() - 1)
		          relativelayout1.setBackgroundResource(R.drawable.scene_item_bg_sel);
		      else
		    	  relativelayout1.setBackgroundResource(R.drawable.scene_item_bg_unsel); 
        }
        else if(mode == ROOM_LIST)
		{
		    if (view == null)
		    {
		          view = inflater.inflate(R.layout.list_menu_item_layout, null);
		          ImageView imageview = (ImageView)view.findViewById(R.id.list_menu_item_imgview);
		          TextView textview = (TextView)view.findViewById(R.id.list_menu_item_textview);
		          CheckBox checkbox1 = (CheckBox)view.findViewById(R.id.list_menu_item_checkbox);
		          GridItemHolder griditemholder1 = new GridItemHolder(SceneGridAdapter.this);
		          griditemholder1.imageView = imageview;
		          griditemholder1.textView = textview;
		          griditemholder1.checkBox = checkbox1;
		          view.setTag(griditemholder1);
		    }
		    GridItemHolder griditemholder = (GridItemHolder)view.getTag();
		    HashMap hashmap = (HashMap)items.get(i);
		    griditemholder.imageView.setImageResource(((Integer)hashmap.get("image")).intValue());
		    // In this mode rowHeight is used as top and bottom padding of the icon, not as a
		    // height.
		    griditemholder.imageView.setPadding(0, rowHeight, 0, rowHeight);
		    // With a count of 2, a label "X" becomes "X(2" plus the running_devices string plus
		    // ")"; a count of 0 leaves the label as is.
		    byte running = DeviceCodeTable.countActive(i);
		    String label = (String)hashmap.get("text");
		    if(running > 0)
		    	label = String.format("%s(%d%s)",
		    		label, running, activity.getResources().getString(R.string.running_devices));
		    griditemholder.textView.setText(label);
		    // Parameters are read 1-based, so position 0 reads entry 1; the status character '1',
		    // not the number 1, means checked.
		    if(activity.controller.getParams(1 + i).getStatus() == '1')
		    	griditemholder.checkBox.setChecked(true);
		    else
		    	griditemholder.checkBox.setChecked(false);
		    griditemholder.checkBox.setOnClickListener(activity.otherClickListener);
		    // The position tag lets the shared click listener tell which row's checkbox was
		    // pressed.
		    griditemholder.checkBox.setTag(Integer.valueOf(i));
		    view.setOnTouchListener(activity.otherTouchListener);
		    view.setOnClickListener(activity.otherClickListener);
		        
		} else if(mode == TAIL_MATRIX)
		{
			if (view == null)
		    {
		          view = inflater.inflate(R.layout.tail_matrix_item_layout, null);
		          ImageView imageview = (ImageView)view.findViewById(R.id.tail_matrix_item_imgview);
		          TextView textview = (TextView)view.findViewById(R.id.tail_matrix_item_textview);
		          GridItemHolder griditemholder1 = new GridItemHolder(SceneGridAdapter.this);
		          griditemholder1.imageView = imageview;
		          griditemholder1.textView = textview;
		          griditemholder1.checkBox = null;
		          view.setTag(griditemholder1);
		    }
			GridItemHolder griditemholder = (GridItemHolder)view.getTag();
			HashMap hashmap = (HashMap)items.get(i);
			// Here rowHeight acts as a block offset of four entries: with rowHeight 2 the offset
			// is 8, so position 1 reads parameter entry 10.
			int offset = 4 * rowHeight;
	        View itemView = view.findViewById(R.id.tail_matrix_item_relativelayout);
	        // Background and visibility are reset on every bind because a recycled view may still
	        // carry the hidden state of a disabled entry.
	        itemView.setBackgroundResource(android.R.color.transparent);
	        griditemholder.textView.setVisibility(View.VISIBLE);
	        griditemholder.imageView.setVisibility(View.VISIBLE);	        
	        // Entries past the parameter count have no status and are always drawn enabled.
	        if(i + offset < activity.controller.getParamCount())
	        {
	            if(activity.controller.getParams(1 + (i + offset)).getStatus() == '1')
	            {
	                griditemholder.imageView.setImageResource(((Integer)hashmap.get("image")).intValue());
	                griditemholder.imageView.setBackgroundResource(R.color.transparent);
	            } else
	            {
	                // disabled entry: greyed background, icon and label hidden
	                itemView.setBackgroundResource(R.drawable.main_menu_item_disable_fill);
	                griditemholder.imageView.setImageResource(((Integer)hashmap.get("image")).intValue());
	                griditemholder.imageView.setVisibility(View.INVISIBLE);
	                griditemholder.textView.setVisibility(View.INVISIBLE);
	            }
	        } else
	        {
	            griditemholder.imageView.setImageResource(((Integer)hashmap.get("image")).intValue());
	        }
	        griditemholder.textView.setText((String)hashmap.get("text"));
	        RelativeLayout relativelayout1 = (RelativeLayout)view.findViewById(R.id.tail_matrix_item_relativelayout);
	        android.widget.LinearLayout.LayoutParams layoutparams1 = (android.widget.LinearLayout.LayoutParams)relativelayout1.getLayoutParams();
	        // In this mode the fixed size is the width from ai[2], not the height.
	        layoutparams1.width = columnWidth;
	        relativelayout1.setLayoutParams(layoutparams1); 
		}
		return view;
	}

	private final ArrayList items;
	private final LayoutInflater inflater;
	private final int mode;
	private final int itemCount;
	private int rowHeight;
	private int columnWidth;

	final SceneActivity activity;
	

	private static final int SCENE_GRID = 1;
	private static final int ROOM_LIST = 2;
	private static final int TAIL_MATRIX = 3;
}
