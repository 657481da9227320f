package com.zalvitro.ehomecontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void firstStartSavesTheTenDefaultRoomsAndTheNextStartReadsThemBack() {
		LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(new File(first.getFilesDir(), "ehomeset.dat").exists());
		assertEquals(10, first.paramStore.getParamCount());
		assertEquals("Parlour", first.paramStore.getParams(1).getTitle());
		assertEquals("Other room", first.paramStore.getParams(10).getTitle());
		first.paramStore.getParams(2).updateTitle("Guest room");
		first.paramStore.saveSettings(0);

		LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("Guest room", second.paramStore.getParams(2).getTitle());
		assertEquals("Parlour", second.paramStore.getParams(1).getTitle());
		assertEquals(16, second.paramStore.getParams(10).getValues().length);
		assertEquals("DVD", second.paramStore.getParams(10).getValues()[15]);
	}
}
