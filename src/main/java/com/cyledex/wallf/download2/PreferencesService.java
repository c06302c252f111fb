/*
 * Persists and reads typed key-value settings in the application's default SharedPreferences
 * through the PreferenceStore interface, while running as a DownloadJob so a controller can start
 * it alongside other jobs. Each call fetches the default preferences again from the Application
 * held by the base class, and this class keeps no state of its own. Writes use commit, so each put
 * or clear blocks until the write finishes. The one-argument getters fall back to null, false or
 * zero for an absent key, while the two-argument getters return the caller's default.
 */
package com.cyledex.wallf.download2;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyledex.wallf.service.DownloadJob;
import com.cyledex.wallf.service.PreferenceStore;
import com.cyledex.wallf.settings.ProxySettings;

/**
 * Service backed by the default shared preferences
 */
public class PreferencesService extends DownloadJob implements
        PreferenceStore {

    /**
     * The Application and proxy settings go straight to DownloadJob; every preference call below
     * reaches the Application through getApplication.
     */
    public PreferencesService(Application application,
                              ProxySettings proxySettings) {
        super(application, proxySettings);
    }

    @Override
    public void onStart() {
        // Base start logic runs first, and then the job is marked completed in the same call,
        // because the preferences need no loading step.
        super.onStart();
        // nothing to start, ready at once
        setCompleted(true);
    }

    @Override
    public void putString(String key, String string) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(getApplication()).edit();
        editor.putString(key, string);
        // commit writes synchronously on the calling thread, so the value is stored when putString
        // returns; its boolean result is not checked.
        editor.commit();
    }

    @Override
    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(getApplication()).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    @Override
    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(getApplication()).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    @Override
    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(getApplication()).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    @Override
    public void putFloat(String key, float value) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(getApplication()).edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    @Override
    public String getString(String key) {
        // Returns null for a missing key; a key stored under a different type makes
        // SharedPreferences throw ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(getApplication())
                .getString(key, null);
    }

    @Override
    public boolean getBooleanValue(String key) {

        return PreferenceManager.getDefaultSharedPreferences(getApplication())
                .getBoolean(key, false);
    }

    @Override
    public int getIntValue(String key) {
        // An absent key reads as 0, which cannot be told apart from a stored 0; use contains or
        // getInt with a default to distinguish them.
        return PreferenceManager.getDefaultSharedPreferences(getApplication())
                .getInt(key, 0);

    }

    @Override
    public long getLongValue(String key) {
        return PreferenceManager.getDefaultSharedPreferences(getApplication())
                .getLong(key, 0);
    }

    @Override
    public float getFloatValue(String key) {

        return PreferenceManager.getDefaultSharedPreferences(getApplication())
                .getFloat(key, 0);
    }

    @Override
    public String getStringWithDefault(String key, String defaultString) {
        // Same lookup with a fallback chosen by the caller, e.g. getStringWithDefault("k", "x")
        // returns "x" only when "k" has never been stored.
        return PreferenceManager.getDefaultSharedPreferences(getApplication())
                .getString(key, defaultString);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultBoolean) {
        return PreferenceManager.getDefaultSharedPreferences(getApplication())
                .getBoolean(key, defaultBoolean);
    }

    @Override
    public int getInt(String key, int defaultInt) {
        return PreferenceManager.getDefaultSharedPreferences(getApplication())
                .getInt(key, defaultInt);
    }

    @Override
    public long getLong(String key, long defaultLong) {
        return PreferenceManager.getDefaultSharedPreferences(getApplication())
                .getLong(key, defaultLong);
    }

    @Override
    public float getFloat(String key, float defaultFloat) {
        return PreferenceManager.getDefaultSharedPreferences(getApplication())
                .getFloat(key, defaultFloat);
    }

    @Override
    public boolean contains(String key) {
        return PreferenceManager.getDefaultSharedPreferences(getApplication())
                .contains(key);
    }

    @Override
    public void clear() {
        // Removes every key in the default preferences file, not only the keys written through
        // this class, and commits synchronously.
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(getApplication()).edit();
        editor.clear();
        editor.commit();
    }

}
