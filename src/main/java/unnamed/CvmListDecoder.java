/*
 * Splits a hex string into two eight-character header numbers followed by four-character rules,
 * and has CVRule render each rule against those two numbers.
 */
package unnamed;

import com.raltevan.sdk.miura.emv.decoders.CVRule;
import com.raltevan.sdk.miura.emv.decoders.DecodeSession;

import java.util.ArrayList;
import java.util.List;

public class CvmListDecoder implements CommandHandler {
    public final static int CVM_HEADER_LENGTH = 16;
    public final static int RULE_LENGTH = 4;

    public CvmListDecoder() {

    }

    @Override
    public List<CvmRuleEntry> decode(String str, int offset, DecodeSession decodeSession) {
        String mStringX = str.substring(0, 8);
        // Each header half is parsed as a signed int, so eight hex digits above 7FFFFFFF throw
        // NumberFormatException.
        int mX = Integer.parseInt(mStringX, 16);
        String mStringY = str.substring(8, 16);
        int mY = Integer.parseInt(mStringY, 16);
        List<CvmRuleEntry> list = new ArrayList<CvmRuleEntry>();
        int startIndex = 16;
        int endIndex = 16+4;
        while(endIndex <= str.length()){
            String ruleData = str.substring(startIndex, endIndex);
            CVRule cvRule = new CVRule(ruleData);
            String result = cvRule.a(mX,mY);
            // Positions are character indexes halved, since two hex digits make one byte, plus the
            // caller's offset: with offset 10, the first rule at chars 16 to 20 spans 18 to 20.
            CvmRuleEntry cvmRuleEntry = new CvmRuleEntry(ruleData,
                    result, (startIndex / 2) + offset, (endIndex/2)+offset);
            list.add(cvmRuleEntry);
            startIndex = endIndex;
            endIndex += 4;
        }
        return list;
    }

    @Override
    public String validate(String str) {
        // Null means valid: at least 16 header characters and a length divisible by 4, so every
        // rule chunk is complete.
        if(str==null || str.length()<CVM_HEADER_LENGTH) {
            return String.format("Value must be at least %d characters", CVM_HEADER_LENGTH);
        } else if(str.length()%RULE_LENGTH != 0) {
            return "Length must be a multiple of 4";
        }
        return null;
    }

    @Override
    public int getLength() {
        return 1000;
    }
}
