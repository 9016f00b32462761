package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;

public class SocketRequest {
    public final byte[] request;

    public SocketRequest(final byte[] request){
        this.request=request;
    }

    public byte[] sendRequest(){
        try {
            final Socket socket=new Socket("192.168.1.200",5999);
            final DataInputStream input=new DataInputStream(socket.getInputStream());
            final DataOutputStream output=new DataOutputStream(socket.getOutputStream());
            output.write(request);
            final byte[] responseBuf=new byte[1024];
            final int resLen=input.read(responseBuf);
            socket.close();
            return Arrays.copyOf(responseBuf, resLen);
        } catch (UnknownHostException u){
            u.printStackTrace();
        } catch (IOException i){
            i.printStackTrace();
        }
        return null;
    }
}
