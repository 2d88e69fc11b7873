/*
 * Drives the upgrade screen of `SecondaryActivity`. Tests open it with `Screens.open`, or with an
 * intent carrying "fragment" and "param". They pick an image by answering the select-file request
 * directly, then start a USB or a network upgrade. USB upgrades move forward on media mount and
 * unmount broadcasts aimed at temporary folders, and the copy thread is found by diffing live
 * threads. Network upgrades talk to `UpgradeServer` or to a hand-made `ServerSocket` on `PORT`,
 * and `await` polls the main looper until the toast and the HUD settle. `Cameras` is reset before
 * each test, and every controller passed through `show` is torn down afterwards.
 */
package com.norretec.camera.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.mingri.uvc.Cameras;
import com.mingri.uvc.UpgradeServer;
import com.norretec.camera.R;
import com.norretec.camera.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogFragmentTest {
    /**
     * The system property overrides the default; both `UpgradeServer` and the refusing socket
     * listen on this port.
     */
    private static final int PORT = Integer.getInteger("camera.upgrade.port", 19500);
    /**
     * Nine arbitrary bytes, only ever compared with what was copied.
     */
    private static final byte[] IMAGE = {1, 2, 3, 4, 5, 6, 7, 8, 9};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every controller opened in a test is kept here, including ones reopened mid-test, so
     * `tearDown` can end them all.
     */
    private final List<ActivityController<SecondaryActivity>> mScreens = new ArrayList<>();
    private SecondaryActivity mActivity;

    @Before
    public void setUp() {
        Cameras.reset();
        mActivity = show(Screens.open("upgrade"));
    }

    @After
    public void tearDown() {
        for (ActivityController<SecondaryActivity> screen : mScreens) {
            // The lifecycle is walked pause, stop, destroy, so the screen's teardown code runs
            // before the next test.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void opensWithTitleAndVersionsAndRefreshReadsThemAgain() throws IOException {
        assertEquals(string(R.string.upgrade_local_title), text(R.id.upgrade_title));
        assertEquals("1.2.0 0.3.1 2.0.4", versions());
        choose(image("cam.mrg"));
        // After camera 1 is unplugged, refresh toasts and clears the chosen file, so the following
        // upgrade click asks for a file again.
        Cameras.unplug(1);
        click(R.id.iv_refresh);
        assertEquals(string(R.string.open_camera_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.tv_upgrade_file_path));
        click(R.id.layout_upgrade);
        assertEquals(string(R.string.select_file_info), ShadowToast.getTextOfLatestToast());

        Cameras.reset();
        // After the reset, param "0" shows the HDMI title with the default versions, while param
        // "2" cannot open its camera and shows dashes.
        mActivity = show(screen("0"));
        assertEquals(string(R.string.upgrade_hdmi_title), text(R.id.upgrade_title));
        assertEquals("1.2.0 0.3.1 2.0.4", versions());
        // The toast is cleared so the check below can only see a toast raised by the screen opened
        // with "2".
        ShadowToast.reset();
        mActivity = show(screen("2"));
        assertEquals(string(R.string.open_camera_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("- - -", versions());
    }

    @Test
    public void updateTypeRowStepsBetweenUsbAndNetwork() {
        // The row starts at index 0 of the array and wraps back after two clicks.
        String[] types = mActivity.getResources().getStringArray(R.array.update_type);
        assertEquals(types[0], text(R.id.tv_update_type));
        click(R.id.layout_update_type);
        assertEquals(types[1], text(R.id.tv_update_type));
        click(R.id.layout_update_type);
        assertEquals(types[0], text(R.id.tv_update_type));
    }

    @Test
    public void selectFileBrowsesFoldersAndMrgFilesAndShowsTheChosenName() throws IOException {
        // No file is chosen yet, so upgrade only prompts for one.
        click(R.id.layout_upgrade);
        assertEquals(string(R.string.select_file_info), ShadowToast.getTextOfLatestToast());
        File storage = Environment.getExternalStorageDirectory();
        File fw = new File(storage, "fw");
        write(new File(fw, "cam.mrg"), IMAGE);
        write(new File(fw, "notes.txt"), IMAGE);
        // `fw` holds one .mrg and one .txt, and `top.bin` sits at the storage root; the browser
        // should show folders and .mrg files only.
        write(new File(storage, "top.bin"), IMAGE);

        click(R.id.layout_select_file);
        Intent pick = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(FileBrowserActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(".mrg", pick.getStringExtra(FileBrowserActivity.EXTRA_FILTER_EXTENSION));
        // The browser is built from the exact intent the screen started, so the .mrg filter extra
        // is really applied.
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, pick).setup().get();
        ListView list = (ListView) browser.findViewById(R.id.lv_files);
        assertTrue(items(list).contains("fw"));
        assertFalse(items(list).contains("top.bin"));
        clickItem(list, "fw");
        // Inside `fw` the list is the parent entry and then `cam.mrg`; `notes.txt` is filtered
        // out.
        assertEquals(Arrays.asList("..", "cam.mrg"), items(list));
        clickItem(list, "..");
        assertTrue(items(list).contains("fw"));
        clickItem(list, "fw");
        clickItem(list, "cam.mrg");

        assertTrue(browser.isFinishing());
        // Robolectric does not pass results between activities, so the browser's result is handed
        // back by hand; the screen then shows only the file name.
        shadowOf(mActivity).receiveResult(pick, shadowOf(browser).getResultCode(),
                shadowOf(browser).getResultIntent());
        assertEquals("cam.mrg", text(R.id.tv_upgrade_file_path));
    }

    @Test
    public void usbUpgradeCopiesTheImageToTheMountedCameraAndSucceedsOnUnmount() throws Exception {
        choose(image("cam.mrg"));
        click(R.id.layout_upgrade);
        // One click should ask camera 1 for upgrade exactly once and show the HUD while it waits
        // for a mount.
        assertEquals(1, Cameras.upgradeRequests(1));
        assertTrue(hudShowing());
        File mount = tmp.newFolder("usb");
        File root = new File(mount, "disk");
        // `disk` holds a `LOST.DIR` and an old image, and `keep.txt` sits beside it at the mount
        // root, outside `disk`.
        new File(root, "LOST.DIR").mkdirs();
        write(new File(root, "old/old.mrg"), IMAGE);
        write(new File(mount, "keep.txt"), IMAGE);

        // The mount broadcast starts the copy on a thread; `join` waits for it, then runs what it
        // posted.
        join(mount(mount));
        String[] names = root.list();
        Arrays.sort(names);
        // Only `cam.mrg` and `filename.txt` remain, so `LOST.DIR` and `old/` were removed, while
        // `keep.txt` outside `disk` survives.
        assertArrayEquals(new String[] {"cam.mrg", "filename.txt"}, names);
        assertArrayEquals(IMAGE, Files.readAllBytes(new File(root, "cam.mrg").toPath()));
        assertEquals("cam.mrg", new String(Files.readAllBytes(new File(root, "filename.txt").toPath()), "UTF-8"));
        assertTrue(new File(mount, "keep.txt").exists());
        // The HUD stays up after the copy; only the unmount that follows ends the upgrade.
        assertTrue(hudShowing());

        media(Intent.ACTION_MEDIA_UNMOUNTED, mount);
        assertEquals(string(R.string.upgrade_successfully), ShadowToast.getTextOfLatestToast());
        assertFalse(hudShowing());
        // On success the chosen file is cleared as well.
        assertEquals("", text(R.id.tv_upgrade_file_path));
    }

    @Test
    public void usbUpgradeFailsWithoutCameraOrLostDirAndIgnoresOtherUnmounts() throws Exception {
        choose(image("cam.mrg"));
        Cameras.unplug(1);
        click(R.id.layout_upgrade);
        assertEquals(string(R.string.open_camera_failed), ShadowToast.getTextOfLatestToast());
        // A failed camera open raises no HUD and keeps the chosen file, so the next click can
        // start without choosing again.
        assertFalse(hudShowing());

        Cameras.reset();
        ShadowToast.reset();
        click(R.id.layout_upgrade);
        File mount = tmp.newFolder("usb");
        media(Intent.ACTION_MEDIA_UNMOUNTED, mount);
        // This mount has no `disk/LOST.DIR`. The unmount sent before it and the unmount of another
        // path after it must both be ignored: no toast, and the HUD stays up.
        Set<Thread> copy = mount(mount);
        media(Intent.ACTION_MEDIA_UNMOUNTED, tmp.getRoot());
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(hudShowing());
        join(copy);
        assertEquals(string(R.string.upgrade_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(hudShowing());
        assertEquals("", text(R.id.tv_upgrade_file_path));
    }

    @Test
    public void networkUpgradeSendsTheFileToTheCameraAndSucceeds() throws Exception {
        UpgradeServer server = new UpgradeServer(PORT);
        server.start();
        try {
            networkWithFile();
            networkUpgrade(string(R.string.upgrade_successfully));
        } finally {
            // The server is closed in `finally` so the port is freed even when an assertion fails.
            server.close();
        }
    }

    @Test
    public void networkUpgradeFailsWithoutServerOrOnNonZeroStatus() throws Exception {
        networkWithFile();
        // With nothing listening on `PORT`, the connection fails and the screen reports a network
        // error.
        networkUpgrade(string(R.string.network_error));
        try (ServerSocket refusing = new ServerSocket()) {
            // Address reuse has to be set before `bind` to let the port be bound again while an
            // earlier connection on it is still closing.
            refusing.setReuseAddress(true);
            refusing.bind(new InetSocketAddress("127.0.0.1", PORT));
            // This thread serves one connection and answers with status 1, which the screen
            // reports as a failed upgrade.
            new Thread(() -> refuse(refusing, false)).start();
            networkUpgrade(string(R.string.upgrade_failed));
            // a camera that drops the connection instead of answering: the read fails once
            new Thread(() -> refuse(refusing, true)).start();
            ShadowToast.reset();
            click(R.id.layout_upgrade);
            // Here the wait is on the failure toast's text itself, not on any toast appearing,
            // before waiting for the HUD to close.
            await(() -> string(R.string.upgrade_failed).equals(ShadowToast.getTextOfLatestToast()));
            await(() -> !hudShowing());
        }
    }

    @Test
    public void backIsRefusedWhileTheHudShowsElseLeavesTheScreen() throws IOException {
        choose(image("cam.mrg"));
        click(R.id.layout_upgrade);
        mActivity.onBackPressed();
        // While the HUD shows, back is swallowed; a second screen with no upgrade running does
        // finish.
        assertFalse(mActivity.isFinishing());
        SecondaryActivity idle = show(Screens.open("upgrade"));
        idle.onBackPressed();
        assertTrue(idle.isFinishing());
    }

    @Test
    public void sdCardListenerHandsCreatedFilesToMount() throws Exception {
        ConcurrentLinkedQueue<String> paths = new ConcurrentLinkedQueue<>();
        UpgradeDialogFragment.SDCardListener listener = new UpgradeDialogFragment.SDCardListener(
                tmp.getRoot().getPath(), FileObserver.CREATE, paths::add);
        listener.startWatching();
        try {
            tmp.newFile("cam.mrg");
            // The consumer receives the bare file name, not the full path.
            await(() -> paths.contains("cam.mrg"));
        } finally {
            // Watching stops in `finally` so the observer does not outlive the test.
            listener.stopWatching();
        }
    }

    /** Chooses the network type and a file. */
    private void networkWithFile() throws IOException {
        click(R.id.layout_update_type);
        choose(image("cam.mrg"));
    }

    /** Starts the upgrade and waits for its toast and for the HUD to go. */
    private void networkUpgrade(String toast) throws Exception {
        ShadowToast.reset();
        click(R.id.layout_upgrade);
        await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        await(() -> !hudShowing());
    }

    /** A camera that reads the whole upgrade and answers the right mask with status 1, or resets the connection. */
    private static void refuse(ServerSocket server, boolean drop) {
        // `accept` blocks until the screen connects, and the client is closed on every path.
        try (Socket client = server.accept()) {
            InputStream in = client.getInputStream();
            // `read` returns -1 only after the screen shuts down its output, so the screen has to
            // finish sending before this answers.
            while (in.read() >= 0) {
                // the file
            }
            if (drop) {
                // With linger on and a timeout of 0, the close resets the connection instead of
                // ending it normally, so the screen's read of the answer fails.
                client.setSoLinger(true, 0);
                return;
            }
            DataOutputStream out = new DataOutputStream(client.getOutputStream());
            // The mask is followed by the status, which is 1 here rather than 0.
            out.writeInt(-1429414653);
            out.writeInt(1);
            out.flush();
        } catch (IOException e) {
            // the test sees no answer
        }
    }

    private SecondaryActivity show(ActivityController<SecondaryActivity> screen) {
        // Registered so that `tearDown` destroys this screen.
        mScreens.add(screen);
        return screen.get();
    }

    private static ActivityController<SecondaryActivity> screen(String param) {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("fragment", "upgrade").putExtra("param", param);
        // `setup()` carries the activity through create, start and resume, so the fragment's views
        // exist on return.
        return Robolectric.buildActivity(SecondaryActivity.class, intent).setup();
    }

    /** Picks the file the way the browser hands it back: a result to the select-file request. */
    private void choose(File file) {
        click(R.id.layout_select_file);
        Intent pick = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        // Instead of running the browser, the request is answered with RESULT_OK and the absolute
        // path of the file.
        shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(FileBrowserActivity.EXTRA_FILE_PATH, file.getAbsolutePath()));
    }

    private File image(String name) throws IOException {
        File file = new File(tmp.getRoot(), name);
        write(file, IMAGE);
        return file;
    }

    private static void write(File file, byte[] data) throws IOException {
        // The parent folders are created so nested paths such as `old/old.mrg` can be written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    private void media(String action, File path) {
        // The folder goes in as a file Uri in the intent's data, and idling runs the receiver.
        mActivity.sendBroadcast(new Intent(action, Uri.fromFile(path)));
        idle();
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        idle();
    }

    private static void clickItem(ListView list, String name) {
        int position = items(list).indexOf(name);
        // The position comes from the shown names; a missing name gives -1 and the click fails.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            items.add((String) list.getItemAtPosition(i));
        }
        return items;
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private String versions() {
        // The three version labels joined by spaces, which shows "- - -" when the camera could not
        // be read.
        return text(R.id.tv_camera_version) + " " + text(R.id.tv_focus_version) + " " + text(R.id.tv_mcu_version);
    }

    private String string(int id) {
        return mActivity.getString(id);
    }

    private static boolean hudShowing() {
        // The HUD is taken to be the latest dialog; before any dialog exists, this is false.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends the mount broadcast and returns the threads it started (the copy). */
    private Set<Thread> mount(File path) {
        // The thread sets before and after the broadcast are compared, and the difference is the
        // copy thread together with any unrelated thread that started at the same moment.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        media(Intent.ACTION_MEDIA_MOUNTED, path);
        Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        return started;
    }

    /** Waits for the threads to end, then runs what they posted. */
    private static void join(Set<Thread> threads) throws InterruptedException {
        for (Thread thread : threads) {
            // Each thread gets at most 30 seconds; after a timeout the method goes on, and the
            // later assertions report the failure.
            thread.join(30000);
        }
        idle();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // It polls every 20 ms for up to 20 seconds, idling the main looper each time so callbacks
        // posted from network threads run before the check.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (done.call()) {
                return;
            }
        }
        fail("timed out");
    }
}
