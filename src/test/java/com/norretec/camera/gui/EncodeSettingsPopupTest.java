/*
 * Drives the preview screen's encode settings popup the way a user would. A cell's settings button
 * opens it, arrows and typed values change its rows, and each check reads both the popup's texts
 * and what the camera received, through Cameras. Every test starts from reset cameras and board
 * and a freshly opened preview. The open helper points the popup field at the latest popup window,
 * so later clicks and lookups go to it. Each click runs the main looper afterwards, so posted
 * work, toasts included, is done before the assertions.
 */
package com.norretec.camera.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mingri.ut11.Board;
import com.mingri.uvc.Cameras;
import com.mingri.uvc.Uvc;
import com.norretec.camera.R;
import com.norretec.camera.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EncodeSettingsPopupTest {

    /**
     * The four preview cells' container ids, indexed by the cell number that open and the layout
     * checks use.
     */
    private static final int[] CELLS = {R.id.camera_layout_0, R.id.camera_layout_1,
            R.id.camera_layout_2, R.id.camera_layout_3};

    private Activity screen;
    /**
     * The content view of the latest popup. open replaces it, and every helper looks ids up under
     * it rather than under the activity.
     */
    private View popup;
    /**
     * The event time for touches. Each touch adds 100 ms, so a drag has time between its events.
     */
    private long clock;

    @Before
    public void openPreview() {
        // Reset before the screen opens, so it starts with plugged-in cameras and a fitted board
        // whatever an earlier test left.
        Cameras.reset();
        Board.reset();
        screen = Screens.open("preview").get();
    }

    @Test
    public void eachCellsSettingsButtonOpensItsCameraAndStream() {
        // Maps each cell to (camera, stream): cells 0 and 1 are stream 0 of cameras 0 and 1, and
        // cells 2 and 3 are their stream 1.
        int[][] targets = {{0, 0}, {1, 0}, {0, 1}, {1, 1}};
        for (int cell = 0; cell < 4; cell++) {
            int camera = targets[cell][0];
            int stream = targets[cell][1];
            open(cell);
            // The stream type row names the stream by its index in the stream_type array.
            assertEquals(screen.getResources().getStringArray(R.array.stream_type)[stream],
                    text(R.id.tv_stream_type));
            // One step left from the starting 30 gives 29. Reading 29 from the expected camera and
            // stream proves the popup writes to that pair.
            click(R.id.iv_frame_rate_left);
            assertEquals("cell " + cell, (byte) 29, Cameras.stream(camera, stream, "frameRate"));
        }
    }

    @Test
    public void showsTheStreamsValuesWithTheEndArrowsDisabled() {
        open(0);
        // Starting values of camera 0's main stream. The QP rows are hidden because rate control
        // starts as CBR.
        String[] shown = {"H.264", "1920 x 1080", "HP", "1X", "CBR", "4096", "90", "30"};
        int[] rows = {R.id.tv_codec_type, R.id.tv_resolution, R.id.tv_profile, R.id.tv_frame_rate_mode,
                R.id.tv_rc_mode, R.id.ed_bitrate, R.id.ed_iframe, R.id.tv_frame_rate};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(shown[i], text(rows[i]));
        }
        assertVisibility(View.GONE, R.id.tv_min_qp, R.id.tv_max_qp, R.id.iv_min_qp_left, R.id.iv_max_qp_right);
        // An arrow at the end of its value list is disabled. For example, the frame rate starts at
        // its top value of 30, so its right arrow is off and its left one is on.
        assertEnabled(false, R.id.iv_codec_left, R.id.iv_resolution_left, R.id.iv_profile_right,
                R.id.iv_frame_rate_mode_left, R.id.iv_rc_mode_left, R.id.iv_max_qp_right,
                R.id.iv_frame_rate_right);
        assertEnabled(true, R.id.iv_codec_right, R.id.iv_resolution_right, R.id.iv_profile_left,
                R.id.iv_frame_rate_mode_right, R.id.iv_rc_mode_right, R.id.iv_min_qp_left,
                R.id.iv_min_qp_right, R.id.iv_max_qp_left, R.id.iv_frame_rate_left);

        // reopened, it shows what the stream holds now: here the local sub stream, 720p, VBR, H.265
        open(3);
        // Sets VBR and then H.265 on cell 3 (camera 1, stream 1). Opening again must then rebuild
        // every row from the stream.
        click(R.id.iv_rc_mode_right);
        click(R.id.iv_codec_right);
        open(3);
        assertEquals("1280 x 720", text(R.id.tv_resolution));
        assertEquals("VBR", text(R.id.tv_rc_mode));
        assertEquals("H.265", text(R.id.tv_codec_type));
        // The minimum QP as the stream holds it. It is visible now because VBR shows the QP rows.
        assertEquals("5", text(R.id.tv_min_qp));
        assertVisibility(View.VISIBLE, R.id.tv_min_qp, R.id.tv_max_qp);
        // The profile row is hidden under H.265, as the codec test below also checks.
        assertVisibility(View.GONE, R.id.tv_profile);
        // 720p has sizes on both sides, so both resolution arrows are enabled. H.265 is the last
        // codec, so only its left arrow is enabled.
        assertEnabled(true, R.id.iv_resolution_left, R.id.iv_resolution_right, R.id.iv_codec_left);
        assertEnabled(false, R.id.iv_codec_right);
    }

    @Test
    public void eachArrowStepsItsRowAndSendsItThroughTheStream() {
        open(0);
        // arrow, row text, text after the click, stream field, value the camera got
        Object[][] rows = {
                {R.id.iv_profile_left, R.id.tv_profile, "MP", "profile", (byte) 1},
                {R.id.iv_frame_rate_mode_right, R.id.tv_frame_rate_mode, "2X", "frameRateMode", (byte) 1},
                {R.id.iv_rc_mode_right, R.id.tv_rc_mode, "VBR", "rcMode", (byte) 1},
                {R.id.iv_min_qp_right, R.id.tv_min_qp, "6", "minQP", (byte) 6},
                {R.id.iv_max_qp_left, R.id.tv_max_qp, "50", "maxQP", (byte) 50},
                {R.id.iv_resolution_right, R.id.tv_resolution, "1280 x 720", "videoSize", new Uvc.Size(1280, 720)},
                {R.id.iv_frame_rate_left, R.id.tv_frame_rate, "29", "frameRate", (byte) 29},
                {R.id.iv_codec_right, R.id.tv_codec_type, "H.265", "codecType", (byte) 7},
                {R.id.iv_codec_left, R.id.tv_codec_type, "H.264", "codecType", (byte) 5},
        };
        // The steps run in order on one stream, so each expected value assumes the earlier clicks.
        // For example, the last two rows go to H.265 and then back to H.264.
        for (Object[] row : rows) {
            click((Integer) row[0]);
            assertEquals(row[2], text((Integer) row[1]));
            // The stream field's name labels a failed assertion.
            assertEquals((String) row[3], row[4], Cameras.stream(0, 0, (String) row[3]));
        }
        // the profile and frame-rate mode go out together, so each kept the other's value
        assertEquals((byte) 1, Cameras.stream(0, 0, "profile"));
        // No toast means none of the nine changes was refused.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileFollowsTheCodecAndQpRowsFollowTheRcMode() {
        open(0);
        // Switching to H.265 hides the whole profile row, including its title and arrow. Switching
        // back to H.264 shows it again.
        click(R.id.iv_codec_right);
        assertVisibility(View.GONE, R.id.tv_profile_title, R.id.tv_profile, R.id.iv_profile_left);
        click(R.id.iv_codec_left);
        assertVisibility(View.VISIBLE, R.id.tv_profile_title, R.id.tv_profile, R.id.iv_profile_left);
        int[] qpRows = {R.id.tv_min_qp_title, R.id.tv_min_qp, R.id.iv_min_qp_right, R.id.tv_max_qp_title,
                R.id.tv_max_qp, R.id.iv_max_qp_left};
        // CBR to VBR shows the QP rows, and VBR to FIXQP keeps them. FIXQP is the last mode, so
        // its right arrow is disabled.
        click(R.id.iv_rc_mode_right);
        assertVisibility(View.VISIBLE, qpRows);
        click(R.id.iv_rc_mode_right);
        assertVisibility(View.VISIBLE, qpRows);
        assertEnabled(false, R.id.iv_rc_mode_right);
        // Two steps back reach CBR, which hides the rows again and is sent to the camera as 0.
        click(R.id.iv_rc_mode_left);
        click(R.id.iv_rc_mode_left);
        assertVisibility(View.GONE, qpRows);
        assertEquals((byte) 0, Cameras.stream(0, 0, "rcMode"));
    }

    @Test
    public void minQpStaysBelowMaxQp() {
        open(0);
        // Steps max QP down until it reads 6, one above the starting min QP of 5, so one more step
        // would make the two equal.
        while (!text(R.id.tv_max_qp).equals("6")) {
            click(R.id.iv_max_qp_left);
        }
        // The step is refused: the row and the camera both keep 6, and a toast states the rule.
        click(R.id.iv_max_qp_left);
        assertEquals("6", text(R.id.tv_max_qp));
        assertEquals((byte) 6, Cameras.stream(0, 0, "maxQP"));
        assertEquals("MaxQP > MinQP", ShadowToast.getTextOfLatestToast());

        // The same rule from the other side: min QP can't rise to 6 while max QP is 6.
        click(R.id.iv_min_qp_right);
        assertEquals("5", text(R.id.tv_min_qp));
        assertEquals((byte) 5, Cameras.stream(0, 0, "minQP"));
        assertEquals("MinQP < MaxQP", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typedBitRateAndIFrameAreCheckedByTheArrowAndOnFocusLoss() {
        open(0);
        // field, its right arrow, stream field, name, last value, out of range values, a valid one
        Object[][] rows = {
                {R.id.ed_bitrate, R.id.iv_bitrate_right, "bitRate", R.string.bit_rate, "4096", "31", "10241",
                        "32 - 10240", 10240},
                {R.id.ed_iframe, R.id.iv_iframe_right, "idr", R.string.iframe_interval, "90", "-1", "65536",
                        "0 - 65535", 0},
        };
        for (Object[] row : rows) {
            // The fields must be the digits-only view type with the number input class.
            TextView field = (TextView) popup.findViewById((Integer) row[0]);
            assertTrue(field instanceof RegionNumberEditText);
            assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType() & InputType.TYPE_MASK_CLASS);
            String name = screen.getString((Integer) row[3]);
            int arrow = (Integer) row[1];
            // The value the camera holds before any refused input. It must be unchanged after all
            // of them.
            Object sent = Cameras.stream(0, 0, (String) row[2]);
            // Each refused input with the toast it should give: empty, just below the range, just
            // above it, and a number too long for an int. Each one is tried once through the arrow
            // and once through focus loss.
            String[][] refused = {{"", name + " " + screen.getString(R.string.not_empty)},
                    {(String) row[5], name + " " + row[7]}, {(String) row[6], name + " " + row[7]},
                    {"99999999999", name + " " + row[7]}};
            for (String[] typed : refused) {
                type(field, typed[0], arrow);
                // A refused input puts the last accepted value back into the field.
                assertEquals(row[4], field.getText().toString());
                assertEquals(typed[1], ShadowToast.getTextOfLatestToast());
                type(field, typed[0], 0);
                assertEquals(row[4], field.getText().toString());
                assertEquals(typed[1], ShadowToast.getTextOfLatestToast());
            }
            assertEquals(sent, Cameras.stream(0, 0, (String) row[2]));

            // The valid value is an end of the range: 10240 for the bit rate and 0 for the I-frame
            // interval.
            String valid = String.valueOf(row[8]);
            // Focus loss accepts the valid value first. The empty input that follows is then
            // refused and restores this value, not the original one.
            type(field, valid, 0);
            type(field, "", arrow);
            assertEquals("focus loss keeps a valid value", valid, field.getText().toString());
            // The arrow sends the value, and the camera's field must then equal the typed number.
            type(field, valid, arrow);
            assertEquals(row[8], Cameras.stream(0, 0, (String) row[2]));
            assertNull(ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aValueTheCameraRefusesShowsSetFailed() {
        // Cell 2 is camera 0's stream 1. Unplugging camera 0 after the popup has opened makes
        // every later set fail.
        open(2);
        Cameras.unplug(0);
        int[] arrows = {R.id.iv_codec_right, R.id.iv_profile_left, R.id.iv_frame_rate_mode_right,
                R.id.iv_rc_mode_right, R.id.iv_min_qp_right, R.id.iv_max_qp_left, R.id.iv_resolution_left,
                R.id.iv_frame_rate_left, R.id.iv_bitrate_right, R.id.iv_iframe_right};
        for (int arrow : arrows) {
            // Toasts are cleared before each click, so the toast checked is the one that click
            // produced.
            ShadowToast.reset();
            click(arrow);
            assertEquals(screen.getString(R.string.set_failed), ShadowToast.getTextOfLatestToast());
        }
    }

    /** Cell 3 shows the local stream 1: 2X adds its half-rate view, 4X the quarter-rate one too. */
    @Test
    public void frameRateModeArrangesTheCallbackCell() {
        open(3);
        View cell = screen.findViewById(CELLS[3]);
        int[] arrows = {R.id.iv_frame_rate_mode_right, R.id.iv_frame_rate_mode_right,
                R.id.iv_frame_rate_mode_left, R.id.iv_frame_rate_mode_left};
        // For each step, whether the half-rate and quarter-rate views show. The steps go from 1X
        // to 2X to 4X, then back to 2X and 1X.
        boolean[][] shown = {{true, false}, {true, true}, {true, false}, {false, false}}; // half, quarter
        for (int i = 0; i < arrows.length; i++) {
            click(arrows[i]);
            assertEquals("step " + i, shown[i][0], cell.findViewById(R.id.sv_camera_1).isShown());
            assertEquals("step " + i, shown[i][1], cell.findViewById(R.id.sv_camera_2).isShown());
        }
        // Back at 1X, the stream's mode is 0 again.
        assertEquals((byte) 0, Cameras.stream(1, 1, "frameRateMode"));
    }

    /** At the start command's size the rows below the QP rows are reached by scrolling the popup. */
    @Test
    @Config(qualifiers = "w800dp-h480dp-land-mdpi")
    public void everyRowIsReachableAt800x480() {
        open(0);
        // These clicks move rate control through VBR to FIXQP, so the QP rows are shown and the
        // frame-rate row sits further down the popup.
        click(R.id.iv_rc_mode_right);
        click(R.id.iv_rc_mode_right);
        assertEquals("FIXQP", text(R.id.tv_rc_mode));
        View arrow = popup.findViewById(R.id.iv_frame_rate_left);
        // The row has been laid out, so it exists and only needs to be scrolled into view.
        assertTrue(((View) arrow.getParent()).getHeight() > 0);
        // A drag up of 350 px in three events, 100 ms apart, scrolls the popup's content.
        touch(MotionEvent.ACTION_DOWN, 100, 400);
        touch(MotionEvent.ACTION_MOVE, 100, 250);
        touch(MotionEvent.ACTION_MOVE, 100, 50);
        touch(MotionEvent.ACTION_UP, 100, 50);
        Rect seen = new Rect();
        // After the scroll the whole arrow is on screen, so its visible rect has the arrow's full
        // height.
        assertTrue(arrow.getGlobalVisibleRect(seen));
        assertEquals(arrow.getHeight(), seen.height());
        // A real tap at the arrow's centre, dispatched through the popup window, must reach the
        // arrow and lower the frame rate to 29.
        touch(MotionEvent.ACTION_DOWN, seen.centerX(), seen.centerY());
        touch(MotionEvent.ACTION_UP, seen.centerX(), seen.centerY());
        assertEquals((byte) 29, Cameras.stream(0, 0, "frameRate"));
    }

    @Test
    public void withTheCamerasUnpluggedNoCellOffersSettings() {
        // Both cameras are unplugged before a new preview opens, instead of reusing the one from
        // openPreview, so the screen starts with no camera.
        Cameras.unplug(0);
        Cameras.unplug(1);
        screen = Screens.open("preview").get();
        for (int cell = 0; cell < 4; cell++) {
            // isShown is false for a button that is gone or invisible, and for one with any hidden
            // parent.
            assertFalse("cell " + cell, screen.findViewById(CELLS[cell]).findViewById(R.id.iv_settings).isShown());
        }
    }

    /** Clicks the settings button of the cell and takes the popup it opened. */
    private void open(int cell) {
        // performClick skips touch dispatch. idle runs what the click posted, so the popup exists
        // before it is looked up.
        screen.findViewById(CELLS[cell]).findViewById(R.id.iv_settings).performClick();
        idle();
        // Takes the last popup window the app showed, as Robolectric recorded it.
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** A finger on the popup's window, as the system dispatches it. */
    private void touch(int action, float x, float y) {
        // The coordinates are relative to the popup's root view, which is its window.
        Screens.touch(popup.getRootView(), action, clock += 100, x, y);
    }

    /** Types text into the field, then clicks the arrow, or with arrow 0 moves the focus to the other field. */
    private void type(TextView field, String text, int arrow) {
        // Toasts are cleared first, so any toast read afterwards came from this input.
        ShadowToast.reset();
        // The field takes focus first, so moving focus away later counts as leaving it.
        field.requestFocus();
        field.setText(text);
        if (arrow == 0) {
            // Focus moves to the other field of the pair, which makes this field lose focus and
            // check its text.
            popup.findViewById(field.getId() == R.id.ed_iframe ? R.id.ed_bitrate : R.id.ed_iframe).requestFocus();
            idle();
        } else {
            click(arrow);
        }
    }

    private void assertVisibility(int visibility, int... ids) {
        for (int id : ids) {
            // The id's resource name labels a failed assertion.
            assertEquals(popup.getResources().getResourceEntryName(id), visibility,
                    popup.findViewById(id).getVisibility());
        }
    }

    private void assertEnabled(boolean enabled, int... ids) {
        for (int id : ids) {
            assertEquals(popup.getResources().getResourceEntryName(id), enabled, popup.findViewById(id).isEnabled());
        }
    }

    private void click(int id) {
        popup.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
