/*
 * Tracks dragging on the two dimmer seek bars. Each user move updates that dimmer's percent label,
 * and on release the last level is sent once through the scene activity's device command.
 */
package com.zalvitro.ehomecontroller;

import android.widget.SeekBar;
import android.widget.TextView;

final class DimmerSeekBarListener implements
		SeekBar.OnSeekBarChangeListener {

	final SceneActivity activity;

	/**
	 * Last level the user set, e.g. 40 shows as "40%" and is sent as 40.
	 */
	private int progress;

	/**
	 * Set by a user move and cleared after sending, so a release with no user move since the last
	 * send sends nothing.
	 */
	private boolean changed;

	DimmerSeekBarListener(final SceneActivity sceneActivity) {
		activity = sceneActivity;
		progress = 0;
		changed = false;
	}

	@Override
	public final void onProgressChanged( SeekBar seekBar,
			int level, boolean fromUser) {
		// Changes made in code, where fromUser is false, neither update the label nor mark a change.
		if (fromUser) {
			TextView textView;
			// seekBar2 drives the second label; any other bar updates the first.
			switch (seekBar.getId()) {
			case R.id.seekBar2:
				textView = (TextView) this.activity.mainLayout
						.findViewById(R.id.dimmer_2_percent_textview);
				break;
			default:
				textView = (TextView) this.activity.mainLayout
						.findViewById(R.id.dimmer_1_percent_textview);
				break;
			}
			textView.setText(String.format("%d%%", level));
			progress = level;
			changed = true;
		}
	}

	@Override
	public final void onStartTrackingTouch(
			final SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch( final SeekBar seekBar) {
		if (this.changed) {
			activity.sendDeviceCommand(seekBar.getId(), null,
					(byte) -2, (byte) progress);
			changed = false;
		}
	}
}
