/*
 * Holds process-wide device and session state in static fields and turns the phone's brand and
 * model into audio decoding settings. Callers set the Context and app id through init and the
 * other fields through setters. getDecodeConfig then picks thresholds and a row of paramTable from
 * brand and model matches, may set the music stream volume through adjustVolume and
 * getVolumeFactor, and returns the settings as a Hashtable. The native version lookup runs only
 * after setReady(true) with a connected network, and volume, network and telephony access all need
 * a Context.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import com.dspread.xnpos.A01Kernel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

public class DeviceInfoHelper {
    public static String model = null;
    public static String brand = null;
    public static Context context = null;
    /**
     * Volume as decimal text, in tenths of the maximum music volume; empty or null makes
     * getVolumeFactor fall back to its brand and model table.
     */
    public static String volumeFactor = "";
    /**
     * This and the following fields up to cardType are only stored here and copied into the
     * PhoneModelInfo that getDecodeConfig builds when ready and online.
     */
    public static String terminalId = "";
    public static String appId = "";
    public static String jniVersion = "";
    public static String serialNumber = "";
    public static String deviceToken = "";
    public static String merchantId = "";
    public static String extraInfo = "";
    public static boolean uploadFlag = false;
    public static String cardType = "";
    /**
     * Starts false; until setReady(true), isNetworkConnected returns false, so getDecodeConfig
     * skips the native version lookup.
     */
    public static boolean ready = false;
    /**
     * Reported as "audioControl" by getDecodeConfig; only setAudioControl changes it, including
     * the docomo SO-03F branch, and the change persists for all later calls.
     */
    public static boolean audioControl = true;
    static {
        // Read once when the class loads; the brand and model matching in getDecodeConfig and
        // getVolumeFactor uses these values.
        model = Build.MODEL;
        brand = Build.BRAND;
    }

    public DeviceInfoHelper() {
    }

    /**
     * Must run before the Context-dependent methods; without it, isNetworkConnected and
     * adjustVolume return false and getTelephonyInfo returns null.
     */
    public static void init(Context context, String appId) {
        SdkLog.error("phone brand: " + brand + ",model: " + model);
        DeviceInfoHelper.context = context;
        DeviceInfoHelper.appId = appId;
    }

    public static Context getContext() {
        return context;
    }

    public static void setTerminalId(String terminalId) {
        DeviceInfoHelper.terminalId = terminalId;
    }

    public static void setSerialNumber(String serialNumber) {
        DeviceInfoHelper.serialNumber = serialNumber;
    }

    public static void setDeviceToken(String deviceToken) {
        DeviceInfoHelper.deviceToken = deviceToken;
    }

    public static void setUploadFlag(boolean uploadFlag) {
        DeviceInfoHelper.uploadFlag = uploadFlag;
    }

    public static void setExtraInfo(String extraInfo) {
        DeviceInfoHelper.extraInfo = extraInfo;
    }

    public static void setCardType(String type){
        DeviceInfoHelper.cardType = type;
    }

    /**
     * Four rows of ten bytes. getDecodeConfig returns the row at its gate index under "paras", and
     * that row is the same array object, so writes to it change this table.
     */
    public static byte[][] paramTable = new byte[][]{new byte[]{9, 1, 18, 1, 0, 127, 32, 2, 9, 16}, new byte[]{9, 1, 18, 1, 0, 3, 3, 2, 9, 16}, new byte[]{9, 1, 18, 1, 1, 127, 127, 2, 9, 16}, new byte[]{18, 1, 36, 1, 0, 127, 127, 4, 18, 32}};

    public static boolean isReady() {
        return ready;
    }

    public static boolean getAudioControl() {
        return audioControl;
    }

    public static void setAudioControl(boolean flag) {
        audioControl = flag;
    }

    public static void setReady(boolean ready) {
        DeviceInfoHelper.ready = ready;
    }

    /**
     * Starts from gate 0, positive 200, negatvie 50 and buffer coefficient 2, then applies the
     * first matching brand and model branch. Example: brand "alps" with model "qdb_e11" uppercases
     * to QDB_E11, which gives gate 1, positive 1600, negatvie 20 and row 1 of paramTable.
     */
    public static Hashtable<String, Object> getDecodeConfig() {
        int GATE_CONTROL = 0;
        int START_THRESHOLD = 200;
        int PLAY_BUF_SIZE_COO = 2;
        int ECHO_THRESHOLD = 50;
        // Branches are tried in order and only the first match applies. Some compare the brand
        // case-insensitively and others exactly, so brand "HUAWEI" can reach the PE-TL branch but
        // never the exact "Huawei" C8817D branch.
        try {
            if (brand.toLowerCase().equals("alps") && model.toUpperCase().equals("QDB_E11")) {
                GATE_CONTROL = 1;
                ECHO_THRESHOLD = 20;
                START_THRESHOLD = 1600;
            } else if (brand.toLowerCase().equals("samsung") && model.equals("SM-N9109W")) {
                ECHO_THRESHOLD = 8;
                START_THRESHOLD = 500;
            } else if (brand.toLowerCase().equals("htc") && model.startsWith("HTC 802t") || brand.toLowerCase().equals("huawei") && model.startsWith("HUAWEI P7") || brand.toLowerCase().equals("huawei") && model.startsWith("PE-TL")) {
                ECHO_THRESHOLD = 20;
            } else if (brand.toUpperCase().equals("UOOGOU") && model.toUpperCase().equals("UOOGOU")) {
                ECHO_THRESHOLD = 8;
                PLAY_BUF_SIZE_COO = 1;
            } else if (brand.equals("Honor") && model.equals("Che1-CL20") ||
                    brand.equals("Huawei") && model.equals("C8817D") ||
                    brand.equals("samsung") && model.equals("SM-G5308W") ||
                    brand.equals("samsung") && model.startsWith("SM-A5") ||
                    brand.equals("Xiaomi") && model.startsWith("201")) {
                GATE_CONTROL = 3;
            }else if (brand.equals("docomo") && model.startsWith("SO-03F")) {
                SdkLog.info("sony*****");
                // Writes the shared audioControl flag, which then stays false for every later call
                // and is reported in the result below.
                DeviceInfoHelper.setAudioControl(false);
                GATE_CONTROL = 3;
                PLAY_BUF_SIZE_COO = 1;
            } else if (brand.equals("samsung") && model.toUpperCase().equals("SM-N9008")) {
                ECHO_THRESHOLD = 8;
                START_THRESHOLD =  500;
                PLAY_BUF_SIZE_COO = 1;
            }

        } catch (Exception e) {
            // A failure while matching, such as a null brand or model, is only printed; the values
            // set before the failure are kept.
            e.printStackTrace();
        }
        // isNetworkConnected already returns false when not ready; when it returns true, the
        // native library version is stored into the shared jniVersion field.
        if (isReady() && isNetworkConnected()) {
            jniVersion = String.valueOf(A01Kernel.getInstance().java_get_jni_version());

            PhoneModelInfo li = new PhoneModelInfo();
            li.setBrand(brand);
            li.setModel(model);
            li.setTerminalId(terminalId);
            li.setJniVersion(jniVersion);
            li.setAppId(appId);

            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            String dateString = format.format(Calendar.getInstance().getTime());
            li.setDate(dateString);
            li.setUploadFlag(uploadFlag);
            li.setMerchantId(merchantId);
            li.setExtraInfo(extraInfo);
            li.setDeviceToken(deviceToken);
            li.setSerialNumber(serialNumber);
            li.setCardType(cardType);

            String searchBy = brand.trim() + "_" + model.trim();

            searchBy = searchBy.toUpperCase();
            searchBy = searchBy.replace(" ", "_");
        }

        // Only a non-empty volumeFactor triggers adjustVolume, so on this path the volume always
        // comes from the configured factor and never from the brand table; non-numeric text makes
        // it throw NumberFormatException out of this method.
        if(volumeFactor == null || "".equals(volumeFactor)){
            // do nothing
        }else{
            adjustVolume();
        }

        // The branches above set gate values of 0, 1 or 3 only, all within the four rows of
        // paramTable.
        int index = GATE_CONTROL;
        byte[] para = paramTable[index];
        Hashtable<String, Object> t = new Hashtable<String, Object>();
        t.put("audio_decode_config_index", GATE_CONTROL);
        t.put("PLAY_BUF_SIZE_COO", PLAY_BUF_SIZE_COO);
        t.put("positive", START_THRESHOLD);
        t.put("negatvie", ECHO_THRESHOLD);
        t.put("audioControl", getAudioControl());
        t.put("paras", para);
        return t;
    }

    /**
     * Returns true at the first network entry in CONNECTED state, logging the state and type of
     * each entry checked before it. Returns false when not ready, when there is no Context or
     * ConnectivityManager, or when no entry is connected.
     */
    public static boolean isNetworkConnected() {
        if(!isReady()){
            return false;
        }
        Context context = DeviceInfoHelper.context;
        if(context == null){
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo[] info = cm.getAllNetworkInfo();
        if (info != null &&info.length>0) {
            for (int i = 0; i < info.length; i++) {
                SdkLog.error(i + "===状态===" + info[i].getState());
                SdkLog.error(i + "===类型===" + info[i].getTypeName());
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
            return false;
        }else {
            return false;
        }
    }
    /**
     * Sets the music stream to volumeFactor tenths of its maximum, using integer division: with a
     * maximum of 15 and a factor of 7, 15*7/10 = 10. Returns false only when no Context is set;
     * otherwise it returns true whether or not the volume changed.
     */
    public static boolean adjustVolume(){
        Context context = DeviceInfoHelper.context;
        if(context == null){
            return false;
        }
        int STREAM_MAX_VOLUME;
        int STREAM_CURRENT_VOLUME;
        int newVolume;
        AudioManager am;
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        STREAM_MAX_VOLUME = am
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        STREAM_CURRENT_VOLUME = am
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        int volumeFactor = getVolumeFactor();
        newVolume = STREAM_MAX_VOLUME * volumeFactor / 10;
        SdkLog.info("max volume = " + STREAM_MAX_VOLUME + ",current = " + STREAM_CURRENT_VOLUME + " ,need set volume = " + newVolume + ",factor = " + (volumeFactor));

        // Skips the set call when the stream is already at the target level, so FLAG_PLAY_SOUND
        // plays no sound in that case.
        if(newVolume == (am.getStreamVolume(AudioManager.STREAM_MUSIC))){
            return true;
        }

        am.setStreamVolume(AudioManager.STREAM_MUSIC,
                newVolume,
                AudioManager.FLAG_PLAY_SOUND);
        return true;
    }

    /**
     * Parses volumeFactor when set; otherwise it picks a default from the brand and then lets the
     * model checks at the end override it. Example: brand "samsung" with model "GT-N7100" gives
     * 10, and model "MT887" gives 4 whatever the brand.
     */
    public static int getVolumeFactor() {
        int factor;
        // The "" check cannot throw on null, and the null check then catches that case; both use
        // the table.
        if("".equals(volumeFactor) || volumeFactor == null){
            if (brand.toUpperCase().equals("MOTO") || brand.toUpperCase().equals("MOTO_RTEU") || brand.toLowerCase().equals("motorola")) {
                factor = 4;
            } else if (brand.toLowerCase().equals("google")) {
                factor = 8;
            } else if (brand.toLowerCase().equals("samsung")) {
                if (model.equals("OMAP_SS")) {
                    factor = 6;
                } else if (model.equals("GT-N7000")) {
                    factor = 8;
                } else if (model.equals("GT-N7100") || model.equals("GT-S5570") || model.equals("SM-N9008")) {
                    factor = 10;

                }
                else if (model.equals("SM-N9109W")) {
                    factor = 8;
                } else {
                    factor = 9;
                }
            } else if (brand.toUpperCase().equals("ZTE")) {
                if (model.equals("ZTE U970") || model.equals("ZTE U930")) {
                    factor = 4;
                } else {
                    factor = 6;
                }

            } else if (brand.toUpperCase().equals("LENOVO")) {
                if (model.equals("Lenovo A366t")) {
                    factor = 10;
                } else if (model.equals("Lenovo A66t")) {
                    factor = 8;
                } else {
                    factor = 9;
                }

            } else if (brand.toLowerCase().equals("coolpad")) {
                if (!model.equals("Coolpad W706")) {
                    factor = 10;
                } else {
                    factor = 8;
                }
            } else if (brand.toLowerCase().equals("alps")) {
                factor = 8;
            }else if (brand.toLowerCase().equals("xiaomi")) {
                if (model.startsWith("MI 1S")) {
                    factor = 8;
                } else {
                    factor = 8;
                }

            } else if (brand.toLowerCase().equals("lge")) {
                factor = 10;
            } else if (brand.toLowerCase().equals("huawei")) {
                if (model.equals("PE-TL20")) {
                    factor = 9;
                } else {
                    factor = 10;
                }

            } else if (brand.toLowerCase().equals("honor")) {
                if (model.equals("Che1-CL20")) {
                    factor = 8;
                } else {
                    factor = 10;
                }

            }
            else {
                // Brands not listed above get 10, the full maximum volume.
                factor = 10;
            }

            // These model checks run after the brand choice, so for any brand they replace the
            // value picked above.
            if (model.equals("U9200")) {
                factor = 8;
            } else if (model.equals("LG-P970")) {
                factor = 10;
            } else if (model.equals("HUAWEI T8600")) {
                factor = 4;
            } else if (model.equals("C8500")) {
                factor = 8;
            } else if (model.equals("MT887")) {
                factor = 4;
            }
        }else{
            // Non-numeric text makes parseInt throw NumberFormatException; a numeric value is used
            // as given.
            factor = Integer.parseInt(volumeFactor);
        }

        return factor;
    }

    /**
     * Returns null without a Context; otherwise it maps TelephonyManager readings to strings, with
     * String.valueOf turning null results into the text "null". Some of these getters, such as
     * getDeviceId, need the phone-state permission and throw SecurityException without it.
     */
    public Hashtable<String, String> getTelephonyInfo() {
        Context context = DeviceInfoHelper.context;
        if (context == null) {
            return null;
        }
        Hashtable<String, String> apis = new Hashtable<String, String>();
        TelephonyManager phonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        apis.put("callState", String.valueOf(phonyManager.getCallState()));
        apis.put("dataActivity", String.valueOf(phonyManager.getDataActivity()));
        apis.put("dataState", String.valueOf(phonyManager.getDataState()));
        apis.put("deviceId", String.valueOf(phonyManager.getDeviceId()));
        apis.put("deviceSoftwareVersion", String.valueOf(phonyManager.getDeviceSoftwareVersion()));
        apis.put("line1Number", String.valueOf(phonyManager.getLine1Number()));
        List<NeighboringCellInfo> infoclass = phonyManager.getNeighboringCellInfo();
        for (NeighboringCellInfo info : infoclass) {
            info.getCid();
            info.getLac();
            info.getNetworkType();
            info.getPsc();
            info.getRssi();
        }

        apis.put("networkCountryIso", String.valueOf(phonyManager.getNetworkCountryIso()));
        apis.put("networkOperator", String.valueOf(phonyManager.getNetworkOperator()));
        apis.put("networkOperatorName", String.valueOf(phonyManager.getNetworkOperatorName()));
        apis.put("networkTyp", String.valueOf(phonyManager.getNetworkType()));
        apis.put("phoneType", String.valueOf(phonyManager.getPhoneType()));
        apis.put("simCountryIso", String.valueOf(phonyManager.getSimCountryIso()));
        apis.put("simOperator", String.valueOf(phonyManager.getSimOperator()));
        apis.put("simOperatorName", String.valueOf(phonyManager.getSimOperatorName()));
        apis.put("simSerialNumber", String.valueOf(phonyManager.getSimSerialNumber()));
        apis.put("simState", String.valueOf(phonyManager.getSimState()));
        apis.put("subscriberId", String.valueOf(phonyManager.getSubscriberId()));
        apis.put("voiceMailAlphaTag", String.valueOf(phonyManager.getVoiceMailAlphaTag()));
        apis.put("voiceMailNumber", String.valueOf(phonyManager.getVoiceMailNumber()));
        apis.put("hasIccCard", String.valueOf(phonyManager.hasIccCard()));
        apis.put("isNetworkRoaming", String.valueOf(phonyManager.isNetworkRoaming()));

        return apis;
    }

    public static String getModel() {
        return model;
    }

    public static String getBrand() {
        return brand;
    }

}
