/*
 * Robolectric tests of a room's screen against a HubPeer that each test builds with its starting
 * cells, given as TYPE:CODE=VALUE strings. Each test starts the main screen, waits for its first
 * read and opens the room as a tile tap does. It then clicks, drags, long-presses or swipes, and
 * checks icons, texts, dialogs, the hub's stored cells and the activity's result code. Hub replies
 * arrive off the test thread, so a check on one first waits until DeviceCodeTable holds the reply,
 * or idles the main looper. After each test, stopHub closes whatever hub the field still holds.
 */
package com.zalvitro.ehomecontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Room 2's cells: lights are type 1 codes 5 to 8, dimmers type 2 codes 3 and 4, the AC 5:2, TV 6:2. */
@RunWith(RobolectricTestRunner.class)
public class SceneActivityTest {
	/**
	 * The hub of the running test. The refusal test closes it and sets it to null, so stopHub does
	 * not close it a second time.
	 */
	private HubPeer hub;
	private MainActivity main;

	@After
	public void stopHub() {
		if (hub != null) {
			hub.close();
		}
	}

	/** Reads the hub from the main screen, then opens a room the way a tap on its tile does. */
	private SceneActivity open(int room, String... cells) throws Exception {
		// The hub is built before the main screen starts, so the read that waitForRead waits on
		// has a hub to answer it.
		hub = new HubPeer("secret1", cells);
		main = MainActivityTest.startMain();
		// Waiting here lets the room open with the hub's states already stored, which the icon
		// checks rely on.
		MainActivityTest.waitForRead(main);
		return MainActivityTest.open(main, room);
	}

	/**
	 * Each device layout reuses the same child ids, so the child is looked up inside the named
	 * layout rather than on the whole screen.
	 */
	private static View device(Activity scene, int layout, int id) {
		return scene.findViewById(layout).findViewById(id);
	}

	/**
	 * Gives the resource id that the icon's drawable was loaded from, which is how the tests tell
	 * light_on from light_off.
	 */
	private static int imageOf(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Idles the main looper first, so a dialog that a click posts is showing before the latest one
	 * is fetched.
	 */
	private static AlertDialog dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void aRoomShowsItsNamesSettingsStatesPagesDotsAndTailBar() throws Exception {
		// The settings are changed through a main screen started against an empty hub and then
		// saved. They are read back when open() starts a fresh main screen with a new hub.
		hub = new HubPeer("secret1");
		HomeConfig settings = MainActivityTest.startMain().controller;
		// Index 2 is the third light, so light_linearlayout3 shows the new name below; the '0'
		// flag at index 3 leaves the fourth light's icon invisible.
		settings.getParams(2).setValueAt(2, "Reading lamp");
		settings.getParams(2).setFlagAt(3, (byte) '0');
		settings.saveSettings(0);
		hub.close();
		// Light codes run 5 to 8, so cell 1:6 is the second light and shows on while the first
		// stays off; 2:3 is the first dimmer, so seekBar1 reads 40.
		SceneActivity scene = open(2, "1:6=1", "2:3=40");

		assertEquals("Bedroom", text(scene, R.id.title_textview));
		// Four pages of devices, matched below by four page dots with the first one selected.
		assertEquals(4, ((ViewGroup) scene.findViewById(R.id.scroll_room_view)).getChildCount());
		assertEquals(R.drawable.light_off, imageOf(device(scene, R.id.light_linearlayout1, R.id.device_imgview)));
		assertEquals(R.drawable.light_on, imageOf(device(scene, R.id.light_linearlayout2, R.id.device_imgview)));
		assertEquals("Reading lamp",
				((TextView) device(scene, R.id.light_linearlayout3, R.id.device_textview)).getText().toString());
		assertEquals(View.INVISIBLE, device(scene, R.id.light_linearlayout4, R.id.device_imgview).getVisibility());
		assertEquals(40, ((SeekBar) scene.findViewById(R.id.seekBar1)).getProgress());
		assertEquals("40%", text(scene, R.id.dimmer_1_percent_textview));
		assertEquals("Air conditioner", text(scene, R.id.label_device_name_txtview));
		assertEquals(View.VISIBLE, scene.findViewById(R.id.tv_5_imagebutton).getVisibility());
		LinearLayout dots = (LinearLayout) scene.findViewById(R.id.slide_dot_linearlayout);
		assertEquals(4, dots.getChildCount());
		assertEquals(R.drawable.slide_dot_sel, imageOf(dots.getChildAt(0)));
		// The tail bar holds three grid pages of rooms.
		assertEquals(3, scene.tailMatrix.getChildCount());
	}

	@Test
	public void aTapOnALightSwitchesItAndTheReplySetsItsIcon() throws Exception {
		SceneActivity scene = open(2);
		// Light 1 is cell 1:5 and column 0 of room 2; its icon is checked once the hub's reply for
		// that column is stored.
		scene.findViewById(R.id.light_linearlayout1).performClick();
		View icon = device(scene, R.id.light_linearlayout1, R.id.device_imgview);
		waitForReply(0, 1);
		assertEquals(R.drawable.light_on, imageOf(icon));
		assertEquals(1, hub.query(1, 5));

		scene.findViewById(R.id.title_back_imgb).performClick();
		// Back hands a result code to the main screen: 5 here, against 4 in the rename test, where
		// nothing was switched on.
		assertEquals(5, shadowOf(scene).getResultCode());
	}

	/** Waits until the app has stored the hub's reply for a column of room 2. */
	private static void waitForReply(int column, int value) {
		HubPeer.waitFor("the reply for column " + column,
				() -> DeviceCodeTable.findValue((byte) 1, (byte) column, null) == value);
	}

	@Test
	public void theControlButtonsSendTheirCommandCodes() throws Exception {
		SceneActivity scene = open(2);
		scene.findViewById(R.id.imageButton_ac_power).performClick();
		waitForReply(10, 1);
		assertEquals(R.drawable.ac_onoff_on, imageOf(scene.findViewById(R.id.imageButton_ac_power)));
		scene.findViewById(R.id.tv_onoff_imagebutton).performClick();
		// The TV button sends 10 rather than 1, so its column is waited on for 10.
		waitForReply(13, 10);
		assertEquals(R.drawable.tv_onoff, imageOf(scene.findViewById(R.id.tv_onoff_imagebutton)));
		scene.findViewById(R.id.imageButton_curtain2_close).performClick();
		waitForReply(12, 2);
		scene.findViewById(R.id.fan_open_imagebutton).performClick();
		waitForReply(14, 1);
		assertEquals(R.drawable.fan_open_work, imageOf(scene.findViewById(R.id.fan_open_imagebutton)));
		// Each button's cell and value: AC power 5:2 gets 1, TV on/off 6:2 gets 10, second curtain
		// close 4:4 gets 2, and fan open 9:2 gets 1.
		assertEquals(1, hub.query(5, 2));
		assertEquals(10, hub.query(6, 2));
		assertEquals(2, hub.query(4, 4));
		assertEquals(1, hub.query(9, 2));
	}

	@Test
	public void aDimmerSendsItsLastLevelOnReleaseOnlyWhenItChanged() throws Exception {
		SceneActivity scene = open(2);
		SeekBar bar = (SeekBar) scene.findViewById(R.id.seekBar2);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		// The label follows each level while dragging. The release sends the last level, 60, for
		// seekBar2, which is cell 2:4 and column 5.
		drag.onProgressChanged(bar, 30, true);
		drag.onProgressChanged(bar, 60, true);
		assertEquals("60%", text(scene, R.id.dimmer_2_percent_textview));
		drag.onStopTrackingTouch(bar);
		waitForReply(5, 60);
		assertEquals(60, hub.query(2, 4));

		// The hub's cell is set to 10 without the app knowing. Dragging back to the same 60 and
		// releasing must send nothing, so after the looper idles the hub still holds 10.
		hub.command(2, 4, 10);
		drag.onProgressChanged(bar, 60, true);
		drag.onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, hub.query(2, 4));
	}

