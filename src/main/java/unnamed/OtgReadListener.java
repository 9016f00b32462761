/*
 * Hands each chunk read from the USB port to OtgPosConnection.deliver for its connection; a read
 * error is only logged with its message, with no retry or close here.
 */
package unnamed;

import com.dspread.xnpos.otg.i;

/**
 * Passes what the USB port reads to the OTG transport's buffer.
 */
public class OtgReadListener implements i.a {
    public final OtgPosConnection connection;

    public OtgReadListener(OtgPosConnection connection) {
        this.connection = connection;
    }

    @Override
    public void a(byte[] data) {
        OtgPosConnection.deliver(connection, data);
    }

    @Override
    public void a(Exception e) {
        SdkLog.debug("VPosOTG: read stopped " + e.getMessage());
    }
}
