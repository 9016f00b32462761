/*
 * Connects the device's EMV module interface to the native EMV kernels reached through
 * EmvJNIService. It starts the kernels once against a profile directory, loads built-in terminal
 * defaults when the native store is empty, and converts AIDConfig, CAPublicKey and TerminalConfig
 * objects into native emvparam and capk records. fillTransInfo and doSecondIssuance each run one
 * contact or contactless kernel step and turn the native result code into an execution result.
 * They also pull the RESULT_TAGS data into EmvTransInfo. The volatile epProcessing flag, set by
 * fillTransInfo, decides whether later data reads and writes go to the contactless entry-point
 * functions or the contact EMV functions. Synchronous helpers start a controller with a private
 * listener and block on its lock for up to 48 seconds to collect logs or card details.
 */
package com.newland.me.emv.level2;

import android.content.Context;

import com.newland.emv.jni.service.EmvJNIService;
import com.newland.emv.jni.type.capk;
import com.newland.emv.jni.type.emv_opt;
import com.newland.emv.jni.type.emvparam;
import com.newland.emv.jni.type.ep_opt;
import com.newland.emv.jni.type.rf_transdata;
import com.newland.me.emv3.BaseEmvModule;
import com.newland.me.emv3.EmvKernelType;
import com.newland.me.emv3.EmvTransParams;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.AbstractBitSetting;
import com.newland.mtype.module.common.emv.AbstractEmvPackage;
import com.newland.mtype.module.common.emv.AdditionalTerminalCapability;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EcTransFormat;
import com.newland.mtype.module.common.emv.EcTransLog;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvTransferException;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.module.common.emv.ICS;
import com.newland.mtype.module.common.emv.PbocTransFormat;
import com.newland.mtype.module.common.emv.PbocTransLog;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.emv.TerminalCapability;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtype.module.common.emv.TransferProperty;
import com.newland.mtype.module.common.emv.level2.EmvCardholderCertType;
import com.newland.mtype.module.common.emv.level2.EmvExtCardReaderListener;
import com.newland.mtype.module.common.emv.level2.EmvLevel2ControllerExtListener;
import com.newland.mtype.module.common.rfcard.RFCardModule;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.Dump;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.DeviceContext;
import com.newland.mtypex.module.common.emv.EmvPackager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * EMV通道模块实现
 */
public class EmvModuleImpl extends BaseEmvModule implements EmvModule {
    /**
     * Returned by both getExModuleType and getDescription, so this string is how callers tell this
     * extended module apart.
     */
    public static final String MODULE_NAME = "EMV_INNERLEVEL2";
    /**
     * Inserted between two separators under the app's files directory to form profilePath. It is
     * also reused as the message of the exception thrown when that directory can't be created.
     */
    public static final String EMPTY_PATH_SEGMENT = "";

    /**
     * Assigned by initWithContext before initEmv runs. ensureProfileDir reads it for the files
     * directory, and every controller factory passes it to the controller state's init.
     */
    public Context context;

    /**
     * The device context given to the constructor, kept as a Device.
     */
    public Device device;
    /**
     * Built by ensureProfileDir and handed to both native initialize calls in initJni, so it must
     * be set before initJni runs.
     */
    public String profilePath;
    public DeviceLogger logger;
    /**
     * The one gateway through which this class talks to the native kernels. The constructor's
     * debug-mode call uses a separate instance instead.
     */
    public EmvJNIService jniService = new EmvJNIService();
    /**
     * Created in initJni and bound to each new controller by the factory methods. It stays null
     * until initEmvModule has run, so controllers must not be requested before that.
     */
    public JniEmvCallback emvCallback;
    /**
     * Packs domain objects such as EmvTransParams, AIDConfig and CAPublicKey into TLV bytes, and
     * unpacks raw TLV back into them. Most methods here read tags from that packed form.
     */
    public EmvPackager packager2 = ISOUtils.newEmvPackager();

    /**
     * The terminal-wide parameter record that initTerminal reads from the native store and, when
     * that read fails, fills with defaults and writes back. copyParams duplicates it into other
     * records.
     */
    public final emvparam emvParam = new emvparam();
    /**
     * Guards initEmv so the native kernels and defaults are set up at most once per instance. It
     * is volatile so other threads see the change, and it only becomes true after setup finishes
     * without throwing.
     */
    public volatile boolean initialized = false;
    /**
     * True while a step runs through the contactless entry point. setEmvData, getEmvData,
     * getIccDataByTag, fetchData and the error-code read consult it, so their route follows
     * whatever fillTransInfo chose last. Writes to it are wrapped in synchronized(logger).
     */
    public volatile boolean epProcessing = false;
    /**
     * Version reported by EmvConfigLoader after loadConfig. It stays -1 if no config asset was
     * loaded.
     */
    public int configVersion = -1;
    /**
     * The entry-point options used by the most recent fillTransInfo call. getEmvData rebuilds tag
     * DF8116 from its UI fields, so reading that tag before any step has run finds this null.
     */
    public ep_opt epOpt;
    /**
     * Tags fetched in one native call after a successful step and unpacked into EmvTransInfo.
     * Being a HashSet, the order of the fetched tags follows hashing, not the order they are added
     * below.
     */
    public static Set<Integer> RESULT_TAGS = new HashSet<Integer>();
    static {
        // These are standard EMV tags: for example 9F26 application cryptogram, 9F27 cryptogram
        // information data, 9F10 issuer application data, 9F37 unpredictable number, 9F36
        // transaction counter, 95 TVR, 9A date, 9C transaction type, 9F02 amount, 82 AIP, 5A PAN,
        // 57 track 2 equivalent and 5F24 expiry. Adding a tag here makes every result unpack
        // request it.
        RESULT_TAGS.add(0x9F06);
        RESULT_TAGS.add(0x9F26);
        RESULT_TAGS.add(0x9F27);
        RESULT_TAGS.add(0x9F10);
        RESULT_TAGS.add(0x9F37);
        RESULT_TAGS.add(0x9F36);
        RESULT_TAGS.add(0x95);
        RESULT_TAGS.add(0x9A);
        RESULT_TAGS.add(0x9B);
        RESULT_TAGS.add(0x9C);
        RESULT_TAGS.add(0x9F02);
        RESULT_TAGS.add(0x5F2A);
        RESULT_TAGS.add(0x82);
        RESULT_TAGS.add(0x9F1A);
        RESULT_TAGS.add(0x9F03);
        RESULT_TAGS.add(0x9F33);
        RESULT_TAGS.add(0x9F74);
        RESULT_TAGS.add(0x9F34);
        RESULT_TAGS.add(0x9F35);
        RESULT_TAGS.add(0x9F1E);
        RESULT_TAGS.add(0x84);
        RESULT_TAGS.add(0x9F09);
        RESULT_TAGS.add(0x9F41);
        RESULT_TAGS.add(0x9F63);
        RESULT_TAGS.add(0x5F34);
        RESULT_TAGS.add(0x5A);
        RESULT_TAGS.add(0x57);
        RESULT_TAGS.add(0x50);
        RESULT_TAGS.add(0x5F24);
        RESULT_TAGS.add(0xDF37);
        RESULT_TAGS.add(0x9F77);
        RESULT_TAGS.add(0x9F78);
        RESULT_TAGS.add(0xDF31);
        RESULT_TAGS.add(0x9F5D);
        RESULT_TAGS.add(0x4F);
        RESULT_TAGS.add(0x9F12);
        RESULT_TAGS.add(0x9F6C);
    }

    /**
     * Builds the module without touching native code. Native setup is left to initEmvModule.
     */
    public EmvModuleImpl(DeviceContext deviceContext) {
        super(deviceContext);
        this.initialized = false;
        device = deviceContext;
        logger = DeviceLoggerFactory.getLogger(EmvModuleImpl.class);
        // Native debug mode 3 is requested only when debug logging is on, and through a fresh
        // EmvJNIService object rather than jniService.
        if (logger.isDebugEnabled()) {
            new EmvJNIService().jniemvSetDebugMode(3);
        }
    }

    /**
     * Opens the bundled aid_capk.app asset and initialises with it. When the asset can't be opened
     * the error is logged and a null stream is passed, so the native setup still runs and only
     * loadConfig is skipped.
     */
    @Override
    public void initEmvModule(Context ctx) {
        InputStream is;
        try {
            is = ctx.getAssets().open("aid_capk.app");
        } catch (IOException e) {
            logger.error("open aid_capk.app failed!", e);
            is = null;
        }
        initWithContext(ctx, is);
    }

    /**
     * The context must be stored before initEmv, because ensureProfileDir reads
     * context.getFilesDir() during setup.
     */
    private void initWithContext(Context context, InputStream is) {
        this.context = context;
        initEmv(is);
    }

    /**
     * 将当前终端参数复制到指定参数对象。
     * 
     * @param p 目标参数
     */
    private void copyParams(emvparam p) {
        // Copies the terminal record field by field into p, using Arrays.copyOf for arrays, so
        // later edits to p's arrays do not reach emvParam. Copies keep emvParam's lengths: a
        // 2-byte _trans_curr_code yields a new 2-byte array.
        p._acq_id = Arrays.copyOf(emvParam._acq_id, emvParam._acq_id.length);
        p._add_cap = Arrays.copyOf(emvParam._add_cap, emvParam._add_cap.length);
        p._aid = Arrays.copyOf(emvParam._aid, emvParam._aid.length);
        p._aid_len = emvParam._aid_len;
        p._app_sel_indicator = emvParam._app_sel_indicator;
        p._app_ver = Arrays.copyOf(emvParam._app_ver, emvParam._app_ver.length);
        p._appid = p._appid;
        p._cap = Arrays.copyOf(emvParam._cap, emvParam._cap.length);
        p._cl_limit = Arrays.copyOf(emvParam._cl_limit, emvParam._cl_limit.length);
        p._cl_offline_limit = Arrays.copyOf(emvParam._cl_offline_limit, emvParam._cl_offline_limit.length);
        p._cvm_limit = Arrays.copyOf(emvParam._cvm_limit, emvParam._cvm_limit.length);
        p._default_ddol = Arrays.copyOf(emvParam._default_ddol, emvParam._default_ddol.length);
        p._default_ddol_len = emvParam._default_ddol_len;
        p._default_tdol = Arrays.copyOf(emvParam._default_tdol, emvParam._default_tdol.length);
        p._default_tdol_len = emvParam._default_tdol_len;
        p._ec_indicator = emvParam._ec_indicator;
        p._ec_limit = Arrays.copyOf(emvParam._ec_limit, emvParam._ec_limit.length);
        p._fallback_posentry = emvParam._fallback_posentry;
        p._floorlimit = Arrays.copyOf(emvParam._floorlimit, emvParam._floorlimit.length);
        p._ics = Arrays.copyOf(emvParam._ics, emvParam._ics.length);
        p._ifd_serial_num = Arrays.copyOf(emvParam._ifd_serial_num, emvParam._ifd_serial_num.length);
        p._limit_exist = emvParam._limit_exist;
        p._max_target_percent = emvParam._max_target_percent;
        p._mer_category_code = Arrays.copyOf(emvParam._mer_category_code, emvParam._mer_category_code.length);
        p._merchant_id = Arrays.copyOf(emvParam._merchant_id, emvParam._merchant_id.length);
        p._merchant_name = Arrays.copyOf(emvParam._merchant_name, emvParam._merchant_name.length);
        p._pos_entry = emvParam._pos_entry;
        p._resv_old = Arrays.copyOf(emvParam._resv_old, emvParam._resv_old.length);
        p._script_dev_limit = emvParam._script_dev_limit;
        p._status = emvParam._status;
        p._status_check = emvParam._status_check;
        p._tac_default = Arrays.copyOf(emvParam._tac_default, emvParam._tac_default.length);
        p._tac_denial = Arrays.copyOf(emvParam._tac_denial, emvParam._tac_denial.length);
        p._tac_online = Arrays.copyOf(emvParam._tac_online, emvParam._tac_online.length);
        p._target_percent = emvParam._target_percent;
        p._term_country_code = Arrays.copyOf(emvParam._term_country_code, emvParam._term_country_code.length);
        p._terminal_id = Arrays.copyOf(emvParam._terminal_id, emvParam._terminal_id.length);
        p._threshold_value = Arrays.copyOf(emvParam._threshold_value, emvParam._threshold_value.length);
        p._trans_curr_code = Arrays.copyOf(emvParam._trans_curr_code, emvParam._trans_curr_code.length);
        p._trans_curr_exp = emvParam._trans_curr_exp;
        p._trans_prop = Arrays.copyOf(emvParam._trans_prop, emvParam._trans_prop.length);
        p._trans_ref_conv = Arrays.copyOf(emvParam._trans_ref_conv, emvParam._trans_ref_conv.length);
        p._trans_ref_curr_code = Arrays.copyOf(emvParam._trans_ref_curr_code, emvParam._trans_ref_curr_code.length);
        p._trans_ref_curr_exp = emvParam._trans_ref_curr_exp;
        p._type = emvParam._type;
    }

    /**
     * 判定AID的分类，并按分类调整终端性能位。
     * AID前缀按前5个字节比较。
     * 
     * @param aid
     * @param cap
     * @return
     */
    private byte peekTypeByAid(byte[] aid, byte[] cap) {
        // Walks a chain of 5-byte AID prefix tests. The first match chooses both the returned
        // status byte and a pattern of capability bits set or cleared in byte 1 of cap. When
        // nothing matches, the result is 2 and mask 0x10 is cleared. The int is narrowed to a byte
        // on return, so -120 is stored as 0x88. addAID puts the result in _status and passes its
        // own _cap, which it may later overwrite from 9F33.
        logger.debug("---peekTypeByAid--");
        int type;
        // Each test compares exactly 5 bytes through prefixMatches. An AID shorter than 5 bytes
        // matches none of them and falls through to the last branch.
        if (prefixMatches(aid, new byte[] {}, 5)) {
            type = 4;
            setBits(cap, 0x0180);
            setBits(cap, 0x0140);
            setBits(cap, 0x0120);
            setBits(cap, 0x0110);
            setBits(cap, 0x0108);
            setBits(cap, 0x0101);
        } else if (prefixMatches(aid, new byte[] {}, 5)) {
            type = 8;
            setBits(cap, 0x0180);
            setBits(cap, 0x0140);
            setBits(cap, 0x0120);
            setBits(cap, 0x0110);
            setBits(cap, 0x0108);
            clearBits(cap, 0x0101);
        } else if (prefixMatches(aid, new byte[] {}, 5)) {
            type = 16;
            setBits(cap, 0x0180);
            setBits(cap, 0x0140);
            setBits(cap, 0x0120);
            setBits(cap, 0x0110);
            setBits(cap, 0x0108);
            clearBits(cap, 0x0101);
        } else if (prefixMatches(aid, new byte[] {}, 5)) {
            // Unlike the other branches, this one leaves 0x80, 0x20 and 0x10 set but clears 0x40,
            // 0x08 and 0x01 in byte 1.
            type = 32;
            setBits(cap, 0x0180);
            clearBits(cap, 0x0140);
            setBits(cap, 0x0120);
            setBits(cap, 0x0110);
            clearBits(cap, 0x0108);
            clearBits(cap, 0x0101);
        } else if (prefixMatches(aid, new byte[] {}, 5)) {
            type = -120;
            setBits(cap, 0x0180);
            setBits(cap, 0x0140);
            setBits(cap, 0x0120);
            setBits(cap, 0x0110);
            setBits(cap, 0x0108);
            setBits(cap, 0x0101);
        } else if (prefixMatches(aid, new byte[] {}, 5)) {
            type = -127;
            setBits(cap, 0x0180);
            setBits(cap, 0x0140);
            setBits(cap, 0x0120);
            setBits(cap, 0x0110);
            setBits(cap, 0x0108);
            setBits(cap, 0x0101);
        } else if (prefixMatches(aid, new byte[] {}, 5)) {
            type = -124;
            setBits(cap, 0x0180);
            setBits(cap, 0x0140);
            setBits(cap, 0x0120);
            setBits(cap, 0x0110);
            setBits(cap, 0x0108);
            setBits(cap, 0x0101);
        } else if (prefixMatches(aid, new byte[] {}, 5)) {
            type = -128;
            setBits(cap, 0x0180);
            setBits(cap, 0x0140);
            setBits(cap, 0x0120);
            setBits(cap, 0x0110);
            setBits(cap, 0x0108);
            setBits(cap, 0x0101);
        } else {
            // Fallback branch: every bit in the group is set except 0x10, which is cleared.
            type = 2;
            setBits(cap, 0x0180);
            setBits(cap, 0x0140);
            setBits(cap, 0x0120);
            clearBits(cap, 0x0110);
            setBits(cap, 0x0108);
            setBits(cap, 0x0101);
        }
        logger.debug("---peekTypeByAid--type---" + type);
        return (byte) type;
    }

