/*
 * startRecord opens an AudioRecord at 16 kHz and starts a thread that copies each read into a file
 * named after the source and the current time. pauseRecord clears the volatile flag that the loop
 * checks, waits for the thread to close the file, and then stops and releases the recorder. The
 * same flag makes a repeated call to either method a no-op. A later startRecord makes a new
 * recorder and a new file.
 */
package com.norretec.camera.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records 16-bit mono PCM from one MediaRecorder.AudioSource on its own thread into a new file
 * under external storage. pauseRecord stops the recording, closes the file and frees the recorder.
 */
public class AudioRecordUtils {
    public static final String TAG = "MRCamera/AudioRecord";
    private static final int SAMPLE_RATE = 16000;

    private final int mAudioSource;
    private AudioRecord mAudioRecord;
    private Thread mRecordThread;
    /**
     * The caller's thread writes this flag and the record thread reads it, which is why it is
     * volatile.
     */
    private volatile boolean bRecording = false;

    public AudioRecordUtils(int audioSource) {
        mAudioSource = audioSource;
    }

    public void startRecord() {
        if (bRecording) {
            return;
        }
        // The read buffer has the platform's minimum size, so each read returns at most that many
        // bytes.
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mAudioRecord = new AudioRecord(mAudioSource, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        final File file = new File(Environment.getExternalStorageDirectory(),
                "record_" + mAudioSource + "_" + System.currentTimeMillis() + ".pcm");
        mAudioRecord.startRecording();
        // The flag is set before the thread starts, so the loop doesn't exit on its first check.
        bRecording = true;
        mRecordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        while (bRecording) {
                            int length = mAudioRecord.read(buffer, 0, buffer.length);
                            // A read that returns zero or an error code writes nothing, and the
                            // loop simply reads again.
                            if (length > 0) {
                                out.write(buffer, 0, length);
                            }
                        }
                    } finally {
                        // The file is closed however the loop ends, including when a write throws.
                        out.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Record to " + file + " failed: " + e);
                }
            }
        });
        mRecordThread.start();
    }

    public void pauseRecord() {
        if (!bRecording) {
            return;
        }
        bRecording = false;
        try {
            // Joining before stop() keeps the recorder alive until the thread has made its last
            // read and closed the file.
            mRecordThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mAudioRecord.stop();
        mAudioRecord.release();
        mAudioRecord = null;
    }
}
