/*
 * Checks MainActivity's button table. For six power or open buttons, byte 1 of the two-byte
 * command from getCommandForButton must equal the device index from getDeviceIndex. A few fixed
 * commands and indexes are pinned as well.
 */
package com.zalvitro.ehomecontroller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ControlCodesTest {

	@Test
	public void eachControlSendsItsCommandToTheDeviceThatItsViewStandsFor() {
		// Each id is the first control of one device, so its command's second byte must point at
		// that device's index.
		int[] controls = { R.id.imageButton_ac_power, R.id.imageButton_curtain1_open,
				R.id.imageButton_curtain2_open, R.id.tv_onoff_imagebutton, R.id.fan_open_imagebutton,
				R.id.dvd_onoff_imgv };
		for (int id : controls) {
			assertEquals(MainActivity.getDeviceIndex(id), MainActivity.getCommandForButton(id)[1]);
		}
		assertArrayEquals(new byte[] { 2, 12 }, MainActivity.getCommandForButton(R.id.imageButton_curtain2_close));
		assertArrayEquals(new byte[] { 0, 13 }, MainActivity.getCommandForButton(R.id.tv_0_imagebutton));
		assertArrayEquals(new byte[] { 21, 15 }, MainActivity.getCommandForButton(R.id.dvd_play_imgv));
		// A layout id that is not a button gets the command {-1, 0}, yet getDeviceIndex still maps
		// it to device 1.
		assertArrayEquals(new byte[] { -1, 0 }, MainActivity.getCommandForButton(R.id.light_linearlayout2));
		assertEquals(1, MainActivity.getDeviceIndex(R.id.light_linearlayout2));
		assertEquals(4, MainActivity.getDeviceIndex(R.id.seekBar1));
		assertEquals(5, MainActivity.getDeviceIndex(R.id.dimmer_2_label_textview));
		assertEquals(9, MainActivity.getDeviceIndex(R.id.socket_4_linearlayout));
		assertEquals(0, MainActivity.getDeviceIndex(R.id.light_linearlayout1));
	}
}
