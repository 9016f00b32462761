package com.newland.me.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.newland.device.Commands;
import com.newland.device.standin.StandInDevice;
import com.newland.me.DeviceManager;
import com.newland.me.c.cardreader.K21CardReaderImpl;
import com.newland.me.file.DeviceFile;
import com.newland.me.rfcard2.K21RFCardModuleImpl;
import com.newland.me.storage.StorageModule;
import com.newland.me.swiper.SwiperModule;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.module.common.cardreader.K21CardReaderEvent;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.mtype.module.common.rfcard.RFKeyMode;
import com.newland.mtype.module.common.rfcard.RFResult;
import com.newland.mtype.module.common.storage.ReadFileResult;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.core.DeviceTransport;
import com.newland.printer.bitmap.BitmapPrinter;

import android.graphics.Bitmap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Each job from DeviceManagerImpl.init/connect through the device's modules over the K21 link to
 * the secure-processor stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class K21DeviceTest {

    @Rule
    public StandInRule link = new StandInRule();

    @Test
    public void connectsAndDisconnectsWithCloseListener() throws Exception {
        // The rule's before has already connected, so the device is usable from the first line.
        assertEquals(DeviceManager.DeviceConnState.CONNECTED, link.manager.getDeviceConnState());
        assertNotNull(link.manager.getDevice());

        // Disconnecting must fire the close listener that the rule passed to init, and leave the
        // state DISCONNCECTED.
        link.manager.disconnect();

        ConnectionCloseEvent event = link.awaitClose();
        assertNotNull(event);
        assertTrue(event.isSuccess());
        assertEquals(DeviceManager.DeviceConnState.DISCONNCECTED, link.manager.getDeviceConnState());
        assertTrue(link.awaitReceived(String.format("CTRL %02X", Commands.CLOSE[0])));
    }

    @Test
    public void storageWritesAndReadsBackRecordsAndFiles() {
        StorageModule storage = link.manager.getDevice().getStandardModule(ModuleType.COMMON_STORAGE);
        // Records are 16 bytes, and each one added below is exactly 16. Its first four bytes, 0001
        // or 0002, are what fetchRecord matches as a key.
        assertTrue(storage.initializeRecord("trans", 16, 0, 4, 4, 4));
        storage.addRecord("trans", "0001AAAAhello   ".getBytes());
        storage.addRecord("trans", "0002BBBBworld   ".getBytes());

        assertEquals(2, storage.fetchRecordCount("trans"));
        // With key 0002 the second record comes back at index 0. Without a key, index 1 yields the
        // record added first.
        assertArrayEquals("0002BBBBworld   ".getBytes(), storage.fetchRecord("trans", 0, "0002", null));
        assertArrayEquals("0001AAAAhello   ".getBytes(), storage.fetchRecord("trans", 1, null, null));

        storage.writeFile("cfg.bin", 0, "abcdef".getBytes());
        // The second write at offset 6 follows the six bytes already there and gives ten bytes,
        // abcdefghij. Reading 5 from offset 2 yields cdefg, while getFileLength reports the whole
        // 10.
        storage.writeFile("cfg.bin", 6, "ghij".getBytes());
        ReadFileResult read = storage.readFile("cfg.bin", 2, 5);
        assertEquals(10, read.getFileLength());
        assertArrayEquals("cdefg".getBytes(), read.getContent());
    }

    @Test
    public void linkWorksAfterAFrameCutShort() throws Exception {
        for (int i = 0; i < 100 && link.standIn.current == null; i++) {
            Thread.sleep(10);
        }
        // a reply that stops after its STX: the host's read of its length times out
        link.standIn.current.send(new byte[]{0x02});
        // Gives the host time to time out on the half frame. The storage call after it must still
        // succeed on the same link, so the partial bytes cannot be mixed into the next reply.
        Thread.sleep(100);
        StorageModule storage = link.manager.getDevice().getStandardModule(ModuleType.COMMON_STORAGE);
        assertTrue(storage.initializeRecord("trans", 16, 0, 4, 4, 4));
    }

    @Test
    public void deviceFileOpensSeeksAndReads() throws Exception {
        // The file is put straight into StandInDevice's map. DeviceFile opens it in its
        // constructor, so it must exist first.
        link.device.files.put("logo.dat", "0123456789".getBytes());
        DeviceFile file = new DeviceFile((DeviceTransport) link.manager.getDevice(), "logo.dat");

        assertEquals(10, file.length());
        // Position 4 plus a 3-byte read gives 456 and leaves the position at 4 + 3 = 7.
        file.setPos(4);
        byte[] buf = new byte[3];
        assertEquals(3, file.read(buf));
        assertArrayEquals("456".getBytes(), buf);
        assertEquals(7, file.getPos());
        file.close();
        // close has to release the handle the constructor opened on the device.
        assertTrue(link.device.handles.isEmpty());
    }

    @Test
    public void rfCardIsFoundPoweredOnAndAnswersApdu() throws Exception {
        // The card is an RF card of the first RFCardType, with its serial, ATQA and ATS, and one
        // APDU keyed by the command's hex with the answer to return.
        link.writeCard("rf.type=" + RFCardType.values()[0].name(), "rf.serial=A1B2C3D4", "rf.atqa=0400",
                "rf.ats=0A788082", "apdu.00A404000E325041592E5359532E4444463031=6F10840E325041592E5359532E44444630319000");
        K21RFCardModuleImpl rf = link.manager.getDevice().getStandardModule(ModuleType.COMMON_RFCARDREADER);

        RFResult found = rf.searchCard(RFCardType.values()[0], 2);
        assertArrayEquals(ISOUtils.hex2byte("A1B2C3D4"), found.getCardSerialNo());
        RFResult powered = rf.powerOn(RFCardType.values()[0], 2);
        assertArrayEquals(ISOUtils.hex2byte("0A788082"), powered.getAtqa());
        // The command must match the apdu. key byte for byte for the scripted answer, status bytes
        // included, to come back.
        byte[] answer = rf.call(ISOUtils.hex2byte("00A404000E325041592E5359532E4444463031"), 2, TimeUnit.SECONDS);
        assertEquals("6F10840E325041592E5359532E44444630319000", ISOUtils.hexString(answer));
    }

    @Test
    public void mifareSectorIsAuthenticatedAndItsBlocksAreReadWrittenAndCounted() throws Exception {
        K21RFCardModuleImpl rf = link.manager.getDevice().getStandardModule(ModuleType.COMMON_RFCARDREADER);
        // No card has been written yet, so none is in the field.
        assertFalse(rf.isRfcardExist());
        // sector 1: block 4 a value block of 100, block 7 the keys (A 112233445566)
        link.writeCard("rf.type=M1CARD", "rf.serial=A1B2C3D4", "rf.block.4=640000009BFFFFFF6400000004FB04FB",
                "rf.block.7=112233445566FF078069FFFFFFFFFFFF");
        assertTrue(rf.isRfcardExist());
        byte[] serial = rf.activateRFCard().getCardSerialNo();
        assertArrayEquals(ISOUtils.hex2byte("A1B2C3D4"), serial);
        // Key A of all FF for block 5 in sector 1 is not the key the card file holds, so it must
        // be refused with CODE_REFUSED.
        try {
            rf.authenticateByExtendKey(RFKeyMode.KEYA_0X60, serial, 5, ISOUtils.hex2byte("FFFFFFFFFFFF"));
            fail("authenticated with a wrong key");
        } catch (DeviceRTException e) {
            assertEquals(K21Device.CODE_REFUSED, e.getCode());
        }
        // The right key goes into slot 1, loadKey selects it, and authentication then uses
        // whatever is loaded, so the three calls must come in this order.
        rf.storeKey(RFKeyMode.KEYA_0X60, 1, ISOUtils.hex2byte("112233445566"));
        rf.loadKey(RFKeyMode.KEYA_0X60, 1);
        rf.authenticateByLoadedKey(RFKeyMode.KEYA_0X60, serial, 5);

        // 100 + 10 - 3 = 107, which is 0x6B. The value block reads 6B000000, then its inverse
        // 94FFFFFF, then the copy 6B000000, and only those 12 bytes are compared.
        rf.incrementOperation(4, ISOUtils.hex2byte("0A000000"));
        rf.decrementOperation(4, ISOUtils.hex2byte("03000000"));
        assertEquals("6B00000094FFFFFF6B000000", ISOUtils.hexString(rf.readDataBlock(4)).substring(0, 24));
        // Block 5 lies in the sector already authenticated, and the text is exactly 16 bytes, one
        // block.
        rf.writeDataBlock(5, "sixteen byte blk".getBytes());
        assertArrayEquals("sixteen byte blk".getBytes(), rf.readDataBlock(5));
    }

    @Test
    public void printerPrintsTextAndBitmapAndReportsStatus() throws Exception {
        BitmapPrinter printer = link.manager.getDevice().getStandardModule(ModuleType.COMMON_PRINTER);
        // A 16 by 2 bitmap, so the printout gets a header line and two rows of 16 dots.
        Bitmap bmp = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);

        assertEquals(PrinterResult.SUCCESS, printer.print("Total 12.50\nThank you", 5, TimeUnit.SECONDS));
        assertEquals(PrinterResult.SUCCESS, printer.print(0, bmp, 5, TimeUnit.SECONDS));
        assertEquals(PrinterStatus.NORMAL, printer.getStatus());

        // the test runtime's canvas does not draw, so only the bitmap's frame is compared, not its dots
        String[] printed = link.printed().split("\n");
        // The printout is line based: a TEXT header and each text line, then a BITMAP header with
        // size and left offset, then one row per bitmap line, 6 lines in all.
        assertEquals("TEXT", printed[0]);
        assertEquals("Total 12.50", printed[1]);
        assertEquals("Thank you", printed[2]);
        assertEquals("BITMAP 16x2 left 0", printed[3]);
        assertEquals(6, printed.length);
        assertTrue(printed[4].matches("[#.]{16}") && printed[5].matches("[#.]{16}"));
    }

    @Test
    public void cardReaderSwipeGivesPlainAndEncryptedTracks() throws Exception {
        K21CardReaderImpl reader = link.manager.getDevice().getStandardModule(ModuleType.COMMON_CARDREADER);
        List<K21CardReaderEvent> events = new ArrayList<K21CardReaderEvent>();
        // Only the swiper is opened, with a 5 s limit, and the listener gathers the reader's
        // events.
        reader.openCardReader(new ModuleType[]{ModuleType.COMMON_SWIPER}, false, 5, TimeUnit.SECONDS,
                new Listener<K21CardReaderEvent>(events), null);
        link.writeCard("track1=B6225880000000001^TEST/CARD^2512201", "track2=6225880000000001=2512201",
                "track3=996225880000000001=1561560000");
        // Two events are awaited before the first one's status is checked.
        Listener.await(events, 2);

        assertEquals(1, events.get(0).getStatus());
        assertArrayEquals(new ModuleType[]{ModuleType.COMMON_SWIPER}, reader.getLastReaderTypes());
        SwiperModule swiper = link.manager.getDevice().getStandardModule(ModuleType.COMMON_SWIPER);
        // The plain result is read after the swipe. The account number is track 2 up to its equals
        // sign.
        SwipResult plain = swiper.readPlainResult(SwiperReadModel.values());
        assertEquals("6225880000000001", plain.getAccount().getAcctNo());
        assertArrayEquals("6225880000000001=2512201".getBytes(), plain.getSecondTrackData());

        // Track 2 is 24 characters, three 8-byte DES blocks. Decrypting under this same key in ECB
        // without padding must give it back whole.
        byte[] key = ISOUtils.hex2byte("0123456789ABCDEFFEDCBA98765432100123456789ABCDEF");
        SwipResult encrypted = swiper.readEncryptResult(SwiperReadModel.values(), new WorkingKey(1, key), null);
        Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
        des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
        assertEquals("6225880000000001=2512201", new String(des.doFinal(encrypted.getEncryptedSecondTrack())));
    }

    @Test
    public void deviceRefusesToOpenAFileItDoesNotHave() {
        try {
            // The constructor opens the file, so a missing one fails here. The device's refusal
            // text is in the cause of the RuntimeException.
            new DeviceFile((DeviceTransport) link.manager.getDevice(), "missing.dat");
            fail("opened a file the device does not have");
        } catch (RuntimeException e) {
            assertTrue(e.getCause().getMessage().contains("no such file missing.dat"));
        }
    }

    @Test
    public void slowPrintTimesOutAndIsCancelledOnTheDevice() throws Exception {
        System.setProperty(StandInDevice.PRINT_SPEED_PROPERTY, "1500");
        BitmapPrinter printer = link.manager.getDevice().getStandardModule(ModuleType.COMMON_PRINTER);
        try {
            // A 1 s limit against the slowed print has to end in ProcessTimeoutException.
            printer.print("slow", 1, TimeUnit.SECONDS);
            fail("no timeout");
        } catch (ProcessTimeoutException expected) {
        }
        // On timeout the host must send the cancel control code to the device.
        assertTrue(link.awaitReceived(String.format("CTRL %02X", Commands.CANCEL[0])));
        // Gives a print that went on regardless time to reach the printout, which must stay empty.
        Thread.sleep(1000);
        assertEquals("", link.printed());
    }

    @Test
    public void cancelledCardReadIsReported() throws Exception {
        K21CardReaderImpl reader = link.manager.getDevice().getStandardModule(ModuleType.COMMON_CARDREADER);
        List<K21CardReaderEvent> events = new ArrayList<K21CardReaderEvent>();
        reader.openCardReader(new ModuleType[]{ModuleType.COMMON_SWIPER}, false, 10, TimeUnit.SECONDS,
                new Listener<K21CardReaderEvent>(events), null);
        // The first event arrives before the cancel, and its content is not checked.
        Listener.await(events, 1);

        // Cancelling must produce a second event whose exception message mentions cancelled.
        reader.cancelCardRead();

        Listener.await(events, 2);
        assertEquals(2, events.size());
        assertTrue(events.get(1).getException().getMessage().contains("cancelled"));
    }
}
