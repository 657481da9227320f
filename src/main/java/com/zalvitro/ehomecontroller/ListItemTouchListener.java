/*
 * Gives a list row pressed feedback. The inner layout takes the selected background on press and
 * goes back to white on release or cancel, and the touch is never consumed.
 */
package com.zalvitro.ehomecontroller;

import android.view.MotionEvent;
import android.view.View;

final class ListItemTouchListener implements View.OnTouchListener {

	final SceneActivity activity;

	ListItemTouchListener(final SceneActivity sceneActivity) {
		activity = sceneActivity;
	}

	@Override
	public final boolean onTouch( final View view,
			final MotionEvent motionEvent) {
		final int action = motionEvent.getAction();
		// The highlight goes on the inner layout, not on the touched view itself.
		final View view2 = view
				.findViewById(R.id.list_menu_item_linearlayout);
		// Returning false lets click listeners still get the event.
		if (action == MotionEvent.ACTION_DOWN) {
			view2.setBackgroundResource(R.drawable.list_menu_item_select_bg);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			view2.setBackgroundResource(R.color.color_white);
		}
		return false;
	}
}
