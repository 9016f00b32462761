package unnamed;

import com.dspread.xnpos.bt2mode.dbridge.c;

/** Receives what a bridge connection reads from its device. */
public interface BridgeDataListener {
    void onData(c device, byte[] data, int len);
}
