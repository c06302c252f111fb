/*
 * A dialog with a title, a message and up to two buttons, built on dialog_tip_layout. The dialog
 * itself listens to both buttons. The button setters store the caller's listener and show the
 * button, and onClick dismisses before calling the matching listener. The title and message
 * setters change only the text, so those views keep the visibility the layout gives them.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.shortvideoeditor.cn.R;

public class TipDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private TextView messageView;
    private Button okButton;
    private Button cancelButton;
    private ImageView iconView;

    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;

    public TipDialog(Context context) {
        this(context, R.style.default_dialog);
    }

    public TipDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        // Views are looked up only after setContentView has inflated the layout they belong to.
        setContentView(R.layout.dialog_tip_layout);
        titleView = findViewById(R.id.tvTitle);
        messageView = findViewById(R.id.tvMessage);
        okButton = findViewById(R.id.butOK);
        cancelButton = findViewById(R.id.butCancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void setTitle(@StringRes int resId) {
        titleView.setText(resId);
    }

    public void setMessage(@StringRes int resId) {
        messageView.setText(resId);
    }

    @Override
    public void setTitle(CharSequence text) {
        titleView.setText(text);
    }

    public void setMessage(CharSequence text) {
        messageView.setText(text);
    }

    public void setOkButton(@StringRes int resId, View.OnClickListener listener) {
        okButton.setText(resId);
        // Setting a button makes it visible; a button never set keeps whatever visibility the
        // layout gives it.
        okButton.setVisibility(View.VISIBLE);
        // A later call replaces the listener; passing null still leaves the button dismissing the
        // dialog.
        this.okListener = listener;

    }

    public void setOkButton(CharSequence text, View.OnClickListener listener) {
        okButton.setText(text);
        okButton.setVisibility(View.VISIBLE);
        this.okListener = listener;
    }

    public void setCancelButton(@StringRes int resId, View.OnClickListener listener) {
        cancelButton.setText(resId);
        cancelButton.setVisibility(View.VISIBLE);
        this.cancelListener = listener;
    }

    public void setCancelButton(CharSequence text, View.OnClickListener listener) {
        cancelButton.setText(text);
        cancelButton.setVisibility(View.VISIBLE);
        this.cancelListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.butOK) {
            // dismiss comes first, and the listener then receives the clicked button view.
            dismiss();
            if (okListener != null) {
                okListener.onClick(view);
            }
        } else if (view.getId() == R.id.butCancel) {
            dismiss();
            if (cancelListener != null) {
                cancelListener.onClick(view);
            }
        }
    }
}
