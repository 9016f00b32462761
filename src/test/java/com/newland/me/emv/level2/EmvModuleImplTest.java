/*
 * Tests EmvModuleImpl built on the rule's device, with the AID list reset to one AID before each
 * test. It checks AID and CA key add, read-back and delete, and full transactions that end by
 * floor limit and host code on contact and contactless cards. It also checks card log reading.
 * Each card is set through link.writeCard before the module reads it, and run drives one
 * transaction through the controller and the shared Recorder.
 */
package com.newland.me.emv.level2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.newland.me.driver.StandInRule;
import com.newland.me.emv3.DefaultEmvModuleTest;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EcTransLog;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.PbocTransLog;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.DeviceContext;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

/**
 * The in-app EMV module's parameter loading into the native kernel (its stand-in here), and
 * transactions through its controller on the cards the stand-in's card file presents.
 */
@RunWith(RobolectricTestRunner.class)
public class EmvModuleImplTest {

    private static final byte[] AID = ISOUtils.hex2byte("A0000003330101");
    /**
     * The RID is the first five bytes of AID, so keys under it belong to that application.
     */
    private static final byte[] RID = ISOUtils.hex2byte("A000000333");

    @Rule
    public StandInRule link = new StandInRule();

    /**
     * Rebuilt in initModule before every test, so no state carries over between tests.
     */
    private EmvModuleImpl emv;
    /** The reader the card of the next run is in. */
    private ModuleType reader = ModuleType.COMMON_ICCARDREADER;

    @Before
    public void initModule() {
        emv = new EmvModuleImpl((DeviceContext) link.manager.getDevice());
        emv.initEmvModule(RuntimeEnvironment.getApplication());
        // Clearing first makes the AID count exact: the first test expects exactly one AID back.
        assertTrue(emv.clearAllAID());
        assertTrue(emv.addAID(aid(AID, "00002710"))); // floor limit 100.00
    }

    /**
     * The floor limit is four bytes of minor units in hex. For example, 00002710 is 0x2710 =
     * 10000, which is 100.00, and 00001388 is 0x1388 = 5000, which is 50.00.
     */
    private static AIDConfig aid(byte[] id, String floorLimit) {
        AIDConfig aid = new AIDConfig();
        aid.setAid(id);
        aid.setTerminalFloorLimit(ISOUtils.hex2byte(floorLimit));
        aid.setEcCapability(1); // DF18, which an AID must carry here
        // The same currency code goes on every AID, and the first test reads it back unchanged.
        aid.setTransactionCurrencyCode("0356");
        return aid;
    }

    @Test
    public void addsAidAndKeyToTheKernelAndReadsThemBack() {
        // Starts the key checks from an empty key store.
        assertTrue(emv.clearAllCAPublicKey());
        List<AIDConfig> aids = emv.fetchAllAID();
        assertEquals(1, aids.size());
        assertEquals(Integer.valueOf(AID.length), aids.get(0).getAidLength());
        // Only the first seven bytes are compared, so the array read back may be longer than the
        // AID.
        assertArrayEquals(AID, Arrays.copyOf(aids.get(0).getAid(), AID.length));
        assertArrayEquals(ISOUtils.hex2byte("00002710"), aids.get(0).getTerminalFloorLimit());
        assertEquals("0356", aids.get(0).getTransactionCurrencyCode());

        byte[] modulus = new byte[176];
        modulus[0] = (byte) 0xB0;
        assertTrue(emv.addCAPublicKey(RID, new CAPublicKey(0x57, 1, 1, modulus, new byte[]{3}, new byte[20], null)));
        // the module reads keys back only through a date pattern left empty
        assertTrue(emv.deleteCAPublicKey(RID, 0x57));
        assertFalse(emv.deleteCAPublicKey(RID, 0x57));
        byte[] otherRid = ISOUtils.hex2byte("A000000003");
        assertTrue(emv.addCAPublicKey(RID, new CAPublicKey(0x57, 1, 1, modulus, new byte[]{3}, new byte[20], null)));
        assertTrue(emv.addCAPublicKey(otherRid, new CAPublicKey(0x92, 1, 1, modulus, new byte[]{3}, new byte[20], null)));
        assertTrue(emv.addCAPublicKey(RID, new CAPublicKey(0x58, 1, 1, modulus, new byte[]{3}, new byte[20], null)));
        // Clearing by RID removes only that RID's keys. Key 0x58 can no longer be deleted, while
        // key 0x92 under the other RID still can.
        assertTrue(emv.clearCAPublicKeyByRid(RID));
        assertFalse(emv.deleteCAPublicKey(RID, 0x58));
        assertTrue(emv.deleteCAPublicKey(otherRid, 0x92));

        // Deleting the only AID leaves the list empty, and a second delete of the same AID fails.
        assertTrue(emv.deleteAID(AID));
        assertTrue(emv.fetchAllAID().isEmpty());
        assertFalse(emv.deleteAID(AID));
    }

