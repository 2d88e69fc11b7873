/*
 * Shows two audio rows, an on/off switch and an input choice, and sends each change straight to
 * the audio hardware through Mod. A click on a row sets the shared mType, steps that row's index
 * one place back with wraparound, then calls the matching save method, which reads the new index.
 * The back icon just finishes the activity. On view creation the switch label is reset to its
 * first entry without touching the hardware, while the input row is loaded from the system
 * settings app's stored recording mode, and that mode is applied once.
 */
package com.norretec.camera.gui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mingri.ut11.Mod;
import com.norretec.camera.R;

import java.util.Map;

public class AudioSettingsFragment extends Fragment {
    public final static String TAG = "MRCam/AudioSettings";

    private RelativeLayout mAudio_layout;
    private RelativeLayout mAudioInput_layout;
    private ImageView mBack;
    private TextView mSwitchTx;
    private TextView mAudioInputTx;
    /**
     * Labels for the two rows, loaded from resources in initData; the two indexes point into them
     * and are what the save methods turn into hardware calls.
     */
    private String[] mOnOff_array;
    private String[] mInput_array;
    private int mAudioSwitch_index;
    private int mAudioInput_index;

    private enum Type {
        SWITCH,
        INPUT,
    }
    /**
     * Which row was clicked last; set by the click listener before onClickRefreshText, which
     * branches on it.
     */
    private Type mType;
    private Mod mMod;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.audio_settings, container, false);

        mAudio_layout = root.findViewById(R.id.layout_audio);
        mAudioInput_layout = root.findViewById(R.id.layout_audio_input);
        mBack = root.findViewById(R.id.iv_back);

        mAudio_layout.setOnClickListener(new LayoutOnClick());
        mAudioInput_layout.setOnClickListener(new LayoutOnClick());
        mBack.setOnClickListener(new LayoutOnClick());

        mSwitchTx = root.findViewById(R.id.tv_audio_off_on);
        mAudioInputTx = root.findViewById(R.id.tv_audio_input);

        // A new Mod per view; initData already uses it, so it must be created before that call.
        mMod = new Mod();

        initData();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initData() {
        // The switch always starts at index 0 here, and nothing is sent to the hardware for it.
        mOnOff_array = getResources().getStringArray(R.array.open_close);
        mAudioSwitch_index = 0;
        mSwitchTx.setText(mOnOff_array[mAudioSwitch_index]);

        mInput_array = getResources().getStringArray(R.array.audio_input_type);

        // Reading another package's preferences needs a context for that package; if that package
        // is not found, the exception is only printed and the input row keeps index 0.
        Context audio_ctx = null;
        try {
            audio_ctx = getContext().createPackageContext("com.android.settings", 0);
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        if(audio_ctx != null) {
            SharedPreferences sp = audio_ctx.getSharedPreferences("com.android.settings_preferences", Context.MODE_PRIVATE);
            if (sp != null) {
                Map<String, ?> map = sp.getAll();
                Log.d(TAG, "all keyset length : " + map.keySet().size());
                for (String key : map.keySet()) {
                    Log.d(TAG, "item : " + key);
                }

                // The cast assumes the stored value is a String. "0" selects front input
                // (AudioSet(true)) and "1" rear (AudioSet(false)), the same mapping saveAudioInput
                // uses; each is applied between OpenAudio and CloseAudio, so the audio is left
                // closed afterwards. Any other value leaves the index at its default of 0 without
                // a hardware call.
                String data = (String) map.get("recordingmode");
                if (data != null) {
                    Log.d(TAG, "RecordingMode : " + data);
                    if (data.equals("0")) {  // front
                        mMod.OpenAudio();
                        mMod.AudioSet(true);
                        mMod.CloseAudio();
                        mAudioInput_index = 0;
                    } else if (data.equals("1")) { // rear
                        mMod.OpenAudio();
                        mMod.AudioSet(false);
                        mMod.CloseAudio();
                        mAudioInput_index = 1;
                    }
                } else {
                    Log.d(TAG, "RecordingMode is null");
                }
            }
        }

        if(mAudioInput_index == -1) {
            mAudioInput_index = 0;
        }
        mAudioInputTx.setText(mInput_array[mAudioInput_index]);
    }


    /**
     * Steps the index of the row named by mType one place back and wraps from 0 to the last entry.
     * With two entries this toggles 0 and 1; with three it runs 0, 2, 1, 0. It only updates the
     * label, so callers send the new value to Mod themselves.
     */
    private void onClickRefreshText() {
        switch (mType) {
            case SWITCH:
                if (mAudioSwitch_index > 0) {
                    mAudioSwitch_index--;
                } else {
                    mAudioSwitch_index = mOnOff_array.length - 1;
                }
                mSwitchTx.setText(mOnOff_array[mAudioSwitch_index]);
                break;

            case INPUT:
                if (mAudioInput_index > 0) {
                    mAudioInput_index--;
                } else {
                    mAudioInput_index = mInput_array.length - 1;
                }
                mAudioInputTx.setText(mInput_array[mAudioInput_index]);
                break;

            default:
                break;
        }
    }

    /**
     * Index 1 ("On") opens the audio and index 0 ("Off") closes it, as on the LCD screen. If
     * opening fails, the selection is stepped once more; with a two-entry list that lands it back
     * on "Off".
     */
    private void saveAudioSet() {
        if (mAudioSwitch_index == 1){
            int ret = mMod.OpenAudio();
            if(ret != 0){
                Toast.makeText(getContext(), R.string.open_audio_failed, Toast.LENGTH_LONG).show();
                onClickRefreshText();
            }
            Log.d(TAG, "Open audio");
        } else {
            mMod.CloseAudio();
            Log.d(TAG, "Close audio");
        }

    }

    /**
     * Index 0 means front input and any other index rear, matching how initData maps the stored
     * "0" and "1".
     */
    private void saveAudioInput() {
        if (mAudioInput_index == 0){
            mMod.AudioSet(true);
            Log.d(TAG, "Front audio input");
        } else {
            mMod.AudioSet(false);
            Log.d(TAG, "Rear audio input");
        }
    }

    /**
     * One listener type serves all three clickable views and dispatches on the view id.
     */
    private class LayoutOnClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.iv_back:
                    getActivity().finish();
                    break;

                case R.id.layout_audio:
                    // The index must be stepped before saving, since saveAudioSet reads it to
                    // decide whether to open or close.
                    mType = Type.SWITCH;
                    onClickRefreshText();
                    saveAudioSet();
                    break;

                case R.id.layout_audio_input:
                    mType = Type.INPUT;
                    onClickRefreshText();
                    saveAudioInput();
                    break;

                default:
                    break;
            }
        }
    }
}
