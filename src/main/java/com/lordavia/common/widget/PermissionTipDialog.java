/*
 * A dialog that cannot be cancelled by the back key or outside taps and sends the user to this
 * app's system settings page to grant permissions. The constructor fills two text views from HTML
 * string resources and makes the links in the title text tappable. OK opens the app details
 * settings and calls onOk, leaving the dialog shown. Cancel dismisses it and calls onCancel.
 * Without a listener set through setListener, the buttons still perform those actions.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.StyleRes;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lordavia.shortvideoeditor.cn.R;

public class PermissionTipDialog extends Dialog implements View.OnClickListener {

    private TextView readPhoneStateView;
    private Button okButton;
    private Button cancelButton;

    private PermissionTipListener listener;

    public void setListener(PermissionTipListener listener) {
        this.listener = listener;
    }

    public PermissionTipDialog(Context context) {
        this(context, R.style.default_dialog);
    }

    public PermissionTipDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_permission_tip);
        TextView applicationTitleView = findViewById(R.id.tip_request_permission);
        // Html.fromHtml turns markup in the string resource into styled text; the
        // LinkMovementMethod set below is what lets its links respond to taps.
        applicationTitleView.setText(Html.fromHtml(getContext().getString(R.string.tip_request_permission)));
        readPhoneStateView = findViewById(R.id.desc_read_phone_state);
        readPhoneStateView.setText(Html.fromHtml(getContext().getString(R.string.desc_read_phone_state)));
        applicationTitleView.setMovementMethod(LinkMovementMethod.getInstance());
        okButton = findViewById(R.id.butOK);
        cancelButton = findViewById(R.id.butCancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // With both flags off, the dialog closes only through the Cancel button or an explicit
        // dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setDescription(CharSequence desc) {
        // Replaces the HTML-formatted default description with whatever text the caller passes.
        readPhoneStateView.setText(desc);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.butOK) {
            // The dialog is not dismissed here, so it is still showing when the user returns from
            // settings.
            openAppSettings();
            if (listener != null) {
                listener.onOk();
            }
        } else if (view.getId() == R.id.butCancel) {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    //跳转到应用程序信息详情界面
    private void openAppSettings() {
        Intent localIntent = new Intent();
        // NEW_TASK lets startActivity run from the dialog's context even when that context is not
        // an Activity.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From GINGERBREAD on, the APPLICATION_DETAILS_SETTINGS action with a package: URI opens
        // this app's page; the older branch instead targets the settings app's InstalledAppDetails
        // activity by class name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getContext().getPackageName());
        }
        getContext().startActivity(localIntent);
    }

    public interface PermissionTipListener {
        void onOk();
        void onCancel();
    }

}
