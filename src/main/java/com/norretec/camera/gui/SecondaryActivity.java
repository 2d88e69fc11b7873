/*
 * Hosts one screen chosen by the intent's "fragment" extra. It passes the back key, and for the
 * preview also the hardware keys, to the fragment held in mFragment. onCreate adds fragments only
 * on a fresh start; after a recreation it picks up the fragment already restored into the
 * container. onRestart swaps in a new preview. dispatchKeyEvent and onBackPressed rely on
 * mFragment being the fragment now shown.
 */
package com.norretec.camera.gui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.norretec.camera.R;

/**
 * Shows the screen named by the "fragment" extra: "preview", "upgrade" (camera id in the "param"
 * extra, 1 when absent) or "settings" (audio and LCD settings, one under the other).
 */
public class SecondaryActivity extends AppCompatActivity {
    /**
     * This is the fragment in fragment_container. The settings screen's second fragment is not
     * kept here, so key events and back presses never reach it.
     */
    private Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The settings are taller than an 800x480 window, so only they scroll.
        setContentView("settings".equals(getIntent().getStringExtra("fragment"))
                ? R.layout.activity_settings : R.layout.activity_secondary);

        // The fragment manager restores added fragments by itself, and adding them again would
        // stack a second copy. So only the reference is recovered here.
        if (savedInstanceState != null) {
            mFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return;
        }
        String tag = getIntent().getStringExtra("fragment");
        if ("preview".equals(tag)) {
            mFragment = new PreviewFragment();
        } else if ("upgrade".equals(tag)) {
            String param = getIntent().getStringExtra("param");
            // A param that is not a number makes parseInt throw NumberFormatException here.
            mFragment = UpgradeDialogFragment.newInstance(param == null ? 1 : Integer.parseInt(param));
        } else if ("settings".equals(tag)) {
            mFragment = new AudioSettingsFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container_2, new LCDSettingsFragment()).commit();
        } else {
            // A missing or unknown name closes the screen before any fragment is added.
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mFragment).commit();
    }

    /**
     * The preview released its cameras and closed the LCD when it stopped, and sets them up only
     * when its view is made, so a screen that starts again gets a new preview. The stopped
     * activity takes the replacement only without the state check; its onStart runs it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mFragment instanceof PreviewFragment) {
            mFragment = new PreviewFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mFragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Hardware keys reach the preview's onKeyDown/onKeyUp before the view hierarchy, where the
     * focused view would take the D-pad centre as a click.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mFragment instanceof PreviewFragment) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                ((PreviewFragment) mFragment).onKeyDown(event.getKeyCode(), event);
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                ((PreviewFragment) mFragment).onKeyUp(event.getKeyCode(), event);
            }
        }
        // The preview sees the event first, and the event then still goes on to the view
        // hierarchy.
        return super.dispatchKeyEvent(event);
    }

    /** The shown fragment's onBack() answers false when it consumed the press. */
    @Override
    public void onBackPressed() {
        // Each check applies only when mFragment has that type, so other screens, such as
        // settings, finish straight away.
        if (mFragment instanceof PreviewFragment && !((PreviewFragment) mFragment).onBack()) {
            return;
        }
        if (mFragment instanceof UpgradeDialogFragment && !((UpgradeDialogFragment) mFragment).onBack()) {
            return;
        }
        finish();
    }
}
