/*
 * Tests SocketUtils over a real loopback connection: its length-framed and unframed send and
 * receive, its refusal of bad length headers, and its helpers for the local MAC, the local address
 * and server addresses. pair() opens the connection, and each test closes both ends in finally.
 */
package delicacy.socket;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

import org.junit.Test;

public class SocketUtilsTest {

	/** The server side of a loopback socket pair; the client end is given to the caller. */
	static Socket[] pair() throws IOException {
		// Listens on a free loopback port with a backlog of one. Returns the connecting socket at
		// index 0 and the accepted socket at index 1. Closing the ServerSocket after accept leaves
		// both of them open.
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Socket client = new Socket();
			client.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), ss.getLocalPort()));
			return new Socket[] { client, ss.accept() };
		}
	}

	@Test
	public void sendDataIsReceivedWhole() throws Exception {
		Socket[] p = pair();
		try {
			// The non-ASCII characters make the byte count differ from the character count. The
			// 5000 repeats make a payload unlikely to arrive in a single read.
			String text = "<xml>中文 payload</xml>".repeat(5000);
			// Writing on a separate thread lets the reader drain the socket while the writer
			// sends. A large write with no reader could block once the socket buffers fill.
			Thread t = new Thread(() -> {
				try {
					SocketUtils.sendData(p[0], text);
					SocketUtils.sendData(p[0], "");
					SocketUtils.sendDataWithoutLength(p[0], "尾巴");
					// Ends the stream after the unframed message, so a read to end of stream on
					// the other side returns.
					p[0].shutdownOutput();
				} catch (IOException e) {
					// Runnable cannot throw checked exceptions, so a failure here only ends the
					// writer thread.
					throw new RuntimeException(e);
				}
			});
			t.start();
			assertEquals(text, SocketUtils.receiveData(p[1]));
			assertEquals("", SocketUtils.receiveData(p[1]));
			assertEquals("尾巴", SocketUtils.receiveDataWithoutLength(p[1]));
			// Waits for the writer to finish before the addresses are checked and the sockets are
			// closed.
			t.join();
			assertEquals("127.0.0.1", SocketUtils.getRemoteAddress(p[1]));
			// the client end's peer address carries the name "localhost" it was made with
			assertEquals("127.0.0.1", SocketUtils.getRemoteAddress(p[0]));
		} finally {
			p[0].close();
			p[1].close();
		}
	}

	@Test
	public void badLengthHeaderIsRefused() throws Exception {
		// A negative length padded with spaces, and a header cut short by end of stream; both must
		// fail with the same message.
		for (String header : new String[] { "-5      ", "12" }) {
			Socket[] p = pair();
			try {
				OutputStream os = p[0].getOutputStream();
				os.write(header.getBytes());
				p[0].shutdownOutput();
				SocketUtils.receiveData(p[1]);
				// fail throws AssertionError, which this catch does not take, so a header that is
				// accepted fails the test.
				fail(header);
			} catch (IOException expected) {
				assertEquals("read data length error", expected.getMessage());
			} finally {
				p[0].close();
				p[1].close();
			}
		}
	}

	@Test
	public void localMacAndAddress() throws Exception {
		String mac = SocketUtils.getLocalMac();
		// Six pairs of uppercase hex digits joined by hyphens.
		assertTrue(mac, mac.matches("([0-9A-F]{2}-){5}[0-9A-F]{2}"));
		boolean owned = false;
		// BigInteger(1, bytes) reads the hardware address as unsigned, and %012X pads it to 12
		// digits. A first byte of 00 therefore still yields the "00" that the MAC string carries.
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			owned |= ni.getHardwareAddress() != null && mac.replace("-", "").equals(String.format("%012X", new java.math.BigInteger(1, ni.getHardwareAddress())));
		assertTrue(owned);
		String address = SocketUtils.getLocalHostAddress();
		// The local address must belong to an interface that has a hardware address, and it must
		// be IPv4 (no colon).
		NetworkInterface ni = NetworkInterface.getByInetAddress(InetAddress.getByName(address));
		assertNotNull(ni.getHardwareAddress());
		assertFalse(address.contains(":"));
		// The scheme and the port are stripped; a bare host is returned unchanged.
		assertEquals("h.example", SocketUtils.formatServerAddress("http://h.example:7101"));
		assertEquals("host.example", SocketUtils.formatServerAddress("host.example"));
	}
}
