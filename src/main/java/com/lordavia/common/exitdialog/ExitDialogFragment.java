/*
 * Shows a bottom-anchored exit dialog that either asks the user to rate the app or offers a plain
 * exit, which can carry an ad. onCreateView picks one of two layouts. It checks the
 * KEY_IS_COMMENTED flag in the PRE_DEFAULT preferences, which MarketUtils.rateApp sets, together
 * with MyApp.shouldSkipRating(). In both layouts the exit button dismisses the dialog and finishes
 * the host activity, while the rate button only dismisses it. onStart then stretches the dialog
 * window across the bottom of the screen, and getTheme supplies its style.
 */
package com.lordavia.common.exitdialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lordavia.ad.AdBinder;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.common.LogUtils;
import com.lordavia.common.MyApp;
import com.lordavia.common.util.MarketUtils;
import com.lordavia.shortvideoeditor.cn.R;

public class ExitDialogFragment extends DialogFragment {
    LinearLayout adContainer;
    private boolean dismissed = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_bottom_exit, container, false);
        Button mBtSure = v.findViewById(R.id.btn_sure);
        Button mBtCancel = v.findViewById(R.id.btn_cancel);
        adContainer = v.findViewById(R.id.lvAds);

        // PRE_DEFAULT is the same preferences file that MarketUtils.rateApp writes
        // KEY_IS_COMMENTED into, so tapping rate once switches every later dialog to the exit-only
        // branch.
        SharedPreferences settings = getActivity().getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);

        boolean isCommented = settings.getBoolean("KEY_IS_COMMENTED", false);

        LogUtils.d(settings.getBoolean("KEY_IS_COMMENTED",false)+"----"+MyApp.shouldSkipRating());
        // Rating branch: used only while the app is not marked as rated and rating is not skipped,
        // and the ad container is hidden in it.
        if (!isCommented && !MyApp.shouldSkipRating()) {
            mBtSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到Google商店
                    MarketUtils.rateApp(getActivity());
                    // Only the dialog is closed here, so the activity keeps running behind the
                    // store page.
                    dismiss();
                }
            });
            mBtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Declining to rate still exits: the dialog closes first and then the host
                    // activity is finished.
                    getActivity().finish();
                }
            });
            adContainer.setVisibility(View.GONE);
        } else {
            mBtSure.setVisibility(View.GONE);
            mBtCancel.setText(R.string.sure_exit_app);
            mBtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    getActivity().finish();
                }
            });
            ViewGroup promptLayout = v.findViewById(R.id.rate_prompt_layout);
            promptLayout.setVisibility(View.GONE);

            // The exit_menu ad strategy decides whether the prompt layout is shown again as an ad
            // slot; a null strategy or one whose isShow() is false keeps it hidden.
            AdStrategy mAdStrategy = AdManager.getInstance().getAdStrategy("exit_menu");
            if (mAdStrategy == null || !mAdStrategy.isShow()) {
                promptLayout.setVisibility(View.GONE);
            } else {
                promptLayout.setVisibility(View.VISIBLE);
                // Binding happens only after the layout is made visible, using the strategy
                // fetched above.
                AdBinder.of(mAdStrategy).bindTo(promptLayout);
            }
        }
        return v;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        this.dismissed = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        // getDialog() returns null when the fragment is not shown as a dialog, so the window is
        // only adjusted when a dialog exists.
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // Full width and content height, together with the bottom gravity above, make the
            // dialog sit as a sheet along the bottom edge.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getTheme() {
        // DialogFragment applies this style when it builds the dialog.
        return R.style.ActionSheetDialogStyle;
    }
}
