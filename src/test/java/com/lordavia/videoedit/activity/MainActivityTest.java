/*
 * Walks the main screen's entry points against Robolectric's queue of started activities: the
 * splash hand-off, the three buttons, the picker's result and the exit sheet shown on back. Pick
 * results are fed back with receiveResult. The exit sheet is found by its fragment tag once the
 * main looper has run its commit. The rating is kept in shared preferences, so the three rounds of
 * the back test depend on their order.
 */
package com.lordavia.videoedit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.lordavia.common.act.SplashActivity;
import com.lordavia.common.exitdialog.ExitDialogFragment;
import com.lordavia.shortvideoeditor.cn.R;
import com.lordavia.videoformatconversion.VideoListActivity;
import com.lordavia.videoformatconversion.VideoSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherOpensMainScreenAndResumeSplashOnlyCloses() {
        // The manifest's launcher is SplashActivity. On a normal launch it starts MainActivity and
        // finishes itself.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // With this action the splash only closes, so nothing is queued after it.
        Intent resume = new Intent(app, SplashActivity.class).setAction("MVT_ACTION_RESUME_SPLASH_SHOW");
        assertTrue(Robolectric.buildActivity(SplashActivity.class, resume).setup().get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void entriesOpenThePickerAndMyMovies() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_edit_video).performClick();
        // Both editing entries open the picker for a result, while My movies starts its list
        // without one.
        assertOpens(VideoSelectActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        main.findViewById(R.id.btn_video_to_audio).performClick();
        assertOpens(VideoSelectActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        main.findViewById(R.id.btn_my_movies).performClick();
        assertOpens(VideoListActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /**
     * Resolves through the package manager, so explicit and implicit intents are checked alike.
     * When no activity matches, the result is null and the test fails.
     */
    private void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    @Test
    public void backShowsExitSheet() {
        MainActivity main = openExitSheet();
        // Cancel on a first sheet exits the app.
        exitButton(main, R.id.btn_cancel).performClick();
        assertTrue(main.isFinishing());

        main = openExitSheet();
        // OK stores the rating in the PRE_DEFAULT preferences and opens the store's web page, and
        // the main screen stays open.
        exitButton(main, R.id.btn_sure).performClick();
        assertFalse(main.isFinishing());
        assertTrue(app.getSharedPreferences("PRE_DEFAULT", 0).getBoolean("KEY_IS_COMMENTED", false));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());

        // Once rated, the sheet only offers to exit.
        main = openExitSheet();
        assertEquals(View.GONE, exitButton(main, R.id.btn_sure).getVisibility());
        Button exit = exitButton(main, R.id.btn_cancel);
        assertEquals(app.getString(R.string.sure_exit_app), exit.getText().toString());
        exit.performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void pickedVideoOpensTheEditorOrTheConverterOnIt() {
        assertPickOpens(R.id.btn_edit_video, VideoEditActivity.class);
        assertPickOpens(R.id.btn_video_to_audio, VideoToAudioActivity.class);
    }

    /**
     * receiveResult needs the very intent that was started, since the shadow finds the request
     * code through it. The content Uri is never read, only passed on to the next screen.
     */
    private void assertPickOpens(int entry, Class<?> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(entry).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        Uri video = Uri.parse("content://media/external/video/media/5");
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(video));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertOpens(screen, open);
        assertEquals(video, open.getData());
    }

    /**
     * onBackPressed commits the sheet's fragment transaction, which runs only when the main looper
     * is drained.
     */
    private MainActivity openExitSheet() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private Button exitButton(MainActivity main, int id) {
        // The sheet is kept in the framework fragment manager under the tag exit, and its buttons
        // live in its dialog's window.
        ExitDialogFragment sheet = (ExitDialogFragment) main.getFragmentManager().findFragmentByTag("exit");
        return (Button) sheet.getDialog().findViewById(id);
    }
}
