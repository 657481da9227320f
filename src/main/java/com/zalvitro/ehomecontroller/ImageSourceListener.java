package com.zalvitro.ehomecontroller;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Item 0 picks a picture from the photos for result 8; item 1 starts the camera for result 9,
 * which writes its picture to the background file of owner.imageTarget.
 */
final class ImageSourceListener implements DialogInterface.OnClickListener {
	final HomeConfig owner;
	ImageSourceListener(HomeConfig parent) {
		owner = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			owner.activity.startActivityForResult(intent, 8);
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(HomeConfig.getBackgroundFile(owner.imageTarget))));
			owner.activity.startActivityForResult(intent, 9);
		}
	}
}
