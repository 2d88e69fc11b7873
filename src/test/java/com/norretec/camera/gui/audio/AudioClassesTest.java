/*
 * Checks two audio pieces under Robolectric. The first is AudioUtil's microphone switch, which
 * sends a parameter string to the AudioManager it was given and remembers the chosen mic. The
 * second is SoundTest, a thread that plays the microphone's reads through an AudioTrack until its
 * isStopTalk field is set. The first test captures the strings by subclassing AudioManager. The
 * second replaces the microphone's data source, watches what the speaker is handed, and waits for
 * three played reads before stopping the thread.
 */
package com.norretec.camera.gui.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AudioClassesTest {

    /**
     * Robolectric's AudioManager refuses a bare key (it wants "key=value;"), which the platform
     * hands to the audio HAL as it is; this one records what it is given.
     */
    @Test
    public void micSettersPassTheirKeyToTheAudioManagerAndAreReported() {
        final List<String> sent = new ArrayList<>();
        AudioUtil util = new AudioUtil(new AudioManager(RuntimeEnvironment.getApplication()) {
            @Override
            public void setParameters(String keyValuePairs) {
                sent.add(keyValuePairs);
            }
        });
        // A new AudioUtil already reports the front mic without having sent anything: only the two
        // setter calls appear in the list at the end.
        assertEquals(AudioUtil.MIC_FRONT_I, util.getMICCur());
        util.setMICRear();
        assertEquals(AudioUtil.MIC_REAR_I, util.getMICCur());
        util.setMICFront();
        assertEquals(AudioUtil.MIC_FRONT_I, util.getMICCur());
        assertEquals(Arrays.asList("AUDIO_REAR_MIC", "AUDIO_FRONT_MIC"), sent);
    }

    /** The mic's bytes reach the speaker until isStopTalk; then both devices are released. */
    @Test
    public void soundTestLoopsTheMicToTheSpeakerUntilStoppedThenReleasesBoth() throws Exception {
        final AudioRecord[] mic = new AudioRecord[1];
        final AudioTrack[] speaker = new AudioTrack[1];
        final AtomicInteger played = new AtomicInteger();
        // Robolectric calls the provider for each AudioRecord created; it keeps the record for the
        // final state check and returns a source whose every read yields 100 bytes of 42.
        ShadowAudioRecord.setSourceProvider(record -> {
            mic[0] = record;
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
                    Arrays.fill(buf, offset, offset + 100, (byte) 42);
                    return 100;
                }
            };
        });
        // Counts only writes carrying one whole read, 100 bytes with 42 at both ends, so a count
        // of three means three reads reached the speaker unchanged.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            speaker[0] = track;
            if (data.length == 100 && data[0] == 42 && data[99] == 42) {
                played.incrementAndGet();
            }
        });
        SoundTest loop = new SoundTest();
        loop.start();
        // Polls for at most about 5 seconds (500 sleeps of 10 ms) and leaves as soon as three
        // reads have been played.
        for (int i = 0; i < 500 && played.get() < 3; i++) {
            Thread.sleep(10);
        }
        assertTrue(played.get() >= 3);
        assertTrue(loop.isAlive());
        loop.isStopTalk = true;
        loop.join(5000);
        assertFalse(loop.isAlive());
        // STATE_UNINITIALIZED on both devices shows the loop released each of them after it ended.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, mic[0].getState());
        assertEquals(AudioTrack.STATE_UNINITIALIZED, speaker[0].getState());
    }
}
