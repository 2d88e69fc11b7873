/*
 * Runs a microphone-to-speaker loopback on its own thread. It reads 16-bit mono PCM at 8000 Hz
 * from the microphone and writes each chunk straight to an AudioTrack until isStopTalk is set.
 * Both audio objects are created inside run, and run calls release when the loop ends or throws.
 * release nulls each field, so a repeated call skips what is already freed.
 */
package com.norretec.camera.gui.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

public class SoundTest extends Thread {

    public static final String TAG = "MRCam/SoundTest";
    /**
     * Volatile so a write from another thread reaches the loop in run; setting it true ends the
     * loop, and run then releases both audio objects.
     */
    public volatile boolean isStopTalk = false;
    //AudioTrack是Android的播放音频流类
    private AudioTrack mAudioTrack;
    private AudioRecord mAudioRecorder;


    @Override
    public void run() {
        super.run();
        // The playback minimum is reused for the recorder, which gets ten times this size.
        int buffersize = AudioTrack.getMinBufferSize(8000,
                AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        mAudioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                8000,
                AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                buffersize,
                AudioTrack.MODE_STREAM
        );

        mAudioRecorder = new AudioRecord(
                MediaRecorder.AudioSource.MIC,
                8000,
                AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                buffersize*10);

        try {
            mAudioTrack.setStereoVolume(1.0f, 1.0f);
            mAudioTrack.play();
            // Each read asks for up to 1600 bytes; at 16-bit mono 8000 Hz that is 800 samples,
            // about 100 ms of audio.
            byte[] tempBuffer = new byte[1600];

            mAudioRecorder.startRecording();
            while (!isStopTalk) {
                if (mAudioRecorder == null || mAudioTrack == null)
                    continue;
                int bytes_pkg = mAudioRecorder.read(tempBuffer, 0, tempBuffer.length);
                // A negative result is an AudioRecord error code, so the chunk is skipped rather
                // than passed to write as a length.
                if (bytes_pkg < 0) {
                    continue;
                }
                // Chunks are played only while the track is in the playing state; in any other
                // state they are dropped.
                if (mAudioTrack != null && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
                    mAudioTrack.write(tempBuffer, 0, bytes_pkg);
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit from the try, including an uncaught throw, so the recorder and
            // the track are stopped and freed.
            release();
        }
    }

    public void release() {
        try {
            // Each object is stopped only if still active, then released and set to null under
            // this object's lock, so a second release finds null and does nothing.
            synchronized (this) {
                if (mAudioRecorder != null) {
                    if (mAudioRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        mAudioRecorder.stop();
                    }
                    mAudioRecorder.release();
                    mAudioRecorder = null;
                    Log.d(TAG, "AudioRecord release");
                }
            }
            synchronized (this) {
                if (mAudioTrack != null) {
                    if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                        mAudioTrack.stop(); //停止播放
                    }
                    mAudioTrack.release(); //释放audioTrack资源
                    mAudioTrack = null;
                    Log.d(TAG, "AudioTrack release");
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
