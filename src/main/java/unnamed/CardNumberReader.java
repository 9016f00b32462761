/*
 * Asks the reader for the card number over the given transport, decodes the whole reply as a
 * string and passes it to the QPOSService callback. Nothing is passed on when service.a returns
 * false for the reply.
 */
package unnamed;

import com.dspread.xnpos.ReaderTransport;
import com.dspread.xnpos.QPOSService;

public class CardNumberReader {

    public QPOSService service;
    public CardNumberReader(QPOSService service) { this.service = service; }

    public void readCardNumber(ReaderTransport transport) {
        PacketBuilder packet = new PacketBuilder(0x10,64,30);
        transport.send(packet);
        ResponseReader responseReader = transport.receiveReply(30);
        if(!this.service.a(responseReader)) {
            return;
        }
        SdkLog.debug("cardNoStr : " + responseReader.getLength() + " bytes");
        // Decodes every reply byte, from offset 0 to getLength, with the platform default charset.
        String cardNoStr  = new String(responseReader.getBytesRange(0, responseReader.getLength()));
        service.onCardNumberReceived(cardNoStr);
    }
}
