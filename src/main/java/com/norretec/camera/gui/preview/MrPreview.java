/*
 * Opens one UVC camera by id, configures up to three encoded streams on it with fixed encoder
 * defaults, and routes each encoded frame the camera delivers to up to nine decoders that draw
 * onto surfaces. The constructor runs initPreview, which opens the device, reads supported sizes,
 * sets up streams through initStream, registers this object as the preview callback and starts
 * preview; failures are reported through Callback.onPreviewEvent rather than thrown. Per-stream
 * settings live in parallel three-element arrays indexed by stream (0 main, 1 sub, 2 third), which
 * the setters update before forwarding to the camera and the getters read back. The SurfaceHolder
 * callbacks create a decoder on their surface when it appears and release it when it goes, while
 * onPreviewFrame reads the stream from each frame's header byte and feeds the matching decoders.
 * release frees the decoders and the device.
 */
package com.norretec.camera.gui.preview;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.SurfaceHolder;

import com.mingri.uvc.Uvc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registered with the camera in initPreview, so onPreviewFrame receives the camera's encoded
 * frames; all state is per instance and bound to the single camera id given at construction.
 */
public class MrPreview implements Uvc.PreviewCallback {

    public static final String TAG = "MRCamera/MrPreview";

    private Uvc mCamera;

    private List<Uvc.Size> mSizes;
    private Callback mCallback;

    /**
     * Per-stream encoder settings indexed by stream 0 to 2. The setters store here before calling
     * the camera, and the grouped camera calls read the other stored values back, so these arrays
     * must stay in step with what was last sent.
     */
    private byte[] mFrameRate = new byte[3];
    private int[] mBitRate = new int[3];
    private byte[] mCodecType = new byte[3];
    private int[] mIDR = new int[3];
    private byte[] mRCMode = new byte[3];
    private byte[] mMinQP = new byte[3];
    private byte[] mMaxQP = new byte[3];
    private byte[] mProfile = new byte[3];
    private byte[] mFrameRateMode = new byte[3];

    /**
     * True for each stream whose initStream(byte) succeeded; it gates decoder creation, the
     * StartPreview events and every surfaceCreated handler.
     */
    private boolean[] mInitStream = new boolean[3];

    /**
     * Entries stay null for streams that failed to initialise and are nulled again by release,
     * which is why every access checks for null first.
     */
    private MrVideoDecoder[] mVideoDecoders = new MrVideoDecoder[9];
    /**
     * Size last set for each stream, read by getSize to size the decoders; null until that
     * stream's size has been set.
     */
    private Uvc.Size[] mCurVideoSize = new Uvc.Size[3];

    /**
     * Built once in the constructor from getVideoCodecs.
     */
    private Map<Integer, String> mVideoCodecs;
    private static final String H264_MIME = "video/avc";
    private static final String H265_MIME = "video/hevc";
    private static final String MJPEG_MIME = "video/mjpeg";
    /**
     * Event codes for Callback.onPreviewEvent: the 0x1xx codes report failures, StartPreview
     * reports a stream that came up.
     */
    public static final int OpenCameraFailed = 0x100;
    public static final int InitUvcBufferFailed = 0x101;
    public static final int OpenStreamFailed = 0x102;
    public static final int StartPreview = 0x200;
    /**
     * Set only when Uvc.open returned a device; release calls the camera's release only while this
     * is true.
     */
    private boolean bOpened;

    /**
     * onPreviewEvent's byte argument carries the stream index, or -1 when the device itself failed
     * to open; setSize receives the main stream's frame rate mode, and changeFrameRateMode
     * receives the main and sub stream modes.
     */
    public interface Callback {
        void onPreviewEvent(int cameraId, byte nMainRateMode, int nEvent);
        void setSize(int cameraId, Uvc.Size size, byte nMainRateMode);
        void changeFrameRateMode(int cameraId, byte nMainRateMode, byte nSubRateMode);
    }

    private int mCameraId;

