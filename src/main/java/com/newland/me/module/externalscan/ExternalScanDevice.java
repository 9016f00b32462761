/*
 * Drives an external barcode scanner over a serial port by exchanging tagged text frames of the
 * form <field><field>… that end in a two-hex-digit XOR checksum. Setter calls only queue
 * "KEY=value" strings in tagList. sendParam, startScan, stopScan, getDevParam, setDevParam and
 * setDevComm(toScanner=true) send one SET or GET frame through sendCommand, which chains
 * buildPacket, transceive, parseResponse and isSuccess. parseResponse refills the shared
 * responseMap, which isSuccess, getDevParam and the scan loop read afterwards. startScan starts a
 * background thread in readScanCode that keeps reading frames until stopScan clears the scanning
 * flag or the loop budget runs out.
 */
package com.newland.me.module.externalscan;

import android.content.Context;

import com.newland.me.module.serial.SerialPort2;
import com.newland.mtype.ModuleType;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.externalPin.BaudrateType;
import com.newland.mtype.module.common.externalPin.DataBitType;
import com.newland.mtype.module.common.externalScan.ExternalScan;
import com.newland.mtype.module.common.externalPin.OddEvenCheckType;
import com.newland.mtype.module.common.externalScan.ScanDevColorLight;
import com.newland.mtype.module.common.externalScan.ScanDevErrorCode;
import com.newland.mtype.module.common.externalScan.ScanDevParam;
import com.newland.mtype.module.common.externalScan.ScanResultListener;
import com.newland.mtype.module.common.externalScan.StopBitType;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.BaseDeviceModule;
import com.newland.mtypex.DeviceContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps the serial port, the queued tags, the last reply's tag map and the scanning flag as
 * instance state shared by every call, including calls made from the scan thread.
 */
public class ExternalScanDevice extends BaseDeviceModule implements ExternalScan {

  /**
   * Only the two-argument constructor creates this. transceive opens and closes it around each
   * exchange, and readScanCode holds it open for a whole scan session.
   */
  public SerialPort2 serial;

  public Context context;

  public DeviceLogger logger = DeviceLoggerFactory.getLogger(ExternalScanDevice.class
      .getSimpleName());

  /**
   * Passed as the retries argument of transceive. It serves both as the number of one-unit head
   * reads allowed and as the timeout argument for the middle and tail reads.
   */
  public final int defaultRetries = 3;

  public final String startTag = "<";

  public final String endTag = ">";

  public final String blankValue = "";

  public final String lenKey = "LEN";

  public final String cmdKey = "CMD";

  public final String tagNumKey = "TAGNUM";

  public final String serialKey = "SERIAL";

  public final String dataKey = "DATA";

  public final String blankPrefix = "";

  public final String blankSuffix = "";

  public final String ackCodeKey = "ACKCODE";

  public final String setCommand = "SET";

  public final String getCommand = "GET";

  public final String dataTagKey = "DATA";

  /**
   * isSuccess compares this with the ACKCODE field of a parsed reply.
   */
  public final String successCode = "00";

  // 主机的串口参数
  public int baudRate = 9600;

  /**
   * Passed as bytes to serial.setconfig on every open. setDevComm with toScanner false rebuilds it
   * from data bits, check type and stop bits followed by "NN".
   */
  public String commConfig = "";

  public final String extraConfig = "";

  // 流水号，超过99归0
  public static int serialCounter = -1;

  /**
   * Filled by the queuing setters and emptied by clearParamBuffer and by startScan. It is never
   * cleared after a send, so a second sendParam resends the same tags.
   */
  public List<String> tagList = new ArrayList<String>();

  /**
   * Set true only after startScan's SET frame succeeds. readScanCode loops while it is true, and
   * stopScan clears it.
   */
  public boolean scanning = false;

  /**
   * stopScan joins this for up to ten seconds, but only when stopScan is not itself running on
   * this thread.
   */
  public Thread scanThread = null;

  public ExternalScanDevice(DeviceContext deviceContext) {
    super(deviceContext);
  }

  public ExternalScanDevice(DeviceContext deviceContext, Context context) {
    super(deviceContext);
    this.context = context;
    this.serial = new SerialPort2(deviceContext, this.context);
  }

  /**
   * Holds the key/value tags of the most recently parsed reply. It is cleared on each frame that
   * passes the checksum, and getDevParam returns it directly, so the next exchange overwrites what
   * a caller holds.
   */
  public HashMap<String, String> responseMap = new HashMap<String, String>();

