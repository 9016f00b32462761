/*
 * Declares a field-less command sent under its two-byte code; its Reply type adds nothing to
 * CommandResponse except a fixed serialization UID.
 */
package com.newland.mpos.payswiff.me.message;

import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.command.BaseCommand;

@CommandEntity(code = { 0x1d, 0x08 }, response = RestartDevice.Reply.class)
public class RestartDevice extends BaseCommand{

    @ResponseEntity
    public final static class Reply extends CommandResponse {
        /**
         * 序列化版本号UID
         */
        public static final long serialVersionUID = -4351088268290398302L;

    }
}
