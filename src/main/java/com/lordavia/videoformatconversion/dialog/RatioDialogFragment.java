/*
 * Shows four output resolutions in a dialog built from the dlg_ratio layout. Tapping a row saves
 * its position through PrefsHelper under the ratio key, then reports that position and the
 * resolution label to the host activity. The host activity must implement OnRatioSelectedListener,
 * because it is cast to that interface while the dialog is created, before any tap.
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
import com.lordavia.videoformatconversion.adapter.RatioSelectAdapter;
import com.lordavia.videoformatconversion.constants.Constants;
import com.lordavia.videoformatconversion.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class RatioDialogFragment extends DialogFragment {
    public interface OnRatioSelectedListener {
        /**
         * id is the tapped list position and name is the matching entry of the resolution list.
         */
        void onRatioSelected(int id, String name);
    }

    private static final String TAG = "Dialog_Ratio";
    private List<String> ratios;
    private ListView  listView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dlg_ratio, null);
        listView = view.findViewById(R.id.list_radio);
        // Index 0 is 1080P, so tapping 480P saves and reports 2.
        ratios = new ArrayList<String>();
        // 默认
        ratios.add("1080P");
        ratios.add("720P");
        ratios.add("480P");
        ratios.add("320P");
        RatioSelectAdapter adapter = new RatioSelectAdapter(getActivity(), ratios);
        listView.setAdapter(adapter);
        // 写法1 强转
        final OnRatioSelectedListener listener = (OnRatioSelectedListener)getActivity();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG , "onItemClick: " + position );
                // 存储到SP
                PrefsHelper.putInt(Constants.KEY_RATIO_POSITION , position );
                // ratios.get(position) returns the label that was tapped only while the adapter
                // shows this same list in this same order.
                listener.onRatioSelected(position , ratios.get(position));
            }
        });
        builder.setView(view);
        return  builder.create();
    }
}
