/*
 * Test helpers that take the same steps a user does. launcher resolves the launcher activity and
 * starts MainActivity. click performs a real item click and captures the Intent it started, and
 * open chains the two to reach a named screen. touch delivers a MotionEvent and then runs the main
 * looper, so any work the touch posted is done before the test checks.
 */
package com.norretec.camera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;


import com.norretec.camera.function.FunctionModel;
import com.norretec.camera.gui.MainActivity;
import com.norretec.camera.gui.SecondaryActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens the app's screens the way a user does: the launcher, then a click on a menu entry. */
public final class Screens {

    private Screens() {
    }

    /** Resolves the app's MAIN/LAUNCHER intent, as Android does, and starts that activity. */
    public static MainActivity launcher() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // The resolved class name is put on the intent so it matches what a launcher would send.
        // When nothing resolves, info is null and this line throws.
        intent.setClassName(app, info.activityInfo.name);
        // setup() takes the activity through create, start, resume and visible, so the list is
        // laid out before it is read.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Clicks the launcher entry at position and returns the Intent it started. */
    public static Intent click(MainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.lv_functions);
        // A fresh row view is passed as the clicked view, which is enough because MainActivity's
        // listener uses only the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getItemIdAtPosition(position));
        // Robolectric records started activities instead of launching them. This takes the next
        // one from that record, or null if the click started none.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the screen of the launcher entry whose "fragment" extra is the given name. */
    public static ActivityController<SecondaryActivity> open(String fragment) {
        MainActivity main = launcher();
        ListView list = (ListView) main.findViewById(R.id.lv_functions);
        for (int i = 0; i < list.getCount(); i++) {
            FunctionModel entry = (FunctionModel) list.getItemAtPosition(i);
            // Matches on the entry's Intent extra, not on its display name, so a renamed menu
            // entry is still found.
            if (fragment.equals(entry.getIntent().getStringExtra("fragment"))) {
                return Robolectric.buildActivity(SecondaryActivity.class, click(main, i)).setup();
            }
        }
        throw new AssertionError("no launcher entry " + fragment);
    }

    /**
     * A finger's action at (x, y) in the view's coordinates at the given time; a window's root view
     * takes it the way the system dispatches it.
     */
    public static void touch(View view, int action, long time, float x, float y) {
        // The down time is 0 and the event time is as given. Callers pass increasing times so that
        // gestures such as a drag see time pass between events.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
