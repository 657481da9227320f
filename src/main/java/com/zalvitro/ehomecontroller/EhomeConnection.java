/*
 * Manages one TCP link to the controller. startSession, restart and sendCommand start a worker
 * thread whose run connects, either to a given address or to the next host of a subnet scan, and
 * then reads reply frames until it is stopped. Commands and queries are written as 10-byte frames
 * from the caller's thread, while the worker turns matching replies into handler messages.
 * finished, stopRequested and the socket fields are shared between the two threads; each start
 * path calls disconnect first, which sets stopRequested, waits for finished, closes the socket and
 * joins the worker. A 10-second timeout reports silence as message 6.
 */
package com.zalvitro.ehomecontroller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Connects over TCP on port 7838 and reads frames on its own worker thread. Results reach the
 * handler as messages: 1 connected, 2 connect failed or connection lost, 3 frame, 4 or 5 settings
 * missing, 6 timeout.
 */
public final class EhomeConnection implements Runnable {
	/**
	 * The subnet that a search walks host by host. The setting "ehome.subnet" points it elsewhere,
	 * such as "127.0.0.%d" for a run on this machine.
	 */
	static final String SUBNET = System.getProperty("ehome.subnet", "192.168.1.%d");
	private String address;
	/**
	 * Mirrors localOnly at each connect attempt; disconnect(true) clears it and disconnect(false)
	 * keeps it.
	 */
	private boolean connectedLocally;

	private InputStream input;
	private boolean localOnly;

	/**
	 * Receives one read of up to 20 bytes, which run treats as one whole frame.
	 */
	private byte[] readBuffer;
	private final Handler handler;
	private String host;
	/**
	 * True only while connect is resolving the host name.
	 */
	private boolean resolving;
	/**
	 * startWorker refuses mode 0, and refuses mode 3 when no address is set.
	 */
	private byte mode;
	/**
	 * Set by startWorker when an address exists so that run connects to it. connect clears it, so
	 * a worker started without the checks scans the subnet.
	 */
	private boolean hasSavedAddress;
	private final int port;
	private OutputStream output;
	/**
	 * Id of the control that sent the last command, read back through getSelectedId.
	 */
	private int selectedId;
	private Socket socket;
	/**
	 * Keeps the timeout task posted at most once.
	 */
	private boolean timeoutPending;
	private Thread workerThread;
	private View sourceView;
	/**
	 * Volatile because disconnect sets it from another thread while run polls it.
	 */
	private volatile boolean stopRequested;

	/**
	 * True while no worker is running; it starts true so that the first sendCommand starts one.
	 */
	private boolean finished;
	/**
	 * Address bytes and command of the last sendCommand, used by resendLast and for 0xBD replies.
	 */
	private byte[] lastCommand;
	private Runnable timeoutTask;
	/**
	 * Next host number of the subnet scan; connect increments it after formatting, and tryRestart
	 * stops once it passes 255.
	 */
	private int addressIndex;

	public EhomeConnection(final Handler handler, final byte mode,
			final boolean localOnly, final String address) {
		this.port = 7838;
		this.socket = null;
		this.timeoutPending = false;
		this.connectedLocally = false;
		this.workerThread = null;
		this.hasSavedAddress = false;
		this.stopRequested = false;
		this.finished = true;
		this.resolving = false;
		this.readBuffer = new byte[20];
		this.lastCommand = new byte[3];
		this.selectedId = 0;
		this.sourceView = null;
		this.timeoutTask = new ConnectTimeoutTask(this);
		this.handler = handler;
		this.addressIndex = 0;
		this.host = null;
		this.address = address;
		this.mode = mode;
		this.localOnly = localOnly;
	}

	/**
	 * Reads a byte as 0..255; e.g. (byte) 170, stored as -86, gives 170 again.
	 */
	private static  int unsignedAt(final byte[] array, final int index) {
		if (array[index] >= 0) {
			return array[index];
		}
		return 256 + array[index];
	}

