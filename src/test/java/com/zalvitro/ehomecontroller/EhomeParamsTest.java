/*
 * Tests EhomeParams, a room record with a title, a status byte, a tag, device names and one flag
 * byte per device. 48 and 49 are the characters '0' and '1', and 49 means on. syncStatus makes the
 * room's status follow its flags, setAllStatus pushes a status onto every flag, and the record is
 * Parcelable so it can travel between screens.
 */
package com.zalvitro.ehomecontroller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EhomeParamsTest {

	/**
	 * Builds a room with one device per flag and no title, tag or names.
	 */
	private static EhomeParams room(int status, byte... flags) {
		EhomeParams params = new EhomeParams(flags.length);
		params.setStatus((byte) status);
		params.setFlags(flags);
		return params;
	}

	@Test
	public void theRoomIsOnWhileAnyDeviceIsOn() {
		EhomeParams off = room(48, (byte) 48, (byte) 49);
		// syncStatus returns true only when it changes the status: one flag at 49 turns a 48 room
		// into 49, and all flags at 48 turn a 49 room into 48. A second call, or a fresh
		// two-device room, reports no change.
		assertTrue(off.syncStatus());
		assertEquals(49, off.getStatus());
		assertFalse(off.syncStatus());

		EhomeParams on = room(49, (byte) 48, (byte) 48);
		assertTrue(on.syncStatus());
		assertEquals(48, on.getStatus());
		assertFalse(new EhomeParams(2).syncStatus());
	}

	@Test
	public void settingTheRoomsStatusSetsEveryDeviceOnlyWhenItChanges() {
		EhomeParams mixed = room(49, (byte) 48, (byte) 49);
		// When the given status equals the room's own status, setAllStatus returns false and keeps
		// the mixed flags. A different status rewrites every flag and returns true.
		assertFalse(mixed.setAllStatus((byte) 49));
		assertArrayEquals(new byte[] { 48, 49 }, mixed.getFlags());
		assertTrue(mixed.setAllStatus((byte) 48));
		assertArrayEquals(new byte[] { 48, 48 }, mixed.getFlags());
	}

	@Test
	public void aRoomCrossesBetweenScreensWhole() {
		EhomeParams sent = room(49, (byte) 49, (byte) 48);
		sent.setTitle("Hall");
		sent.setValues(new String[] { "Lamp", "Fan" });
		Parcel parcel = Parcel.obtain();
		sent.writeToParcel(parcel, 0);
		// The parcel must be rewound to its start, or createFromParcel would read from the end of
		// the written data.
		parcel.setDataPosition(0);
		EhomeParams received = (EhomeParams) EhomeParams.CREATOR.createFromParcel(parcel);
		assertEquals("Hall", received.getTitle());
		assertEquals(49, received.getStatus());
		assertArrayEquals(new String[] { "Lamp", "Fan" }, received.getValues());
		assertArrayEquals(new byte[] { 49, 48 }, received.getFlags());
		// A room written without a tag comes back with a null tag.
		assertNull(received.getTag());
	}
}
