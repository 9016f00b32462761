package com.newland.me.pinpad;

import com.newland.me.driver.StandInRule;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.DeviceContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;

/**
 * PIN entry on the external PIN pad through the secure-processor stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PinpadDriverTest {

    @Rule
    public StandInRule link = new StandInRule();

    @Test
    public void externalPinEntryGivesTheEncryptedPin() throws Exception {
        // Built fresh for each test from the device the rule connected.
        PinpadDriver pad = new PinpadDriver((DeviceContext) link.manager.getDevice(), RuntimeEnvironment.getApplication());
        // A 16-byte two-key value; the decryption below expands it by appending its first 8 bytes.
        System.setProperty("newland.standin.key.3", "0123456789ABCDEFFEDCBA9876543210");
        try {
            link.writeCard("pin=5678");

            PinInputEvent event = pad.startExternalPinInput(new WorkingKey(3), KeyManageType.MKSK,
                    AccountInputType.USE_ACCOUNT, "6225880000000001", 1, null, true, 5, TimeUnit.SECONDS, 0);

            // Four digits, from the PIN on the card.
            assertEquals(4, event.getInputLength());
            Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
            des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(
                    ISOUtils.hex2byte("0123456789ABCDEFFEDCBA98765432100123456789ABCDEF"), "DESede"));
            // PIN field 045678FFFFFFFFFF xor account field 0000588000000000
            assertEquals("0456207FFFFFFFFF", ISOUtils.hexString(des.doFinal(event.getEncryptedPin())));
        } finally {
            // Removed in finally so that a failing assertion still leaves no key for index 3
            // behind.
            System.clearProperty("newland.standin.key.3");
        }
    }
}