	/**
	 * Builds a message with code what. Only a nonzero arg1 attaches msgdata under the key
	 * "msgdata", so callers with data must pass a nonzero arg1.
	 */
	final void postMessage(final int what, final byte[] msgdata, final int arg1) {
		Message message = new Message();
		message.what = what;
		if (arg1 != 0) {
			message.arg1 = arg1;
			Bundle data = new Bundle();
			data.putByteArray("msgdata",msgdata);
			message.setData(data);
		}
		handler.sendMessage(message);
	}

	// frame: 0xAA 0x01 <cmd> <payload...> 0xCC
	private void sendDeviceCommand( final byte[] targetAddress,
			final byte command) {
		// Layout: 0xAA, 0x01, 0xBC, two address bytes, the command, three zero bytes, 0xCC. Only
		// the first two bytes of targetAddress are read.
		byte[] buffer = new byte[10];
		buffer[0] = (byte) 170;
		buffer[1] = (byte) 1;
		buffer[9] = (byte) 204;
		buffer[2] = (byte) 188;
		buffer[3] = targetAddress[0];
		buffer[4] = targetAddress[1];
		buffer[5] = command;
		writeBytes(buffer);
	}

	/**
	 * Drops the bytes without notice when there is no connected socket or its output is shut. A
	 * write error is logged and not passed on, so callers do not learn that a send failed.
	 */
	private void writeBytes( byte[] payload) {
		if (socket != null && payload != null && payload.length != 0) {
			if (socket.isConnected()) {
				if (!socket.isOutputShutdown()) {
					try {
						output.write(payload);
						output.flush();
					} catch (IOException exception) {
						String msg = exception.getMessage();
						Log.d("EHOME", "socket write error:" + msg);
						return;
					}
				}
			}
		}

	}

	private boolean connect( String address) {
		boolean result = true;
		InetSocketAddress socketAddress;
		try {
			if (socket != null) {
				Log.d("EHOME", "mSocket!=null");
			}
			// Each attempt gets a fresh socket; disconnect is what closes the previous one.
			socket = new Socket();
			if (address == null) {
				// scan the local subnet one host at a time
				address = String.format(SUBNET, addressIndex++);
			}
			hasSavedAddress = false;
			if (localOnly) {
				connectedLocally = true;
			} else {
				connectedLocally = false;
			}
			host = address;
			resolving = true;
			InetAddress inetAddress = InetAddress.getByName(address);
			socketAddress = new InetSocketAddress(inetAddress, port);
			resolving = false;
			socket.connect(socketAddress, 500);
			input = socket.getInputStream();
			output = socket.getOutputStream();
			// host switches from the name tried to the resolved numeric address.
			host = socketAddress.getAddress().getHostAddress();
			this.postMessage(1, null, 0);
		} catch (Exception exception) {
			resolving = false;
			postMessage(2, null, 0);
			result = false;
		}
		return result;
	}

	/**
	 * With pending true, it refuses to start when mode is 0 (message 4) or mode is 3 without an
	 * address (message 5). It then clears stopRequested so the new worker's loop runs, and starts
	 * the worker.
	 */
	private boolean startWorker(boolean pending) {
		if (pending) {
			if (mode == 0) {
				postMessage(4, null, 0);
				return false;
			}
			if (mode == 3 && address == null) {
				postMessage(5, null, 0);
				return false;
			}
			if (address != null) {
				hasSavedAddress = true;
			}
		}

		Log.d("EHOME", "CreateTask");
		stopRequested = false;
		workerThread = new Thread(this);
		workerThread.start();
		return true;
	}

	/**
	 * Posts the timeout task 10 seconds ahead, once. A repeat call while one is pending changes
	 * nothing, so callers cancel first to restart the window.
	 */
	private void scheduleTimeout() {
		if (!timeoutPending&&handler.postDelayed(timeoutTask,
				10000L)) {
			timeoutPending = true;
		}
	}

	private void cancelTimeout() {
		if (timeoutPending) {
			handler.removeCallbacks(timeoutTask);
			timeoutPending = false;
		}
	}

	/**
	 * During a scan this is the host the next attempt will use, because connect has already
	 * advanced the index.
	 */
	public final String getAddress() {
		return address == null ? String.format(SUBNET, addressIndex) : address;
	}

