/*
 * Tests HomeConfig, which keeps the room records and the connection fields and stores them in a
 * settings file. saveSettings writes the file. loadParams fills empty slots of a caller's array
 * with new records, and loadSettings(true) overwrites the records already in place. It also tests
 * extractExtension and handleImageResult, which take jpg, png and bmp pictures only.
 */
package com.zalvitro.ehomecontroller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;

@RunWith(RobolectricTestRunner.class)
public class HomeConfigTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Device 0 gets flag 0 and later devices alternate '1' and '0', so a three-device room has
	 * flags 0, '1', '0'.
	 */
	private static EhomeParams room(String title, byte status, String tag, String... values) {
		EhomeParams params = new EhomeParams(values.length);
		params.setTitle(title);
		params.setStatus(status);
		params.setTag(tag);
		params.setValues(values);
		byte[] flags = new byte[values.length];
		for (int i = 0; i < flags.length; i++) {
			flags[i] = (byte) (i == 0 ? 0 : '0' + i % 2);
		}
		params.setFlags(flags);
		return params;
	}

	@Test
	public void theSettingsFileReadsBackAsItWasSaved() {
		// The title with a non-ASCII letter checks that text survives the round trip through the
		// file.
		HomeConfig saved = new HomeConfig(activity, new EhomeParams[] {
				room("Küche", (byte) 49, "/sdcard/ehome/mainmenubg1.jpg", "Lamp", "Fan", "TV"),
				room("Hall", (byte) 48, null, "A", "B", "C") }, 3);
		// Any strings serve for the round trip; password is left null and must read back as null.
		saved.serverName = "secret1";
		saved.userName = "127.0.0.1";
		saved.imagePath = "/pictures/home.png";
		saved.saveSettings(0);

		EhomeParams[] loaded = new EhomeParams[2];
		HomeConfig fresh = new HomeConfig(activity, loaded, 3);
		fresh.loadParams();
		assertEquals("secret1", fresh.serverName);
		assertEquals("127.0.0.1", fresh.userName);
		assertNull(fresh.password);
		assertEquals("/pictures/home.png", fresh.imagePath);
		assertEquals("Küche", loaded[0].getTitle());
		assertEquals("/sdcard/ehome/mainmenubg1.jpg", loaded[0].getTag());
		assertArrayEquals(new String[] { "Lamp", "Fan", "TV" }, loaded[0].getValues());
		assertArrayEquals(new byte[] { 0, '1', '0' }, loaded[0].getFlags());
		assertEquals(48, loaded[1].getStatus());
		assertNull(loaded[1].getTag());

		EhomeParams kept = room("Old", (byte) 49, "x.png", "a", "b", "c");
		// loadSettings(true) writes into the existing objects, so the same record gains the saved
		// title, tag and flags, and getFlags then returns 0x1000.
		HomeConfig inPlace = new HomeConfig(activity, new EhomeParams[] { kept, room("Old", (byte) 49, null, "a", "b", "c") }, 3);
		inPlace.loadSettings(true);
		assertSame(kept, inPlace.getParams(1));
		assertEquals("Küche", kept.getTitle());
		assertEquals("/sdcard/ehome/mainmenubg1.jpg", kept.getTag());
		assertArrayEquals(new byte[] { 0, '1', '0' }, kept.getFlags());
		assertEquals(0x1000, inPlace.getFlags());
	}

	@Test
	public void aFileTooShortForARecordIsNotRead() {
		HomeConfig config = new HomeConfig(activity, new EhomeParams[] { room("A", (byte) 49, null, "a") }, 1);
		// Saving with 0xff leaves a file too short for one room record, so loadParams returns 0
		// and leaves the slot null.
		config.saveSettings(0xff);
		EhomeParams[] loaded = new EhomeParams[1];
		assertEquals(0, new HomeConfig(activity, loaded, 1).loadParams());
		assertNull(loaded[0]);
	}

	@Test
	public void onlyJpgPngAndBmpPicturesAreTaken() {
		// The extension is the text after the last dot, with its case kept; a trailing dot, no
		// dot, an empty string or null all give null.
		assertEquals("JPG", HomeConfig.extractExtension("a.b.JPG"));
		assertNull(HomeConfig.extractExtension("photo."));
		assertNull(HomeConfig.extractExtension("photo"));
		assertNull(HomeConfig.extractExtension(""));
		assertNull(HomeConfig.extractExtension(null));

		HomeConfig config = new HomeConfig(activity, new EhomeParams[] { room("A", (byte) 49, null, "a") }, 1);
		// A gif is refused with null. Target 0 is the main screen's imagePath and target 1 is room
		// 1's tag. The check ignores case, so a Bmp file is taken and stored only in the tag.
		assertNull(config.handleImageResult(new Intent().setData(Uri.parse("file:///p/cat.gif")), 0, 0));
		assertNull(config.imagePath);
		assertEquals("/p/cat.Bmp",
				config.handleImageResult(new Intent().setData(Uri.parse("file:///p/cat.Bmp")), 1, 0));
		assertEquals("/p/cat.Bmp", config.getParams(1).getTag());
		assertNull(config.imagePath);

		Uri picked = Uri.parse("content://media/external/images/media/7");
		// A content URI is resolved through the content resolver; an empty cursor gives null
		// whether it offers the data column or only _id.
		for (String column : new String[] { MediaStore.Images.Media.DATA, "_id" }) {
			RoboCursor rows = new RoboCursor();
			rows.setColumnNames(Arrays.asList(column));
			rows.setResults(new Object[0][]);
			shadowOf(activity.getContentResolver()).setCursor(picked, rows);
			assertNull(config.handleImageResult(new Intent().setData(picked), 0, 0));
		}
	}
}
