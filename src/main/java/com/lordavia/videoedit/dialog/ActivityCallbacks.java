/*
 * Only groups the Callback interface; the class itself holds nothing.
 */
package com.lordavia.videoedit.dialog;

/**
 * Hooks a screen gives the dialogs and helpers around it.
 */
public class ActivityCallbacks {

    public interface Callback {
        void isAppInBackground();

        void showCommentDialogIfNeeded();
    }
}
