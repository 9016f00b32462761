/*
 * Defines the device-info command (code 0x11 0x01), which sends one reserved byte, and its
 * response, whose annotated fields are numbered by index and each names the codec that reads it.
 * DeviceInfoResponse.getDeviceInfo wraps those fields in a DeviceInfo view. In that view, key-load
 * flags come from personalizationState, the eight capability flags come from the deviceState bits,
 * and the product type comes from the pid bytes through PidTypeConverter. Further hardware options
 * come from the platform configuration string held in CONFIG. The view reads the response fields
 * at each call, so it reflects any later change to them.
 */
package com.newland.me.auth;

import android.newland.os.NlBuild;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.ByteCodec;
import com.newland.me.module.codec.TransactionState;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceType;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntry;
import com.newland.mtypex.packet.PacketField;
import com.newland.mtypex.packet.ResponsePacket;
import com.newland.mtypex.serializer.FieldSerializer;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * 获取设备信息包
 */
@CommandEntry(code = {0x11, 0x01}, responseClass = DeviceInfoPacket.DeviceInfoResponse.class)
public class DeviceInfoPacket extends AbstractCommand {

	// Shared by the whole class and returned by getLogger; the customer-ID lookup reports its
	// failures here.
	public static DeviceLogger logger = DeviceLoggerFactory.getLogger(DeviceInfoPacket.class);

	// Exactly one byte, since the minimum and maximum lengths are both 1; the caller supplies the
	// array.
	@PacketField(name = "预留", index = 0, maxLength = 1, minLength = 1, serializer = ByteArrayCodec.class)
    public byte[] reserved;

    // Keeps the given array itself rather than a copy, so later changes to it are seen through
    // this field.
    public DeviceInfoPacket(byte[] reserved) {
        this.reserved = reserved;
    }

    @ResponsePacket
    public static class DeviceInfoResponse extends AbstractResponse {

    	/**
    	 * Read once when the class is initialized. The isSupport checks below treat it as text in
    	 * which each option is a two-character code at a fixed offset, and each check handles a
    	 * null or too-short value.
    	 */
    	public static String CONFIG = NlBuild.VERSION.NL_HARDWARE_CONFIG;

    	/**
    	 * Bit flags for loaded keys, where the value 0xFF means factory state (see
    	 * isFactoryModel).
    	 */
    	@PacketField(name = "设备个人化状态", index = 0, maxLength = 1, minLength = 1, serializer = ByteCodec.class)
        public byte personalizationState;

        @PacketField(name = "应用版本", index = 1, maxLength = 1, minLength = 1, serializer = ByteCodec.class)
        public byte appVersion;

        /**
         * Eight capability bits read by testDeviceStateBit; while this is null, every bit test
         * throws.
         */
        @PacketField(name = "设备状态", index = 2, maxLength = 1, minLength = 1, serializer = TransactionState.class)
        public Integer deviceState;

        /**
         * Variable length up to 24 bytes; unlike the fixed-size fields above, no minimum is set.
         */
        @PacketField(name = "客户序列号（CSN）", index = 3, maxLength = 24, serializer = ByteArrayCodec.class)
        public byte[] csn;

        @PacketField(name = "密钥序列号（KSN）", index = 4, maxLength = 40, serializer = ByteArrayCodec.class)
        public byte[] ksn;

        /**
         * Exactly two bytes, matched against the known product IDs by PidTypeConverter.
         */
        @PacketField(name = "产品ID", index = 5, maxLength = 2, minLength = 2, serializer = ByteArrayCodec.class)
        public byte[] pid;

    	/**
    	 * Up to 40 bytes; nothing in the DeviceInfo view reads it.
    	 */
    	@PacketField(name = "附加信息域", index = 6,  maxLength = 40, serializer = ByteArrayCodec.class)
    	public byte[] extInfo;

        /**
         * One converter per response, used only by getPID and only for decoding.
         */
        public final PidTypeConverter deviceTypeSerializer = new PidTypeConverter();

        // bit 1 is the most significant of the eight capability bits
        private boolean testDeviceStateBit(int bit) {
            // A null deviceState makes all eight bit-based isSupport methods throw, and toString
            // as well.
            if (deviceState == null) {
                throw new UnsupportedOperationException("hardware not support this method yet!");
            }
            // Turns the 1-based, most-significant-first bit number into a shift: bit 1 shifts by 7
            // and tests 0x80, and bit 8 shifts by 0 and tests 0x01. With deviceState 0xA0, bits 1
            // and 3 are set, so audio and offline support read true.
            bit = 8 - bit;
            return (((deviceState >> bit) & 1) == 1);
        }

