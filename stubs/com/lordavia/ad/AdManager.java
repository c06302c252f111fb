/*
 * Stand-in for the maker's ad SDK (not rebuilt here): no ad strategy is configured, so every
 * slot asks and gets none, and the callers hide it.
 */
package com.lordavia.ad;

import com.lordavia.ad.strategy.AdStrategy;

public class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /** The strategy of an ad slot; none is configured, so always null. */
    public AdStrategy getStrategy(String slot) {
        return null;
    }

    public AdStrategy getAdStrategy(String slot) {
        return getStrategy(slot);
    }
}
