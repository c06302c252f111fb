/*
 * Shows four container formats in a dialog built from the dlg_ratio layout. Tapping a row saves
 * its position through PrefsHelper under the format key, then reports that position and the format
 * name to the host activity. The host activity must implement OnFormatSelectedListener, because it
 * is cast to that interface while the dialog is created, before any tap.
 */
package com.lordavia.videoformatconversion.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lordavia.videoformatconversion.R;
import com.lordavia.videoformatconversion.adapter.FormatSelectAdapter;
import com.lordavia.videoformatconversion.constants.Constants;
import com.lordavia.videoformatconversion.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class FormatDialogFragment extends DialogFragment {
    public interface OnFormatSelectedListener {
        /**
         * id is the tapped list position and name is the matching entry of the format list.
         */
        void onFormatSelected(int id, String name);
    }

    private static final String TAG = "Dialog_Format";
    private List<String> formats;
    private ListView listView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dlg_ratio, null);
        listView = view.findViewById(R.id.list_radio);
        // The order of the entries fixes each index: tapping MP4 saves and reports 3.
        formats = new ArrayList<String>();
        formats.add("AVI");
        formats.add("MOV");
        formats.add("MKV");
        formats.add("MP4");
        FormatSelectAdapter adapter = new FormatSelectAdapter(getActivity(), formats);
        listView.setAdapter(adapter);
        /** 写法1 强转 */
        final OnFormatSelectedListener listener = (OnFormatSelectedListener)getActivity();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG , "onItemClick: " + position );
                // 存储到SP
                PrefsHelper.putInt(Constants.KEY_FORMAT_POSITION, position);
                // formats.get(position) returns the name that was tapped only while the adapter
                // shows this same list in this same order.
                listener.onFormatSelected(position ,  formats.get(position));
            }
        });
        builder.setView(view);
        return  builder.create();
    }
}
