/*
 * A themed dialog with a title, an optional star image and up to two buttons whose clicks are
 * routed through this class. The constructor inflates dialog_default_layout and makes the dialog
 * itself the click listener of both buttons. The setters therefore only change text and visibility
 * and store the caller's listener. onClick dismisses first and then calls the stored listener, if
 * any, with the clicked button.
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

public class DefaultDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private Button okButton;
    private Button cancelButton;
    private ImageView starImage;

    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;

    public DefaultDialog(Context context) {
        // Uses the default_dialog style when no theme is given.
        this(context, R.style.default_dialog);
    }

    public DefaultDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        // setContentView has to come before the findViewById calls, which search the inflated
        // layout.
        setContentView(R.layout.dialog_default_layout);
        titleView = findViewById(R.id.tvTitle);
        okButton = findViewById(R.id.butOK);
        cancelButton = findViewById(R.id.butCancel);
        starImage=findViewById(R.id.dlgIvFiveStar);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void setTitle(@StringRes int resId) {
        // Dialog's own title is bypassed: the text goes into the layout's title view, which is
        // then made visible.
        titleView.setText(resId);
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence text) {
        titleView.setText(text);
        titleView.setVisibility(View.VISIBLE);
    }
    public void showFiveStar(){
        // The star image is only ever shown; no method here hides it again.
        starImage.setVisibility(View.VISIBLE);
    }
    public void setOkButton(@StringRes int resId, View.OnClickListener listener) {
        okButton.setText(resId);
        okButton.setVisibility(View.VISIBLE);
        // A later call replaces the listener; passing null still leaves the button able to dismiss
        // the dialog.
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
            // dismiss runs before the listener, so the listener is called with this dialog already
            // closing.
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