	@Test
	public void aLongPressRenamesADevice() throws Exception {
		SceneActivity scene = open(2);
		View light = scene.findViewById(R.id.light_linearlayout1);
		light.performLongClick();
		AlertDialog dialog = dialog();
		EditText name = (EditText) dialog.findViewById(R.id.input_editText);
		// The dialog opens with the light's current name.
		assertEquals("Drop light", name.getText().toString());
		name.setText("Ceiling");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		light.performLongClick();
		dialog = dialog();
		((EditText) dialog.findViewById(R.id.input_editText)).setText("");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Ceiling", ((TextView) light.findViewById(R.id.device_textview)).getText().toString());
		// A fresh main screen reads the saved settings, which shows the rename was stored and not
		// just drawn; index 0 is the first light.
		assertEquals("Ceiling", MainActivityTest.startMain().controller.getParams(2).getValues()[0]);
		scene.findViewById(R.id.title_back_imgb).performClick();
		assertEquals(4, shadowOf(scene).getResultCode());
	}

	@Test
	public void thePictureButtonSetsOrRestoresTheRoomsBackground() throws Exception {
		SceneActivity scene = open(2);
		View screen = scene.findViewById(R.id.scene_main_linearlayout);
		scene.findViewById(R.id.title_picture_button).performClick();
		// Item 0 asks for a picture to be picked, with request code 8.
		shadowOf(dialog()).clickOnItem(0);
		IntentForResult pick = shadowOf(scene).getNextStartedActivityForResult();
		assertEquals(8, pick.requestCode);
		File png = new File(scene.getCacheDir(), "room.png");
		HubPeer.writePicture(png.getPath(), Bitmap.CompressFormat.PNG);
		// The picked file's URI comes back as the result data. The background becomes a bitmap,
		// and the path is saved as room 2's tag.
		shadowOf(scene).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		assertTrue(screen.getBackground() instanceof BitmapDrawable);
		assertEquals(png.getPath(), MainActivityTest.startMain().controller.getParams(2).getTag());

		scene.findViewById(R.id.title_picture_button).performClick();
		// With a background set, item 1 removes it: the plain colour returns and the tag is
		// cleared.
		shadowOf(dialog()).clickOnItem(1);
		assertTrue(screen.getBackground() instanceof ColorDrawable);
		assertEquals(null, MainActivityTest.startMain().controller.getParams(2).getTag());

		scene.findViewById(R.id.title_picture_button).performClick();
		// With no background set, the same item 1 starts a capture instead, with request code 9.
		// That result carries no data, so the picture is read from room 2's background file.
		shadowOf(dialog()).clickOnItem(1);
		IntentForResult capture = shadowOf(scene).getNextStartedActivityForResult();
		assertEquals(9, capture.requestCode);
		HubPeer.writePicture(HomeConfig.getBackgroundFile(2), Bitmap.CompressFormat.JPEG);
		shadowOf(scene).receiveResult(capture.intent, Activity.RESULT_OK, null);
		assertTrue(screen.getBackground() instanceof BitmapDrawable);
		assertEquals(HomeConfig.getBackgroundFile(2), scene.controller.getParams(2).getTag());
	}

