/*
 * Builds the request that describes the layout of a named record set, under code {-63, 1}. After
 * the name of up to 12 bytes, it sends five fixed 2-byte values in order: the per-record length,
 * then the offset and length of the first search field, then the offset and length of the second.
 * The reply class declares no fields.
 */
package com.newland.mpos.payswiff.me.message.storage;

import com.newland.mpos.payswiff.me.message.codec.ShortCodec;
import com.newland.mpos.payswiff.me.message.codec.StringFieldCodec;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.InstructionSpec;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.AbstractRequest;

/**
 * Each of the five int fields after the name goes through ShortCodec as 2 bytes, which gives it a
 * smaller range than the Java int that holds it.
 */
@InstructionSpec(code = {(byte) -63, 1}, response = RecordInfo.RecordInfoResponse.class)
public class RecordInfo extends AbstractRequest {

    //记录名
    @InstructionField(name = "记录名", index = 0, maxLength = 12, codec = StringFieldCodec.class)
    public String recordName;
    //每条记录长度
    @InstructionField(name = "每条记录长度", index = 1, maxLength = 2, minLength = 2, codec = ShortCodec.class)
    public int recordLength;
    //检索字段1 偏移
    @InstructionField(name = "检索字段 1 偏移", index = 2, maxLength = 2, minLength = 2, codec = ShortCodec.class)
    public int params1Offset;
    //检索字段1 的长度
    @InstructionField(name = "检索字段 1 的长度", index = 3, maxLength = 2, minLength = 2, codec = ShortCodec.class)
    public int params1Length;
    //检索字段2 偏移
    @InstructionField(name = "检索字段 2 偏移", index = 4, maxLength = 2, minLength = 2, codec = ShortCodec.class)
    public int params2Offset;
    //检索字段2 的长度
    @InstructionField(name = "检索字段 2 的长度", index = 5, maxLength = 2, minLength = 2, codec = ShortCodec.class)
    public int params2Length;

    // The values are stored as given, and no check ties the field offsets and lengths to
    // recordLength.
    public RecordInfo(String recordName, int recordLength, int params1Offset, int params1Length, int params2Offset, int params2Length) {
        this.recordName = recordName;
        this.recordLength = recordLength;
        this.params1Offset = params1Offset;
        this.params1Length = params1Length;
        this.params2Offset = params2Offset;
        this.params2Length = params2Length;
    }


    // No fields of its own are declared, so callers get only what AbstractResponse provides.
    @ResponseEntity
    public static class RecordInfoResponse extends AbstractResponse {

    }

}
