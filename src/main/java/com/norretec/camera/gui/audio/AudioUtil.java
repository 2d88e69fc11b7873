/*
 * Switches the active microphone by sending a named parameter string to the Android AudioManager,
 * and remembers the last choice so getMICCur can answer without asking the device.
 */
package com.norretec.camera.gui.audio;

import android.media.AudioManager;

public class AudioUtil implements IAudio {

    public static final String MIC_FRONT_S = "AUDIO_FRONT_MIC";
    public static final String MIC_REAR_S  = "AUDIO_REAR_MIC";
    public static final int MIC_FRONT_I = 0;
    public static final int MIC_REAR_I  = 1;

    private AudioManager mAudioManager;
    /**
     * Starts at the front value before any parameter is sent; it reflects only calls made through
     * this object.
     */
    private int mMicCur = MIC_FRONT_I;

    public AudioUtil(AudioManager audioManager) {
        this.mAudioManager = audioManager;
    }

    @Override
    public void setMICFront() {
        mAudioManager.setParameters(MIC_FRONT_S);
        mMicCur = MIC_FRONT_I;
    }

    @Override
    public void setMICRear() {
        mAudioManager.setParameters(MIC_REAR_S);
        mMicCur = MIC_REAR_I;
    }
    @Override
    public int getMICCur() {
        return mMicCur;
    }
}
