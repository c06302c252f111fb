/*
 * Stand-in for the maker's ad SDK (not rebuilt here): an ad slot's strategy. No slot is
 * configured to show.
 */
package com.lordavia.ad.strategy;

public class AdStrategy {

    public boolean isShow() {
        return false;
    }
}
