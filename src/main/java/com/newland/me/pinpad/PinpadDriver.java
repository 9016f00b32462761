/*
 * Drives an external PIN pad in one of two ways, chosen by pinpadType: for PP60, operations are
 * wrapped in request objects and run through the inherited execute call, while for SP10 the class
 * builds byte commands itself and exchanges them over serialPort. On the SP10 path, a command goes
 * out through transceiveFrame and its status reply is collected with transceiveWithRetry. Results
 * longer than a status byte come back through a length query and then a fetch of letter-encoded
 * text, which fromHexLetters packs into bytes. PIN-entry and data-encryption working keys are
 * stored as hex text in a per-package properties file and installed just before use, while MAC
 * keys are installed at once. The active* fields cache the last activated key so that repeated
 * activations skip the serial exchange, and operations that change keys reset them to -1.
 */
package com.newland.me.pinpad;

import android.content.Context;

import com.newland.me.SupportMSDAlgorithm;
import com.newland.me.security.DecryptRequest;
import com.newland.me.security.EncryptRequest;
import com.newland.me.security.MacRequest;
import com.newland.me.security.MainKeyLoad;
import com.newland.me.security.PinInputRequest;
import com.newland.me.security.PinTransmit;
import com.newland.me.security.SerialConfig;
import com.newland.me.security.WorkingKeyLoad;
import com.newland.me.module.serial.SerialPort2;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.externalPin.BaudrateType;
import com.newland.mtype.module.common.externalPin.DataBitType;
import com.newland.mtype.module.common.externalPin.ExtTransResult;
import com.newland.mtype.module.common.externalPin.ExternalPinInput;
import com.newland.mtype.module.common.externalPin.ExternalPinpadType;
import com.newland.mtype.module.common.externalPin.OddEvenCheckType;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.EncryptAlgorithm;
import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.StopBitType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.swiper.MSDAlgorithm;
import com.newland.mtype.util.Dump;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.BaseModule;
import com.newland.mtypex.CommandSupport;
import com.newland.mtypex.DeviceContext;
import com.newland.mtypex.command.CommandFuture;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * Implements ExternalPinInput on top of BaseModule; because pinpadType starts as PP60, callers
 * must select SP10 through setPinpadType before any method takes its SP10 branch.
 */
public class PinpadDriver extends BaseModule implements ExternalPinInput {
    /**
     * Frame delimiters: every frame built here starts with STX and ends with ETX, and both readers
     * discard incoming bytes until they see STX.
     */
    public static final byte STX = 0x02;
    public static final byte ETX = 0x03;

    /**
     * Return code in a PP60 PIN-input result that is turned into an empty PinInputEvent instead of
     * one carrying PIN data.
     */
    public static final int USER_CANCEL_CODE = 6;

    /**
     * Relative directory for the key properties file; loadProperty and saveProperty append the app
     * package name plus .properties, so each package keeps its own file of stored keys.
     */
    public static final String PARAMETER_DIR = "data"+ File.separator + "share" + File.separator + "ParameterFile"+ File.separator;

    /**工作密钥用途*/
    public static int MAC_KEY_SLOT=0x01;
    /**
     * Usage value passed as keyUse: sendDataCommand installs the stored data-encryption key only
     * for this value, while MAC_KEY_SLOT above is used for MAC blocks whose key loadWorkingKey
     * installs directly.
     */
    public static int DEFAULT_KEY_SLOT=0x00;
    /**连接方式*/
    public int connectionType;

    /**波特率*/
    public int baudRate = 115200;
    /**串口配置*/
    public String serialConfig = "";

    /**
     * Supplies the package name that names the properties file; only the two-argument constructor
     * sets it.
     */
    public Context context;
    /**串口对象*/
    public SerialPort2 serialPort;
    /***密码键盘类型*/
    public ExternalPinpadType pinpadType = ExternalPinpadType.PP60;

    public DeviceLogger logger = DeviceLoggerFactory.getLogger(PinpadDriver.class);

    /**
     * Key algorithm value used by the EncryptType overload of encrypt; 0x31 is the value other
     * methods pair with the non-SM4 property entries.
     */
    public int PIN_ALGORITHM = 0X31;

    /**当前等待中的PIN输入请求*/
    public PinInputRequest pendingRequest;
    /**
     * The three active* fields plus activeWorkingKeyType cache the last activated or installed
     * key; -1 and null mean nothing is cached, and methods that change keys reset them so that the
     * next activation is actually sent.
     */
    public int activeKeyIndex=-1;  //当前激活的工作密钥index
    public int activeKeyType=-1;  //当前激活的工作密钥type
    public int activeKeyUsage=-1; //当前激活的工作密钥usage
    public WorkingKeyType activeWorkingKeyType=null;  //当前安装的工作密钥类型

    /**
     * Leaves context and serialPort null, so the SP10 paths, which need both, require the other
     * constructor; PP60 operations that go only through execute work with either.
     */
    public PinpadDriver(DeviceContext deviceContext) {
        super(deviceContext);
    }

    public PinpadDriver(DeviceContext deviceContext,Context context) {
        super(deviceContext);
        this.context=context;
        serialPort = new SerialPort2(deviceContext,this.context);
    }

    //校验和
    public static final byte xorChecksum(byte[] data, int start, int end) {
        byte result = data[start];

        // The pre-increment means data[start] is not XORed with itself; the loop starts at the
        // next element and stops after end.
        while (++start <= end) {
            result = (byte) ((result ^ data[start]) & 0xFF);
        }

        return result;
    }

    //读取文档文件中的密钥
    private String loadProperty(String wkType) {
        logger.debug("wkType:" + wkType+ "context:"+ context.getPackageName());
        File f = new File(PARAMETER_DIR ,context.getPackageName() + ".properties");
        Properties properties = new Properties();

        try {
            BufferedInputStream bufferedInputStream;
            FileInputStream inputStream= new FileInputStream(f);
            bufferedInputStream = new BufferedInputStream(inputStream);
            properties.load(bufferedInputStream);
            String pininputType= properties.getProperty(wkType);
            // Only whether the entry exists is logged, never the key text.
            logger.debug("wkType:" + wkType + "value:" + (pininputType == null ? "null" : "***"));
            bufferedInputStream.close();
            return pininputType;
        } catch (IOException e) {
            e.printStackTrace();
            logger.error(e.getMessage());
            return null;
        }
    }

    /**
     * Loads the current properties, sets one entry and rewrites the file, so other stored keys
     * survive; returns false on any IOException.
     */
    private boolean saveProperty(String wkType,String wkData) {
        try {
            logger.debug("wkType:" + wkType + "value:" + "***" + "context:" + context.getPackageName());
            File f= new File(PARAMETER_DIR ,context.getPackageName() + ".properties");
            // On first use, creates the parent directories and an empty file, opening the
            // directory bits to all users before creating the file.
            if(!f.exists()) {
                f.getParentFile().mkdirs();
                f.getParentFile().setWritable(true, false);
                f.getParentFile().setReadable(true, false);
                f.getParentFile().setExecutable(true, false);
                f.createNewFile();
            }
            // Each call narrows the file to owner read and write with no execute; the all-users
            // bits are cleared first because setReadable and setWritable with ownerOnly true
            // change only the owner bit.
            f.setReadable(false, false);
            f.setReadable(true, true);
            f.setWritable(false, false);
            f.setWritable(true, true);
            f.setExecutable(false, false);
            Properties properties = new Properties();
            // The file is fully loaded before the FileOutputStream is opened, because opening that
            // stream truncates the file and would otherwise wipe the stored entries.
            FileInputStream s = new FileInputStream(f);
            properties.load(s);
            FileOutputStream fos = new FileOutputStream(f);
            properties.setProperty(wkType, wkData);
            properties.store(fos, "Update "+wkType + " data");
            s.close();
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            logger.error(e.getMessage());
            return false;
        }
    }

    //整型转2字节byte数组
    public static final byte[] intToTwoBytes(int value) {
        // Big-endian low 16 bits, e.g. 300 gives {0x01, 0x2C}; any higher bits are dropped.
        return new byte[] { (byte) ((value >> 8) & 0xFF), (byte) (value & 0xFF), };
    }

    //补0至8字节的整数倍
    private byte[] padTo8Bytes(byte[] source){
        if(source==null){
            return null;
        }
        try{
            int mod = source.length%8;
            byte[] srctemp = null;
            if(mod!=0){
                srctemp = new byte[source.length+(8-mod)];
                System.arraycopy(source, 0, srctemp, 0, source.length);
                for (int i = 0; i < 8 - mod; i++) {
                    srctemp[source.length + i] = ISOUtils.hex2byte("00")[0];
                }
                source = srctemp;
            }
        }
        catch (Exception e){
            e.printStackTrace();
            logger.error(""+e);
            return null;
        }
        return  source;
    }

    //补0至16字节的整数倍
    private byte[] padTo16Bytes(byte[] source){
        if(source==null){
            return null;
        }
        try{
            int mod = source.length%16;
            byte[] srctemp = null;
            if(mod!=0){
                srctemp = new byte[source.length+(16-mod)];
                System.arraycopy(source, 0, srctemp, 0, source.length);
                for (int i = 0; i < 16 - mod; i++) {
                    srctemp[source.length + i] = ISOUtils.hex2byte("00")[0];
                }
                source = srctemp;
            }
        }
        catch (Exception e){
            e.printStackTrace();
            logger.error(""+e);
            return null;
        }
        return  source;
    }

    //密码键盘串口发送接收函数，包括校验和计算帧头帧尾添加
    private byte[] transceiveFrame(byte[] body) {
        byte[] rsp = null;

        serialPort.open();
        // When connectionType is 2, the settings were applied once in pinPadPortInit; for other
        // connections, baudRate and serialConfig are applied again on every exchange.
        if (connectionType != 2) {
            serialPort.setconfig(baudRate, 0, serialConfig.getBytes());
        }

        logger.debug("data:"+ISOUtils.hexString(body));

        byte[] output = buildFrame(body);

        logger.debug("send:"+ISOUtils.hexString(output));

        // Clearing input before writing keeps leftover bytes from an earlier reply from being
        // parsed as this reply.
        serialPort.clearInputBuffer(new byte[]{0});

        serialPort.write(output, output.length, 0);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // count goes up after every single-byte read and is tested before the byte is looked at,
        // so at most three bytes are examined for STX before the method gives up with null.
        int count=0;
        // 读取响应
        while (true) {
            byte[] nextbytes = new byte[1];
            int readed = serialPort.read(nextbytes, 1, 1);
            count++;
            if(count>3){
                logger.debug("read timeout");
                break;
            }


            // Anything other than exactly one STX byte, including a failed read, is skipped
            // without being stored.
            if (readed < 0 || readed != 1 || nextbytes[0] != STX) {
                continue;
            }

            try {
                bos.write(nextbytes);
            } catch (IOException e) {
                logger.error("bos write excetion", e);
                break;
            }

            byte[] header = new byte[2];
            readed = serialPort.read(header, 2, 3);

            if (readed != 2) {
                break;
            }

            try {
                bos.write(header);
            } catch (IOException e) {
                logger.error("bos write excetion", e);
                break;
            }

            // The two header bytes are the big-endian payload length; one more byte, the trailing
            // ETX, is read after the payload.
            int remainingFrameBytes = ((header[0] & 0xFF) << 8) + (header[1] & 0xFF);

            int post=0;
            int partialReadLen;
            // Reads the payload plus ETX in chunks of at most 1024 bytes; for a length of 2000 it
            // reads 1024 bytes, then 977, and stops once post reaches 2048.
            do {
                //remainingFrameBytes + 1 for ETX
                partialReadLen = remainingFrameBytes + 1 - post;
                if (partialReadLen >= 1024){
                    partialReadLen = 1024;
                }

                byte[] nextFrame = new byte[partialReadLen];
                readed = serialPort.read(nextFrame, partialReadLen, 3);
                // One short chunk abandons the whole exchange instead of retrying, and the port is
                // closed before returning.
                if (readed != partialReadLen) {
                    serialPort.close();
                    return null;
                }

                try {
                    bos.write(nextFrame);
                } catch (IOException e) {
                    logger.error("bos write excetion", e);
                    serialPort.close();
                    return null;
                }
                post += 1024;
            } while (post < remainingFrameBytes + 1);


            byte[] frame = bos.toByteArray();

            if (frame == null) {
                serialPort.close();
                return null;
            }

            logger.debug("recv:"+ISOUtils.hexString(frame));

            // The buffer always begins with the STX just read, so nextStx is 0 here and bodyPos is
            // 3.
            int nextStx = 0;
            for (nextStx = 0; nextStx < frame.length; nextStx++) {
                if (frame[nextStx] == STX) {
                    break;
                }
            }

            int bodyPos = nextStx + 2 + 1;
            if (bodyPos > frame.length) {
                serialPort.close();
                return null;
            }


            // The length is read again from the assembled buffer; the check requires room for STX,
            // two length bytes, the payload and ETX, e.g. a length of 5 needs at least 9 bytes.
            int responseLength = ((frame[nextStx + 1] & 0xFF) << 8)
                    + (frame[bodyPos - 1] & 0xFF);
            if (bodyPos - 1 + responseLength + 1 + 1 > frame.length) {
                serialPort.close();
                return null;
            }

            rsp = new byte[responseLength];
            System.arraycopy(frame, bodyPos, rsp, 0, responseLength);
            serialPort.close();
            return rsp;
        }

        serialPort.close();
        return null;
    }



