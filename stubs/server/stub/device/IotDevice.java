// Stand-in for a LAN IoT device (serial-to-WiFi module) that IOTComm searches and links to: it answers
// the UDP search FF 01 01 02 with its 36-byte frame and takes a TCP link (password line, then it echoes
// the bytes it gets, as a serial port looped back would). Both on 127.0.0.1.
package stub.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Answers each 4-byte search datagram matching the expected bytes with a 36-byte reply (MAC at
 * offset 9, up to 16 name bytes at 19, last byte making all bytes sum to zero mod 256), and echoes
 * TCP bytes once a link's first line matches the password.
 */
public class IotDevice {
	private final DatagramSocket udp;
	private final ServerSocket tcp;
	private final byte[] mac;
	private final String name, password;

	public IotDevice(int searchPort, byte[] mac, String name, String password) throws IOException {
		this.mac = mac;
		this.name = name;
		this.password = password;
		udp = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), searchPort));
		tcp = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		daemon(this::answerSearches);
		daemon(this::acceptLinks);
	}

	public int getSearchPort() {
		return udp.getLocalPort();
	}

	public int getTcpPort() {
		return tcp.getLocalPort();
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	private void answerSearches() {
		byte[] buf = new byte[64];
		while (!udp.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				if (p.getLength() == 4 && buf[0] == (byte) 0xFF && buf[1] == 1 && buf[2] == 1 && buf[3] == 2) {
					byte[] f = new byte[36];
					f[0] = (byte) 0xFF;
					f[1] = 0x24;
					f[2] = 0x01;
					System.arraycopy(mac, 0, f, 9, 6);
					byte[] n = name.getBytes("UTF-8");
					System.arraycopy(n, 0, f, 19, Math.min(16, n.length));
					for (int i = 0; i < 35; i++)
						f[35] -= f[i];
					udp.send(new DatagramPacket(f, f.length, p.getSocketAddress()));
				}
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void acceptLinks() {
		while (!tcp.isClosed()) {
			try {
				final Socket s = tcp.accept();
				daemon(() -> link(s));
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void link(Socket s) {
		try (Socket socket = s) {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			StringBuilder line = new StringBuilder();
			for (int c; (c = in.read()) != '\n'; ) {
				if (c < 0)
					return;
				if (c != '\r')
					line.append((char) c);
			}
			if (!password.equals(line.toString()))
				return;
			byte[] buf = new byte[1024];
			for (int r; (r = in.read(buf)) > 0; ) {
				out.write(buf, 0, r);
				out.flush();
			}
		} catch (IOException e) {
			// link closed
		}
	}

	public void close() throws IOException {
		udp.close();
		tcp.close();
	}
}
