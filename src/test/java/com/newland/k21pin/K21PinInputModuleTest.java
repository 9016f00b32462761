/*
 * Drives a K21PinInputModule on the device that StandInRule connects. PIN entry is started with a
 * 24-byte working key, and the test checks that no result arrives before a PIN is keyed. It then
 * keys a PIN through the card file and decrypts the reported block with the same key to check its
 * contents.
 */
package com.newland.k21pin;

import com.newland.me.driver.Listener;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * PIN entry through the secure-processor PIN module over the K21 link to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class K21PinInputModuleTest {

    @Rule
    public StandInRule link = new StandInRule();

    @Test
    public void pinEntryWaitsForTheKeyedPinAndReportsItsBlock() throws Exception {
        K21PinInputModule pin = new K21PinInputModule((DeviceContext) link.manager.getDevice(),
                RuntimeEnvironment.getApplication());
        byte[] key = ISOUtils.hex2byte("00112233445566778899AABBCCDDEEFF0011223344556677");
        List<PinInputEvent> events = new ArrayList<PinInputEvent>();

        // The account number given here becomes the account field of the block. The listener puts
        // the single result event into events.
        pin.startStandardPinInput(new WorkingKey(2, key), KeyManageType.MKSK, AccountInputType.USE_ACCOUNT,
                "4761739001010010", 12, null, true, "prompt", 5, TimeUnit.SECONDS, new Listener<PinInputEvent>(events));
        // Nothing has been keyed yet, so after 300 ms the list must still be empty. Entry has to
        // wait for input rather than answer at once.
        Thread.sleep(300);
        assertTrue(events.isEmpty());
        // Writing pin=987654 to the card file is how keyed digits reach the device.
        link.writeCard("pin=987654");
        Listener.await(events, 1);

        assertTrue(events.get(0).isSuccess());
        // Six digits were keyed, so the length is 6, and the PIN field below starts with 06.
        assertEquals(6, events.get(0).getInputLength());
        // Decrypting with the very 24 bytes handed to WorkingKey must give the clear block, so the
        // block is encrypted under that key as given.
        Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
        des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
        // PIN field 06987654FFFFFFFF xor account field 0000173900101001
        assertEquals("0698616DFFEFEFFE", ISOUtils.hexString(des.doFinal(events.get(0).getEncryptedPin())));
    }
}
