/*
 * Sends one request over a new TCP socket to a host and port taken from system properties, with
 * built-in defaults, and returns what a single read brings back. It returns null when there is no
 * reply or on any host or I/O error; those errors are only printed.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;

public class SocketRequest {
    /** Settings (system properties) naming the server; the given address is the default. */
    public static final String HOST_PROPERTY = "socketrequest.host", PORT_PROPERTY = "socketrequest.port";
    public final byte[] request;

    public SocketRequest(final byte[] request){
        this.request=request;
    }

    public byte[] sendRequest(){
        try {
            // Integer.getInteger falls back to 5999 when the port property is missing or is not a
            // number.
            final Socket socket=new Socket(System.getProperty(HOST_PROPERTY, "192.168.1.200"),Integer.getInteger(PORT_PROPERTY, 5999));
            final DataInputStream input=new DataInputStream(socket.getInputStream());
            final DataOutputStream output=new DataOutputStream(socket.getOutputStream());
            output.write(request);
            final byte[] responseBuf=new byte[1024];
            // A single read takes at most 1024 bytes, so anything the server sends after that read
            // is not returned.
            final int resLen=input.read(responseBuf);
            socket.close();
            // -1: the server closed without answering, which is no answer, as when no server listens
            return resLen < 0 ? null : Arrays.copyOf(responseBuf, resLen);
        } catch (UnknownHostException u){
            u.printStackTrace();
        } catch (IOException i){
            i.printStackTrace();
        }
        return null;
    }
}
