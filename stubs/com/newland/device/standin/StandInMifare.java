// STAND-IN: the contactless (Mifare) card commands (E2) of the secure processor behind StandInDevice; not the real device.
package com.newland.device.standin;

import com.newland.me.rfcard.BlockDataCommand;
import com.newland.me.rfcard.BlockReadCommand;
import com.newland.me.rfcard.BlockWriteCommand;
import com.newland.me.rfcard.KeyImportCommand;
import com.newland.me.rfcard.KeyModeSetCommand;
import com.newland.me.rfcard.RFSearchConfig;
import com.newland.me.rfcard.RfBlockWrite;
import com.newland.me.rfcard.RfCardAuth;
import com.newland.me.rfcard.RfCardSearch;
import com.newland.me.rfcard.RfCardSectorAuth;
import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.mtype.module.common.rfcard.RFKeyMode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * STAND-IN for the Mifare side of the secure processor's contactless reader. The card in the field
 * is the one of the card file (rf.type, rf.serial); its blocks are "rf.block.&lt;n&gt;" (hex, 16
 * bytes), the others zero, and each sector of four blocks has its keys in its last block (key A
 * bytes 0-5, key B bytes 10-15; a card in its factory state has FFFFFFFFFFFF for both). What is
 * written to a card is kept here while the stand-in runs.
 * <p>
 * Activation (E2 13) and the search settings (E2 14) answer for the card in the field and are
 * refused without one. A sector is authenticated (E2 08 with the key given, E2 07 with the key
 * stored (E2 05) and loaded (E2 06) before) with the card's serial number and a block of it; reads
 * (E2 09), writes (E2 0A), increments (E2 0B) and decrements (E2 0C) work on the blocks of that
 * sector only. Increment and decrement take a value block (the value, its inverse and the value
 * again, 4 bytes each, least significant byte first, then the block number twice as address and
 * inverse) and a 4-byte amount in the same order.
 */
public class StandInMifare {

    public static final Class<?>[] COMMANDS = {RfCardSearch.class, RFSearchConfig.class, KeyImportCommand.class,
            KeyModeSetCommand.class, RfCardSectorAuth.class, RfCardAuth.class, BlockReadCommand.class,
            BlockWriteCommand.class, BlockDataCommand.class, RfBlockWrite.class};

    public static final String FACTORY_TRAILER = "FFFFFFFFFFFFFF078069FFFFFFFFFFFF";

    /** Blocks written, by card serial and block number ("A1B2C3D4/5"). */
    public final Map<String, byte[]> written = new HashMap<String, byte[]>();
    /** Keys stored in the reader, by key letter and index ("A1"). */
    public final Map<String, byte[]> keys = new HashMap<String, byte[]>();
    public volatile byte[] loadedKey;
    /** The sector authenticated, with the card's serial ("A1B2C3D4/1"). */
    public volatile String authenticated;

