/*
 * Declares typed key-value storage for string, int, long, float and boolean values. Each type has
 * one getter that takes a default value and one that takes only the key (getString, getIntValue,
 * getLongValue, getFloatValue, getBooleanValue), and contains tests for a key.
 */
package com.cyledex.wallf.service;

public interface PreferenceStore {

    String getString(final String key);

    void clear();

    void putFloat(final String key, final float value);

    void putInt(final String key, final int value);

    void putLong(final String key, final long value);

    void putString(final String key, final String value);

    void putBoolean(final String key, final boolean value);

    float getFloat(final String key, final float defaultValue);

    int getInt(final String key, final int defaultValue);

    long getLong(final String key, final long defaultValue);

    String getStringWithDefault(final String key, final String defaultValue);

    boolean contains(final String key);

    boolean getBoolean(final String key, final boolean defaultValue);

    int getIntValue(final String key);

    long getLongValue(final String key);

    float getFloatValue(final String key);

    boolean getBooleanValue(final String key);


}