	@Test
	public void aSwipeTurnsThePageAndTheTailBarSwitchesRooms() throws Exception {
		SceneActivity scene = open(2);
		View pages = scene.findViewById(R.id.scroll_room_view);
		long t = SystemClock.uptimeMillis();
		int y = 10;
		int right = pages.getWidth() - 10;
		// A drag from near the right edge to x 100 over one second turns to the second page, and
		// the dot selection moves with it.
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 100, y, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, y, 0));
		LinearLayout dots = (LinearLayout) scene.findViewById(R.id.slide_dot_linearlayout);
		assertEquals(R.drawable.slide_dot_sel, imageOf(dots.getChildAt(1)));
		assertEquals(R.drawable.slide_dot_unsel, imageOf(dots.getChildAt(0)));

		GridView firstPage = (GridView) scene.tailMatrix.getChildAt(0);
		// Tail positions are zero-based rooms, so position 2 opens room 3, which shows its devices
		// under their own names.
		firstPage.performItemClick(null, 2, 2);
		assertEquals("Second bedroom", text(scene, R.id.title_textview));
		assertEquals("Drop light", ((TextView) device(scene, R.id.light_linearlayout1, R.id.device_textview))
				.getText().toString());

		// 48 is the status the settings page stores for an unticked room. Room 4, at position 3,
		// is therefore refused with a toast and the title stays.
		scene.controller.getParams(4).setAllStatus((byte) 48);
		firstPage.performItemClick(null, 3, 3);
		assertEquals("This room is disabled", ShadowToast.getTextOfLatestToast());
		assertEquals("Second bedroom", text(scene, R.id.title_textview));
	}

	@Test
	public void aSlowDragThatEndsOnTheNextPageStaysOnIt() throws Exception {
		ScrollLayout pages = (ScrollLayout) open(2).findViewById(R.id.scroll_room_view);
		long t = SystemClock.uptimeMillis();
		int width = pages.getWidth();
		// A slow drag of exactly one page width, from width - 10 to -10 over five seconds, must
		// leave the view scrolled by one full width.
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width - 10, 10, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_MOVE, -10, 10, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 10000, MotionEvent.ACTION_UP, -10, 10, 0));
		// A fresh measure at the view's own size runs before scrollX is read.
		pages.requestLayout();
		pages.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(pages.getHeight(), View.MeasureSpec.EXACTLY));
		assertEquals(width, pages.getScrollX());
	}

	@Test
	public void aRefusalOrASilentHubSaysSo() throws Exception {
		SceneActivity scene = open(2);
		hub.close();
		hub = null;
		// The peer listens on the port the app reaches the hub on, with a backlog of one.
		try (ServerSocket refusing = new ServerSocket(7838, 1, InetAddress.getByName("127.0.0.1"))) {
			Thread peer = new Thread(() -> {
				try (Socket app = refusing.accept()) {
					new DataInputStream(app.getInputStream()).readFully(new byte[10]);
					// One frame in the app's 10-byte framing, starting 170, 1 and ending 204, with
					// command byte 190, which the app reports as a failed operation.
					app.getOutputStream().write(new byte[] { (byte) 170, 1, (byte) 190, 0, 0, 0, 0, 0, 0, (byte) 204 });
					// Blocks until the app closes the connection, so the peer does not hang up
					// first.
					app.getInputStream().read();
				} catch (Exception closed) {
					// the app hung up
				}
			});
			peer.start();
			scene.findViewById(R.id.light_linearlayout1).performClick();
			HubPeer.waitFor("the refusal", () -> "Operation failed".equals(ShadowToast.getTextOfLatestToast()));
			// The refused switch leaves the light's icon off.
			assertEquals(R.drawable.light_off, imageOf(device(scene, R.id.light_linearlayout1, R.id.device_imgview)));
			peer.join(5000);

			scene.findViewById(R.id.light_linearlayout1).performClick();
			// No peer answers the second tap; letTimeOut runs the connection out, so its timeout
			// toast shows.
			HubPeer.letTimeOut(scene.connection);
			assertEquals("Connection timed out", ShadowToast.getTextOfLatestToast());
		}
	}
}