	/**
	 * Records the sender, the view and the command first. With no worker running it reconnects
	 * instead of writing, so the command is not sent on that path and lastCommand keeps it for
	 * resendLast. With a worker running it restarts the 10-second timeout and writes the frame.
	 */
	public final void sendCommand(final int sender,
			final View sourceView,  byte[] targetAddress,
			final byte command) {
		selectedId = sender;
		this.sourceView = sourceView;
		lastCommand[0] = targetAddress[0];
		lastCommand[1] = targetAddress[1];
		lastCommand[2] = command;
		if (finished) {
			disconnect(true);
			host = null;
			startWorker(true);
		} else {
			cancelTimeout();
			scheduleTimeout();
			sendDeviceCommand( targetAddress, command);
		}
	}

	/**
	 * Writes a 0xC0 frame carrying the first six bytes of identifier in the platform default
	 * charset; fewer than six bytes throws ArrayIndexOutOfBoundsException.
	 */
	public final void sendIdentifier( String identifier) {
		byte[] buffer = new byte[10];
		buffer[0] = (byte) 170;
		buffer[1] = (byte) 1;
		buffer[2] = (byte) 160;
		buffer[9] = (byte) 204;
		byte[] val = identifier.getBytes();
		buffer[2] = (byte)192;
		buffer[3] = val[0];
		buffer[4] = val[1];
		buffer[5] = val[2];
		buffer[6] = val[3];
		buffer[7] = val[4];
		buffer[8] = val[5];
		writeBytes(buffer);
	}

	/**
	 * Spins until run() sets finished. After the tenth pass it interrupts the worker and marks it
	 * finished itself. Once the socket is closed, it waits for the worker to end.
	 */
	public final void disconnect(final boolean clearLocal) {
		// Set first, so that run's loop and any late read error stop without posting message 2.
		stopRequested = true;
		final Thread worker = workerThread;
		int i = 0;
		while (!finished) {
			if (++i >= 10 && workerThread != null) {
				workerThread.interrupt();
				finished = true;
			}
		}
		workerThread = null;
		// Only clearLocal true resets connectedLocally; tryRestart passes false to keep it across
		// scan steps.
		if (clearLocal) {
			connectedLocally = false;
		}
		if (socket != null) {
			cancelTimeout();
			try {
				// Shutdown is done only on connected sockets. If shutdown or close throws, the error
				// is logged and the socket is still closed.
				if (socket.isConnected()) {
					socket.shutdownInput();
					socket.shutdownOutput();
				}
				socket.close();
				socket = null;
				Log.d("EHOME", "soc closed");
			} catch (Exception exception) {
				Log.d("EHOME", "close socket error:" + exception.getMessage());
				try {
					socket.close();
				} catch (IOException closeError) {
					// already logged
				}
				socket = null;
			}
		}
		// Waits for the worker captured before workerThread was cleared; an interrupt during the
		// wait is restored on the caller's thread.
		if (worker != null) {
			try {
				worker.join();
			} catch (InterruptedException interrupted) {
				Thread.currentThread().interrupt();
			}
		}

	}

	/**
	 * Asks for the status of the (type, code) pair in targetAddress with a 0xAC frame; the answer
	 * comes back through run as message 3.
	 */
	public final void sendQuery( byte[] targetAddress) {
		byte[] buffer = new byte[10];
		buffer[0] = (byte) 170;
		buffer[1] = (byte) 1;
		buffer[2] = (byte) 160;
		buffer[9] = (byte) 204;
		buffer[2] = (byte) 172;
		buffer[3] = targetAddress[0];
		buffer[4] = targetAddress[1];
		writeBytes(buffer);
	}

	/**
	 * Restarts with a new mode and address and with localOnly cleared. Unlike startSession it
	 * keeps addressIndex, so a scan continues where it stopped.
	 */
	public final boolean restart(final byte mode, final String address) {
		localOnly = false;
		this.address = address;
		disconnect(true);
		host = null;
		this.mode = mode;
		return startWorker(true);
	}

