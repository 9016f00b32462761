/*
 * Builds the device command, code {28, 1}, that manages stored CA public keys for one EMV working
 * mode and decodes its reply. Each factory fills a CAPublicKey with the fields its operation
 * needs: the RID alone for clear-all, the RID plus the index for delete and fetch-one, and the
 * full key for add. It packs that key with the shared packager and pairs it with an operation
 * code. CapkTransData decodes the reply with the same packager, and CapkWorkingModeCodec supplies
 * the one-byte mode encoding that the other commands in this package reuse.
 */
package com.newland.me.emv2;

import com.newland.me.codec.ByteArrayCodec;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.packet.CommandPacket;
import com.newland.mtypex.packet.PacketField;
import com.newland.mtypex.packet.ResponsePacket;
import com.newland.mtypex.serializer.EnumSerializer;

import java.lang.reflect.Constructor;
import java.util.List;

@CommandPacket(commandCode = {28, 1}, responseClass = CapkCommand.CapkTransData.class)
public class CapkCommand extends AbstractCommand {
    public static final int OPERATECODE_FETCH_ALL_CAPK = 4;
    public static final int OPERATECODE_CLEARALL = 1;
    public static final int OPERATECODE_ADDCAPK = 2;
    public static final int OPERATECODE_DELCAPK = 3;
    public static final int OPERATECODE_FETCH_ONE_CAPK = 5;
    public static final EmvPackager packager = ISOUtils.newEmvPackager();
    // Declared first but placed second by index, after the one-byte operation code; fetchAllCapk
    // leaves it null.
    @PacketField(name = "参数", index = 1, maxLen = 1024, serializer = ByteArrayCodec.class)
    public byte[] pkPayload;
    @PacketField(name = "操作码", index = 0, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
    public int operateCode;
    @PacketField(name = "标识", index = 2, maxLen = 1, minLen = 1, serializer = CapkWorkingModeCodec.class)
    public EmvWorkingMode emvAlgorithmType;

    public CapkCommand(EmvWorkingMode emvWorkingMode, int operateCode, byte[] pkPayload) {
        this.operateCode = operateCode;
        this.pkPayload = pkPayload;
        this.emvAlgorithmType = emvWorkingMode;
    }

    // The RID and the index together pick the key to delete; the same pair drives fetchOneCapk
    // under code 5.
    public static CapkCommand delCapk(EmvWorkingMode emvWorkingMode, byte[] rid, int index) {
        CAPublicKey newCapkConfig = newCapkConfig();
        newCapkConfig.setRid(rid);
        newCapkConfig.setIndex(index);
        return new CapkCommand(emvWorkingMode, 3, packager.pack(newCapkConfig));
    }

    // Unlike AidCommand.clearAll, which sends an empty payload, this sends a packed config that
    // carries only the RID.
    public static CapkCommand clearAll(EmvWorkingMode emvWorkingMode, byte[] rid) {
        CAPublicKey newCapkConfig = newCapkConfig();
        newCapkConfig.setRid(rid);
        return new CapkCommand(emvWorkingMode, 1, packager.pack(newCapkConfig));
    }

    public static CapkCommand addCapk(EmvWorkingMode emvWorkingMode, byte[] rid, CAPublicKey caPublicKey) {
        // Writes the RID into the caller's CAPublicKey, so the passed object is changed and any
        // RID already on it is replaced.
        caPublicKey.setRid(rid);
        return new CapkCommand(emvWorkingMode, 2, packager.pack(caPublicKey));
    }

    public static CapkCommand fetchAllCapk(EmvWorkingMode emvWorkingMode) {
        return new CapkCommand(emvWorkingMode, 4, null);
    }

    public static CapkCommand fetchOneCapk(EmvWorkingMode emvWorkingMode, byte[] rid, int index) {
        CAPublicKey newCapkConfig = newCapkConfig();
        newCapkConfig.setRid(rid);
        newCapkConfig.setIndex(index);
        return new CapkCommand(emvWorkingMode, 5, packager.pack(newCapkConfig));
    }

    public static CAPublicKey newCapkConfig() {
        try {
            // CAPublicKey has no public constructor
            Constructor declaredConstructor = CAPublicKey.class.getDeclaredConstructor(new Class[0]);
            // Forcing access lets the factories build blank keys; any reflective failure surfaces
            // as DeviceInvokeException.
            declaredConstructor.setAccessible(true);
            return (CAPublicKey) declaredConstructor.newInstance(new Object[0]);
        } catch (Exception e) {
            throw new DeviceInvokeException("failed to create new instance of : CAPublicKey!");
        }
    }

    public static CapkCommand addCapkRaw(EmvWorkingMode emvWorkingMode, byte[] payload) {
        // Sends the payload as given under add code 2, skipping both the packing and the RID
        // assignment that addCapk performs.
        return new CapkCommand(emvWorkingMode, 2, payload);
    }

    public static EmvPackager getPackager() {
        return packager;
    }

    public static class CapkWorkingModeCodec extends EnumSerializer {
        public CapkWorkingModeCodec() {
            // Each mode maps to a single byte, 0, 1 and 2 in the listed order, which matches the
            // one-byte length declared by every mode field.
            super(EmvWorkingMode.class, new byte[][]{new byte[]{(byte) 0}, new byte[]{(byte) 1}, new byte[]{(byte) 2}});
        }
    }

    @ResponsePacket
    public static final class CapkTransData extends AbstractResponse {
        @PacketField(name = "交易相关数据", index = 0, maxLen = 3096, serializer = ByteArrayCodec.class)
        public byte[] transData;

        public CAPublicKey toCapk() {
            return CapkCommand.getPackager().unpack(this.transData, CAPublicKey.class, null);
        }

        public List<CAPublicKey> toCapkList() {
            // Reads the same reply bytes as a list of keys, where toCapk reads them as one key.
            return CapkCommand.getPackager().unpackList(this.transData, CAPublicKey.class, 2);
        }
    }
}
