package com.newland.me.pin2;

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
 * PIN entry through the PIN module over the K21 link to the secure-processor stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PinModuleTest {

    @Rule
    public StandInRule link = new StandInRule();

    @Test
    public void pinEntryGivesTheEncryptedFormat0PinBlock() throws Exception {
        // A new module per test, bound to the device of this test's rule, so no state crosses from
        // one test to the next.
        PinModuleImpl pin = new PinModuleImpl((DeviceContext) link.manager.getDevice(), RuntimeEnvironment.getApplication());
        // A 24-byte three-key triple-DES key, passed in the working key itself and used as is for
        // the decryption below.
        byte[] key = ISOUtils.hex2byte("0123456789ABCDEFFEDCBA98765432100123456789ABCDEF");
        link.writeCard("pin=1234");

        // The account field of format 0 is taken from the twelve digits to the left of the check
        // digit, 588000000000, with four zero digits in front. That gives 0000588000000000.
        PinInputEvent event = pin.startStandardPinInput(new WorkingKey(1, key), KeyManageType.MKSK,
                AccountInputType.USE_ACCOUNT, "6225880000000001", 6, null, true, "4,5,6", 5, TimeUnit.SECONDS);

        // The length comes from the four digits of the presented PIN, not from the length list or
        // the 6 passed in.
        assertEquals(4, event.getInputLength());
        // ECB with no padding, because the block is exactly one 8-byte DES block.
        Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
        des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
        // PIN field 041234FFFFFFFFFF xor account field 0000588000000000
        assertEquals("04126C7FFFFFFFFF", ISOUtils.hexString(des.doFinal(event.getEncryptedPin())));
    }

    @Test
    public void fixedKeyPinEntryGivesThePinBlockUnderTheDevicesFixedKey() throws Exception {
        PinModuleImpl pin = new PinModuleImpl((DeviceContext) link.manager.getDevice(), RuntimeEnvironment.getApplication());
        System.setProperty("newland.standin.key.7", "00112233445566778899AABBCCDDEEFF");
        try {
            link.writeCard("pin=98765");

            PinInputEvent event = pin.startStandardPinInput(new WorkingKey(7), KeyManageType.FIXED,
                    AccountInputType.USE_ACCOUNT, "6225880000000001", 6, null, true, "5", 5, TimeUnit.SECONDS);

            assertEquals(5, event.getInputLength());
            Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
            // The 16-byte key is expanded to 24 bytes by repeating its first 8 bytes, which is how
            // a two-key triple-DES key is used.
            des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(ISOUtils.hex2byte("00112233445566778899AABBCCDDEEFF0011223344556677"), "DESede"));
            // PIN field 0598765FFFFFFFFF xor account field 0000588000000000
            assertEquals("05982EDFFFFFFFFF", ISOUtils.hexString(des.doFinal(event.getEncryptedPin())));
        } finally {
            // Cleared even when an assertion fails, so the index-7 key never leaks into other
            // tests.
            System.clearProperty("newland.standin.key.7");
        }
    }
}
