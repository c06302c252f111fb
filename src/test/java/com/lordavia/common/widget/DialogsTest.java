/*
 * Checks both dialog classes the same way. The setters must put their values on screen, and both
 * resource ids and plain strings are accepted. A button click must call its listener and dismiss
 * the dialog. clicks gets one label per listener call, so the final string shows the order in
 * which the listeners ran.
 */
package com.lordavia.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lordavia.shortvideoeditor.cn.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * A new test instance per test gives each test its own activity and an empty click list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> clicks = new ArrayList<>();

    @Test
    public void defaultDialogShowsWhatIsSetAndCallsItsListeners() {
        DefaultDialog dialog = new DefaultDialog(activity);
        // The title view stays hidden until a title is set.
        assertEquals(View.GONE, dialog.findViewById(R.id.tvTitle).getVisibility());
        dialog.setTitle("Rate?");
        dialog.setOkButton(R.string.goto_now, v -> clicks.add("ok"));
        dialog.setCancelButton("Later", v -> clicks.add("cancel"));
        dialog.show();

        assertShown(dialog.findViewById(R.id.tvTitle), "Rate?");
        assertShown(dialog.findViewById(R.id.butOK), activity.getString(R.string.goto_now));
        assertShown(dialog.findViewById(R.id.butCancel), "Later");
        dialog.findViewById(R.id.butOK).performClick();
        assertFalse(dialog.isShowing());
        // The dialog is shown again after the dismiss so the second button is clicked on a visible
        // dialog.
        dialog.show();
        dialog.findViewById(R.id.butCancel).performClick();
        assertEquals("[ok, cancel]", clicks.toString());
    }

    @Test
    public void tipDialogShowsWhatIsSetAndCallsItsListeners() {
        TipDialog dialog = new TipDialog(activity);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Saved");
        dialog.setOkButton("OK", v -> clicks.add("ok"));
        dialog.setCancelButton(R.string.cancel, v -> clicks.add("cancel"));
        dialog.show();

        assertShown(dialog.findViewById(R.id.tvTitle), activity.getString(R.string.app_name));
        assertShown(dialog.findViewById(R.id.tvMessage), "Saved");
        assertShown(dialog.findViewById(R.id.butCancel), activity.getString(R.string.cancel));
        // Cancel must dismiss the dialog just as OK does.
        dialog.findViewById(R.id.butCancel).performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.findViewById(R.id.butOK).performClick();
        assertEquals("[cancel, ok]", clicks.toString());
    }

    /**
     * isShown() needs the view and all its ancestors visible and attached to a window, so a hidden
     * title or an unshown dialog fails here before the text is compared.
     */
    private static void assertShown(View view, String text) {
        assertTrue(view.isShown());
        assertEquals(text, ((TextView) view).getText().toString());
    }
}
