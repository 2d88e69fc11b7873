/*
 * Tests EncodeStream, the per-stream wrapper around a Uvc camera handle. Its setters must return
 * 0, send the value to the fake camera kept by Cameras, and keep a copy that its getters return.
 * Its three surface callbacks must start decoders only after setInit(true). Each test starts from
 * a reset fake camera and opens stream 2 of camera 1, so no setting carries over between tests.
 */
package com.norretec.camera.gui.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mingri.uvc.Cameras;
import com.mingri.uvc.Uvc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncodeStreamTest {

    private EncodeStream stream;

    @Before
    public void setUp() {
        Cameras.reset();
        stream = new EncodeStream(Uvc.open(1), (byte) 2);
        assertEquals(0, stream.open());
    }

    private Object device(String field) {
        // Reads what the fake camera recorded under that field name for stream 2 of camera 1.
        return Cameras.stream(1, 2, field);
    }

    @Test
    public void settersCacheAndReachTheCamerasStream() {
        Uvc.Size size = new Uvc.Size(640, 360);
        assertEquals(0, stream.setEncodeType((byte) 7));
        assertEquals(0, stream.setVideoSize(size));
        assertEquals(0, stream.setFrameRate((byte) 25));
        assertEquals(0, stream.setIDR(60));
        // Passes rcMode 1, minQP 10, maxQP 40 and bitrate 4096. The minQP of 20 expected below
        // shows that the later setMinQP(20) overrides the 10 given here.
        assertEquals(0, stream.setBitRate((byte) 1, (byte) 10, (byte) 40, 4096));
        assertEquals(0, stream.setMinQP((byte) 20));
        // Only the first argument, 2, is checked, as the profile.
        assertEquals(0, stream.setProfile((byte) 2, (byte) 1));
        assertEquals(0, stream.setFrameRateMode((byte) 2));
        assertEquals(0, stream.setStringOSD(16, 255, 0, 0, 10, 20, "cam"));
        assertEquals(0, stream.setDateOSD(8, 0, 255, 0, 30, 40));
        // cached, sent and fields are parallel arrays: index i names one setting, checked both on
        // the device and in the stream's own copy.
        Number[] cached = {stream.getEncodeType(), stream.getFrameRate(), stream.getIDR(),
                stream.getBitRate(), stream.getRCMode(), stream.getMinQp(), stream.getMaxQP(),
                stream.getProfile(), stream.getFrameRateMode()};
        int[] sent = {7, 25, 60, 4096, 1, 20, 40, 2, 2};
        String[] fields = {"codecType", "frameRate", "idr", "bitRate", "rcMode", "minQP", "maxQP",
                "profile", "frameRateMode"};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(fields[i], sent[i], ((Number) device(fields[i])).intValue());
            assertEquals(fields[i], sent[i], cached[i].intValue());
        }
        assertEquals(size, device("videoSize"));
        assertEquals(size, stream.getVideoSize());
        assertEquals("cam", device("osdString"));
        assertArrayEquals(new int[]{8, 0, 255, 0, 30, 40}, (int[]) device("osdDateParams"));
        // The codec type from setEncodeType is also recorded in the device's rate-control
        // settings.
        assertEquals((byte) 7, device("rcCodecType"));
        // the device's refusal comes back unchanged and leaves the device as it was
        assertNotEquals(0, stream.setBitRate(20000));
        assertEquals(4096, device("bitRate"));
    }

    @Test
    public void surfacesCreateDecodersAtTheStreamsSizeAndMimeOnceInitialised() {
        SurfaceHolder holder = new SurfaceView(RuntimeEnvironment.getApplication()).getHolder();
        SurfaceHolder.Callback[] surfaces = {stream.mAllFpsCallback, stream.mHalfFpsCallback,
                stream.mQuarterFpsCallback};
        stream.setEncodeType((byte) 7);
        stream.setVideoSize(new Uvc.Size(1280, 720));
        // Before setInit(true), creating a surface makes no decoder, so all three getters stay
        // null.
        for (int slot = 0; slot < 3; slot++) {
            surfaces[slot].surfaceCreated(holder);
            surfaces[slot].surfaceDestroyed(holder);
        }
        assertNull(stream.getAllFpsDecoder());
        assertNull(stream.getHalfFpsDecoder());
        assertNull(stream.getQuarterFpsDecoder());

        // Once initialised, each created surface gets a started decoder built from the cached
        // settings: codec 7 gives video/hevc at 1280x720.
        stream.setInit(true);
        for (int slot = 0; slot < 3; slot++) {
            surfaces[slot].surfaceCreated(holder);
            MrVideoDecoder decoder = slot == 0 ? stream.getAllFpsDecoder()
                    : slot == 1 ? stream.getHalfFpsDecoder() : stream.getQuarterFpsDecoder();
            assertTrue(decoder.getStart());
            MediaFormat format = Decoders.format(decoder);
            assertEquals("video/hevc", format.getString(MediaFormat.KEY_MIME));
            assertEquals(1280, format.getInteger(MediaFormat.KEY_WIDTH));
            assertEquals(720, format.getInteger(MediaFormat.KEY_HEIGHT));
            surfaces[slot].surfaceDestroyed(holder);
            // Destroying the surface stops the decoder, but the getter still returns the same
            // object.
            assertFalse(decoder.getStart());
        }
    }
}
