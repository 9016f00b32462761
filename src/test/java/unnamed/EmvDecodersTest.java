/*
 * Exercises the EMV decoders on hex strings in a DecodeSession built from
 * ExtendedEmvTags.EXTENDED_TAGS: the CVM list handler, DolDecoder on a tag-length list followed by
 * its values, the tag-list handler and TlvParser. Offsets in the asserted entries are byte
 * positions in the input.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.raltevan.sdk.miura.emv.decoders.DecodeSession;

import java.util.List;

import org.junit.Test;

public class EmvDecodersTest {
	private final DecodeSession session = new DecodeSession(ExtendedEmvTags.EXTENDED_TAGS);

	@Test
	public void cvmListGivesOneEntryPerRule() {
		// Eight bytes come before the rules, so the three two-byte rules start at bytes 8, 10 and
		// 12.
		List<CvmRuleEntry> rules = HandlerRegistry.pinHandler.decode("00000000000000001E0302031F00", 0, session);
		assertEquals(3, rules.size());
		assertEquals("1E03", rules.get(0).data);
		assertEquals("Signature, fail cardholder verification if unsuccessful; If terminal supports the CVM", rules.get(0).text);
		assertEquals(10, rules.get(1).start);
		assertEquals("No CVM required, fail cardholder verification if unsuccessful; Always", rules.get(2).text);
	}

	@Test
	public void dolEntriesTakeTheirLengthsFromTheValues() {
		// The part before the colon lists 9F02 with length 6 and 9A with length 3, five bytes in
		// all, so the values then fill bytes 5 to 11 and 11 to 14.
		List<CvmRuleEntry> entries = new DolDecoder().decode("9F02069A03:000000001000240101", 0, session);
		assertEquals(2, entries.size());
		assertEquals("9F02 (?)", entries.get(0).data);
		assertEquals("000000001000", entries.get(0).text);
		assertEquals("240101", entries.get(1).text);
		assertEquals(11, entries.get(1).start);
		assertEquals(14, entries.get(1).end);
	}

	@Test
	public void dolEntryOfADefinedTagIsDecodedByItsType() {
		CvmRuleEntry ttq = new DolDecoder().decode("9F6604:22000000", 0, session).get(0);
		assertEquals("9F66 (TTQ)", ttq.data);
		assertEquals(2, ttq.children.size());
		assertEquals("qVSDC supported", ttq.children.get(0).text);
		assertEquals("Signature supported", ttq.children.get(1).text);
	}

	@Test
	public void tagListAcceptsAWholeHexString() {
		assertNull(HandlerRegistry.timeHandler.validate("9F02069A03"));
		assertEquals("9A (?) 3 bytes", HandlerRegistry.timeHandler.decode("9F02069A03", 0, session).get(1).text);
	}

	@Test
	public void tlvListKeepsOrderAndReadsLongLengths() {
		StringBuilder data = new StringBuilder("5F20024142" + "C4024344" + "C2820100");
		// The 82 in C2's length means two length bytes follow, 01 00, so 256 zero bytes are
		// appended as its value.
		for (int i = 0; i < 0x100; i++) {
			data.append("00");
		}
		List<Tlv> tlvs = TlvParser.parseTlvList(data.toString());
		assertEquals(3, tlvs.size());
		assertEquals("5F20", tlvs.get(0).getTag());
		assertEquals("4142", tlvs.get(0).getValue());
		assertEquals("C4", tlvs.get(1).getTag());
		assertEquals(256, tlvs.get(2).getLength());
	}
}
