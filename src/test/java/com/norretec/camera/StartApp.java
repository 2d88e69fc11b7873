/*
 * Runs the app under Robolectric at an 800x480 landscape mdpi configuration with native graphics,
 * so views are measured and drawn as on a device of that size. start walks the launcher menu and
 * opens every entry through a real click. For each screen it prints the visible texts and renders
 * the window's decor view into a PNG. Nothing is asserted, so the run fails only if a screen
 * throws or a file can't be written.
 */
package com.norretec.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norretec.camera.function.FunctionModel;
import com.norretec.camera.gui.MainActivity;
import com.norretec.camera.gui.SecondaryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The start, run by hand (see README): starts the launcher as Android does, prints its menu, opens
 * each entry by clicking it, prints each screen's visible texts and saves a screenshot of it into
 * target/screens/ENTRY.png. Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartApp {

    @Test
    public void start() throws IOException {
        MainActivity main = Screens.launcher();
        ListView list = (ListView) main.findViewById(R.id.lv_functions);
        System.out.println("== menu");
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("  " + ((FunctionModel) list.getItemAtPosition(i)).getName());
        }
        save("menu", main.getWindow().getDecorView());

        for (int i = 0; i < list.getCount(); i++) {
            String entry = ((FunctionModel) list.getItemAtPosition(i)).getIntent().getStringExtra("fragment");
            // Each screen is built from the Intent the click produced, so it gets exactly the
            // extras its menu entry carries.
            SecondaryActivity screen = Robolectric.buildActivity(SecondaryActivity.class,
                    Screens.click(main, i)).setup().get();
            System.out.println("== " + entry);
            View decor = screen.getWindow().getDecorView();
            printTexts(decor);
            save(entry, decor);
            // Only finish() is called; the controller does not take the activity through destroy.
            screen.finish();
        }
    }

    private static void printTexts(View view) {
        // isShown checks this view and all of its ancestors. Returning here skips the whole hidden
        // subtree.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their captions are printed as well; empty
        // texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void save(String name, View view) throws IOException {
        // The bitmap takes the view's laid-out size, which the configured qualifiers set. A view
        // with no size yet has width 0, and createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is ignored. A folder that can't be made shows up as a failure when
        // the file is opened.
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        OutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("  screenshot: " + file);
    }
}