        /**
         * Returns a new anonymous view on each call; it holds no copies and reads this response's
         * fields whenever a getter runs.
         */
        public DeviceInfo getDeviceInfo() {
            return new DeviceInfo() {
                @Override
                public boolean isFactoryModel() {
                    // The mask widens the signed byte so that 0xFF, which Java reads as -1,
                    // compares as 255. In that state the three key flags below report false even
                    // when their bits are set.
                    return ((personalizationState & 0xff) == 0xff);
                }

                @Override
                public boolean isMainkeyLoaded() {
                    // Tests bit 0x01; the working-key and DUKPT checks below use bits 0x02 and
                    // 0x04 with the same factory-state exclusion.
                    return ((personalizationState & 0x01) == 0x01) && (!isFactoryModel());
                }

                @Override
                public boolean isWorkingkeyLoaded() {
                    return ((personalizationState & 0x02) == 0x02) && (!isFactoryModel());
                }

                @Override
                public boolean isDUKPTkeyLoaded() {
                    return ((personalizationState & 0x04) == 0x04) && (!isFactoryModel());
                }

                @Override
                public String getFirmwareVer() {
                    return "";
                }

                @Override
                public String getUdid() {
                    return "";
                }

                @Override
                public String getAppVer() {
                    // %02X prints a byte as unsigned two-digit hex, so 0x0A gives "0A" and a
                    // negative byte such as 0x9F gives "9F".
                    return String.format("%02X", appVersion);
                }

                @Override
                public String getBootVersion() {
                    return "";
                }

                @Override
                public String getSN() {
                    return "";
                }

                @Override
                public String getCustomSN() {
                    return null;
                }

                @Override
                public String getCustomerID() {
                	String customerID = "unkonwn";
                	try {
                		// SystemProperties.get(key, default) is static, so the receiver passed to
                		// invoke is ignored; when the property is unset, the default text comes
                		// back.
                		Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                		Method method = systemProperties.getMethod("get", new Class<?>[]{String.class, String.class});
                		customerID = (String) method.invoke(systemProperties, "ro.build.customer_id", "unkonwn");
                	} catch (Exception e) {
                		// On any failure the initial "unkonwn" value is returned, which is the
                		// same text passed as the property default.
                		e.printStackTrace();
                		logger.error("fetch customer_id failed!" + e.getMessage());
                	}
                    return customerID;
                }

                @Override
                public String getVID() {
                    return "";
                }

                @Override
                public String getModel() {
                	// Comes from the platform build constants, not from the response.
                	return NlBuild.VERSION.MODEL;
                }

                @Override
                public byte[] getKSNData() {
                    // Returns the response's own array, not a copy.
                    return ksn;
                }

                @Override
                public String getKSN() {
                    // Hex text of the raw KSN bytes, or null when ksn is null.
                    return ksn == null ? null : ISOUtils.hexString(ksn);
                }

                @Override
                public byte[] getCSNData() {
                    return csn;
                }

                @Override
                public String getCSN() {
                    return csn == null ? null : ISOUtils.hexString(csn);
                }

                @Override
                public DeviceType getPID() {
                    // A missing PID and a failed decode both yield UNKNOWN rather than an
                    // exception.
                    if (pid == null) {
                        return DeviceType.UNKNOWN;
                    }
                    try {
                        // The converter compares the whole array and ignores the offset and length
                        // passed here.
                        return (DeviceType) deviceTypeSerializer.deserialize(pid, 0, 2);
                    } catch (Exception e) {
                        return DeviceType.UNKNOWN;
                    }
                }

                @Override
                public byte[] getPIDNums() {
                	return pid;
                }

                @Override
                public boolean isSupportAudio() {
                    // Bits count from the most significant: audio 1, Bluetooth 2, offline 3,
                    // magnetic card 4, IC card 5, QuickPass 6, print 7, LCD 8.
                    return testDeviceStateBit(1);
                }

                @Override
                public boolean isSupportBlueTooth() {
                    return testDeviceStateBit(2);
                }

                @Override
                public boolean isSupportOffLine() {
                    return testDeviceStateBit(3);
                }

                @Override
                public boolean isSupportMagCard() {
                    return testDeviceStateBit(4);
                }

                @Override
                public boolean isSupportICCard() {
                    return testDeviceStateBit(5);
                }

                @Override
                public boolean isSupportQuickPass() {
                    return testDeviceStateBit(6);
                }

                @Override
                public boolean isSupportPrint() {
                    return testDeviceStateBit(7);
                }

                @Override
                public boolean isSupportLCD() {
                    return testDeviceStateBit(8);
                }

				@Override
				public boolean isSupportSam() {
					// A missing or short configuration counts as supported; otherwise "FF" at
					// characters 26-27 means not supported. USB, camera and Ethernet below follow
					// the same rule at offsets 30, 14 and 22.
					return (CONFIG == null || CONFIG.length() < 28 || !"FF".equals(CONFIG.substring(26, 28)));
				}

				@Override
				public boolean isSupportUSB() {
					return (CONFIG == null || CONFIG.length() < 32 || !"FF".equals(CONFIG.substring(30, 32)));
				}

				@Override
				public boolean isSupportCamera() {
					return (CONFIG == null || CONFIG.length() < 16 || !"FF".equals(CONFIG.substring(14, 16)));
				}

				@Override
				public boolean isSupportGPS() {
					// Here "00" rather than "FF" marks the option as absent, read from characters
					// 10-11.
					return (CONFIG == null || CONFIG.length() < 12 || !"00".equals(CONFIG.substring(10, 12)));
				}

				@Override
				public boolean isSupportEthernet() {
					return (CONFIG == null || CONFIG.length() < 24 || !"FF".equals(CONFIG.substring(22, 24)));
				}

				@Override
				public boolean isSupportCashBox() {
					// Unlike the checks above, a missing or short configuration gives false, and
					// only "01" at characters 24-25 gives true.
					return (CONFIG != null && CONFIG.length() >= 26 && "01".equals(CONFIG.substring(24, 26)));
				}

				@Override
				public boolean isSupport232Port() {
					// Characters 28-29 are shared with isSupportPinpadPort. "01" sets only this
					// flag, "02" sets only the pinpad flag and "03" sets both. Any other code, or
					// a configuration shorter than 30, gives false.
					if (CONFIG != null && CONFIG.length() >= 30) {
						String srp = CONFIG.substring(28, 30);
						return "01".equals(srp) || "03".equals(srp);
					}
					return false;
				}

				@Override
				public boolean isSupportPinpadPort() {
					if (CONFIG != null && CONFIG.length() >= 30) {
						String srp = CONFIG.substring(28, 30);
						return "02".equals(srp) || "03".equals(srp);
					}
					return false;
				}

                @Override
                public String toString() {
                    // Calls the bit-based isSupport methods, so it throws when deviceState is
                    // null; it lists only some of the view's values.
                    StringBuilder builder = new StringBuilder();
                    builder.append("deviceInfo:[");
                    builder.append("sn:" + getSN() + ",");
                    builder.append("isFactoryModel:" + isFactoryModel() + ",");
                    builder.append("isMainkeyLoaded:" + isMainkeyLoaded() + ",");
                    builder.append("isWorkingkeyLoaded:" + isWorkingkeyLoaded() + ",");
                    builder.append("isDUKPTkeyLoaded" + isDUKPTkeyLoaded() + ",");
                    builder.append("udid:" + getUdid() + ",");
                    builder.append("appVer:" + getAppVer() + ",");
                    builder.append("csn:" + getCSN() + ",");
                    builder.append("ksn:" + getKSN() + ",");
                    builder.append("pid:" + getPID() + ",");
                    builder.append("vid:" + getVID() + ",");
                    builder.append("customSN:" + getCustomSN() + ",");
                    builder.append("isSupportAudio:" + isSupportAudio() + ",");
                    builder.append("isSupportBlueTooth:" + isSupportBlueTooth() + ",");
                    builder.append("isSupportUSB:" + isSupportUSB() + ",");
                    builder.append("isSupportMagCard:" + isSupportMagCard() + ",");
                    builder.append("isSupportICCard:" + isSupportICCard() + ",");
                    builder.append("isSupportQuickPass:" + isSupportQuickPass() + ",");
                    builder.append("isSupportPrint:" + isSupportPrint() + ",");
                    builder.append("isSupportLCD:" + isSupportLCD() + ",");
                    builder.append("firmwareVer:" + getFirmwareVer() + "]");
                    return builder.toString();
                }
            };
        }
    }

