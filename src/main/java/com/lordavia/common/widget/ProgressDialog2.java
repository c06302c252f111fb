/*
 * A progress dialog built from ad_progress_layout, with a message that becomes visible once set
 * and an ad container that is emptied each time the dialog is shown.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavia.shortvideoeditor.cn.R;

public class ProgressDialog2 extends Dialog {

    private TextView messageView;
    private LinearLayout adContainer;


    public ProgressDialog2(Context context) {
        this(context, R.style.default_dialog);
    }

    public ProgressDialog2(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.ad_progress_layout);
        // The message id comes from the ad library's R class rather than this app's.
        messageView = findViewById(com.lordavia.ad.R.id.message);
        adContainer= findViewById(R.id.lvAds);
    }

    public void setMessage(CharSequence msg) {
        messageView.setText(msg);
        messageView.setVisibility(View.VISIBLE);
    }

    public void setMessage(@StringRes int resId) {
        messageView.setText(resId);
        messageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void show() {
        super.show();
        // Clearing after super.show() removes any views placed in the container earlier, so every
        // showing starts with it empty.
        adContainer.removeAllViews();
    }

}
