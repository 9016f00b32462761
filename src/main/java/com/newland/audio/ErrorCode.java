/*
 * Pairs an integer code with a message. The static constants use negative codes for local audio,
 * queue, communication and timeout failures. fromCode maps a status byte to a message through the
 * MESSAGES table.
 */
package com.newland.audio;

import java.util.HashMap;

public final class ErrorCode{
    
    public int code;
    public String message;
    
    public ErrorCode(int code, String message){
        this.code = code;
        this.message = message;
    }
    
    public static ErrorCode fromCode(byte code){
        // The byte is sign-extended before lookup, so values 0x80–0xFF become negative keys (for
        // example (byte)0x80 → -128) and match no entry; unmatched codes keep their value but get
        // a generic message.
        Object message = MESSAGES.get(Integer.valueOf((int) code));
        
        if(message == null){
            message = "Unkown error";
        }
        
        return new ErrorCode(code,(String) message);
    }
    
    public final static ErrorCode AUDIO_TRACK_INIT_ERROR = new ErrorCode(-1, "AudioTrack初始化错误");
    public final static ErrorCode AUDIO_TRACK_ERROR = new ErrorCode(-2, "AudioTrack错误");
    public final static ErrorCode AUDIO_RECORD_INIT_ERROR = new ErrorCode(-3, "AudioRecord初始化错误");
    public final static ErrorCode AUDIO_RECORD_ERROR = new ErrorCode(-4, "AudioRecord化错误");
    public final static ErrorCode QUEUE_OVERFLOW = new ErrorCode(-5, "队列溢出");
    public final static ErrorCode RESPONSE_TIMEOUT = new ErrorCode(-6, "响应超时");
    public final static ErrorCode COMMUNICATION_ERROR = new ErrorCode(-7, "通讯错误");
    public final static ErrorCode TIMEOUT = new ErrorCode(-8, "超时");
    
    /**
     * A raw map keyed by boxed Integer: the hex literals in the static block autobox to Integer,
     * so lookups must also use Integer keys, as fromCode does.
     */
    public final static HashMap MESSAGES = new HashMap();

    static {
        MESSAGES.put(0x00, "命令执行成功");
        MESSAGES.put(0x02, "命令CRC校验错误");
        MESSAGES.put(0x03, "命令参数错误");
        MESSAGES.put(0x04, "命令长度错误");
        MESSAGES.put(0x21, "卡数据解码错误");
        MESSAGES.put(0x31, "KSN/密钥尚未设置");
        MESSAGES.put(0x32, "KSN/密钥设置已达到允许的最大次数");
        MESSAGES.put(0x33, "内部密钥校验错误");
        MESSAGES.put(0x40, "手机认证失败");
        MESSAGES.put(0x41, "未进行双向认证");
    }
}
