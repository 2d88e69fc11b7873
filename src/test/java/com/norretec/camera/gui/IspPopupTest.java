package com.norretec.camera.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.mingri.ut11.Board;
import com.mingri.uvc.Cameras;
import com.norretec.camera.R;
import com.norretec.camera.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IspPopupTest {

    /**
     * Every row: view name, page, ISP item, default text, text after one step, value the camera
     * gets. The right arrow is clicked, or the left one when the name starts with "<" (the row
     * starts at its right end).
     */
    private static final String[] ROWS = {
            "exposure_mode,0,EXPOSURE_MODE,Auto,Manual,3", "bright,0,BRIGHT,7,8,8",
            "expcomp_mode,0,EXP_COMP_MODE,Off,On,1", "expcomp,0,EXP_COMP,0,1,8",
            "blc,0,BACKLIGHT,Off,On,2", "flicker,0,ANTIFLICKER,50 Hz,60 Hz,2",
            "gain_limit,0,GAIN_LIMIT,4,5,5", "shutter,0,SHUTTER,1/100,1/120,6",
            "<iris,0,IRIS,F1.8,F2.0,11", "drc,0,DRC,4,5,5",
            "wb_mode,1,WB_MODE,Auto,Indoor,1", "red_gain,1,RED_GAIN,145,146,146",
            "blue_gain,1,BLUE_GAIN,56,57,57", "rg_tuning,1,RED_TUNING,0,1,11",
            "bg_tuning,1,BLUE_TUNING,0,1,11", "saturation,1,SATURATION,100%,110%,5",
            "hue,1,HUE,7,8,8", "<awb_sensitivity,1,AWB_SENS,High,Middle,1",
            "luminance,2,LUMINANCE,7,8,8", "contrast,2,CONTRAST,7,8,8",
            "sharpness,2,SHARPNESS,6,7,7", "gamma,2,GAMMA,Default,0.45,1",
            "dci,2,DCI,Close,1,1", "bwmode,2,BW_MODE,Off,On,4",
            "flip_horizontal,2,FLIP_H,Off,On,2", "flip_vertical,2,FLIP_V,Off,On,2",
            "ldc,2,LDC,Close,1,1", "nr_2d,3,2DNR,3,4,4", "nr_3d,3,3DNR,3,4,4",
            "hot_pixel,3,HOT_PIXEL,Close,1,1", "style,4,STYLE,Standard,Vivid,1"};

    private View popup;

    @Before
    public void openIspPopup() {
        Cameras.reset();
        Board.reset();
        Screens.open("preview").get().findViewById(R.id.camera_layout_1)
                .findViewById(R.id.tv_isp).performClick();
        idle();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void opensWithTheDefaultsAndTabsSwitchPages() {
        TabLayout tabs = (TabLayout) popup.findViewById(R.id.tb_isp);
        int[] titles = {R.string.exposure, R.string.color, R.string.image, R.string.nr, R.string.style};
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(RuntimeEnvironment.getApplication().getString(titles[i]),
                    tabs.getTabAt(i).getText().toString());
        }
        for (String row : ROWS) {
            String[] r = row.split(",");
            TextView value = (TextView) view(r, "tv_");
            assertEquals(Integer.parseInt(r[1]), ((ViewPager) popup.findViewById(R.id.vp_isp)).getCurrentItem());
            assertEquals(r[0], r[3], value.getText().toString());
        }
    }

    @Test
    public void eachArrowStepsItsRowAndSendsItToTheLocalCamera() {
        for (String row : ROWS) {
            String[] r = row.split(",");
            view(r, r[0].startsWith("<") ? "iv_%s_left" : "iv_%s_right").performClick();
            assertEquals(r[0], r[4], ((TextView) view(r, "tv_")).getText().toString());
            assertEquals(r[0], Integer.parseInt(r[5]), Cameras.isp(1, r[2]));
        }
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mappedRowsSendTheirCodesAndArrowsStopAtTheEnds() {
        String[] rows = {"exposure_mode,0,EXPOSURE_MODE:0,3,10,11,13", "expcomp_mode,0,EXP_COMP_MODE:0,1",
                "blc,0,BACKLIGHT:3,2", "bwmode,2,BW_MODE:0,4", "flip_horizontal,2,FLIP_H:3,2",
                "flip_vertical,2,FLIP_V:3,2"};
        for (String row : rows) {
            String[] r = row.split(":")[0].split(",");
            String[] codes = row.split(":")[1].split(",");
            View left = view(r, "iv_%s_left");
            View right = view(r, "iv_%s_right");
            for (int i = 1; i < codes.length; i++) {
                right.performClick();
                assertEquals(row, Integer.parseInt(codes[i]), Cameras.isp(1, r[2]));
            }
            assertFalse(row, right.isEnabled());
            right.performClick();
            assertEquals(row, Integer.parseInt(codes[codes.length - 1]), Cameras.isp(1, r[2]));
            for (int i = codes.length - 2; i >= 0; i--) {
                left.performClick();
                assertTrue(row, right.isEnabled());
                assertEquals(row, Integer.parseInt(codes[i]), Cameras.isp(1, r[2]));
            }
            assertFalse(row, left.isEnabled());
        }
    }

    @Test
    public void rowsShowAndHideAsTheModesSay() {
        String[] exposureRows = {"shutter", "iris", "expcomp_mode", "blc", "flicker", "gain_limit", "bright"};
        String[] byExposureMode = {"0011110", "1100000", "1000000", "0100110", "0000111"};
        String[] wbRows = {"red_gain", "blue_gain", "rg_tuning", "bg_tuning", "awb_sensitivity"};
        String[] byWbMode = {"00111", "00000", "00000", "00000", "00000", "11000"};
        for (int mode = 0; mode < byExposureMode.length; mode++) {
            assertShown(0, exposureRows, byExposureMode[mode]);
            view(new String[]{"exposure_mode", "0"}, "iv_%s_right").performClick();
        }
        for (int mode = 0; mode < byWbMode.length; mode++) {
            assertShown(1, wbRows, byWbMode[mode]);
            view(new String[]{"wb_mode", "1"}, "iv_%s_right").performClick();
        }
        String[] expComp = {"expcomp", "0"};
        assertEquals(View.GONE, view(expComp, "tv_").getVisibility());
        view(new String[]{"expcomp_mode", "0"}, "iv_%s_right").performClick();
        assertEquals(View.VISIBLE, view(expComp, "tv_").getVisibility());
        view(new String[]{"expcomp_mode", "0"}, "iv_%s_left").performClick();
        assertEquals(View.GONE, view(expComp, "tv_").getVisibility());
    }

    @Test
    public void aRefusedSettingShowsSetFailed() {
        Cameras.unplug(1);
        for (String row : ROWS) {
            ShadowToast.reset();
            view(row.split(","), "iv_%s_right").performClick();
            assertEquals(row, RuntimeEnvironment.getApplication().getString(R.string.set_failed),
                    ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void withTheLocalCameraUnpluggedNoIspControlIsOffered() {
        Cameras.unplug(1);
        assertFalse(Screens.open("preview").get().findViewById(R.id.camera_layout_1)
                .findViewById(R.id.tv_isp).isShown());
    }

    private void assertShown(int page, String[] names, String flags) {
        for (int i = 0; i < names.length; i++) {
            int expected = flags.charAt(i) == '1' ? View.VISIBLE : View.GONE;
            String[] row = {names[i], String.valueOf(page)};
            assertEquals(names[i] + " " + flags, expected, view(row, "tv_").getVisibility());
            assertEquals(names[i] + " " + flags, expected, view(row, "tv_%s_title").getVisibility());
        }
    }

    /** Shows the row's page through its tab and returns the row's view named by the pattern. */
    private View view(String[] row, String pattern) {
        ((TabLayout) popup.findViewById(R.id.tb_isp)).getTabAt(Integer.parseInt(row[1])).select();
        idle();
        String name = pattern.contains("%s") ? String.format(pattern, row[0].replace("<", ""))
                : pattern + row[0].replace("<", "");
        int id = popup.getResources().getIdentifier(name, "id", popup.getContext().getPackageName());
        View v = popup.findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + name);
        }
        return v;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