    /**
     * 设置C比特位
     * 
     * @param bitmap C比特
     * @param idx 高字节为字节下标，低字节为位掩码
     */
    private void setBits(byte[] bitmap, int idx) {
        // The high byte of idx picks the array index and the low byte is the mask to OR in. For
        // example, 0x0140 gives byteIdx 1 and bitVal 0x40, so bitmap[1] |= 0x40. A null bitmap or
        // an index outside the array is ignored without error.
        int byteIdx = idx >> 8;
        int bitVal = idx & 0x00FF;

        if (bitmap == null) {
            return;
        }
        if ((byteIdx < 0) || (byteIdx >= bitmap.length)) {
            return;
        }
        bitmap[byteIdx] |= bitVal;
    }

    /**
     * 清理C比特位
     * 
     * @param bitmap C比特
     * @param idx 高字节为字节下标，低字节为位掩码
     */
    private void clearBits(byte[] bitmap, int idx) {
        // Same encoding as setBits, but the mask is cleared. For example, 0x0101 turns off bit
        // 0x01 of bitmap[1] and leaves the other seven bits alone. A null bitmap or an
        // out-of-range index makes it a no-op.
        int byteIdx = idx >> 8;
        int bitVal = idx & 0x00FF;

        if (bitmap == null) {
            return;
        }
        if ((byteIdx < 0) || (byteIdx >= bitmap.length)) {
            return;
        }
        bitmap[byteIdx] &= ~bitVal;
    }

