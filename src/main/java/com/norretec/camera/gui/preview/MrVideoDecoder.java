/*
 * Feeds encoded frames into a MediaCodec decoder and releases each ready output straight to the
 * Surface given at creation. Every method is synchronized on the instance, so decoding a frame on
 * one thread never overlaps a release or a new decoder on another. bStart gates decodeFrame: it is
 * true only from a successful start until the next release.
 */
package com.norretec.camera.gui.preview;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * Wraps one MediaCodec decoder that renders to a surface. After release() the same object may
 * create a new decoder.
 */
public class MrVideoDecoder {
    public static final String TAG = "MRCamera/VideoDecoder";
    /**
     * Waits up to 10 ms for a free input buffer. If none frees up in that time, the frame is
     * dropped.
     */
    private static final long TIMEOUT_US = 10000;

    private MediaCodec mCodec;
    private boolean bStart = false;
    private long mFrameCount = 0;

    public synchronized void createDecoder(int width, int height, String mime, Surface surface) {
        // Any earlier codec is stopped and freed first, so a second call still leaves only one
        // decoder.
        release();
        try {
            mCodec = MediaCodec.createDecoderByType(mime);
            mCodec.configure(MediaFormat.createVideoFormat(mime, width, height), surface, null, 0);
            mCodec.start();
            bStart = true;
        } catch (Exception e) {
            Log.e(TAG, "Create " + mime + " decoder failed: " + e);
            // On failure the half-built codec is freed and bStart stays false, so decodeFrame
            // ignores incoming frames.
            release();
        }
    }

    public synchronized boolean getStart() {
        return bStart;
    }

    /** Queues one frame and renders every output the codec has ready. */
    public synchronized void decodeFrame(byte[] data, int length) {
        if (!bStart) {
            return;
        }
        int inIndex = mCodec.dequeueInputBuffer(TIMEOUT_US);
        if (inIndex >= 0) {
            ByteBuffer buffer = mCodec.getInputBuffer(inIndex);
            buffer.clear();
            buffer.put(data, 0, length);
            // Timestamps assume 30 frames per second. For example, frame 3 gets 3 * 1000000 / 30 =
            // 100000 µs.
            mCodec.queueInputBuffer(inIndex, 0, length, mFrameCount++ * 1000000L / 30, 0);
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Output is polled without waiting, so a frame may only come out on a later call. The loop
        // drains and renders every buffer that is ready now.
        int outIndex = mCodec.dequeueOutputBuffer(info, 0);
        while (outIndex >= 0) {
            mCodec.releaseOutputBuffer(outIndex, true);
            outIndex = mCodec.dequeueOutputBuffer(info, 0);
        }
    }

    public synchronized void release() {
        if (mCodec != null) {
            // stop() is called only on a started codec. A codec that failed in configure or start
            // is only released.
            if (bStart) {
                mCodec.stop();
            }
            mCodec.release();
            mCodec = null;
        }
        bStart = false;
    }
}
