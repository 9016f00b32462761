package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses hex-encoded BER-TLV data.
 */
public class TlvParser {

    /**
     * Returns the TLVs in input order, so repeated tags are all kept. The input must be an
     * even-length hex string. The loop ends only when the offset lands exactly on the end.
     */
    public static List<Tlv> parseTlvList(String const_primitive) {
        int offset = 0;
        List<Tlv> result = new ArrayList<Tlv>();
        // read recursively
        while(offset != const_primitive.length() ){
            // T
            String tag = readTag(const_primitive, offset);
            // A tag that ends the input with no length after it is dropped silently here rather
            // than raising an error.
            offset += tag.length();
            if(offset == const_primitive.length()){
                break;
            }

            // L
            TlvLength tlvLength = readLength(const_primitive, offset);
            // n counts bytes, so the value takes n * 2 hex characters. The substring throws if the
            // input is shorter than that.
            int n = tlvLength.getLength();
            offset = tlvLength.getOffset();
            // V
            String value = const_primitive.substring(offset, offset + n * 2);

            offset += value.length();

            result.add(new Tlv(tag, n, value));
        }

        return result;
    }

    /**
     * Keyed by tag, so a repeated tag keeps only its last occurrence. Unlike parseTlvList, this
     * has no check for a trailing tag without a length, so the following readLength call throws.
     */
    public static Map<String, Tlv> parseTlvMap(String const_primitive) {
        int offset = 0;
        Map<String, Tlv> result = new HashMap<String, Tlv>();
        // read recursively
        while (offset != const_primitive.length() ) {
            // T
            String tag = readTag(const_primitive, offset);
            offset += tag.length();

            // L
            TlvLength tlvLength = readLength(const_primitive, offset);
            int n = tlvLength.getLength();

            offset = tlvLength.getOffset();
            // V
            String value = const_primitive.substring(offset, offset + n * 2);

            offset += value.length();

            result.put(tag, new Tlv(tag, n, value));
        }

        return result;
    }

    /**
     * Handles one- and two-byte tags only. If the low five bits are all set, four hex characters
     * are taken: "9F" gives 0x9F & 0x1F = 0x1F, so the tag is "9F16". "C4" gives 0x04, so the tag
     * is just "C4".
     */
    public static String readTag (String data_, int offset_) {
        /*
         * B1 B2	Significance of B2:
         * B1 B2 – B3	If B2, B3, etc. (if present) are
         *               coded contextually and B1 is the
         *               class , then B2 is the data object
         *               tag value field.
         *
         * XX1 1111		One or more subsequent bytes are
         *               used to code the tag number (long
         *               form)
         *
         * XXX1 1111	The subsequent byte is coded as
         *               follows:
         *
         * 0XXX XXXX            Last byte
         *          1XXX XXXX	Another byte follows
         * */
        int firstByte = Integer.parseInt(data_.substring(offset_, offset_ + 2), 16);

        return (firstByte & 0x1F) == 0x1F ?
                data_.substring(offset_, offset_ + 4) :
                data_.substring(offset_, offset_ + 2);
    }

    /**
     * Returns the value length in bytes plus the offset where the value starts. Short form: "0E"
     * means 14, and the value starts at offset + 2. Long form: "820158" sets the high bit, 0x82 &
     * 0x7F = 2 length bytes follow, so the length is 0x0158 = 344 and the value starts at offset +
     * 6.
     */
    public static TlvLength readLength(String data_, int offset_) {
        /*
         * The length field L encodes the number
         * of bytes of data contained in the V-field.
         *
         * L may be encoded on different formats:
         * • one byte
         * • specific multiple-byte format
         *
         * • One Byte
         * The length L of the V-field is represented on one
         * byte (B8 = 0)
         *
         * • Specific Multiple Byte Length Field
         * The Length field L is constructed as follows:
         * 1. One byte encoding the number N of length bytes
         * L1-LN
         * 2. N bytes encoding the number of data bytes of the
         * value field to follow
         * */

        int bitmap = Integer.parseInt(data_.substring(offset_, offset_ + 2), 16);
        int shift = (bitmap >>> 7);
        int n = (shift & 1) == 0 ?
                offset_ + 2 :
                offset_ + (bitmap & 0x7F) * 2 + 2;

        String value = (shift & 1) == 0 ?
                data_.substring(offset_, offset_ + 2) :
                data_.substring(offset_ + 2, n);

        return new TlvLength(Integer.parseInt(value, 16), n);
    }


    /**
     * Demo only. It prints every tag and value of the embedded sample to standard output.
     */
    public static void printSample(String[] args) {
        String const_primitive = "5F200E2F5A4952414B204D5553485441514F07A00000000310105F24032307319F160F4243544553542031323334353637389F21031826509A031406179F02060000000000019F03060000000000009F34030203009F120A566973612044656269749F0607A00000000310105F300202209F4E0F616263640000000000000000000000C408437452FFFFFF5295C00A00000332100300E00050C2820158A0CED1AF17F76D170B3D985706D6E5CC1058FF86EBE12A9160F20FB4D1EE924CC7433851CC1984914C4D92C56198DA80D9178C6E659157810A3FADA0A547CA2852F71C2C8FF061C2103133637360D2786C6DF42FD2D30F86B00A17EF4AD5654F68BA3990883A51901DC28C447CAF8D9C2275D0264778A9172A08443E0F125926091D0BE88D2B7198010C45704B62058A79F6680185107EBDCF6DE1FF52BE76751144DDEF6F4846F6F13384FCA0AAF1AB6DEE2FFC1C9B5D4874B792DC05276C628767DC25E8BE742050F431DC498FB5B8E2F320321D92DC993D2BCCC2A59DD46C0C797089D57BCBE7252E7094640C75BA955BA0D6CC077424BECC470B2D9B71BD18B704D1A169FF9E0D6B724D7F3A0B00070F8211FF38F226355043CAC634148CEC415AA5339ADB8AF2C95493DE8BFF0AF3A32B0844270C01945C094844ACD49330F749F9015954940949018FF8F66B90EF0CD4B392F38DA4";
        List<Tlv> dataObjectList = parseTlvList(const_primitive);

        for (int i = 0; i < dataObjectList.size(); ++i) {
            Tlv dataObject = dataObjectList.get(i);
            System.out.println("tag: " + dataObject.getTag() + " value:" + dataObject.getValue() + "\n");
        }
    }

}