    //密码键盘PIN串口发送接收函数，包括帧头帧尾添加，读取超时抛出ProcessTimeoutException
    private byte[] transceiveWithRetry(byte[] body,int timeout) {
        byte[] rsp = null;

        serialPort.open();
        if (connectionType != 2) {
            serialPort.setconfig(baudRate, 0, serialConfig.getBytes());
        }

        byte[] frame;

        // Frame size is the body plus five bytes: for a 6-byte body, STX is at 0, length 0x0006 at
        // 1-2, the body at 3-8, the checksum at 9 and ETX at 10.
        frame = new byte[body.length  + 1 + 2  + 1 + 1];
        frame[0] = STX;

        System.arraycopy(intToTwoBytes(body.length), 0, frame, 1, 2);
        System.arraycopy(body, 0, frame, 3, body.length);

        // The checksum covers the body bytes only, not the length header.
        byte   xorValue = xorChecksum(body, 0, body.length -1 );

        logger.debug("" + (body==null?"null":ISOUtils.hexString(body)));

        frame[body.length + 3] = xorValue;

        frame[body.length + 3 + 1] = ETX;

        logger.debug("send:"+ISOUtils.hexString(frame));

        serialPort.clearInputBuffer(new byte[]{0});

        serialPort.write(frame, frame.length, 0);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // 读取响应
        int count=0;
        logger.debug("count:"+count);
        while (true) {
            byte[] nextbytes = new byte[1];
            int readed = serialPort.read(nextbytes, 1, 1);
            count++;
            logger.debug("count:"+count);
            // With a timeout of 3, three bytes are examined, and the fourth read trips this check.
            if(count>timeout){
                logger.debug("read timeout");
                break;
            }

            if (readed < 0 || readed != 1 || nextbytes[0] != STX) {
                continue;
            }

            try {
                bos.write(nextbytes);
            } catch (IOException e) {
                logger.error("bos write excetion", e);
                serialPort.close();
                return null;
            }

            byte[] header = new byte[2];
            readed = serialPort.read(header, 2, timeout);

            if (readed != 2) {
                serialPort.close();
                return null;
            }

            try {
                bos.write(header);
            } catch (IOException e) {
                logger.error("bos write excetion", e);
                serialPort.close();
                return null;
            }

            int remainingFrameBytes = ((header[0] & 0xFF) << 8) + (header[1] & 0xFF);

            int post=0;
            int partialReadLen;
            do {
                //remainingFrameBytes + 1 for ETX
                partialReadLen = remainingFrameBytes + 1 - post;
                if (partialReadLen >= 1024){
                    partialReadLen = 1024;
                }

                byte[] nextFrame = new byte[partialReadLen];
                readed = serialPort.read(nextFrame, partialReadLen, timeout);
                if (readed != partialReadLen) {
                    serialPort.close();
                    return null;
                }

                try {
                    bos.write(nextFrame);
                } catch (IOException e) {
                    logger.error("bos write excetion", e);
                    serialPort.close();
                    return null;
                }
                post += 1024;
            } while (post < remainingFrameBytes + 1);

            byte[] frames = bos.toByteArray();

            if (frames == null) {
                serialPort.close();
                return null;
            }

            logger.debug("recv:"+ISOUtils.hexString(frames)+""+frames.length);

            int nextStx = 0;
            for (nextStx = 0; nextStx < frames.length; nextStx++) {
                if (frames[nextStx] == STX) {
                    break;
                }
            }

            int bodyPos = nextStx + 2 + 1;
            if (bodyPos > frames.length) {
                serialPort.close();
                return null;
            }

            int responseLength = ((frames[nextStx + 1] & 0xFF) << 8)
                    + (frames[bodyPos - 1] & 0xFF);
            if (bodyPos - 1 + responseLength + 1 + 1 > frames.length) {
                serialPort.close();
                return null;
            }

            rsp = new byte[responseLength];
            System.arraycopy(frames, bodyPos, rsp, 0, responseLength);

            serialPort.close();
            return rsp;
        }

        // Reached only through the scan limit, so callers see either this exception for a missing
        // reply or null for a broken one.
        serialPort.close();
        throw new ProcessTimeoutException("读串口数据超时");
    }


    //组装密码键盘非PIN指令帧，包括帧头帧尾及校验和
    private byte[] buildFrame(byte[] body) {
        byte[] data = new byte[body.length + 3 + 1 + 2  + 1 + 1];
        data[0] = STX;

        System.arraycopy(intToTwoBytes(body.length +3), 0, data, 1, 2);
        System.arraycopy(new byte[]{},0,data,3,3);
        System.arraycopy(body, 0, data, 3+3, body.length);

        // The checksum buffer mirrors frame bytes 3 onward, so the XOR covers exactly what follows
        // the length field.
        byte[] xorDatas = new byte[body.length+3];
        System.arraycopy(new byte[]{},0,xorDatas,0,3);
        System.arraycopy(body, 0, xorDatas,3, body.length);

        byte   xorValue = xorChecksum(xorDatas, 0, xorDatas.length -1 );
        logger.debug("" + ISOUtils.hexString(xorDatas));

        data[body.length + 3 + 3] = xorValue;
        data[body.length + 3 + 3 + 1] = ETX;

        return data;
    }

