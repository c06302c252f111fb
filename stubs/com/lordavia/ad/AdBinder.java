/*
 * Stand-in for the maker's ad SDK (not rebuilt here): binds a slot's strategy to a container
 * through an AdController, which shows no ad.
 */
package com.lordavia.ad;

import android.view.ViewGroup;

import com.lordavia.ad.strategy.AdStrategy;

public class AdBinder {

    private final AdStrategy strategy;

    private AdBinder(AdStrategy strategy) {
        this.strategy = strategy;
    }

    public static AdController create(AdStrategy strategy) {
        return new AdController();
    }

    public static AdBinder with(AdStrategy strategy) {
        return new AdBinder(strategy);
    }

    public static AdBinder of(AdStrategy strategy) {
        return with(strategy);
    }

    public void into(ViewGroup container) {
        create(strategy).attach(container);
    }

    public void bindTo(ViewGroup container) {
        into(container);
    }
}
