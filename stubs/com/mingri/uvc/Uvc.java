/*
 * Stand-in for the device library that drives the box's UVC cameras. The real library is native
 * and not available here; this plain Java version keeps what it is given and refuses what a
 * device would refuse, so the app can run without the hardware. It sends no frames.
 */
package com.mingri.uvc;

import java.util.ArrayList;
import java.util.List;

/**
 * One open handle to a camera. Camera 0 is the HDMI camera and camera 1 the local camera. Several
 * handles may be open for the same camera; they share its settings (it is one device), while each
 * handle has its own preview state and can be released on its own.
 *
 * Setters return 0 on success and a non-zero code when the device refuses the value. A released
 * handle refuses every call (non-zero, or null for calls that return an object).
 */
public class Uvc {

    /** A frame size in pixels. Two sizes are equal when width and height are. */
    public static class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Size)) {
                return false;
            }
            Size other = (Size) o;
            return width == other.width && height == other.height;
        }

        @Override
        public int hashCode() {
            return width * 31 + height;
        }
    }

    /** Receives the encoded frames of all streams of a camera. */
    public interface PreviewCallback {
        void onPreviewFrame(byte[] data, Uvc camera);
    }

    private static final int OK = 0;
    private static final int ERR_RELEASED = -1;
    private static final int ERR_STREAM = -2;
    private static final int ERR_VALUE = -3;

    private static final int CAMERA_COUNT = 2;
    private static final int STREAM_COUNT = 3;

    private static final int MIN_FRAME_RATE = 1;
    private static final int MAX_FRAME_RATE = 30;
    private static final int MIN_BIT_RATE = 32;
    private static final int MAX_BIT_RATE = 10240;
    private static final int MAX_IDR = 65535;

    private static final String VERSION = "UVCS1.2.0S0.3.1S2.0.4";

    // ISP items, in the order getISP() reports them
    static final int ISP_EXPOSURE_MODE = 0;
    static final int ISP_BRIGHT = 1;
    static final int ISP_EXP_COMP_MODE = 2;
    static final int ISP_EXP_COMP = 3;
    static final int ISP_BACKLIGHT = 4;
    static final int ISP_ANTIFLICKER = 5;
    static final int ISP_GAIN_LIMIT = 6;
    static final int ISP_SHUTTER = 7;
    static final int ISP_IRIS = 8;
    static final int ISP_DRC = 9;
    static final int ISP_WB_MODE = 10;
    static final int ISP_RED_GAIN = 11;
    static final int ISP_BLUE_GAIN = 12;
    static final int ISP_RED_TUNING = 13;
    static final int ISP_BLUE_TUNING = 14;
    static final int ISP_SATURATION = 15;
    static final int ISP_HUE = 16;
    static final int ISP_AWB_SENS = 17;
    static final int ISP_LUMINANCE = 18;
    static final int ISP_CONTRAST = 19;
    static final int ISP_SHARPNESS = 20;
    static final int ISP_GAMMA = 21;
    static final int ISP_DCI = 22;
    static final int ISP_LDC = 23;
    static final int ISP_BW_MODE = 24;
    static final int ISP_FLIP_H = 25;
    static final int ISP_FLIP_V = 26;
    static final int ISP_2DNR = 27;
    static final int ISP_3DNR = 28;
    static final int ISP_HOT_PIXEL = 29;
    static final int ISP_STYLE = 30;
    static final int ISP_COUNT = 31;

    /** Settings of one encoder stream as the camera holds them. */
    static class Stream {
        boolean opened;
        byte codecType;
        Size videoSize;
        byte frameRate;
        int idr;
        byte profile;
        byte frameRateMode;
        byte rcCodecType;
        byte rcMode;
        byte minQP;
        byte maxQP;
        int bitRate;
        String osdString;
        int[] osdStringParams;
        int[] osdDateParams;
    }

    /** State of one camera, shared by all handles opened on it. */
    static class Device {
        final Stream[] streams = new Stream[STREAM_COUNT];
        final int[] isp = new int[ISP_COUNT];
        boolean innerMenuShown;
        byte ptzAction;
        boolean ptzMoving;
        int upgradeRequests;
        /** The handles open on this camera, in the order they were opened. */
        final List<Uvc> handles = new ArrayList<>();

        Device() {
            for (int i = 0; i < STREAM_COUNT; i++) {
                streams[i] = new Stream();
            }
        }
    }

    static final Device[] sDevices = new Device[CAMERA_COUNT];
    /** A camera that is unplugged can't be opened, and its open handles refuse every call. */
    static final boolean[] sConnected = {true, true};

    private final int mId;
    private final Device mDevice;
    private boolean mReleased;
    private Size mPreviewSize;
    PreviewCallback mPreviewCallback;
    private boolean mPreviewing;

    private Uvc(int id, Device device) {
        mId = id;
        mDevice = device;
    }

    /**
     * Opens camera id (0 HDMI, 1 local). Returns null for an id that has no camera.
     */
    public static Uvc open(int id) {
        if (id < 0 || id >= CAMERA_COUNT || !sConnected[id]) {
            return null;
        }
        synchronized (sDevices) {
            if (sDevices[id] == null) {
                sDevices[id] = new Device();
            }
            Uvc camera = new Uvc(id, sDevices[id]);
            synchronized (sDevices[id]) {
                sDevices[id].handles.add(camera);
            }
            return camera;
        }
    }

    /** The sizes the camera can encode, largest first. A new list on each call. */
    public List<Size> getSupportedFrameSizes() {
        if (isReleased()) {
            return null;
        }
        return supportedSizes();
    }

    public synchronized int setPreviewSize(Size size) {
        if (isReleased()) {
            return ERR_RELEASED;
        }
        if (!isSupported(size)) {
            return ERR_VALUE;
        }
        mPreviewSize = new Size(size.width, size.height);
        return OK;
    }

    public synchronized void setPreviewCallback(PreviewCallback callback) {
        if (isReleased()) {
            return;
        }
        mPreviewCallback = callback;
    }

    public synchronized int startPreview() {
        if (isReleased()) {
            return ERR_RELEASED;
        }
        mPreviewing = true;
        return OK;
    }

    public synchronized int stopPreview() {
        if (isReleased()) {
            return ERR_RELEASED;
        }
        mPreviewing = false;
        return OK;
    }

    /** Stops this handle's preview and closes it. Further calls on it are refused. */
    public synchronized void release() {
        mPreviewing = false;
        mPreviewCallback = null;
        mReleased = true;
        synchronized (mDevice) {
            mDevice.handles.remove(this);
        }
    }

    public int openStream(byte streamID) {
        int res = checkStream(streamID);
        if (res != OK) {
            return res;
        }
        synchronized (mDevice) {
            Stream stream = stream(streamID);
            stream.opened = true;
            return OK;
        }
    }

    public int setStreamEncodeType(byte streamID, byte codecType) {
        int res = checkStream(streamID);
        if (res != OK) {
            return res;
        }
        synchronized (mDevice) {
            Stream stream = stream(streamID);
            stream.codecType = codecType;
            return OK;
        }
    }

    /** Refuses a size that is not in getSupportedFrameSizes(). */
    public int setStreamVideoSize(byte streamID, Size size) {
        int res = checkStream(streamID);
        if (res != OK) {
            return res;
        }
        synchronized (mDevice) {
            Stream stream = stream(streamID);
            if (!isSupported(size)) {
                return ERR_VALUE;
            }
            stream.videoSize = new Size(size.width, size.height);
            return OK;
        }
    }

    /** Frames per second, 1 to 30. */
    public int setStreamFrameRate(byte streamID, byte frameRate) {
        int res = checkStream(streamID);
        if (res != OK) {
            return res;
        }
        synchronized (mDevice) {
            Stream stream = stream(streamID);
            if (frameRate < MIN_FRAME_RATE || frameRate > MAX_FRAME_RATE) {
                return ERR_VALUE;
            }
            stream.frameRate = frameRate;
            return OK;
        }
    }

    /** I-frame interval in frames, 0 to 65535. */
    public int setStreamIDR(byte streamID, int idr) {
        int res = checkStream(streamID);
        if (res != OK) {
            return res;
        }
        synchronized (mDevice) {
            Stream stream = stream(streamID);
            if (idr < 0 || idr > MAX_IDR) {
                return ERR_VALUE;
            }
            stream.idr = idr;
            return OK;
        }
    }

    public int setStreamProfile(byte streamID, byte profile, byte frameRateMode) {
        int res = checkStream(streamID);
        if (res != OK) {
            return res;
        }
        synchronized (mDevice) {
            Stream stream = stream(streamID);
            stream.profile = profile;
            stream.frameRateMode = frameRateMode;
            return OK;
        }
    }

    /**
     * Rate control of a stream, all values at once. The bit rate (kbit/s) must be 32 to 10240 and
     * minQP must not be above maxQP; otherwise nothing is changed.
     */
    public int setStreamBitRate(byte streamID, byte codecType, byte rcMode, byte minQP, byte maxQP,
                                int bitRate) {
        int res = checkStream(streamID);
        if (res != OK) {
            return res;
        }
        synchronized (mDevice) {
            Stream stream = stream(streamID);
            if (bitRate < MIN_BIT_RATE || bitRate > MAX_BIT_RATE || minQP > maxQP) {
                return ERR_VALUE;
            }
            stream.rcCodecType = codecType;
            stream.rcMode = rcMode;
            stream.minQP = minQP;
            stream.maxQP = maxQP;
            stream.bitRate = bitRate;
            return OK;
        }
    }

    public int setStringOSD(byte streamID, int fontSize, int r, int g, int b, int x, int y,
                            String string) {
        int res = checkStream(streamID);
        if (res != OK) {
            return res;
        }
        synchronized (mDevice) {
            Stream stream = stream(streamID);
            stream.osdString = string;
            stream.osdStringParams = new int[]{fontSize, r, g, b, x, y};
            return OK;
        }
    }

    public int setDateOSD(byte streamID, int fontSize, int r, int g, int b, int x, int y) {
        int res = checkStream(streamID);
        if (res != OK) {
            return res;
        }
        synchronized (mDevice) {
            Stream stream = stream(streamID);
            stream.osdDateParams = new int[]{fontSize, r, g, b, x, y};
            return OK;
        }
    }

    /** Shows or hides the camera's own on-screen menu. */
    public int showInnerMenu(boolean show) {
        if (isReleased()) {
            return ERR_RELEASED;
        }
        synchronized (mDevice) {
            mDevice.innerMenuShown = show;
            return OK;
        }
    }

    /** Starts a pan/tilt/zoom action (1 up, 2 down, 3 left, 4 right, 9 home, 13/14 zoom). */
    public int startPtz(byte action) {
        if (isReleased()) {
            return ERR_RELEASED;
        }
        synchronized (mDevice) {
            mDevice.ptzAction = action;
            mDevice.ptzMoving = true;
            return OK;
        }
    }

    /** Stops a pan/tilt (2) or zoom (13) action. */
    public int stopPtz(byte action) {
        if (isReleased()) {
            return ERR_RELEASED;
        }
        synchronized (mDevice) {
            mDevice.ptzAction = action;
            mDevice.ptzMoving = false;
            return OK;
        }
    }

    /** The camera's ISP block: one byte per setting. */
    public byte[] getISP() {
        if (isReleased()) {
            return null;
        }
        synchronized (mDevice) {
            byte[] buf = new byte[ISP_COUNT];
            for (int i = 0; i < ISP_COUNT; i++) {
                buf[i] = (byte) mDevice.isp[i];
            }
            return buf;
        }
    }

    public int setExposureMode(byte mode) {
        return setIsp(ISP_EXPOSURE_MODE, mode);
    }

    public int setBright(int value) {
        return setIsp(ISP_BRIGHT, value);
    }

    public int setExpCompMode(int value) {
        return setIsp(ISP_EXP_COMP_MODE, value);
    }

    public int setExpComp(int value) {
        return setIsp(ISP_EXP_COMP, value);
    }

    public int setBacklight(byte mode) {
        return setIsp(ISP_BACKLIGHT, mode);
    }

    public int setAntiflicker(int value) {
        return setIsp(ISP_ANTIFLICKER, value);
    }

    public int setGainLimit(int value) {
        return setIsp(ISP_GAIN_LIMIT, value);
    }

    public int setShutter(int value) {
        return setIsp(ISP_SHUTTER, value);
    }

    public int setIris(int value) {
        return setIsp(ISP_IRIS, value);
    }

    public int setDRC(int value) {
        return setIsp(ISP_DRC, value);
    }

    public int setWhiteBalanceMode(int value) {
        return setIsp(ISP_WB_MODE, value);
    }

    public int setRedGain(int value) {
        return setIsp(ISP_RED_GAIN, value);
    }

    public int setBlueGain(int value) {
        return setIsp(ISP_BLUE_GAIN, value);
    }

    public int setRedGainTuning(int value) {
        return setIsp(ISP_RED_TUNING, value);
    }

    public int setBlueGainTuning(int value) {
        return setIsp(ISP_BLUE_TUNING, value);
    }

    public int setSaturation(int value) {
        return setIsp(ISP_SATURATION, value);
    }

    public int setHue(int value) {
        return setIsp(ISP_HUE, value);
    }

    public int setAwbSens(int value) {
        return setIsp(ISP_AWB_SENS, value);
    }

    public int setLuminance(int value) {
        return setIsp(ISP_LUMINANCE, value);
    }

    public int setContrast(int value) {
        return setIsp(ISP_CONTRAST, value);
    }

    public int setSharpness(int value) {
        return setIsp(ISP_SHARPNESS, value);
    }

    public int setGamma(int value) {
        return setIsp(ISP_GAMMA, value);
    }

    public int setDCI(int value) {
        return setIsp(ISP_DCI, value);
    }

    public int setLDC(int value) {
        return setIsp(ISP_LDC, value);
    }

    public int setBWMode(byte mode) {
        return setIsp(ISP_BW_MODE, mode);
    }

    public int setFlipHorizontal(byte mode) {
        return setIsp(ISP_FLIP_H, mode);
    }

    public int setFlipVertical(byte mode) {
        return setIsp(ISP_FLIP_V, mode);
    }

    public int set2DNR(int value) {
        return setIsp(ISP_2DNR, value);
    }

    public int set3DNR(int value) {
        return setIsp(ISP_3DNR, value);
    }

    public int setHotPixel(int value) {
        return setIsp(ISP_HOT_PIXEL, value);
    }

    public int setStyle(int value) {
        return setIsp(ISP_STYLE, value);
    }

    /**
     * Asks the camera to enter its upgrade mode, in which it shows up as a storage volume that the
     * upgrade file is copied to.
     */
    public int sendUpgradeCmd() {
        if (isReleased()) {
            return ERR_RELEASED;
        }
        synchronized (mDevice) {
            mDevice.upgradeRequests++;
            return OK;
        }
    }

    /** "model S camera S focus S mcu", e.g. "UVCS1.2.0S0.3.1S2.0.4"; null once released. */
    public String getCameraVersion() {
        if (isReleased()) {
            return null;
        }
        return VERSION;
    }

    private synchronized boolean isReleased() {
        return mReleased || !sConnected[mId];
    }

    private int setIsp(int item, int value) {
        if (isReleased()) {
            return ERR_RELEASED;
        }
        synchronized (mDevice) {
            mDevice.isp[item] = value;
            return OK;
        }
    }

    /** OK while this handle is open and streamID names a stream, else the refusal code. */
    private int checkStream(byte streamID) {
        if (isReleased()) {
            return ERR_RELEASED;
        }
        return stream(streamID) == null ? ERR_STREAM : OK;
    }

    private Stream stream(byte streamID) {
        if (streamID < 0 || streamID >= STREAM_COUNT) {
            return null;
        }
        return mDevice.streams[streamID];
    }

    private static List<Size> supportedSizes() {
        List<Size> sizes = new ArrayList<>();
        sizes.add(new Size(1920, 1080));
        sizes.add(new Size(1280, 720));
        sizes.add(new Size(640, 360));
        return sizes;
    }

    private static boolean isSupported(Size size) {
        return size != null && supportedSizes().contains(size);
    }
}