    /**
     * Runs a full SP10 PIN entry and reports the outcome through listener: it installs the stored
     * PIN key, activates it, sets the length range, sends the card digits, then polls for the
     * result and fetches the encrypted PIN. Each failing step sends one error event and returns.
     */
    public void startSp10PinInput(int keyAlgorithm, int minLength, int maxLength, int workingKeySlot, String cardNo, int timeout, DeviceEventListener<PinInputEvent> listener)
    {
        //激活工作密钥
        activateWorkingKey(keyAlgorithm, workingKeySlot, DEFAULT_KEY_SLOT);
        String pinBykeyIndex;
        String wkType;
        // keyAlgorithm 0x31 selects the PININPUT entry and any other value the PININPUT_SM4 entry,
        // matching the names under which the SP10 branch of loadWorkingKey saves PIN keys.
        wkType=(keyAlgorithm==0x31?"PININPUT":"PININPUT_SM4");
        pinBykeyIndex = loadProperty(wkType);
        // A missing or empty stored key ends the entry with an error event, so loadWorkingKey must
        // have saved a PIN key for this algorithm first.
        if(pinBykeyIndex==null||pinBykeyIndex.length()==0)
        {
            listener.onEvent(new PinInputEvent(new DeviceInvokeException("")), null);
            return;
        }
        if(!loadWorkingKeyData(keyAlgorithm,workingKeySlot, DEFAULT_KEY_SLOT, ISOUtils.hex2byte(pinBykeyIndex),WorkingKeyType.PININPUT))
        {
            listener.onEvent(new PinInputEvent(new DeviceInvokeException("")), null);
            return;
        }

        // The cache is cleared after installing because loadWorkingKeyData records the same
        // triple, which would make the activation below return true without sending anything.
        activeKeyIndex=-1; //清除pin密钥缓存
        activeKeyType=-1;
        activeKeyUsage=-1;
        this.activeWorkingKeyType=null;

        //密码键盘激活进入密码输入模式
        boolean activeRsp = activateWorkingKey(keyAlgorithm, workingKeySlot, DEFAULT_KEY_SLOT);
        // Both steps run before either result is checked, so the length range is sent even when
        // activation failed.
        boolean setRsp = setPinLengthRange(minLength, maxLength);

        if(!activeRsp){
            listener.onEvent(new PinInputEvent(new DeviceInvokeException("激活工作密钥失败")), null);
            return;
        }

        if(!setRsp){
            listener.onEvent(new PinInputEvent(new DeviceInvokeException("设置密码长度失败")), null);
            return;
        }

        // Slot indexes run from 0 to 167, the same bound that the public SP10 entry points
        // enforce.
        if(workingKeySlot<0||workingKeySlot>167){
            listener.onEvent(new PinInputEvent(new DeviceInvokeException("主密钥索引不在0-167范围内")), null);
            return;
        }

        // A missing card number becomes sixteen zero digits, so the slice below always has 12
        // digits to take.
        if (cardNo == null||"".equals(cardNo)) {
            logger.debug("不带主账号加密");
            cardNo = "0000000000000000";
        }else {
            // Shorter numbers are right-padded with '0' to 16 digits, e.g. 12345 becomes
            // 1234500000000000.
            if (cardNo.length() < 16)
            {
                int len = 16 - cardNo.length();
                for (int i = 0; i <len; i++)
                {
                    cardNo += "0";
                }
            }
        }

        logger.debug("完整的的卡号长度："+cardNo.length());
        //从右数第二位1到右数12位，不足16位右补"0"，
        cardNo = cardNo.substring(cardNo.length()-13,cardNo.length()-1);
        logger.debug("截取后的卡号："+cardNo.getBytes().length);

        // 17-byte command: three leading command bytes, the 12 ASCII digits at offsets 3-14, then
        // CR LF.
        byte[] data=new byte[17];
        data[0]=0x1B;
        data[1]=0x58;
        data[2]=0x30;
        System.arraycopy(cardNo.getBytes(),0,data,3,12);
        data[15]=0x0D;
        data[16]=0x0A;

        {
            byte[] rsp=transceiveFrame(data);
            if (rsp == null){
                listener.onEvent(new PinInputEvent(new DeviceInvokeException("")), null);
                return;
            }
        }

        // Status poll: two command bytes, the timeout as two big-endian bytes, then 00 01; the
        // same layout is reused below with bytes 4-5 replaced by the PIN length to fetch the PIN.
        byte[] data1 = new byte[6];

        data1[0] = (byte) 0xC0;
        data1[1] = 0x02;

        byte[] timeouts = intToTwoBytes(timeout);
        System.arraycopy(timeouts, 0, data1, 2, 2);

        data1[4] = 0x00;
        data1[5] = 0x01;

        try {
            // The caller's timeout also bounds the STX scan here, so an entry that takes too long
            // surfaces as ProcessTimeoutException in the catch below.
            byte[] result =transceiveWithRetry(data1,timeout);
            logger.debug("" + (result==null?"null":ISOUtils.hexString(result)));
            //取响应帧的最后一个字节判断结果：0x55
            if (Arrays.equals(new byte[]{result[result.length - 1]}, new byte[]{0x55})) {
                logger.debug("");
                listener.onEvent(new PinInputEvent(), null);
                return;
            }
            //取响应帧的最后一个字节判断结果：0x56
            else if (Arrays.equals(new byte[]{result[result.length - 1]}, new byte[]{0x56})) {
                logger.debug("");
                PinInputEvent pinInputEvent = new PinInputEvent(0,null,null);
                listener.onEvent(pinInputEvent, null);
                return;
            }
            else if (Arrays.equals(new byte[]{result[result.length - 1]}, new byte[]{0x02})) {
                logger.debug("");
                byte[] data2= new byte[6];
                data2[0] = (byte) 0xC0;
                data2[1] = 0x02;
                System.arraycopy(timeouts, 0, data2, 2, 2);
                data2[4] = 0x00;
                data2[5] = 0x01;

                byte[] pinLengthBody = transceiveWithRetry(data2,3);
                byte pinLength = pinLengthBody[pinLengthBody.length - 1];

                logger.debug(""+pinLength);
                byte[] rspData = intToTwoBytes(pinLength);

                byte[] ECData = new byte[6];

                ECData[0] = (byte) 0xC0;
                ECData[1] = 0x02;
                System.arraycopy(timeouts, 0, ECData, 2, 2);
                System.arraycopy(rspData, 0, ECData, 4, 2);

                byte[] pinBody = transceiveWithRetry(ECData,3);
                logger.debug("" + (pinBody==null?"null":ISOUtils.hexString(pinBody)));
                // The last pinLength bytes are letters that fromHexLetters packs two to a byte, so
                // a length of 16 yields 8 bytes of encrypted PIN; the event still reports the
                // letter count as its length.
                byte[] realPinBody = new byte[pinLength];
                System.arraycopy(pinBody,pinBody.length-pinLength,realPinBody,0,pinLength);
                PinInputEvent pinInputEvent = new PinInputEvent(pinLength,fromHexLetters(realPinBody, pinLength),null);
                listener.onEvent(pinInputEvent,null);
                logger.debug("加密后的密码："+(fromHexLetters(realPinBody, pinLength) == null ?"null":ISOUtils.hexString(fromHexLetters(realPinBody, pinLength))));
                return;
            }
            else {
                PinInputEvent pinInputEvent = new PinInputEvent(new DeviceInvokeException(""));
                listener.onEvent(pinInputEvent, null);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getCause();
            // fillInStackTrace returns the same exception object, so the check below tests the
            // type of the caught exception itself.
            Throwable exception = e.fillInStackTrace();
            // A timeout resets the pad twice before reporting; other failures reset it once and
            // report the exception text.
            if (exception instanceof ProcessTimeoutException){
                resetPinpad();
                resetPinpad();
                listener.onEvent(new PinInputEvent(new ProcessTimeoutException("")), null);
                return;
            }else {
                resetPinpad();
                listener.onEvent(new PinInputEvent(new DeviceInvokeException(e+"")), null);
                return;
            }
        }
    }

    //复位密码键盘
    public boolean resetPinpad()
    {
        // Sends an empty-bodied frame and then collects the status with transceiveWithRetry.
        // Returns true only when the status reply ends in 0xAA, and false on a null frame reply or
        // any other last byte; a scan timeout in the second step propagates as
        // ProcessTimeoutException.
        logger.debug("");
        //发送数据，发送帧头帧尾，代表复位密码键盘
        byte[] data = new byte[] {};
        byte[] rsp=transceiveFrame(data);
        if (rsp == null)
        {
            logger.error("");
            return false;
        }

        // 发送数据，不再发送帧头帧尾，获取复位结果
        byte[] result = transceiveWithRetry(new byte[]{},3);

        //取响应帧的最后一个字节，如果是0xAA，返回复位密码键盘成功
        if (result != null && Arrays.equals(new byte[]{result[result.length - 1]}, new byte[]{(byte) 0xAA})) {
            logger.debug("复位密码键盘成功"+ISOUtils.hexString(result));
            return true;
        }
        logger.debug(""+(result==null?"null":ISOUtils.hexString(result)));
        return false;
    }

    //设置密码键盘选项
    public boolean setPinpadOption(int option)
    {
        byte[] data;

        // A negative option sends an empty body; otherwise the option is cast to one byte and sent
        // as two letters, e.g. 5 becomes AF, followed by CR LF. Success again means a status reply
        // ending in 0xAA.
        if (option < 0) {
            data = new byte[]{};
        }
        else {
            data = new byte[6];
            data[0] = (byte) 0x1B;
            data[1] = 'R';

            // Only the low 8 bits of option survive the cast, so 261 is sent the same way as 5.
            byte[] options = toHexLetters(new byte[]{(byte) option}, 1);
            System.arraycopy(options, 0, data, 2, 2);
            data[4] = (byte) '\r';
            data[5] = (byte) '\n';
        }
        byte[] rsp=transceiveFrame(data);
        if (rsp == null)
        {
            logger.error("");
            return false;
        }

        // 发送数据，不再发送帧头帧尾，获取选项设置结果
        byte[] result = transceiveWithRetry(new byte[]{},3);

        //取响应帧的最后一个字节，如果是0xAA，返回选项设置成功
        if (result != null && Arrays.equals(new byte[]{result[result.length - 1]}, new byte[]{(byte) 0xAA})) {
            logger.debug("");
            return true;
        }
        logger.debug(""+(result==null?"null":ISOUtils.hexString(result)));
        return false;
    }

    //设置密码键盘密码长度范围
    public boolean setPinLengthRange(int minLenth, int maxLenth){

        // Sends the maximum and then the minimum as two separate commands, each confirmed by a
        // status reply ending in 0xAA; a failure on the maximum returns before the minimum is
        // sent. Rejects a maximum not greater than the minimum and a minimum outside 0-30, so (4,
        // 12) passes and (6, 6) does not.
        if(maxLenth<=minLenth
                || minLenth<0
                || minLenth>30
                || minLenth<0
                || minLenth>30) {
            logger.debug("");
            return false;
        }
        byte[] data;

        data = new byte[5];
        byte[] options = new byte[]{};
        System.arraycopy(options,0,data,0,2);
        // The length sits at offset 2 as a single byte.
        data[2] = (byte) maxLenth;
        System.arraycopy(options,0,data,3,2);
        byte[] rsp=transceiveFrame(data);
        if (rsp == null)
        {
            logger.error("");
            return false;
        }

        // 最大长度发送结果
        byte[] maxRsp = transceiveWithRetry(options,3);
        //取响应帧的最后一个字节，如果是0xAA，返回设置成功
        if (maxRsp != null && Arrays.equals(new byte[]{(byte) maxRsp[maxRsp.length - 1]}, new byte[]{(byte) 0xAA})) {
            logger.debug("设置最大密码长度成功");

        }else {
            logger.debug("设置最大密码长失败，结果"+ (maxRsp==null?"null":ISOUtils.hexString(maxRsp)));
            return false;
        }
        // 发送指令设置最小密码长度
        options = new byte[]{};
        data = new byte[5];
        System.arraycopy(options,0,data,0,2);
        data[2] = (byte) minLenth;
        System.arraycopy(options,0,data,3,2);
        rsp=transceiveFrame(data);
        if (rsp == null)
        {
            logger.error("");
            return false;
        }

        // 最小长度发送结果
        maxRsp = transceiveWithRetry(options,3);
        //取响应帧的最后一个字节，如果是0xAA，返回设置成功
        if (maxRsp != null && Arrays.equals(new byte[]{(byte) maxRsp[maxRsp.length - 1]}, new byte[]{(byte) 0xAA})) {
            logger.debug("设置最小密码长度成功");
            return true;
        }
        logger.debug("设置最小密码长度失败，响应结果"+ (maxRsp==null?"null":ISOUtils.hexString(maxRsp)));
        return false;

    }

    /**
     * Returns true without any I/O when keyID, keyAlgorithm and keyUse match the cached triple.
     * The triple is stored before the command is sent, so after a failed activation a repeat call
     * with the same arguments still returns true; callers that need a resend reset the fields to
     * -1 first. Otherwise the result is true only when the status reply ends in 0xAA.
     */
    public boolean activateWorkingKey(int keyAlgorithm, int keyID, int keyUse)
    {
        logger.debug("activeWorkingKey对象:"+activeKeyType+""+activeKeyIndex+""+activeKeyUsage+":"+this.activeWorkingKeyType);
        //工作密钥已经激活则不需要重复激活
        if ((keyID == activeKeyIndex) &&
                (keyAlgorithm == activeKeyType) &&
                (keyUse == activeKeyUsage)
        ) {
            return true;
        }

        activeKeyIndex=keyID;
        activeKeyType=keyAlgorithm;
        activeKeyUsage=keyUse;

        byte[] data;
        byte[] keyOption = new byte[]{};

        // Command layout: two command bytes, then slot, usage and algorithm at offsets 2-4, then
        // two trailing bytes.
        data=new byte[7];
        data[0] = 0x1B;
        data[1] = 'A';
        //工作密钥索引
        data[2] = (byte) keyID;
        //工作密钥用途
        data[3] = (byte) keyUse;
        //密钥算法
        data[4] = (byte) keyAlgorithm;
        System.arraycopy(keyOption, 0, data, 5, 2);

        logger.debug("激活工作密钥的数据："+ISOUtils.hexString(data));

        byte[] rsp=transceiveFrame(data);
        if (rsp == null)
        {
            logger.error("");
            return false;
        }

        // 发送数据，不再发送帧头帧尾，获取激活结果
        byte[] result = transceiveWithRetry(new byte[]{},3);

        //取响应帧的最后一个字节，如果是0xAA，返回激活成功
        if (result != null && Arrays.equals(new byte[]{result[result.length - 1]}, new byte[]{(byte) 0xAA})) {
            logger.debug("激活工作密钥成功");
            return true;
        }
        logger.debug(""+(result==null?"null":ISOUtils.hexString(result)));
        return false;
    }

    /**
     * Installs a working key of 8 or 16 bytes into slot keyID: it activates the slot, sends the
     * key as letters and waits for a status ending in 0xAA. The exchange is skipped when slot,
     * algorithm, usage and wkType all match the cache; wkType must not be null, because equals is
     * called on it.
     */
    public  boolean loadWorkingKeyData(int keyAlgorithm, int keyID, int keyUse, byte[] workingKey,WorkingKeyType wkType){
        logger.debug("loadWorkingKey对象:"+activeKeyType+""+keyID+""+keyUse+":"+this.activeWorkingKeyType);
        //工作密钥已经安装则不需要重复安装
        if ((keyID == activeKeyIndex) &&
                (keyAlgorithm == activeKeyType) &&
                (keyUse == activeKeyUsage) &&
                (wkType.equals(activeWorkingKeyType))) {
            logger.debug("工作密钥已安装");
            return true;
        }

        byte[] data;
        // Any other key length is refused before anything is sent.
        if(workingKey.length!=8&&workingKey.length!=16) {
            logger.error("-----------参数错误,密钥长度不为8或者16");
            return false;
        }

        //激活工作密钥
        {
            // The activation result is ignored; only the status reply to the key command decides
            // success.
            activateWorkingKey(keyAlgorithm,keyID,keyUse);
        }

        // The size is 2 + 3 + 2n + 2 for an n-byte key, e.g. 39 bytes for a 16-byte key, whose 32
        // letters start at offset 5.
        data = new byte[2+3+workingKey.length*2+2];
        data[0] = 0x1B;
        data[1] = 'S';
        //工作密钥索引
        data[2] = (byte) keyID;
        //工作密钥用途
        data[3] = (byte) keyUse;
        //工作密钥长度
        data[4] = (byte) (workingKey.length*2);

        byte[] rspData = toHexLetters(workingKey, workingKey.length);
        System.arraycopy(rspData, 0, data, 5, rspData.length);
        data[5+rspData.length] = (byte) '\r';
        data[5+ rspData.length +1] = (byte) '\n';
        {
            byte[] rsp=transceiveFrame(data);
            if (rsp == null)
            {
                logger.error("");
                return false;
            }

            // 发送数据，不再发送帧头帧尾，获取装载结果
            byte[] result = transceiveWithRetry(new byte[]{},3);

            //取响应帧的最后一个字节，如果是0xAA，返回装载成功
            if (result != null && Arrays.equals(new byte[]{result[result.length - 1]}, new byte[]{(byte) 0xAA})) {
                logger.debug("装载工作密钥成功");
            }
            else {
                logger.error("" + (result == null ? "null" : ISOUtils.hexString(result)));
                return false;
            }
        }
        //装载成功后才记录已安装的工作密钥
        if(wkType!=WorkingKeyType.MAC){
            activeKeyIndex=keyID;
            activeKeyType=keyAlgorithm;
            activeKeyUsage=keyUse;
            activeWorkingKeyType=wkType;
        }
        return true;
    }

    /**
     * Loads a main key into slot mainKeyIndex. The option command is sent first with the index and
     * its result is ignored; then a command of three header bytes, 32 fixed letters, the key as
     * letters and two trailing bytes is sent. Success is a status reply ending in 0xAA, and a null
     * key returns false before any I/O.
     */
    public boolean loadMainKeyData(byte[] mainKey,int mainKeyIndex) {
        byte[] data;

        if (mainKey == null) {
            logger.error("-----------参数错误，主密钥值为空");
            return false;
        }
        setPinpadOption(mainKeyIndex);

        // For a 16-byte key the command is 3 + 32 + 32 + 2 = 69 bytes.
        data = new byte[3+32+mainKey.length*2+2];
        data[0] = 0x1B;
        data[1] = 'M';
        //主密钥索引
        data[2] = (byte) mainKeyIndex;

        // Sixteen ASCII '8' bytes become 32 letters, because each '8' (0x38) turns into the
        // letters DI.
        byte[] rspData = toHexLetters(new byte[] { (byte) '8', (byte) '8',(byte) '8',(byte) '8', (byte) '8', (byte) '8',(byte) '8',(byte) '8',(byte) '8',(byte) '8',(byte) '8',(byte) '8',(byte) '8',(byte) '8',(byte) '8',(byte) '8' }, 0x10);
        System.arraycopy(rspData, 0, data, 3, rspData.length);

        byte[] rspData2 = toHexLetters(mainKey, mainKey.length);
        System.arraycopy(rspData2, 0, data, 3+rspData.length, rspData2.length);

        byte[] rspData3 = new byte[]{};
        System.arraycopy(rspData3, 0, data, 3+rspData.length+rspData2.length, 2);

        byte[] rsp=transceiveFrame(data);
        if (rsp == null)
        {
            logger.error("");
            return false;
        }

        // 发送数据，不再发送帧头帧尾，获取装载结果
        byte[] result = transceiveWithRetry(new byte[]{},3);

        //取响应帧的最后一个字节，如果是0xAA，返回装载成功
        if (result != null && Arrays.equals(new byte[]{result[result.length - 1]}, new byte[]{(byte) 0xAA})) {
            logger.debug("装载主密钥成功");
            return true;
        }
        logger.error("" + (result == null ? "null" : ISOUtils.hexString(result)));
        return false;
    }

    /**
     * Sends one block to the pad for computation with the key in slot keyID and returns the reply
     * packed from letters into bytes, or null when any step fails. For keyUse 0 it first installs
     * the stored data-encryption key; for MAC_KEY_SLOT it relies on the key that loadWorkingKey
     * installed directly.
     */
    public byte[] sendDataCommand(int keyAlgorithm, int keyID, int keyUse, byte[] data) {
        logger.debug("--------------激活工作秘钥begin");
        {
            // The first activation result is only logged; the key install and the second
            // activation below decide whether the command is sent.
            boolean rsp=activateWorkingKey(keyAlgorithm,keyID,keyUse);
            logger.debug(""+rsp);
            String desBykeyIndex;
            if(keyUse==DEFAULT_KEY_SLOT)
            {
                logger.debug("--------------安装工作秘钥begin");
                // 0x31 selects the DATAENCRYPT entry and any other algorithm the DATAENCRYPT_SM4
                // entry, matching the names loadWorkingKey saves under.
                String wkType=(keyAlgorithm==0x31?"DATAENCRYPT":"DATAENCRYPT_SM4");
                desBykeyIndex = loadProperty(wkType);
                if(desBykeyIndex==null||desBykeyIndex.length()==0)
                {
                    logger.error("加密秘钥不存在");
                    return null;
                }
                if(!loadWorkingKeyData(keyAlgorithm, keyID,keyUse,  ISOUtils.hex2byte(desBykeyIndex),WorkingKeyType.DATAENCRYPT))
                {
                    logger.error("");
                    return null;
                }
                logger.debug("");
                // The cache is cleared after installing so that the following activation is
                // actually sent instead of short-circuiting.
                activeKeyIndex=-1; //清除pin密钥缓存
                activeKeyType=-1;
                activeKeyUsage=-1;
                this.activeWorkingKeyType=null;
            }

            logger.debug("--------------发送命令begin");
            rsp=activateWorkingKey(keyAlgorithm,keyID,keyUse);
            if(rsp){
                // Command: two command bytes, 0x31, the letter count, the block as letters, then
                // CR LF; an 8-byte block gives 16 letters and a 22-byte command.
                byte[] dataBytes = new byte[2+2+data.length*2+2];
                dataBytes[0] = 0x1B;
                dataBytes[1] = 'H';
                dataBytes[2] = 0x31;
                dataBytes[3] = (byte) (data.length *2);

                byte[] rspData = toHexLetters(data, data.length);
                System.arraycopy(rspData, 0, dataBytes, 4, data.length*2);

                dataBytes[4+ data.length*2] = (byte) '\r';
                dataBytes[4+ data.length*2+1] = (byte) '\n';

                {
                    byte[] response=transceiveFrame(dataBytes);
                    if (response == null)
                    {
                        logger.error("");
                        return null;
                    }
                    else {
                        logger.debug("");

                        logger.debug("--------------获取响应getPinpadRspCode begin");
                        // Reply sequence, each with a scan limit of 60: a status ending in 0x02,
                        // then a reply whose last byte is the result length in letters, then a
                        // fetch that carries 00 3C in the timeout field and that length in bytes
                        // 4-5.
                        byte[] result = transceiveWithRetry(new byte[]{},60);
                        logger.debug(""+(result==null?"null":ISOUtils.hexString(result)));
                        if(result != null && Arrays.equals(new byte[]{result[result.length - 1]}, new byte[]{(byte) 0x02}))
                        {
                            byte[] result2 = transceiveWithRetry(new byte[]{},60);
                            int pinLength =result2[result2.length - 1] ;
                            logger.debug(""+pinLength);
                            byte[] rspData2 = intToTwoBytes(pinLength);

                            byte[] data2 = new byte[6];

                            data2[0] = (byte) 0xC0;
                            data2[1] = 0x02;
                            System.arraycopy(new byte[]{0x00, 0x3C}, 0, data2, 2, 2);
                            System.arraycopy(rspData2, 0, data2, 4, 2);
                            final byte[] result3 = transceiveWithRetry(data2,60);
                            logger.debug(""+(result3==null?"null":ISOUtils.hexString(result3)));

                            // The last pinLength bytes of the fetch are the result letters; 16
                            // letters pack into an 8-byte block.
                            byte[] realBody = new byte[pinLength];
                            System.arraycopy(result3,result3.length-pinLength,realBody,0,pinLength);
                            logger.debug(""+(fromHexLetters(realBody, pinLength) == null ?"null":ISOUtils.hexString(fromHexLetters(realBody, pinLength))));
                            logger.debug("--------------获取响应getPinpadRspCode end");
                            return fromHexLetters(realBody, pinLength);
                        }
                        else {
                            logger.error("des计算，响应格式不对，是0x02开头");
                            return null;
                        }

                    }
                }

            }
        }

        logger.error("");
        return null;
    }

    /**
     * Computes a MAC by sending blocks through sendDataCommand with MAC_KEY_SLOT, so the MAC key
     * from loadWorkingKey is used; padding, chaining and output format depend on macAlgorithm. An
     * index outside 0-167 throws DeviceInvokeException before any I/O.
     */
    public byte[] computeMac(int pinAlgorithm,int keyIndex,byte[] sourceBytes,MacAlgorithm macAlgorithm)
    {
        byte[] resultBytes = null;
        if((keyIndex < 0) || (keyIndex > 167)) {
            throw new DeviceInvokeException("主密钥索引不在0-167");
        }

        // SM4 path: zero-pads to 16 bytes and chains every block, encrypting the first block and
        // then each XOR of the previous result with the next block. For 40 input bytes, the padded
        // 48 give three device calls, and the first 16 bytes of the last result are returned.
        if(macAlgorithm == MacAlgorithm.SM4){
            // 如果源数据不足16位的倍数,则补足16位
            String src = null;
            if(padTo16Bytes(sourceBytes)==null){
                src = null;
            }else {
                src = ISOUtils.hexString(padTo16Bytes(sourceBytes));
            }
            logger.debug("cursorSourceBytes"+"src"+src);
            sourceBytes = ISOUtils.hex2byte(src);

            //MAC计算前先用第一组16字节做计算
            byte[] tempBytes = new byte[16];
            System.arraycopy(sourceBytes,0,tempBytes,0,16);
            resultBytes = sendDataCommand(pinAlgorithm,keyIndex,MAC_KEY_SLOT,tempBytes);
            logger.debug("cursorSourceBytes"+"-des"+(ISOUtils.hexString(resultBytes))+sourceBytes.length);
            //16字节以上的数据再次做XOR，XOR的结果再计算；直到最后一组为止
            if (sourceBytes.length > 16){
                for (int i = 0; i < sourceBytes.length / 16 - 1; i++) {
                    tempBytes = new byte[16];
                    System.arraycopy(sourceBytes, 16 * (1 + i),  tempBytes, 0, 16);
                    resultBytes = xorBytes(resultBytes, tempBytes);
                    logger.debug("cursorSourceBytes"+"-xor"+ISOUtils.hexString(resultBytes));

                    resultBytes = sendDataCommand(pinAlgorithm,keyIndex,MAC_KEY_SLOT, resultBytes);
                    logger.debug("cursorSourceBytes" + ISOUtils.hexString(resultBytes));
                }
            }
            logger.debug("cursorSourceBytes"+(resultBytes==null?null:ISOUtils.hexString(resultBytes)));
            // A failed device call leaves resultBytes null, which falls through to the final
            // return of null.
            if(resultBytes!=null){
                tempBytes = new byte[16];
                System.arraycopy(resultBytes,0,tempBytes,0,16);
                return tempBytes;
            }

        }
        // SP10密码键盘MAC计算
        else {
            // 如果源数据不足8位的倍数,则补足8位
            String src = null;
            // All other algorithms zero-pad to 8-byte blocks; the hex round trip leaves
            // sourceBytes equal to the padded input.
            if(padTo8Bytes(sourceBytes)==null){
                src = null;
            }else {
                src = ISOUtils.hexString(padTo8Bytes(sourceBytes));
            }
            logger.debug("cursorSourceBytes"+"src"+src);
            if (src != null)
            {
                sourceBytes = ISOUtils.hex2byte(src);
                //MAC计算前先用(8字节数据)第一组8字节做DES计算
                byte[] tempBytes = new byte[8];
                System.arraycopy(sourceBytes,0,tempBytes,0,8);

                // X919: every block but the last is chained with algorithm value 0x30, then the
                // last block is XORed in and encrypted with pinAlgorithm. For 24 bytes, block 0 is
                // encrypted, block 1 is XORed and encrypted, and block 2 is XORed and encrypted
                // with pinAlgorithm, three calls in all.
                if(macAlgorithm == MacAlgorithm.MAC_X919){
                    if (sourceBytes.length > 8){
                        byte[] last8Bytes = new byte[8];
                        byte[] pre8Bytes = new byte[sourceBytes.length - 8];
                        System.arraycopy(sourceBytes, sourceBytes.length - 8,  last8Bytes, 0, 8);
                        System.arraycopy(sourceBytes, 0,  pre8Bytes, 0, sourceBytes.length - 8);
                        logger.debug("cursorSourceBytes"+"后8个字节数据"+ISOUtils.hexString(last8Bytes));
                        logger.debug(""+ISOUtils.hexString(pre8Bytes));
                        logger.debug("cursorSourceBytes"+ISOUtils.hexString(tempBytes));
                        resultBytes = sendDataCommand(0x30,keyIndex,MAC_KEY_SLOT,tempBytes);
                        logger.debug("cursorSourceBytes"+"----des--"+ISOUtils.hexString(resultBytes));
                        //(8字节数据)长以上的数据再次做XOR，XOR的结果DES计算；直到最后一组为止
                        for (int i = 0; i < pre8Bytes.length / 8 - 1; i++) {
                            //(8字节数据)长以上的数据做XOR
                            tempBytes = new byte[8];
                            System.arraycopy(pre8Bytes, 8 * (1 + i),  tempBytes, 0, 8);
                            logger.debug("cursorSourceBytes"+"-tempBytes--"+ISOUtils.hexString(tempBytes));

                            resultBytes = xorBytes(resultBytes, tempBytes);
                            logger.debug("cursorSourceBytes"+"--xor-"+ISOUtils.hexString(resultBytes));

                            //(8字节数据)长以上的数据XOR后，调用DES计算
                            resultBytes = sendDataCommand(0x30,keyIndex,MAC_KEY_SLOT, resultBytes);
                            logger.debug("cursorSourceBytes"+"----des--"+ISOUtils.hexString(resultBytes));
                        }

                        resultBytes = xorBytes(resultBytes, last8Bytes);
                        final byte[] macResult = sendDataCommand(pinAlgorithm,keyIndex,MAC_KEY_SLOT, resultBytes);
                        logger.debug("后8个字节加密结果"+(macResult == null ?"null":ISOUtils.hexString(macResult)));
                        resultBytes = macResult;
                    }else {
                        // Input of 8 bytes or less takes a single call with pinAlgorithm.
                        resultBytes = sendDataCommand(pinAlgorithm,keyIndex,MAC_KEY_SLOT,tempBytes);
                    }
                }
                else if(macAlgorithm == MacAlgorithm.MAC_X99){
                    //第一组加密后依次与下一组XOR再加密
                    if (sourceBytes.length > 8) {
                        // X99 chains every block with pinAlgorithm: 16 bytes take two calls, the
                        // second on the XOR of the first result with block 1.
                        logger.debug("cursorSourceBytes"+ISOUtils.hexString(tempBytes));
                        resultBytes = sendDataCommand(pinAlgorithm, keyIndex, MAC_KEY_SLOT, tempBytes);
                        logger.debug("cursorSourceBytes" + "----des--" + ISOUtils.hexString(resultBytes));
                        for (int i = 0; i < sourceBytes.length / 8 - 1; i++) {
                            //(8字节数据)长以上的数据做XOR
                            tempBytes = new byte[8];
                            System.arraycopy(sourceBytes, 8 * (1 + i), tempBytes, 0, 8);
                            logger.debug("cursorSourceBytes" + "-tempBytes--" + ISOUtils.hexString(tempBytes));
                            resultBytes = xorBytes(resultBytes, tempBytes);
                            logger.debug("cursorSourceBytes" + "--xor-" + ISOUtils.hexString(resultBytes));
                            //(8字节数据)长以上的数据XOR后，调用DES计算
                            resultBytes = sendDataCommand(pinAlgorithm, keyIndex, MAC_KEY_SLOT, resultBytes);
                            logger.debug("cursorSourceBytes" + "----des--" + ISOUtils.hexString(resultBytes));
                        }
                    } else {
                        resultBytes = sendDataCommand(pinAlgorithm,keyIndex,MAC_KEY_SLOT,tempBytes);
                    }
                }
                else {
                    //所有8字节分组依次做XOR
                    if (sourceBytes.length > 8){
                        // The remaining algorithms first fold all blocks into one by XOR, e.g.
                        // blocks A, B and C give A^B^C, before any device call.
                        for (int i = 0; i < sourceBytes.length / 8 - 1; i++) {
                            byte[] block = new byte[8];
                            System.arraycopy(sourceBytes, 8 * (1 + i),  block, 0, 8);
                            tempBytes = xorBytes(tempBytes, block);
                        }
                    }

                    logger.debug("cursorSourceBytes"+ISOUtils.hexString(tempBytes)+"cursorSourceByteslen"+tempBytes.length);

                    // Every algorithm reaching here except MAC_9606 takes the two-half path below;
                    // MAC_9606 encrypts the folded block once and returns that result.
                    if (macAlgorithm != MacAlgorithm.MAC_9606)
                    {
                        // The folded 8 bytes are rendered as 16 hex characters whose ASCII codes
                        // are split into two 8-byte halves; the first half is encrypted, XORed
                        // with the second and encrypted again.
                        byte[] keyBytes = ISOUtils.hexString(tempBytes).getBytes();
                        logger.debug("cursorSourceBytes"+ISOUtils.hexString(keyBytes));
                        {
                            byte[] key1 = new byte[8];
                            byte[] key2 = new byte[8];
                            System.arraycopy(keyBytes, 0,  key1, 0, 8);
                            System.arraycopy(keyBytes, 8,  key2, 0, 8);
                            logger.debug(""+ISOUtils.hexString(key1));
                            logger.debug(""+ISOUtils.hexString(key2));

                            byte[] encBlock = sendDataCommand(pinAlgorithm,keyIndex,MAC_KEY_SLOT, key1);
                            logger.debug("encBlock"+(encBlock == null ?null:ISOUtils.hexString(encBlock)));
                            byte[] tempBlock = xorBytes(encBlock, key2);
                            logger.debug("tempBlock"+(tempBlock == null ?null:ISOUtils.hexString(tempBlock)));
                            byte[] encBlock2 = sendDataCommand(pinAlgorithm,keyIndex,MAC_KEY_SLOT, tempBlock);

                            logger.debug("encBlock2"+(encBlock2 == null ?null:ISOUtils.hexString(encBlock2)));
                            if(encBlock2!=null)
                            {
                                // Returns the first 8 ASCII characters of the hex text of the
                                // final block, not the raw block; a failed second call returns
                                // null.
                                byte[] data = ISOUtils.hexString(encBlock2).getBytes();
                                byte[] data2 = new byte[8];
                                System.arraycopy(data,0,data2,0,8);
                                return data2;
                            }
                            return null;

                        }

                    }
                    resultBytes = sendDataCommand(pinAlgorithm,keyIndex,MAC_KEY_SLOT, tempBytes);
                }

            }
        }
        return resultBytes;
    }

    /**
     * Sends the source as letters behind a command with a zero byte at offset 2 and reads the same
     * status, length and fetch sequence as sendDataCommand, but activates no key first. Returns
     * null on a null frame reply or a status that does not end in 0x02.
     */
    public byte[] encryptViaPinpad(byte[] sourceBytes){
        byte[] data;
        // The size is 3 + 2n + 2, e.g. 21 bytes for an 8-byte source.
        data = new byte[3+sourceBytes.length*2+2];
        data[0] = 0x1B;
        data[1] = 'T';
        data[2] = 0x00;

        byte[] rspData = toHexLetters(sourceBytes, sourceBytes.length);
        System.arraycopy(rspData, 0, data, 3, sourceBytes.length*2);

        data[3+sourceBytes.length*2] = (byte) '\r';
        data[3+sourceBytes.length*2+1] = (byte) '\n';
        logger.debug(""+ISOUtils.hexString(data));

        {
            byte[] rsp=transceiveFrame(data);
            if (rsp == null)
            {
                logger.error("");
                return null;
            }
            else {
                // 发送数据，不再发送帧头帧尾，获取响应
                byte[] result = transceiveWithRetry(new byte[]{},60);
                logger.debug(""+(result==null?"null":ISOUtils.hexString(result)));
                if(result != null && Arrays.equals(new byte[]{result[result.length - 1]}, new byte[]{(byte) 0x02}))
                {
                    logger.debug("");
                    byte[] result2 = transceiveWithRetry(new byte[]{},60);
                    int pinLength =result2[result2.length - 1] ;
                    logger.debug(""+pinLength);
                    byte[] rspData2 = intToTwoBytes(pinLength);

                    byte[] data2 = new byte[6];

                    data2[0] = (byte) 0xC0;
                    data2[1] = 0x02;
                    System.arraycopy(new byte[]{0x00, 0x3C}, 0, data2, 2, 2);
                    System.arraycopy(rspData2, 0, data2, 4, 2);
                    final byte[] result3 = transceiveWithRetry(data2,60);
                    logger.debug(""+(result3==null?"null":ISOUtils.hexString(result3)));

                    byte[] realBody = new byte[pinLength];
                    System.arraycopy(result3,result3.length-pinLength,realBody,0,pinLength);
                    logger.debug(""+(fromHexLetters(realBody, pinLength) == null ?"null":ISOUtils.hexString(fromHexLetters(realBody, pinLength))));
                    return fromHexLetters(realBody, pinLength);
                }
                else {
                    return null;
                }

            }
        }
    }

    /// <summary>
    /// 2个字节数组按位异或
    /// </summary>
    /// <param name="mainKey">字节数组</param>
    /// <param name="subKey">字节数组</param>
    /// <returns>返回结果</returns>
    public byte[] xorBytes(byte[] mainKey, byte[] subKey) {
        // The output has the length of mainKey; a null or empty argument returns null, a shorter
        // subKey makes the out-of-range access land in the catch and return null, and extra subKey
        // bytes are ignored.
        if (mainKey == null ||mainKey.length < 1 || subKey == null ||subKey.length < 1) {
            return null;
        }
        try {
            byte[] result = new byte[mainKey.length];
            byte a;
            byte b;
            for (int i = 0; i < result.length; i++) {
                a = mainKey[i];
                b = subKey[i];
                result[i] = (byte) (a ^ b);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(""+e);
            return null;
        }
    }

    /**
     * 转可读符
     *
     * @param bytes
     *            明文数据
     * @param toLength
     *            长度
     * @return 可读符
     */
    public byte[] toHexLetters(byte[] bytes, int toLength) {
        // Writes each nibble as 'A' plus its value, high nibble first, so 0x3F becomes DP and 0x00
        // becomes AA; only the first toLength bytes are converted, giving twice that many letters.
        byte[] result = new byte[2 * toLength];
        int m = 0;
        for (int i = 0; i < toLength; i++) {
            result[m++] = (byte) (((bytes[i] & 0xF0) >> 4) + 0x41);
            result[m++] = (byte) ((bytes[i] & 0xF) + 0x41);
        }
        return result;
    }

    /**
     * 从可读符转换成明文
     *
     * @param srcBytes
     *            可读符数据
     * @param fromlength
     *            长度
     * @return 明文数据
     */
    public byte[] fromHexLetters(byte[] srcBytes, int fromlength) {
        // Inverse of toHexLetters: each pair of letters packs into one byte, so DP gives 0x3F and
        // fromlength letters give fromlength / 2 bytes; counts over 256 return null.
        if (fromlength > 256) {
            logger.error("转换数据长度大于256");
            return null;
        }
        byte[] result = new byte[fromlength / 2];
        int m = 0;
        for (int i = 0; i < fromlength; i++) {
            byte temp = (byte) (srcBytes[i] - 0x41);

            if (i % 2 == 0) {
                result[m] = (byte) (temp << 4);
            } else {
                result[m] = (byte) (temp & 0x0F | result[m]);
                m++;
            }
        }
        return result;
    }

    /**
	 * 工作密钥安装
	 */
    @Override
	public byte[] loadWorkingKey(WorkingKeyType workingKeyType, int workingKeyId, int workingKeyValidTime, byte[] workingKey) {
		logger.debug("------loadWorkingKey-----" + "keyLength:" + (workingKey == null ? 0 : workingKey.length)+"mainKeyIndex:"+workingKeyId);

		// The PP60 path sends a WorkingKeyLoad and returns its check value; any answer code other
		// than 00 throws DeviceRTException -103, with a message for the known codes.
		if( pinpadType== ExternalPinpadType.PP60){
			WorkingKeyLoad request = new WorkingKeyLoad(workingKeyType,workingKeyId,workingKeyValidTime,workingKey);
			WorkingKeyLoad.WorkingKeyResponse response = (WorkingKeyLoad.WorkingKeyResponse) this.execute(request);
			String answerCode = response.getAnswerCode();
			if(!"00".equals(answerCode)){
				String errorMsg = "Error";
				if("42".equals(answerCode)||answerCode == "42"){
					errorMsg = "key tag error";
				}else if("41".equals(answerCode)||answerCode == "41"){
					errorMsg = "Kcv error";
				}else if("43".equals(answerCode)||answerCode == "43"){
					errorMsg = "Invalid index";
				}else if("45".equals(answerCode)||answerCode == "45"){
					errorMsg = "Mainkey data length error";
				}else if("46".equals(answerCode)||answerCode == "46"){
					errorMsg = "Invalid TR31 format";
				}
				throw new DeviceRTException(-103, "load working key failed: " + "AnswerCode = " + answerCode+"ERROR = "+errorMsg);
			}
			byte[] checkValue = response.getCheckValue();
			logger.debug("load wk check:" + Dump.getHexDump(checkValue));
			return checkValue;
		}else if (pinpadType== ExternalPinpadType.SP10){
			boolean rsp=false;
            String pinBykeyIndex;

            // The SP10 path returns null and throws on an index outside 0-167 or on any failed
            // step.
            if((workingKeyId < 0) || (workingKeyId > 167)) {
                logger.error("-----------参数错误，主密钥索引不在0-167范围内");
                throw new DeviceInvokeException("主密钥索引不在0-167");
            }
            // The cache is cleared so that the next activation is resent after a key change.
            activeKeyIndex=-1;//清除安装缓存
            activeKeyType=-1;
            activeKeyUsage=-1;
            this.activeWorkingKeyType=null;
            // MAC keys are loaded into the pad now under MAC_KEY_SLOT, with 0x31 for MAC and 0x32
            // for MAC_SM4. PIN and data keys are only saved as hex text, for startSp10PinInput and
            // sendDataCommand to install when used. Types not listed leave rsp false and therefore
            // throw.
            switch (workingKeyType)
            {
                case MAC: {
                    rsp=loadWorkingKeyData(0x31, workingKeyId, MAC_KEY_SLOT, workingKey, WorkingKeyType.MAC);
                    break;
                }
                case PININPUT: {
                    pinBykeyIndex = ISOUtils.hexString(workingKey);
                    rsp=saveProperty("PININPUT", pinBykeyIndex);
                    break;
                }
                case DATAENCRYPT: {
                    pinBykeyIndex = ISOUtils.hexString(workingKey);
                    rsp=saveProperty("DATAENCRYPT", pinBykeyIndex);
                    break;
                }
                case MAC_SM4: {
                    // Passed as WorkingKeyType.MAC so that loadWorkingKeyData keeps it out of
                    // activeWorkingKeyType like the other MAC key.
                    rsp=loadWorkingKeyData(0x32, workingKeyId, MAC_KEY_SLOT, workingKey, WorkingKeyType.MAC);
                    break;
                }
                case PININPUT_SM4: {
                    pinBykeyIndex = ISOUtils.hexString(workingKey);
                    rsp=saveProperty("PININPUT_SM4", pinBykeyIndex);
                    break;
                }
                case DATAENCRYPT_SM4: {
                    pinBykeyIndex = ISOUtils.hexString(workingKey);
                    rsp=saveProperty("DATAENCRYPT_SM4", pinBykeyIndex);
                    break;
                }
                default:
                    break;
            }

            if(!rsp) {
                throw new DeviceRTException(-103, "load working key failed");
            }
		}
		return null;
	}

    /**
	 * 设置串口参数
	 */
    @Override
	public void pinPadPortInit(BaudrateType baudrate, DataBitType databit, OddEvenCheckType oddEvenCheck, StopBitType stopBit) {
		// PP60 sends the settings as a SerialConfig command; SP10 stores them in baudRate and
		// serialConfig for later exchanges.
		if (pinpadType == ExternalPinpadType.PP60) {

			SerialConfig request = new SerialConfig(baudrate, databit, oddEvenCheck, stopBit);
			this.execute(request);
		}
		else if(pinpadType==ExternalPinpadType.SP10){
			// Unlisted baud rates leave the previous baudRate, which starts at 115200.
			switch (baudrate) {
				case BPS300: {
					baudRate = 300;
					break;
				}
				case BPS1200: {
					baudRate = 1200;
					break;
				}
				case BPS2400: {
					baudRate = 2400;
					break;
				}
				case BPS4800: {
					baudRate = 4800;
					break;
				}
				case BPS7200: {
					baudRate = 7200;
					break;
				}
				case BPS9600: {
					baudRate = 9600;
					break;
				}
				case BPS19200: {
					baudRate = 19200;
					break;
				}
				case BPS38400: {
					baudRate = 38400;
					break;
				}
				case BPS57600: {
					baudRate = 57600;
					break;
				}
				case BPS115200: {
					baudRate = 115200;
					break;
				}
				default: {
					break;
				}
			}

			String date_bits="8";
			switch (databit)
			{
				case DATA_BIT_8:
					date_bits="8";
					break;
				case DATA_BIT_7:
					date_bits="7";
					break;
				case DATA_BIT_6:
					date_bits="6";
					break;
				case DATA_BIT_5:
					date_bits="5";
					break;
			}

			String odd_EvenCheck="";
			switch (oddEvenCheck)
			{
				case NO_CHECK:
					odd_EvenCheck="";
					break;
				case EVEN:
					odd_EvenCheck="";
					break;
				case ODD:
					odd_EvenCheck="";
					break;
				default:
					break;
			}
			String stop_bit="1";
			switch (stopBit)
			{
				case STOP_BIT_TWO:
					stop_bit="2";
					break;
				case STOP_BIT_ONE_POINT_FIVE:
					stop_bit="1.5";
					break;
				case STOP_BIT_ONE:
					stop_bit="1";
					break;
			}
			// The config text is the data-bit digit, the parity text, the stop-bit text and NN, in
			// that order.
			serialConfig = date_bits+odd_EvenCheck+stop_bit+"NN";
			logger.debug(""+serialConfig+""+baudRate);
			// With connectionType 2 the settings go to the port here, and a non-zero return
			// throws; other connection types have them applied at each transceiveFrame or
			// transceiveWithRetry call.
			if(connectionType==2) {
				int rsp=serialPort.setconfig(baudRate, 0, serialConfig.getBytes());
				if (rsp != 0)
					throw new DeviceInvokeException( "");
			}
		}
	}

    @Override
	public void setPinpadType(ExternalPinpadType pinpadType) {
		// Changes only the branch selector; unlike the two-argument form, it keeps the connection
		// type, the port selection and the key cache.
		this.pinpadType = pinpadType;
	}

	@Override
	public void setPinpadType(ExternalPinpadType pinpadType, int connectionType) {
		// The key cache is reset so that the next activation is sent over the newly selected
		// connection.
		this.pinpadType = pinpadType;
        this.connectionType=connectionType;
		// serialPort exists only when the two-argument constructor was used.
		serialPort.selectSerialPortType(connectionType);
        activeKeyIndex=-1;
        activeKeyType=-1;
        activeKeyUsage=-1;
        this.activeWorkingKeyType=null;
        logger.debug(""+activeKeyType+""+activeKeyIndex+""+activeKeyUsage+":"+this.activeWorkingKeyType);

    }

    @Override
	public void cancelPinInput() {
		if (pinpadType == ExternalPinpadType.PP60) {
			// Reads the field once and clears it before cancelling, so a second call finds null
			// and does not cancel the same request again.
			PinInputRequest currentPendingRequest = pendingRequest;
			if (currentPendingRequest != null) {
				pendingRequest = null;
				currentPendingRequest.cancel();
			}
		}
		else if(pinpadType==ExternalPinpadType.SP10){
			// The SP10 branch sends no cancel command; it resets the pad twice and ignores both
			// results.
			resetPinpad();
			resetPinpad();
		}
	}

	@Override
	public PinInputEvent startExternalPinInput(WorkingKey workingKey,
			KeyManageType keyManageType, AccountInputType accountInputType,
			String accountInfo, int pinKeyIndex, byte[] macKey,
			boolean externalPin, long timeInSeconds, TimeUnit unit,
			int desMode) {
		if (pinpadType == ExternalPinpadType.PP60) {
		    // Seconds are truncated, so 1500 ms becomes 1 second; execute then waits 3 seconds
		    // longer than the pad's own timeout.
		    int timeoutSeconds = (int) unit.toSeconds(timeInSeconds);
		    PinInputRequest pinRequest = new PinInputRequest(workingKey, keyManageType, accountInputType, accountInfo, pinKeyIndex, macKey, externalPin, timeoutSeconds, desMode);
		    // Stored before the blocking execute so that cancelPinInput can reach the request
		    // while this call waits.
		    this.pendingRequest = pinRequest;
		    CommandFuture f = this.execute(pinRequest, timeoutSeconds + 3, TimeUnit.SECONDS);
		    if (f == null) {
		        return null;
		    }
		    // The blocking form cannot deliver keypress notifications and returns null for them.
		    if (f instanceof PinInputRequest.Notification) {
		        logger.debug("not support notification using blocking method!");
		        return null;
		    } else {
				PinInputRequest.Result result = (PinInputRequest.Result) f;

				// Return code USER_CANCEL_CODE yields an event without PIN data instead of one
				// with length and PIN.
				if (USER_CANCEL_CODE == result.getReturnCode()){
					logger.debug("user cancel input:return code:" + result.getReturnCode());
					return new PinInputEvent();
				}

		        return new PinInputEvent(result.getInputLength(), result.getEncryptedPin(), null);
		    }
        }
        else if (pinpadType==ExternalPinpadType.SP10){
			throw new UnsupportedOperationException("不支持该方法");
		}
		return null;
	}

	@Override
	public void startExternalPinInput(WorkingKey workingKey,
			KeyManageType keyManageType, AccountInputType accountInputType,
			String accountInfo, int pinKeyIndex, byte[] macKey,
			boolean externalPin, long timeInSeconds, TimeUnit unit,
			int desMode, final DeviceEventListener<PinInputEvent> listener) {
		int timeoutSeconds;
		PinInputRequest pinRequest;
		if (pinpadType == ExternalPinpadType.PP60) {
			timeoutSeconds = (int) unit.toSeconds(timeInSeconds);
			pinRequest = new PinInputRequest(workingKey, keyManageType, accountInputType, accountInfo, pinKeyIndex, macKey, externalPin, timeoutSeconds, desMode);
			// The converter turns each CommandFuture into a PinInputEvent: notification 0x0D maps
			// to ENTER, 0x0A to BACKSPACE and any other to an error event, while a final result
			// maps the same way as in the blocking form.
			execute(pinRequest, timeoutSeconds + 3, TimeUnit.SECONDS, listener,
					new CommandSupport.EventConverter() {
						public PinInputEvent toPinInputEvent(CommandFuture commandFuture) {
							PinInputEvent result;
							try {
								// Any exception from unwrapping is delivered as an error event
								// instead of being thrown to the command machinery.
								CommandFuture f = PinpadDriver.this.execute(commandFuture);
								if (f == null) {
									return result = new PinInputEvent();
								}
								if (f instanceof PinInputRequest.Notification) {
									PinInputRequest.Notification notify = (PinInputRequest.Notification) f;
									if (notify.getNotifyType() == 0x0D) {
										result = new PinInputEvent(
												PinInputEvent.NotifyStep.ENTER);
									} else if (notify.getNotifyType() == 0x0A) {
										result = new PinInputEvent(
												PinInputEvent.NotifyStep.BACKSPACE);
									} else {
										DeviceInvokeException e = new DeviceInvokeException(
												"unknown notification type!"
														+ Dump.getHexDump(new byte[]{(byte) notify.getNotifyType()}));
										result = new PinInputEvent(e);
									}
								} else {
									PinInputRequest.Result r = (PinInputRequest.Result) f;
									if (USER_CANCEL_CODE == r.getReturnCode()){
										logger.debug("user cancel input:return code:" + r.getReturnCode());
										result = new PinInputEvent();
									}else {
										result = new PinInputEvent(r.getInputLength(), r.getEncryptedPin(), null);
									}


								}
							} catch (Exception e) {
								result = new PinInputEvent(e);
							}
							return result;
						}

						@Override
						public DeviceEvent convert(CommandFuture commandFuture) {
							return toPinInputEvent(commandFuture);
						}
					});
			// Set only after execute returns, whereas the blocking form sets it before.
			this.pendingRequest = pinRequest;
		}
		else if(pinpadType==ExternalPinpadType.SP10) {
			// The SP10 entry uses fixed lengths 4 to 12; MKSK selects algorithm 0x31 and SM4
			// selects 0x32, and UNUSE_ACCOUNT passes a null card number, so sixteen zero digits
			// are used.
			if (keyManageType == KeyManageType.MKSK)
			{
				if (accountInputType == AccountInputType.USE_ACCOUNT){  //使用主账号
					try
					{
						startSp10PinInput(0x31, 4, 12, pinKeyIndex, accountInfo, (int)unit.toSeconds(timeInSeconds),listener);
					}
					catch (Exception ex)
					{
						listener.onEvent(new PinInputEvent(ex), null);
					}
				}
				else if (accountInputType == AccountInputType.UNUSE_ACCOUNT){  //不使用主账号
					try
					{
						startSp10PinInput(0x31, 4, 12, pinKeyIndex, null, (int)unit.toSeconds(timeInSeconds),listener);
					}
					catch (Exception ex)
					{
						listener.onEvent(new PinInputEvent(ex), null);
					}

				}
				else {
					throw new UnsupportedOperationException(accountInputType+"不支持该账户模式，只支持带主账号或者不带主账号");
				}

			}else if (keyManageType == KeyManageType.SM4)
			{
				if (accountInputType == AccountInputType.USE_ACCOUNT){  //使用主账号
					try
					{
						startSp10PinInput(0x32, 4, 12, pinKeyIndex, accountInfo, (int)unit.toSeconds(timeInSeconds),listener);
					}
					catch (Exception ex)
					{
						listener.onEvent(new PinInputEvent(ex), null);
					}

				}
				else if (accountInputType == AccountInputType.UNUSE_ACCOUNT){  //不使用主账号
					try
					{
						startSp10PinInput(0x32, 4, 12, pinKeyIndex, null, (int)unit.toSeconds(timeInSeconds),listener);
					}
					catch (Exception ex)
					{
						listener.onEvent(new PinInputEvent(ex), null);
					}
				}
				else {
					throw new UnsupportedOperationException(accountInputType+"不支持该账户模式，只支持带主账号或者不带主账号");
				}

			}else {
				throw new UnsupportedOperationException("");
			}

		}
    }

	@Override
	public void startExternalPlainPinInput(int minimumPinLength, int maximumPinLength, int timeoutSeconds, final DeviceEventListener<PinInputEvent> listener){
        // Sets the length range, sends an empty-bodied frame, then waits for a status: 0xAA
        // continues, 0x55 sends an event with no PIN, and anything else sends an error. A failed
        // length setting ends with an error event before any frame is sent.
        boolean setRsp=setPinLengthRange(minimumPinLength, maximumPinLength);
        if(setRsp) {

            {
                byte[] rsp = transceiveFrame(new byte[]{});
                if (rsp == null) {
                    listener.onEvent(new PinInputEvent(new DeviceInvokeException("")), null);
                    return;
                }
            }
            byte[] result;
            try {
                // Here timeoutSeconds is the STX scan limit, so the wait ends in
                // ProcessTimeoutException after that many single-byte reads without a reply.
                result = transceiveWithRetry(new byte[]{},timeoutSeconds);
                //取响应帧的最后一个字节，如果是0xAA，明文输入密码完成
                if (Arrays.equals(new byte[]{result[result.length - 1]}, new byte[]{(byte) 0xAA})) {
                    logger.debug("明文方式输密码正确");

                }
                //取响应帧的最后一个字节判断结果：0x55
                else if (Arrays.equals(new byte[]{result[result.length - 1]}, new byte[]{(byte) 0x55})) {
                    logger.debug("");
                    listener.onEvent(new PinInputEvent(), null);
                    return;
                }
                else {
                    PinInputEvent pinInputEvent = new PinInputEvent(new DeviceInvokeException(""));
                    listener.onEvent(pinInputEvent, null);
                    return;
                }

                {
                    // After the 0xAA status, a second frame is sent and the reply is read with the
                    // same status, length and fetch sequence as encrypted entry, using a scan
                    // limit of 3.
                    byte[] rsp=transceiveFrame(new byte[]{});
                    if (rsp == null)
                    {
                        listener.onEvent(new PinInputEvent(new DeviceInvokeException("")), null);
                        return;
                    }
                }
                byte[] timeouts = intToTwoBytes(timeoutSeconds);
                // 发送数据，不再发送帧头帧尾，获取响应
                result = transceiveWithRetry(new byte[]{},3);

                if (Arrays.equals(new byte[]{result[result.length - 1]}, new byte[]{(byte) 0x02})) {
                    logger.debug("");
                    byte[] result2 = transceiveWithRetry(new byte[]{},3);
                    int pinLength =result2[result2.length - 1] ;
                    logger.debug(""+pinLength);
                    byte[] rspData2 = intToTwoBytes(pinLength);

                    byte[] data2 = new byte[6];
                    data2[0] = (byte) 0xC0;
                    data2[1] = 0x02;
                    System.arraycopy(timeouts, 0, data2, 2, 2);
                    System.arraycopy(rspData2, 0, data2, 4, 2);
                    final byte[] result3 = transceiveWithRetry(data2,3);
                    logger.debug(""+(result3==null?"null":ISOUtils.hexString(result3)));

                    byte[] realBody = new byte[pinLength];
                    System.arraycopy(result3,result3.length-pinLength,realBody,0,pinLength);
                    PinInputEvent pinInputEvent = new PinInputEvent(pinLength,fromHexLetters(realBody, pinLength),null);
                    listener.onEvent(pinInputEvent,null);
                    logger.debug(""+(fromHexLetters(realBody, pinLength) == null ?"null":ISOUtils.hexString(fromHexLetters(realBody, pinLength))));
                    return ;
                }else {
                    listener.onEvent(new PinInputEvent(new DeviceInvokeException("输密码响应格式错误，不是0x02开头")), null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Throwable e2 = e.fillInStackTrace();
                // Timeouts reset the pad twice and report ProcessTimeoutException; other
                // exceptions reset it once and report the exception text.
                if (e2 instanceof ProcessTimeoutException){
                    resetPinpad();
                    resetPinpad();
                    listener.onEvent(new PinInputEvent(new ProcessTimeoutException("")), null);
                    return;
                }else {
                    resetPinpad();
                    listener.onEvent(new PinInputEvent(new DeviceInvokeException(e+"")), null);
                    return;
                }
            }

        }
        else
        {
            logger.error("设置密码长度失败");
            listener.onEvent(new PinInputEvent(new DeviceInvokeException("设置密码长度错误")), null);
            return;
        }

	}

	@Override
	public byte[] loadMainKey(int mainKeyIndex, byte[] mainKey) {
		logger.debug("------loadMainKey-----" + "keyLength:" + (mainKey == null ? 0 : mainKey.length)+"mainKeyIndex:"+mainKeyIndex);
		// PP60 waits up to 5 seconds for MainKeyLoad and returns its check value; answer codes
		// other than 00 throw DeviceRTException -103.
		if (pinpadType == ExternalPinpadType.PP60) {
			MainKeyLoad request = new MainKeyLoad(mainKeyIndex, mainKey);
			MainKeyLoad.MainKeyResponse response = (MainKeyLoad.MainKeyResponse) this.execute(request, 5L, TimeUnit.SECONDS);
			String answerCode = response.getAnswerCode();
			if(!"00".equals(answerCode)){
				String errorMsg = "Error";
				if("41".equals(answerCode)||answerCode == "41"){
					errorMsg = "Kcv error";
				}else if("43".equals(answerCode)||answerCode == "43"){
					errorMsg = "Invalid index";
				}else if("45".equals(answerCode)||answerCode == "45"){
					errorMsg = "Mainkey data length error";
				}
				throw new DeviceRTException(-103, "load main key failed: " + "AnswerCode = " + answerCode+"ERROR = "+errorMsg);
			}
			byte[] checkValue = response.getCheckValue();
			logger.debug("load mk check:" + Dump.getHexDump(checkValue));
			return checkValue;
		}
		else if (pinpadType==ExternalPinpadType.SP10){
            boolean rsp=true;

            if ((mainKeyIndex < 0) || (mainKeyIndex > 167)) {
                logger.error("-----------参数错误,主密钥索引不在0-167范围内");
                throw new DeviceInvokeException("主密钥索引不在0-167");
            }
            //安装主密钥的时候清除工作密钥缓存
            activeKeyIndex=-1;
            activeKeyType=-1;
            activeKeyUsage=-1;
            this.activeWorkingKeyType=null;
            // The key cache was cleared just before, so working keys are reactivated after a main
            // key change; SP10 returns null and throws when loadMainKeyData fails.
            rsp=loadMainKeyData(mainKey, mainKeyIndex);
            if (!rsp) {
                throw new DeviceRTException(-103, "load main key failed");
            }
		}
		return null;
	}

	@Override
	public byte[] calculateTrackData(WorkingKey workingKey, byte[] track,
			int pinKeyIndex, MSDAlgorithm dataAlgorithm) {
		// An index outside 0-167 throws before the track is looked at; a null or empty track then
		// returns null.
		if((pinKeyIndex < 0) || (pinKeyIndex > 167)) {
			logger.error("-----------参数错误，主密钥索引不在0-167范围内");
			throw new DeviceInvokeException("主密钥索引不在0-167");
		}

		if(track==null||track.length==0)
			return null;
		// The track bytes are read as hex text; the 8 bytes before the final byte are encrypted
		// and written back in place.
		String trackDate = new String(track);
		logger.debug(""+trackDate);
		// The byte count rounds up: 40 characters give len 20, enter 38 and start 22, so
		// characters 22 to 37, 8 bytes, are encrypted and the last two characters stay as they
		// were.
		int len = (trackDate.length()+1)/2;
		// 对末尾之前的8字节数据加密
		int endFlag = len - 1;
		int enter = endFlag * 2;
		int start = (endFlag - 8) * 2;
		logger.debug(""+len+",start:"+start+", end:"+enter);
		// Fewer than 19 characters leaves start at 0 or below and returns null.
		if(start<=0){
			logger.debug("444 encryptTrackData length error:"+ trackDate);
			return null;
		}
		String encTrack = trackDate.substring(start, enter);
		logger.debug(""+encTrack);
		byte[] encTrackBytes = ISOUtils.hex2byte(encTrack);
		int keyAlgorithm;
        // Only the algorithm that SupportMSDAlgorithm returns for this name (0x31) and algorithms
        // with SM4 key management (0x32) are handled, and others throw. The encryption below uses
        // DEFAULT_KEY_SLOT, so sendDataCommand installs the stored data-encryption key first.
        if (dataAlgorithm == SupportMSDAlgorithm.getMSDAlgorithm("BY_UNIONPAY_MODEL")){
            keyAlgorithm = 0x31;
        }
        else if (dataAlgorithm.getKeyManageType() == KeyManageType.SM4){
            keyAlgorithm = 0x32;
        }
        else {
            throw new UnsupportedOperationException("不支持该算法");
        }
        //加密
        byte[] encBytes = sendDataCommand(keyAlgorithm,pinKeyIndex,DEFAULT_KEY_SLOT,encTrackBytes);
        logger.debug(""+(encBytes==null?"null":ISOUtils.hexString(encBytes)));
        if (encBytes == null) {
            return null;
        }
        // 更新数据
        String encHex = ISOUtils.hexString(encBytes);
        // Splices the hex of the result between the unchanged prefix and suffix; a result whose
        // hex is longer than 16 characters lengthens the track.
        String encTrackDate = trackDate.substring(0, start)
                + encHex + trackDate.substring(enter);
        logger.debug(""+encTrack);
        logger.debug(""+encHex);
        logger.debug("444 track :"+ trackDate);
        logger.debug("444 encTrack :"+ encTrackDate);

		return encTrackDate.getBytes();
	}

	@Override
	public byte[] calcMac(MacAlgorithm macAlgorithm, WorkingKey workingKey,
			byte[] input, int pinKeyIndex) {
        // PP60 delegates to MacRequest. SP10 sends SM4 to computeMac with algorithm 0x32, and
        // MAC_ECB, MAC_X99, MAC_X919 and MAC_9606 with 0x31; other algorithms throw, and other pad
        // types return null.
        if (pinpadType == ExternalPinpadType.PP60) {
            MacRequest request = new MacRequest(macAlgorithm, workingKey, input,pinKeyIndex);
            MacRequest.MacResponse resp = (MacRequest.MacResponse) this.execute(request);
            return resp.getMac();
        }else if (pinpadType==ExternalPinpadType.SP10){
            byte[] result= null;
            if(macAlgorithm == MacAlgorithm.MAC_ECB){
                result=computeMac(0x31,pinKeyIndex,input,macAlgorithm);

            }else if(macAlgorithm == MacAlgorithm.SM4) {
                result=computeMac(0x32,pinKeyIndex,input,macAlgorithm);
            }
            else if(macAlgorithm == MacAlgorithm.MAC_X99){  //X99
                result=computeMac(0x31,pinKeyIndex,input,macAlgorithm);
            }
            else if(macAlgorithm == MacAlgorithm.MAC_X919){  //X919
                result=computeMac(0x31,pinKeyIndex,input,macAlgorithm);
            }
            else if(macAlgorithm == MacAlgorithm.MAC_9606){  //9606
                result=computeMac(0x31,pinKeyIndex,input,macAlgorithm);
            }else {
                throw new UnsupportedOperationException("不支持该算法");
            }
            return result;
        }else {
            return null;
        }
    }

	@Override
	public byte[] encrypt(WorkingKey workingKey, EncryptType encryptType,
			byte[] data, byte[] extensionData, int pinKeyIndex) {
		// PP60 delegates to EncryptRequest and returns its data.
		if (pinpadType == ExternalPinpadType.PP60) {
			EncryptRequest request = new EncryptRequest(workingKey,
					encryptType, data, extensionData, pinKeyIndex);
			EncryptRequest.EncryptResponse resp = (EncryptRequest.EncryptResponse) this.execute(request);
			return resp.getData();
		}
		else if(pinpadType==ExternalPinpadType.SP10) {
			byte[] result = null;
			// SP10 checks the index, zero-pads the data to 8-byte blocks and sends each block
			// through sendDataCommand with PIN_ALGORITHM and DEFAULT_KEY_SLOT, so the stored
			// data-encryption key is used.
			if((pinKeyIndex < 0) || (pinKeyIndex > 167)) {
				logger.error("-----------参数错误，主密钥索引不在0-167范围内");
				throw new DeviceInvokeException("主密钥索引不在0-167");
			}
			String src = null;
			if(padTo8Bytes(data)==null){
				src = null;
			}else {
				src = ISOUtils.hexString(padTo8Bytes(data));
			}
			if (src != null)
			{
				// CBC XORs each block with the chaining value, starting with extensionData and
				// then each previous result, before encrypting, so extensionData needs at least 8
				// bytes. 12 input bytes pad to 16, take two calls and give 16 output bytes.
				if (encryptType == EncryptType.ENCRYPT_CBC)
				{
					byte[] des=new byte[8];
					byte[] extensionData2=extensionData;
					String enStr="";
					// Each block is 16 hex characters of src, so the loop runs once per padded
					// 8-byte block.
					for (int j = 0; j < (src.length() / 16); j++)
					{
						byte[] ret = null;
						String tempsrc = src.substring(j * 16, (j+1) * 16);
						byte[] pos = ISOUtils.hex2byte(tempsrc);
						for (int i = 0; i < des.length; i++ )
						{
							des[i] = (byte)(pos[i] ^ extensionData2[i]);
						}
						ret = sendDataCommand(PIN_ALGORITHM,pinKeyIndex, DEFAULT_KEY_SLOT, des);
						enStr += ISOUtils.hexString (ret);
						extensionData2 = ret;
					}
					if (enStr != null && enStr != "")
					{
						byte[] retArry = ISOUtils.hex2byte(enStr);
						result = retArry;
					}
				}
				else if (encryptType == EncryptType.ENCRYPT_ECB)
				{
					// ECB encrypts each 8-byte block independently with the same key and
					// concatenates the results in order.
					String enStr = "";
					for (int j = 0; j < (src.length() / 16); j++)
					{
						byte[] ret = null;
						String tempsrc = src.substring(j * 16, (j+1) * 16);
						byte[] des = ISOUtils.hex2byte(tempsrc);
						ret = sendDataCommand(PIN_ALGORITHM,pinKeyIndex, DEFAULT_KEY_SLOT, des);
						enStr += ISOUtils.hexString(ret);
					}
					if (enStr != null && enStr != "")
					{
						byte[] retArry = ISOUtils.hex2byte(enStr);
						result = retArry;
					}
				}
				else {
					throw new UnsupportedOperationException("不支持该加密方式，只支持ECB以及CBC");
				}
			}
			return result;
		}else {
			return null;
		}
	}

	@Override
	public byte[] encrypt(EncryptAlgorithm encryptAlgorithm,WorkingKey workingKey, byte[] input,byte[] extensionData, int pinKeyIndex)
	{
        // PP60 maps the key mode to ENCRYPT_ECB or ENCRYPT_CBC and returns null for any other
        // mode.
        if (pinpadType == ExternalPinpadType.PP60) {
            EncryptRequest request = null;
            if (encryptAlgorithm.getKeyMode() == EncryptAlgorithm.KeyMode.ECB){
                request = new EncryptRequest(workingKey,
                        EncryptType.ENCRYPT_ECB, input, extensionData, pinKeyIndex);
            }
            else if (encryptAlgorithm.getKeyMode() == EncryptAlgorithm.KeyMode.CBC){
                request = new EncryptRequest(workingKey,
                        EncryptType.ENCRYPT_CBC, input, extensionData, pinKeyIndex);
            }
            else
            {
                return null;
            }
            EncryptRequest.EncryptResponse resp = (EncryptRequest.EncryptResponse) this.execute(request);
            return resp.getData();
        }
        else if(pinpadType==ExternalPinpadType.SP10) {
            // SP10 pads to 8 bytes and chooses block size and algorithm value from the algorithm:
            // STANDARD uses 8-byte blocks with 0x31, and SM4 uses 16-byte blocks of 32 hex
            // characters with 0x32. CBC chains from extensionData as in the other overload, and
            // any other combination throws.
            byte[] result = null;
            String src = null;
            if(padTo8Bytes(input)==null){
                src = null;
            }else {
                src = ISOUtils.hexString(padTo8Bytes(input));
            }
            if (src != null)
            {
                if (encryptAlgorithm.getKeyMode() == EncryptAlgorithm.KeyMode.CBC
                        && encryptAlgorithm.getAlgorithm() == EncryptAlgorithm.ManufacturerAlgorithm.STANDARD)  //des cbc
                {
                    byte[] des=new byte[8];
                    byte[] extensionData2=extensionData;
                    String enStr="";

                    for (int j = 0; j < (src.length() / 16); j++)
                    {
                        byte[] ret = null;
                        String tempsrc = src.substring(j * 16, (j+1) * 16);
                        byte[] pos = ISOUtils.hex2byte(tempsrc);
                        for (int i = 0; i < des.length; i++ )
                        {
                            des[i] = (byte)(pos[i] ^ extensionData2[i]);
                        }
                        ret =sendDataCommand(0x31,pinKeyIndex, DEFAULT_KEY_SLOT, des);
                        enStr += ISOUtils.hexString (ret);
                        extensionData2 = ret;
                    }
                    if (enStr != null && enStr != "")
                    {
                        byte[] retArry = ISOUtils.hex2byte(enStr);
                        result = retArry;
                    }
                }
                else if (encryptAlgorithm.getKeyMode() == EncryptAlgorithm.KeyMode.CBC
                        && encryptAlgorithm.getAlgorithm() == EncryptAlgorithm.ManufacturerAlgorithm.SM4)  //sm4 cbc
                {
                    // SM4 CBC XORs all 16 positions, so extensionData needs at least 16 bytes.
                    byte[] sm4=new byte[16];
                    byte[] extensionData2=extensionData;
                    String enStr="";

                    for (int j = 0; j < (src.length() / 32); j++)
                    {
                        byte[] ret = null;
                        String tempsrc = src.substring(j * 32, (j+1) * 32);
                        byte[] pos = ISOUtils.hex2byte(tempsrc);
                        for (int i = 0; i < sm4.length; i++ )
                        {
                            sm4[i] = (byte)(pos[i] ^ extensionData2[i]);
                        }
                        ret = sendDataCommand(0x32,pinKeyIndex, DEFAULT_KEY_SLOT, sm4);
                        enStr += ISOUtils.hexString (ret);
                        extensionData2 = ret;
                    }
                    if (enStr != null && enStr != "")
                    {
                        byte[] retArry = ISOUtils.hex2byte(enStr);
                        result = retArry;
                    }
                }
                else if (encryptAlgorithm.getKeyMode() == EncryptAlgorithm.KeyMode.ECB
                        && encryptAlgorithm.getAlgorithm() == EncryptAlgorithm.ManufacturerAlgorithm.STANDARD)  //des ecb
                {
                    String enStr = "";
                    for (int j = 0; j < (src.length() / 16); j++)
                    {
                        byte[] ret = null;
                        String tempsrc = src.substring(j * 16, (j+1) * 16);
                        byte[] des = ISOUtils.hex2byte(tempsrc);
                        ret = sendDataCommand(0x31,pinKeyIndex, DEFAULT_KEY_SLOT, des);
                        enStr += ISOUtils.hexString(ret);
                    }
                    if (enStr != null && enStr != "")
                    {
                        byte[] retArry = ISOUtils.hex2byte(enStr);
                        result = retArry;
                    }
                }
                else if (encryptAlgorithm.getKeyMode() == EncryptAlgorithm.KeyMode.ECB
                        && encryptAlgorithm.getAlgorithm() == EncryptAlgorithm.ManufacturerAlgorithm.SM4)  //sm4 ecb
                {
                    String enStr = "";
                    for (int j = 0; j < (src.length() / 32); j++)
                    {
                        byte[] ret = null;
                        String tempsrc = src.substring(j * 32, (j+1) * 32);
                        byte[] des = ISOUtils.hex2byte(tempsrc);
                        ret = sendDataCommand(0x32,pinKeyIndex, DEFAULT_KEY_SLOT, des);
                        enStr += ISOUtils.hexString(ret);
                    }
                    if (enStr != null && enStr != "")
                    {
                        byte[] retArry = ISOUtils.hex2byte(enStr);
                        result = retArry;
                    }
                }
                else
                {
                    throw new UnsupportedOperationException("不支持该加密方式");
                }
            }
            return result;
        }else {
            return null;
        }
    }

    @Override
	public byte[] decrypt(WorkingKey workingKey, EncryptType encryptType,
			byte[] data, byte[] extensionData, int pinKeyIndex) {
		// Only PP60 decrypts, through DecryptRequest; SP10 throws UnsupportedOperationException
		// and other pad types return null.
		if (pinpadType == ExternalPinpadType.PP60) {
			DecryptRequest request = new DecryptRequest(workingKey,
					encryptType, data, extensionData, pinKeyIndex);
			DecryptRequest.DecryptResponse resp = (DecryptRequest.DecryptResponse) this.execute(request);
			return resp.getData();
		}
		else if(pinpadType==ExternalPinpadType.SP10) {
			throw new UnsupportedOperationException("不支持解密操作");
		}else {
			return null;
		}
	}

	@Override
	public ExtTransResult extKeyboardUnvTransmission(int openModel, int dataTransferTime,
			TimeUnit unit, byte[] data) {
		if (pinpadType == ExternalPinpadType.PP60) {
			// The timeout is converted to milliseconds for the request, and execute waits 3000 ms
			// beyond it; SP10 throws and other pad types return null.
			long timeoutInMilliSeconds = unit.toMillis(dataTransferTime);
			PinTransmit request = new PinTransmit(openModel,(int)timeoutInMilliSeconds, data);
			PinTransmit.PinTransmitResponse resp = (PinTransmit.PinTransmitResponse) this.execute(
					request, 3000L + timeoutInMilliSeconds, TimeUnit.MILLISECONDS);
			if (resp == null) {
				return null;
			}
			return new ExtTransResult(resp.getTransResultCode(), resp.getRespData());
		}
		else if (pinpadType==ExternalPinpadType.SP10) {
			throw new UnsupportedOperationException("");
		}else {
			return null;
		}
	}

	@Override
	public ModuleType getStandardModuleType() {
		return ModuleType.EXTERNAL_PININPUT;
	}

	@Override
	public String getExModuleType() {
		return null;
	}

	@Override
	public boolean isStandardModule() {
		return true;
	}
}
