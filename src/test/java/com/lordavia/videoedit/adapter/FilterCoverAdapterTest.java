/*
 * Drives FilterCoverAdapter inside a horizontal RecyclerView under Robolectric and checks what it
 * binds and what it reports. Every filter from CameraFilters.getFilters() must become one child
 * showing that filter's name. A tap must reach the OnItemSelectListener with a position, a type
 * and a background flag. Between taps the adapter's selected position and selected flag are
 * changed, and each change is followed by notifyDataSetChanged and a new layout pass, so the
 * clicks land on rebound rows.
 */
package com.lordavia.videoedit.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lordavia.shortvideoeditor.cn.R;
import com.lordavia.videoformatconversion.util.CameraFilters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterCoverAdapterTest {

    @Test
    public void bindsOneCoverPerFilterAndReportsTaps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        FilterCoverAdapter adapter = new FilterCoverAdapter(activity);
        // Keeps the last position, type and flag (1 for true), so each tap can be compared as one
        // array.
        final int[] reported = new int[3];
        adapter.setOnItemSelectListener(new FilterCoverAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position, int type, boolean backgroundSelected) {
                reported[0] = position;
                reported[1] = type;
                reported[2] = backgroundSelected ? 1 : 0;
            }
        });
        list.setAdapter(adapter);
        layOut(list);

        CameraFilters.CameraFilter[] filters = CameraFilters.getFilters();
        // This holds only because layOut gives the list 5000 px of width, wide enough for every
        // cover to be laid out as a child.
        assertEquals(filters.length, list.getChildCount());
        for (int i = 0; i < filters.length; i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_filter_name);
            assertEquals(activity.getString(filters[i].nameRes), name.getText().toString());
        }
        list.getChildAt(3).performClick();
        // A tap on the fourth cover reports position 3 and type 3, with the flag off while no
        // position has been selected.
        assertArrayEquals(new int[]{3, 3, 0}, reported);

        // The chosen cover is highlighted until the selected flag is set.
        adapter.setSelectedPosition(3);
        adapter.notifyDataSetChanged();
        layOut(list);
        list.getChildAt(3).performClick();
        assertArrayEquals(new int[]{3, 3, 1}, reported);
        adapter.setSelected(true);
        adapter.notifyDataSetChanged();
        layOut(list);
        list.getChildAt(3).performClick();
        assertArrayEquals(new int[]{3, 3, 0}, reported);
    }

    private static void layOut(View view) {
        // The list is measured and laid out by hand because no window attaches it, and a
        // RecyclerView that is never laid out has no children to click.
        view.measure(View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 5000, 300);
    }
}