    public Object answer(Object request, StandInDevice device) throws SecureProcessorStandIn.Refused {
        if (!Arrays.asList(COMMANDS).contains(request.getClass())) {
            return null;
        }
        if (request instanceof KeyImportCommand) {
            KeyImportCommand r = (KeyImportCommand) request;
            keys.put(letter(r.keyMode) + r.keyIndex, r.key);
            return StandInDevice.response(KeyImportCommand.KeyImportCommandSpec.class);
        }
        if (request instanceof KeyModeSetCommand) {
            KeyModeSetCommand r = (KeyModeSetCommand) request;
            loadedKey = keys.get(letter(r.keyMode) + r.keyIndex);
            if (loadedKey == null) {
                throw new SecureProcessorStandIn.Refused("no key " + letter(r.keyMode) + r.keyIndex);
            }
            return StandInDevice.response(KeyModeSetCommand.KeyModeSetCommandSpec.class);
        }
        Properties card = device.card();
        String serial = card == null || card.getProperty("rf.type") == null ? null : card.getProperty("rf.serial", "");
        if (serial == null) {
            authenticated = null;
            throw new SecureProcessorStandIn.Refused("no card in the field");
        }
        if (request instanceof RfCardSearch) {
            RfCardSearch.RfCardSearchResponse resp = StandInDevice.response(RfCardSearch.RfCardSearchResponse.class);
            resp.rfCardType = RFCardType.valueOf(card.getProperty("rf.type"));
            resp.cardSerialNo = StandInDevice.bytes(serial);
            device.rfPowered = serial;
            return resp;
        }
        if (request instanceof RFSearchConfig) {
            return StandInDevice.response(RFSearchConfig.RFSearchConfigSpec.class);
        }
        if (request instanceof RfCardAuth) {
            RfCardAuth r = (RfCardAuth) request;
            authenticate(card, serial, r.keyMode, r.SNR, r.blockNo, r.key);
            return StandInDevice.response(RfCardAuth.RfCardAuthResponse.class);
        }
        if (request instanceof RfCardSectorAuth) {
            RfCardSectorAuth r = (RfCardSectorAuth) request;
            authenticate(card, serial, r.keyMode, r.SNR, r.blockNo, loadedKey);
            return StandInDevice.response(RfCardSectorAuth.RfCardSectorAuthResponse.class);
        }
        if (request instanceof BlockReadCommand) {
            BlockReadCommand.BlockReadResult resp = StandInDevice.response(BlockReadCommand.BlockReadResult.class);
            // A read of a sector trailer gives back the keys held here; a Mifare Classic card
            // never lets key A be read and returns zeros in its place.
            resp.data = block(card, serial, ((BlockReadCommand) request).blockNo, true);
            return resp;
        }
        if (request instanceof BlockWriteCommand) {
            BlockWriteCommand r = (BlockWriteCommand) request;
            block(card, serial, r.blockNo, true);
            written.put(serial + "/" + r.blockNo, r.data);
            return StandInDevice.response(BlockWriteCommand.BlockWriteCommandSpec.class);
        }
        if (request instanceof BlockDataCommand) {
            BlockDataCommand r = (BlockDataCommand) request;
            addToValue(card, serial, r.blockNo, value(r.data, 0));
            return StandInDevice.response(BlockDataCommand.BlockDataCommandSpec.class);
        }
        RfBlockWrite r = (RfBlockWrite) request;
        addToValue(card, serial, r.blockNo, -value(r.data, 0));
        return StandInDevice.response(RfBlockWrite.RfBlockWriteResponse.class);
    }

    private void authenticate(Properties card, String serial, RFKeyMode mode, byte[] snr, int blockNo, byte[] key)
            throws SecureProcessorStandIn.Refused {
        authenticated = null;
        byte[] trailer = block(card, serial, blockNo / 4 * 4 + 3, false);
        int from = "A".equals(letter(mode)) ? 0 : 10;
        if (!serial.equals(StandInDevice.hex(snr)) || key == null
                || !Arrays.equals(key, Arrays.copyOfRange(trailer, from, from + 6))) {
            throw new SecureProcessorStandIn.Refused("authentication failed");
        }
        authenticated = serial + "/" + blockNo / 4;
    }

    /** A block of the card; checked against the sector authenticated when asked. */
    private byte[] block(Properties card, String serial, int blockNo, boolean checked) throws SecureProcessorStandIn.Refused {
        // Only the authenticated sector is checked. The trailer's access bits are never consulted,
        // unlike on a Mifare Classic card, where they decide for each block, and for the key
        // letter used, whether a read, write, increment or decrement is allowed.
        if (checked && !(serial + "/" + blockNo / 4).equals(authenticated)) {
            throw new SecureProcessorStandIn.Refused("sector " + blockNo / 4 + " not authenticated");
        }
        byte[] data = written.get(serial + "/" + blockNo);
        if (data != null) {
            return data;
        }
        String hex = card.getProperty("rf.block." + blockNo, blockNo % 4 == 3 ? FACTORY_TRAILER : null);
        return hex == null ? new byte[16] : StandInDevice.bytes(hex);
    }

    private void addToValue(Properties card, String serial, int blockNo, int amount) throws SecureProcessorStandIn.Refused {
        byte[] b = block(card, serial, blockNo, true);
        int v = value(b, 0);
        if (v != value(b, 8) || ~v != value(b, 4)) {
            throw new SecureProcessorStandIn.Refused("block " + blockNo + " is not a value block");
        }
        byte[] out = b.clone();
        for (int i = 0; i < 4; i++) {
            out[i] = out[8 + i] = (byte) ((v + amount) >> (8 * i));
            out[4 + i] = (byte) (~(v + amount) >> (8 * i));
        }
        written.put(serial + "/" + blockNo, out);
    }

    private static int value(byte[] b, int from) {
        return (b[from] & 0xFF) | (b[from + 1] & 0xFF) << 8 | (b[from + 2] & 0xFF) << 16 | (b[from + 3] & 0xFF) << 24;
    }

    private static String letter(RFKeyMode mode) {
        return mode.name().startsWith("KEYA") ? "A" : "B";
    }
}
