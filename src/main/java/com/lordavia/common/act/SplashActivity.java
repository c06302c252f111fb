/*
 * Launcher screen that forwards to MainActivity and finishes at once, so it never stays in the
 * back stack. When it is started with the resume action, it skips the forward and only finishes.
 */
package com.lordavia.common.act;

import android.content.Intent;
import android.os.Bundle;

import com.lordavia.videoedit.activity.MainActivity;

/**
 * The launcher: opens the main screen and closes. Opened again on a resume (action
 * MVT_ACTION_RESUME_SPLASH_SHOW) it only closes.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the resume action skips the forward; a null action, as on a normal launch, opens
        // the main screen.
        if (!"MVT_ACTION_RESUME_SPLASH_SHOW".equals(getIntent().getAction())) {
            startActivity(new Intent(this, MainActivity.class));
        }
        // Runs in both cases, so back from the main screen does not return here.
        finish();
    }
}
