/*
 * Stand-in for the maker's core library (not rebuilt here): a plain AppCompatActivity with the
 * hook its subclasses override. The stand-in shows no splash ad, so nothing calls the hook.
 */
package com.lordavia.core.component;

import android.support.v7.app.AppCompatActivity;

public class AdBaseActivity extends AppCompatActivity {

    /** Called by the core library when the app comes back and a splash ad is due. */
    protected void onResumeSplash() {
    }
}