    @Test
    public void transactionsOnTheCardsPresentedEndApprovedOrDeclinedByFloorLimitAndHost() throws Exception {
        // Adds a second AID with a lower limit, so the module now holds two AIDs with different
        // limits.
        assertTrue(emv.addAID(aid(ISOUtils.hex2byte("A0000000031010"), "00001388"))); // 50.00
        // The card holds the first AID and a PAN under tag 5A, which getCardNo gives back.
        link.writeCard("icc.aid=A0000003330101", "icc.5A=6222020000001234");

        // 99.99 does not exceed the 100.00 limit, so the card is approved offline with only a
        // finish call and no online request.
        DefaultEmvModuleTest.Recorder offline = run("99.99", null);
        assertEquals("[finished true]", offline.calls.toString());
        assertEquals("6222020000001234", offline.info.getCardNo());
        // 150.00 is above 100.00, so the transaction goes online, and host code "00" finishes it
        // approved.
        assertEquals("[online, finished true]", run("150.00", "3030").calls.toString()); // host "00"

        link.writeCard("icc.aid=A0000000031010", "icc.5A=4761739001010010");
        // 60.00 is above this AID's 50.00 limit, so it goes online, and host code "05" finishes it
        // declined.
        assertEquals("[online, finished false]", run("60.00", "3035").calls.toString()); // host "05"
        // An AID the module doesn't hold ends the run with only an error call.
        link.writeCard("icc.aid=A0000000041010");
        assertEquals("[error]", run("1.00", null).calls.toString());
    }

    @Test
    public void contactlessTransactionsRunOnTheCardInTheRfFieldThroughItsSchemesKernel() throws Exception {
        assertTrue(emv.addAID(aid(ISOUtils.hex2byte("A0000005241010"), "00001388"))); // RuPay, 50.00
        // run passes this reader to the controller before startEmv, so the next runs read the card
        // in the RF field.
        reader = ModuleType.COMMON_RFCARDREADER;
        link.writeCard("rf.type=ACARD", "rf.serial=0A0B0C0D", "icc.aid=A0000005241010", "icc.5A=6521333344445555");

        // 35.00 is under the 50.00 limit, so the card is approved offline, as with the contact
        // card.
        DefaultEmvModuleTest.Recorder offline = run("35.00", null);
        assertEquals("[finished true]", offline.calls.toString());
        assertEquals("6521333344445555", offline.info.getCardNo());
        assertEquals("[online, finished true]", run("60.00", "3030").calls.toString()); // host "00"
        assertEquals("[online, finished false]", run("60.00", "3035").calls.toString()); // host "05"

        link.writeCard("rf.type=ACARD", "rf.serial=0A0B0C0D", "icc.aid=A0000000041010");
        assertEquals("[error]", run("1.00", null).calls.toString());
        // Without the rf entries no card is in the field, so the contactless run ends in error.
        link.writeCard("icc.aid=A0000005241010"); // a contact card only
        assertEquals("[error]", run("1.00", null).calls.toString());
    }

    @Test
    public void cardLogsAreReadWithTheirFormatsAndACardWithoutLogsHasNone() throws Exception {
        // Each log has a format entry plus numbered records. The PBOC log holds two records and
        // the EC load log one.
        link.writeCard("icc.aid=A0000003330101",
                "icc.pboclog.format=9A039F21039F0206", "icc.pboclog.1=261201120000000000012500",
                "icc.pboclog.2=261203093000000000000990",
                "icc.ecloadlog.format=9F79069F0206", "icc.ecloadlog.1=000000010000000000005000");

        // Records come back in their numbered order, each with the log's format attached.
        List<PbocTransLog> pboc = emv.fetchPbocLog();
        assertEquals(2, pboc.size());
        assertArrayEquals(ISOUtils.hex2byte("9A039F21039F0206"), pboc.get(0).getFormat().getFormat());
        assertArrayEquals(ISOUtils.hex2byte("261201120000000000012500"), pboc.get(0).getData());
        assertArrayEquals(ISOUtils.hex2byte("261203093000000000000990"), pboc.get(1).getData());
        List<EcTransLog> ec = emv.fetchEcLog();
        assertEquals(1, ec.size());
        assertArrayEquals(ISOUtils.hex2byte("9F79069F0206"), ec.get(0).getFormat().getFormat());
        assertArrayEquals(ISOUtils.hex2byte("000000010000000000005000"), ec.get(0).getData());

        // The same card with no log entries gives empty lists rather than null.
        link.writeCard("icc.aid=A0000003330101");
        assertTrue(emv.fetchPbocLog().isEmpty());
        assertTrue(emv.fetchEcLog().isEmpty());
    }

    /** One transaction through the module's controller; an online request gets the host code given. */
    private DefaultEmvModuleTest.Recorder run(String amount, String hostCode) throws Exception {
        // A fresh listener and controller for each run, so calls holds only this run's events.
        DefaultEmvModuleTest.Recorder listener = new DefaultEmvModuleTest.Recorder();
        EmvTransController controller = emv.getEmvTransController(listener);
        ((EmvTransControllerImpl) controller).state.setReaderType(reader);
        // No cashback amount is given and online is not forced, so the card and floor limit decide
        // the outcome.
        controller.startEmv(0, 1, new BigDecimal(amount), null, false);
        // Waits up to ten seconds for the first listener call.
        listener.await(1);
        // Any first call other than online ends the run with that single call.
        if ("online".equals(listener.calls.get(0))) {
            SecondIssuanceRequest answer = new SecondIssuanceRequest();
            // The host code is given as hex and is used only when the card asks to go online.
            answer.setAuthorisationResponseCode(hostCode);
            // secondIssuance waits for its step thread, which includes the listener call that
            // follows, so the second call is usually already recorded before await(2).
            controller.secondIssuance(answer);
            listener.await(2);
        }
        return listener;
    }
}
