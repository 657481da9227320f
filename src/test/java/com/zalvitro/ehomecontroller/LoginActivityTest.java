/*
 * Drives LoginActivity under Robolectric against a hub process started by HubPeer, or against a
 * bare ServerSocket on port 7838 of a loopback address. It covers the settings file written on
 * first start, login by button or Enter key, the six-character minimum, the hub search, timeouts,
 * hang-ups and closing the connection. A started hub is kept in the field hub so that stopHub ends
 * its process even when an assertion fails.
 */
package com.zalvitro.ehomecontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.DataInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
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

	/**
	 * setup runs create, start and resume; each start reads the same settings file, so a later
	 * start sees what an earlier one saved.
	 */
	private static LoginActivity start() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static void type(LoginActivity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
	}

	private static String field(LoginActivity activity, int field) {
		return ((EditText) activity.findViewById(field)).getText().toString();
	}

	/**
	 * A null info makes the connectivity shadow report no active network.
	 */
	private static void useNetwork(NetworkInfo info) {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(info);
	}

	private static void useWifi() {
		useNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static void pressLogin(LoginActivity activity, String password) {
		type(activity, R.id.editText_domain, "127.0.0.1");
		type(activity, R.id.editText_login_password, password);
		activity.findViewById(R.id.button_login).performClick();
	}

	/**
	 * The login button is disabled while a login runs. The wait ends when the screen finishes or
	 * the button comes back. The result is the started screen, or null when the login failed.
	 */
	private static Intent loginWith(LoginActivity activity, String password) {
		pressLogin(activity, password);
		assertFalse(activity.findViewById(R.id.button_login).isEnabled());
		HubPeer.waitFor("the login reply", () -> activity.isFinishing()
				|| activity.findViewById(R.id.button_login).isEnabled());
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void firstStartSavesTheTenDefaultRoomsAndTheNextStartReadsThemBack() {
		LoginActivity first = start();
		// The first start writes ehomeset.dat with ten default rooms, which getParams numbers from
		// 1 to 10.
		assertTrue(new File(first.getFilesDir(), "ehomeset.dat").exists());
		assertEquals(10, first.paramStore.getParamCount());
		assertEquals("Parlour", first.paramStore.getParams(1).getTitle());
		assertEquals("Other room", first.paramStore.getParams(10).getTitle());
		first.paramStore.getParams(2).updateTitle("Guest room");
		first.paramStore.saveSettings(0);

		LoginActivity second = start();
		assertEquals("Guest room", second.paramStore.getParams(2).getTitle());
		assertEquals("Parlour", second.paramStore.getParams(1).getTitle());
		// The default room 10 has 16 device names, the last of which is DVD.
		assertEquals(16, second.paramStore.getParams(10).getValues().length);
		assertEquals("DVD", second.paramStore.getParams(10).getValues()[15]);
	}

	@Test
	public void loginWithTheRightPasswordOpensTheMainScreenAndKeepsAddressAndPassword() throws Exception {
		// The hub process takes the password that it accepts as its argument.
		hub = new HubPeer("secret1");
		Intent main = loginWith(start(), "secret1");
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The main screen receives the hub's address in the extra "ip".
		assertEquals("127.0.0.1", main.getStringExtra("ip"));

		LoginActivity next = start();
		// With the password box ticked by default, the next start fills in both the address and
		// the password.
		assertEquals("127.0.0.1", field(next, R.id.editText_domain));
		assertEquals("secret1", field(next, R.id.editText_login_password));
	}

	@Test
	public void theEnterKeyLogsInAndAnUntickedPasswordIsNotKept() throws Exception {
		hub = new HubPeer("secret1");
		LoginActivity activity = start();
		type(activity, R.id.editText_domain, "127.0.0.1");
		type(activity, R.id.editText_login_password, "secret1");
		((CheckBox) activity.findViewById(R.id.checkBox_password)).setChecked(false);
		// Releasing Enter starts the same login as the button.
		activity.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		HubPeer.waitFor("the main screen", activity::isFinishing);
		assertEquals("127.0.0.1", shadowOf(activity).getNextStartedActivity().getStringExtra("ip"));

		LoginActivity next = start();
		assertEquals("127.0.0.1", field(next, R.id.editText_domain));
		assertEquals("", field(next, R.id.editText_login_password));
	}

	@Test
	public void aWrongPasswordShowsItsMessageAndEnablesTheFormAgain() throws Exception {
		hub = new HubPeer("secret1");
		LoginActivity activity = start();
		assertNull(loginWith(activity, "wrong12"));
		assertFalse(activity.isFinishing());
		// A rejected password shows its toast and enables the form again for another try.
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.findViewById(R.id.editText_login_password).isEnabled());
	}

	@Test
	public void aFieldUnderSixCharactersSendsNothing() {
		LoginActivity activity = start();
		type(activity, R.id.editText_domain, "127.0.0.1");
		type(activity, R.id.editText_login_password, "12345");
		activity.findViewById(R.id.button_login).performClick();
		type(activity, R.id.editText_domain, "hub");
		type(activity, R.id.editText_login_password, "secret1");
		activity.findViewById(R.id.button_login).performClick();
		assertTrue(activity.findViewById(R.id.button_login).isEnabled());
		assertFalse(activity.loginPending);
	}

	@Test
	public void theSearchTriesTheSavedAddressThenTheSubnetAndSavesTheHubItFinds() throws Exception {
		useWifi();
		LoginActivity first = start();
		// Saving a second loopback address as userName makes the search try that address before
		// the subnet.
		first.paramStore.userName = "127.0.0.9";
		first.paramStore.saveSettings(0);
		hub = new HubPeer("secret1");
		// With its backlog full, the saved host answers no connect, so the first try lasts its 500 ms.
		InetAddress saved = InetAddress.getByName("127.0.0.9");
		// The busy socket binds the saved address and never accepts, so no hub answers there and
		// the search moves on to the hub's address.
		try (ServerSocket busy = new ServerSocket(7838, 1, saved);
				Socket queued = new Socket(saved, 7838); Socket alsoQueued = new Socket(saved, 7838)) {
			LoginActivity activity = start();
			activity.findViewById(R.id.imagebutton_server).performClick();
			// While the first try runs, the field shows the saved address.
			assertEquals("127.0.0.9", field(activity, R.id.editText_domain));
			// The search button comes back when the search ends; by then the field holds the
			// address of the hub that was found, and that address is saved as userName.
			HubPeer.waitFor("the hub", () -> activity.findViewById(R.id.imagebutton_server).isEnabled());
			assertEquals("127.0.0.1", field(activity, R.id.editText_domain));
		}
		assertEquals("127.0.0.1", start().paramStore.userName);
	}

	@Test
	public void aSearchThatFindsNoHubSaysSo() {
		// Wi-Fi but no hub: the search ends with its toast and leaves the address field empty.
		useWifi();
		LoginActivity activity = start();
		activity.findViewById(R.id.imagebutton_server).performClick();
		HubPeer.waitFor("the end of the search",
				() -> activity.findViewById(R.id.imagebutton_server).isEnabled());
		assertEquals("Server not found", ShadowToast.getTextOfLatestToast());
		assertEquals("", field(activity, R.id.editText_domain));
	}

	@Test
	public void withoutANetworkOrAnAddressTheSearchAsksForWhatIsMissing() {
		// With no active network the search stops at once. On a mobile network with the address
		// field empty, it asks for an address instead.
		useNetwork(null);
		start().findViewById(R.id.imagebutton_server).performClick();
		// Runs the work posted to the main looper before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("No network available", ShadowToast.getTextOfLatestToast());

		useNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		start().findViewById(R.id.imagebutton_server).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Please enter the server name or IP address", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exitFinishesTheScreen() {
		LoginActivity activity = start();
		activity.findViewById(R.id.button_login_exit).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aHubThatDoesNotAnswerTimesOut() throws Exception {
		// The socket accepts connects but never answers. letTimeOut advances the clock 10 s, after
		// which the login reports the timeout and enables its button.
		try (ServerSocket silent = new ServerSocket(7838, 1, InetAddress.getByName("127.0.0.1"))) {
			silent.setReuseAddress(true);
			LoginActivity activity = start();
			pressLogin(activity, "secret1");
			HubPeer.letTimeOut(activity.session);
			assertEquals("Connection timed out", ShadowToast.getTextOfLatestToast());
			assertTrue(activity.findViewById(R.id.button_login).isEnabled());
		}
	}

	@Test
	public void aHubThatHangsUpOrResetsAfterThePasswordEndsTheLoginAtOnce() throws Exception {
		// Runs twice: a peer that closes normally after reading the 10-byte login, and one that
		// resets the connection. Both must end the login at once with "Server not found".
		for (boolean reset : new boolean[] { false, true }) {
			try (ServerSocket hangingUp = new ServerSocket(7838, 1, InetAddress.getByName("127.0.0.1"))) {
				Thread peer = new Thread(() -> {
					try (Socket app = hangingUp.accept()) {
						new DataInputStream(app.getInputStream()).readFully(new byte[10]);
						// With linger on and a zero timeout, close sends a reset; with linger off,
						// it is an ordinary close.
						app.setSoLinger(reset, 0);
					} catch (Exception closed) {
						// the app hung up
					}
				});
				peer.start();
				assertNull(loginWith(start(), "secret1"));
				assertEquals("Server not found", ShadowToast.getTextOfLatestToast());
				// The bounded join keeps a stuck peer thread from hanging the test.
				peer.join(5000);
			}
		}
	}

	@Test
	public void closingTheLoginConnectionWaitsUntilItsReaderHasEnded() throws Exception {
		try (ServerSocket silent = new ServerSocket(7838, 1, InetAddress.getByName("127.0.0.1"))) {
			LoginActivity activity = start();
			pressLogin(activity, "secret1");
			HubPeer.waitForConnection(activity.session);
			// Reads the private workerThread by reflection, because disconnect(true) must return
			// only after that reader thread has ended.
			Field worker = EhomeConnection.class.getDeclaredField("workerThread");
			worker.setAccessible(true);
			Thread first = (Thread) worker.get(activity.session);
			activity.session.disconnect(true);
			assertFalse(first.isAlive());
		}
	}

	@Test
	public void aMessageForAScreenThatIsGoneIsDropped() {
		// Each handler reaches its screen through activityRef. Clearing the reference stands for a
		// screen that is gone, and handleMessage must then drop message 6 without failing.
		LoginHandler login = new LoginHandler(start());
		login.activityRef.clear();
		login.handleMessage(Message.obtain(login, 6));
		MainHandler main = new MainHandler(new MainActivity());
		main.activityRef.clear();
		main.handleMessage(Message.obtain(main, 6));
	}
}
