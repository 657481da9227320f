/*
 * Handles the image-option list for the main menu: item 0 opens the photos/camera choice for
 * screen 0. Any other item clears imagePath, saves with flag 0, and paints the main menu layout
 * with the color_bg color.
 */
package com.zalvitro.ehomecontroller;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.LinearLayout;

final class ImageChoiceListener implements
		DialogInterface.OnClickListener {
	final MainActivity activity;
	ImageChoiceListener(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == 0) {	// RESULT_DATA_IMAGE_NEW
			this.activity.controller.showImageSourceDialog(0);
			Log.d("EHOME", "RESULT_DATA_IMAGE_NEW");
		} else {	// set default background
			this.activity.controller.imagePath = null;
			this.activity.controller.saveSettings(0);
			LinearLayout linearLayout = (LinearLayout)
					this.activity.findViewById(R.id.main_menu_linearlayout);
			linearLayout.setBackgroundColor(
				this.activity.getResources().getColor(R.color.color_bg));
			Log.d("EHOME", "RESULT_DATA_IMAGE_RESTORE");
		}
	}		
}
