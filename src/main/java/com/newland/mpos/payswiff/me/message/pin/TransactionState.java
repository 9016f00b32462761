/*
 * Builds the PIN-entry command (instruction code 26, 22) for a PIN pad and declares the reply it
 * expects. The constructor turns a working key, account data and PIN input settings into public
 * annotated fields, and the protocol layer encodes each field using its FieldInfo index, length
 * and codec. The index values differ from the declaration order: wkBody is declared second but
 * carries index 4. The reply is read into PinEntryResponse, which holds a status byte, an 8-byte
 * PIN block and a 10-byte KSN.
 */
package com.newland.mpos.payswiff.me.message.pin;

import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.util.ISOUtils;

/**
 * 密码键盘处理状态
 */
@com.newland.mtypex.protocol.InstructionInfo(code = {26, 22}, response =
        TransactionState.PinEntryResponse.class)
public class TransactionState extends com.newland.mtypex.command.AbstractCommand {

    // workingKey and account must be non-null, because every accepted branch dereferences them. An
    // account input type with no matching branch ends in a DeviceRTException with code -100.
    public TransactionState(WorkingKey workingKey, PinManageType pinManageType, AccountInputType acctinputtype,
                               String account, byte[] beAuthCode, int inputmaxlen, byte[] pinPadding, byte[] pin) {
        // Key bytes are sent only when the key is flagged as an outside working key. Otherwise
        // wkBody is an empty array, which fits because that field has no minimum length. keyIndex
        // is the same in both branches.
        if (workingKey.isUsingOutWK()) {
            this.keyIndex = workingKey.getIndex();
            this.wkBody = workingKey.getWk();
        } else {
            this.keyIndex = workingKey.getIndex();
            this.wkBody = new byte[0];
        }
        this.pinManageType = pinManageType;
        this.acctInputType = acctinputtype;
        if (acctinputtype == AccountInputType.USE_ACCOUNT) {

            // 账号明文
            this.acctSymbol = account.getBytes();
        } else if (acctinputtype == AccountInputType.USE_ACCT_HASH) {
            // 账号哈希值，以十六进制字符串传入
            this.acctSymbol = ISOUtils.hex2byte(account);
        } else if (acctinputtype == AccountInputType.UNUSE_ACCOUNT
                || acctinputtype == AccountInputType.THREE_DIMENSIONS || acctinputtype == AccountInputType.PINBLOCK) {
            // These three types still send the account string as its raw bytes rather than
            // decoding it as hex.
            this.acctSymbol = account.getBytes();
        } else {
            // A null acctinputtype fails all the equality checks above, so it also ends here.
            throw new com.newland.mtype.DeviceRTException(-100, "not support account input type!");
        }
        this.inputMaxLen = inputmaxlen;
        this.pinPadding = pinPadding;
        this.pin = pin;
    }

    @com.newland.mtypex.protocol.FieldInfo(name = "密钥索引", index = 0, maxLength = 1, minLength = 1, codec = com.newland.mpos.payswiff.me.message.codec.IntCodec.class)
    public int keyIndex;
    // Holds at most 24 bytes of key material.
    @com.newland.mtypex.protocol.FieldInfo(name = "密钥", index = 4, maxLength = 24,
            codec = com.newland.mpos.payswiff.me.message.codec.BytesCodec.class)
    public byte[] wkBody;
    @com.newland.mtypex.protocol.FieldInfo(name = "密钥类型", index = 1, maxLength = 1, minLength = 1,
            codec = PinManageTypeAdapter.class)
    public PinManageType pinManageType;
    @com.newland.mtypex.protocol.FieldInfo(name = "主账号指示位", index = 2, maxLength = 1, minLength = 1,
            codec = AccountInputTypeAdapter.class)
    public AccountInputType acctInputType;
    // Both the minimum and maximum length are 20, so the account or its hash always occupies a
    // fixed 20-byte slot. It uses right alignment and the padding value given here.
    @com.newland.mtypex.protocol.FieldInfo(name = "主账号/主账号哈希值", index = 3, maxLength = 20, minLength = 20, padding = 70, align = com.newland.mtypex.protocol.Alignment.RIGHT, codec = com.newland.mpos.payswiff.me.message.codec.BytesCodec.class)
    public byte[] acctSymbol;
    @com.newland.mtypex.protocol.FieldInfo(name = "输入密码的最大长度", index = 5, maxLength = 1, minLength = 1,
            codec = com.newland.mpos.payswiff.me.message.codec.IntCodec.class)
    public int inputMaxLen;
    // Fixed at 10 bytes with right alignment.
    @com.newland.mtypex.protocol.FieldInfo(name = "加密附加输入", index = 6, maxLength = 10, minLength = 10, align =
            com.newland.mtypex.protocol.Alignment.RIGHT, codec =
            com.newland.mpos.payswiff.me.message.codec.BytesCodec.class)
    public byte[] pinPadding;
    // Holds at most 14 bytes, with no minimum length.
    @com.newland.mtypex.protocol.FieldInfo(name = "输入密码", index = 7, maxLength = 14,
            codec = com.newland.mpos.payswiff.me.message.codec.BytesCodec.class)
    public byte[] pin;

    // Selects Message2 as the framing used for this command.
    @Override
    public com.newland.mtypex.protocol.InstructionFormat createFormat() {
        return new com.newland.mpos.payswiff.message.Message2();
    }

    // Gives the enum adapter six one-byte codes, 0 through 5, for AccountInputType.
    public static class AccountInputTypeAdapter extends com.newland.mtypex.adapter.EnumAdapter {
        public AccountInputTypeAdapter() {
            super(AccountInputType.class, new byte[][]{{0},
                    {1},
                    {2},
                    {3},
                    {4},
                    {5}
            });
        }
    }

    // Gives the enum adapter three one-byte codes, 0 through 2, for PinManageType.
    public static class PinManageTypeAdapter extends com.newland.mtypex.adapter.EnumAdapter {
        public PinManageTypeAdapter() {
            super(PinManageType.class, new byte[][]{{0},
                    {1},
                    {2}
            });
        }
    }

    // Reply fields have fixed lengths: 1 status byte, then an 8-byte encrypted PIN block, then a
    // 10-byte KSN.
    @com.newland.mtypex.protocol.ResponseInfo
    public static class PinEntryResponse extends com.newland.mtypex.protocol.AbstractResponse {

        @com.newland.mtypex.protocol.FieldInfo(name = "读卡响应状态", index = 0, maxLength = 1, minLength = 1, codec =
                com.newland.mpos.payswiff.me.message.codec.BytesCodec.class)
        public byte[] readcardstatus;
        @com.newland.mtypex.protocol.FieldInfo(name = "加密后的pinblock", index = 1, maxLength = 8, minLength = 8, codec =
                com.newland.mpos.payswiff.me.message.codec.BytesCodec.class)
        public byte[] pinblock;
        @com.newland.mtypex.protocol.FieldInfo(name = "KSN", index = 2, maxLength = 10, minLength = 10, codec =
                com.newland.mpos.payswiff.me.message.codec.BytesCodec.class)
        public byte[] ksn;

        /**
         * Each getter returns the decoded field array itself rather than a copy.
         */
        public byte[] getReadCardStatus() {
            return readcardstatus;
        }

        public byte[] getPinblock() {
            return pinblock;
        }

        public byte[] getKsn() {
            return ksn;
        }
    }


}
