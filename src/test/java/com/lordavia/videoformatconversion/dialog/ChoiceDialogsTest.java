/*
 * Robolectric tests of the format and ratio choice dialogs. Both are hosted in an activity that
 * implements both selection listeners and records the last pick as "id name". pick shows a dialog
 * and clicks one row. The tests then check the position stored in PrefsHelper and the text the
 * host received. Through iconOf on a new dialog, they also check that only the stored row shows
 * the pressed radio drawable.
 */
package com.lordavia.videoformatconversion.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lordavia.videoformatconversion.R;
import com.lordavia.videoformatconversion.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChoiceDialogsTest {

    public static class Host extends FragmentActivity implements FormatDialogFragment.OnFormatSelectedListener,
            RatioDialogFragment.OnRatioSelectedListener {
        String chosen;

        @Override
        public void onFormatSelected(int id, String name) {
            chosen = id + " " + name;
        }

        @Override
        public void onRatioSelected(int id, String name) {
            chosen = id + " " + name;
        }
    }

    /**
     * setup drives the activity to the resumed state, so the dialog's fragment transaction can
     * commit.
     */
    private final Host host = Robolectric.buildActivity(Host.class).setup().get();

    @Test
    public void formatDialogStoresThePickTellsTheHostAndMarksItNextTime() {
        pick(new FormatDialogFragment(), 3);
        assertEquals(3, PrefsHelper.getInt("format_position"));
        // The id passed to the host equals the clicked position, and position 3 is named MP4.
        assertEquals("3 MP4", host.chosen);
        // A new dialog instance still marks row 3, so the pick lives in preferences rather than in
        // the dialog object.
        assertEquals(R.drawable.radio_press, iconOf(new FormatDialogFragment(), 3));
        assertEquals(R.drawable.radio_normal, iconOf(new FormatDialogFragment(), 0));
    }

    @Test
    public void ratioDialogStoresThePickAndTellsTheHost() {
        pick(new RatioDialogFragment(), 1);
        assertEquals(1, PrefsHelper.getInt("ratio_position"));
        assertEquals("1 720P", host.chosen);
        assertEquals(R.drawable.radio_press, iconOf(new RatioDialogFragment(), 1));
    }

    private void pick(DialogFragment dialog, int position) {
        ListView list = show(dialog);
        // The row view is built only to pass to the click; the position and the id handed to the
        // listener are both the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private int iconOf(DialogFragment dialog, int position) {
        ListView list = show(dialog);
        View row = list.getAdapter().getView(position, null, list);
        // getCreatedFromResId tells which drawable resource the row's icon was loaded from, so
        // pressed and normal radios can be told apart.
        return shadowOf(((ImageView) row.findViewById(R.id.dlg_img_item)).getDrawable()).getCreatedFromResId();
    }

    private ListView show(DialogFragment dialog) {
        dialog.show(host.getSupportFragmentManager(), null);
        // Idling the main looper runs the pending show transaction; before that, getDialog has
        // nothing to search.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) dialog.getDialog().findViewById(R.id.list_radio);
    }
}
