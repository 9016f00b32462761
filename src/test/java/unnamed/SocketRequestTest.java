/*
 * SocketRequest takes its host and port from two system properties. The test points them at a
 * loopback server thread that sends back the three bytes it gets in reverse, and expects that
 * answer from sendRequest. Once the server is closed it expects null. tearDown clears both
 * properties so later tests see neither.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

public class SocketRequestTest {
	@After
	public void tearDown() {
		System.clearProperty(SocketRequest.HOST_PROPERTY);
		System.clearProperty(SocketRequest.PORT_PROPERTY);
	}

	@Test
	public void requestGetsServerAnswerAndNullWithoutServer() throws Exception {
		// Port 0 lets the system pick a free port, which is then read back for the property.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread peer = new Thread(() -> {
			try (Socket s = server.accept()) { // answers the three bytes it reads, reversed
				InputStream in = s.getInputStream();
				byte[] b = new byte[3];
				for (int n = 0; n < 3; n += in.read(b, n, 3 - n)) { }
				s.getOutputStream().write(new byte[] {b[2], b[1], b[0]});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		peer.start();
		System.setProperty(SocketRequest.HOST_PROPERTY, "127.0.0.1");
		System.setProperty(SocketRequest.PORT_PROPERTY, String.valueOf(server.getLocalPort()));
		assertArrayEquals(new byte[] {3, 2, 1}, new SocketRequest(new byte[] {1, 2, 3}).sendRequest());
		peer.join();
		server.close();
		assertNull(new SocketRequest(new byte[] {1}).sendRequest()); // nothing listens now
	}
}
