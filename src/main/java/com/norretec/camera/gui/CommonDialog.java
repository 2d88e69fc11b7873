/*
 * Builds a themed dialog from the common layout and sends clicks on its three buttons through one
 * shared listener to the OnCallback given at construction. The setters change the title, the body
 * text and the cancel and middle captions. The middle button is made visible only through
 * SetMidText.
 */
package com.norretec.camera.gui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norretec.camera.R;

/**
 * A dialog with a title, a text and OK, cancel and middle buttons. Each button calls the matching
 * callback and dismisses the dialog. The middle button shows once SetMidText gives it a text.
 */
public class CommonDialog extends Dialog {

    /**
     * Gets one call per click, and the clicked button's id alone decides which method runs.
     */
    public interface OnCallback {
        void OkcallBack();
        void CancelcallBack();
        void MidcallBack();
    }

    private TextView mTitle;
    private TextView mText;
    private Button mCancel;
    private Button mMid;

    public CommonDialog(Context context, int theme, final OnCallback callback) {
        super(context, theme);
        setContentView(R.layout.dialog_common);
        mTitle = findViewById(R.id.tv_dialog_title);
        mText = findViewById(R.id.tv_dialog_text);
        mCancel = findViewById(R.id.btn_dialog_cancel);
        mMid = findViewById(R.id.btn_dialog_mid);

        // One listener switches on the view id, and an id it doesn't match still dismisses the
        // dialog. Every click therefore closes the dialog after at most one callback.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_dialog_ok:
                        callback.OkcallBack();
                        break;
                    case R.id.btn_dialog_cancel:
                        callback.CancelcallBack();
                        break;
                    case R.id.btn_dialog_mid:
                        callback.MidcallBack();
                        break;
                    default:
                        break;
                }
                // Dismissal comes after the callback, so the callback runs while the dialog is
                // still showing.
                dismiss();
            }
        };
        // Nothing here changes the OK button later, so it has no field and is looked up only to
        // attach the listener.
        findViewById(R.id.btn_dialog_ok).setOnClickListener(listener);
        mCancel.setOnClickListener(listener);
        mMid.setOnClickListener(listener);
    }

    public void SetTitle(String title) {
        mTitle.setText(title);
    }

    public void SetText(String text) {
        mText.setText(text);
    }

    public void SetCancleText(String text) {
        mCancel.setText(text);
    }

    /**
     * This is the only place that makes the middle button visible. If its text is never set, the
     * button keeps whatever visibility the layout gives it.
     */
    public void SetMidText(String text) {
        mMid.setText(text);
        mMid.setVisibility(View.VISIBLE);
    }
}
