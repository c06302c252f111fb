/*
 * Builds a ProgressDialog2 with the composing message and gives the user no way to close it, so
 * only code can dismiss it.
 */
package com.lordavia.videoedit.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.lordavia.common.widget.ProgressDialog2;
import com.lordavia.shortvideoeditor.cn.R;

/**
 * The progress dialog shown while a file is being made. It cannot be cancelled: the screen
 * dismisses it when the work reports back.
 */
public class ComposingDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses and taps outside the dialog leave it open.
        setCancelable(false);
        ProgressDialog2 dialog = new ProgressDialog2(getActivity());
        dialog.setMessage(R.string.composing);
        return dialog;
    }
}
