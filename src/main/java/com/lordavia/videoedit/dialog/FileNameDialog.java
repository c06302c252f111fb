/*
 * setFilePath or setDefaultName must be called before the dialog is shown, since onCreateDialog
 * splits that path into folder, name and extension. The name part goes into a single-line field.
 * OK joins the trimmed text with the old extension in the old folder and reports the absolute path
 * to the listener, while Cancel just closes the dialog.
 */
package com.lordavia.videoedit.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.lordavia.shortvideoeditor.cn.R;

import java.io.File;

/**
 * Edits the name of an output file. It shows the name without its extension; OK hands the path
 * with the new name, in the same folder and with the same extension, to the listener. An empty
 * name changes nothing.
 */
public class FileNameDialog extends DialogFragment {

    public interface OnFileNameListener {
        void onFileNameConfirmed(String filePath);
    }

    private String filePath;
    private OnFileNameListener listener;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /** Same as {@link #setFilePath}. */
    public void setDefaultName(String filePath) {
        setFilePath(filePath);
    }

    public void setOnFileNameListener(OnFileNameListener listener) {
        this.listener = listener;
    }

    /** Same as {@link #setOnFileNameListener}. */
    public void setListener(OnFileNameListener listener) {
        setOnFileNameListener(listener);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept final so the OK handler can build the new path from its parent folder.
        final File file = new File(filePath);
        String name = file.getName();
        // Because dot must be greater than 0, a leading dot stays part of the name: .hidden has no
        // extension, clip.mp4 splits into clip and .mp4, and a.tar.gz into a.tar and .gz.
        final int dot = name.lastIndexOf('.');
        final String extension = dot > 0 ? name.substring(dot) : "";
        final EditText nameText = new EditText(getActivity());
        // With an id set, the view system saves and restores the field's text when the dialog is
        // recreated.
        nameText.setId(R.id.et_file_name);
        nameText.setSingleLine(true);
        nameText.setText(dot > 0 ? name.substring(0, dot) : name);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.output_file_name)
                .setView(nameText)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A name made only of spaces is empty after trimming, and then nothing is
                        // reported.
                        String newName = nameText.getText().toString().trim();
                        if (!newName.isEmpty() && listener != null) {
                            // Example: /videos/clip.mp4 with the new text take2 gives
                            // /videos/take2.mp4.
                            listener.onFileNameConfirmed(new File(file.getParentFile(), newName + extension).getAbsolutePath());
                        }
                    }
                })
                .create();
    }
}
