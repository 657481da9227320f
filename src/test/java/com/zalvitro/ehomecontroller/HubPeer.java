package com.zalvitro.ehomecontroller;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the hub stand-in (stubs/HubStandIn.java) as the app's peer on 127.0.0.1:7838, and waits on
 * the main looper for what the app does with its answers.
 */
final class HubPeer implements Closeable {
	private final Process process;

	HubPeer(String password, String... cells) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"stubs/HubStandIn.java", password));
		command.addAll(Arrays.asList(cells));
		process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		if (line == null || !line.contains("listening")) {
			process.destroy();
			throw new IllegalStateException("the hub stand-in did not start: " + line);
		}
	}

	/** Sets a cell as another client would, for example a switch on the wall. */
	void command(int type, int code, int value) throws Exception {
		exchange(188, type, code, value);
	}

	/** The value that the hub holds for a cell. */
	int query(int type, int code) throws Exception {
		return exchange(172, type, code, 0);
	}

	private static int exchange(int command, int type, int code, int value) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", 7838)) {
			socket.getOutputStream().write(new byte[] { (byte) 170, 1, (byte) command, (byte) type,
					(byte) code, (byte) value, 0, 0, 0, (byte) 204 });
			byte[] reply = new byte[10];
			new DataInputStream(socket.getInputStream()).readFully(reply);
			return reply[5] & 0xff;
		}
	}

	@Override
	public void close() {
		process.destroy();
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Waits until the connection has reached a peer and its worker reads. */
	static void waitForConnection(EhomeConnection connection) {
		waitFor("the connection", () -> connection.getHost() != null
				&& shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
	}

	/** Waits until the connection has reached a peer, then lets its 10 s timeout pass. */
	static void letTimeOut(EhomeConnection connection) {
		waitForConnection(connection);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	/** Writes a small picture, as the photos or the camera would. */
	static void writePicture(String path, Bitmap.CompressFormat format) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(format, 90, out);
		}
	}

	/** Runs the main looper until the condition holds, for 20 seconds at most. */
	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
