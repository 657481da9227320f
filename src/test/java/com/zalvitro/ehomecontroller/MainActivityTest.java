/*
 * Drives MainActivity, the grid of rooms shown after login, against a hub process from HubPeer.
 * Its arguments such as "3:2=1" preset type 3 code 2 to 1, and command and query act as another
 * client. startMain saves the loopback address through a login screen first. waitForRead treats
 * the search button coming back as the end of the status read. The tests cover badges, renaming,
 * disabled rooms, background pictures, opening rooms and settings, and lost or silent hubs.
 */
package com.zalvitro.ehomecontroller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Stays null in tests that need no hub process.
	 */
	private HubPeer hub;

	@After
	public void stopHub() {
		if (hub != null) {
			hub.close();
		}
	}

	/** Starts the main screen as a login at 127.0.0.1 does, after it saved the address. */
	static MainActivity startMain() {
		// Starting the login screen writes the default settings file that the main screen loads;
		// the address is stored as userName.
		HomeConfig login = Robolectric.buildActivity(LoginActivity.class).setup().get().paramStore;
		login.userName = "127.0.0.1";
		login.saveSettings(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("ip", "127.0.0.1");
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/**
	 * The search button stays disabled while the status read runs and comes back when it ends,
	 * whether or not a hub answered.
	 */
	static void waitForRead(MainActivity main) {
		HubPeer.waitFor("the status read", () -> main.findViewById(R.id.search_server_button).isEnabled());
	}

	/** Opens a room, the scene page (11) or the settings page (12) as a tap on its tile does. */
	static SceneActivity open(MainActivity main, int room) {
		((GridView) main.findViewById(R.id.main_menu_gridview)).performItemClick(null, room - 1, room - 1);
		SceneActivity scene = Robolectric.buildActivity(SceneActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return scene;
	}

	static View tile(MainActivity main, int position) {
		GridView grid = (GridView) main.findViewById(R.id.main_menu_gridview);
		// Asks the adapter for a fresh tile view, so its text reflects the adapter's current data.
		return grid.getAdapter().getView(position, null, grid);
	}

	static String tileText(MainActivity main, int position, int id) {
		return ((TextView) tile(main, position).findViewById(id)).getText().toString();
	}

	private static AlertDialog pressPictureButton(MainActivity main) {
		main.findViewById(R.id.main_screen_button).performClick();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void theStartReadsEveryCellAndBadgesEachRoomWithItsDevicesThatAreOn() throws Exception {
		// Type 1 has four columns per row, so code 20 falls in row 4, the fifth tile, while codes
		// 1:1 and 3:2 both fall in row 0. Type 8 code 0, the scene mode, is set to 3.
		hub = new HubPeer("secret1", "1:1=1", "3:2=1", "1:20=1", "8:0=3");
		MainActivity main = startMain();
		// Right after start the search button is disabled, because the status read is running.
		assertFalse(main.findViewById(R.id.search_server_button).isEnabled());
		waitForRead(main);
		assertTrue(main.serverMode);
		// Row 0, column 7 is type 3 code 2, which "3:2=1" set to 1.
		assertEquals(1, DeviceCodeTable.findValue((byte) 0, (byte) 7, null));
		assertEquals(3, DeviceCodeTable.getMode());
		assertEquals("2", tileText(main, 0, R.id.main_menu_info_textview));
		// A tile with no device on shows a single space rather than 0.
		assertEquals(" ", tileText(main, 1, R.id.main_menu_info_textview));
		assertEquals("1", tileText(main, 4, R.id.main_menu_info_textview));
		View frame = tile(main, 0).findViewById(R.id.main_menu_item_frameLayout);
		// The tile's frame takes the intrinsic width of the room's picture.
		int pictureWidth = main.getResources().getDrawable(R.drawable.main_menu_item_parlour).getIntrinsicWidth();
		assertEquals(pictureWidth, frame.getLayoutParams().width);
		assertEquals("Server address: 127.0.0.1",
				((TextView) main.findViewById(R.id.search_result_textview)).getText().toString());
	}

	@Test
	public void theSearchButtonReadsTheHubAgain() throws Exception {
		hub = new HubPeer("secret1");
		MainActivity main = startMain();
		waitForRead(main);
		assertEquals(" ", tileText(main, 2, R.id.main_menu_info_textview));
		// A change made by another client reaches the badges only after the search button reads
		// the hub again; type 3 code 11 lies in row 2, the third tile.
		hub.command(3, 11, 1);
		View search = main.findViewById(R.id.search_server_button);
		search.performClick();
		assertFalse(search.isEnabled());
		waitForRead(main);
		assertEquals("1", tileText(main, 2, R.id.main_menu_info_textview));
	}

	@Test
	public void aLongPressRenamesAnEnabledRoom() {
		MainActivity main = startMain();
		GridView grid = (GridView) main.findViewById(R.id.main_menu_gridview);
		// Position 1 is room 2, whose default name is Bedroom.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText name = (EditText) dialog.findViewById(R.id.input_editText);
		assertEquals("Bedroom", name.getText().toString());
		name.setText("A very long room name");
		// The name field holds 16 characters, so the 21-character name is cut to 16 and the
		// counter reads 16 / 16.
		assertEquals("A very long room", name.getText().toString());
		assertEquals("16 / 16",
				((TextView) dialog.findViewById(R.id.input_char_num_textView)).getText().toString());
		name.setText("Nursery");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Nursery", tileText(main, 1, R.id.mainmenu_item_txtview));

		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input_editText)).setText("");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Nursery", tileText(startMain(), 1, R.id.mainmenu_item_txtview));
	}

	@Test
	public void aDisabledRoomCanBeNeitherRenamedNorOpened() {
		MainActivity main = startMain();
		// With serverMode set, status 48 on params[3], the room at position 3, disables it for
		// both renaming and opening.
		main.serverMode = true;
		main.params[3].setStatus((byte) 48);
		GridView grid = (GridView) main.findViewById(R.id.main_menu_gridview);
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 3, 3);
		assertEquals("This room is disabled", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestDialog());
		ShadowToast.reset();
		grid.performItemClick(null, 3, 3);
		assertEquals("This room is disabled", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void thePictureButtonSetsTheBackgroundFromPhotosAndRestoresTheDefault() throws Exception {
		MainActivity main = startMain();
		AlertDialog sources = pressPictureButton(main);
		// Item 0 opens the photo picker with request code 8.
		shadowOf(sources).clickOnItem(0);
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(8, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

		File gif = new File(main.getCacheDir(), "photo.gif");
		// A gif result is refused and imagePath stays null.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gif)));
		assertNull(main.controller.imagePath);

		File png = new File(main.getCacheDir(), "photo.png");
		// A real png becomes the screen's background as a BitmapDrawable, and its path is saved
		// for the next main screen.
		HubPeer.writePicture(png.getPath(), Bitmap.CompressFormat.PNG);
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		View screen = main.findViewById(R.id.main_menu_linearlayout);
		assertTrue(screen.getBackground() instanceof BitmapDrawable);
		assertEquals(png.getPath(), startMain().controller.imagePath);

		// With a background in place, item 1 restores the plain colour and clears the saved path,
		// instead of opening the camera.
		shadowOf(pressPictureButton(main)).clickOnItem(1);
		assertTrue(screen.getBackground() instanceof ColorDrawable);
		assertNull(startMain().controller.imagePath);
	}

	@Test
	public void theCameraWritesTheBackgroundFileThatBecomesTheBackground() throws Exception {
		MainActivity main = startMain();
		// With no background set, item 1 starts the camera with request code 9, writing to the
		// file that HomeConfig.getBackgroundFile(0) names.
		shadowOf(pressPictureButton(main)).clickOnItem(1);
		IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(9, capture.requestCode);
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(HomeConfig.getBackgroundFile(0), output.getPath());
		HubPeer.writePicture(output.getPath(), Bitmap.CompressFormat.JPEG);
		// The camera result carries no data; the activity reads the file it named for the picture.
		shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
		assertTrue(main.findViewById(R.id.main_menu_linearlayout).getBackground() instanceof BitmapDrawable);
		assertEquals(output.getPath(), startMain().controller.imagePath);
	}

	@Test
	public void aRoomOpensAfterTheReadWithTheExtrasThatTheRoomScreenNeeds() throws Exception {
		hub = new HubPeer("secret1", "2:3=40");
		MainActivity main = startMain();
		GridView grid = (GridView) main.findViewById(R.id.main_menu_gridview);
		// Until the read has ended, tapping a room only shows "Server not found", while the
		// settings tile at position 11 opens at once with page 12 in "param"[3].
		grid.performItemClick(null, 1, 1);
		assertEquals("Server not found", ShadowToast.getTextOfLatestToast());
		grid.performItemClick(null, 11, 11);
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(12, settings.getIntArrayExtra("param")[3]);

		waitForRead(main);
		// After the read, room 2 opens SceneActivity for request code 1 with the address, the
		// server flag, all ten rooms, the table size {10, 16, mode} and row 1's values. "2:3=40"
		// sets type 2 code 3, which is column 4 of row 1.
		grid.performItemClick(null, 1, 1);
		IntentForResult room = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1, room.requestCode);
		assertEquals(SceneActivity.class.getName(), room.intent.getComponent().getClassName());
		assertEquals(2, room.intent.getIntArrayExtra("param")[3]);
		assertEquals("127.0.0.1", room.intent.getStringExtra("ip"));
		assertTrue(room.intent.getBooleanExtra("server", false));
		assertEquals(10, room.intent.getParcelableArrayExtra("allparam").length);
		assertArrayEquals(new byte[] { 10, 16, 1 }, room.intent.getByteArrayExtra("rinfor"));
		assertEquals(40, room.intent.getByteArrayExtra("rstatus1")[4]);
	}

	@Test
	public void theRoomScreensResultsReloadAndRetitle() {
		MainActivity main = startMain();
		GridView grid = (GridView) main.findViewById(R.id.main_menu_gridview);
		grid.performItemClick(null, 11, 11);
		Intent settings = shadowOf(main).getNextStartedActivity();
		// A second main screen edits the same settings file, so main only sees the change when it
		// reloads.
		HomeConfig other = startMain().controller;
		other.getParams(1).updateTitle("Lounge");
		other.saveSettings(0);
		// Result 4 reloads the file into the controller but leaves the tiles alone; result 5
		// redraws the tiles; 0x1000 | 2 reloads and redraws.
		shadowOf(main).receiveResult(settings, 4, null);
		assertEquals("Lounge", main.controller.getParams(1).getTitle());
		assertEquals("Parlour", tileText(main, 0, R.id.mainmenu_item_txtview));
		shadowOf(main).receiveResult(settings, 5, null);
		assertEquals("Lounge", tileText(main, 0, R.id.mainmenu_item_txtview));

		other.getParams(1).updateTitle("Hall");
		other.saveSettings(0);
		shadowOf(main).receiveResult(settings, 0x1000 | 2, null);
		assertEquals("Hall", tileText(main, 0, R.id.mainmenu_item_txtview));
	}

	@Test
	public void aLostHubOrATimeoutSaysSoAndEnablesTheSearchAgain() throws Exception {
		// With nothing listening, the read ends with "Server not found" as the result text and
		// serverMode false.
		MainActivity lost = startMain();
		waitForRead(lost);
		assertEquals("Server not found",
				((TextView) lost.findViewById(R.id.search_result_textview)).getText().toString());
		assertFalse(lost.serverMode);

		// The silent socket accepts but never answers, so after letTimeOut the main screen reports
		// the timeout and enables the search button again.
		try (ServerSocket silent = new ServerSocket(7838, 1, InetAddress.getByName("127.0.0.1"))) {
			MainActivity main = startMain();
			HubPeer.letTimeOut(main.connection);
			assertEquals("Connection timed out", ShadowToast.getTextOfLatestToast());
			assertTrue(main.findViewById(R.id.search_server_button).isEnabled());
		}
	}
}
