/*
 * Checks a PreferencesService through its PreferenceStore interface: typed values read back as
 * written, a missing key yields the caller's default, and clear() empties the store.
 */
package com.cyledex.wallf.download2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.cyledex.wallf.service.PreferenceStore;
import com.cyledex.wallf.settings.ProxySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesServiceTest {

    @Test
    public void storesReadsAndClearsValues() {
        PreferenceStore store = new PreferencesService(RuntimeEnvironment.getApplication(), new ProxySettings());
        store.putString("name", "clip");
        store.putLong("size", 42L);
        assertEquals("clip", store.getString("name"));
        assertEquals(42L, store.getLongValue("size"));
        // "missing" was never written, so the default 7 comes back.
        assertEquals(7, store.getInt("missing", 7));

        store.clear();
        // After clear(), a string reads as null and contains is false for the long.
        assertNull(store.getString("name"));
        assertFalse(store.contains("size"));
    }
}
