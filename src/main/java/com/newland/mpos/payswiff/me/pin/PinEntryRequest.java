/*
 * Builds the request for instruction {0x1a, 0x19}, which asks the device for PIN entry. Its inputs
 * are a WorkingKey, a key type, an account input mode with its account text, and PIN bytes. The
 * constructor turns the working key and account text into byte fields. Because the class extends
 * HandledRequest, createHandler supplies a DefaultInstructionHandler for the exchange. The reply,
 * PinEntryResponse, decodes a one-byte read-card status, an eight-byte PIN block and a ten-byte
 * KSN, each with a getter. Two nested converters map the key-type and account-input enums to
 * one-byte codes.
 */
package com.newland.mpos.payswiff.me.pin;

import com.newland.mpos.payswiff.me.command.DefaultInstructionHandler;
import com.newland.mpos.payswiff.me.message.codec.BytesCodec;
import com.newland.mpos.payswiff.me.message.codec.IntCodec;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.convert.EnumConverter;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.message.Instruction;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.message.InstructionHandler;
import com.newland.mtypex.instruction.InstructionResponse;
import com.newland.mtypex.request.HandledRequest;

@Instruction(code = {0x1a, 0x19}, responseClass = PinEntryRequest.PinEntryResponse.class)
public class PinEntryRequest extends HandledRequest {
    //-----------------------------------
    // 密钥索引
    //-----------------------------------
    @InstructionField(name = "密钥索引", index = 0,maxLen=1,fixedLen=1, codec = IntCodec.class)
    public int keyIndex;
    //-----------------------------------
    // 密钥类型
    //-----------------------------------
    @InstructionField(name = "密钥类型", index = 1,maxLen=1,fixedLen=1, codec = PinManageTypeConverter.class)
    public PinManageType pinManageType;

    //-----------------------------------
    // 主账号指示位
    //-----------------------------------
    @InstructionField(name = "主账号指示位", index = 2,maxLen=1,fixedLen=1, codec = AccountInputTypeConverter.class)
    public AccountInputType acctInputType;
    //-----------------------------------
    // 主账号/主账号哈希值
    //-----------------------------------
    @InstructionField(name = "主账号/主账号哈希值", index = 3,maxLen=20, codec = BytesCodec.class)
    public byte[] acctSymbol;
    //-----------------------------------
    // 密钥
    //-----------------------------------
    @InstructionField(name = "密钥", index = 4,maxLen=24, codec = BytesCodec.class)
    public byte[] wkBody;
    //-----------------------------------
    // 输入密码
    //-----------------------------------
    @InstructionField(name = "输入密码", index = 5,maxLen=14, codec = BytesCodec.class)
    public byte[] pin;

    // wk must not be null, because keyIndex is read from it on the first line.
    public PinEntryRequest(WorkingKey wk, PinManageType pinManageType, AccountInputType acctInputType, String acctSymbol, byte[] pin) {
        this.keyIndex = wk.getIndex();
        // When isUsingOutWK is false, an empty array is stored instead of the key bytes. When it
        // is true, the key may be up to 24 bytes under the field's maxLen.
        this.wkBody = wk.isUsingOutWK() ? wk.getWk() : new byte[0];
        this.pinManageType = pinManageType;
        this.acctInputType = acctInputType;
        // This chain picks how acctSymbol becomes bytes. A null acctInputType fails every == test
        // and ends in the DeviceRTException. In every accepted branch a null acctSymbol throws
        // NullPointerException. The result is limited to 20 bytes by maxLen.
        if (acctInputType == AccountInputType.USE_ACCOUNT) {
            // String.getBytes() with no argument encodes using the platform default charset.
            this.acctSymbol = acctSymbol.getBytes();
        } else if (acctInputType == AccountInputType.USE_ACCT_HASH) {
            // The hash mode passes the string through ISOUtils.hex2byte rather than getBytes, so
            // its bytes differ from the plain-text modes.
            this.acctSymbol = ISOUtils.hex2byte(acctSymbol);
        } else if (acctInputType == AccountInputType.UNUSE_ACCOUNT
                || acctInputType == AccountInputType.THREE_DIMENSIONS
                || acctInputType == AccountInputType.PINBLOCK) {
            // These three modes store the raw string bytes, the same as USE_ACCOUNT.
            this.acctSymbol = acctSymbol.getBytes();
        } else {
            // Any mode not listed above is rejected with error code -100 before pin is assigned.
            throw new DeviceRTException(-100, "not support account input type!");
        }
        // The PIN bytes are stored as given, with maxLen=14 on the field.
        this.pin = pin;
    }

    @Override
    public InstructionHandler createHandler() {
        // Each call returns a new handler, so no handler state is shared between requests.
        return new DefaultInstructionHandler();
    }

    @InstructionResponse
    public static class PinEntryResponse extends AbstractResponse {
        //-----------------------------------
        // 读卡响应状态
        //-----------------------------------
        @InstructionField(name = "读卡响应状态", index = 0, maxLen = 1, fixedLen = 1, codec = BytesCodec.class)
        public byte[] readcardstatus;
        //-----------------------------------
        // 加密后的pinblock
        //-----------------------------------
        @InstructionField(name = "加密后的pinblock", index = 1, maxLen = 8, fixedLen = 8, codec = BytesCodec.class)
        public byte[] pinblock;
        
        @InstructionField(name = "KSN", index = 2, maxLen = 10, fixedLen = 10, codec = BytesCodec.class)
        public byte[] ksn;

		public byte[] getReadCardStatus() {
			return readcardstatus;
		}

		public byte[] getPinBlock() {
			return pinblock;
		}

		public byte[] getKsn() {
			return ksn;
		}		
    }

    // The account-input table has seven one-byte entries for the fixedLen=1 field.
    public static class AccountInputTypeConverter extends EnumConverter {
        public AccountInputTypeConverter() {
            super(AccountInputType.class, new byte[][]{
                    new byte[]{0x00},
                    new byte[]{0x01},
                    new byte[]{0x02},
                    new byte[]{0x03},
                    new byte[]{0x04},
                    new byte[]{0x05},
                    new byte[]{0x06},
            });
        }
    }

    // The key-type table has three one-byte entries for the fixedLen=1 field.
    public static class PinManageTypeConverter extends EnumConverter {
        public PinManageTypeConverter() {
            super(PinManageType.class, new byte[][]{
                    new byte[]{0x00},
                    new byte[]{0x01},
                    new byte[]{0x02},
            });
        }
    }
}
