package unnamed;

import com.raltevan.sdk.miura.emv.decoders.DecodeSession;

import java.util.List;

/**
 * Decodes one kind of EMV value into entries. Also known as FieldType.
 */
public interface CommandHandler {
    /** Entries for the hex value; offset is the position of its first byte or character. */
    List<CvmRuleEntry> decode(String hexData, int offset, DecodeSession session);

    /** Null when the value can be decoded, else the reason it can't. */
    String validate(String hexData);

    int getLength();
}
