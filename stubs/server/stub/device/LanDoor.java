// Stand-in for the LAN door controller that LanDoorConnection speaks to (a WiFi module at
// 10.10.100.254:8899 on the door's WiFi): a TCP server on 127.0.0.1 that takes the password line,
// then answers 55 AA frames with AA 55 frames. The door starts closed and stays as the last relay
// command left it, from one connection to the next.
package stub.device;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class LanDoor extends Thread {
	private final ServerSocket server;
	private final String password;
	/** Times the door was opened. */
	public volatile int opens;
	private volatile boolean open;

	public LanDoor(int port, String password) throws IOException {
		this.server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
		this.password = password;
		setDaemon(true);
		start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				serve(new DataInputStream(s.getInputStream()), s.getOutputStream());
			} catch (IOException e) {
				// client left or server closed
			}
		}
	}

	private void serve(DataInputStream in, OutputStream out) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c; (c = in.read()) != '\n'; ) {
			if (c < 0)
				return;
			if (c != '\r')
				line.append((char) c);
		}
		out.write((password.equals(line.toString()) ? "OK\r\n" : "ERROR\r\n").getBytes("UTF-8"));
		if (!password.equals(line.toString()))
			return;
		while (true) {
			if (in.readUnsignedByte() != 0x55 || in.readUnsignedByte() != 0xAA)
				continue;
			int hi = in.readUnsignedByte(), lo = in.readUnsignedByte();
			byte[] p = new byte[(hi << 8) | lo];
			in.readFully(p);
			byte sum = (byte) (hi + lo);
			for (byte b : p)
				sum += b;
			if (in.readByte() != sum || p.length < 2)
				continue;
			switch (p[1]) {
			case 0x01: // state
				reply(out, p[0], 0x81, 0, open ? 1 : 0);
				break;
			case 0x02: // relay: channel, value
				open = p.length > 3 && p[3] == 1;
				if (open)
					opens++;
				reply(out, p[0], 0x82, p.length > 2 ? p[2] : 0, open ? 1 : 0);
				break;
			case 0x0A: // output bits
				reply(out, p[0], 0x8A, open ? 1 : 0);
				break;
			default:
				reply(out, p[0], 0x83, 0, 0);
			}
		}
	}

	private static void reply(OutputStream out, byte address, int cmd, int... data) throws IOException {
		byte[] f = new byte[data.length + 7];
		f[0] = (byte) 0xAA;
		f[1] = 0x55;
		f[3] = (byte) (data.length + 2);
		f[4] = address;
		f[5] = (byte) cmd;
		for (int i = 0; i < data.length; i++)
			f[6 + i] = (byte) data[i];
		for (int i = 2; i < f.length - 1; i++)
			f[f.length - 1] += f[i];
		out.write(f);
		out.flush();
	}

	public void close() throws IOException {
		server.close();
	}
}
