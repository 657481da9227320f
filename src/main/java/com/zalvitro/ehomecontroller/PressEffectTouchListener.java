/*
 * Gives pressed views visual feedback on the scene screen by choosing the effect from the view id.
 * Image buttons and the listed light and socket rows shift 2 pixels right and down on press and
 * back on release or cancel. Image buttons also dim while pressed. The listed curtain and dimmer
 * labels swap to a selected background instead. The listener always returns false, so click and
 * long-click listeners on the same view still fire.
 */
package com.zalvitro.ehomecontroller;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

final class PressEffectTouchListener implements View.OnTouchListener
{

	PressEffectTouchListener(SceneActivity sceneActivity)
	{
		activity = sceneActivity;
	}

	public final boolean onTouch(View view, MotionEvent motionevent)
	{
		// 255 is fully opaque and is what release restores; only ACTION_DOWN lowers it to 125,
		// about half.
		int alpha = 255;
		int action = motionevent.getAction();
		switch (view.getId()) {
		// Any id not listed below lands here and is cast to ImageButton, so only image buttons may
		// use this listener under other ids.
		default:
			ImageButton imagebutton = (ImageButton)view;
			int sdkVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
			switch (action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The shift moves the bounds directly without a layout request, so each release
				// undoes the press's +2 offset; an unpaired down leaves the view shifted until the
				// next layout pass.
				imagebutton.layout(-2 + imagebutton.getLeft(), -2 + imagebutton.getTop(), -2 + imagebutton.getRight(), -2 + imagebutton.getBottom());
				// setImageAlpha is used only on API level 16 exactly; every other level takes the
				// setAlpha(int) branch.
				if (sdkVersion == android.os.Build.VERSION_CODES.JELLY_BEAN) {
					imagebutton.setImageAlpha(alpha);
				} else {
					imagebutton.setAlpha(alpha);
				}
				break;
			case MotionEvent.ACTION_DOWN:
				imagebutton.layout(2 + imagebutton.getLeft(), 2 + imagebutton.getTop(),
						2 + imagebutton.getRight(), 2 + imagebutton.getBottom());
				alpha = 125;
				if (sdkVersion == android.os.Build.VERSION_CODES.JELLY_BEAN) {
					imagebutton.setImageAlpha(alpha);
				} else {
					imagebutton.setAlpha(alpha);
				}
				break;
			default:
			}
			break;
		case R.id.light_linearlayout1:
		case R.id.light_linearlayout2:
		case R.id.light_linearlayout3:
		case R.id.light_linearlayout4:
		case R.id.socket_1_linearlayout:
		case R.id.socket_2_linearlayout:
		case R.id.socket_3_linearlayout:
		case R.id.socket_4_linearlayout:
			LinearLayout linearlayout =(LinearLayout)view;
			switch (action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				linearlayout.layout(-2 + linearlayout.getLeft(), -2 + linearlayout.getTop(), -2 + linearlayout.getRight(), -2 + linearlayout.getBottom());
				break;
			case MotionEvent.ACTION_DOWN:
				linearlayout.layout(2 + linearlayout.getLeft(), 2 + linearlayout.getTop(),
						2 + linearlayout.getRight(), 2 + linearlayout.getBottom());
				break;
			default:
			}
			break;
		// These labels get no shift; only their background drawable changes between pressed and
		// normal.
		case R.id.curtain_1_textview:
		case R.id.curtain_2_textview:
		case R.id.dimmer_1_label_textview:
		case R.id.dimmer_2_label_textview:
			TextView textview = (TextView)view;
			switch (action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				textview.setBackgroundResource(R.drawable.text_right_arrow_fill);
				break;
			case MotionEvent.ACTION_DOWN:
				textview.setBackgroundResource(R.drawable.text_right_arrow_sel_fill);
				break;
			default:
			}
			break;

		}

		return false;
	}

	final SceneActivity activity;
}
