/*
 * Stand-in for the maker's core library (not rebuilt here): its configuration holds an empty ad
 * configuration.
 */
package com.lordavia.core.config;

import android.os.Bundle;

public class CoreConfig {

    private static final CoreConfig INSTANCE = new CoreConfig();

    private final Bundle adConfig = new Bundle();

    public static CoreConfig getInstance() {
        return INSTANCE;
    }

    public Bundle getAdConfig() {
        return adConfig;
    }
}
