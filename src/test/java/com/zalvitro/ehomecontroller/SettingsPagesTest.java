/*
 * Robolectric tests of the scene-mode grid behind main tile 11, the room list behind tile 12 and
 * the per-room device settings it opens, and of the results these screens hand back. Only the
 * tests that reach the hub build a HubPeer, so stopHub checks for null. Settings changes are
 * checked by starting a fresh main screen and reading its controller, which shows they were saved
 * and not just drawn.
 */
package com.zalvitro.ehomecontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
	private HubPeer hub;

	@After
	public void stopHub() {
		if (hub != null) {
			hub.close();
		}
	}

	/**
	 * Asks the adapter for a new row view, so the row reflects the adapter's current data rather
	 * than what is on screen.
	 */
	private static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static CheckBox box(AdapterView<?> list, int position) {
		return (CheckBox) row(list, position).findViewById(R.id.list_menu_item_checkbox);
	}

	private static int highlight(GridView scenes, int position) {
		return shadowOf(row(scenes, position).findViewById(R.id.scene_item_relativelayout).getBackground())
				.getCreatedFromResId();
	}

	/**
	 * Four rooms per tail page. Room 4 is page 0, position 3; room 6 would be page 1, position 1.
	 */
	private static boolean tailIconShown(SceneActivity scene, int room) {
		GridView page = (GridView) scene.tailMatrix.getChildAt((room - 1) / 4);
		return row(page, (room - 1) % 4).findViewById(R.id.tail_matrix_item_imgview).getVisibility() == View.VISIBLE;
	}

	private static AdapterView<?> roomList(SceneActivity scene) {
		return (AdapterView<?>) scene.findViewById(R.id.setting_main_listview);
	}

	@Test
	public void aTapOnASceneSendsItsModeAndTheReplyMovesTheHighlight() throws Exception {
		// The scene mode starts at 3, which highlights grid position 2: each mode is its position
		// plus one.
		hub = new HubPeer("secret1", "8:0=3");
		MainActivity main = MainActivityTest.startMain();
		MainActivityTest.waitForRead(main);
		GridView scenes = (GridView) MainActivityTest.open(main, 11).findViewById(R.id.scene_gridview);
		assertEquals(8, scenes.getAdapter().getCount());
		assertEquals(R.drawable.scene_item_bg_sel, highlight(scenes, 2));
		assertEquals(R.drawable.scene_item_bg_unsel, highlight(scenes, 5));

		// Position 5 sends mode 6, and the highlight moves once DeviceCodeTable holds the reply.
		scenes.performItemClick(null, 5, 5);
		HubPeer.waitFor("the scene mode", () -> DeviceCodeTable.getMode() == 6);
		assertEquals(6, hub.query(8, 0));
		assertEquals(R.drawable.scene_item_bg_sel, highlight(scenes, 5));
		assertEquals(R.drawable.scene_item_bg_unsel, highlight(scenes, 2));

		// The hub's mode is reset to 2 without the app knowing. Tapping the mode the app already
		// holds sends nothing, so the hub keeps 2.
		hub.command(8, 0, 2);
		scenes.performItemClick(null, 5, 5);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, hub.query(8, 0));
	}

	@Test
	public void theSettingsPageEnablesAndDisablesRoomsAndOpensTheirSettings() {
		// No hub here: the settings page works on stored settings alone.
		MainActivity main = MainActivityTest.startMain();
		SceneActivity scene = MainActivityTest.open(main, 12);
		AdapterView<?> rooms = roomList(scene);
		assertEquals(10, rooms.getAdapter().getCount());
		// Row 3 is room 4, which starts ticked.
		CheckBox study = box(rooms, 3);
		assertTrue(study.isChecked());
		study.performClick();
		// Unticking stores status 48 at once, hides room 4's tail icon and makes switching to it
		// show a toast. Ticking it again stores 49.
		assertEquals(48, MainActivityTest.startMain().controller.getParams(4).getStatus());
		assertFalse(tailIconShown(scene, 4));
		scene.switchRoom(4);
		assertEquals("This room is disabled", ShadowToast.getTextOfLatestToast());
		study.performClick();
		assertEquals(49, MainActivityTest.startMain().controller.getParams(4).getStatus());
		assertTrue(tailIconShown(scene, 4));

		row(rooms, 3).performClick();
		IntentForResult settings = shadowOf(scene).getNextStartedActivityForResult();
		assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());
		// The request carries the row position, 3. In the next test the device page's result
		// carries the room number instead: 2 for row 1.
		assertEquals(3, settings.intent.getIntExtra("roomid", -1));
	}

	@Test
	public void aRoomsDeviceSettingsAreSavedAndAllOffMarksTheRoomOff() {
		SceneActivity scene = MainActivityTest.open(MainActivityTest.startMain(), 12);
		row(roomList(scene), 1).performClick();
		Intent request = shadowOf(scene).getNextStartedActivityForResult().intent;
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, request).setup().get();
		AdapterView<?> devices = (AdapterView<?>) settings.findViewById(R.id.setting_listview);
		// Sixteen devices per room; the last is DVD.
		assertEquals(16, devices.getAdapter().getCount());
		assertEquals("DVD", ((TextView) row(devices, 15).findViewById(R.id.list_menu_item_textview)).getText());
		assertTrue(box(devices, 0).isChecked());
		box(devices, 0).performClick();
		// Unticking device 0 stores flag '0' for it at once.
		assertEquals('0', MainActivityTest.startMain().controller.getParams(2).getFlags()[0]);
		settings.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(settings.isFinishing());
		// The back key finishes the page with result code 2 and room number 2 as a byte extra.
		assertEquals(2, shadowOf(settings).getResultCode());
		assertEquals(2, shadowOf(settings).getResultIntent().getByteExtra("roomid", (byte) 0));

		settings = Robolectric.buildActivity(SettingActivity.class, request).setup().get();
		devices = (AdapterView<?>) settings.findViewById(R.id.setting_listview);
		// A new settings page shows the stored untick.
		assertFalse(box(devices, 0).isChecked());
		for (int i = 1; i < 16; i++) {
			box(devices, i).performClick();
		}
		settings.findViewById(R.id.title_back_imgb).performClick();
		// With all sixteen devices off, the back button returns code 3. Fed back to the room list,
		// that result unticks room 2, hides its tail icon and stores status 48.
		assertEquals(3, shadowOf(settings).getResultCode());
		shadowOf(scene).receiveResult(request, 3, shadowOf(settings).getResultIntent());
		assertFalse(box(roomList(scene), 1).isChecked());
		assertFalse(tailIconShown(scene, 2));
		assertEquals(48, MainActivityTest.startMain().controller.getParams(2).getStatus());
	}

	@Test
	public void backFromARoomOrTheSettingsPageUpdatesTheMainScreen() throws Exception {
		hub = new HubPeer("secret1");
		MainActivity main = MainActivityTest.startMain();
		MainActivityTest.waitForRead(main);
		SceneActivity room = MainActivityTest.open(main, 1);
		room.findViewById(R.id.socket_3_linearlayout).performClick();
		// Room 1 is index 0 in DeviceCodeTable, and socket 3 is its column 8.
		HubPeer.waitFor("the socket", () -> DeviceCodeTable.findValue((byte) 0, (byte) 8, null) == 1);
		room.findViewById(R.id.title_back_imgb).performClick();
		shadowOf(main).receiveResult(room.getIntent(), shadowOf(room).getResultCode(), null);
		// Given the room's result, the main screen's first tile shows 1.
		assertEquals("1", MainActivityTest.tileText(main, 0, R.id.main_menu_info_textview));

		SceneActivity settings = MainActivityTest.open(main, 12);
		// Box 2 unticks room 3. Back from the list then hides tile 2's text, and a tap on that
		// tile shows the disabled toast.
		box(roomList(settings), 2).performClick();
		settings.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(main).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), null);
		GridView grid = (GridView) main.findViewById(R.id.main_menu_gridview);
		assertEquals(View.INVISIBLE,
				row(grid, 2).findViewById(R.id.mainmenu_item_txtview).getVisibility());
		grid.performItemClick(null, 2, 2);
		assertEquals("This room is disabled", ShadowToast.getTextOfLatestToast());
	}
}
