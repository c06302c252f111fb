/*
 * Checks that AdAdapter treats a plain item as normal data and places a View item inside the
 * layout of the holder bound to it.
 */
package com.lordavia.common.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdAdapterTest {

    @Test
    public void bindsDataItemsAsDataAndAdViewsIntoTheAdLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View ad = new View(activity);
        AdAdapter<Object> adapter = new AdAdapter<>(activity, false);
        adapter.setItems(Arrays.<Object>asList("clip", ad));
        FrameLayout parent = new FrameLayout(activity);
        RecyclerView.ViewHolder holder = null;
        // Each position gets a holder of its own view type, as a RecyclerView would create it.
        // After the loop, holder is the one bound at position 1, which is the ad.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            holder = adapter.createViewHolder(parent, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
        }
        assertEquals(AdAdapter.TYPE_NORMAL, adapter.getItemViewType(0));
        // The ad view must now sit inside that holder's item view.
        assertSame(holder.itemView, ad.getParent());
    }
}
