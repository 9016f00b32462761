/*
 * Builds a request that asks a device to show a QR code with accompanying text, and reads back a
 * one-byte result. The constructor fills the text, timeout and key mode and sets fixed layout
 * values, while the other fields keep their defaults. The command annotation names the nested
 * QrResult class as the response type.
 */
package com.newland.mpos.payswiff.me.qrcode;

import com.newland.mpos.payswiff.me.command.DefaultMessageAdapter;
import com.newland.mpos.payswiff.me.command.field.BinaryField;
import com.newland.mpos.payswiff.me.command.field.ByteField;
import com.newland.mpos.payswiff.me.command.field.IntegerField;
import com.newland.mpos.payswiff.me.command.field.StringField;
import com.newland.mtypex.request.AbstractRequest;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.spec.CommandSpec;
import com.newland.mtypex.spec.FieldSpec;
import com.newland.mtypex.spec.MessageAdapter;
import com.newland.mtypex.instruction.ResponseSpec;

/**
 * 显示二维码请求
 */
@CommandSpec(code = {-47, 9}, response = QrCodeDisplayRequest.QrResult.class)
public class QrCodeDisplayRequest extends AbstractRequest {

    // Fields carry indexes 0 through 13, each with length bounds and a codec class. One-byte
    // fields declare both minimum and maximum length as 1.
    @FieldSpec(description = "", index = 0, maxLength = 1, minLength = 1, codec = ByteField.class)
    public byte pinSystem = 0;

    /**
     * 二维码类型
     */
    @FieldSpec(description = "", index = 1, maxLength = 1, minLength = 1, codec = ByteField.class)
    public byte QRCodeType = 1;

    /**
     * 加密算法
     */
    @FieldSpec(description = "", index = 2, maxLength = 1, minLength = 1, codec = ByteField.class)
    public byte encryptAlgorithm = 0;

    /**
     * 密钥索引
     */
    @FieldSpec(description = "", index = 3, maxLength = 1, minLength = 1, codec = ByteField.class)
    public byte keyIndex = 0;


    /**
     * 密钥数据
     */
    @FieldSpec(description = "", index = 4, maxLength = 24, codec = BinaryField.class)
    public byte[] keyPayload = {0x00, 0x00};

    /**
     * 二维码信息
     */
    @FieldSpec(description = "", index = 5, maxLength = 256, codec = StringField.class)
    public String qrCodeInfo;


    /**
     * 显示信息
     */
    @FieldSpec(description = "", index = 6, maxLength = 256, codec = StringField.class)
    public String showInfo;

    /**
     * 显示位置
     */
    @FieldSpec(description = "", index = 7, maxLength = 1, minLength = 1, codec = ByteField.class)
    public byte align;

    // xPoint, yPoint, width and height each declare an exact length of 2 bytes. The constructor
    // sets each of them to a two-byte zero array so they meet that length.
    @FieldSpec(description = "", index = 8, maxLength = 2, minLength = 2, codec = BinaryField.class)
    public byte[] xPoint;

    @FieldSpec(description = "", index = 9, maxLength = 2, minLength = 2, codec = BinaryField.class)
    public byte[] yPoint;

    @FieldSpec(description = "", index = 10, maxLength = 2, minLength = 2, codec = BinaryField.class)
    public byte[] width;

    @FieldSpec(description = "", index = 11, maxLength = 2, minLength = 2, codec = BinaryField.class)
    public byte[] height;

    /**
     * 超时时间
     */
    @FieldSpec(description = "", index = 12, maxLength = 1, minLength = 1, codec = IntegerField.class)
    public int timeout;

    /**
     * 密钥模式
     */
    @FieldSpec(description = "", index = 13, maxLength = 1, minLength = 1, codec = ByteField.class)
    public byte keyMode;

    // Creates a new DefaultMessageAdapter on every call, so no adapter state is shared between
    // requests.
    @Override
    public MessageAdapter getMessageAdapter() {
        return new DefaultMessageAdapter();
    }


    // Sets align to 0x40 and zeroes position and size. pinSystem stays 0, QRCodeType stays 1,
    // encryptAlgorithm and keyIndex stay 0, and keyPayload stays two zero bytes. timeout and
    // keyMode are stored as given, without any checks.
    public QrCodeDisplayRequest(String qrCodeInfo, String showInfo, byte keyMode, int timeout) {
        this.qrCodeInfo = qrCodeInfo;
        this.showInfo = showInfo;
        this.align = 0x40;
        this.xPoint = new byte[]{0x00, 0x00};
        this.yPoint = new byte[]{0x00, 0x00};
        this.width = new byte[]{0x00, 0x00};
        this.height = new byte[]{0x00, 0x00};
        this.timeout = timeout;
        this.keyMode = keyMode;
    }


    // Holds a single one-byte field at index 0.
    @ResponseSpec
    public static class QrResult extends AbstractResponse {

        @FieldSpec(description = "", index = 0, maxLength = 1, minLength = 1, codec = ByteField.class)
        public byte showQRResult;

        /**
         * Returns the stored byte unchanged.
         */
        public byte getShowQRResult() {
            return showQRResult;
        }
    }
}