    /**
     * The listener must be non-null, because initPreview runs here and reports through it at once,
     * so callbacks can arrive before the constructor returns.
     */
    public MrPreview(int cameraId, Callback eventListener) {
        mCameraId = cameraId;
        mCallback = eventListener;
        mVideoCodecs = getVideoCodecs();
        initPreview();
    }

    /**
     * Reuses mCamera when already set and otherwise calls Uvc.open, so it can be called again
     * after a failed open or after release. Streams and decoder slots are set up before
     * setPreviewCallback and startPreview, so frames only start arriving once the slots exist.
     */
    public void initPreview() {
        if (mCamera == null) {
            mCamera = Uvc.open(mCameraId);
        }

        if (mCamera == null) {
            Log.e(TAG, "Open camera" + mCameraId + " failed!");
            bOpened = false;
            // -1 in place of a stream index marks a device-level failure rather than a stream
            // failure.
            mCallback.onPreviewEvent(mCameraId, (byte)(-1), OpenCameraFailed);
            return;
        }
        bOpened = true;

        mSizes = mCamera.getSupportedFrameSizes();

        initStream();

        mCamera.setPreviewCallback(this);

        mCamera.startPreview();
    }

    public Uvc getCamera() {
        return mCamera;
    }

    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
    }

    /**
     * Streams 0, 1 and 2 are tried in that order and independently, so one failing stream does not
     * stop the others; each failure raises OpenStreamFailed with that stream's index.
     */
    public void initStream() {
        byte nInx = 0;
        if (! initStream(nInx)) {
            Log.e(TAG, (mCameraId == 1?"Local camera":"HDMI camera") + " init main stream failed!");
            mInitStream[nInx] = false;
            mCallback.onPreviewEvent(mCameraId, nInx, OpenStreamFailed);
        } else {
            mInitStream[nInx] = true;
        }

        nInx = 1;
        if (! initStream(nInx)) {
            Log.e(TAG, (mCameraId == 1?"Local camera":"HDMI camera") + " init sub stream failed!");
            mInitStream[nInx] = false;
            mCallback.onPreviewEvent(mCameraId, nInx, OpenStreamFailed);
        } else {
            mInitStream[nInx] = true;
        }

        nInx = 2;
        if (! initStream(nInx)) {
            Log.e(TAG, (mCameraId == 1?"Local camera":"HDMI camera") + " init third stream failed!");
            mInitStream[nInx] = false;
            mCallback.onPreviewEvent(mCameraId, nInx, OpenStreamFailed);
        } else {
            mInitStream[nInx] = true;
        }

        // Each stream that initialised gets its three decoder slots (slot = stream * 3 + variant).
        for (int i = 0; i < mVideoDecoders.length; i++) {
            if (mInitStream[i / 3] && mVideoDecoders[i] == null)
                mVideoDecoders[i] = new MrVideoDecoder();
        }

        // With no stream up, neither the listener setup in startCameraPreview nor any StartPreview
        // event happens.
        if (! mInitStream[0] && ! mInitStream[1] && ! mInitStream[2])
            return;

        // Runs before the StartPreview events, so the listener has the frame rate modes and the
        // main size before being told any stream started.
        startCameraPreview();

        if (mInitStream[0])
            mCallback.onPreviewEvent(mCameraId, (byte) 0, StartPreview);
        if (mInitStream[1])
            mCallback.onPreviewEvent(mCameraId, (byte) 1, StartPreview);
        if (mInitStream[2])
            mCallback.onPreviewEvent(mCameraId, (byte) 2, StartPreview);
    }

    /**
     * Opens one stream and applies defaults in this order: codec type 5, size from
     * getSupportVideoSize, IDR 90, bitrate control, then frame rate 30. Any failing step returns
     * false and leaves later steps unapplied, except the bitrate call, whose failure is only
     * logged. The stored value is written before each camera call, so an array can hold a value
     * the camera rejected.
     */
    public boolean initStream(byte nInx) {
        int nResult = mCamera.openStream(nInx);
        if (nResult != 0) {
            Log.e(TAG, (mCameraId == 1?"Local camera":"HDMI camera") + " open " + (nInx == 0?"main": "sub") + " stream failed!");
            return false;
        }

        // 编码类型 H.264
        mCodecType[nInx] = 5;
        nResult = mCamera.setStreamEncodeType(nInx, mCodecType[nInx]);
        if (nResult != 0) {
            Log.e(TAG, "Set codec type failed!");
            return false;
        }

        // 分辨率
        Uvc.Size videoSize = getSupportVideoSize(nInx);
        if (videoSize == null) {
            Log.e(TAG, "get support video size failed");
            return false;
        }

        nResult = mCamera.setStreamVideoSize(nInx, videoSize);
        if (nResult != 0) {
            Log.e(TAG, "Set video size failed!");
            return false;
        }
        // Unlike the other settings, the size is recorded only after the camera accepted it.
        mCurVideoSize[nInx] = videoSize;

        // 关键帧
        mIDR[nInx] = 90;
        nResult = mCamera.setStreamIDR(nInx, mIDR[nInx]);
        if (nResult != 0) {
            Log.e(TAG, "Set IDR failed!");
            return false;
        }

        // Profile and frame rate mode are only stored here, not sent to the camera; mode 0 means
        // this stream's two extra decoder slots receive no frames until setFrameRateMode changes
        // it.
        mProfile[nInx] = 0;
        mFrameRateMode[nInx] = 0;

        // Defaults: bitrate 2048, RC mode 0 (named CBR in getRCModes) and a QP range of 5 to 51,
        // all sent in one call.
        mBitRate[nInx] = 2048;
        mRCMode[nInx] = 0;
        mMinQP[nInx] = 5;
        mMaxQP[nInx] = 51;
        nResult = mCamera.setStreamBitRate(nInx, mCodecType[nInx], mRCMode[nInx], mMinQP[nInx], mMaxQP[nInx], mBitRate[nInx]);
        if (nResult != 0)   {
            Log.e(TAG, "Set bitrate failed!");
        }

        mFrameRate[nInx] = 30;
        nResult = mCamera.setStreamFrameRate(nInx, mFrameRate[nInx]);
        if (nResult != 0)   {
            Log.e(TAG, "Set frame rate failed!");
            return false;
        }
        return true;
    }

    /**
     * Passes the main stream's size, which is null when stream 0 failed and only streams 1 or 2
     * came up.
     */
    private void startCameraPreview() {
        mCallback.changeFrameRateMode(mCameraId, mFrameRateMode[0], mFrameRateMode[1]);
        mCallback.setSize(mCameraId, getSize((byte)0), mFrameRateMode[0]);
    }

    /**
     * Handles no surface events; no decoder slot is tied to this callback.
     */
    public SurfaceHolder.Callback mMainStreamCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        }
    };

    /**
     * Main stream, slot 0, which is fed every main stream frame. The decoder is built with the
     * stream's current size and codec, so a later setVideoSize or setEncodeType only reaches it
     * the next time the surface is created.
     */
    public SurfaceHolder.Callback mMainStreamAllFpsCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            if (mInitStream[0]) {
                byte nInxSurface = 0;
                Uvc.Size size = getSize(nInxSurface);
                String mime = getMime(nInxSurface);

                if (mVideoDecoders[0] != null) {
                    mVideoDecoders[0].createDecoder(size.width, size.height, mime, surfaceHolder.getSurface());
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // Releases the decoder but leaves the object in its slot, so a recreated surface calls
            // createDecoder on it again.
            stopMainPreview(0);
        }
    };

    /**
     * Main stream, slot 1; onPreviewFrame feeds it a subset of frames chosen by the main stream's
     * frame rate mode.
     */
    public SurfaceHolder.Callback mMainStream2FpsCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            if (mInitStream[0]) {
                byte nInxSurface = 0;
                Uvc.Size size = getSize(nInxSurface);
                String mime = getMime(nInxSurface);

                if(mVideoDecoders[1] != null) {
                    mVideoDecoders[1].createDecoder(size.width, size.height, mime, surfaceHolder.getSurface());
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            stopMainPreview(1);
        }
    };

    /**
     * Main stream, slot 2; onPreviewFrame feeds it frames only when the main stream's frame rate
     * mode is 2.
     */
    public SurfaceHolder.Callback mMainStream4FpsCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            if (mInitStream[0]) {
                byte nInxSurface = 0;
                Uvc.Size size = getSize(nInxSurface);
                String mime = getMime(nInxSurface);

                if(mVideoDecoders[2] != null) {
                    mVideoDecoders[2].createDecoder(size.width, size.height, mime, surfaceHolder.getSurface());
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            stopMainPreview(2);
        }
    };

    /**
     * Sub stream, slot 3, which is fed every sub stream frame.
     */
    public SurfaceHolder.Callback mSubStreamAllFpsCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            if (mInitStream[1]) {
                byte nInxSurface = 1;
                Uvc.Size size = getSize(nInxSurface);
                String mime = getMime(nInxSurface);

                if (mVideoDecoders[3] != null) {
                    mVideoDecoders[3].createDecoder(size.width, size.height, mime, surfaceHolder.getSurface());
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            stopSubPreview(3);
        }
    };

    /**
     * Sub stream, slot 4; fed a subset of frames chosen by the sub stream's frame rate mode.
     */
    public SurfaceHolder.Callback mSubStream2FpsCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            if (mInitStream[1]) {
                byte nInxSurface = 1;
                Uvc.Size size = getSize(nInxSurface);
                String mime = getMime(nInxSurface);

                if (null != mVideoDecoders[4]) {
                    mVideoDecoders[4].createDecoder(size.width, size.height, mime, surfaceHolder.getSurface());
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            stopSubPreview(4);
        }
    };

    /**
     * Sub stream, slot 5; fed frames only when the sub stream's frame rate mode is 2.
     */
    public SurfaceHolder.Callback mSubStream4FpsCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            if (mInitStream[1]) {
                byte nInxSurface = 1;
                Uvc.Size size = getSize(nInxSurface);
                String mime = getMime(nInxSurface);

                if (null != mVideoDecoders[5]) {
                    mVideoDecoders[5].createDecoder(size.width, size.height, mime, surfaceHolder.getSurface());
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            stopSubPreview(5);
        }
    };

    /**
     * Third stream, slot 6, which is fed every third stream frame; its teardown goes through
     * stopSubPreview.
     */
    public SurfaceHolder.Callback mThirdStreamAllFpsCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            if (mInitStream[2]) {
                byte nInxSurface = 2;
                Uvc.Size size = getSize(nInxSurface);
                String mime = getMime(nInxSurface);

                if (mVideoDecoders[6] != null) {
                    mVideoDecoders[6].createDecoder(size.width, size.height, mime, surfaceHolder.getSurface());
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            stopSubPreview(6);
        }
    };

    /**
     * Third stream, slot 7; fed a subset of frames chosen by the third stream's frame rate mode.
     */
    public SurfaceHolder.Callback mThirdStream2FpsCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            if (mInitStream[2]) {
                byte nInxSurface = 2;
                Uvc.Size size = getSize(nInxSurface);
                String mime = getMime(nInxSurface);

                if (null != mVideoDecoders[7]) {
                    mVideoDecoders[7].createDecoder(size.width, size.height, mime, surfaceHolder.getSurface());
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            stopSubPreview(7);
        }
    };

    /**
     * Third stream, slot 8; fed frames only when the third stream's frame rate mode is 2.
     */
    public SurfaceHolder.Callback mThirdStream4FpsCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            if (mInitStream[2]) {
                byte nInxSurface = 2;
                Uvc.Size size = getSize(nInxSurface);
                String mime = getMime(nInxSurface);

                if (null != mVideoDecoders[8]) {
                    mVideoDecoders[8].createDecoder(size.width, size.height, mime, surfaceHolder.getSurface());
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            stopSubPreview(8);
        }
    };

    /**
     * stopMainPreview and stopSubPreview have the same body: release the slot's decoder if
     * present, without clearing the slot.
     */
    private void stopMainPreview(int i) {
        if (mVideoDecoders[i] != null)
            mVideoDecoders[i].release();
    }

    private void stopSubPreview(int i) {
        if (mVideoDecoders[i] != null)
            mVideoDecoders[i].release();
    }

    /**
     * Releases every decoder and clears its slot, then frees the device if it was opened and drops
     * the reference. Afterwards onPreviewFrame finds only null slots, and initPreview would open
     * the device anew.
     */
    public void release() {
        if (null != mVideoDecoders) {
            for (int i = 0; i < mVideoDecoders.length; i++)
                if (mVideoDecoders[i] != null) {
                    mVideoDecoders[i].release();
                    mVideoDecoders[i] = null;
                }
        }

        if (mCamera != null) {
            if (bOpened)
                mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Each setter stores the value for stream nInx and then sends it, returning the camera's
     * status, where initStream treats 0 as success. The stored value changes even if the camera
     * rejects it, and nInx outside 0 to 2 throws on the array access.
     */
    public int setEncodeType(byte nInx, byte nType) {
        mCodecType[nInx] = nType;
        return mCamera.setStreamEncodeType(nInx, nType);
    }

    public int setVideoSize(byte nInx, Uvc.Size size) {
        mCurVideoSize[nInx] = size;
        return mCamera.setStreamVideoSize(nInx, size);
    }

    public int setIDR(byte nInx, int idr) {
        mIDR[nInx] = idr;
        return mCamera.setStreamIDR(nInx, idr);
    }

    /**
     * Bitrate, RC mode and both QP limits travel together in one setStreamBitRate call, so each of
     * these four setters resends the other three stored values plus the stored codec type.
     */
    public int setBitrate(byte nInx, int val) {
        mBitRate[nInx] = val;
        return mCamera.setStreamBitRate(nInx, mCodecType[nInx], mRCMode[nInx], mMinQP[nInx], mMaxQP[nInx], val);
    }

    public int setRCMode(byte nInx, byte nVal) {
        mRCMode[nInx] = nVal;
        return mCamera.setStreamBitRate(nInx, mCodecType[nInx],  nVal, mMinQP[nInx], mMaxQP[nInx], mBitRate[nInx]);
    }

    public int setMinQP(byte nInx, byte nVal) {
        mMinQP[nInx] = nVal;
        return mCamera.setStreamBitRate(nInx, mCodecType[nInx], mRCMode[nInx], nVal, mMaxQP[nInx], mBitRate[nInx]);
    }

    public int setMaxQP(byte nInx, byte nVal) {
        mMaxQP[nInx] = nVal;
        return mCamera.setStreamBitRate(nInx, mCodecType[nInx], mRCMode[nInx], mMinQP[nInx], nVal, mBitRate[nInx]);
    }

    public int setFrameRate(byte nInx, byte nVal) {
        mFrameRate[nInx] = nVal;
        return mCamera.setStreamFrameRate(nInx, nVal);
    }

    /**
     * Profile and frame rate mode share setStreamProfile, so each of the two setters resends the
     * other's stored value.
     */
    public int setProfile(byte nInx, byte nVal) {
        mProfile[nInx] = nVal;
        return mCamera.setStreamProfile(nInx, nVal, mFrameRateMode[nInx]);
    }

    /**
     * Besides the camera call, the new mode changes which frames onPreviewFrame passes to this
     * stream's two extra slots, from the next frame on.
     */
    public int setFrameRateMode(byte nInx, byte nVal) {
        mFrameRateMode[nInx] = nVal;
        return mCamera.setStreamProfile(nInx, mProfile[nInx], mFrameRateMode[nInx]);
    }

    public int getCurrentCodecType(byte nInx) {
        return (mCodecType[nInx]);
    }

    public int getCurrentIFrame(byte nInx) {
        return (mIDR[nInx]);
    }

    public int getCurrentBitRate(byte nInx) {
        return (mBitRate[nInx]);
    }

    public byte getCurrentFps(byte nInx) {
        return (mFrameRate[nInx]);
    }

    public byte getCurRCMode(byte nInx) {  return mRCMode[nInx]; }

    public byte getCurMinQp(byte nInx) { return (mMinQP[nInx]); }

    public byte getCurMaxQP(byte nInx) {
        return (mMaxQP[nInx]);
    }

    public byte getCurProfile(byte nInx) {
        return (mProfile[nInx]);
    }

    public byte getCurFrameRateMode(byte nInx) {
        return (mFrameRateMode[nInx]);
    }

    /**
     * Picks the entry with the largest pixel area; for stream 1 the first entry whose area is
     * exactly 480*480 = 230400 wins and ends the scan. The strict compare keeps the earlier entry
     * on equal areas, and an empty list gives null. Example: 640x480, 480x480, 1920x1080 gives
     * 1920x1080 for streams 0 and 2, but 480x480 for stream 1.
     */
    private Uvc.Size getSupportVideoSize(byte nInx) {
        Uvc.Size size = null;
        for (int i = 0; i < mSizes.size(); i++) {
            Uvc.Size tempSize = mSizes.get(i);
            if (nInx == 1 && (tempSize.width * tempSize.height) == 480 * 480){
                size = tempSize;
                break;
            } else if (size == null || tempSize.width * tempSize.height > size.width * size.height) {
                size = tempSize;
            }
        }
        return size;
    }

    /**
     * Choice list for the IDR interval: 0 to 65534, which is 65535 entries, rebuilt on every call.
     */
    public List<Integer> getIFrames() {
        List<Integer> integers = new ArrayList<>();
        for (int i = 0; i < 65535; i++) {
            integers.add(i);
        }
        return integers;
    }

    /**
     * 0 to 51 inclusive; the byte loop cannot overflow since 52 is below the byte maximum of 127.
     */
    public List<Byte> getMinQPs() {
        List<Byte> integers = new ArrayList<>();
        for(byte i = 0; i < 52; i ++) {
            integers.add(i);
        }
        return integers;
    }

    public List<Byte> getMaxQPs() {
        List<Byte> integers = new ArrayList<>();
        for(byte i = 0; i < 52; i ++) {
            integers.add(i);
        }
        return integers;
    }

    /**
     * 0 to 10239, well inside the short range, rebuilt on every call.
     */
    public List<Short> getBitRates() {
        List<Short> bitrates = new ArrayList<>();
        for (short i = 0; i < 10240; i ++) {
            bitrates.add(i);
        }
        return bitrates;
    }

    /**
     * Thirty entries holding 1 to 30; add(i, i + 1) appends, because i always equals the current
     * list size.
     */
    public List<Integer> getCameraFrameRates() {
        List<Integer> fpsList = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            fpsList.add(i, i+1);
        }
        return fpsList;
    }

    /**
     * The keys are the codec type values used by setEncodeType and getMime().
     */
    public Map<Integer, String> getVideoCodecs() {
        Map<Integer, String> integers = new ArrayMap<>();
        integers.put(5, "H.264");
        integers.put(7, "H.265");
        return integers;
    }

    /**
     * Display names keyed by profile value; key 0 is the default stored by initStream.
     */
    public Map<Integer,String> getProfiles() {
        Map<Integer,String> profiles = new ArrayMap<>();
        profiles.put(0,"BP");
        profiles.put(1,"MP");
        profiles.put(2,"HP");
        return profiles;
    }

    /**
     * A name's list position is the frame rate mode value that setFrameRateMode stores and
     * onPreviewFrame tests.
     */
    public List<String> getFrameRateModes() {
        List<String> frames = new ArrayList<>();
        frames.add(0, "1X");
        frames.add(1, "2X");
        frames.add(2, "4X");
        return frames;
    }

    /**
     * Display names keyed by RC mode value; key 0 is the default used by initStream.
     */
    public Map<Integer,String> getRCModes() {
        Map<Integer,String> RCModes = new ArrayMap<>();
        RCModes.put(0,"CBR");
        RCModes.put(1,"VBR");
        RCModes.put(2,"FIXQP");
        return RCModes;
    }

    /**
     * Builds the same 1 to 30 list as getCameraFrameRates.
     */
    public List<Integer> getFrameRates() {
        List<Integer> fpsList = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            fpsList.add(i, i+1);
        }
        return fpsList;
    }

    /**
     * Returns the list the camera reported, not a copy; null before a successful open.
     */
    public List<Uvc.Size> getCameraSizes() {
        return mSizes;
    }

    /**
     * Null for a stream whose size was never set.
     */
    public Uvc.Size getSize(byte nInx) {
        return mCurVideoSize[nInx];
    }


    /**
     * Stored codec type 5 maps to video/avc, 7 to video/hevc and 1 to video/mjpeg; any other value
     * falls back to video/avc.
     */
    public String getMime(byte nInx) {
        int codecType = mCodecType[nInx];
        return (codecType == 5 ? H264_MIME :
                (codecType == 7 ? H265_MIME :
                        (codecType == 1 ? MJPEG_MIME : H264_MIME)));
    }

    /**
     * Runs for each encoded frame from the camera and decodes it on the calling thread. Each
     * decode is wrapped separately, so an exception is printed and the remaining slots still get
     * the frame.
     */
    @Override
    public void onPreviewFrame(byte[] data, Uvc cameraDevice) {
        if (data == null || mVideoDecoders == null)
            return;

        int nFrameLength = data.length;
        byte nHeader = data[0];
        byte nData2 = data[1];
        byte nInxSurface = 0;
        // Both header bytes are read before data[0] is overwritten; it becomes 0x00 when the
        // second byte is 0 and 0xFF otherwise, and the whole buffer goes to the decoders. A frame
        // shorter than two bytes throws here.
        data[0] = (byte) (nData2 == 0 ? 0x00 : 0xFF);

        // Header byte: bits 0-1 hold the stream index, bits 2-6 the frame reference type
        byte nInxStream = (byte) (nHeader & 0x03);
        // Example: header 0x0D gives stream 0x0D & 0x03 = 1 and reference type (0x0C) >> 2 = 3, so
        // only slot 3 decodes it in every mode.
        byte nFrameRefType = (byte) ((nHeader & 0x7C) >> 2);

        // Stream value 3 from the two bits has no slots, so such frames are dropped.
        if (nInxStream < 3) {
            // Slots nInxSurface, +1 and +2 are this stream's all, half and quarter rate decoders.
            nInxSurface = (byte) (nInxStream * 3);

            // Only slots whose decoder reports getStart() as true are fed; a null slot or one
            // reporting false is skipped.
            if (mVideoDecoders[nInxSurface] != null && mVideoDecoders[nInxSurface].getStart()) {
                try {
                    mVideoDecoders[nInxSurface].decodeFrame(data, nFrameLength);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (mVideoDecoders[nInxSurface + 1] != null && mVideoDecoders[nInxSurface + 1].getStart()) {
                // The half rate slot gets a subset of the stream. In mode 1 it takes frames with
                // reference type 0 or 1. In mode 2 it takes types 0 to 2. In mode 0 it takes nothing.
                if (mFrameRateMode[nInxStream] == 1 && (nFrameRefType == 0 || nFrameRefType == 1)) {
                    try {
                        mVideoDecoders[nInxSurface + 1].decodeFrame(data, nFrameLength);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (mFrameRateMode[nInxStream] == 2 && (nFrameRefType == 0 || nFrameRefType == 1 || nFrameRefType == 2)) {
                    try {
                        mVideoDecoders[nInxSurface + 1].decodeFrame(data, nFrameLength);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The quarter rate slot takes reference types 0 and 1 in mode 2 only, and nothing in
            // modes 0 or 1.
            if (mVideoDecoders[nInxSurface + 2] != null && mVideoDecoders[nInxSurface + 2].getStart()) {
                if (mFrameRateMode[nInxStream] == 2 && (nFrameRefType == 0 || nFrameRefType == 1)) {
                    try {
                        mVideoDecoders[nInxSurface + 2].decodeFrame(data, nFrameLength);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
