/*
 * Decodes a hex string of tag and one-byte length pairs into display entries. Each entry names the
 * tag through the session's tag metadata, gives its length, and records start and end positions.
 * validate accepts only ASCII letters and digits.
 */
package unnamed;

import com.raltevan.sdk.miura.emv.decoders.DecodeSession;
import com.raltevan.sdk.miura.emv.tlv.ISOUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class TagDecoder implements CommandHandler {
    @Override
    public List<CvmRuleEntry> decode(String rawData, int position, DecodeSession session) {
        List<CvmRuleEntry> entries = new ArrayList<>();
        ByteBuffer buffer = ByteBuffer.wrap(ISOUtil.hex2byte(rawData));
        // Positions advance by the tag's byte count plus one for the length byte, and no value
        // bytes are skipped; a two-byte tag at position 10 spans 10 to 13.
        while (buffer.hasRemaining()) {
            Tag tag = Tag.parse(buffer);
            byte length = buffer.get();
            String entry = tag.describe(session.getTagMetaData()) + " " + length + " bytes";
            CvmRuleEntry tlvEntry = new CvmRuleEntry(
                    "", entry, position, position + tag.getBytes().length + 1);
            entries.add(tlvEntry);
            position = position + tag.getBytes().length + 1;
        }
        return entries;
    }

    @Override
    public String validate(String data) {
        if (!data.matches("^[0-9A-Za-z]+$")) {
            return "Only A-Z and 0-9 are valid";
        }
        return null;
    }

    @Override
    public int getLength() {
        return Integer.MAX_VALUE;
    }
}
