/*
 * Builds the device command, code {28, 2}, that manages the AID list for one EMV working mode and
 * decodes its reply. Static factories pick an operation code and a payload: empty for clear-all,
 * null for fetch-all, caller bytes for raw add, and a packed AIDConfig for add, delete and
 * fetch-one. The shared packager encodes those configs, and AidTransData uses that same packager
 * to decode the reply bytes back into one AIDConfig or a list.
 */
package com.newland.me.emv2;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.packet.CommandPacket;
import com.newland.mtypex.packet.PacketField;
import com.newland.mtypex.packet.ResponsePacket;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * Replies are parsed as AidTransData, whose helpers decode with the same static packager that
 * encodes the requests.
 */
@CommandPacket(commandCode = {28, 2}, responseClass = AidCommand.AidTransData.class)
public class AidCommand extends AbstractCommand {
    // The factories below pass the literal codes 1 to 5 rather than these constants, so a constant
    // and its factory must be changed together.
    public static final int OPERATECODE_FETCH_ALL_AID = 4;
    public static final int OPERATECODE_CLEARALL = 1;
    public static final int OPERATECODE_ADDAID = 2;
    public static final int OPERATECODE_DELAID = 3;
    public static final int OPERATECODE_FETCH_ONE_AID = 5;
    public static final EmvPackager packager = ISOUtils.newEmvPackager();
    // By index this one-byte mode comes third, after the operation code (0) and the AID data (1),
    // although it is declared first; it reuses the CAPK command's mode codec.
    @PacketField(name = "标识", index = 2, maxLen = 1, minLen = 1, serializer = CapkCommand.CapkWorkingModeCodec.class)
    public EmvWorkingMode emvAlgorithmType;
    @PacketField(name = "操作码", index = 0, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
    public int operateCode;
    @PacketField(name = "AID数据", index = 1, maxLen = 1024, serializer = ByteArrayCodec.class)
    public byte[] pkAID;

    public AidCommand(EmvWorkingMode emvWorkingMode, int operateCode, byte[] pkAID) {
        this.operateCode = operateCode;
        this.pkAID = pkAID;
        this.emvAlgorithmType = emvWorkingMode;
    }

    // Clear-all sends a zero-length payload, while fetchAllAid sends null.
    public static AidCommand clearAll(EmvWorkingMode emvWorkingMode) {
        return new AidCommand(emvWorkingMode, 1, new byte[0]);
    }

    public static AidCommand addAid(EmvWorkingMode emvWorkingMode, AIDConfig aidConfig) {
        return new AidCommand(emvWorkingMode, 2, packager.pack(aidConfig));
    }

    // Sends aidData as given, without packing, under the same add code as addAid.
    public static AidCommand addAidRaw(EmvWorkingMode emvWorkingMode, byte[] aidData) {
        return new AidCommand(emvWorkingMode, 2, aidData);
    }

    public static AIDConfig newAidConfig() {
        try {
            // AIDConfig has no public constructor
            Constructor declaredConstructor = AIDConfig.class.getDeclaredConstructor(new Class[0]);
            // Forcing access lets the factories build blank configs; any reflective failure is
            // rethrown as DeviceInvokeException.
            declaredConstructor.setAccessible(true);
            return (AIDConfig) declaredConstructor.newInstance(new Object[0]);
        } catch (Exception e) {
            throw new DeviceInvokeException("failed to create new instance of : AIDConfig!");
        }
    }

    // Only the AID is set on an otherwise new config, so the packed payload identifies the entry
    // to fetch.
    public static AidCommand fetchOneAid(EmvWorkingMode emvWorkingMode, byte[] aid) {
        AIDConfig newAidConfig = newAidConfig();
        newAidConfig.setAid(aid);
        return new AidCommand(emvWorkingMode, 5, packager.pack(newAidConfig));
    }

    // Builds the same payload as fetchOneAid; only the operation code, 3, differs.
    public static AidCommand delAid(EmvWorkingMode emvWorkingMode, byte[] aid) {
        AIDConfig newAidConfig = newAidConfig();
        newAidConfig.setAid(aid);
        return new AidCommand(emvWorkingMode, 3, packager.pack(newAidConfig));
    }

    public static AidCommand fetchAllAid(EmvWorkingMode emvWorkingMode) {
        return new AidCommand(emvWorkingMode, 4, null);
    }

    public static EmvPackager getPackager() {
        return packager;
    }

    @ResponsePacket
    public static final class AidTransData extends AbstractResponse {
        @PacketField(name = "交易相关数据", index = 0, maxLen = 3096, serializer = ByteArrayCodec.class)
        public byte[] transData;

        public AIDConfig toAidConfig() {
            return AidCommand.getPackager().unpack(this.transData, AIDConfig.class, null);
        }

        public List<AIDConfig> toAidConfigList() {
            return AidCommand.getPackager().unpackList(this.transData, AIDConfig.class, 1);
        }
    }
}
