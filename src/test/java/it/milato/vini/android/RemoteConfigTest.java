/*
 * Checks the remote configuration kept in the default shared preferences. The first test waits for
 * the fetch that the application starts by itself. The second writes the saved entry and its
 * last-saved marker by hand and calls the clean-up directly.
 */
package it.milato.vini.android;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;

import it.milato.vini.android.remoteConfig.RemoteConfigManager;
import it.milato.vini.android.ui.application.ViniApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 2: the remote config is fetched at start, saved, and returned; a stale one is dropped.
 */
public class RemoteConfigTest extends AppTest {

    @Test
    public void configFetchedAtStartIsSavedAndReturned() throws Exception {
        final ViniApplication app = ViniApplication.getInstance();
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // The saved entry is the sign that the fetch finished; the test then reads the value
        // through both entry points.
        assertTrue(loop(() -> preferences.contains(RemoteConfigManager.REMOTE_CONFIG), 20000));

        assertEquals("webtrekk-id", RemoteConfigManager.getRemoteConfigItem(app).getWebtrekkId());
        assertEquals("webtrekk-id", app.getRemoteConfigItem().getWebtrekkId());
        assertFalse(RemoteConfigManager.checkIfLastSavedIsToRemove(app));
    }

    @Test
    public void staleConfigIsDroppedAndAFreshOneKept() {
        ViniApplication app = ViniApplication.getInstance();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

        // 183 is written as the last-saved marker, and the clean-up then treats the entry as stale
        // and removes it.
        preferences.edit().putString(RemoteConfigManager.REMOTE_CONFIG, "{}")
                .putInt(RemoteConfigManager.REMOTE_CONFIG_LAST_SAVED, 183).commit();
        RemoteConfigManager.deleteRemoteConfigIfNeeded(app);
        assertFalse(preferences.contains(RemoteConfigManager.REMOTE_CONFIG));

        // Saving the marker anew makes the next entry count as fresh, so it survives the same
        // clean-up call.
        RemoteConfigManager.saveLastSavedRemoteConfig(app);
        preferences.edit().putString(RemoteConfigManager.REMOTE_CONFIG, "{}").commit();
        RemoteConfigManager.deleteRemoteConfigIfNeeded(app);
        assertTrue(preferences.contains(RemoteConfigManager.REMOTE_CONFIG));
    }
}
