package com.zalvitro.ehomecontroller;

import android.view.View;

/**
 * Target 0 means the main background in both the options dialog and the source dialog.
 */
final class ImageSelectClickListener implements View.OnClickListener {
	final MainActivity activity;
	ImageSelectClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// no custom image yet: go straight to the image source choice
		if (!activity.controller.showImageOptions(0)) {
			activity.controller.showImageSourceDialog(0);
		}
	}
}
