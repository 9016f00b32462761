/*
 * Decodes a hex string to bytes and returns the library's printable dump of them.
 */
package unnamed;

import com.raltevan.sdk.miura.emv.tlv.ISOUtil;

public class HexStringDumper implements StringConverter {
    @Override // unnamed.StringConverter
    public String convert(String hexString) {
        byte[] byteData = ISOUtil.hex2byte(hexString);
        return ISOUtil.dumpString(byteData);
    }
}
