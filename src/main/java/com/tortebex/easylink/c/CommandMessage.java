/*
 * Pairs one command sent to the terminal with the answer it gets back. The request is two bytes,
 * type then id, taken from the constructor. setResponseData stores the answer and reads the result
 * code from bytes 2 and 3; until it does, getResultCode gives NO_RESULT.
 */
package com.tortebex.easylink.c;

/**
 * One command to the terminal and its answer. The request is the command type and id; an answer
 * starts with them too, then carries the 2-byte big-endian result code (0 = done).
 */
public class CommandMessage {
    /** Result code of a message that got no answer. */
    public static final int NO_RESULT = -1;

    private byte[] requestData;
    private byte[] responseData;
    private int resultCode = NO_RESULT;

    public CommandMessage() {
    }

    public CommandMessage(byte commandType, byte commandId) {
        // The two-byte order, type then id, matches the start of an answer, so answer byte 0 and
        // byte 1 echo these.
        this.requestData = new byte[] {commandType, commandId};
    }

    public byte[] getRequestData() {
        return requestData;
    }

    /** Keeps the answer and takes the result code it carries. */
    public void setResponseData(byte[] responseData) {
        this.responseData = responseData;
        // An answer shorter than four bytes leaves the earlier code in place; for example, {01,
        // 01, 01, 02} gives (0x01 << 8) | 0x02 = 258.
        if (responseData != null && responseData.length >= 4) {
            this.resultCode = ((responseData[2] & 0xFF) << 8) | (responseData[3] & 0xFF);
        }
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
