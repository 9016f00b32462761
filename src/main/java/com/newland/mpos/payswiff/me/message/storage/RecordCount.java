/*
 * Builds the request that asks how many records a named record set holds, sending only the name,
 * up to 12 bytes, under code {-63, 2}. The reply's single fixed 4-byte field is decoded by
 * CountCodec rather than IntCodec.
 */
package com.newland.mpos.payswiff.me.message.storage;

import com.newland.device.protocol.codec.CountCodec;
import com.newland.mpos.payswiff.me.message.codec.StringFieldCodec;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.InstructionSpec;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.AbstractRequest;

@InstructionSpec(code = {(byte) -63, 2}, response = RecordCount.RecordCountResponse.class)
public class RecordCount extends AbstractRequest {
    @InstructionField(name = "记录名", index = 0, maxLength = 12, codec = StringFieldCodec.class)
    public String recordName;

    // The only request field is the name, and it is not checked here.
    public RecordCount(String recordName) {
        this.recordName = recordName;
    }



    // A fixed 4-byte count sits at index 0 and is read through CountCodec into an int.
    @ResponseEntity
    public static class RecordCountResponse extends AbstractResponse {
        //记录数
        @InstructionField(name = "记录数", index = 0, maxLength = 4, minLength = 4, codec = CountCodec.class)
        public int recordCount;

        public int getRecordCount() {
            return recordCount;
        }

    }
}
