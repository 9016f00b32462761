/*
 * Describes a request with command bytes -1, 2 that carries a one-byte mode followed by a string,
 * and whose reply class declares no fields.
 */
package com.newland.device.message;

import com.newland.me.codec.ByteCodec;
import com.newland.me.codec.StringCodec;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.instruction.InstructionCommand;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.InstructionResponse;
import com.newland.mtypex.request.AbstractRequest;

@InstructionCommand(command = {-1, 2}, responseClass= Frame.FrameLayout.class)
public class Frame extends AbstractRequest {
    // Fixed at exactly one byte, so the mode always takes the same width ahead of the
    // variable-length string, which StringCodec limits to 20 characters.
    @InstructionField(name = "mode", index = 0, maxLength = 1,fixedLength = 1, serializer = ByteCodec.class)
    public byte mode;
    @InstructionField(name = "客户序列号CSN", index = 1, maxLength = 20, serializer = StringCodec.class)
    public String data;

    public Frame(byte mode,String data) {
        this.mode=mode;
        this.data=data;
    }

    @InstructionResponse
    public static class FrameLayout extends AbstractResponse {
    }

}
