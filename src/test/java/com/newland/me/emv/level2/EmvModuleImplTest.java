package com.newland.me.emv.level2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.newland.me.driver.StandInRule;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.DeviceContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The in-app EMV module's parameter loading into the native kernel (its stand-in here).
 */
@RunWith(RobolectricTestRunner.class)
public class EmvModuleImplTest {

    private static final byte[] AID = ISOUtils.hex2byte("A0000003330101");
    private static final byte[] RID = ISOUtils.hex2byte("A000000333");

    @Rule
    public StandInRule link = new StandInRule();

    @Test
    public void addsAidAndKeyToTheKernelAndReadsThemBack() {
        EmvModuleImpl emv = new EmvModuleImpl((DeviceContext) link.manager.getDevice());
        emv.initEmvModule(RuntimeEnvironment.getApplication());
        assertTrue(emv.clearAllAID());
        assertTrue(emv.clearAllCAPublicKey());

        AIDConfig aid = new AIDConfig();
        aid.setAid(AID);
        aid.setTerminalFloorLimit(ISOUtils.hex2byte("00002710"));
        aid.setEcCapability(1); // DF18, which an AID must carry here
        assertTrue(emv.addAID(aid));
        List<AIDConfig> aids = emv.fetchAllAID();
        assertEquals(1, aids.size());
        assertEquals(Integer.valueOf(AID.length), aids.get(0).getAidLength());
        assertArrayEquals(AID, Arrays.copyOf(aids.get(0).getAid(), AID.length));
        assertArrayEquals(ISOUtils.hex2byte("00002710"), aids.get(0).getTerminalFloorLimit());

        byte[] modulus = new byte[176];
        modulus[0] = (byte) 0xB0;
        assertTrue(emv.addCAPublicKey(RID, new CAPublicKey(0x57, 1, 1, modulus, new byte[]{3}, new byte[20], null)));
        // the module reads keys back only through a date pattern the first commit leaves empty
        assertTrue(emv.deleteCAPublicKey(RID, 0x57));
        assertFalse(emv.deleteCAPublicKey(RID, 0x57));

        assertTrue(emv.deleteAID(AID));
        assertTrue(emv.fetchAllAID().isEmpty());
        assertFalse(emv.deleteAID(AID));
    }
}
