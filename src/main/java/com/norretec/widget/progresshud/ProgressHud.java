/*
 * A dialog that sets its status text on the layout's text view before each show and cannot be
 * cancelled by the user.
 */
package com.norretec.widget.progresshud;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.norretec.camera.R;

/**
 * A modal progress dialog with a spinner and a status text. It can't be cancelled by the user:
 * only dismiss() closes it.
 */
public class ProgressHud extends Dialog {
    private TextView mStatus;

    public ProgressHud(Context context) {
        super(context);
        setContentView(R.layout.progress_hud);
        // Neither the back key nor a touch outside can close it, so the caller must always call
        // dismiss().
        setCancelable(false);
        mStatus = findViewById(R.id.tv_hud_status);
    }

    public void showWithStatus(String status) {
        mStatus.setText(status);
        show();
    }
}
