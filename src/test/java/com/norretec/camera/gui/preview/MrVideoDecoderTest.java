/*
 * Runs one MrVideoDecoder through two create, decode and release rounds on the same object, to
 * show it can be recreated after release. Frames go to a Robolectric fake hevc codec that copies
 * out each whole input buffer, so the test sees exactly what was queued.
 */
package com.norretec.camera.gui.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MrVideoDecoderTest {

    @Test
    public void createsDecodesEachFrameIntoItsCodecAndReleases() {
        final List<byte[]> decoded = new ArrayList<>();
        ShadowMediaCodec.addDecoder("video/hevc", new ShadowMediaCodec.CodecConfig(64, 64,
                (in, out) -> {
                    byte[] frame = new byte[in.remaining()];
                    in.get(frame);
                    decoded.add(frame);
                }));
        MrVideoDecoder decoder = new MrVideoDecoder();
        for (int round = 0; round < 2; round++) {
            decoder.createDecoder(1280, 720, "video/hevc", null);
            assertTrue(decoder.getStart());
            MediaFormat format = Decoders.format(decoder);
            assertEquals("video/hevc", format.getString(MediaFormat.KEY_MIME));
            assertEquals(1280, format.getInteger(MediaFormat.KEY_WIDTH));
            assertEquals(720, format.getInteger(MediaFormat.KEY_HEIGHT));

            decoded.clear();
            // more frames than the codec has buffers: outputs must be handed back
            for (int i = 0; i < 25; i++) {
                // Only the first 3 of the 4 bytes should reach the codec, so the 9 never appears:
                // frame 24 arrives as {24, 1, 2}.
                decoder.decodeFrame(new byte[]{(byte) i, 1, 2, 9}, 3);
            }
            assertEquals(25, decoded.size());
            assertArrayEquals(new byte[]{24, 1, 2}, decoded.get(24));

            decoder.release();
            assertFalse(decoder.getStart());
            // After release, decodeFrame queues nothing, so the count stays at 25.
            decoder.decodeFrame(new byte[]{1, 2}, 2);
            assertEquals(25, decoded.size());
        }
    }
}
