// STAND-IN: the state and commands of the terminal's secure processor (K21) behind SecureProcessorStandIn; not the real device.
package com.newland.device.standin;

import com.newland.me.auth.DeviceInfoPacket;
import com.newland.me.command.pin.request.FixedKeyPinInputRequest;
import com.newland.me.command.pin.request.PinInputRequest;
import com.newland.me.codec.RFCardTypeConverter;
import com.newland.me.file.CloseFileRequest;
import com.newland.me.file.DeleteFileRequest;
import com.newland.me.file.FileExistsRequest;
import com.newland.me.file.FileLengthRequest;
import com.newland.me.file.GetFilePositionRequest;
import com.newland.me.file.OpenFileRequest;
import com.newland.me.file.ReadFileRequest;
import com.newland.me.file.SeekFileRequest;
import com.newland.me.message.swiper.CalculateTrackDataRequest;
import com.newland.me.message.swiper.EncryptedSwipeRequest;
import com.newland.me.message.swiper.PlainSwipeRequest;
import com.newland.me.rfcard.PowerOnCmd;
import com.newland.me.rfcard.PowerOnExCmd;
import com.newland.me.rfcard.RFCardSearchCommand;
import com.newland.me.rfcard.RfAntennaSetting;
import com.newland.me.rfcard.RfCardApdu;
import com.newland.me.swipe.k21.reader.CardReadRequest;
import com.newland.me.swipe.read.CloseCardReaderRequest;
import com.newland.me.swipe.read.OpenCardRequest;
import com.newland.me.swipe.storage.FileReadRequest;
import com.newland.me.swipe.storage.FileWriteRequest;
import com.newland.me.swipe.storage.RecordCountRequest;
import com.newland.me.swipe.storage.RecordLayoutRequest;
import com.newland.me.swipe.storage.RecordQueryRequest;
import com.newland.me.swipe.storage.RecordStoreRequest;
import com.newland.me.swipe.storage.RecordWriteRequest;
import com.newland.mpos.payswiff.me.card.SwipeCardRequest;
import com.newland.mpos.payswiff.me.card.TerminalControl;
import com.newland.mpos.payswiff.message.swipe.SwipeSettings;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.mtype.module.common.storage.ReadFileResult;
import com.newland.mtype.module.common.storage.StorageResult;
import com.newland.mtype.module.common.storage.WriteFileResult;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtypex.PacketCodec;
import com.newland.printer.FontSettingCommand;
import com.newland.printer.InitCommand;
import com.newland.printer.MacCommand;
import com.newland.printer.StatusCommand;
import com.newland.printer.ThrowCommand;
import com.newland.printer.WordStockCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * STAND-IN for the terminal's secure processor: the device state behind
 * {@link SecureProcessorStandIn}. It reads each command with the same annotation engine the host
 * writes it with, carries it out on its own state and answers with the command's response class:
 * <ul>
 * <li>record tables and files written to it (kept in memory while it runs);</li>
 * <li>the card presented to it: a properties file named by the setting {@value #CARD_PROPERTY}
 * (read anew for every card command, so a run can present or remove a card while it waits), or
 * {@link #card} set directly;</li>
 * <li>what it prints: appended to the file named by the setting {@value #PRINTOUT_PROPERTY} (default
 * standin-printout.txt in the temp folder), one "TEXT", "SCRIPT" or "BITMAP" entry per print, bitmap
 * rows drawn with '#' for a dot and '.' for none, and a "THROW" line per paper feed;</li>
 * <li>printing speed: {@value #PRINT_SPEED_PROPERTY} milliseconds per printed line (default 0), and
 * {@value #PAPER_PROPERTY} = "out" for a printer without paper;</li>
 * <li>its own numbers for the device information: newland.standin.csn, .ksn, .pid (hex);</li>
 * <li>its keys for track encryption and PIN blocks: newland.standin.key.&lt;index&gt; (hex).</li>
 * </ul>
 * The EMV kernel's commands are answered by {@link StandInEmvKernel}, the Mifare card's by
 * {@link StandInMifare}; a command carried in the 1D 08 trade message is read as its own.
 */
public class StandInDevice implements SecureProcessorStandIn.Processor {

    public static final String CARD_PROPERTY = "newland.standin.card";
    public static final String PRINTOUT_PROPERTY = "newland.standin.printout";
    public static final String PRINT_SPEED_PROPERTY = "newland.standin.printMillisPerLine";
    public static final String PAPER_PROPERTY = "newland.standin.paper";

    /** A record table laid out by RecordLayoutRequest. */
    public static class Table {
        public int recordLength, p1Offset, p1Length, p2Offset, p2Length;
        public final List<byte[]> records = new ArrayList<byte[]>();
    }

    /** An open device file. */
    public static class Handle {
        public final String name;
        public int position;

        Handle(String name) {
            this.name = name;
        }
    }

    public final Map<String, Table> tables = new HashMap<String, Table>();
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    public final Map<Integer, Handle> handles = new HashMap<Integer, Handle>();
    public int nextHandle = 1;
    /** The card presented; when null the file named by CARD_PROPERTY is read. */
    public volatile Properties card;
    /** The beep schedules asked of the buzzer (1D 01), in order. */
    public final List<SwipeSettings> beeps = new ArrayList<SwipeSettings>();

    /** Request classes by command code; where one code has two meanings both are listed. */
    public final Map<String, List<Class<?>>> commands = new LinkedHashMap<String, List<Class<?>>>();

    public StandInDevice() {
        register(RecordLayoutRequest.class, RecordCountRequest.class, RecordWriteRequest.class,
                RecordStoreRequest.class, RecordQueryRequest.class, FileWriteRequest.class, FileReadRequest.class,
                OpenFileRequest.class, CloseFileRequest.class, ReadFileRequest.class, SeekFileRequest.class,
                FileLengthRequest.class, DeleteFileRequest.class, FileExistsRequest.class,
                GetFilePositionRequest.class,
                MacCommand.class, StatusCommand.class, InitCommand.class, DeviceInfoPacket.class,
                WordStockCommand.class, FontSettingCommand.class, ThrowCommand.class,
                RFCardSearchCommand.class, PowerOnCmd.class, PowerOnExCmd.class, RfCardApdu.class, RfAntennaSetting.class,
                CardReadRequest.class, OpenCardRequest.class, CloseCardReaderRequest.class,
                PlainSwipeRequest.class, EncryptedSwipeRequest.class, CalculateTrackDataRequest.class,
                SwipeCardRequest.class, TerminalControl.class);
        register(SwipeSettings.class, PinInputRequest.class, FixedKeyPinInputRequest.class, com.newland.me.security.PinInputRequest.class);
    }

    public void register(Class<?>... types) {
        for (Class<?> t : types) {
            String code = hex(PacketCodec.getCode(allocate(t)));
            List<Class<?>> list = commands.get(code);
            if (list == null) {
                list = new ArrayList<Class<?>>();
                commands.put(code, list);
            }
            list.add(t);
        }
    }

    @Override
    public byte[] process(byte[] code, byte[] data, SecureProcessorStandIn.Job job) throws SecureProcessorStandIn.Refused {
        Object request = read(code, data);
        Object response = answer(request, job);
        return response instanceof byte[] ? (byte[]) response : PacketCodec.encode(response);
    }

    /**
     * Reads the data as the request class of this code whose encoding gives back exactly these
     * bytes; that tells apart the two command families that share the C1 codes.
     */
    public Object read(byte[] code, byte[] data) throws SecureProcessorStandIn.Refused {
        if ("1D08".equals(hex(code)) && data.length >= 2) {
            // a command carried in the 1D 08 trade message: its own code, then its data
            return read(Arrays.copyOf(data, 2), Arrays.copyOfRange(data, 2, data.length));
        }
        List<Class<?>> candidates = commands.get(hex(code));
        if (candidates != null) {
            for (Class<?> t : candidates) {
                try {
                    Object request = allocate(t);
                    PacketCodec.decodeInto(request, data, 0, data.length);
                    if (Arrays.equals(PacketCodec.encode(request), data)) {
                        return request;
                    }
                } catch (RuntimeException notThisOne) {
                    // try the next reading
                }
            }
        }
        throw new SecureProcessorStandIn.Refused("unknown command " + hex(code));
    }

    public Object answer(Object request, SecureProcessorStandIn.Job job) throws SecureProcessorStandIn.Refused {
        Object emvAnswer = emv.answer(request, this);
        if (emvAnswer == null) {
            emvAnswer = mifare.answer(request, this);
        }
        if (emvAnswer != null) {
            return emvAnswer;
        }
        // record storage
        if (request instanceof RecordLayoutRequest) {
            RecordLayoutRequest r = (RecordLayoutRequest) request;
            Table t = new Table();
            t.recordLength = r.recordLength;
            t.p1Offset = r.params1Offset;
            t.p1Length = r.params1Length;
            t.p2Offset = r.params2Offset;
            t.p2Length = r.params2Length;
            tables.put(r.recordName, t);
            return response(RecordLayoutRequest.RecordLayoutResponse.class);
        }
        if (request instanceof RecordWriteRequest) {
            RecordWriteRequest r = (RecordWriteRequest) request;
            RecordWriteRequest.StorageResponse resp = response(RecordWriteRequest.StorageResponse.class);
            Table t = tables.get(r.recordName);
            resp.result = t != null && r.content != null && r.content.length <= t.recordLength ? StorageResult.SUCCESS : StorageResult.FAILED;
            if (resp.result == StorageResult.SUCCESS) {
                t.records.add(r.content);
            }
            return resp;
        }
        if (request instanceof RecordCountRequest) {
            RecordCountRequest r = (RecordCountRequest) request;
            RecordCountRequest.RecordCountResponse resp = response(RecordCountRequest.RecordCountResponse.class);
            Table t = tables.get(r.recordName);
            resp.recordCount = t == null ? 0 : t.records.size();
            return resp;
        }
        if (request instanceof RecordQueryRequest) {
            RecordQueryRequest r = (RecordQueryRequest) request;
            int i = find(r.recordName, r.recordNo, r.params1, r.params2);
            if (i < 0) {
                throw new SecureProcessorStandIn.Refused("no such record");
            }
            RecordQueryRequest.RecordQueryResponse resp = response(RecordQueryRequest.RecordQueryResponse.class);
            resp.content = tables.get(r.recordName).records.get(i);
            return resp;
        }
        if (request instanceof RecordStoreRequest) {
            RecordStoreRequest r = (RecordStoreRequest) request;
            RecordStoreRequest.RecordStoreResponse resp = response(RecordStoreRequest.RecordStoreResponse.class);
            int i = find(r.recordName, r.recordNo, r.params1, r.params2);
            resp.result = i < 0 ? StorageResult.FAILED : StorageResult.SUCCESS;
            if (i >= 0) {
                tables.get(r.recordName).records.set(i, r.content);
            }
            return resp;
        }
        // files by name
        if (request instanceof FileWriteRequest) {
            FileWriteRequest r = (FileWriteRequest) request;
            byte[] old = files.containsKey(r.fileName) ? files.get(r.fileName) : new byte[0];
            byte[] content = Arrays.copyOf(old, Math.max(old.length, r.offset + r.content.length));
            System.arraycopy(r.content, 0, content, r.offset, r.content.length);
            files.put(r.fileName, content);
            FileWriteRequest.FileWriteResponse resp = response(FileWriteRequest.FileWriteResponse.class);
            resp.resultCode = WriteFileResult.WriteFileResultCode.CMD_WRITE_SUCCESS;
            return resp;
        }
        if (request instanceof FileReadRequest) {
            FileReadRequest r = (FileReadRequest) request;
            FileReadRequest.FileReadResponse resp = response(FileReadRequest.FileReadResponse.class);
            byte[] content = files.get(r.fileName);
            resp.fileContent = new byte[0];
            if (content == null || r.offset > content.length) {
                resp.resultCode = content == null ? ReadFileResult.ReadFileResultCode.CMD_FILE_NOT_EXIST
                        : ReadFileResult.ReadFileResultCode.CMD_OFFSET_ERROR;
                return resp;
            }
            int wanted = Integer.parseInt(hex(r.dataLength));
            int from = r.offset;
            resp.resultCode = ReadFileResult.ReadFileResultCode.CMD_READFILE_SUCCESS;
            resp.fileLength = content.length;
            resp.fileContent = Arrays.copyOfRange(content, from, Math.min(content.length, from + Math.min(wanted, 1024)));
            return resp;
        }
        if (request instanceof FileLengthRequest) {
            byte[] content = existing(((FileLengthRequest) request).fileName);
            FileLengthRequest.FileLengthResponse resp = response(FileLengthRequest.FileLengthResponse.class);
            resp.length = content.length;
            return resp;
        }
        if (request instanceof FileExistsRequest) {
            FileExistsRequest.FileExistsResponse resp = response(FileExistsRequest.FileExistsResponse.class);
            resp.exists = files.containsKey(((FileExistsRequest) request).fileName);
            return resp;
        }
        if (request instanceof DeleteFileRequest) {
            existing(((DeleteFileRequest) request).fileName);
            files.remove(((DeleteFileRequest) request).fileName);
            return response(DeleteFileRequest.DeleteFileResponse.class);
        }
        // files by handle
        if (request instanceof OpenFileRequest) {
            OpenFileRequest r = (OpenFileRequest) request;
            existing(r.fileName);
            int h = nextHandle++;
            handles.put(h, new Handle(r.fileName));
            OpenFileRequest.OpenFileResponse resp = response(OpenFileRequest.OpenFileResponse.class);
            resp.handle = h;
            return resp;
        }
        if (request instanceof CloseFileRequest) {
            handle(((CloseFileRequest) request).handle);
            handles.remove(((CloseFileRequest) request).handle);
            return response(CloseFileRequest.CloseFileResponse.class);
        }
        if (request instanceof SeekFileRequest) {
            SeekFileRequest r = (SeekFileRequest) request;
            Handle h = handle(r.handle);
            int length = existing(h.name).length;
            // mode 1 counts from the start of the file (the file wrapper's setPos always sends it),
            // 2 from the current position, 3 from the end
            int base = r.seekMode == 2 ? h.position : r.seekMode == 3 ? length : 0;
            if (base + r.offset > length || base + r.offset < 0) {
                throw new SecureProcessorStandIn.Refused("seek past the end");
            }
            h.position = base + r.offset;
            return response(SeekFileRequest.SeekFileResponse.class);
        }
        if (request instanceof GetFilePositionRequest) {
            GetFilePositionRequest.GetFilePositionResponse resp = response(GetFilePositionRequest.GetFilePositionResponse.class);
            resp.position = handle(((GetFilePositionRequest) request).handle).position;
            return resp;
        }
        if (request instanceof ReadFileRequest) {
            ReadFileRequest r = (ReadFileRequest) request;
            Handle h = handle(r.handle);
            byte[] content = existing(h.name);
            int end = Math.min(content.length, h.position + Math.min(r.length, 1024));
            ReadFileRequest.ReadFileResponse resp = response(ReadFileRequest.ReadFileResponse.class);
            resp.data = Arrays.copyOfRange(content, h.position, end);
            h.position = end;
            return resp;
        }
        // printer
        if (request instanceof MacCommand) {
            return print((MacCommand) request, job);
        }
        if (request instanceof StatusCommand) {
            StatusCommand.StatusResponse resp = response(StatusCommand.StatusResponse.class);
            resp.printerStatus = paperOut() ? PrinterStatus.OUT_OF_PAPER : PrinterStatus.NORMAL;
            return resp;
        }
        // Printer initialisation, word-stock loading and font setting are only acknowledged with
        // empty responses here and change nothing, whereas a real printer would apply the
        // requested font or word stock. So every TEXT or SCRIPT entry in the printout is plain
        // text in the same form, whatever font was asked for.
        if (request instanceof InitCommand) {
            return response(InitCommand.InitResponse.class);
        }
        if (request instanceof WordStockCommand) {
            return response(WordStockCommand.WordStockResponse.class);
        }
        if (request instanceof FontSettingCommand) {
            return response(FontSettingCommand.FontSettingResponse.class);
        }
        if (request instanceof ThrowCommand) {
            ThrowCommand r = (ThrowCommand) request;
            append(printout(), "THROW " + r.throwType + " " + r.distance + "\n");
            return response(ThrowCommand.ThrowResponse.class);
        }
        // the device itself: its numbers are the settings newland.standin.csn / .ksn / .pid (hex)
        if (request instanceof DeviceInfoPacket) {
            DeviceInfoPacket.DeviceInfoResponse resp = response(DeviceInfoPacket.DeviceInfoResponse.class);
            resp.deviceState = 0;
            resp.csn = bytes(System.getProperty("newland.standin.csn", ""));
            resp.ksn = bytes(System.getProperty("newland.standin.ksn", ""));
            resp.pid = bytes(System.getProperty("newland.standin.pid", "0000"));
            resp.extInfo = new byte[0];
            return resp;
        }
        // contactless card
        if (request instanceof RFCardSearchCommand) {
            RFCardSearchCommand r = (RFCardSearchCommand) request;
            Properties c = awaitRfCard(new RFCardType[]{r.rfCardType}, r.timeOut, job);
            RFCardSearchCommand.RFCardSearchResult resp = response(RFCardSearchCommand.RFCardSearchResult.class);
            resp.rfCardType = RFCardType.valueOf(c.getProperty("rf.type"));
            resp.serial = bytes(c.getProperty("rf.serial"));
            resp.atqa = bytes(c.getProperty("rf.atqa", "0000"));
            return resp;
        }
        if (request instanceof PowerOnCmd || request instanceof PowerOnExCmd) {
            boolean ex = request instanceof PowerOnExCmd;
            byte[] types = ex ? ((PowerOnExCmd) request).rfCardTypes : ((PowerOnCmd) request).rfCardTypes;
            int timeout = ex ? ((PowerOnExCmd) request).timeout : ((PowerOnCmd) request).timeout;
            Properties c = awaitRfCard(rfCardTypes(types), timeout, job);
            PowerOnCmd.PowerOnResponse resp = ex ? response(PowerOnExCmd.PowerOnExResponse.class)
                    : response(PowerOnCmd.PowerOnResponse.class);
            resp.rfCardType = RFCardType.valueOf(c.getProperty("rf.type"));
            resp.cardSerialNo = bytes(c.getProperty("rf.serial"));
            resp.ats = bytes(c.getProperty("rf.ats", ""));
            rfPowered = c.getProperty("rf.serial");
            return resp;
        }
        if (request instanceof RfCardApdu) {
            Properties c = card();
            if (c == null || rfPowered == null || !rfPowered.equals(c.getProperty("rf.serial"))) {
                rfPowered = null;
                throw new SecureProcessorStandIn.Refused("no card powered on");
            }
            RfCardApdu.RfCardApduResponse resp = response(RfCardApdu.RfCardApduResponse.class);
            // the card answers what its file gives for this command, else "instruction not supported"
            resp.data = bytes(c.getProperty("apdu." + hex(((RfCardApdu) request).req), "6D00"));
            return resp;
        }
        if (request instanceof RfAntennaSetting) {
            // The antenna setting carried by the request is ignored. All this does is forget the
            // powered card, so the next RfCardApdu is refused until a PowerOnCmd or PowerOnExCmd
            // finds a card again.
            rfPowered = null;
            return response(RfAntennaSetting.RfAntennaSettingResponse.class);
        }
        // card readers
        if (request instanceof CardReadRequest) {
            CardReadRequest r = (CardReadRequest) request;
            try {
                // card status 1: waiting for a card
                job.intermediate(PacketCodec.getCode(r), PacketCodec.encode(cardStatus(1)));
            } catch (IOException e) {
                throw new SecureProcessorStandIn.Refused("link closed");
            }
            CardReadRequest.CardReadResponse resp = response(CardReadRequest.CardReadResponse.class);
            resp.readerMask = awaitCardInReader(r.readerMask, r.timeout, job);
            return resp;
        }
        if (request instanceof OpenCardRequest) {
            OpenCardRequest r = (OpenCardRequest) request;
            OpenCardRequest.OpenCardResponse resp = response(OpenCardRequest.OpenCardResponse.class);
            resp.readerMask = awaitCardInReader(r.readerMask, r.timeout, job);
            return resp;
        }
        if (request instanceof CloseCardReaderRequest) {
            return response(CloseCardReaderRequest.CloseCardReaderResponse.class);
        }
        if (request instanceof SwipeCardRequest) {
            return swipeCard((SwipeCardRequest) request, job);
        }
        if (request instanceof TerminalControl) {
            // closing the reader forgets the card it read
            swiped = null;
            return response(TerminalControl.Payload.class);
        }
        if (request instanceof PinInputRequest || request instanceof com.newland.me.security.PinInputRequest) {
            return pinInput(request, job);
        }
        if (request instanceof SwipeSettings) {
            beeps.add((SwipeSettings) request);
            return response(SwipeSettings.Body.class);
        }
        if (request instanceof PlainSwipeRequest) {
            PlainSwipeRequest.PlainSwipeResponse resp = response(PlainSwipeRequest.PlainSwipeResponse.class);
            tracks(resp, ((PlainSwipeRequest) request).trackMask);
            return resp;
        }
        if (request instanceof EncryptedSwipeRequest) {
            EncryptedSwipeRequest r = (EncryptedSwipeRequest) request;
            EncryptedSwipeRequest.EncryptedSwipeResponse resp = response(EncryptedSwipeRequest.EncryptedSwipeResponse.class);
            tracks(resp, r.trackMask);
            if (resp.result == 0) {
                byte[] key = key(r.keyIndex, r.key);
                resp.encryptedSecondTrack = encrypt(key, r.initialVector, resp.secondTrackData);
                resp.encryptedThirdTrack = encrypt(key, r.initialVector, resp.thirdTrackData);
            }
            return resp;
        }
        if (request instanceof CalculateTrackDataRequest) {
            CalculateTrackDataRequest r = (CalculateTrackDataRequest) request;
            CalculateTrackDataRequest.CalculateTrackDataResponse resp = response(CalculateTrackDataRequest.CalculateTrackDataResponse.class);
            byte[] key = key(r.keyIndex, r.key);
            // The KSN is always empty here. The key comes only from the request or the settings,
            // so no per-transaction key derivation takes place. Both tracks are encrypted in ECB
            // mode, because an empty initial vector selects ECB in encrypt.
            resp.ksn = new byte[0];
            resp.encryptedSecondTrack = encrypt(key, new byte[0], r.secondTrack.getBytes());
            resp.encryptedThirdTrack = encrypt(key, new byte[0], r.thirdTrack.getBytes());
            return resp;
        }
        throw new SecureProcessorStandIn.Refused("not supported " + request.getClass().getSimpleName());
    }

    // ---- contactless card and readers

    /** Serial number of the card powered on, while it stays in the field. */
    public volatile String rfPowered;
    /** The card last read by the swiper. */
    public volatile Properties swiped;

    private Properties awaitRfCard(final RFCardType[] types, int timeoutSeconds, SecureProcessorStandIn.Job job)
            throws SecureProcessorStandIn.Refused {
        final Properties[] found = new Properties[1];
        boolean present = job.await(new SecureProcessorStandIn.Condition() {
            public boolean holds() {
                Properties c = card();
                if (c == null || c.getProperty("rf.type") == null) {
                    return false;
                }
                for (RFCardType t : types) {
                    if (t != null && t.name().equals(c.getProperty("rf.type"))) {
                        found[0] = c;
                        return true;
                    }
                }
                return false;
            }
        }, timeoutSeconds * 1000L);
        if (!present) {
            throw new SecureProcessorStandIn.Refused("no card found");
        }
        return found[0];
    }

    private static RFCardType[] rfCardTypes(byte[] codes) {
        RFCardTypeConverter converter = new RFCardTypeConverter();
        RFCardType[] types = new RFCardType[codes.length];
        for (int i = 0; i < codes.length; i++) {
            try {
                types[i] = (RFCardType) converter.deserialize(codes, i, 1);
            } catch (Exception e) {
                types[i] = null;
            }
        }
        return types;
    }

    /**
     * Waits for a card in one of the readers of the mask: a swipe (track2 in the card file), an IC
     * card (ic=true) or a contactless card (rf.type).
     *
     * @return the reader bit that read it, or 0 when the time ran out
     */
    private byte awaitCardInReader(final byte mask, int timeoutSeconds, SecureProcessorStandIn.Job job)
            throws SecureProcessorStandIn.Refused {
        final byte[] reader = new byte[1];
        job.await(new SecureProcessorStandIn.Condition() {
            public boolean holds() {
                Properties c = card();
                if (c == null) {
                    return false;
                }
                if ((mask & CardReadRequest.MASK_SWIPER) != 0 && c.getProperty("track2") != null) {
                    swiped = c;
                    reader[0] = CardReadRequest.MASK_SWIPER;
                } else if ((mask & CardReadRequest.MASK_ICCARD) != 0 && "true".equals(c.getProperty("ic"))) {
                    reader[0] = CardReadRequest.MASK_ICCARD;
                } else if ((mask & CardReadRequest.MASK_NC_ICCARD) != 0 && c.getProperty("rf.type") != null) {
                    reader[0] = CardReadRequest.MASK_NC_ICCARD;
                }
                return reader[0] != 0;
            }
        }, timeoutSeconds * 1000L);
        return reader[0];
    }

    /**
     * The payswiff card read (11 02 in the 1D 08 trade message): waits for a card in one of the
     * readers of the mask and answers with the reader that read it; for a swipe also the account
     * (BCD, padded with F), the tracks the read mode asks for (bits 1, 2, 4), the expiry date and
     * service code after track 2's separator and the device's KSN.
     */
    private byte[] swipeCard(SwipeCardRequest r, SecureProcessorStandIn.Job job) throws SecureProcessorStandIn.Refused {
        SwipeCardRequest.SwipeCardResponse resp = response(SwipeCardRequest.SwipeCardResponse.class);
        resp.modelMask = awaitCardInReader(r.modelMask, r.timeout, job);
        if (resp.modelMask == 0) {
            throw new SecureProcessorStandIn.Refused("no card read");
        }
        String account = "";
        if (resp.modelMask == CardReadRequest.MASK_SWIPER) {
            String track2 = swiped.getProperty("track2", "");
            int sep = track2.indexOf('=');
            account = sep > 0 ? track2.substring(0, sep) : track2;
            resp.firstTrackData = (r.readModel & 1) != 0 ? swiped.getProperty("track1", "").getBytes() : null;
            resp.secondTrackData = (r.readModel & 2) != 0 ? track2.getBytes() : null;
            resp.thirdTrackData = (r.readModel & 4) != 0 ? swiped.getProperty("track3", "").getBytes() : null;
            resp.validService = sep > 0 && track2.length() >= sep + 8 ? track2.substring(sep + 1, sep + 8) : "";
            resp.ksn = bytes(System.getProperty("newland.standin.ksn", ""));
        }
        // the account field's codec only reads, so the account is written here, after the mask
        byte[] rest = PacketCodec.encode(resp);
        byte[] pan = bytes(account.length() % 2 == 0 ? account : account + "F");
        byte[] out = concat(new byte[]{rest[0]}, concat(bytes(String.format("%04d", pan.length)), pan));
        return concat(out, Arrays.copyOfRange(rest, 3, rest.length));
    }

    private static CardReadRequest.CardStatusResponse cardStatus(int status) {
        CardReadRequest.CardStatusResponse s = response(CardReadRequest.CardStatusResponse.class);
        s.status = status;
        return s;
    }

    /** Fills the tracks the mask asks for from the card last swiped. */
    private void tracks(PlainSwipeRequest.PlainSwipeResponse resp, byte mask) {
        Properties c = swiped;
        if (c == null) {
            resp.result = 1;
            return;
        }
        String track2 = c.getProperty("track2", "");
        int sep = track2.indexOf('=');
        resp.result = 0;
        resp.account = sep > 0 ? track2.substring(0, sep) : track2;
        resp.validDate = sep > 0 && track2.length() >= sep + 5 ? track2.substring(sep + 1, sep + 5) : "";
        for (SwiperReadModel model : SwiperReadModel.values()) {
            if ((mask & (1 << model.ordinal())) == 0) {
                continue;
            }
            String name = model.name();
            if (name.contains("FIRST")) {
                resp.firstTrackData = c.getProperty("track1", "").getBytes();
            } else if (name.contains("SECOND")) {
                resp.secondTrackData = track2.getBytes();
            } else if (name.contains("THIRD")) {
                resp.thirdTrackData = c.getProperty("track3", "").getBytes();
            }
        }
        resp.ksn = new byte[0];
        resp.extInfo = new byte[0];
    }

    /**
     * PIN entry (1A 1F on the secure processor, 1A 20 there under a fixed key, 1A 13 on its external PIN pad): waits for the PIN
     * keyed in (the setting "pin" of the card properties) and answers with its ISO 9564 format 0
     * block, formed with the account when one is given and encrypted under the working key.
     */
    private Object pinInput(Object request, SecureProcessorStandIn.Job job) throws SecureProcessorStandIn.Refused {
        boolean pad = request instanceof com.newland.me.security.PinInputRequest;
        final String[] pin = new String[1];
        job.await(new SecureProcessorStandIn.Condition() {
            public boolean holds() {
                Properties c = card();
                pin[0] = c == null ? null : c.getProperty("pin");
                return pin[0] != null;
            }
        }, (pad ? ((com.newland.me.security.PinInputRequest) request).timeout : ((PinInputRequest) request).timeout) * 1000L);
        if (pin[0] == null) {
            throw new SecureProcessorStandIn.Refused("no PIN entered");
        }
        String account = pad ? ((com.newland.me.security.PinInputRequest) request).account : ((PinInputRequest) request).account;
        String pan = account == null || account.length() < 13 ? "" : account.substring(account.length() - 13, account.length() - 1);
        byte[] pinField = bytes((String.format("%02X", pin[0].length()) + pin[0] + "FFFFFFFFFFFFFF").substring(0, 16));
        byte[] panField = bytes(("0000000000000000" + pan).substring(pan.length()));
        for (int i = 0; i < 8; i++) {
            pinField[i] ^= panField[i];
        }
        if (pad) {
            com.newland.me.security.PinInputRequest r = (com.newland.me.security.PinInputRequest) request;
            com.newland.me.security.PinInputRequest.Result resp = response(com.newland.me.security.PinInputRequest.Result.class);
            resp.inputLength = pin[0].length();
            resp.encryptedPin = encrypt(key(r.keyIndex, r.wkBody), null, pinField);
            return resp;
        }
        PinInputRequest r = (PinInputRequest) request;
        PinInputRequest.PinInputResult resp = response(PinInputRequest.PinInputResult.class);
        resp.pinLength = pin[0].length();
        resp.pinBlock = encrypt(key(r.keyIndex, r.wkBody), null, pinField);
        resp.ksn = new byte[0];
        return resp;
    }

    /** Device keys by index, from the settings newland.standin.key.&lt;index&gt; (hex). */
    private static byte[] key(int index, byte[] given) throws SecureProcessorStandIn.Refused {
        if (given != null && given.length > 0) {
            return given;
        }
        String hex = System.getProperty("newland.standin.key." + index);
        if (hex == null) {
            throw new SecureProcessorStandIn.Refused("no key at index " + index);
        }
        return bytes(hex);
    }

    /**
     * DES (8-byte key) or triple DES (16 or 24 bytes) over the data padded with zero bytes to a
     * multiple of 8: ECB without an initial vector, CBC with one.
     */
    public static byte[] encrypt(byte[] key, byte[] iv, byte[] data) throws SecureProcessorStandIn.Refused {
        if (data == null || data.length == 0) {
            return new byte[0];
        }
        try {
            byte[] k = key.length == 16 ? concat(key, Arrays.copyOf(key, 8)) : key;
            String alg = k.length == 8 ? "DES" : "DESede";
            boolean cbc = iv != null && iv.length == 8;
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(alg + (cbc ? "/CBC/NoPadding" : "/ECB/NoPadding"));
            javax.crypto.spec.SecretKeySpec spec = new javax.crypto.spec.SecretKeySpec(k, alg);
            if (cbc) {
                cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, spec, new javax.crypto.spec.IvParameterSpec(iv));
            } else {
                cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, spec);
            }
            return cipher.doFinal(Arrays.copyOf(data, (data.length + 7) / 8 * 8));
        } catch (java.security.GeneralSecurityException e) {
            throw new SecureProcessorStandIn.Refused("cannot encrypt: " + e.getMessage());
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    public static byte[] bytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    // ---- printer

    public Object print(MacCommand command, SecureProcessorStandIn.Job job) throws SecureProcessorStandIn.Refused {
        MacCommand.MacResponse resp = response(MacCommand.MacResponse.class);
        if (paperOut()) {
            resp.printResult = PrinterResult.OUT_OF_PAPER;
            return resp;
        }
        StringBuilder out = new StringBuilder();
        int lines;
        if (command.printType == MacCommand.PRINT_TYPE_M) {
            byte[] d = command.data;
            int width = Integer.parseInt(hex(new byte[]{d[0], d[1]}));
            int height = Integer.parseInt(hex(new byte[]{d[2], d[3]}));
            int left = Integer.parseInt(hex(new byte[]{d[4], d[5]}));
            int perRow = (width + 7) / 8;
            out.append("BITMAP ").append(width).append('x').append(height).append(" left ").append(left).append('\n');
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int b = d[6 + y * perRow + x / 8];
                    out.append((b >> (7 - x % 8) & 1) == 1 ? '#' : '.');
                }
                out.append('\n');
            }
            lines = height;
        } else {
            String text = gbk(command.data);
            String kind = command.printType == MacCommand.PRINT_TYPE_J ? "SCRIPT" : "TEXT";
            out.append(kind).append('\n').append(text);
            if (!text.endsWith("\n")) {
                out.append('\n');
            }
            lines = text.split("\n", -1).length;
        }
        long millis = Long.getLong(PRINT_SPEED_PROPERTY, 0L) * lines;
        // A condition that never holds makes the job simply wait the full time. For example, with
        // 20 milliseconds per line, a three-line text waits 60 ms before it is written to the
        // printout; with the default of 0 it does not wait.
        job.await(new SecureProcessorStandIn.Condition() {
            public boolean holds() {
                return false;
            }
        }, millis);
        append(printout(), out.toString());
        resp.printResult = PrinterResult.SUCCESS;
        return resp;
    }

    /** The setting {@value #PAPER_PROPERTY} = "out" takes the paper out of the printer. */
    private static boolean paperOut() {
        return "out".equals(System.getProperty(PAPER_PROPERTY));
    }

    public static File printout() {
        String path = System.getProperty(PRINTOUT_PROPERTY);
        return path != null ? new File(path) : new File(System.getProperty("java.io.tmpdir"), "standin-printout.txt");
    }

    // ---- the card

    public Properties card() {
        Properties p = card;
        return p != null ? p : cardFile();
    }

    /** The card of the file named by {@value #CARD_PROPERTY}, or null when there is none. */
    public static Properties cardFile() {
        String path = System.getProperty(CARD_PROPERTY);
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        Properties loaded = new Properties();
        try {
            InputStream in = new FileInputStream(path);
            try {
                loaded.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
        return loaded;
    }

    // ---- helpers

    private int find(String table, int recordNo, String p1, String p2) {
        Table t = tables.get(table);
        if (t == null) {
            return -1;
        }
        boolean byKey = (p1 != null && p1.length() > 0) || (p2 != null && p2.length() > 0);
        if (!byKey) {
            // record numbers count from 1
            return recordNo >= 1 && recordNo <= t.records.size() ? recordNo - 1 : -1;
        }
        for (int i = 0; i < t.records.size(); i++) {
            byte[] rec = t.records.get(i);
            if (matches(rec, t.p1Offset, t.p1Length, p1) && matches(rec, t.p2Offset, t.p2Length, p2)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean matches(byte[] record, int offset, int length, String key) {
        if (key == null || key.length() == 0) {
            return true;
        }
        if (offset + length > record.length) {
            return false;
        }
        return new String(record, offset, length).trim().equals(key.trim());
    }

    private byte[] existing(String name) throws SecureProcessorStandIn.Refused {
        byte[] content = files.get(name);
        if (content == null) {
            throw new SecureProcessorStandIn.Refused("no such file " + name);
        }
        return content;
    }

    private Handle handle(int h) throws SecureProcessorStandIn.Refused {
        Handle handle = handles.get(h);
        if (handle == null) {
            throw new SecureProcessorStandIn.Refused("no such handle " + h);
        }
        return handle;
    }

    public static <T> T response(Class<T> type) {
        return PacketCodec.decode(type, new byte[0], 0, 0);
    }

    /** An instance of a request class without running its constructor; the engine fills it. */
    public static Object allocate(Class<?> type) {
        try {
            Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            f.setAccessible(true);
            Object unsafe = f.get(null);
            return unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized void append(File file, String text) {
        try {
            Writer w = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            try {
                w.write(text);
            } finally {
                w.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String gbk(byte[] data) {
        try {
            return new String(data, "GBK");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02X", x & 0xFF));
        }
        return s.toString();
    }

    // ---- the EMV kernel (1C)

    public final StandInEmvKernel emv = new StandInEmvKernel();

    {
        register(StandInEmvKernel.COMMANDS);
    }

    // ---- Mifare cards (E2)

    public final StandInMifare mifare = new StandInMifare();

    {
        register(StandInMifare.COMMANDS);
    }
}
