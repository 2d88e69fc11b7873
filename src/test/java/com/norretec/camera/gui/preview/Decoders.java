/*
 * Gives tests read access to private fields of MrPreview and MrVideoDecoder by reflection: the
 * decoder slot array, the input format of a decoder's codec and its queued-frame count. All
 * readers go through field(), which turns a missing or unreadable field into an AssertionError
 * carrying the field's name.
 */
package com.norretec.camera.gui.preview;

import android.media.MediaCodec;
import android.media.MediaFormat;

/** Tests' view of what nothing public shows: decoder slots, a decoder's codec and frame count. */
public final class Decoders {

    private Decoders() {
    }

    static MrVideoDecoder[] slots(MrPreview preview) {
        return (MrVideoDecoder[]) field(preview, "mVideoDecoders");
    }

    /** The format the decoder's codec was configured with. */
    static MediaFormat format(MrVideoDecoder decoder) {
        return ((MediaCodec) field(decoder, "mCodec")).getInputFormat();
    }

    /** Frames the decoder queued to its codec. */
    public static long frames(MrVideoDecoder decoder) {
        return (Long) field(decoder, "mFrameCount");
    }

    /** A private field of owner's class, read by reflection. */
    public static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the object's own class, so a field declared in a
            // superclass is not found.
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(name, e);
        }
    }
}
