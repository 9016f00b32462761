/*
 * Splits a six-character CVM value into three entries: the first two characters are described by
 * CVRule.b(), the next two by CVRule.a(), and the last two by a result text, each tagged with a
 * start and end index counted from charId.
 */
package unnamed;

import com.raltevan.sdk.miura.emv.decoders.CVRule;
import com.raltevan.sdk.miura.emv.decoders.DecodeSession;

import java.util.Arrays;
import java.util.List;

public class CvmDecoder implements FieldType
{
	public static final int LENGTH = 6;

	@Override
	public List<CvmRuleEntry> decode(String data, int charId, DecodeSession unused)
	{
		// decode() reads six characters without a length check, so a shorter string throws;
		// validate() is where the exact length is enforced.
		CVRule cvmRule = new CVRule(data.substring(0, 4));
		String cvmResultCode = data.substring(4, 6);

		return Arrays.asList(
				new CvmRuleEntry(data.substring(0, 2), cvmRule.b(), charId, charId + 1),
				new CvmRuleEntry(data.substring(2, 4), cvmRule.a(), charId + 1, charId + 2),
				new CvmRuleEntry(cvmResultCode, resultText(cvmResultCode), charId + 2, charId + 3)
		);
	}

	@Override
	public String validate(String data)
	{
		return (data != null && data.length() == LENGTH) ? null : String.format("Value must be exactly %d characters", LENGTH);
	}

	@Override
	public int getLength()
	{
		return LENGTH;
	}

	private String resultText(String cvmResultCode)
	{
		// Only "01" and "02" have a text; any other code maps to "Unknown".
		if ("01".equals(cvmResultCode))
		{
			return "Failed";
		}
		else if ("02".equals(cvmResultCode))
		{
			return "Sucessful";
		}
		return "Unknown";
	}
}
