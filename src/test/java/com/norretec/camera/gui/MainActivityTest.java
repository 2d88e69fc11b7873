package com.norretec.camera.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norretec.camera.R;
import com.norretec.camera.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherListsTheEntriesAndEachOpensItsScreen() {
        MainActivity main = Screens.launcher();
        ListView list = (ListView) main.findViewById(R.id.lv_functions);
        String[] names = {"Preview", "Upgrade", "Settings"};
        int[] icons = {R.drawable.camera, R.drawable.update, R.drawable.setting};
        String[] fragments = {"preview", "upgrade", "settings"};
        Class<?>[] screens = {PreviewFragment.class, UpgradeDialogFragment.class, AudioSettingsFragment.class};
        assertEquals(3, list.getCount());
        for (int i = 0; i < 3; i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.tv_function_name)).getText().toString());
            ImageView icon = (ImageView) row.findViewById(R.id.iv_function_icon);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());

            Intent started = Screens.click(main, i);
            assertEquals(SecondaryActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(fragments[i], started.getStringExtra("fragment"));
            SecondaryActivity screen = Robolectric.buildActivity(SecondaryActivity.class, started).setup().get();
            assertTrue(screens[i].isInstance(screen.getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container)));
        }
    }
}
