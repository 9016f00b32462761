package android_serialport_newapi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the native serial-port library the UART transports open: it opens the device file
 * for reading and writing as it is. The su path, the baud rate and the flags are not applied (no
 * root shell, no line settings); a missing or unreadable device throws IOException. Where a file
 * named like the device plus ".tx" exists (two FIFOs standing for the line's two directions), the
 * writes go there instead.
 */
public class SerialPort {
    private final FileInputStream in;
    private final FileOutputStream out;

    public SerialPort(boolean su, String suPath, File device, int baudRate, int flags)
            throws SecurityException, IOException {
        this.in = new FileInputStream(device);
        File tx = new File(device.getPath() + ".tx");
        this.out = new FileOutputStream(tx.exists() ? tx : device);
    }

    public InputStream a() {
        return in;
    }

    public OutputStream b() {
        return out;
    }

    public void close() {
        try {
            in.close();
            out.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