    // Decode-only serializer that maps a product ID array to a DeviceType by exact equality with
    // the known PID constants, checked in order. Any other content, including a different length,
    // gives UNKNOWN, and serialize always throws.
    public static class PidTypeConverter implements FieldSerializer {
        @Override
        public Object deserialize(byte[] d, int offset, int length) throws Exception {
            // Offset and length are ignored; the whole array d is compared.
            if (Arrays.equals(com.newland.mtype.common.Const.PidLists.ME30, d)) {
                return DeviceType.ME30;
            }
            if (Arrays.equals(com.newland.mtype.common.Const.PidLists.ME31, d)) {
                return DeviceType.ME31;
            }
            if (Arrays.equals(com.newland.mtype.common.Const.PidLists.ME11, d)) {
                return DeviceType.ME11;
            }
            if (Arrays.equals(com.newland.mtype.common.Const.PidLists.IM81, d)) {
                return DeviceType.IM81;
            }
            if (Arrays.equals(com.newland.mtype.common.Const.PidLists.ME30C, d)) {
                return DeviceType.ME30C;
            }
            if (Arrays.equals(com.newland.mtype.common.Const.PidLists.ME30S, d)) {
                return DeviceType.ME30S;
            }
            if (Arrays.equals(com.newland.mtype.common.Const.PidLists.ME31_NEW, d)) {
                return DeviceType.ME31_NEW;
            }
            return DeviceType.UNKNOWN;
        }

        @Override
        public byte[] serialize(Object t) throws Exception {
            throw new UnsupportedOperationException("not support this method!");
        }
    }

    // Returns the same static logger that the response view uses for lookup failures.
    public static DeviceLogger getLogger() {
        return logger;
    }
}
