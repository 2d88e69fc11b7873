/*
 * Drives the settings screen under Robolectric and checks two things after each action: the row's
 * label, and what `Board` recorded. Each test opens the screen with `Screens.open` after
 * `Board.reset`. It then clicks rows, dispatches D-pad keys or sends touches. The audio rows and
 * the LCD rows sit in two fragment containers of one `SecondaryActivity`, so every lookup goes
 * through the container that holds the row. `Board` state is static and shared, which is why it is
 * reset before the screen is created. Every click is followed by idling the main looper, so work
 * the handler posts has finished before anything is asserted.
 */
package com.norretec.camera.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mingri.ut11.Board;
import com.mingri.ut11.Mod;
import com.norretec.camera.R;
import com.norretec.camera.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The "settings" screen: the audio rows on top, the LCD rows below, as the user opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /**
     * All five fields are reassigned by `open()`, so a test that reopens the screen switches to
     * the new activity's views; the earlier activity is not destroyed here.
     */
    private ActivityController<SecondaryActivity> controller;
    private SecondaryActivity activity;
    private View audio;
    private View lcd;
    private EditText content;

    @Before
    public void setUp() {
        // The reset must come before `open()` so that the screen reads fresh board state while it
        // is being created.
        Board.reset();
        open();
    }

    private void open() {
        controller = Screens.open("settings");
        activity = controller.get();
        audio = activity.findViewById(R.id.fragment_container);
        lcd = activity.findViewById(R.id.fragment_container_2);
        // The content field is looked up inside the LCD container, because `type` and the clear
        // tests work on this instance.
        content = (EditText) lcd.findViewById(R.id.et_content);
    }

    private void click(View screen, int id) {
        screen.findViewById(id).performClick();
        // Idling runs whatever the click handler posted, so label and `Board` checks see the
        // finished result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Types into the content field (nothing is sent yet), then clicks the LCD screen beside it. */
    private void type(String text) {
        // Focus must land in the field first, so that the later click elsewhere is a real loss of
        // focus for it.
        assertTrue(content.requestFocus());
        content.setText(text);
        // Setting the text alone must not reach the board; only the focus change that follows may
        // send it.
        assertEquals("", Board.text());
        ((View) lcd.findViewById(R.id.layout_lcd).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void audioRowOpensOnOnAndClosesOnOff() {
        assertEquals("Off", text(audio, R.id.tv_audio_off_on));
        // Three clicks starting from Off give On, Off, On, and `Board.audioOpen` must follow each
        // label.
        boolean[] open = {true, false, true};
        String[] shown = {"On", "Off", "On"};
        for (int i = 0; i < open.length; i++) {
            click(audio, R.id.layout_audio);
            assertEquals(shown[i], text(audio, R.id.tv_audio_off_on));
            assertEquals(open[i], Board.audioOpen());
        }
    }

    @Test
    public void failedOpensToastAndStepBack() {
        // With both devices removed, every open fails, so each row should toast and fall back to
        // Off.
        Board.removeAudio();
        Board.removeLcd();
        click(audio, R.id.layout_audio);
        assertEquals(activity.getString(R.string.open_audio_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("Off", text(audio, R.id.tv_audio_off_on));
        assertFalse(Board.audioOpen());

        click(lcd, R.id.layout_lcd);
        assertEquals(activity.getString(R.string.open_lcd_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("Off", text(lcd, R.id.tv_lcd_off_on));
        assertFalse(Board.lcdOpen());
    }

    @Test
    public void inputRowSwitchesBetweenFrontAndRear() {
        // The input row starts on Front, as the next test checks, so the first click gives Rear
        // and the second returns to Front.
        click(audio, R.id.layout_audio_input);
        assertEquals("Rear", text(audio, R.id.tv_audio_input));
        assertFalse(Board.audioFront());
        click(audio, R.id.layout_audio_input);
        assertEquals("Front", text(audio, R.id.tv_audio_input));
        assertTrue(Board.audioFront());
    }

    /** No settings app: front. Its "recordingmode" "0": front, "1": rear, also on the device. */
    @Test
    public void inputRowStartsFromTheSettingsAppsRecordingMode() throws Exception {
        // With no settings package installed, the row falls back to Front.
        assertEquals("Front", text(audio, R.id.tv_audio_input));
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo settings = new PackageInfo();
        settings.packageName = "com.android.settings";
        settings.applicationInfo = new ApplicationInfo();
        settings.applicationInfo.packageName = settings.packageName;
        // The data directory is placed under the cache dir, so `createPackageContext` can open
        // real shared preferences for the installed package.
        settings.applicationInfo.dataDir = new File(app.getCacheDir(), "settings").getPath();
        shadowOf(app.getPackageManager()).installPackage(settings);
        String[] shown = {"Front", "Rear"};
        for (int mode = 0; mode < 2; mode++) {
            // The board is set with this mode's flag before the preference is written, so the
            // assertions below check the state the screen leaves after reopening.
            new Mod().AudioSet(mode == 1);
            app.createPackageContext(settings.packageName, 0)
                    .getSharedPreferences("com.android.settings_preferences", Context.MODE_PRIVATE)
                    .edit().putString("recordingmode", "" + mode).commit();
            // Reopening is required because the row reads the preference when the screen is
            // created; mode 0 expects Front with `audioFront` true, mode 1 expects Rear with it
            // false.
            open();
            assertEquals(shown[mode], text(audio, R.id.tv_audio_input));
            assertEquals(mode == 0, Board.audioFront());
            assertFalse(Board.audioOpen());
        }
    }

    @Test
    public void backLeavesFromEitherScreen() {
        // Both back buttons finish the same activity, so the screen is reopened to get an activity
        // that is not already finishing.
        click(audio, R.id.iv_back);
        assertTrue(activity.isFinishing());
        open();
        click(lcd, R.id.iv_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lcdRowOpensAtIndexOneAndClosesAtZero() {
        click(lcd, R.id.layout_lcd);
        assertEquals("On", text(lcd, R.id.tv_lcd_off_on));
        assertTrue(Board.lcdOpen());
        click(lcd, R.id.layout_lcd);
        assertEquals("Off", text(lcd, R.id.tv_lcd_off_on));
        assertFalse(Board.lcdOpen());
    }

    @Test
    public void fontRowSendsItsCodes() {
        // The font row starts at 8*16, so the first click shows 6*8 and sends 0x01, and the second
        // returns to 8*16 and sends 0x00.
        click(lcd, R.id.layout_font);
        assertEquals("6*8", text(lcd, R.id.tv_font_size));
        assertEquals(0x01, Board.font());
        click(lcd, R.id.layout_font);
        assertEquals("8*16", text(lcd, R.id.tv_font_size));
        assertEquals(0x00, Board.font());
    }

    @Test
    public void showRowSendsHideAndShow() {
        // Each click flips the row, expecting On, Off, On, with `Board.textShown` following each
        // label.
        boolean[] shown = {true, false, true};
        for (boolean show : shown) {
            click(lcd, R.id.layout_show);
            assertEquals(show ? "On" : "Off", text(lcd, R.id.tv_show_off_on));
            assertEquals(show, Board.textShown());
        }
    }

    @Test
    public void dpadStepsTheFocusedRowWithoutSending() {
        int[] rows = {R.id.layout_lcd, R.id.layout_font, R.id.layout_show};
        int[] values = {R.id.tv_lcd_off_on, R.id.tv_font_size, R.id.tv_show_off_on};
        // `steps[r][k]` is the label of row r after key k; RIGHT then LEFT moves each row one step
        // and back.
        String[][] steps = {{"On", "Off"}, {"6*8", "8*16"}, {"On", "Off"}};
        int[] keys = {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT};
        for (int r = 0; r < rows.length; r++) {
            for (int k = 0; k < keys.length; k++) {
                // Focus is requested before every key, because the activity routes the key to the
                // focused row.
                assertTrue(lcd.findViewById(rows[r]).requestFocus());
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keys[k]));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keys[k]));
                assertEquals(steps[r][k], text(lcd, values[r]));
            }
        }
        // These are the board defaults, so this shows the keys changed only labels and sent
        // nothing.
        assertFalse(Board.lcdOpen());
        assertEquals(0x00, Board.font());
        assertTrue(Board.textShown());
    }

    @Test
    public void typedTextIsDecodedCutFramedAndSentWhenTheFieldLosesFocus() {
        click(lcd, R.id.layout_lcd);
        String x59 = new String(new char[59]).replace('\0', 'x');
        // The field gets 74 characters; once %41 decodes to A, the expected send is the first 61:
        // "A+" and the 59 x's. The eleven y's are cut.
        type("%41+" + x59 + "yyyyyyyyyyy");
        assertEquals("A+" + x59, Board.text());
    }

    @Test
    public void textThatIsNotUrlEncodedIsSentAsTyped() {
        click(lcd, R.id.layout_lcd);
        // "100%" has no valid escape after the percent sign, so it is sent exactly as typed.
        type("100%");
        assertEquals("100%", Board.text());
    }

    @Test
    public void refusedTextToastsAndEmptiesTheField() {
        // The LCD was never opened, so the send is refused: a toast appears and the field is
        // emptied.
        type("hi");
        assertEquals(activity.getString(R.string.set_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("", content.getText().toString());
    }

    /** At the start command's size the screen scrolls to its last row, which a tap then clears. */
    @Test
    @Config(qualifiers = "w800dp-h480dp-land-mdpi")
    public void everyRowIsReachableAt800x480() {
        click(lcd, R.id.layout_lcd);
        type("hi");
        View clear = lcd.findViewById(R.id.layout_clear_content);
        // A positive height proves the clear row is laid out at this size, even if it is off
        // screen.
        assertTrue(clear.getHeight() > 0);
        View window = activity.getWindow().getDecorView();
        // These four events make one upward drag at x 400, from y 400 to 100, which scrolls the
        // rows toward the last one.
        Screens.touch(window, MotionEvent.ACTION_DOWN, 100, 400, 400);
        Screens.touch(window, MotionEvent.ACTION_MOVE, 200, 400, 250);
        Screens.touch(window, MotionEvent.ACTION_MOVE, 300, 400, 100);
        Screens.touch(window, MotionEvent.ACTION_UP, 400, 400, 100);
        Rect seen = new Rect();
        assertTrue(clear.getGlobalVisibleRect(seen));
        // The visible rect equals the full height only when the row is entirely on screen.
        assertEquals(clear.getHeight(), seen.height());
        Screens.touch(window, MotionEvent.ACTION_DOWN, 500, seen.centerX(), seen.centerY());
        Screens.touch(window, MotionEvent.ACTION_UP, 600, seen.centerX(), seen.centerY());
        // "hi" reached the board through `type`, so an empty board text proves the tap hit the
        // clear row.
        assertEquals("", Board.text());
    }

    /** The remote's D-pad walks the rows in screen order, down and back up. */
    @Test
    public void dpadDownAndUpVisitEveryRowInScreenOrder() {
        // Window focus is needed before any view takes initial focus; the back icon is expected to
        // get it.
        controller.windowFocusChanged(true);
        View root = activity.getWindow().getDecorView();
        assertTrue(audio.findViewById(R.id.iv_back).isFocused());
        int[] rows = {R.id.layout_audio, R.id.layout_audio_input, R.id.layout_lcd, R.id.layout_font,
                R.id.layout_show, R.id.et_content, R.id.layout_clear_content};
        for (int row : rows) {
            key(root, KeyEvent.KEYCODE_DPAD_DOWN);
            // The resource entry name is the failure message, so a mismatch names the expected
            // row.
            assertEquals(root.getResources().getResourceEntryName(row), row, root.findFocus().getId());
        }
        // This starts at `rows.length - 2` because focus is already on the last row, so the first
        // UP lands on the second-to-last row.
        for (int i = rows.length - 2; i >= 0; i--) {
            key(root, KeyEvent.KEYCODE_DPAD_UP);
            assertEquals(root.getResources().getResourceEntryName(rows[i]), rows[i], root.findFocus().getId());
        }
    }

    /** A key pressed and released on the remote, through the window's input stages. */
    private static void key(View root, int code) {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // The event goes through `ViewRootImpl`, so focus navigation handles the D-pad. The
            // looper is idled after each action, so anything posted while handling it runs before
            // the next action.
            root.getViewRootImpl().dispatchInputEvent(new KeyEvent(action, code));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void clearEmptiesTheFieldAndTheLcd() {
        click(lcd, R.id.layout_lcd);
        type("hi");
        // The text must reach the board first, so the clear below has something to empty on both
        // sides.
        assertEquals("hi", Board.text());
        click(lcd, R.id.layout_clear_content);
        assertEquals("", content.getText().toString());
        assertEquals("", Board.text());
    }
}
