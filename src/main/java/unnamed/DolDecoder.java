/*
 * Decodes a "DOL:values" hex pair into CvmRuleEntry records. decode splits the text and passes
 * both halves to decodeValues, which parses the DOL into tag/length elements and reads the value
 * bytes in the same order. validate should pass before decode runs, since decode reads the second
 * part of the split.
 */
package unnamed;

import com.raltevan.sdk.miura.emv.decoders.DecodeSession;
import com.raltevan.sdk.miura.emv.tlv.ISOUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class DolDecoder implements CommandHandler {

	@Override
	public List<CvmRuleEntry> decode(String encoded, int offset, DecodeSession ctx) {
		String[] vals = encoded.split(":");
		String dol = vals[0];
		// The starting offset is the DOL's byte count (two hex characters per byte), so value
		// offsets count from just past the DOL: a 6-character DOL puts the first value at offset
		// 3.
		return decodeValues(dol, vals[1], dol.length()/2, ctx);
	}

	public List<CvmRuleEntry> decodeValues(String dolStr, String valuesStr, int offset, DecodeSession ctx) {
		ArrayList<CvmRuleEntry> out = new ArrayList<CvmRuleEntry>();
		ByteBuffer buffer = ByteBuffer.wrap(ISOUtil.hex2byte(valuesStr));
		DolParser parser = new DolParser();
		List<DolParser.DolElement> elements = parser.parse(ISOUtil.hex2byte(dolStr));
		for(DolParser.DolElement element: elements) {
			byte[] data = new byte[element.getLength()];
			// Each element takes exactly its declared length, in DOL order; values shorter than
			// the DOL's total make ByteBuffer.get throw BufferUnderflowException.
			buffer.get(data);
			FieldRegistry registry = ctx.getTagMetaData();
			Tag tag = element.getTag();
			FieldSpec spec = registry.lookup(tag);
			String strData = ISOUtil.hexString(data);
			// Children are decoded from the same running offset, so their positions are relative
			// to the whole input.
			List<CvmRuleEntry> children = spec.getType().decode(strData, offset, ctx);
			out.add(new CvmRuleEntry(tag.describe(registry), spec.convert(strData), offset, offset+data.length, children));
			offset+=data.length;
		}
		return out;
	}

	@Override
	public String validate(String input) {
		String[] vals = input.split(":");
		if(vals.length != 2) {
			return "Put : between the DOL and the populated list";
		}
		return null;
	}

	@Override
	public int getLength() {
		return Integer.MAX_VALUE;
	}

}
