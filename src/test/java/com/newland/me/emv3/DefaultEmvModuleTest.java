/*
 * Tests the EMV and QPBOC modules the device gives through getStandardModule, with one AID of
 * limit 100.00 added before each test. It checks AID and key read-back, a transaction that goes
 * online and is approved, offline and error endings, quick QPBOC transactions decided by the same
 * limit, and PBOC log reading. Recorder collects listener calls under a lock and lets a test wait
 * for a given count; EmvModuleImplTest reuses it.
 */
package com.newland.me.emv3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.newland.me.driver.StandInRule;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.PbocTransLog;
import com.newland.mtype.module.common.emv.QPBOCModule;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.util.ISOUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The device's EMV and QPBOC modules over the K21 link to the secure-processor stand-in: parameter
 * loading, a transaction from startEmv through the controller to its listener, a quick one.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultEmvModuleTest {

    private static final byte[] AID = ISOUtils.hex2byte("A0000003330101");
    private static final byte[] RID = ISOUtils.hex2byte("A000000333");

    @Rule
    public StandInRule link = new StandInRule();

    private EmvModule emv;

    @Before
    public void loadAid() {
        // The module is fetched again for each test, and only the AID and floor limit are set on
        // it.
        emv = link.manager.getDevice().getStandardModule(ModuleType.COMMON_EMV);
        AIDConfig aid = new AIDConfig();
        aid.setAid(AID);
        aid.setTerminalFloorLimit(ISOUtils.hex2byte("00002710")); // 100.00
        assertTrue(emv.addAID(aid));
    }

    @Test
    public void addsAidAndKeyAndReadsThemBack() {
        List<AIDConfig> aids = emv.fetchAllAID();
        assertEquals(1, aids.size());
        // Here the whole AID array read back is compared, not a prefix.
        assertArrayEquals(AID, aids.get(0).getAid());
        assertArrayEquals(ISOUtils.hex2byte("00002710"), aids.get(0).getTerminalFloorLimit());

        byte[] modulus = new byte[248];
        modulus[0] = (byte) 0xB0;
        CAPublicKey key = new CAPublicKey(0x57, 1, 1, modulus, new byte[]{3}, new byte[20], null);
        assertTrue(emv.addCAPublicKey(RID, key));
        // A second key under the same RID, this one with a one-byte modulus.
        assertTrue(emv.addCAPublicKey(RID, new CAPublicKey(0x58, 1, 1, new byte[]{1}, new byte[]{3}, new byte[20], null)));
        // Fetching by RID and index gives back the stored 248-byte modulus unchanged.
        CAPublicKey back = emv.fetchSpecifiedCAPublicKey(RID, 0x57);
        assertArrayEquals(modulus, back.getModulus());
        // A count of two means the module holds only the keys added in this test.
        assertEquals(2, emv.fetchAllCAPublicKey().size());

        assertTrue(emv.deleteAID(AID));
        assertTrue(emv.fetchAllAID().isEmpty());
        assertFalse(emv.deleteAID(AID));
    }

    @Test
    public void transactionAboveFloorLimitGoesOnlineAndFinishesWithHostApproval() throws Exception {
        // The card carries an AID, a PAN under tag 5A and an expiry under tag 5F24.
        link.writeCard("icc.aid=A0000003330101", "icc.5A=6222020000001234", "icc.5F24=301231");
        Recorder listener = new Recorder();
        EmvTransController controller = emv.getEmvTransController(listener);

        // 150.00 is above the 100.00 limit, so the first listener call is an online request.
        controller.startEmv(0, 1, new BigDecimal("150.00"), null, false);

        listener.await(1);
        assertEquals("online", listener.calls.get(0));
        assertEquals("6222020000001234", listener.info.getCardNo());
        SecondIssuanceRequest answer = new SecondIssuanceRequest();
        answer.setAuthorisationResponseCode("3030"); // "00"
        // secondIssuance joins its step thread, so it returns the final info at once: host code
        // "00" gives RESULT_SUCCESS (1).
        assertEquals(Integer.valueOf(EmvControllerBase.RESULT_SUCCESS), controller.secondIssuance(answer).getExecuteRslt());
        // The finish call happened inside that step thread, so this wait returns at once.
        listener.await(2);
        assertEquals("finished true", listener.calls.get(1));
        // The info passed with the finish call carries the same success result.
        assertEquals(Integer.valueOf(EmvControllerBase.RESULT_SUCCESS), listener.info.getExecuteRslt());
    }

    @Test
    public void transactionEndsOfflineOrInErrorByCardAndAmount() throws Exception {
        link.writeCard("icc.aid=A0000003330101");
        Recorder listener = new Recorder();
        // 99.99 does not exceed 100.00, so the card is approved offline with a single finish call.
        emv.getEmvTransController(listener).startEmv(0, 1, new BigDecimal("99.99"), null, false);
        listener.await(1);
        assertEquals("finished true", listener.calls.get(0));

        // This AID was never loaded, so the transaction ends in an error call.
        link.writeCard("icc.aid=A0000000031010");
        listener = new Recorder();
        emv.getEmvTransController(listener).startEmv(0, 1, new BigDecimal("1.00"), null, false);
        listener.await(1);
        assertEquals("error", listener.calls.get(0));
    }

    @Test
    public void quickTransactionReadsTheCardAndDecidesByFloorLimit() throws Exception {
        link.writeCard("icc.aid=A0000003330101", "icc.5A=6222020000001234");
        QPBOCModule qpboc = link.manager.getDevice().getStandardModule(ModuleType.COMMON_QPBOC);

        // startQPBOC returns its info directly rather than through a listener. 20.00 is under the
        // limit, so the result is RESULT_SUCCESS along with the card number.
        EmvTransInfo info = qpboc.startQPBOC(new BigDecimal("20.00"), 10, TimeUnit.SECONDS);
        assertEquals(Integer.valueOf(EmvControllerBase.RESULT_SUCCESS), info.getExecuteRslt());
        assertEquals("6222020000001234", info.getCardNo());

        // 100.01 is one minor unit above the 100.00 limit, so the quick transaction asks to go
        // online.
        info = qpboc.startQPBOC(0, 0x0b, new BigDecimal("100.01"), 10, TimeUnit.SECONDS, true);
        assertEquals(Integer.valueOf(EmvControllerBase.RESULT_ONLINE), info.getExecuteRslt());
    }

    @Test
    public void pbocLogReadReturnsTheCardsRecordsOrNoneForACardWithout() throws Exception {
        // The record is 90 hex digits (45 bytes). The test expects only its first 86 digits (43
        // bytes) back as log data.
        String record = "2612011200000000000125000000000000000000000356035653484F50310000000000000000000000010099";
        // The second record replaces both occurrences of 0356, so the two records differ and their
        // order can be checked.
        link.writeCard("icc.aid=A0000003330101", "icc.pboclog.1=" + record, "icc.pboclog.2=" + record.replace("0356", "0840"));

        List<PbocTransLog> logs = emv.fetchPbocLog();
        assertEquals(2, logs.size());
        assertArrayEquals(ISOUtils.hex2byte(record.substring(0, 86)), logs.get(0).getData());
        assertArrayEquals(ISOUtils.hex2byte(record.replace("0356", "0840").substring(0, 86)), logs.get(1).getData());

        // The same card with no log entries gives an empty list.
        link.writeCard("icc.aid=A0000003330101");
        assertTrue(emv.fetchPbocLog().isEmpty());
    }

    /** Records the listener calls in order; online and confirm requests are left to the test. */
    public static class Recorder implements EmvControllerListener {
        /**
         * Guarded by its own lock in add and await. Tests read it without the lock only after
         * await returns.
         */
        public final List<String> calls = new ArrayList<String>();
        /**
         * Holds the info of the latest call; an error call sets it to null.
         */
        public volatile EmvTransInfo info;

        /**
         * Setting info, appending the call and notifyAll happen under one lock, so a waiting await
         * sees both together.
         */
        private void add(String call, EmvTransInfo i) {
            synchronized (calls) {
                info = i;
                calls.add(call);
                calls.notifyAll();
            }
        }

        /**
         * Counts calls made before it started, so it returns at once when n are already recorded.
         */
        public void await(int n) throws InterruptedException {
            synchronized (calls) {
                long end = System.currentTimeMillis() + 10000;
                // Polls in 100 ms waits until n calls arrive or ten seconds pass, so a stalled
                // transaction fails the assertion instead of hanging.
                while (calls.size() < n && System.currentTimeMillis() < end) {
                    calls.wait(100);
                }
            }
            assertTrue("listener calls: " + calls, calls.size() >= n);
        }

        public void onEmvFinished(boolean success, EmvTransInfo i) {
            add("finished " + success, i);
        }

        /**
         * The exception is dropped, so tests can check only that an error happened.
         */
        public void onError(EmvTransController c, Exception e) {
            add("error", null);
        }

        public void onRequestPinEntry(EmvTransController c, EmvTransInfo i) {
            add("pin", i);
        }

        /**
         * Only recorded. The transaction goes no further unless a test calls transferConfirm, so
         * an unexpected confirm request ends in the await timeout.
         */
        public void onRequestTransferConfirm(EmvTransController c, EmvTransInfo i) {
            add("confirm", i);
        }

        public void onRequestSelectApplication(EmvTransController c, EmvTransInfo i) {
            add("select", i);
        }

        public void onFallback(EmvTransInfo i) {
            add("fallback", i);
        }

        public void onRequestOnline(EmvTransController c, EmvTransInfo i) {
            add("online", i);
        }
    }
}
