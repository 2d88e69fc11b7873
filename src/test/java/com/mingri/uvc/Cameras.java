/*
 * Gives tests direct access to Uvc's static per-camera arrays. reset and unplug change those
 * arrays, and the readers return what a camera's Device recorded. isp and stream look fields up by
 * name through reflection, so a test can name an item as text. device turns a camera that was
 * never opened into an assertion failure rather than a null pointer.
 */
package com.mingri.uvc;

/** Tests' view of the camera stand-in: what reached each camera, and a camera unplugged. */
public final class Cameras {

    private Cameras() {
    }

    /** Both cameras plugged in and back to their first state, with no handle open. */
    public static void reset() {
        // Loops over every slot in the array, so it doesn't depend on how many cameras there are.
        for (int id = 0; id < Uvc.sDevices.length; id++) {
            Uvc.sDevices[id] = null;
            Uvc.sConnected[id] = true;
        }
    }

    public static void unplug(int id) {
        Uvc.sConnected[id] = false;
    }

    /** ISP value by the stand-in's item name without its prefix, e.g. "BRIGHT", "WB_MODE". */
    public static int isp(int id, String item) {
        try {
            // The item name becomes Uvc's constant ISP_<item>, whose int value indexes the
            // device's isp array. For example, "BRIGHT" reads isp[ISP_BRIGHT].
            return device(id).isp[Uvc.class.getDeclaredField("ISP_" + item).getInt(null)];
        } catch (ReflectiveOperationException e) {
            throw new AssertionError("no ISP item " + item, e);
        }
    }

    /** A stream setting by its field name in the stand-in, e.g. "bitRate", "videoSize". */
    public static Object stream(int id, int stream, String field) {
        try {
            // Reads the named field of the stream at that index. The value comes back boxed, so a
            // byte field compares equal only to a (byte) literal.
            return Uvc.Stream.class.getDeclaredField(field).get(device(id).streams[stream]);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError("no stream field " + field, e);
        }
    }

    public static boolean innerMenuShown(int id) {
        return device(id).innerMenuShown;
    }

    public static byte ptzAction(int id) {
        return device(id).ptzAction;
    }

    public static boolean ptzMoving(int id) {
        return device(id).ptzMoving;
    }

    public static int upgradeRequests(int id) {
        return device(id).upgradeRequests;
    }

    public static int openHandles(int id) {
        return device(id).handles.size();
    }

    /** The preview callback that the newest open handle of camera id was given. */
    public static Uvc.PreviewCallback callback(int id) {
        // Walks back from the newest handle and returns the first one that was given a callback.
        // An older handle's callback is used only when no newer handle has one.
        for (int i = device(id).handles.size() - 1; i >= 0; i--) {
            if (device(id).handles.get(i).mPreviewCallback != null) {
                return device(id).handles.get(i).mPreviewCallback;
            }
        }
        return null;
    }

    private static Uvc.Device device(int id) {
        // A null slot means no open has reached this camera since the last reset.
        if (Uvc.sDevices[id] == null) {
            throw new AssertionError("camera " + id + " was never opened");
        }
        return Uvc.sDevices[id];
    }
}
