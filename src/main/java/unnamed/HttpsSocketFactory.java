/*
 * Adapts TlvSocketFactory-free plumbing to Apache HttpClient's LayeredSocketFactory: plain
 * creation and layering over an existing socket go straight to TlsSocketFactory, while
 * connectSocket does the binding, connecting and timeouts itself.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The https scheme of {@link HttpServiceClient}: sockets come from {@link TlsSocketFactory}.
 */
public class HttpsSocketFactory implements LayeredSocketFactory {
    public TlsSocketFactory tlsSocketFactory;

    /**
     * Any failure while building the TLS factory becomes an IllegalStateException, so the
     * constructor throws no checked exception.
     */
    public HttpsSocketFactory() {
        try {
            tlsSocketFactory = new TlsSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Socket createSocket() throws IOException {
        return tlsSocketFactory.createSocket();
    }

    /**
     * Reuses the given socket or makes a fresh TLS one, and binds only when a local address or a
     * positive port is asked for, a negative port becoming 0. It connects within the connection
     * timeout from params and only then sets the read timeout, so the read timeout never covers
     * the connect.
     */
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
                                HttpParams params) throws IOException {
        Socket socket = sock != null ? sock : createSocket();
        if (localAddress != null || localPort > 0) {
            socket.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
        }
        socket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
        socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        return socket;
    }

    /**
     * Only a socket that is an SSLSocket counts as secure.
     */
    public boolean isSecure(Socket socket) {
        return socket instanceof SSLSocket;
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return tlsSocketFactory.createSocket(socket, host, port, autoClose);
    }
}
