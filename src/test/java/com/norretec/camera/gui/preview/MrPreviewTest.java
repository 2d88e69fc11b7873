/*
 * Tests MrPreview, which opens one camera through Uvc, sets up its three streams and reports to a
 * MrPreview.Callback. It hands each incoming frame to decoders in nine slots, numbered stream * 3
 * plus 0, 1 or 2 for all, half and quarter rate. Cameras is a fake camera registry, reset before
 * each test. It records what each stream was sent and keeps the frame callback MrPreview
 * registered, so a test can push frames in as the camera would. Callback calls are logged as
 * strings in order, so a test compares whole sequences.
 */
package com.norretec.camera.gui.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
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
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MrPreviewTest {

    private final List<String> events = new ArrayList<>();
    /**
     * Each callback call becomes one string with the event code in hex, for example "event 1 2
     * 0x200" for camera 1, stream 2.
     */
    private final MrPreview.Callback callback = new MrPreview.Callback() {
        @Override
        public void onPreviewEvent(int cameraId, byte stream, int event) {
            events.add("event " + cameraId + " " + stream + " 0x" + Integer.toHexString(event));
        }

        @Override
        public void setSize(int cameraId, Uvc.Size size, byte mode) {
            events.add("size " + cameraId + " " + size.width + "x" + size.height + " " + mode);
        }

        @Override
        public void changeFrameRateMode(int cameraId, byte mainMode, byte subMode) {
            events.add("modes " + cameraId + " " + mainMode + " " + subMode);
        }
    };
    private final SurfaceHolder holder =
            new SurfaceView(RuntimeEnvironment.getApplication()).getHolder();

    @Before
    public void setUp() {
        Cameras.reset();
    }

    /** The surface callbacks in slot order: stream * 3 + (all, half, quarter). */
    private static SurfaceHolder.Callback[] surfaces(MrPreview p) {
        return new SurfaceHolder.Callback[]{p.mMainStreamAllFpsCallback, p.mMainStream2FpsCallback,
                p.mMainStream4FpsCallback, p.mSubStreamAllFpsCallback, p.mSubStream2FpsCallback,
                p.mSubStream4FpsCallback, p.mThirdStreamAllFpsCallback,
                p.mThirdStream2FpsCallback, p.mThirdStream4FpsCallback};
    }

    @Test
    public void opensTheCameraSetsUpItsStreamsReportsAndReleases() {
        MrPreview preview = new MrPreview(1, callback);
        // Construction alone reports, in this order: the frame-rate modes, the main stream's
        // 1920x1080 size in mode 0, and event 0x200 for streams 0, 1 and 2.
        assertEquals(Arrays.asList("modes 1 0 0", "size 1 1920x1080 0", "event 1 0 0x200",
                "event 1 1 0x200", "event 1 2 0x200"), events);
        // MrPreview registers itself as camera 1's frame callback.
        assertSame(preview, Cameras.callback(1));
        Uvc.Size[] sizes = {new Uvc.Size(1920, 1080), new Uvc.Size(640, 360),
                new Uvc.Size(1920, 1080)};
        String[] fields = {"codecType", "idr", "bitRate", "rcMode", "minQP", "maxQP", "frameRate"};
        // fields and defaults are parallel. Every stream starts on codec 5 (H.264 in
        // getVideoCodecs), IDR 90, bitrate 2048, rc mode 0, QP 5 to 51 and 30 fps. Only stream 1's
        // size differs, at 640x360.
        int[] defaults = {5, 90, 2048, 0, 5, 51, 30};
        for (int s = 0; s < 3; s++) {
            assertEquals(sizes[s], Cameras.stream(1, s, "videoSize"));
            assertEquals(sizes[s], preview.getSize((byte) s));
            for (int i = 0; i < fields.length; i++) {
                assertEquals(fields[i], defaults[i], ((Number) Cameras.stream(1, s, fields[i])).intValue());
            }
        }
        preview.release();
        // release closes every handle that was opened on camera 1.
        assertEquals(0, Cameras.openHandles(1));
    }

    @Test
    public void failuresToOpenTheCameraOrItsStreamsAreReported() {
        Cameras.unplug(0);
        // With camera 0 unplugged before construction, the only report is event 0x100 with stream
        // -1; no modes, size or per-stream events follow.
        new MrPreview(0, callback).release();
        assertEquals(Arrays.asList("event 0 -1 0x100"), events);

        MrPreview preview = new MrPreview(1, callback);
        events.clear();
        Cameras.unplug(1);
        // Unplugging after a good open makes initPreview report 0x102 once for each stream, in
        // stream order.
        preview.initPreview();
        assertEquals(Arrays.asList("event 1 0 0x102", "event 1 1 0x102", "event 1 2 0x102"), events);
    }

    @Test
    public void settersReachTheCameraAndGettersAndListsAnswer() {
        MrPreview p = new MrPreview(1, callback);
        byte s = 2;
        Uvc.Size size = new Uvc.Size(1280, 720);
        int[] results = {p.setEncodeType(s, (byte) 7), p.setVideoSize(s, size), p.setIDR(s, 60),
                p.setBitrate(s, 4096), p.setRCMode(s, (byte) 1), p.setMinQP(s, (byte) 10),
                p.setMaxQP(s, (byte) 40), p.setFrameRate(s, (byte) 25), p.setProfile(s, (byte) 2),
                p.setFrameRateMode(s, (byte) 1)};
        // new int[10] is ten zeros, so every setter must have returned 0.
        assertArrayEquals(new int[10], results);
        String[] fields = {"codecType", "idr", "bitRate", "rcMode", "minQP", "maxQP", "frameRate",
                "profile", "frameRateMode"};
        int[] sent = {7, 60, 4096, 1, 10, 40, 25, 2, 1};
        int[] cached = {p.getCurrentCodecType(s), p.getCurrentIFrame(s), p.getCurrentBitRate(s),
                p.getCurRCMode(s), p.getCurMinQp(s), p.getCurMaxQP(s), p.getCurrentFps(s),
                p.getCurProfile(s), p.getCurFrameRateMode(s)};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(fields[i], sent[i], ((Number) Cameras.stream(1, s, fields[i])).intValue());
            assertEquals(fields[i], sent[i], cached[i]);
        }
        // The codec also reaches the stream's rate-control record. getMime maps the cached 7 to
        // video/hevc, while stream 0 keeps its default 5, video/avc.
        assertEquals((byte) 7, Cameras.stream(1, s, "rcCodecType"));
        assertEquals(size, Cameras.stream(1, s, "videoSize"));
        assertEquals(size, p.getSize(s));
        assertEquals("video/hevc", p.getMime(s));
        assertEquals("video/avc", p.getMime((byte) 0));

        assertEquals(new Uvc.Size(1920, 1080), p.getCameraSizes().get(0));
        assertEquals(Arrays.asList("1X", "2X", "4X"), p.getFrameRateModes());
        assertEquals("{5=H.264, 7=H.265}", p.getVideoCodecs().toString());
        assertEquals("{0=BP, 1=MP, 2=HP}", p.getProfiles().toString());
        assertEquals("{0=CBR, 1=VBR, 2=FIXQP}", p.getRCModes().toString());
        List<Integer> rates = p.getCameraFrameRates();
        // The frame rates are 30 entries starting at 1, so index 29 holds 30. The camera and
        // stream lists are equal.
        assertEquals(Arrays.asList(1, 30, 30), Arrays.asList(rates.get(0), rates.get(29), rates.size()));
        assertEquals(rates, p.getFrameRates());
        // There are 52 QP values, one list serving both min and max, then 65535 IDR intervals and
        // 10240 bitrates.
        assertEquals(52, p.getMinQPs().size());
        assertEquals(p.getMinQPs(), p.getMaxQPs());
        assertEquals(65535, p.getIFrames().size());
        assertEquals(10240, p.getBitRates().size());
    }

    @Test
    public void eachSurfaceRunsADecoderAtItsStreamsSizeAndMime() {
        MrPreview preview = new MrPreview(1, callback);
        preview.setEncodeType((byte) 2, (byte) 7);
        SurfaceHolder.Callback[] surfaces = surfaces(preview);
        // Cloned because release() nulls the slot array's entries, and the decoders must still be
        // checked afterwards.
        MrVideoDecoder[] slots = Decoders.slots(preview).clone();
        String[] sizes = {"1920x1080", "640x360", "1920x1080"};
        for (int slot = 0; slot < 9; slot++) {
            surfaces[slot].surfaceCreated(holder);
            assertTrue("slot " + slot, slots[slot].getStart());
            MediaFormat format = Decoders.format(slots[slot]);
            // Only stream 2 was set to codec 7, so slots 6 to 8 use video/hevc. The size follows
            // slot / 3; for example, slot 4 is stream 1 at 640x360.
            assertEquals(slot < 6 ? "video/avc" : "video/hevc", format.getString(MediaFormat.KEY_MIME));
            assertEquals(sizes[slot / 3], format.getInteger(MediaFormat.KEY_WIDTH) + "x"
                    + format.getInteger(MediaFormat.KEY_HEIGHT));
            surfaces[slot].surfaceDestroyed(holder);
            assertFalse("slot " + slot, slots[slot].getStart());
            // Recreating the surface restarts the same decoder object in its slot.
            surfaces[slot].surfaceCreated(holder);
            assertTrue("slot " + slot, slots[slot].getStart());
        }
        preview.release();
        for (int slot = 0; slot < 9; slot++) {
            assertFalse(slots[slot].getStart());
            assertNull(Decoders.slots(preview)[slot]);
        }
    }

    /**
     * Header byte: bits 0-1 the stream, bits 2-6 the reference type. Slot all takes every frame
     * of its stream; in mode 1 half takes types 0-1; in mode 2 half takes 0-2 and quarter 0-1.
     */
    @Test
    public void framesAreRoutedByTheirHeaderToTheirStreamsSlots() {
        final byte[] firstByte = new byte[1];
        // A fake avc decoder keeps the first byte of each input it receives. No stream's codec is
        // changed in this test, so all nine slots use it.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64,
                (in, out) -> firstByte[0] = in.get(0)));
        MrPreview preview = new MrPreview(1, callback);
        // Every slot gets a surface so all nine decoders run and can count frames.
        for (SurfaceHolder.Callback surface : surfaces(preview)) {
            surface.surfaceCreated(holder);
        }
        MrVideoDecoder[] slots = Decoders.slots(preview);
        long[] expected = new long[9];
        for (int stream = 0; stream < 3; stream++) {
            for (int mode = 0; mode < 3; mode++) {
                for (int s = 0; s < 3; s++) {
                    // The stream under test gets mode, and the others get (mode + 1) % 3. All nine
                    // counts are checked after every frame, so counting a frame under another
                    // stream's mode, or in another stream's slot, fails.
                    preview.setFrameRateMode((byte) s, (byte) (s == stream ? mode : (mode + 1) % 3));
                }
                for (int ref = 0; ref < 4; ref++) {
                    // The header is ref << 2 | stream; for example, ref 3 on stream 2 gives 14.
                    // The second byte is ref's low bit.
                    byte[] frame = {(byte) (ref << 2 | stream), (byte) (ref & 1), 7};
                    // Delivered through the callback MrPreview registered with the fake camera, as
                    // a real frame would arrive.
                    Cameras.callback(1).onPreviewFrame(frame, preview.getCamera());
                    expected[stream * 3]++;
                    // For example, with mode 2 and ref 2 the all and half slots count the frame
                    // and the quarter slot does not.
                    expected[stream * 3 + 1] += mode == 1 && ref < 2 || mode == 2 && ref < 3 ? 1 : 0;
                    expected[stream * 3 + 2] += mode == 2 && ref < 2 ? 1 : 0;
                    for (int slot = 0; slot < 9; slot++) {
                        assertEquals("stream " + stream + " mode " + mode + " ref " + ref
                                + " slot " + slot, expected[slot], Decoders.frames(slots[slot]));
                    }
                    // The codec does not see the header first. Its first byte is 0 for an even ref
                    // and 0xFF for an odd one, following the frame's second byte. Every frame
                    // reaches at least the all slot, so this holds after each frame.
                    assertEquals((ref & 1) == 0 ? 0 : (byte) 0xFF, firstByte[0]);
                }
            }
        }
    }
}