	/**
	 * With force, it only checks the stored mode and address, posting 4 or 5 on failure, and
	 * starts nothing. Otherwise it stops any worker, takes the new settings, resets the scan to
	 * host 0 and starts a worker after the same checks.
	 */
	public final boolean startSession(final byte mode, final String address,
			final boolean localOnly, final boolean force) {
		if (force) {
			if (this.mode == 0) {
				postMessage(4, null, 0);
				return false;
			}
			if (this.mode == 3 && this.address == null) {
				postMessage(5, null, 0);
				return false;
			}
		} else {
			disconnect(true);
			this.mode = mode;
			this.address = address;
			addressIndex = 0;
			host = null;
			this.localOnly = localOnly;
			return startWorker(true);
		}
		return true;
	}

	public final boolean isConnectedLocally() {
		return connectedLocally;
	}

	public final String getHost() {
		return host;
	}

	/**
	 * Moves a scan on to its next host. It returns true and stops when the scan has passed 255 or
	 * stopRequested is set; because disconnect leaves stopRequested set until startWorker clears
	 * it, a call after any disconnect ends here. Otherwise it keeps connectedLocally and starts a
	 * worker without the mode checks.
	 */
	public final boolean tryRestart() {
		if (addressIndex > 255 || stopRequested) {
			disconnect(true);
			return true;
		}
		disconnect(false);
		startWorker(false);
		return false;
	}

	public final int getSelectedId() {
		return selectedId;
	}

	/**
	 * Sends lastCommand again; before any sendCommand it holds three zero bytes.
	 */
	public final void resendLast() {
		sendDeviceCommand(lastCommand, lastCommand[2]);
	}

	@Override
	public final void run() {
		// Marks the worker as running; disconnect spins until this flag returns to true.
		finished = false;
		if (stopRequested) {
			finished = true;
			return;
		}
		boolean connected;
		// Only startWorker's checks set hasSavedAddress; otherwise connect scans the subnet.
		if (hasSavedAddress) {
			connected = this.connect(address);
		} else {
			connected = this.connect(null);
		}
		// Clearing address after a failed attempt makes later workers scan instead of retrying it.
		if (!connected) {
			address = null;
			finished = true;
			return;
		}
		// Armed once connected. Only sendCommand re-arms it and replies do not, so 10 seconds
		// without a command give message 6.
		scheduleTimeout();
		while (!stopRequested) {
			try {
				if (socket.isConnected() && !socket.isInputShutdown()) {
					int read = input.read(readBuffer);
					if (read < 0) {
						throw new IOException("closed by the peer");
					}
					if (read > 0) {
						int matched = 0;
						final byte[] reply = new byte[3];
						reply[0] = (byte) read;
						// A reply must start with 0xAA 0x01 and end with 0xCC at the last byte
						// read; here reply[0] holds the read length only to find that byte, e.g.
						// index 9 for a 10-byte read. For 0xAC the three bytes after the command
						// are passed on, for 0xBD the last command's address with byte 5, and for
						// 0xBE the values (-1, 0, 0). Other frames are dropped.
						if (EhomeConnection.unsignedAt(readBuffer, 0) == 170
								&& EhomeConnection.unsignedAt(readBuffer, 1) == 1
								&& EhomeConnection.unsignedAt(readBuffer, reply[0] - 1) == 204) {
							final int command = EhomeConnection.unsignedAt(readBuffer, 2);
							if (command == 172) {
								reply[0] = readBuffer[3];
								reply[1] = readBuffer[4];
								reply[2] = readBuffer[5];
								matched = 1;
							} else if (command == 189) {
								reply[0] = lastCommand[0];
								reply[1] = lastCommand[1];
								reply[2] = readBuffer[5];
								matched = 1;
							} else if (command == 190) {
								reply[0] = -1;
								reply[1] = 0;
								reply[2] = 0;
								matched = 1;
							}
						}
						if (matched != 0) {
							// arg1 of 3 makes postMessage attach reply as msgdata.
							this.postMessage(3, reply, 3);
						}
					}
				}
			} catch (IOException exception) {
				String msg = exception.getMessage();
				Log.d("EHOME", "Socket read error:" + msg);
				// A lost connection ends the worker; unless disconnect closed it, the handler gets 2.
				if (!stopRequested) {
					postMessage(2, null, 0);
				}
				break;
			}
		}
		finished = true;
	}
}
