/*
 * SSLSocketFactory wrapper that hands every socket creation to a default TLS context's factory. It
 * then limits each returned SSLSocket to the TLSv1.1 and TLSv1.2 protocols. Cipher suite queries
 * pass straight through to the delegate.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {
    public SSLSocketFactory delegate;

    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext instance = SSLContext.getInstance("TLS");
        // Null arguments make the context use the installed providers' default key managers, trust
        // managers and random source.
        instance.init(null, null, null);
        delegate = instance.getSocketFactory();
    }

    /**
     * Null and non-SSLSocket sockets are returned untouched. setEnabledProtocols throws
     * IllegalArgumentException if the platform does not support one of the two names.
     */
    private Socket enableTls(Socket socket) {
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
        }
        return socket;
    }

    /**
     * The unconnected socket gets the same protocol limit before connect is called on it.
     */
    public Socket createSocket() throws IOException {
        return enableTls(delegate.createSocket());
    }

    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * This layered form wraps an existing socket; autoClose decides whether closing the TLS socket
     * also closes the wrapped one.
     */
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return enableTls(delegate.createSocket(socket, host, port, autoClose));
    }

    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return enableTls(delegate.createSocket(host, port));
    }

    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException, UnknownHostException {
        return enableTls(delegate.createSocket(host, port, localAddress, localPort));
    }

    public Socket createSocket(InetAddress address, int port) throws IOException {
        return enableTls(delegate.createSocket(address, port));
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }
}
