/*
 * Builds and shows a single-choice AlertDialog with cancel and confirm buttons in one call.
 * checkedItem is the index selected at start. The three listeners receive item taps, the negative
 * button and the positive button, in that order.
 */
package com.lordavia.videoformatconversion.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {
    public static void showChoiceDialog(Context context, String title, CharSequence[] items, int checkedItem,
                                        DialogInterface.OnClickListener itemListener,
                                        String cancelText, DialogInterface.OnClickListener inListenerCancel,
                                        String doText, DialogInterface.OnClickListener inListenerDo) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(items, checkedItem, itemListener)
                .setNegativeButton(cancelText, inListenerCancel)
                .setPositiveButton(doText, inListenerDo)
                .show();
    }
}
