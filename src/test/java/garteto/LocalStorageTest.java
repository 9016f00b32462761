/*
 * Checks that a value put through one LocalStorage instance is read back by a later instance on
 * the same application context, and that a second put on the same key replaces the first.
 */
package garteto;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {
    @Test
    public void keepsValueAcrossInstances() {
        Context context = RuntimeEnvironment.getApplication();
        new LocalStorage(context).prefs.putValue("TERMINAL", "T1");
        new LocalStorage(context).prefs.putValue("TERMINAL", "T2");
        assertEquals("T2", new LocalStorage(context).prefs.getValue("TERMINAL"));
    }
}