    /**
     * 比较两个数组的前len个字节是否相同。
     * 
     * @param src
     * @param dst
     * @param len
     * @return
     */
    public static boolean prefixMatches(byte[] src, byte[] dst, int len) {
        // Returns false when either array is null or empty, or when either is shorter than len.
        // Otherwise it compares indices 0 to len-1. With a 7-byte src, a 5-byte dst and len 5,
        // only the first five bytes count. A len of 0 with two non-empty arrays returns true.
        if (src == null || src.length == 0) {
            return false;
        }
        if (dst == null || dst.length == 0) {
            return false;
        }
        if (src.length < len || dst.length < len) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            if (src[i] != dst[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * 基于真实EMV模块，设置IC数据。
     * 
     * @param tag tag内容
     * @param data 待存储的值
     * @return 操作是否成功
     */
    @Override
    public boolean setEmvData(int tag, byte[] data) {
        // Chooses the entry-point setter or the contact setter from epProcessing and reports
        // success only for native code 0. The length passed is data.length, so data must not be
        // null. Failures are logged with the code and route rather than thrown.
        int reslutcode;

        if (epProcessing) {
            reslutcode = jniService.jniSDKEPSetData(tag, data, data.length);
        } else {
            reslutcode = jniService.jniemvsetdata(tag, data, data.length);
        }

        if (reslutcode == 0) {
            return true;
        } else {
            logger.error("failed to set EmvData!" + reslutcode + ",isEpProcess:" + epProcessing);
            return false;
        }
    }

    /**
     * 基于真实EMV模块，读取IC数据。
     * 
     * @param tag tag值
     * @return byte型数组
     */
    @Override
    public byte[] getEmvData(int tag) {
        // Tag DF8116 never reaches native code: it is assembled from the epOpt UI fields. Other
        // tags are read through the route epProcessing selects into a 1024-byte buffer. A positive
        // length is trimmed into a new array, while zero or a negative code returns null.
        byte[] data = new byte[1024];
        int length = 0;
        if (tag == 0xDF8116) {
            try {
                logger.debug("");
                // 23-byte layout: message id at 0, status at 1, hold time at 2-4, language length
                // at 5, language preference at 6-13, value qualifier at 14, value at 15-20 and
                // currency code at 21-22. If epOpt is null or an array is shorter than its copy
                // length, the exception is caught and null is returned.
                data = new byte[23];
                data[0] = epOpt._UI_message_id;
                data[1] = epOpt._UI_status;
                System.arraycopy(epOpt._UI_hold_time, 0, data, 2, 3);
                data[5] = epOpt._UI_language_len;
                System.arraycopy(epOpt._UI_language_preference, 0, data, 6, 8);
                data[14] = epOpt._UI_value_qualifier;
                System.arraycopy(epOpt._UI_value, 0, data, 15, 6);
                System.arraycopy(epOpt._UI_currency_code, 0, data, 21, 2);
                logger.debug("" + ISOUtils.hexString(data));
                return data;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        if (epProcessing) {
            length = jniService.jniSDKEPGetData(tag, data, data.length);
        } else {
            length = jniService.jniemvgetdata(tag, data, data.length);
        }
        if (length > 0) {
            byte[] tmpData = new byte[length];
            System.arraycopy(data, 0, tmpData, 0, length);
            return tmpData;
        }
        logger.error("" + tag + ",length:" + length + ",isEpProcess:" + epProcessing);
        return null;
    }

    /**
     * 将非接流程的结果码转换为通用结果码。
     * 
     * @param resultcode 非接流程结果码
     * @return 转换后的结果码
     */
    private int mapResultCode(int resultcode) {
        // Converts entry-point result codes to the codes the contact path uses: 11 and 15 become
        // 13, 12 and 20 become 14, 13 becomes 15, 14 becomes 16, and 17 becomes -2. All other
        // codes pass through. fillTransInfo applies it after choosing the execution result, so a
        // raw 15 yields execute result 1 and stored code 13.
        switch (resultcode) {
            case 11:
            case 15:
                return 13;
            case 12:
            case 20:
                return 14;
            case 13:
                return 15;
            case 14:
                return 16;
            case 17:
                return -2;
            default:
        }
        return resultcode;
    }

    /**
     * 基于真实EMV模块，读取IC卡常用数据。
     * 
     * @param tag IC卡的tag
     * @return byte型数组
     */
    @Override
    public byte[] getICCdata(int tag) {
        // Reads a value straight from the card through getIccDataByTag into a 15-byte buffer. The
        // out-parameter array gives the real length, used to trim the copy. Any nonzero status
        // returns null.
        byte[] data = new byte[15];

        int[] length = new int[1];

        if (0 == getIccDataByTag(tag, data, length)) {
            int flength = length[0];
            byte[] tmpData = new byte[flength];
            System.arraycopy(data, 0, tmpData, 0, flength);
            return tmpData;
        }
        return null;
    }

    /**
     * Chooses the entry-point or contact ICC read from epProcessing. The length comes back in the
     * one-element array, because Java can't return it alongside the status.
     */
    private int getIccDataByTag(int tag, byte[] data, int[] length) {
        int reslutcode;
        if (epProcessing) {
            reslutcode = jniService.jniSDKEPICCGetDataByTagName(tag, data, length);
        } else {
            reslutcode = jniService.jniemvICCGetDataByTagName(tag, data, length);
        }
        return reslutcode;
    }

    /**
     * 根据EMV交易参数、交易合作参数生成EMV标准交易参数境内。
     * 
     * @param info EMV交易参数
     * @param tlvp TLV数据集合
     * @return EMV标准交易参数
     */
    private emv_opt buildEmvOpt(EmvTransParams info, TLVPackage tlvp) {
        // Builds contact-kernel options from the packed transaction TLV. DF71 (step target), DF7C
        // (inner transaction type) and DF73 (account selection) are required, and each throws
        // EmvTransferException when missing or empty. DF72 is optional and defaults to 1.
        emv_opt emvOpt = new emv_opt();

        byte[] bytesValue = tlvp.getValue(0xDF71);
        if (bytesValue == null || bytesValue.length <= 0) {
            throw new EmvTransferException("pboc trans step should not be null!");
        }
        emvOpt._seq_to = bytesValue[0];

        bytesValue = tlvp.getValue(0xDF72);
        if (bytesValue == null || bytesValue.length <= 0) {
            bytesValue = new byte[] {1};
        }
        emvOpt._force_online_enable = bytesValue[0];
        // When contactless is active and DF72's first byte is 1 or 0, a 4-byte 9F66 write is sent
        // through the contact setter. Other DF72 values send nothing.
        if (bytesValue[0] == 1 && 1 == info.getCtlsStatus()) {
            jniService.jniemvsetdata(0x9F66, new byte[] {}, 4);
        } else if (bytesValue[0] == 0 && 1 == info.getCtlsStatus()) {
            jniService.jniemvsetdata(0x9F66, new byte[] {}, 4);
        }
        bytesValue = tlvp.getValue(0xDF7C);
        if (bytesValue == null || bytesValue.length <= 0) {
            throw new EmvTransferException("inner transaction type should not be null!");
        }
        emvOpt._trans_type = bytesValue[0];
        bytesValue = tlvp.getValue(0xDF73);
        if (bytesValue == null || bytesValue.length <= 0) {
            throw new EmvTransferException("acctselected indicator should not be null!");
        }
        emvOpt._account_type_enable = bytesValue[0];

        // Transaction option 0xD turns off the amount request (0). Any other option asks for it
        // (1).
        if (info.getTransOption() == 0xD) {
            emvOpt._request_amt = 0;
        } else {
            emvOpt._request_amt = 1;
        }
        return emvOpt;
    }

    /**
     * 
     * 根据EMV交易参数、交易合作参数生成QPBOC标准交易参数。
     * 
     * @param info EMV交易参数
     * @param tlvp TLV型数据集合
     * @return QPBOC标准交易参数
     */
    private ep_opt buildEpOpt(EmvTransParams info, TLVPackage tlvp) {
        // Builds entry-point options for a contactless step. DF71 is required, DF72 is optional
        // and defaults to 1, and the UI and outcome fields start from fixed presets. As a byte,
        // -16 is 0xF0.
        ep_opt epOpt = new ep_opt();

        // Amount entry is requested (3) when the authorised amount is missing or not positive,
        // unless the option is 0xD. For example, amount "0" with option 1 gives 3, and amount
        // "100" gives 0. A non-numeric amount string throws NumberFormatException from
        // Long.valueOf.
        if ((info.getAmountAuthorized() == null || Long.valueOf(info.getAmountAuthorized()) <= 0)
                && info.getTransOption() != 0xD) {
            epOpt.nRequestAmt = 3;
        } else {
            epOpt.nRequestAmt = 0;
        }
        byte[] bytesValue = tlvp.getValue(0xDF71);
        if (bytesValue == null || bytesValue.length <= 0) {
            throw new EmvTransferException("rf trans step should not be null!");
        }
        epOpt.emSeqTo = bytesValue[0];

        epOpt.ucCardNo = ((byte) 0xA1);
        epOpt.emSeqStart = 0;

        epOpt._UI_message_id = 0x16;
        epOpt._UI_status = 1;
        epOpt._OP_status = -16;
        epOpt._OP_start = -16;
        epOpt._OP_cvm = -16;
        epOpt._OP_ui_request_on_outcome_present = 0;
        epOpt._OP_data_record_present = 0;
        epOpt._OP_discretionary_data_present = 0;
        epOpt._OP_receipt = 0;
        epOpt._OP_alternate_interface_preference = -16;
        epOpt._OP_field_off_request = (byte) 0xFF;
        epOpt._OP_online_response_data = -16;
        bytesValue = tlvp.getValue(0xDF72);
        if (bytesValue == null || bytesValue.length <= 0) {
            bytesValue = new byte[] {1};
        }
        epOpt.nForceOnlineEnable = bytesValue[0];

        logger.debug("-----------epOpt.nForceOnlineEnable-----------:" + epOpt.nForceOnlineEnable);
        // Maps the transaction option to the entry-point transaction type: 1, 0x99 and 0xB give
        // 0x00; 0xD gives 0x31; 0xC gives 0x03; 0x4 gives 0x09. Any other option leaves
        // ucTransType at the value a new ep_opt holds.
        if (info.getTransOption() == 1 || info.getTransOption() == 0x99 || info.getTransOption() == 0xB) {
            epOpt.ucTransType = 0;
        } else if (info.getTransOption() == 0xD) {
            epOpt.ucTransType = 0x31;
        } else if (info.getTransOption() == 0xC) {
            epOpt.ucTransType = 0x03;
        } else if (info.getTransOption() == 0x4) {
            epOpt.ucTransType = 0x09;
        }
        return epOpt;
    }

    /**
     * 
     * 根据设置条件创建EMV事务控制器。
     * 
     * @param controllerListener EMV事务控制器监听器。
     * @return EMV事务控制器
     */
    @Override
    public EmvTransController createTransController(EmvControllerListener controllerListener) {
        // Creates a controller limited to the basic kernel types with the contact IC reader
        // preselected, then binds the shared native callback to it. emvCallback is set only by
        // initJni, so this needs initEmvModule to have run.
        EmvTransControllerImpl controller =
                new EmvTransControllerImpl(getOwner(), controllerListener, EmvKernelType.getBasicTypes());
        controller.state.init(controller, context);
        controller.state.setReaderType(ModuleType.COMMON_ICCARDREADER);
        emvCallback.bind(controller);
        return controller;
    }

    /**
     * 
     * 非接触式交易。
     * 
     * @param info EMV交易参数
     * @param tlvp TLV型数据集
     * @return 非接触式交易
     */
    private rf_transdata buildRfTransData(EmvTransParams info, TLVPackage tlvp) {
        // Amounts arrive as decimal strings and are parsed to long, with null treated as 0. The
        // date field is the current time formatted as text and then converted by hex2byte.
        rf_transdata rftrans = new rf_transdata();

        long amountAuthorized = info.getAmountAuthorized() != null ? Long.valueOf(info.getAmountAuthorized()) : 0L;
        long amountOther = info.getAmountOther() != null ? Long.valueOf(info.getAmountOther()) : 0L;
        rftrans.nAmount = amountAuthorized;
        rftrans.nAmountOther = amountOther;
        rftrans.usDate = ISOUtils.hex2byte(new SimpleDateFormat("").format(new Date()));

        return rftrans;
    }

    /**
     * 
     * 取出TLV中第一个tag的值写入EMV数据；给出第二个tag时以其为目标tag。
     * 
     * @param tlvp TLV型数据集
     * @param tags 源tag与可选的目标tag
     */
    private void setEmvDataFromTlv(TLVPackage tlvp, int... tags) {
        // tags[0] names the TLV tag to read, and the optional tags[1] names the kernel tag to
        // write. With a single tag, the value keeps its tag: (tlvp, 0x9F02) copies 9F02 into the
        // kernel. A missing source tag leaves the kernel unchanged, and an empty varargs list
        // throws ArrayIndexOutOfBoundsException.
        byte[] fieldValue = tlvp.getValue(tags[0]);
        if (fieldValue == null) {
            return;
        }
        setEmvData((tags.length <= 1 ? tags[0] : tags[1]), fieldValue);
    }

    /**
     * Converts a native record back to an AIDConfig. Byte fields are widened with & 0xFF so they
     * read as unsigned: an _aid_len byte of 0x87 becomes 135, not -121. Acquirer id, merchant
     * category and currency code become hex strings, and the currency exponent becomes a decimal
     * string.
     */
    private AIDConfig toAidConfig(emvparam params) {
        AIDConfig aid = new AIDConfig();

        byte[] aidId = params._acq_id;
        aid.setAcquirerIdentifier(aidId == null ? null : ISOUtils.hexString(aidId));
        aid.setAdditionalTerminalCapabilities(params._add_cap);
        aid.setAid(params._aid);
        aid.setAidLength(params._aid_len & 0xFF);
        aid.setAppSelectIndicator(params._app_sel_indicator & 0xFF);
        aid.setAppVersionNumberTerminal(params._app_ver);
        aid.setDdolLength(params._default_ddol_len & 0xFF);
        aid.setDefaultDDOL(params._default_ddol);
        aid.setEcTransLimit(params._ec_limit);
        aid.setMaxTargetPercentageForBiasedRandomSelection(params._max_target_percent & 0xFF);
        aid.setMerchantCategryCode(ISOUtils.hexString(params._mer_category_code));
        aid.setRfStatusCheck(params._status_check);
        aid.setTacDefault(params._tac_default);
        aid.setTacOnLine(params._tac_online);
        aid.setTacDenial(params._tac_denial);
        aid.setTargetPercentageForRandomSelection(params._target_percent & 0xFF);
        aid.setTdol(params._default_tdol);
        aid.setTdolLength(params._default_tdol_len & 0xFF);
        aid.setTerminalCapabilities(params._cap);
        aid.setTerminalCountryCode(params._term_country_code);
        aid.setTerminalFloorLimit(params._floorlimit);
        aid.setTerminalTransProp(params._trans_prop);
        aid.setTerminalType(params._type & 0xFF);
        aid.setTransactionCurrencyCode(ISOUtils.hexString(params._trans_curr_code));
        aid.setTransactionCurrencyExp(String.valueOf(params._trans_curr_exp));
        aid.setEcCapability(params._ec_indicator & 0xFF);
        aid.setNciccCVMLimit(params._cvm_limit);
        aid.setNciccOffLineFloorLimit(params._cl_offline_limit);
        aid.setNciccTransLimit(params._cl_limit);
        aid.setThresholdValueForBiasedRandomSelection(params._threshold_value);
        aid.setMaxTargetPercentageForBiasedRandomSelection(params._max_target_percent & 0xFF);
        return aid;
    }

    /**
     * 初始化Android环境，对底层JNI接口进行初始化
     * 
     * @param is 配置文件
     */
    private synchronized void initEmv(InputStream is) {
        // Runs the one-time native setup under the instance lock. The order is profile directory,
        // kernel initialisation, one native tag write, then terminal defaults. If a step throws,
        // initialized stays false and a later call retries from the start.
        logger.debug("-------------initEmv start---hasBeenInited:" + this.initialized);
        if (!this.initialized) {
            ensureProfileDir();
            initJni();
            jniService.jniemvWriteNLTagData(19, new byte[] {1}, 1);
            logger.debug("-------------jniGetAIDCount:" + jniService.jniGetAIDCount());
            logger.debug("-------------jniGetCAPKCount:" + jniService.jniGetCAPKCount());
            // Defaults and the asset config load only when the native store holds neither AIDs nor
            // CA keys. A restart with existing records therefore keeps the stored records rather
            // than reloading the asset.
            if (jniService.jniGetAIDCount() <= 0 && jniService.jniGetCAPKCount() <= 0) {
                initTerminal(is);
            }
            this.initialized = true;
            logger.debug("-------------initEmv end---hasBeenInited:" + this.initialized);

        }
    }

    /**
     * 执行一步EMV流程（接触或非接触），并把结果写入交易信息。
     * 
     * @param info EMV交易参数
     * @param result 交易信息
     * @return 交易信息
     */
    public EmvTransInfo fillTransInfo(EmvTransParams info, EmvTransInfo result) {
        // Runs one kernel step for the transaction and records its outcome in result. The same
        // info object is passed on repeated calls: options, kernel id and the skip flag saved on
        // it let the next call continue rather than restart. The step goes to the contact kernel,
        // the entry point or the contact kernel's contactless start, depending on ctls status,
        // transaction option and isCtlsAllowed.
        logger.debug("-------doEmvStep0 create init----start----");
        // Options stored on info by an earlier call are reused as they are. Only the first call
        // builds them from the TLV.
        emv_opt reOpt = info.getEmvOpt();
        TLVPackage tlvp = ISOUtils.newTlvPackage();
        tlvp.unpack(packager2.pack(info));

        if (reOpt == null) {
            reOpt = buildEmvOpt(info, tlvp);
        }
        // The epOpt field is replaced on every call, so a later getEmvData(0xDF8116) reflects the
        // options of the latest step.
        epOpt = info.getEpOpt();
        if (epOpt == null) {
            epOpt = buildEpOpt(info, tlvp);
        }
        rf_transdata rftrans = info.getRfTransData();
        if (rftrans == null) {
            rftrans = buildRfTransData(info, tlvp);
        }
        // DF71 is read again and written into both option sets. Reused options therefore always
        // carry the step target of the current call.
        byte[] bytesValue = tlvp.getValue(0xDF71);
        if (bytesValue == null || bytesValue.length <= 0) {
            throw new EmvTransferException("pboc trans step should not be null!");
        }
        reOpt._seq_to = bytesValue[0];
        epOpt.emSeqTo = bytesValue[0];
        // The amount is pushed before epProcessing is updated below, so it goes through whichever
        // route the previous step left selected.
        setEmvDataFromTlv(tlvp, 0x9F02);

        logger.debug("-------doEmvStep0 create init-over-------emvOpt._trans_type：" + reOpt._trans_type);
        logger.debug("-------doEmvStep0 create init-over-------epOpt.ucTransType：" + epOpt.ucTransType);
        logger.debug("-------doEmvStep0 create init-over-------ep_opt._seq_to：" + reOpt._seq_to);

        // The starting code is the one saved on result by the previous call. If no native call
        // runs below, as on a resumed contactless step, that saved code is what gets classified.
        int reslutcode = result.getEmvrsltCode();
        int df75Rslt = 0;
        // Contact interface: the contact route is selected and the whole step is one jniemvStart
        // call.
        if (info.getCtlsStatus() == 0)

        {
            synchronized (logger) {
                epProcessing = false;
            }
            logger.debug("");
            reslutcode = jniService.jniemvStart(reOpt);
            logger.debug("");
        } else if (1 == info.getCtlsStatus()) {
            logger.debug("-------deviceLogger----emvcore.jniIsINTLEMVVersion()---:" + jniService.jniIsINTLEMVVersion());
            // Entry-point handling applies only to the listed options and only when contactless is
            // allowed. Any other case falls to the contact kernel's contactless start below.
            if ((info.getTransOption() == 0x01 || info.getTransOption() == 0x0D
                    || info.getTransOption() == 0x99 || info.getTransOption() == 0x0B
                    || info.getTransOption() == 0x0C || info.getTransOption() == 0x02
                    || info.getTransOption() == 0x03 || info.getTransOption() == 0x04
                    || info.getTransOption() == 0x05 || info.getTransOption() == 0x06
                    || info.getTransOption() == 0x07 || info.getTransOption() == 0x08)
                    && info.isCtlsAllowed()) {
                synchronized (logger) {
                    epProcessing = true;
                }
                // First pass for this transaction: run the entry point once. Unless it returns 16,
                // suspend the entry point and every contactless kernel with that code as the flag.
                if (!info.isSkipCvm()) {
                    reslutcode = jniService.jniSDKEntryPointProcess(epOpt, rftrans);
                    logger.debug("" + reslutcode);
                    info.setEpOpt(epOpt);
                    info.setRfTransData(rftrans);
                    if (16 != reslutcode) {
                        suspendEntryPoints(reslutcode);
                    }
                }
                boolean flag2 = false;
                // Repeats while the result is 0x13 (19). The entry point is called again when the
                // skip flag is still false or the previous result was 0x13. After that call,
                // usKernelId[0] is recorded as the kernel id and the skip flag is set, so a later
                // fillTransInfo call on the same info skips the first pass.
                do {
                    if ((!info.isSkipCvm()) || (reslutcode == 0x13)) {
                        reslutcode = jniService.jniSDKEntryPointProcess(epOpt, rftrans);
                        logger.debug("-------second jniSDKEntryPointProcess---------emvrslt:" + reslutcode);
                        info.setResultCode(rftrans.usKernelId[0]);
                        info.setSkipCvm(true);
                        info.setEpOpt(epOpt);
                        info.setRfTransData(rftrans);
                        result.setKernelId(rftrans.usKernelId[0]);
                        flag2 = true;
                    }

                    // The kernel runs when the entry point returned 18, or when no entry-point
                    // call happened on this call, which is the resume path. flag2 is not reset
                    // inside the loop, so after one entry-point call only 18 dispatches. Kernel
                    // ids: 2 PayPass, 3 PayWave, 7 qPBOC, 4 ExpressPay, 6 Discover, 5 JCB, 33
                    // Interac, 13 RuPay, anything else qPBOC.
                    if ((18 == reslutcode) || (!flag2)) {
                        if (info.getResultCode() == 2) {

                            result.setEntryPointType(EmvTransInfo.EntryPointType.PAYPASS);
                            reslutcode = jniService.jniSDKPayPassProcess(epOpt, rftrans);
                        } else if (info.getResultCode() == 3) {

                            result.setEntryPointType(EmvTransInfo.EntryPointType.PAYWAVE);
                            reslutcode = jniService.jniSDKPayWaveProcess(epOpt, rftrans);
                        } else if (info.getResultCode() == 7) {

                            result.setEntryPointType(EmvTransInfo.EntryPointType.QPBOC);
                            reslutcode = jniService.jniSDKQpbocProcess(epOpt, rftrans);
                        } else if (info.getResultCode() == 4) {

                            result.setEntryPointType(EmvTransInfo.EntryPointType.EXPRESSPAY);
                            reslutcode = jniService.jniSDKExpressPayProcess(epOpt, rftrans);
                        } else if (info.getResultCode() == 6) {

                            result.setEntryPointType(EmvTransInfo.EntryPointType.DISCOVERPAY);
                            reslutcode = jniService.jniSDKDiscoverPayProcess(epOpt, rftrans);
                        } else if (info.getResultCode() == 5) {

                            result.setEntryPointType(EmvTransInfo.EntryPointType.JCB);
                            reslutcode = jniService.jniSDKJCBProcess(epOpt, rftrans);
                        } else if (info.getResultCode() == 33) {

                            result.setEntryPointType(EmvTransInfo.EntryPointType.INTERAC);
                            reslutcode = jniService.jniSDKInteracProcess(epOpt, rftrans);
                        } else if (info.getResultCode() == 13) {

                            result.setEntryPointType(EmvTransInfo.EntryPointType.RUPAY);
                            reslutcode = jniService.jniSDKRupayProcess(epOpt, rftrans);
                        } else {
                            result.setEntryPointType(EmvTransInfo.EntryPointType.QPBOC);
                            reslutcode = jniService.jniSDKQpbocProcess(epOpt, rftrans);
                        }
                        info.setEpOpt(epOpt);
                        info.setRfTransData(rftrans);

                    }
                    logger.debug("------ jniSDKxxxProcess---------kernelID:" + info.getResultCode() + "" + reslutcode);

                } while (0x13 == reslutcode);
                logger.debug("" + epOpt._OP_cvm);
                // The cardholder verification outcome is taken from the options the kernel just
                // filled in.
                result.setCvm(epOpt._OP_cvm);
            } else {
                synchronized (logger) {
                    epProcessing = false;
                }
                // Contactless through the contact kernel, which is always asked to request the
                // amount (3). A null amount string becomes 0.
                reOpt._request_amt = 3;
                long newEmvAmountLong = 0L;
                if (info.getAmountAuthorized() != null) {
                    newEmvAmountLong = Long.valueOf(info.getAmountAuthorized());
                }
                if (!info.isSkipCvm()) {
                    reslutcode = jniService.jniemvrfstart(reOpt, newEmvAmountLong);
                    logger.debug("" + reslutcode);
                    info.setSkipCvm(true);
                    info.setEmvOpt(reOpt);
                }
                // A second jniemvrfstart runs when the code is 18 or the step target is above 0.
                // Otherwise the code is only logged. For example, a first result of 5 with target
                // 0 stops here, while 18 with target 0 runs again.
                if ((18 != reslutcode) && (epOpt.emSeqTo <= 0)) {
                    logger.error("" + reslutcode + ",emSeqTo" + epOpt.emSeqTo);
                } else {
                    reslutcode = jniService.jniemvrfstart(reOpt, newEmvAmountLong);
                    logger.debug("" + reslutcode);
                    info.setEmvOpt(reOpt);
                }
            }
        } else {
            throw new EmvTransferException("unknown mediatype:" + info.getCtlsStatus());
        }

        // After a step with target 0, a non-negative code and a card AID matching the balance
        // prefix, DF71, 9F51 and 9F77 are read from the card. Each one found is stored on result
        // and written back to the kernel through the currently selected route. 9F51 has leading
        // zeros stripped from its hex form.
        if ((reOpt._seq_to == 0) && (reslutcode >= 0) && (hasBalanceData())) {
            logger.debug("------ df71 9f51 9f77:iccget，emvsetstart");

            byte[] bytes2 = new byte[15];
            int[] length2 = new int[1];

            int resultcode2 = getIccDataByTag(0xDF71, bytes2, length2);
            if (0 == resultcode2) {
                int length3 = length2[0];
                byte[] fbytes2 = new byte[length3];
                System.arraycopy(bytes2, 0, fbytes2, 0, length3);
                result.setSecondCurrencyCode(ISOUtils.hexString(fbytes2));

                setEmvData(0xDF71, fbytes2);
            }

            bytes2 = new byte[15];
            length2 = new int[1];
            resultcode2 = getIccDataByTag(0x9F51, bytes2, length2);
            if (0 == resultcode2) {
                int length3 = length2[0];
                byte[] fbytes2 = new byte[length3];
                System.arraycopy(bytes2, 0, fbytes2, 0, length3);
                result.setAppCurrencyCode(ISOUtils.unPadLeft(ISOUtils.hexString(fbytes2), '0'));
                setEmvData(0x9F51, fbytes2);
            }

            bytes2 = new byte[15];
            length2 = new int[1];
            resultcode2 = getIccDataByTag(0x9F77, bytes2, length2);
            if (0 == resultcode2) {
                int length3 = length2[0];
                byte[] fbytes2 = new byte[length3];
                System.arraycopy(bytes2, 0, fbytes2, 0, length3);
                result.setEc_balance_limit(fbytes2);
                setEmvData(0x9F77, fbytes2);
            }

            logger.debug("");
        }

        // Contact only: with step target 1 and a non-negative code, card tag 9F79 is read as the
        // card's PBOC funds and written back to the kernel.
        if ((reOpt._seq_to == 1) && (reslutcode >= 0) && (info.getCtlsStatus() == 0) && hasBalanceData()) {
            logger.debug("------  9f79:start");
            byte[] balanceAmount = getICCdata(0x9F79);
            if (balanceAmount != null) {
                result.setPbocCardFunds(ISOUtils.hexString(balanceAmount));
                setEmvData(0x9F79, balanceAmount);
                logger.debug("------  9f79:over");
            }
        }
        // Entry-point outcomes: -2105 stays -2105; -2 and 17 give 254; 0 and 0xFF01 to 0xFF03
        // unpack the result tags with execute result 0; 12 and 20 give 2; 11 and 15 unpack and
        // give 1; 13 and 14 unpack and give 3; anything else gives 255. The code is then mapped
        // for storage.
        if (epProcessing) {
            logger.info("[emv]epReslutcode:" + reslutcode);
            switch (reslutcode) {
                case -2105:
                    df75Rslt = -2105;
                    break;
                case -2:
                case 17:
                    df75Rslt = 254;
                    break;
                case 0:
                case 0xFF01:
                case 0xFF02:
                case 0xFF03:
                    unpackTransInfoByTags(EmvTransInfo.class, result, RESULT_TAGS);
                    break;
                case 12:
                case 20:
                    df75Rslt = 2;
                    break;
                case 11:
                case 15:
                    unpackTransInfoByTags(EmvTransInfo.class, result, RESULT_TAGS);
                    df75Rslt = 1;
                    break;
                case 13:
                case 14:
                    unpackTransInfoByTags(EmvTransInfo.class, result, RESULT_TAGS);
                    df75Rslt = 3;
                    break;
                default:
                    df75Rslt = 255;
                    break;
            }
            reslutcode = mapResultCode(reslutcode);
        } else {
            // Contact-kernel outcomes: 0, 10, 12, 17 and 0xFF01 to 0xFF03 unpack with 0; 1 and 13
            // unpack with 1; 2 and 14 give 2; 3, 15 and 16 unpack with 3; 4 gives 4; -2 gives 254;
            // anything else gives 255. Code 9 also unpacks, and on contactless first collects card
            // log records.
            switch (reslutcode) {
                case -2105:
                    df75Rslt = -2105;
                    break;
                case -2:
                    df75Rslt = 254;
                    break;
                case 9:
                    if (1 == info.getCtlsStatus()) {
                        RFCardModule rfCardReader =
                                (RFCardModule) getOwner().getStandardModule(ModuleType.COMMON_RFCARDREADER);
                        List<PbocTransLog> logs = new ArrayList<PbocTransLog>();
                        // Sends up to ten log-read commands to the contactless card, each with a
                        // 30-second timeout. Only 47-byte responses become PbocTransLog entries,
                        // so responses of other lengths are dropped without error.
                        for (int i = 1; i < 11; i++) {
                            String flagSourceInput = "";
                            if (i < 10) {
                                flagSourceInput = "0" + i;
                            }
                            byte[] transLogData =
                                    rfCardReader.call(ISOUtils.hex2byte("" + flagSourceInput + ""), 30, TimeUnit.SECONDS);
                            if (transLogData.length == 47) {
                                logs.add(new PbocTransLog(transLogData));
                            }
                        }
                        result.setRfLogs(logs);
                    }
                    unpackTransInfoByTags(EmvTransInfo.class, result, RESULT_TAGS);
                    break;
                case 0:
                case 10:
                case 12:
                case 17:
                case 0xFF01:
                case 0xFF02:
                case 0xFF03:
                    unpackTransInfoByTags(EmvTransInfo.class, result, RESULT_TAGS);
                    break;
                case 1:
                case 13:
                    unpackTransInfoByTags(EmvTransInfo.class, result, RESULT_TAGS);
                    df75Rslt = 1;
                    break;
                case 2:
                case 14:
                    df75Rslt = 2;
                    break;
                case 3:
                case 15:
                case 16:
                    unpackTransInfoByTags(EmvTransInfo.class, result, RESULT_TAGS);
                    df75Rslt = 3;
                    break;
                case 4:
                    df75Rslt = 4;
                    break;
                default:
                    df75Rslt = 255;
                    break;
            }
        }
        logger.info("" + df75Rslt);
        result.setExecuteRslt(df75Rslt);
        logger.info("[emv]resultCode:" + reslutcode);
        result.setEmvrsltCode(reslutcode);
        // The error code comes from the same engine as the step: the entry point when epProcessing
        // is set, otherwise the contact kernel.
        int errorCode = this.epProcessing
                ? jniService.jniSDKEPErrorCode()
                : jniService.jniemvErrorCode();
        result.setErrorcode(errorCode);
        logger.info("[emv]errorCode:" + result.getErrorcode());
        return result;
    }

    /**
     * 通道二次联机交易。
     * 
     * @param info EMV交易参数
     * @param secondIssuanceResult 联机返回数据
     * @param result 交易信息
     * @return 通道二次联机交易
     */
    public EmvTransInfo doSecondIssuance(EmvTransParams info, SecondIssuanceRequest secondIssuanceResult,
            EmvTransInfo result) {
        // Feeds the host's online response to the kernel as a completion step with step target 8.
        // The result is classified with a smaller code table than fillTransInfo uses. The error
        // code always comes from the contact kernel, and epProcessing is left unchanged.
        emv_opt reOpt = new emv_opt();
        TLVPackage tlvp = ISOUtils.newTlvPackage();
        tlvp.unpack(packager2.pack(info));

        byte[] bytesValue = tlvp.getValue(0xDF7C);
        if (bytesValue == null || bytesValue.length <= 0) {
            throw new EmvTransferException("inner transaction type should not be null!");
        }

        reOpt._trans_type = bytesValue[0];
        reOpt._seq_to = 8;

        byte[] field55Data = packager2.pack(secondIssuanceResult);

        TLVPackage tlvp55 = ISOUtils.newTlvPackage();
        tlvp55.unpack(packager2.pack(secondIssuanceResult));
        // The response code is tag 8A. If 8A is absent, the last two bytes of tag 91 are used
        // instead. Fewer than two bytes leaves authCode null.
        byte[] resp8A = tlvp55.getValue(0x8A);
        if (resp8A == null) {
            resp8A = tlvp55.getValue(0x91);
            if (resp8A != null) {
                resp8A = Arrays.copyOfRange(resp8A, resp8A.length - 2, resp8A.length);
            }
        }
        String authCode;
        if (resp8A != null && resp8A.length >= 2) {
            authCode = new String(resp8A, 0, 2);
            reOpt._auth_resp_code = authCode.getBytes();
        } else {
            authCode = null;
        }

        // Online result from the response code: null gives 5, "00" gives 6, "01" gives 8, and any
        // other code gives 7. For example, a response code of "05" yields 7.
        int resultcode = 8;
        if (authCode == null) {
            resultcode = 5;
            logger.error("import online Result,authcode is null!");
        } else if ("00".equals(authCode)) {
            resultcode = 6;
        } else if ("01".equals(authCode)) {
            resultcode = 8;
        } else {
            resultcode = 7;
        }
        reOpt._online_result = resultcode;

        // When the request carries field 55, that is what the kernel receives. If the packed
        // response also has tag 89, it is appended to a copy of field 55. Without field 55, the
        // packed response is sent as it stands.
        byte[] field55 = secondIssuanceResult.getField55();
        if ((field55 != null) && (field55.length != 0)) {
            field55Data = field55;
            byte[] bytes89 = tlvp55.getValue(0x89);
            if ((bytes89 != null) && (bytes89.length > 0)) {
                TLVPackage tmp89 = ISOUtils.newTlvPackage();
                tmp89.unpack(field55);
                tmp89.append(0x89, bytes89);
                field55Data = tmp89.pack();
            }
        }
        logger.debug("field55 data:" + ISOUtils.hexString(field55Data));
        reOpt._field55 = field55Data;
        reOpt._field55_len = field55Data.length;

        int reslutcode = 0;

        if (info.getCtlsStatus() == 0)

        {
            reslutcode = jniService.jniemvStart(reOpt);
        } else if (1 == info.getCtlsStatus()) {
            // Contactless completion parses the authorised amount directly, so a null or
            // non-numeric string throws NumberFormatException here.
            long newEmvAmountLong = Long.valueOf(info.getAmountAuthorized());
            reslutcode = jniService.jniemvrfstart(reOpt, newEmvAmountLong);
        } else {
            throw new EmvTransferException("unknown mediatype:" + info.getCtlsStatus());
        }
        result.setEmvrsltCode(reslutcode);
        logger.debug("-doSecondIssurance0---------errorCode:" + jniService.jniemvErrorCode());
        logger.debug("-doSecondIssurance0---------reslutcode:" + reslutcode);
        int df75Rslt = 0;
        // Only 0, 1 and 3 unpack the result tags. Code -1 becomes -2105 when the contact error
        // code is -2105, and otherwise falls through to 255 like any unlisted code.
        switch (reslutcode) {
            case -2:
                df75Rslt = 254;
                break;
            case -1:
                if (jniService.jniemvErrorCode() == -2105) {
                    df75Rslt = -2105;
                    break;
                }
                // fall through
            default:
                df75Rslt = 255;
                break;
            case 0:
                unpackTransInfoByTags(EmvTransInfo.class, result, RESULT_TAGS);
                break;
            case 1:
                unpackTransInfoByTags(EmvTransInfo.class, result, RESULT_TAGS);
                df75Rslt = 1;
                break;
            case 2:
                df75Rslt = 2;
                break;
            case 3:
                unpackTransInfoByTags(EmvTransInfo.class, result, RESULT_TAGS);
                df75Rslt = 3;
                break;
            case 4:
                df75Rslt = 4;
                break;
        }
        logger.info("-doSecondIssurance0---------df75Rslt2:" + df75Rslt);

        result.setExecuteRslt(df75Rslt);
        result.setErrorcode(jniService.jniemvErrorCode());

        return result;
    }

    /**
     * 挂起所有非接内核的交易。
     * 
     * @param flag 挂起标志
     */
    public void suspendEntryPoints(int flag) {
        // Sends the same flag to the entry point, every contactless kernel and the contact
        // kernel's contactless path, one after another. fillTransInfo passes a result code here,
        // and finishEmv passes 0 or 1.
        logger.debug("--------------doEntrypointSuspend------flag:" + flag);
        jniService.jniSDKEntryPointSuspend(flag);
        jniService.jniSDKQpbocSuspend(flag);
        jniService.jniSDKPayPassSuspend(flag);
        jniService.jniSDKPayWaveSuspend(flag);
        jniService.jniSDKExpressPaySuspend(flag);
        jniService.jniSDKDiscoverPaySuspend(flag);
        jniService.jniemvrfsuspend(flag);
        jniService.jniSDKInteracSuspend(flag);
        jniService.jniSDKPureSuspend(flag);
        jniService.jniSDKRupaySuspend(flag);
        jniService.jniSDKJCBSuspend(flag);
    }

    /**
     * 
     * EMV结束交易。
     * 
     * @param info EMV交易参数
     * @param suspend 暂停
     */
    public void finishEmv(EmvTransParams info, boolean suspend) {
        // suspend true sends flag 0 and suspend false sends flag 1, to the contact kernel or to
        // all contactless engines depending on ctls status. Any other status throws
        // EmvTransferException.
        if (suspend) {
            logger.debug("------doEmvFinish0-----suspend---------");

            if (info.getCtlsStatus() == 0)

            {
                jniService.jniemvSuspend(0);
            } else if (1 == info.getCtlsStatus()) {
                suspendEntryPoints(0);
            } else {
                throw new EmvTransferException("unknown mediatype:" + info.getCtlsStatus());
            }
        } else {
            logger.debug("------doEmvFinish0-----suspend---------");
            if (info.getCtlsStatus() == 0)

            {
                jniService.jniemvSuspend(1);
            } else if (1 == info.getCtlsStatus()) {
                suspendEntryPoints(1);
                // After a contactless step that is not forced online, the contactless reader is
                // powered off with argument 0x03.
                if (!info.isForceOnline()) {
                    RFCardModule rfCardReader =
                            (RFCardModule) getOwner().getStandardModule(ModuleType.COMMON_RFCARDREADER);
                    rfCardReader.powerOff(0x03);
                }

            } else {
                throw new EmvTransferException("unknown mediatype:" + info.getCtlsStatus());
            }
        }
    }

    /**
     * 按卡片AID(4F)的前缀判断是否读取余额相关数据。
     */
    private boolean hasBalanceData() {
        // Reads the card AID (4F) through getEmvData and compares its first ten hex characters,
        // which is five bytes, ignoring case. The AID must be at least five bytes long for the
        // substring to succeed. A missing 4F returns false.
        byte[] data = this.getEmvData(0x4F);
        if (data == null) {
            return false;
        }
        String money = ISOUtils.hexString(data).substring(0, 10);
        return money.equalsIgnoreCase("");
    }

    /**
     * Rebuilds the contact and entry-point AID lists so both kernels see a changed store. It runs
     * after each successful AID add, delete, clear and terminal-parameter write.
     */
    private void rebuildLists() {
        jniService.jniemvbuildAidList();
        jniService.jniSDKEntryPointBuildAIDList();
    }

    /**
     * 从内核动态库获得指定tag列表的数据项。
     * 
     * @param tags 需要获取的tag列表。
     * @param nCnt 需要获取的tag个数。
     * @param data 数据缓冲区，保存获取到的数据。
     * @param dataLen 数据缓冲区的长度。
     * @return 实际数据数量
     */
    public int fetchData(int[] tags, int nCnt, byte[] data, int dataLen) {

        // Logs each tag in decimal, then fetches the tags as TLV through the route epProcessing
        // selects. nCnt is passed on separately from tags.length. The return value is the number
        // of bytes written into data.
        for (int i = 0; i < tags.length; i++) {
            logger.debug("----emvFetchData-------tags---:" + String.valueOf(tags[i]));
        }

        if (epProcessing) {
            return jniService.jniSDKEPFetchData(tags, nCnt, data, dataLen);
        } else {
            return jniService.jniemvFetchData(tags, nCnt, data, dataLen);
        }
    }

    /**
     * 取出交易内容。
     * 
     * @param Clazz 转化后的类型定义
     * @param aep 读卡信息
     * @return 交易内容
     */
    public <T extends AbstractEmvPackage> T unpackTransInfo(Class<T> Clazz, T aep) {
        // Requests the tags the package itself declares, fetches them into a 9 KB buffer, trims
        // the buffer to the returned length and unpacks it into aep. A negative return makes the
        // trimmed array allocation throw NegativeArraySizeException.
        EmvPackager packager = ISOUtils.newEmvPackager();
        Set<Integer> relTags = aep.getRelativeTags();
        int[] tags = new int[relTags.size()];
        Iterator<Integer> tagit = relTags.iterator();
        int i = 0;
        while (tagit.hasNext()) {
            tags[i] = tagit.next();
            i++;
        }
        byte[] buff = new byte[1024 * 9];
        int datalen = this.fetchData(tags, tags.length, buff, buff.length);
        byte[] transInfoData = new byte[datalen];
        System.arraycopy(buff, 0, transInfoData, 0, datalen);

        logger.debug("get emv trans info:" + Dump.getHexDump(transInfoData));
        return packager.unpack(transInfoData, Clazz, aep);
    }

    /**
     * Same as unpackTransInfo, but the tags come from the caller. fillTransInfo and
     * doSecondIssuance pass RESULT_TAGS.
     */
    public <T extends AbstractEmvPackage> T unpackTransInfoByTags(Class<T> Clazz, T aep, Set<Integer> tagset) {
        EmvPackager packager = ISOUtils.newEmvPackager();
        int[] tags = new int[tagset.size()];
        Iterator<Integer> tagit = tagset.iterator();
        int i = 0;
        while (tagit.hasNext()) {
            tags[i] = tagit.next().intValue();
            i++;
        }
        byte[] buff = new byte[1024 * 9];
        int datalen = this.fetchData(tags, tags.length, buff, buff.length);
        byte[] transInfoData = new byte[datalen];
        System.arraycopy(buff, 0, transInfoData, 0, datalen);

        logger.debug("get emv trans info:" + ISOUtils.hexString(transInfoData));
        return packager.unpack(transInfoData, Clazz, aep);
    }

    /**
     * Reads one electronic-cash log record by index into a 256-byte buffer and decodes it with the
     * given format. Zero or a negative length returns null.
     */
    public EcTransLog readEcLog(int ecLogIdx, EcTransFormat format) {
        byte[] data = new byte[256];
        int datalen = jniService.jniemvGetecloadLog(ecLogIdx, data, data.length);

        if (datalen <= 0) {
            logger.info("read ec log failed!");
            return null;
        }
        byte[] transInfoData = new byte[datalen];
        System.arraycopy(data, 0, transInfoData, 0, datalen);
        return new EcTransLog(transInfoData, format);
    }

    /**
     * Reads one PBOC log record by index into a 256-byte buffer and decodes it with the given
     * format. Zero or a negative length returns null.
     */
    public PbocTransLog readPbocLog(int pbocLogIdx, PbocTransFormat format) {
        byte[] data = new byte[256];
        int datalen = jniService.jniemvGetPBOCLog(pbocLogIdx, data, data.length);

        if (datalen <= 0) {
            logger.info("read pboc log failed!");
            return null;
        }
        byte[] transInfoData = new byte[datalen];
        System.arraycopy(data, 0, transInfoData, 0, datalen);
        return new PbocTransLog(transInfoData, format);
    }

    /**
     * Passes index 0xFFFFFFFE to the log reader and treats the returned length as the record
     * count. A non-positive result is reported as -1.
     */
    public int countEcLogs() {
        byte[] data = new byte[256];
        int datalen = jniService.jniemvGetecloadLog(0xFFFFFFFE, data, data.length);
        if (datalen <= 0) {
            logger.info("no ec record found!");
            return -1;
        }
        return datalen;
    }

    /**
     * Index 0 of the electronic-cash log returns the record format rather than a record. That is
     * why data records are read from index 1 upward.
     */
    public EcTransFormat getEcLogFormat() {
        byte[] data = new byte[256];
        int datalen = jniService.jniemvGetecloadLog(0, data, data.length);

        if (datalen <= 0) {
            logger.info("read ec log fmt failed!");
            return null;
        }
        byte[] fmtData = new byte[datalen];
        System.arraycopy(data, 0, fmtData, 0, datalen);
        return new EcTransFormat(fmtData);
    }

    /**
     * Same index convention as countEcLogs, applied to the PBOC log.
     */
    public int countPbocLogs() {
        byte[] data = new byte[256];
        int datalen = jniService.jniemvGetPBOCLog(0xFFFFFFFE, data, data.length);
        if (datalen <= 0) {
            logger.info("no pboc record found!");
            return -1;
        }
        return datalen;
    }

    /**
     * As with getEcLogFormat, index 0 of the PBOC log returns its format description.
     */
    public PbocTransFormat getPbocLogFormat() {
        byte[] data = new byte[256];
        int datalen = jniService.jniemvGetPBOCLog(0, data, data.length);

        if (datalen <= 0) {
            logger.info("read pboc log fmt failed!");
            return null;
        }
        byte[] fmtData = new byte[datalen];
        System.arraycopy(data, 0, fmtData, 0, datalen);
        return new PbocTransFormat(fmtData);
    }

    /**
     * Reads records 1 to count with the shared format and stops at the first null. A count of -1
     * skips the loop, and a missing format returns an empty list rather than null.
     */
    public List<EcTransLog> readAllEcLogs() {
        List<EcTransLog> result = new ArrayList<EcTransLog>();
        int ecLogCount = countEcLogs();
        EcTransFormat format = getEcLogFormat();
        if (format == null) {
            return result;
        }
        for (int i = 1; i <= ecLogCount; i++) {
            EcTransLog log = readEcLog(i, format);
            if (log == null) {
                break;
            }
            result.add(log);
        }
        return result;
    }

    /**
     * Same approach as readAllEcLogs, for the PBOC log: records 1 to count, stopping at the first
     * unreadable one.
     */
    public List<PbocTransLog> readAllPbocLogs() {
        List<PbocTransLog> result = new ArrayList<PbocTransLog>();
        int pbocLogCount = countPbocLogs();
        PbocTransFormat format = getPbocLogFormat();
        if (format == null) {
            return result;
        }
        for (int i = 1; i <= pbocLogCount; i++) {
            PbocTransLog log = readPbocLog(i, format);
            if (log == null) {
                break;
            }
            result.add(log);
        }
        return result;
    }

    /**
     * 按tag列表获取数据，以十六进制字符串返回。
     * 
     * @param tags tag列表
     * @return 数据的十六进制字符串
     */
    @Override
    public String fetchEmvData(int[] tags) {
        // Fetches the tags into a 9 KB buffer and returns the trimmed bytes as a hex string. A
        // zero-length fetch gives an empty string.
        byte[] data = new byte[1024 * 9];
        int length = 0;
        length = fetchData(tags, tags.length, data, data.length);

        byte[] tmpData = new byte[length];
        System.arraycopy(data, 0, tmpData, 0, length);
        return ISOUtils.hexString(tmpData);
    }

    /**
     * 为指定RID/key查询公钥。
     * 
     * @param rid 注册应用提供商标识
     * @param index 公钥索引
     * @return 公钥
     */
    @Override
    public CAPublicKey fetchSpecifiedCAPublicKey(byte[] rid, int index) {
        // Read operation 16 looks up the key by RID and index and fills the capk in place. A
        // nonzero code returns null. The rid array is attached to the request as it is, not
        // copied.
        capk key = new capk();
        key._rid = rid;
        key._index = (byte) index;

        int result = jniService.jniSDKEPOperCAPK(key, 16);
        if (result != 0) {
            if (logger.isDebugEnabled()) {
                logger.debug("get capk failed!" + Dump.getHexDump(rid) + "," + index + "," + result);
            }
            return null;
        }
        // The modulus buffer in the record is fixed in size, so it is trimmed to pk_mod_len read
        // as unsigned. A stored length byte of 0xF8 gives a 248-byte modulus.
        int modLen = key.pk_mod_len & 0xFF;
        byte[] pk_modulus = new byte[modLen];

        byte[] ba = key._expired_date;
        // The expiry is BCD, expanded to two digits per byte. A parse failure throws
        // DeviceRTException with code -100 rather than returning a key without a date.
        String timeStr = ISOUtils.bcd2str(ba, 0, ba.length * 2, true);
        SimpleDateFormat sdf = new SimpleDateFormat("");
        Date date;
        try {
            date = sdf.parse(timeStr);
        } catch (ParseException e) {
            throw new DeviceRTException(-100, "could not parse dateStr to yyyyMMdd!"
                    + timeStr);
        }

        System.arraycopy(key.pk_modulus, 0, pk_modulus, 0, modLen);
        CAPublicKey cakey =
                new CAPublicKey(key._index, key._hash_algorithm, key._pk_algorithm, pk_modulus, key.pk_exponent,
                        key._hashvalue, date);

        return cakey;
    }

    /**
     * Fetches RESULT_TAGS from the currently selected engine into emvTransInfo.
     */
    public void unpackResultTags(EmvTransInfo emvTransInfo) {
        unpackTransInfoByTags(EmvTransInfo.class, emvTransInfo, RESULT_TAGS);

    }

    /**
     * Reads the terminal record into emvParam with operation 32. Defaults are built and written
     * back with operation 64 only when that read fails. The config stream is then loaded whenever
     * it is non-null, whether or not defaults were written.
     */
    public void initTerminal(InputStream is) {
        int writeResult = 0x00;
        int operResult = jniService.jniSDKEPOperAID(emvParam, 32);
        if (operResult != 0) {
            logger.error("failed to read trmnl config!" + operResult);
            Arrays.fill(emvParam._trans_ref_conv, (byte) 0x00);
            emvParam._script_dev_limit = 0x00;

            // ICS support flags, such as PSE selection, default DDOL, PIN bypass, floor limit,
            // random selection and force online. They are packed into bytes and copied into _ics
            // for getLength() bytes.
            AbstractBitSetting setting = new ICS();
            setting.set(ICS.AS_Support_PSE);
            setting.set(ICS.AS_Support_CardHolder_Confirm);
            setting.set(ICS.AS_Support_Preferred_Order);
            setting.set(ICS.AS_Support_Partial_AID);
            setting.unset(ICS.AS_Support_Multi_Language);
            setting.set(ICS.AS_Support_Common_Charset);
            setting.set(ICS.DA_Support_IPKC_Revoc_Check);
            setting.set(ICS.DA_Support_Default_DDOL);
            setting.set(ICS.CV_Support_Bypass_PIN);
            setting.set(ICS.CV_Support_PIN_Try_Counter);
            setting.set(ICS.CV_Support_Fail_CVM);
            setting.set(ICS.CV_Support_Amounts_before_CVM);
            setting.unset(ICS.CV_Support_Bypass_ALL_PIN);
            setting.set(ICS.TRM_Support_FloorLimit);
            setting.set(ICS.TRM_Support_RandomSelect);
            setting.set(ICS.TRM_Support_VelocityCheck);
            setting.set(ICS.TRM_Support_TransLog);
            setting.set(ICS.TRM_Support_ExceptionFile);
            setting.unset(ICS.TRM_Support_AIPBased);
            setting.unset(ICS.TRM_Use_EMV_LogPolicy);
            setting.set(ICS.TAA_Support_TAC);
            setting.unset(ICS.TAA_Support_DAC_before_1GenAC);
            setting.set(ICS.TAA_Support_DAC_after_1GenAC);
            setting.unset(ICS.TAA_Support_Skip_DAC_OnlineFail);
            setting.set(ICS.TAA_Support_DAC_OnlineFail);
            setting.set(ICS.TAA_Support_CDAFail_Detected);
            setting.set(ICS.TAA_Support_CDA_Always_in_ARQC);
            setting.set(ICS.TAA_Support_CDA_Alawys_in_2TC);
            setting.set(ICS.CP_Support_Force_Online);
            setting.unset(ICS.CP_Support_Force_Accept);
            setting.unset(ICS.CP_Support_Advices);
            setting.unset(ICS.CP_Support_Issuer_VoiceRef);
            setting.set(ICS.CP_Support_Batch_Data_Capture);
            setting.set(ICS.CP_Support_Online_Data_capture);
            setting.set(ICS.CP_Support_Default_TDOL);
            setting.unset(ICS.MISC_Support_Account_Select);
            setting.set(ICS.MISC_Support_ISDL_Greater_than_128);
            setting.set(ICS.MISC_Support_Internal_Date_Mana);
            setting.unset(ICS.DA_Support_CAPKLoad_Fail_Action);
            setting.unset(ICS.DA_Support_CAPK_Checksum);
            setting.set(ICS.MISC_PP_Support_Default_UDOL);
            setting.unset(ICS.MISC_MISC_PP_Support_MagAppVer);
            logger.debug("" + Dump.getHexDump(setting.toByteArray()));
            System.arraycopy(setting.toByteArray(), 0, emvParam._ics, 0, setting.getLength());

            // Fixed status, electronic-cash indicator and terminal type bytes, written before the
            // capability bitmaps.
            emvParam._status = 0x08;
            emvParam._ec_indicator = 1;
            emvParam._type = 0x22;
            // Terminal capabilities: manual, magstripe and contact entry; plaintext and online
            // enciphered PIN, signature and no-CVM; SDA, DDA and CDA. Offline enciphered PIN and
            // card capture are left off.
            setting = new TerminalCapability();
            setting.set(TerminalCapability.TC_Manual_Key_Entry);
            setting.set(TerminalCapability.TC_Magnetic_Stripe);
            setting.set(TerminalCapability.TC_IC_With_Contacts);
            setting.set(TerminalCapability.TC_Plaintext_PIN);
            setting.set(TerminalCapability.TC_Enciphered_PIN_Online);
            setting.set(TerminalCapability.TC_Signature_Paper);
            setting.unset(TerminalCapability.TC_Enciphered_PIN_Offline);
            setting.set(TerminalCapability.TC_No_CVM_Required);
            setting.set(TerminalCapability.TC_Cardholder_Cert);
            setting.set(TerminalCapability.TC_SDA);
            setting.set(TerminalCapability.TC_DDA);
            setting.unset(TerminalCapability.TC_Card_Capture);
            setting.set(TerminalCapability.TC_CDA);
            logger.debug("" + Dump.getHexDump(setting.toByteArray()));
            System.arraycopy(setting.toByteArray(), 0, emvParam._cap, 0, setting.getLength());

            // Additional capabilities: all transaction types, keypads, attendant print, both
            // displays and code table 1. Cardholder print and code tables 2 to 10 are left off.
            setting = new AdditionalTerminalCapability();
            setting.set(AdditionalTerminalCapability.ATC_Cash);
            setting.set(AdditionalTerminalCapability.ATC_Goods);
            setting.set(AdditionalTerminalCapability.ATC_Services);
            setting.set(AdditionalTerminalCapability.ATC_Cashback);
            setting.set(AdditionalTerminalCapability.ATC_Inquiry);
            setting.set(AdditionalTerminalCapability.ATC_Transfer);
            setting.set(AdditionalTerminalCapability.ATC_Payment);
            setting.set(AdditionalTerminalCapability.ATC_Administrative);
            setting.set(AdditionalTerminalCapability.ATC_Cash_Deposit);
            setting.set(AdditionalTerminalCapability.ATC_Numeric_Keys);
            setting.set(AdditionalTerminalCapability.ATC_Alphabetic_Special_Keys);
            setting.set(AdditionalTerminalCapability.ATC_Command_Keys);
            setting.set(AdditionalTerminalCapability.ATC_Function_Keys);
            setting.set(AdditionalTerminalCapability.ATC_Print_Attendant);
            setting.unset(AdditionalTerminalCapability.ATC_Print_Cardholder);
            setting.set(AdditionalTerminalCapability.ATC_Display_Attendant);
            setting.set(AdditionalTerminalCapability.ATC_Display_Cardholder);
            setting.unset(AdditionalTerminalCapability.ATC_Code_Table_10);
            setting.unset(AdditionalTerminalCapability.ATC_Code_Table_9);
            setting.unset(AdditionalTerminalCapability.ATC_Code_Table_8);
            setting.unset(AdditionalTerminalCapability.ATC_Code_Table_7);
            setting.unset(AdditionalTerminalCapability.ATC_Code_Table_6);
            setting.unset(AdditionalTerminalCapability.ATC_Code_Table_5);
            setting.unset(AdditionalTerminalCapability.ATC_Code_Table_4);
            setting.unset(AdditionalTerminalCapability.ATC_Code_Table_3);
            setting.unset(AdditionalTerminalCapability.ATC_Code_Table_2);
            setting.set(AdditionalTerminalCapability.ATC_Code_Table_1);
            logger.debug("" + Dump.getHexDump(setting.toByteArray()));
            System.arraycopy(setting.toByteArray(), 0, emvParam._add_cap, 0, setting.getLength());

            emvParam._pos_entry = (byte) 0x80;

            System.arraycopy(new byte[] {}, 0, emvParam._acq_id, 0, 6);

            System.arraycopy(new byte[] {}, 0, emvParam._mer_category_code, 0, 2);

            // Merchant id and terminal id get fixed ASCII values of 15 and 8 bytes, matching the
            // lengths copied.
            System.arraycopy("123456789012345".getBytes(), 0, emvParam._merchant_id, 0, 15);

            System.arraycopy(new byte[] {}, 0, emvParam._trans_curr_code, 0, 2);

            emvParam._trans_curr_exp = 0;

            System.arraycopy(new byte[] {}, 0, emvParam._trans_ref_curr_code, 0, 2);
            emvParam._trans_ref_curr_exp = 0;

            System.arraycopy(new byte[] {}, 0, emvParam._term_country_code, 0, 2);

            System.arraycopy("".getBytes(), 0, emvParam._ifd_serial_num, 0, 8);

            System.arraycopy("12345678".getBytes(), 0, emvParam._terminal_id, 0, 8);

            emvParam._fallback_posentry = 0x00;
            // No limit flags are set, and the four limit arrays receive fixed 6-byte values. The
            // checks therefore stay off until addAID sets flags per AID.
            emvParam._limit_exist = 0x00;
            System.arraycopy(new byte[] {}, 0, emvParam._ec_limit, 0, 6);

            System.arraycopy(new byte[] {}, 0, emvParam._cl_limit, 0, 6);

            System.arraycopy(new byte[] {}, 0, emvParam._cl_offline_limit, 0, 6);

            System.arraycopy(new byte[] {}, 0, emvParam._cvm_limit, 0, 6);

            // The transaction-property bytes are cleared first, so bits not named below end up
            // off. qPBOC, PBOC, online PIN and signature are on; MSD, PBOC contactless and
            // offline-only are off.
            Arrays.fill(emvParam._trans_prop, (byte) 0x00);
            setting = new TransferProperty();
            setting.unset(TransferProperty.EMV_PROP_MSD);
            setting.unset(TransferProperty.EMV_PROP_PBOCCLSS);
            setting.set(TransferProperty.EMV_PROP_QPBOC);
            setting.set(TransferProperty.EMV_PROP_PBOC);
            setting.unset(TransferProperty.EMV_PROP_OFFLINE_ONLY);
            setting.set(TransferProperty.EMV_PROP_ONLINEPIN);
            setting.set(TransferProperty.EMV_PROP_SIGNATURE);
            logger.debug("" + Dump.getHexDump(setting.toByteArray()));
            System.arraycopy(setting.toByteArray(), 0, emvParam._trans_prop, 0, setting.getLength());

            emvParam._status_check = 0x00;
            // 1 * 0x10 stores 16 in _aid_len.
            emvParam._aid_len = 1 * 0x10;

            // Zero amounts are allowed, and the default UDOL, DDOL and TDOL each get a fixed
            // 3-byte value with length 3.
            emvParam.ZeroAmountAllow = 0x01;
            System.arraycopy(new byte[] {}, 0, emvParam.DefaultUdol, 0, 3);

            emvParam.DefaultUdolLen = 3;
            emvParam.CapNoCvm = (byte) 0x08;
            emvParam.VisaTtqPresent = 0x01;

            System.arraycopy(new byte[] {}, 0, emvParam._default_ddol, 0, 3);

            emvParam._default_ddol_len = 3;

            emvParam.MagStripeCvm = (byte) 0x10;

            System.arraycopy(new byte[] {}, 0, emvParam._default_tdol, 0, 3);

            emvParam._default_tdol_len = 3;

            System.arraycopy(new byte[] {}, 0, emvParam.MagAppVer, 0, 2);

            emvParam.MagStripeIndicator = 0x01;

            emvParam.KernelConfig = 0x20;
            logger.debug("----------AID_CONFIG_W--------");
            // A failed write is only logged. Initialisation continues and emvParam keeps the
            // defaults in memory.
            writeResult = jniService.jniSDKEPOperAID(emvParam, 64);
            if (writeResult != 0) {
                logger.error("failed to init trmnl params!" + writeResult);
            }
        }

        if (is != null) {
            loadConfig(is);
        }
    }

    /**
     * Parses the stream with EmvConfigLoader, keeps its version, then adds each AID and each CA
     * key through the public add methods. Their boolean results are ignored, so one bad entry does
     * not stop the rest. Each successful AID add rebuilds the kernel AID lists.
     */
    private void loadConfig(InputStream is) {
        EmvConfigLoader loader = new EmvConfigLoader();
        loader.load(is);
        this.configVersion = loader.getVersion();
        AIDConfig[] aids = loader.getAids();
        for (AIDConfig aid : aids) {
            this.addAID(aid);
        }
        CAPublicKey[] keys = loader.getKeys();
        for (CAPublicKey key : keys) {
            this.addCAPublicKey(key.getRid(), key);
        }
    }

    /**
     * Asks the card reader module which reader types took part in the last read. A null answer
     * counts as not matched.
     */
    public boolean isLastReaderType(ModuleType moduleType) {
        CardReader cr = this.getOwner().getStandardModule(ModuleType.COMMON_CARDREADER);
        ModuleType[] readerTypes = cr.getLastReaderTypes();
        if (readerTypes == null) {
            return false;
        }
        for (ModuleType mp : readerTypes) {
            if (moduleType == mp) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns no standard module type and reports itself as non-standard, so the module is
     * identified only by MODULE_NAME.
     */
    @Override
    public ModuleType getStandardModuleType() {
        return null;
    }

    @Override
    public String getExModuleType() {
        return MODULE_NAME;
    }

    @Override
    public boolean isStandardModule() {
        return false;
    }

    @Override
    public String getDescription() {
        return MODULE_NAME;
    }

    /**
     * Listener used by getAccountInfo that answers prompts on its own. It picks the first offered
     * AID, confirms the final selection and finishes at the online or transfer-confirm point. When
     * the step ends it turns the finished info into an EmvCardInfo and wakes the caller waiting on
     * lock. Fallback and errors store a Throwable and also wake it.
     */
    private class SyncCardInfoListener implements EmvLevel2ControllerExtListener {
        public Throwable error;
        public EmvCardInfo cardInfo;
        public boolean finished = false;
        public Object lock = new Object();

        public SyncCardInfoListener() {
        }

        @Override
        public int ecSwitch() {
            return 0x01;
        }

        @Override
        public int lcdMsg(String lcdTextId, String langCode, boolean isPINinputInterceptor, int pinLength) {
            return 0x00;
        }

        @Override
        public void onRequestPinEntry(EmvTransController emvController, EmvTransInfo currentInfo) throws Exception {
        }

        @Override
        public void onRequestTransferConfirm(EmvTransController emvController, EmvTransInfo currentInfo)
                throws Exception {
            emvController.doEmvFinish(true);
        }

        @Override
        public void onRequestSelectApplication(EmvTransController emvController, EmvTransInfo currentInfo)
                throws Exception {
            Iterator<?> iter = currentInfo.getAidSelectMap().entrySet().iterator();
            if (iter.hasNext()) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
                emvController.selectApplication(((EmvTransInfo.AIDSelect) entry.getValue()).getAid());
            } else {
                emvController.selectApplication(null);
            }
        }

        @Override
        public void onFallback(EmvTransInfo fallbackInfo) throws Exception {
            synchronized (lock) {
                error = new EmvTransferException("transfer to fallback");
                lock.notify();
            }
        }

        @Override
        public void onError(EmvTransController emvController, Exception e) {
            synchronized (lock) {
                error = e;
                lock.notify();
            }
        }

        @Override
        public void onEmvFinished(boolean emvSuccess, EmvTransInfo currentInfo) throws Exception {
            // Expiry is cut to its first four characters, and the sequence number is left-padded
            // to three digits, so "1" becomes "001". From the track 2 hex, the three digits that
            // follow the four after the first 'D' go into the field passed as track3. For
            // "...D2512201..." that gives "201", and "2512" when no expiry was given.
            synchronized (lock) {
                finished = emvSuccess;
                String exp = currentInfo.getCardExpirationDate();
                if (exp != null && exp.length() >= 4) {
                    exp = exp.substring(0, 4);
                }
                String psnNo = currentInfo.getCardSequenceNumber();
                if (psnNo != null) {
                    psnNo = ISOUtils.padleft(psnNo, 3, '0');
                }
                byte[] track2Data = currentInfo.getTrack_2_eqv_data();
                String track2 = null;
                String track3 = null;
                if (track2Data != null) {
                    track2 = ISOUtils.hexString(track2Data);
                    track3 =
                            track2.substring(track2.indexOf('D') + 5, track2.indexOf('D')
                                    + 5 + 3);
                    if (exp == null) {
                        exp = track2.substring(track2.indexOf('D') + 1, track2.indexOf('D')
                                + 1 + 4);
                    }
                }
                cardInfo =
                        new EmvCardInfo(currentInfo.getCardNo(), currentInfo.getInterface_device_serial_number(),
                                psnNo, exp, currentInfo.getQpbocCardFunds(), currentInfo.getPbocCardFunds(), track3,
                                track2, currentInfo.getExecuteRslt(), currentInfo.getErrorcode());
                lock.notify();
            }
        }

        public static EmvCardInfo getCardInfo(SyncCardInfoListener listener) {
            return listener.cardInfo;
        }

        @Override
        public void onRequestAmountEntry(EmvTransController emvController, EmvTransInfo currentInfo) {
        }

        @Override
        public int accTypeSelect() {
            return 0x01;
        }

        @Override
        public void onRequestOnline(EmvTransController emvController, EmvTransInfo currentInfo) throws Exception {
            emvController.doEmvFinish(true);
        }

        @Override
        public void onFinalAppSelect(EmvTransController emvController, EmvTransInfo currentInfo) throws Exception {
            emvController.transferConfirm(true);
        }

        @Override
        public boolean cardHolderCertConfirm(EmvCardholderCertType type, String cardNoOrCertNo) {
            return true;
        }

        @Override
        public boolean isLCDMsgInterceptor() {
            return true;
        }

        @Override
        public boolean isEcSwitchInterceptor() {
            return true;
        }

        @Override
        public boolean isAccountTypeSelectInterceptor() {
            return true;
        }

        @Override
        public boolean isCardHolderCertConfirmInterceptor() {
            return true;
        }

        @Override
        public boolean isTransferSequenceGenerateInterceptor() {
            return true;
        }

        @Override
        public int incTsc() {
            return 0x00;
        }

        /**
         * Waits once for up to 4 * 12 * 1000 = 48000 ms, returning at the first notify from a
         * finish, error or fallback callback. The caller then reads cardInfo, which is null when
         * no finish arrived.
         */
        public void waitForResult() throws InterruptedException {
            synchronized (lock) {
                lock.wait((4) * 12 * 1000);
            }
        }
    }

    /**
     * Listener used by fetchEcLog that reads every electronic-cash log record at the
     * transfer-confirm prompt and then confirms. finished holds the success flag given to
     * onEmvFinished, and error holds the first reported failure.
     */
    private class SyncEcLogListener implements EmvControllerListener {
        public Throwable error;
        public boolean finished = false;
        public Object lock = new Object();
        public List<EcTransLog> ecLogs = new ArrayList<EcTransLog>();

        public SyncEcLogListener() {
        }

        @Override
        public void onEmvFinished(boolean emvSuccess, EmvTransInfo currentInfo) throws Exception {
            synchronized (lock) {
                finished = emvSuccess;
                lock.notify();
            }
        }

        @Override
        public void onError(EmvTransController emvController, Exception e) {
            synchronized (lock) {
                error = e;
                lock.notify();
            }
        }

        public static boolean isFinished(SyncEcLogListener listener) {
            return listener.finished;
        }

        @Override
        public void onRequestPinEntry(EmvTransController emvController, EmvTransInfo currentInfo) throws Exception {
        }

        @Override
        public void onRequestTransferConfirm(EmvTransController emvController, EmvTransInfo currentInfo)
                throws Exception {
            // Logs are read while the card session is still open, before the transfer is
            // confirmed.
            this.ecLogs = readAllEcLogs();
            emvController.transferConfirm(true);
        }

        @Override
        public void onRequestSelectApplication(EmvTransController emvController, EmvTransInfo currentInfo)
                throws Exception {
            Iterator<?> iter = currentInfo.getAidSelectMap().entrySet().iterator();
            if (iter.hasNext()) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
                emvController.selectApplication(((EmvTransInfo.AIDSelect) entry.getValue()).getAid());
            } else {
                emvController.selectApplication(null);
            }
        }

        @Override
        public void onFallback(EmvTransInfo fallbackInfo) throws Exception {
            synchronized (lock) {
                error = new EmvTransferException("transfer to fallback");
                lock.notify();
            }
        }

        public static List getEcLogs(SyncEcLogListener listener) {
            return listener.ecLogs;
        }

        @Override
        public void onRequestAmountEntry(EmvTransController emvController, EmvTransInfo currentInfo) {
        }

        @Override
        public void onRequestOnline(EmvTransController emvController, EmvTransInfo currentInfo) throws Exception {
        }

        public static Throwable getError(SyncEcLogListener listener) {
            return listener.error;
        }

        public void waitForResult() throws InterruptedException {
            synchronized (lock) {
                lock.wait((4) * 12 * 1000);
            }
        }

        @Override
        public void onFinalAppSelect(EmvTransController emvController, EmvTransInfo currentInfo) throws Exception {
            emvController.transferConfirm(true);
        }

    }

    /**
     * Listener used by fetchPbocLog that reads every PBOC log record at the transfer-confirm
     * prompt and then confirms. It reports success or an error through lock the same way as
     * SyncEcLogListener.
     */
    private class SyncPbocLogListener implements EmvControllerListener {
        public Throwable error;
        public boolean finished = false;
        public Object lock = new Object();
        public List<PbocTransLog> pbocLogs = new ArrayList<PbocTransLog>();

        public SyncPbocLogListener() {
        }

        @Override
        public void onEmvFinished(boolean emvSuccess, EmvTransInfo currentInfo) throws Exception {
            synchronized (lock) {
                finished = emvSuccess;
                lock.notify();
            }
        }

        @Override
        public void onError(EmvTransController emvController, Exception e) {
            synchronized (lock) {
                error = e;
                lock.notify();
            }
        }

        public static boolean isFinished(SyncPbocLogListener listener) {
            return listener.finished;
        }

        @Override
        public void onRequestPinEntry(EmvTransController emvController, EmvTransInfo currentInfo) throws Exception {
        }

        @Override
        public void onRequestTransferConfirm(EmvTransController emvController, EmvTransInfo currentInfo)
                throws Exception {
            // The PBOC records are captured here, at the same point SyncEcLogListener reads its
            // logs.
            this.pbocLogs = readAllPbocLogs();
            emvController.transferConfirm(true);
        }

        @Override
        public void onRequestSelectApplication(EmvTransController emvController, EmvTransInfo currentInfo)
                throws Exception {
            Iterator<?> iter = currentInfo.getAidSelectMap().entrySet().iterator();
            if (iter.hasNext()) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
                emvController.selectApplication(((EmvTransInfo.AIDSelect) entry.getValue()).getAid());
            } else {
                emvController.selectApplication(null);
            }
        }

        @Override
        public void onFallback(EmvTransInfo fallbackInfo) throws Exception {
            synchronized (lock) {
                error = new EmvTransferException("transfer to fallback");
                lock.notify();
            }
        }

        public static List getPbocLogs(SyncPbocLogListener listener) {
            return listener.pbocLogs;
        }

        @Override
        public void onRequestAmountEntry(EmvTransController emvController, EmvTransInfo currentInfo) {
        }

        @Override
        public void onRequestOnline(EmvTransController emvController, EmvTransInfo currentInfo) throws Exception {
        }

        public static Throwable getError(SyncPbocLogListener listener) {
            return listener.error;
        }

        public void waitForResult() throws InterruptedException {
            synchronized (lock) {
                lock.wait((4) * 12 * 1000);
            }
        }

        @Override
        public void onFinalAppSelect(EmvTransController emvController, EmvTransInfo currentInfo) throws Exception {
            emvController.transferConfirm(true);
        }
    }

    /**
     * Builds a native AID record in layers. It starts from the stored terminal config (operation
     * 32), reads any record already stored for this AID (operation 16), overlays the TLV fields of
     * the given AIDConfig, then adds it with operation 2. A missing 9F06 throws, a missing DF18
     * returns false, and the AID lists are rebuilt only after a successful add.
     */
    @Override
    public boolean addAID(AIDConfig aid) {
        TLVPackage tlvp = ISOUtils.newTlvPackage();
        tlvp.unpack(packager2.pack(aid));

        byte[] aid_v = tlvp.getValue(0x9F06);
        if (aid_v == null) {
            throw new EmvTransferException("aid should not be null!");
        }
        emvparam params = new emvparam();
        int writeResult = 0x00;
        // A failed read leaves the fields a fresh emvparam starts with. That is logged and the add
        // goes on.
        int operResult = jniService.jniSDKEPOperAID(params, 32);
        if (operResult != 0) {
            logger.error("failed to read trmnl config!" + operResult);
        }

        // The AID bytes are copied at full length, so an AID longer than the native _aid buffer
        // throws ArrayIndexOutOfBoundsException.
        System.arraycopy(aid_v, 0, params._aid, 0, aid_v.length);
        params._aid_len = (byte) (aid_v.length & 0xFF);

        // The first five AID bytes choose the contactless kernel id. One branch also sets the
        // CombinationOP and TIP fields. No match leaves KernelId as the record already had it.
        if (aid_v.length >= 5) {
            byte[] aid0 = new byte[5];
            System.arraycopy(aid_v, 0, aid0, 0, 5);
            if (Arrays.equals(aid0, new byte[] {})) {
                params.KernelId[0] = 0x03;
            } else if (Arrays.equals(aid0, new byte[] {})) {
                params.KernelId[0] = 0x02;
            } else if (Arrays.equals(aid0, new byte[] {})) {
                params.KernelId[0] = 0x05;
                params.CombinationOP = new byte[] {0x7B, 0x00};
                params.TIP = new byte[] {};
            } else if (Arrays.equals(aid0, new byte[] {})) {
                params.KernelId[0] = 0x04;
            } else if (Arrays.equals(aid0, new byte[] {})) {
                params.KernelId[0] = 0x07;
            } else if (Arrays.equals(aid0, new byte[] {}) || Arrays.equals(aid0, new byte[] {})) {
                params.KernelId[0] = 0x06;
            } else if (Arrays.equals(aid0, new byte[] {})) {
                params.KernelId[0] = 0x20;
            } else if (Arrays.equals(aid0, new byte[] {})) {
                params.KernelId[0] = 0x21;
            } else if (Arrays.equals(aid0, new byte[] {})) {
                params.KernelId[0] = 0x0D;
            }
        }

        logger.debug("----addAID------params.KernelId[0]:" + params.KernelId[0] + "" + ISOUtils.hexString(params._aid));

        writeResult = jniService.jniSDKEPOperAID(params, 16);
        if (writeResult != 0) {
            logger.error("failed to read aid params![" + Dump.getHexDump(aid_v) + "]" + writeResult);
        }
        logger.debug("" + writeResult + "" + ISOUtils.hexString(params._aid));
        logger.debug("" + writeResult + ",_trans_curr_code:" + ISOUtils.hexString(params._trans_curr_code));

        // DF01 is inverted on storage: a first byte of 1 stores 0, and any other value stores 1.
        // setTrmnlParams stores DF01 without inverting.
        byte[] fieldValue = tlvp.getValue(0xDF01);
        if (fieldValue != null && fieldValue.length > 0) {
            params._app_sel_indicator = fieldValue[0];
            if (params._app_sel_indicator == 0x01) {
                params._app_sel_indicator = 0x0;
            } else {
                params._app_sel_indicator = 0x01;
            }
        }
        fieldValue = tlvp.getValue(0x9F08);
        if (fieldValue == null) {
            fieldValue = tlvp.getValue(0x9F09);
        }
        if (fieldValue != null) {
            System.arraycopy(fieldValue, 0, params._app_ver, 0, Math.min(fieldValue.length, params._app_ver.length));
        }
        fieldValue = tlvp.getValue(0xDF11);
        if (fieldValue != null) {
            System.arraycopy(fieldValue, 0, params._tac_default, 0, Math.min(fieldValue.length,
                    params._tac_default.length));
        }

        fieldValue = tlvp.getValue(0xDF12);
        if (fieldValue != null) {
            System.arraycopy(fieldValue, 0, params._tac_online, 0, Math
                    .min(fieldValue.length, params._tac_online.length));
        }

        fieldValue = tlvp.getValue(0xDF13);
        if (fieldValue != null) {
            System.arraycopy(fieldValue, 0, params._tac_denial, 0, Math.min(fieldValue.length,
                    params._tac_denial.length));
        }

        fieldValue = tlvp.getValue(0x9F1B);
        if (fieldValue != null) {
            System.arraycopy(fieldValue, 0, params._floorlimit, 0, Math.min(fieldValue.length,
                    params._floorlimit.length));
        }

        fieldValue = tlvp.getValue(0xDF15);
        if (fieldValue != null) {
            System.arraycopy(fieldValue, 0, params._threshold_value, 0, Math.min(fieldValue.length,
                    params._threshold_value.length));
        }

        // DF16 and DF17 are BCD percentages with trailing 'F' padding removed before parsing. For
        // example, 0x50 gives "50", which is stored as 50.
        fieldValue = tlvp.getValue(0xDF16);
        if ((fieldValue != null) && (fieldValue.length > 0)) {
            params._max_target_percent = (byte) Integer.valueOf(
                    ISOUtils.unPadRight(ISOUtils.bcd2str(fieldValue, 0, fieldValue.length * 2, true), 'F')).intValue();
        }

        fieldValue = tlvp.getValue(0xDF17);
        if ((fieldValue != null) && (fieldValue.length > 0)) {
            params._target_percent = (byte) Integer.valueOf(
                    ISOUtils.unPadRight(ISOUtils.bcd2str(fieldValue, 0, fieldValue.length * 2, true), 'F')).intValue();
        }

        fieldValue = tlvp.getValue(0xDF14);
        if (fieldValue != null) {
            System.arraycopy(fieldValue, 0, params._default_ddol, 0, Math.min(fieldValue.length,
                    params._default_ddol.length));

            params._default_ddol_len = (byte) Math.min(fieldValue.length, params._default_ddol.length);
        }

        // Each limit tag found sets one presence bit: 9F7B sets 0x01, DF20 sets 0x02, DF19 sets
        // 0x04 and DF21 sets 0x08. With DF20 and DF21 present the mask is 0x0A.
        params._limit_exist = 0x00;

        fieldValue = tlvp.getValue(0x9F7B);

        if (fieldValue != null) {
            params._limit_exist |= 0x01;
            System.arraycopy(fieldValue, 0, params._ec_limit, 0, Math.min(fieldValue.length, params._ec_limit.length));
        }

        fieldValue = tlvp.getValue(0xDF20);
        if (fieldValue != null) {
            params._limit_exist |= 0x02;
            System.arraycopy(fieldValue, 0, params._cl_limit, 0, Math.min(fieldValue.length, params._cl_limit.length));
        }

        fieldValue = tlvp.getValue(0xDF19);
        if (fieldValue != null) {
            params._limit_exist |= 0x04;
            System.arraycopy(fieldValue, 0, params._cl_offline_limit, 0, Math.min(fieldValue.length,
                    params._cl_offline_limit.length));
        }

        fieldValue = tlvp.getValue(0xDF21);
        if (fieldValue != null) {
            params._limit_exist |= 0x08;
            System.arraycopy(fieldValue, 0, params._cvm_limit, 0, Math.min(fieldValue.length, params._cvm_limit.length));
        }

        // The status byte is chosen from the AID prefix, and peekTypeByAid also adjusts byte 1 of
        // _cap in place. DF18 then sets or clears mask 0x40 in that same byte.
        params._status = peekTypeByAid(params._aid, params._cap);

        fieldValue = tlvp.getValue(0xDF18);

        if (fieldValue == null) {
            logger.error("");
            return false;
        } else {
            if (fieldValue[0] != 0x00) {
                setBits(params._cap, 0x0140);
            } else {
                clearBits(params._cap, 0x0140);
            }
        }

        // 9F66 overwrites the transaction-property bytes when present. Otherwise they are replaced
        // by a value chosen from workingMode.
        fieldValue = tlvp.getValue(0x9F66);
        if (fieldValue != null && fieldValue.length > 0) {
            System.arraycopy(fieldValue, 0, params._trans_prop, 0, Math.min(fieldValue.length, params._trans_prop.length));
        } else {
            switch (workingMode) {
                case LAKALA:
                    params._trans_prop = new byte[] {};
                    break;
                default:
                    params._trans_prop = new byte[] {};
                    break;
            }
        }

        fieldValue = tlvp.getValue(0x9F15);
        if (fieldValue != null) {
            System.arraycopy(fieldValue, 0, params._mer_category_code, 0, Math.min(fieldValue.length,
                    params._mer_category_code.length));
        }

        logger.debug("" + (fieldValue == null ? "" : ISOUtils.hexString(fieldValue)));
        logger.debug("---------params._trans_curr_code-----" + (params._trans_curr_code == null ? "" : ISOUtils.hexString(params._trans_curr_code)));

        fieldValue = tlvp.getValue(0x5F2A);
        if (fieldValue != null) {
            System.arraycopy(fieldValue, 0, params._trans_curr_code, 0, Math.min(fieldValue.length,
                    params._trans_curr_code.length));
        }

        fieldValue = tlvp.getValue(0x9F1A);
        if (fieldValue != null) {
            System.arraycopy(fieldValue, 0, params._term_country_code, 0, Math.min(fieldValue.length,
                    params._term_country_code.length));
        }

        fieldValue = tlvp.getValue(0x5F36);
        if (fieldValue != null && fieldValue.length > 0) {
            params._trans_curr_exp = fieldValue[0];
        }

        fieldValue = tlvp.getValue(0x9F35);
        if (fieldValue != null && fieldValue.length > 0) {
            params._type = fieldValue[0];
        }

        // A 9F33 value replaces _cap at the start of the buffer, overriding the capability bits
        // set from the AID prefix and DF18 above.
        fieldValue = tlvp.getValue(0x9F33);
        if (fieldValue != null) {
            System.arraycopy(fieldValue, 0, params._cap, 0, Math.min(fieldValue.length, params._cap.length));
        }

        fieldValue = tlvp.getValue(0x9F40);
        if (fieldValue != null) {
            System.arraycopy(fieldValue, 0, params._add_cap, 0, Math.min(fieldValue.length, params._add_cap.length));
        }

        fieldValue = tlvp.getValue(0xDF26);
        if (fieldValue != null) {
            params._status_check = fieldValue[0];
        }

        fieldValue = tlvp.getValue(0xDF27);
        if (fieldValue != null) {
            params._aid_len = fieldValue[0];
        }

        fieldValue = tlvp.getValue(0xDF29);
        if (fieldValue != null) {
            params._default_tdol_len = fieldValue[0];
        }

        fieldValue = tlvp.getValue(0xDF28);
        if (fieldValue != null) {
            params._default_ddol_len = fieldValue[0];
        }

        fieldValue = tlvp.getValue(0xDF45);
        if (fieldValue != null) {
            System.arraycopy(fieldValue, 0, params._default_tdol, 0, Math.min(fieldValue.length,
                    params._default_tdol.length));
        }

        fieldValue = tlvp.getValue(0x9F01);
        if (fieldValue != null) {
            System.arraycopy(fieldValue, 0, params._acq_id, 0, Math.min(fieldValue.length, params._acq_id.length));
        }
        fieldValue = tlvp.getValue(0x9F1D);
        if (fieldValue != null) {
            System.arraycopy(fieldValue, 0, params._riskmana_data, 0, Math.min(fieldValue.length,
                    params._riskmana_data.length));
            params._riskmana_data_len = (byte) (Math.min(fieldValue.length, params._riskmana_data.length));
        }

        fieldValue = tlvp.getValue(0xDF2F);
        if (fieldValue != null) {
            params.KernelConfig = fieldValue[0];
        }
        params.ZeroAmountAllow = 0x01;
        logger.debug("params.ZeroAmountAllow---:" + params.ZeroAmountAllow);


        // DF27 is read again here. When present, its first byte replaces the limit presence mask
        // built from the limit tags, as well as having set _aid_len earlier.
        fieldValue = tlvp.getValue(0xDF27);
        if (fieldValue != null) {
            params._limit_exist = fieldValue[0];
        }
        fieldValue = tlvp.getValue(0xDF48);
        if (fieldValue != null) {
            params.CapNoCvm = fieldValue[0];
        }
        fieldValue = tlvp.getValue(0xDF46);
        if (fieldValue != null) {
            params.MobileSupportIndicator = fieldValue[0];
        }

        // Operation 2 adds or updates the record. Only a zero result rebuilds the lists and makes
        // the method return true.
        writeResult = jniService.jniSDKEPOperAID(params, 2);
        if (writeResult != 0) {
            if (logger.isDebugEnabled()) {
                logger.debug("failed to add aid![" + Dump.getHexDump(aid_v) + "]" + writeResult);
            }
        } else {
            rebuildLists();
        }

        return writeResult == 0;
    }

    @Override
    public boolean addAIDWithDataSource(byte[] aid) {
        // Unpacks the raw TLV into an AIDConfig and adds it through addAID, so the same
        // required-tag rules apply.
        AIDConfig aidconf = packager2.unpack(aid, AIDConfig.class, null);
        return this.addAID(aidconf);
    }

    @Override
    public boolean addCAPublicKey(byte[] rid, CAPublicKey key) {
        // Packs the key to TLV and builds a native capk from it. The RID comes from the argument
        // or, when that is null, from tag 9F06, which is then required. Missing optional tags
        // leave the fields a new capk holds. Operation 2 stores the record, and only code 0 counts
        // as success.
        TLVPackage tlvp = ISOUtils.newTlvPackage();
        tlvp.unpack(packager2.pack(key));

        capk capk_v = new com.newland.emv.jni.type.capk();

        byte[] rid_v = rid;
        if (rid == null) {
            rid_v = tlvp.getValue(0x9F06);
            if (rid_v == null) {
                throw new EmvTransferException("rid should not be null!");
            }
            System.arraycopy(rid_v, 0, capk_v._rid, 0, Math.min(rid_v.length, capk_v._rid.length));
        } else {
            System.arraycopy(rid, 0, capk_v._rid, 0, Math.min(rid.length, capk_v._rid.length));
        }

        byte[] fieldValue;
        fieldValue = tlvp.getValue(0xDF02);
        if (fieldValue != null) {
            System.arraycopy(fieldValue, 0, capk_v.pk_modulus, 0, Math.min(fieldValue.length, capk_v.pk_modulus.length));
            // The length byte holds the full modulus length even if the copy was cut to the
            // buffer. A 248-byte modulus stores 0xF8, which fetchSpecifiedCAPublicKey reads back
            // as 248 with & 0xFF.
            capk_v.pk_mod_len = (byte) fieldValue.length;
        }

        fieldValue = tlvp.getValue(0xDF04);
        if (fieldValue != null) {
            // The exponent is left-padded with zero bytes to three bytes, so 0x03 is stored as 00
            // 00 03.
            System.arraycopy(ISOUtils.padLeft(fieldValue, 3, (byte) 0x00), 0, capk_v.pk_exponent, 0, 3);
        }

        fieldValue = tlvp.getValue(0xDF03);
        if (fieldValue != null) {
            System.arraycopy(fieldValue, 0, capk_v._hashvalue, 0, Math.min(fieldValue.length, capk_v._hashvalue.length));
        }

        fieldValue = tlvp.getValue(0xDF05);
        if (fieldValue != null && fieldValue.length >= 3) {
            byte[] keyExpiredDate;
            // An 8-byte expiry is taken as ASCII digits and converted to packed bytes, so
            // "20301231" becomes 20 30 12 31. Other lengths of three or more are used raw, then
            // left-padded to four bytes with space bytes.
            keyExpiredDate = fieldValue.length == 8 ? ISOUtils.hex2byte(new String(fieldValue)) : fieldValue;
            byte[] padlefted = ISOUtils.padLeft(keyExpiredDate, 4, (byte) ' ');
            System.arraycopy(padlefted, 0, capk_v._expired_date, 0, Math.min(padlefted.length,
                    capk_v._expired_date.length));
        }

        fieldValue = tlvp.getValue(0x9F22);
        if (fieldValue != null && fieldValue.length > 0) {
            capk_v._index = fieldValue[0];
        }

        fieldValue = tlvp.getValue(0xDF07);
        if (fieldValue != null && fieldValue.length > 0) {
            capk_v._pk_algorithm = fieldValue[0];
        }

        fieldValue = tlvp.getValue(0xDF06);
        if (fieldValue != null && fieldValue.length > 0) {
            capk_v._hash_algorithm = fieldValue[0];
        }

        int reslutcode = jniService.jniSDKEPOperCAPK(capk_v, 2);
        if (reslutcode != 0) {
            if (logger.isDebugEnabled()) {
                logger.debug("failed to update capk!" + Dump.getHexDump(rid_v) + "," + reslutcode);
            }
        }
        return reslutcode == 0;
    }

    @Override
    public boolean addCAPublicKeyWithDataSource(byte[] capk) {
        // Unpacks the raw TLV into a CAPublicKey and adds it using the RID that comes out of the
        // unpacked key.
        CAPublicKey cakey = packager2.unpack(capk, CAPublicKey.class, null);
        return this.addCAPublicKey(cakey.getRid(), cakey);
    }

    /**
     * Operation 128 on an empty record clears the AID store. The kernel lists are rebuilt only
     * when that succeeds.
     */
    @Override
    public boolean clearAllAID() {
        emvparam params = new emvparam();
        int operResult = jniService.jniSDKEPOperAID(params, 128);
        if (operResult != 0) {
            logger.debug("failed to clear aids!" + operResult);
        } else {
            rebuildLists();
        }
        return operResult == 0;
    }

    /**
     * For CA keys, operation 32 on an empty record clears the whole key store. For AIDs the same
     * code reads the terminal config instead.
     */
    @Override
    public boolean clearAllCAPublicKey() {
        capk capk_v = new capk();

        int operResult = jniService.jniSDKEPOperCAPK(capk_v, 32);
        if (operResult != 0) {
            logger.debug("failed to clear CAPublicKeys!" + operResult);
        }
        return operResult == 0;
    }

    /**
     * Walks the stored keys from the highest index down and deletes each whose RID starts with
     * rid, using operation 1 with that key's index. Going downward keeps the lower, unvisited
     * indices valid if a deletion shifts the entries after it. The last failing code decides the
     * result, and no matches returns true.
     */
    @Override
    public boolean clearCAPublicKeyByRid(byte[] rid) {
        if (rid == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("rid should not be null!");
            }
            return false;
        }
        List<capk> caks = new ArrayList<capk>();
        int count = jniService.jniGetCAPKCount();
        int reslutcode = 0;
        for (int i = count - 1; i >= 0; i--) {
            capk tmp = new capk();
            jniService.jniGetCAPK(i, tmp);
            // The stored RID is cut or zero-extended to rid's length before comparing, so a short
            // rid matches every stored RID that starts with it.
            if (!Arrays.equals(Arrays.copyOf(tmp._rid, rid.length), rid)) {
                continue;
            }
            capk capk_v = new capk();
            capk_v._index = (byte) (tmp._index & 0xFF);
            System.arraycopy(rid, 0, capk_v._rid, 0, rid.length);
            int operResult = jniService.jniSDKEPOperCAPK(capk_v, 1);
            if (operResult != 0) {
                reslutcode = operResult;
                if (logger.isDebugEnabled()) {
                    logger.debug("failed to clear capks:" + Dump.getHexDump(rid) + "," + reslutcode);
                }
            }
        }

        return reslutcode == 0;
    }

    /**
     * Deletes by AID with operation 1 and rebuilds the lists on success. A null aid throws, and an
     * aid longer than the native buffer throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public boolean deleteAID(byte[] aid) {
        emvparam params = new emvparam();
        if (aid == null) {
            throw new EmvTransferException("aid should not be null!");
        }
        System.arraycopy(aid, 0, params._aid, 0, aid.length);
        params._aid_len = (byte) aid.length;

        int reslutcode = jniService.jniSDKEPOperAID(params, 1);
        if (reslutcode != 0) {
            logger.error("failed to delete aid![" + Dump.getHexDump(aid) + "]" + reslutcode);
        } else {
            rebuildLists();
        }
        return reslutcode == 0;
    }

    /**
     * Deletes one key by RID and index with operation 1. The index is masked to a byte, so 0x1F1
     * is sent as 0xF1.
     */
    @Override
    public boolean deleteCAPublicKey(byte[] rid, int index2) {
        if (rid == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("rid should not be null!");
            }
            return false;
        }
        capk capk_v = new capk();
        System.arraycopy(rid, 0, capk_v._rid, 0, rid.length);
        capk_v._index = (byte) (index2 & 0xFF);

        int reslutcode = jniService.jniSDKEPOperCAPK(capk_v, 1);
        if (reslutcode != 0) {
            if (logger.isDebugEnabled()) {
                logger.debug("failed to delete capk:" + Dump.getHexDump(rid) + "," + reslutcode);
            }
        }
        return reslutcode == 0;
    }

    /**
     * Reads each stored key by position and converts it. An unparsable expiry in any record throws
     * DeviceRTException and discards the keys read so far.
     */
    @Override
    public List<CAPublicKey> fetchAllCAPublicKey() {
        List<CAPublicKey> capkeys = new ArrayList<CAPublicKey>();
        int capkCount = jniService.jniGetCAPKCount();
        for (int i = 0; i < capkCount; i++) {
            capk tmp = new com.newland.emv.jni.type.capk();
            jniService.jniGetCAPK(i, tmp);
            int modLen = tmp.pk_mod_len & 0xFF;
            byte[] pk_modulus = new byte[modLen];

            System.arraycopy(tmp.pk_modulus, 0, pk_modulus, 0, modLen);

            byte[] ba = tmp._expired_date;
            String timeStr = ISOUtils.bcd2str(ba, 0, ba.length * 2, true);
            SimpleDateFormat sdf = new SimpleDateFormat("");
            Date date;
            try {
                date = sdf.parse(timeStr);
            } catch (ParseException e) {
                throw new DeviceRTException(-100, "could not parse dateStr to yyyyMMdd!"
                        + timeStr);
            }
            CAPublicKey cakey =
                    new CAPublicKey(tmp._index & 0xFF, tmp._hash_algorithm, tmp._pk_algorithm, pk_modulus,
                            tmp.pk_exponent, tmp._hashvalue, date);
            cakey.setRid(tmp._rid);
            capkeys.add(cakey);
        }
        return capkeys;
    }

    /**
     * Reads each stored AID record by position and converts it with toAidConfig.
     */
    @Override
    public List<AIDConfig> fetchAllAID() {
        List<AIDConfig> aids = new ArrayList<AIDConfig>();
        int aidcount = jniService.jniGetAIDCount();
        for (int i = 0; i < aidcount; i++) {
            emvparam tmp = new com.newland.emv.jni.type.emvparam();
            jniService.jniGetAID(i, tmp);
            aids.add(toAidConfig(tmp));
        }
        return aids;
    }

    /**
     * Looks up one AID with read operation 16 and converts the filled record. A nonzero code
     * returns null, and a null aid throws NullPointerException.
     */
    @Override
    public AIDConfig fetchSpecifiedAID(byte[] aid) {
        emvparam params = new emvparam();
        System.arraycopy(aid, 0, params._aid, 0, aid.length);
        params._aid_len = (byte) (aid.length & 0xFF);
        int reslutcode = jniService.jniSDKEPOperAID(params, 16);
        if (reslutcode != 0) {
            if (logger.isDebugEnabled()) {
                logger.debug("get aid failed!" + Dump.getHexDump(aid) + ",," + reslutcode);
            }
            return null;
        }
        return toAidConfig(params);
    }

    /**
     * Runs a blocking transaction whose listener reads the electronic-cash logs. It uses read mode
     * 14 on the contact reader, or 64 when the last read came from the contactless reader, and
     * zero amounts. It then waits up to 48 seconds.
     */
    @Override
    public List<EcTransLog> fetchEcLog() {

        SyncEcLogListener listener = new SyncEcLogListener();
        EmvTransControllerImpl controller =
                new EmvTransControllerImpl(getOwner(), listener, EmvKernelType.getBasicTypes());
        controller.state.init(controller, context);
        controller.state.setReaderType(ModuleType.COMMON_ICCARDREADER);
        emvCallback.bind(controller);
        int readMode = 14;
        if (isLastReaderType(ModuleType.COMMON_RFCARDREADER)) {
            controller.state.setReaderType(ModuleType.COMMON_RFCARDREADER);
            readMode = 64;
        }

        controller.startEmv(0, readMode, new BigDecimal(0), new BigDecimal(0), false);
        try {
            listener.waitForResult();
        } catch (InterruptedException e) {
        }

        // A successful finish returns the collected logs. A stored error is rethrown, wrapped
        // unless it is already an EmvTransferException. A timeout or an unsuccessful finish with
        // no error returns null, and an interrupt is swallowed.
        if (SyncEcLogListener.isFinished(listener)) {
            return SyncEcLogListener.getEcLogs(listener);
        } else if (SyncEcLogListener.getError(listener) != null) {
            if (SyncEcLogListener.getError(listener) instanceof EmvTransferException) {
                throw (EmvTransferException) SyncEcLogListener.getError(listener);
            } else {
                throw new EmvTransferException("failed to get acct info!", SyncEcLogListener.getError(listener));
            }
        }
        return null;

    }

    /**
     * Same flow as fetchEcLog for the PBOC log, with read mode 10 on the contact reader or 55 on
     * the contactless reader.
     */
    @Override
    public List<PbocTransLog> fetchPbocLog() {

        SyncPbocLogListener listener = new SyncPbocLogListener();
        EmvTransControllerImpl controller =
                new EmvTransControllerImpl(getOwner(), listener, EmvKernelType.getBasicTypes());
        controller.state.init(controller, context);
        controller.state.setReaderType(ModuleType.COMMON_ICCARDREADER);
        emvCallback.bind(controller);
        int readMode = 10;
        if (isLastReaderType(ModuleType.COMMON_RFCARDREADER)) {
            controller.state.setReaderType(ModuleType.COMMON_RFCARDREADER);
            readMode = 55;
        }

        controller.startEmv(0, readMode, new BigDecimal(0), new BigDecimal(0), false);
        try {
            listener.waitForResult();
        } catch (InterruptedException e) {
        }

        if (SyncPbocLogListener.isFinished(listener)) {
            return SyncPbocLogListener.getPbocLogs(listener);
        } else if (SyncPbocLogListener.getError(listener) != null) {
            if (SyncPbocLogListener.getError(listener) instanceof EmvTransferException) {
                throw (EmvTransferException) SyncPbocLogListener.getError(listener);
            } else {
                throw new EmvTransferException("failed to get acct info!", SyncPbocLogListener.getError(listener));
            }
        }
        return null;

    }

    /**
     * Runs a read with mode 0x99 and a zero amount, then waits up to 48 seconds for
     * SyncCardInfoListener. Both reader branches start the same way. The result is null on
     * timeout, and any error the listener stored is not thrown.
     */
    @Override
    public EmvCardInfo getAccountInfo() {
        SyncCardInfoListener listener = new SyncCardInfoListener();
        EmvTransController controller = createTransController(listener);
        int readMode = 0x99;
        if (isLastReaderType(ModuleType.COMMON_RFCARDREADER)) {
            controller.startEmv(0, readMode, new BigDecimal("0.00"), null, false);
        } else {
            controller.startEmv(0, readMode, new BigDecimal("0.00"), null, false);
        }
        try {
            listener.waitForResult();
        } catch (InterruptedException e) {
        }

        return SyncCardInfoListener.getCardInfo(listener);

    }


    /**
     * Creates a controller without a kernel-type list or preset reader type, then binds the shared
     * native callback.
     */
    @Override
    public EmvTransController getEmvTransController(EmvControllerListener emvControllerListener) {
        EmvTransControllerImpl controller = new EmvTransControllerImpl(getOwner(), emvControllerListener);
        controller.state.init(controller, context);
        emvCallback.bind(controller);
        return controller;
    }

    /**
     * Like createTransController, limited to the basic kernel types but with no reader type
     * preselected.
     */
    @Override
    public EmvTransController getEmvQueryController(EmvControllerListener emvControllerListener) {
        EmvTransControllerImpl controller =
                new EmvTransControllerImpl(getOwner(), emvControllerListener, EmvKernelType.getBasicTypes());
        controller.state.init(controller, context);
        emvCallback.bind(controller);
        return controller;
    }

    /**
     * After binding, native code is told to use an external card reader once, with argument 1. The
     * reader is chosen through interfaceSelect and the given listener.
     */
    @Override
    public EmvTransController getEmvExtController(int interfaceSelect, EmvExtCardReaderListener extEmvControllerListener) {
        EmvTransControllerImpl controller = new EmvTransControllerImpl(getOwner(), interfaceSelect, extEmvControllerListener);
        controller.state.init(controller, context);
        emvCallback.bind(controller);
        jniService.jniemvUseOutCardReaderOnce(1);
        return controller;
    }

    /**
     * Both native engines start with the same profile directory and the same callback object. The
     * callback keeps a reference to this module.
     */
    private void initJni() {
        emvCallback = new JniEmvCallback(this);
        jniService.jniemvInitialize(profilePath, emvCallback);
        jniService.jniSDKEntryPointInitialize(profilePath, emvCallback);
    }

    /**
     * Uses mkdir, not mkdirs, so only the last directory is created under the app's files
     * directory. A failure throws DeviceRTException with code -112 and stops initEmv before the
     * native setup.
     */
    private void ensureProfileDir() {
        profilePath =
                context.getFilesDir() + File.separator + EMPTY_PATH_SEGMENT + File.separator;
        File profileDir = new File(profilePath);
        if (!profileDir.exists()) {
            boolean result = profileDir.mkdir();
            if (result) {} else {
                throw new DeviceRTException(-112, EMPTY_PATH_SEGMENT);
            }
        }
        logger.debug("emv profilePath:" + profilePath);
    }

    /**
     * Starts from the stored terminal record (operation 32), overlays the TerminalConfig tags
     * found and writes it back with operation 64, rebuilding the lists on success. A failed read
     * is logged and the write still goes ahead from a fresh record. The emvParam field is not
     * updated.
     */
    @Override
    public boolean setTrmnlParams(TerminalConfig config) {
        TLVPackage tlvp = ISOUtils.newTlvPackage();
        tlvp.unpack(packager2.pack(config));
        emvparam params = new emvparam();
        int operResult = jniService.jniSDKEPOperAID(params, 32);
        if (operResult != 0) {
            logger.debug("failed to read trmnl params!" + operResult);
        }

        byte[] fieldValue = tlvp.getValue(0xDF7A);
        if (fieldValue != null) {
            System.arraycopy(fieldValue, 0, params._ics, 0, Math.min(fieldValue.length, params._ics.length));
        }

        fieldValue = tlvp.getValue(0x9F35);
        if (fieldValue != null && fieldValue.length > 0) {
            params._type = fieldValue[0];
        }

        fieldValue = tlvp.getValue(0x9F33);
        if (fieldValue != null) {
            System.arraycopy(fieldValue, 0, params._cap, 0, Math.min(fieldValue.length, params._cap.length));
        }

        fieldValue = tlvp.getValue(0x9F40);
        if (fieldValue != null) {
            System.arraycopy(fieldValue, 0, params._add_cap, 0, Math.min(fieldValue.length, params._add_cap.length));
        }

        fieldValue = tlvp.getValue(0x9F39);
        if (fieldValue != null && fieldValue.length > 0) {
            params._pos_entry = fieldValue[0];
        }

        fieldValue = tlvp.getValue(0x9F01);
        if (fieldValue != null) {
            System.arraycopy(fieldValue, 0, params._acq_id, 0, Math.min(fieldValue.length, params._acq_id.length));
        }

        fieldValue = tlvp.getValue(0x9F15);
        if (fieldValue != null) {
            System.arraycopy(fieldValue, 0, params._mer_category_code, 0, Math.min(fieldValue.length,
                    params._mer_category_code.length));
        }

        fieldValue = tlvp.getValue(0x9F16);
        if (fieldValue != null) {
            System.arraycopy(fieldValue, 0, params._merchant_id, 0, Math.min(fieldValue.length,
                    params._merchant_id.length));
        }

        // The merchant name is reset to 20 zero bytes before copying, so a shorter new name leaves
        // no old characters behind.
        fieldValue = tlvp.getValue(0x9F4E);
        params._merchant_name = new byte[20];
        if (fieldValue != null) {
            System.arraycopy(fieldValue, 0, params._merchant_name, 0, Math.min(fieldValue.length,
                    params._merchant_name.length));
        }

        fieldValue = tlvp.getValue(0x5F2A);
        if (fieldValue != null) {
            System.arraycopy(fieldValue, 0, params._trans_curr_code, 0, Math.min(fieldValue.length,
                    params._trans_curr_code.length));
        }

        fieldValue = tlvp.getValue(0x5F36);
        if (fieldValue != null && fieldValue.length > 0) {
            params._trans_curr_exp = fieldValue[0];
        }

        fieldValue = tlvp.getValue(0x9F3C);
        if (fieldValue != null) {
            System.arraycopy(fieldValue, 0, params._trans_ref_curr_code, 0, Math.min(fieldValue.length,
                    params._trans_ref_curr_code.length));
        }

        fieldValue = tlvp.getValue(0x9F3D);
        if (fieldValue != null && fieldValue.length > 0) {
            params._trans_ref_curr_exp = fieldValue[0];
        }

        fieldValue = tlvp.getValue(0x9F1A);
        if (fieldValue != null) {
            System.arraycopy(fieldValue, 0, params._term_country_code, 0, Math.min(fieldValue.length,
                    params._term_country_code.length));
        }

        fieldValue = tlvp.getValue(0x9F1E);
        if (fieldValue != null) {
            System.arraycopy(fieldValue, 0, params._ifd_serial_num, 0, Math.min(fieldValue.length,
                    params._ifd_serial_num.length));
        }

        fieldValue = tlvp.getValue(0x9F1C);
        if (fieldValue != null) {
            System.arraycopy(fieldValue, 0, params._terminal_id, 0, Math.min(fieldValue.length,
                    params._terminal_id.length));
        }

        // Unlike addAID, a DF45 value here also sets the TDOL length, capped at the buffer size.
        fieldValue = tlvp.getValue(0xDF45);
        if (fieldValue != null) {
            System.arraycopy(fieldValue, 0, params._default_tdol, 0, Math.min(fieldValue.length,
                    params._default_tdol.length));
            params._default_tdol_len = (byte) Math.min(fieldValue.length, params._default_tdol.length);
        }

        fieldValue = tlvp.getValue(0xDF01);
        if (fieldValue != null && fieldValue.length > 0) {
            params._app_sel_indicator = fieldValue[0];
        }

        fieldValue = tlvp.getValue(0xDF40);
        if (fieldValue != null && fieldValue.length > 0) {
            params._fallback_posentry = fieldValue[0];
        }

        fieldValue = tlvp.getValue(0x9F66);
        if (fieldValue != null && fieldValue.length > 0) {
            System.arraycopy(fieldValue, 0, params._trans_prop, 0, Math.min(fieldValue.length, params._trans_prop.length));
        } else {
            switch (workingMode) {
                case LAKALA:
                    params._trans_prop = new byte[] {};
                    break;
                default:
                    params._trans_prop = new byte[] {};
                    break;
            }
        }

        logger.debug("----------AID_CONFIG_W--------");
        int writeResult = jniService.jniSDKEPOperAID(params, 64);
        if (writeResult != 0) {
            logger.error("failed to update trmnl params!" + writeResult);
        } else {
            rebuildLists();
        }
        return writeResult == 0;
    }

    /**
     * addAID and setTrmnlParams read the stored mode to pick the default transaction properties
     * when 9F66 is absent.
     */
    @Override
    public void setWorkingMode(EmvWorkingMode workingMode) {
        this.workingMode = workingMode;
    }

}