  private String getMapValue(HashMap<String, String> map, String key) {
    if (map == null) {
      return null;
    }

    return map.get(key);
  }

  /**
   * Checks the frame's checksum and then splits the frame on "><". Token 1 is the length, 2 the
   * command, 3 the tag count, 4 the serial number and 5 the ack code, tokens 6 up to the
   * third-last are tags, and the last one carries the checksum. A null or too-short frame throws,
   * and the exception is caught, so the method returns null.
   */
  private HashMap<String, String> parseResponse(byte[] charset) {
    HashMap<String, String> response = null;

    try {
      String ret = null;
      logger.debug(">>>unpack data=" + (charset != null ? ISOUtils.hexString(charset) : "null"));

      byte cmdCon[] = new byte[2];
      // The received checksum is the two characters before the final '>'. For a 40-byte frame
      // these are indices 37 and 38.
      System.arraycopy(charset, charset.length - 3, cmdCon, 0, cmdCon.length);

      // calcLrc XORs bytes 0 through length-5, so it leaves out the trailing "<XX>" that holds the
      // checksum. For a 40-byte frame it covers indices 0 through 35.
      String clrcRet = calcLrc(charset);
      int lrc1 = Integer.valueOf(new String(cmdCon), 16);
      int lrc2 = (clrcRet != null ? Integer.valueOf(clrcRet, 16) : 0);

      logger.debug("" + lrc1 + " " + lrc2);
      if (lrc1 == lrc2) {
        ret = new String(charset, "");

        String[] strs = ret.split("><");

        response = new HashMap<String, String>();
        response.put(blankPrefix, strs[0].substring(1));
        response.put(lenKey, strs[1]);
        response.put(cmdKey, strs[2]);
        response.put(tagNumKey, strs[3]);
        response.put(serialKey, strs[4]);
        response.put(ackCodeKey, strs[5]);

        responseMap.clear();

        // Tag tokens are parsed only when the length field exceeds 9. Each tag is split at its
        // first '=' only, so a value may itself contain '='. A tag with no '=' throws after
        // responseMap has been cleared, leaving it partly filled, and the method returns null.
        int len = Integer.valueOf(strs[1]);
        if (len > 9) {
          for (int i = 6; i < strs.length - 2; i++) {
            String[] values = strs[i].trim().split("=", 2);
            responseMap.put(values[0], values[1]);
          }
        }

        // The DATA entry of this map holds the number of parsed tags as text, and isSuccess reads
        // it. The DATA tag itself lives in responseMap.
        response.put(dataKey, responseMap.size() + "");
        response.put(blankSuffix, strs[strs.length - 2]);
        response.put(blankSuffix, strs[strs.length - 1]
            .substring(0, strs[strs.length - 1].length() - 1));

        Iterator<String> it = response.keySet().iterator();
        while (it.hasNext()) {
          String key = it.next();
          logger.debug(key + "=" + response.get(key));
        }

        return response;
      } else {
        logger.debug(">>>unpack lrc check error.");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Any failure along the chain ends as false: a failed exchange yields null, parseResponse on
   * null returns null, and isSuccess on a null map catches the exception.
   */
  private boolean sendCommand(String cmd, String[] dataList, int retries) {
    byte[] packet = buildPacket(cmd, dataList);
    byte[] response = transceive(packet, retries);

    HashMap<String, String> respParams = parseResponse(response);

    return isSuccess(respParams);
  }

  /**
   * Must run right after parseResponse for the same frame, because it reads the shared
   * responseMap. If tags were parsed but none is DATA, it fails; otherwise the ack code must be
   * "00". A null map throws inside the try and gives false.
   */
  private boolean isSuccess(HashMap<String, String> map) {
    try {
      int len = Integer.valueOf(map.get(dataKey));

      String data = responseMap.get(dataTagKey);
      logger.debug("TAG_DATA=" + data);

      if (len > 0 && data == null) {
        return false;
      }

      String ackCode = getMapValue(map, ackCodeKey);
      if (ackCode != null && ackCode.equals(successCode)) {
        return true;
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    return false;
  }

  /**
   * Lays the frame out at fixed offsets: length field at 5 (six bytes "<NNNN>"), command at 11
   * (five bytes), tag count at 16, serial number at 20, data from 24, then a five-byte gap and the
   * four-byte checksum field. If anything throws, the caught exception leaves the packet empty or
   * only partly filled.
   */
  private byte[] buildPacket(String cmd, String[] params) {
    byte[] packet = new byte[0];
    try {

      // The base of 7 plus each parameter's byte length sets the length field. For one 8-byte
      // parameter, reqLen is 15.
      int reqLen = 7;

      HashMap<String, String> map = new HashMap<String, String>();
      map.put(blankPrefix, "");
      map.put(cmdKey, startTag + cmd + endTag);
      // The tag count is always sent as 00, whatever the number of parameters.
      map.put(tagNumKey, startTag + "00" + endTag);

      // Static and starting at -1, so the first frame from any instance uses 00. After 99 it wraps
      // back to 00, and it is padded to two digits.
      serialCounter++;
      if (serialCounter >= 100) {
        serialCounter = 0;
      }

      String sno = String.valueOf(serialCounter);
      if (sno.length() == 1) {
        sno = "0" + sno;
      }

      map.put(serialKey, startTag + sno + endTag);

      int data_len = 0;

      String reqData = "";
      if (params != null) {
        data_len = params.length;
        for (int i = 0; i < params.length; i++) {
          // Each parameter is prepended, so the frame carries them in reverse order: ["A","B"]
          // becomes "<B><A>".
          reqData = startTag + params[i] + endTag + reqData;
          reqLen += params[i].getBytes("").length;
        }
      }

      map.put(dataKey, reqData);
      map.put(blankSuffix, "");

      // Pads the length to four digits. Offsets here are fixed, so a five-digit length would run
      // into the command field; sendParam's 9000-byte cap keeps typical frames below that.
      String lenStr = String.valueOf(reqLen);
      if (lenStr.length() == 1) {
        lenStr = "000" + lenStr;
      } else if (lenStr.length() == 2) {
        lenStr = "00" + lenStr;
      } else if (lenStr.length() == 3) {
        lenStr = "0" + lenStr;
      }

      map.put(lenKey, startTag + lenStr + endTag);

      // With a four-digit length and one 8-byte parameter this gives 3+2+15+3+4+2*8 = 43 bytes.
      // The data "<VOLUME=3>" fills 24–33, and the checksum field fills 39–42.
      packet = new byte[3 + 2 + reqLen + 3 + lenStr.length() + (2 * (7 + data_len))];

      System.arraycopy(map.get(blankPrefix).getBytes(), 0, packet, 0, map.get(blankPrefix)
          .getBytes().length);

      System.arraycopy(map.get(lenKey).getBytes(), 0, packet, 5, map.get(lenKey).getBytes().length);

      System.arraycopy(map.get(cmdKey).getBytes(), 0, packet, 11, map.get(cmdKey).getBytes().length);

      System.arraycopy(map.get(tagNumKey).getBytes(), 0, packet, 16, map.get(tagNumKey).getBytes().length);

      System.arraycopy(map.get(serialKey).getBytes(), 0, packet, 20, map.get(serialKey).getBytes().length);

      System.arraycopy(map.get(dataKey).getBytes(""), 0, packet, 24,
          map.get(dataKey).getBytes("").length);

      System.arraycopy(map.get(blankSuffix).getBytes(), 0, packet,
          map.get(dataKey).getBytes("").length + 24, map
              .get(blankSuffix).getBytes().length);

      // The checksum is computed before its slot is written. That order is harmless because
      // calcLrc skips the last four bytes, which is exactly where the checksum goes.
      map.put(blankSuffix, startTag + calcLrc(packet) + endTag);

      System.arraycopy(map.get(blankSuffix).getBytes(), 0, packet,
          map.get(dataKey).getBytes("").length + 24 + 5, map
              .get(blankSuffix).getBytes().length);

      logger.debug(">>>send:" + new String(packet, "") + " len:"
          + packet.length);

    } catch (Exception e) {
      e.printStackTrace();
    }

    return packet;
  }

  private boolean addParam(String param) {
    // Only queues the tag, and ArrayList.add always returns true. Nothing reaches the device until
    // a later send.
    return tagList.add(param);
  }

  /**
   * Opens and configures the port, clears its input, writes the packet, and then reads the reply
   * in three parts: a 5-byte head, a 23-byte middle, and a tail sized from the middle. The finally
   * block closes the port on every path. A timeout raises ProcessTimeoutException, which the outer
   * catch turns into null.
   */
  private byte[] transceive(byte[] packet, int retries) {
    byte[] response = null;

    try {
      if (serial.open() < 0) {
        logger.debug("open serial failed.");
        return null;
      }

      if (serial.setconfig(baudRate, 0, commConfig.getBytes()) != 0) {
        logger.debug("config serial failed.");
        return null;
      }

      if (!serial.clearInputBuffer(new byte[] { 0 })) {
        logger.debug("clearInputBuffer failed.");
        return null;
      }

      if (serial.write(packet, packet.length, 0) < 0) {
        logger.debug("write serial failed.");
        return null;
      }

      byte[] head = new byte[5];

      ByteArrayOutputStream bos = new ByteArrayOutputStream();

      int reTry = 0;

      while (true) {
        // Each head poll waits one unit. After `retries` polls with no matching head, the exchange
        // fails with a timeout.
        int len = serial.read(head, head.length, 1);
        reTry++;
        if (reTry > retries) {

          logger.debug("read timeout");
          throw new ProcessTimeoutException("读串口数据超时");
        }

        if (len == head.length && Arrays.equals(head, new byte[] {})) {

          try {
            bos.write(head);
          } catch (IOException e) {
            logger.error("bos write head excetion", e);
            return null;
          }

          byte[] middle = new byte[23];
          len = serial.read(middle, middle.length, retries);
          if (len != middle.length) {
            logger.debug("read middle lenth error.");
            return null;
          }

          try {
            bos.write(middle);
          } catch (IOException e) {
            logger.error("bos write middle excetion", e);
            return null;
          }

          byte[] dataLenStr = new byte[4];
          byte[] tagLenStr = new byte[2];

          // middle[i] corresponds to frame index i+5, so middle[1..4] are the length digits at
          // frame 6–9 and middle[12..13] are the tag-count digits at frame 17–18.
          System.arraycopy(middle, 1, dataLenStr, 0, dataLenStr.length);
          int dataLen = Integer.valueOf(new String(dataLenStr));

          logger.debug("dataLenStr:" + new String(dataLenStr) + " len:" + dataLen);

          System.arraycopy(middle, 12, tagLenStr, 0, tagLenStr.length);
          int tagNum = Integer.valueOf(new String(tagLenStr));

          logger.debug("tagLenStr:" + new String(tagLenStr) + " tagNum=" + tagNum);

          // Length "0015" with tag count "01" gives 15-9+2 = 8, and the tail buffer adds 9 more
          // for 17 bytes. Non-digit text in either field throws NumberFormatException, which is
          // caught as a failure.
          int needReadLen = dataLen - 9 + 2 * tagNum;
          logger.debug(">>>needReadLen=" + needReadLen);

          byte[] tail = new byte[needReadLen + 5 + 4];

          int offset = 0;

          while (true) {
            if (offset >= tail.length) {
              break;
            }

            // Reads in chunks of at most 1024 bytes. A 2500-byte tail is read as 1024, 1024 and
            // 452. After the shorter last chunk, offset passes the tail length and the loop ends.
            int readLen = tail.length - offset;
            readLen = readLen >= 1024 ? 1024 : readLen;

            byte[] buff = new byte[readLen];
            len = serial.read(buff, buff.length, retries);
            if (len != buff.length) {
              logger.debug("read tail lenth error.");
              return null;
            }

            try {
              bos.write(buff);
              offset += 1024;
            } catch (IOException e) {
              logger.error("bos write excetion", e);
              return null;
            }
          }

          response = bos.toByteArray();
          if (response == null) {
            logger.debug("resp byte is null.");
            return null;
          }

          logger.debug(">>>Response data=" + new String(response, "")
              + " response:" + ISOUtils.hexString(response));

          break;
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } finally {
      logger.debug("serialOper close.");
      serial.close();
    }

    return response;
  }

  /**
   * XORs bytes 0 through length-5 into one byte and renders it as two hex digits. For example,
   * 0x3C and 0x30 alone give 0x0C. An input shorter than two bytes throws, the exception is
   * caught, and the result stays "00".
   */
  private String calcLrc(byte[] bufSrc) {
    String ret = "00";

    if (bufSrc == null) {
      return "00";
    }

    try {

      byte lrcImg = 0;

      // 初始值为数据区的第一个字节及第2字节
      lrcImg = (byte) (bufSrc[0] ^ bufSrc[1]);

      for (int i = 2; i < bufSrc.length - 4; i++) {
        lrcImg = (byte) (lrcImg ^ bufSrc[i]);
      }

      ret = ISOUtils.hexString(new byte[] { lrcImg });

      if (ret.length() == 1) {
        ret = "0" + ret;
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    logger.debug("" + ret);

    return ret;
  }

  @Override
  public boolean clearParamBuffer() {
    tagList.clear();
    return true;
  }

  @Override
  public Map<String, String> getDevParam(ScanDevParam[] params) {
    if (params == null) {
      return null;
    }

    // This local array hides the field of the same name, so the queued tags are neither used nor
    // changed here.
    String[] tagList = new String[params.length];

    for (int i = 0; i < params.length; i++) {
      if (ScanDevParam.SN == params[i]) {
        tagList[i] = "";
      } else if (ScanDevParam.PN == params[i]) {
        tagList[i] = "";
      } else if (ScanDevParam.CSN == params[i]) {
        tagList[i] = "";
      } else if (ScanDevParam.PID == params[i]) {
        tagList[i] = "PID";
      } else if (ScanDevParam.VID == params[i]) {
        tagList[i] = "";
      } else if (ScanDevParam.APP == params[i]) {
        tagList[i] = "APP";
      } else if (ScanDevParam.MASTER == params[i]) {
        tagList[i] = "MASTER";
      } else if (ScanDevParam.BOOT == params[i]) {
        tagList[i] = "BOOT";
      }
    }

    boolean ret = sendCommand(getCommand, tagList, defaultRetries);

    if (ret) {
      return responseMap;
    }

    return null;
  }

  @Override
  public String getExModuleType() {
    return "EXTERNAL_SCAN";
  }

  @Override
  public ModuleType getStandardModuleType() {
    return null;
  }

  @Override
  public boolean isStandardModule() {
    return false;
  }

  @Override
  public boolean playVoice(byte[] voice) {
    if (voice == null) {
      return false;
    }

    try {
      if (voice.length > 100) {
        return false;
      }

      String lenStr = String.valueOf(voice.length);

      if (lenStr.length() == 1) {
        lenStr = "000" + lenStr;
      } else if (lenStr.length() == 2) {
        lenStr = "00" + lenStr;
      } else if (lenStr.length() == 3) {
        lenStr = "0" + lenStr;
      }

      return addParam("VOICE=" + lenStr + new String(voice, ""));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    return false;
  }

  @Override
  public boolean sendParam() {
    try {

      logTags();

      if (tagList.size() > 0) {
        String[] dataList = new String[tagList.size()];

        int len = 0;
        for (int i = 0; i < tagList.size(); i++) {
          dataList[i] = tagList.get(i);
          len += dataList[i].getBytes("").length;
        }

        if (len > 9000) {
          logger.debug(">>>sendParam发送数据太大 " + len);
          return false;
        }

        boolean ret = sendCommand(setCommand, dataList, defaultRetries);

        return ret;
      }
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    return false;
  }

  private void logTags() {
    for (int i = 0; i < tagList.size(); i++) {
      logger.debug(">>>tag=" + tagList.get(i));
    }
  }

  @Override
  public boolean setAMount(String amount) {
    if (amount == null) {
      return false;
    }

    if (amount.length() > 7 || amount.equals("")) {
      return false;
    }

    if (!amount.equals("OFF")) {
      try {
        Float.valueOf(amount);
      } catch (Exception e) {
        e.printStackTrace();

        return false;
      }
    }

    return addParam("AMOUNT=" + amount);
  }

  @Override
  public boolean setBacklight(boolean switchOn) {
    // Queues a single tag that ends in OFF when switchOn is false.
    return addParam("" + (switchOn ? "" : "OFF"));
  }

  @Override
  public boolean setColorLight(ScanDevColorLight color, boolean flash) {
    // A null color or a branch that yields no text returns false without queuing anything.
    if (color == null) {
      return false;
    }

    String colorStr = "";

    if (color == ScanDevColorLight.RED) {
      colorStr = "" + "";
    } else if (color == ScanDevColorLight.YELLOW) {
      colorStr = "" + "";
    } else if (color == ScanDevColorLight.BLUE) {
      colorStr = "" + "";
    } else if (color == ScanDevColorLight.GREEN) {
      colorStr = "" + "";
    }

    if (colorStr.equals("")) {
      return false;
    }

    return addParam("" + (flash ? "" : "")
        + colorStr);
  }

  @Override
  public boolean setDevComm(boolean toScanner, BaudrateType baudrate,
      DataBitType dataBit, OddEvenCheckType checkType, StopBitType stopBit) {
    int baudrateInt = 9600;
    switch (baudrate) {
      case BPS115200:
        baudrateInt = 115200;
        break;
      case BPS19200:
        baudrateInt = 19200;
        break;
      case BPS2400:
        baudrateInt = 2400;
        break;
      case BPS300:
        baudrateInt = 300;
        break;
      case BPS38400:
        baudrateInt = 38400;
        break;
      case BPS4800:
        baudrateInt = 4800;
        break;
      case BPS57600:
        baudrateInt = 57600;
        break;
      case BPS7200:
        baudrateInt = 7200;
        break;
      case BPS1200:
        baudrateInt = 1200;
        break;
    }

    String dataBitStr = "8";
    switch (dataBit) {
      case DATA_BIT_5:
        dataBitStr = "5";
        break;
      case DATA_BIT_6:
        dataBitStr = "6";
        break;
      case DATA_BIT_7:
        dataBitStr = "7";
        break;
      case DATA_BIT_8:
        dataBitStr = "8";
        break;
    }

    String checkTypeStr = "";
    switch (checkType) {
      case NO_CHECK:
        checkTypeStr = "";
        break;
      case EVEN:
        checkTypeStr = "";
        break;
      case ODD:
        checkTypeStr = "";
        break;
    }

    String stopBitStr = "1";
    switch (stopBit) {
      case STOP_BIT_ONE:
        stopBitStr = "1";
        break;
      case STOP_BIT_TWO:
        stopBitStr = "2";
        break;
    }

    String commStr = "";
    // With toScanner true, the COMM tag is sent at once, at the host's current baud rate, and the
    // host settings stay unchanged. After the scanner switches, a call with toScanner false must
    // follow so later exchanges use the new rate.
    if (toScanner) {
      commStr = "" + baudrateInt + "," + dataBitStr
          + "," + checkTypeStr + "," + stopBitStr;

    } else {

      // These host settings take effect at the next serial.open in transceive or readScanCode.
      // Nothing is sent on this path.
      this.baudRate = baudrateInt;
      this.commConfig = dataBitStr + checkTypeStr + stopBitStr + "NN";

      commStr = baudrateInt + "," + dataBitStr
          + "," + checkTypeStr + "," + stopBitStr;
    }

    String lenString = String.valueOf(commStr.length());

    if (lenString.length() == 1) {
      lenString = "000" + lenString;
    } else if (lenString.length() == 2) {
      lenString = "00" + lenString;
    } else if (lenString.length() == 3) {
      lenString = "0" + lenString;
    }

    commStr = "COMM=" + lenString + commStr;

    if (toScanner) {
      logger.debug("set scan dev comm:" + commStr + " bitString=" + this.commConfig);
      return sendCommand(setCommand, new String[] { commStr }, defaultRetries);
    } else {
      logger.debug("set main dev comm:" + this.baudRate + " bitString=" + this.commConfig);
      return true;
    }
  }

  @Override
  public boolean setDevParam(ScanDevParam type, byte[] val) {
    if (type == null) {
      return false;
    }

    if (val == null) {
      return false;
    }

    try {
      String devValStr = new String(val, "");

      if (type == ScanDevParam.SN) {
        if (val.length == 12) {
          devValStr = "" + devValStr;
        } else {
          return false;
        }
      } else if (type == ScanDevParam.PN) {
        if (val.length == 15) {
          devValStr = "" + devValStr;
        } else {
          return false;
        }
      } else if (type == ScanDevParam.CSN) {
        if (val.length > 0 && val.length <= 24) {
          String valLenStr = String.valueOf(val.length);
          if (valLenStr.length() == 1) {
            valLenStr = "000" + valLenStr;
          } else if (valLenStr.length() == 2) {
            valLenStr = "00" + valLenStr;
          }

          devValStr = "" + valLenStr + devValStr;
        } else {
          return false;
        }
      } else {
        return false;
      }

      return sendCommand("SET", new String[] { devValStr }, defaultRetries);

    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    return false;
  }

  @Override
  public boolean setEnter(boolean enter) {
    // Queues an ENTER tag whose value is OFF when enter is false.
    return addParam("ENTER="
        + (enter ? ("") : "OFF"));
  }

  @Override
  public boolean setPrefix(byte[] prefix) {
    if (prefix == null) {
      return false;
    }

    try {
      if (prefix.length > 40) {
        return false;
      }

      String prefixLen = String.valueOf(prefix.length);

      if (prefixLen.length() == 1) {
        prefixLen = "000" + prefixLen;
      } else if (prefixLen.length() == 2) {
        prefixLen = "00" + prefixLen;
      } else if (prefixLen.length() == 3) {
        prefixLen = "0" + prefixLen;
      }

      String prefixStr = new String(prefix, "");

      String prefixParam = "PREFIX=" + prefixLen + prefixStr;

      return addParam(prefixStr.equals("")?"PREFIX=":prefixParam);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return false;
  }

  @Override
  public boolean setSuccessTip(byte[] tip) {
    if (tip == null) {
      return false;
    }

    try {

      if (tip.length > 100) {
        return false;
      }

      String voiceLen = String.valueOf(tip.length);

      if (voiceLen.length() == 1) {
        voiceLen = "000" + voiceLen;
      } else if (voiceLen.length() == 2) {
        voiceLen = "00" + voiceLen;
      } else if (voiceLen.length() == 3) {
        voiceLen = "0" + voiceLen;
      }

      String voice = "PROMPT=" + voiceLen + new String(tip, "");

      return addParam(voice);

    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();

      return false;
    }
  }

  @Override
  public boolean setSuffix(byte[] suffix) {
    if (suffix == null) {
      return false;
    }

    try {
      if (suffix.length > 40) {
        return false;
      }

      String suffixLen = String.valueOf(suffix.length);

      if (suffixLen.length() == 1) {
        suffixLen = "000" + suffixLen;
      } else if (suffixLen.length() == 2) {
        suffixLen = "00" + suffixLen;
      } else if (suffixLen.length() == 3) {
        suffixLen = "0" + suffixLen;
      }

      String suffixStr = new String(suffix, "");

      String suffixParam = "SUFFIX=" + suffixLen + suffixStr;

      return addParam(suffixStr.equals("")?"SUFFIX=":suffixParam);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return false;
  }

  @Override
  public boolean setVolume(int low2High) {
    // Only levels 0 through 6 are accepted and queued.
    if (low2High < 0 || low2High > 6) {
      return false;
    }

    return addParam("VOLUME=" + low2High);
  }

  /**
   * Runs on the scan thread and reads frames until scanning turns false. A frame whose DATA tag is
   * non-empty goes to onSuccess; any other complete frame goes to onError and reading continues.
   * The method returns false only on a write or decode exception, which startScan's thread turns
   * into a fatal error.
   */
  private boolean readScanCode(int timeoutInSecond, ScanResultListener listener) {
    try {

      if (timeoutInSecond <= 0 || listener == null) {
        logger.debug("processGetCode timeOut=" + timeoutInSecond + " listener=" + listener);
        return false;
      }

      if (serial.open() < 0) {
        logger.debug("processGetCode open serial failed.");
        return false;
      }

      if (serial.setconfig(baudRate, 0, commConfig.getBytes()) != 0) {
        logger.debug("processGetCode config serial failed.");
        return false;
      }

      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      int iHeadLen = 5;
      int iMidLen = 23;

      byte[] HeadBuf = new byte[iHeadLen];
      byte[] MidBuf = new byte[iMidLen];
      int iRev = 0;
      int nTimeOut = timeoutInSecond;
      // the loop counter keeps counting across packets
      int nMaxLoop = 0;

      readLoop:
      while (scanning) {
        // Packet Head --------------------
        bos.reset();
        do {
          if (!scanning) {
            return true;
          }

          iRev = serial.read(HeadBuf, HeadBuf.length, 1);

          nMaxLoop++;

          if (nMaxLoop > nTimeOut) {
            logger.debug("processGetCode read timeout");
            // This stopScan call runs on the scan thread itself, so it skips its join and sends
            // AMOUNT=OFF and SWITCH=OFF before onTimeOut fires.
            stopScan(true);
            listener.onTimeOut();

            return true;
          }

          if (iRev == iHeadLen && Arrays.equals(HeadBuf, new byte[] {})) {
            try {
              bos.write(HeadBuf);
            } catch (IOException e) {
              logger.error("processGetCode bos write head excetion", e);
              return false;
            }
            break;
          }
        } while (scanning);

        if (!scanning) {
          return true;
        }

        iRev = serial.read(MidBuf, MidBuf.length, 3);
        if (iRev != MidBuf.length) {
          logger.debug("processGetCode read middle lenth error.");
          // A short middle read costs its timeout of 3 from the budget, and reading starts again
          // at the head.
          nTimeOut -= 3;
          continue;
        }

        try {
          bos.write(MidBuf);
        } catch (IOException e) {
          logger.error("processGetCode bos write middle excetion", e);
          return false;
        }

        byte[] dataLenStr = new byte[4];
        byte[] tagLenStr = new byte[2];

        System.arraycopy(MidBuf, 1, dataLenStr, 0, dataLenStr.length);
        int dataLen = Integer.valueOf(new String(dataLenStr));

        logger.debug("dataLenStr:" + new String(dataLenStr) + " len:" + dataLen);

        System.arraycopy(MidBuf, 12, tagLenStr, 0, tagLenStr.length);
        int tagNum = Integer.valueOf(new String(tagLenStr));
        logger.debug("tagLenStr:" + new String(tagLenStr) + " tagNum=" + tagNum);

        int needReadLen = dataLen - 9 + 2 * tagNum;
        logger.debug(">>>needReadLen=" + needReadLen);
        byte[] tail = new byte[needReadLen + 5 + 4];

        int offset = 0;
        while (true) {
          if (offset >= tail.length) {
            break;
          }

          int readLen = tail.length - offset;
          readLen = readLen >= 1024 ? 1024 : readLen;

          byte[] buff = new byte[readLen];
          iRev = serial.read(buff, buff.length, 3);
          if (iRev != buff.length) {
            logger.debug("processGetCode read tail lenth error.");
            nTimeOut -= 3;
            // A short tail read drops the partial frame and resumes hunting for a head, again
            // costing 3 from the budget.
            continue readLoop;
          }

          try {
            bos.write(buff);
            offset += 1024;
          } catch (IOException e) {
            logger.error("processGetCode bos write excetion", e);
            return false;
          }
        }

        byte[] resp = bos.toByteArray();
        if (resp == null) {
          logger.debug("processGetCode resp byte is null.");
          return false;
        }

        logger.debug("processGetCode Response data=" + new String(resp, "")
            + " response:" + ISOUtils.hexString(resp));

        HashMap<String, String> respParams = parseResponse(resp);

        // Read after parseResponse because that call refills the shared map. If the checksum
        // fails, the map still holds the previous reply's tags.
        String data = responseMap.get(dataTagKey);

        if (isSuccess(respParams) && data != null && !data.equals("")) {
          listener.onSuccess(data.getBytes(""));
        } else {
          listener.onError(ScanDevErrorCode.GENERAL_ERROR, "");
        }
      }

    } catch (Exception e) {
      e.printStackTrace();

      return false;
    } finally {
      logger.debug("processGetCode serialOper close.");
      serial.close();
    }

    return true;
  }

  @Override
  public boolean startScan(byte[] beginVoice, byte[] successTip, String amount,
      int valiInterval, int timeoutInSecond, final ScanResultListener listener) {

    try {

      if (scanning) {
        logger.debug("");
        return false;
      }

      clearParamBuffer();
      addParam("SWITCH=ON");
      addParam("PACK=ON");

      if (!playVoice(beginVoice)) {
        playVoice(blankValue.getBytes(blankValue));
      }

      if (!setSuccessTip(successTip)) {
        setSuccessTip(blankValue.getBytes(blankValue));
      }

      // Intervals outside 100–9999 become 1000. For example, 50 turns into INTERVAL=1000.
      if (valiInterval < 100 || valiInterval > 9999) {
        valiInterval = 1000;
      }

      addParam("INTERVAL=" + valiInterval);

      if (!setAMount(amount)) {
        setAMount("OFF");
      }

      String[] dataList = new String[tagList.size()];
      for (int i = 0; i < tagList.size(); i++) {
        dataList[i] = tagList.get(i);
      }

      boolean ret = sendCommand(setCommand, dataList, defaultRetries);

      if (ret) {

        // Set before the thread starts so that readScanCode's loop condition already holds on
        // entry.
        scanning = true;

        final int timeOut = timeoutInSecond;
        scanThread = new Thread(new Runnable() {
          @Override
          public void run() {

            boolean ok = readScanCode(timeOut, listener);

            if (!ok) {
              if (listener != null) {
                stopScan(true);

                listener.onError(ScanDevErrorCode.FATAL_ERROR, "");
              }
            }
          }
        });
        scanThread.start();

        return true;
      } else {
        // On a failed setup it still sends SWITCH=OFF through stopScan before reporting a fatal
        // error, but only when a listener was given.
        scanning = false;

        if (listener != null) {
          stopScan(true);
          listener.onError(ScanDevErrorCode.FATAL_ERROR, "");
        }

        return false;
      }

    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    return false;
  }

  @Override
  public boolean stopScan(boolean clearSettings) {
    try {
      List<String> tmpList = new ArrayList<String>();
      if (clearSettings) {
        tmpList.add("AMOUNT=OFF");
      }

      tmpList.add("SWITCH=OFF");

      String[] dataList = new String[tmpList.size()];
      for (int i = 0; i < tmpList.size(); i++) {
        dataList[i] = (String) tmpList.get(i);
      }

      this.scanning = false;

      if (scanThread != null && scanThread != Thread.currentThread()) {
        scanThread.join(10 * 1000);
      }

      boolean ret = sendCommand(setCommand, dataList, defaultRetries);

      return ret;

    } catch (Exception e) {
      e.printStackTrace();
    }

    return false;
  }
}
