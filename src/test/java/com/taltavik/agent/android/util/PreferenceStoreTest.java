/*
 * Checks PreferenceStore on a fresh Robolectric app: the cid starts empty, values written through
 * setCid, putLong and putBoolean read back, and after remove the boolean falls back to the
 * caller's default.
 */
package com.taltavik.agent.android.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Test
    public void keepsAndReturnsValues() {
        PreferenceStore store = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        // With nothing saved yet, the cid comes back as an empty string, not null.
        assertEquals("", store.getCid());
        store.setCid("cid-1");
        store.putLong(PreferenceStore.KEY_STRATEGY_FREQUENCY, 30L);
        store.putBoolean(PreferenceStore.KEY_STOP, true);
        assertEquals("cid-1", store.getCid());
        assertEquals(30L, (long) store.getLong(PreferenceStore.KEY_STRATEGY_FREQUENCY, 0));
        assertEquals(true, store.getBoolean(PreferenceStore.KEY_STOP, false));
        store.remove(PreferenceStore.KEY_STOP);
        assertEquals(false, store.getBoolean(PreferenceStore.KEY_STOP, false));
    }
}
