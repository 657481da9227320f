/*
 * Stand-in for the home-automation hub, a device that is not rebuilt here. It listens on
 * 127.0.0.1, port 7838, and answers each 10-byte frame (170, 1, cmd, b3..b8, 204) at once with one
 * frame from its own table of (type, code) -> value:
 *   192 login    -> 189 when b3..b8 are the first six bytes of the password, else 190
 *   172 query    -> 172 with the type, the code and the stored value in b5
 *   188 command  -> stores b5 for (type, code) and answers 189 with it in b5
 *   anything else -> 190, a refusal
 * Every cell starts at 0, the scene mode (type 8, code 0) at 1, unless the command line sets it.
 *
 * Run: java stubs/HubStandIn.java PASSWORD [TYPE:CODE=VALUE ...]
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class HubStandIn {
	private final byte[] password;
	private final Map<Integer, Integer> cells = new HashMap<>();

	private HubStandIn(String[] args) {
		password = Arrays.copyOf(args[0].getBytes(), 6);
		cells.put(cell(8, 0), 1);
		for (int i = 1; i < args.length; i++) {
			String[] parts = args[i].split("[:=]");
			cells.put(cell(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])),
					Integer.parseInt(parts[2]));
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: java stubs/HubStandIn.java PASSWORD [TYPE:CODE=VALUE ...]");
			System.exit(2);
		}
		HubStandIn hub = new HubStandIn(args);
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 7838));
		System.out.println("hub stand-in listening on 127.0.0.1:7838");
		System.out.flush();
		while (true) {
			Socket client = server.accept();
			new Thread(() -> hub.serve(client)).start();
		}
	}

	private static int cell(int type, int code) {
		return (type << 8) | code;
	}

	private void serve(Socket client) {
		try (client) {
			DataInputStream in = new DataInputStream(client.getInputStream());
			OutputStream out = client.getOutputStream();
			byte[] frame = new byte[10];
			while (true) {
				in.readFully(frame);
				if ((frame[0] & 0xff) != 170 || frame[1] != 1 || (frame[9] & 0xff) != 204) {
					continue;
				}
				out.write(answer(frame));
				out.flush();
			}
		} catch (IOException closed) {
			// the app hung up
		}
	}

	private byte[] answer(byte[] frame) {
		byte[] reply = { (byte) 170, 1, (byte) 190, 0, 0, 0, 0, 0, 0, (byte) 204 };
		int key = cell(frame[3] & 0xff, frame[4] & 0xff);
		synchronized (cells) {
			switch (frame[2] & 0xff) {
			case 192:
				if (Arrays.equals(Arrays.copyOfRange(frame, 3, 9), password)) {
					reply[2] = (byte) 189;
				}
				break;
			case 172:
				reply[2] = (byte) 172;
				reply[3] = frame[3];
				reply[4] = frame[4];
				reply[5] = (byte) (int) cells.getOrDefault(key, 0);
				break;
			case 188:
				cells.put(key, frame[5] & 0xff);
				reply[2] = (byte) 189;
				reply[5] = frame[5];
				break;
			default:
				break;
			}
		}
		return reply;
	}
}
