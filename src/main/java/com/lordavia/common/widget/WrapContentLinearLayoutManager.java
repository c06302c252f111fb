/*
 * Named layout manager for the list screens that adds nothing to LinearLayoutManager. The
 * one-argument constructor gives a vertical, non-reversed layout.
 */
package com.lordavia.common.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The vertical list layout of the list screens.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        // The one-argument super constructor defaults to vertical orientation.
        super(context);
    }
}
