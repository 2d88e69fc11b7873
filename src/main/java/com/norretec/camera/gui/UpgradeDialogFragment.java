/*
 * Lets the user pick an .mrg file and send it to a camera by one of two routes, chosen by the
 * update-type entry. On route index 0 it tells the camera over Uvc to start an upgrade, registers
 * for media broadcasts and waits up to 90 s for storage to mount. The mount broadcast starts a
 * worker that wipes the volume root found beside LOST.DIR, copies the file there and syncs; the
 * later unmount of that same path is reported as the result. On other routes a HandlerThread opens
 * a TCP socket to the camera, streams a header plus the file and decodes an eight-byte reply.
 * Worker threads reach the UI through mHandler messages, and updateStatus resets the shared flags
 * after each attempt.
 */
package com.norretec.camera.gui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mingri.uvc.Uvc;
import com.norretec.camera.R;
import com.norretec.camera.util.Util;
import com.norretec.widget.progresshud.ProgressHud;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UpgradeDialogFragment extends Fragment {
    public final static String TAG = "MRCamera/UpgradeDialog";
    /**
     * Bundle key under which newInstance stores the camera id that onCreateView reads back.
     */
    public final static String CAMERAID = "cameraid";
    /**
     * Camera id 0 connects to HDMI_CAMERA_IP. Every other id connects to LOCAL_CAMERA_IP. Both use
     * PORT. The system properties camera.local.ip, camera.hdmi.ip and camera.upgrade.port override
     * them.
     */
    private static String LOCAL_CAMERA_IP = System.getProperty("camera.local.ip", "10.254.254.253");
    private static String HDMI_CAMERA_IP = System.getProperty("camera.hdmi.ip", "10.254.254.252");
    private static int PORT = Integer.getInteger("camera.upgrade.port", 9500);
    /**
     * Sent as the first header int and expected as the first four reply bytes. It is negative, so
     * after the shifts in sendUpdateFile only a reply whose first byte is 0x80 or more can match
     * it.
     */
    private static int MRBOOT_MASKID = -1429414653;
    /**
     * When the reply is not exactly eight bytes, sendUpdateFile shows the invalid-package message
     * only if the last value read equals this constant, and the generic failure message otherwise.
     */
    private static int MRERNO_INVALIDUPG = -1879048179;

    private ImageView mRefreshVersion;
    private ImageView mExit;
    private TextView mTitle;
    private TextView mCameraVersion;
    private TextView mFocusVersion;
    private TextView mMcuVersion;
    private RelativeLayout mUpdateType;
    private TextView mUpdateTypeTx;
    private RelativeLayout mSelectFile;
    private RelativeLayout mUpgrade;
    private TextView mFilePath;

    /**
     * Read from the arguments in onCreateView and passed to Uvc.open. Ids 0 and 1 pick the title,
     * and id 0 also picks the HDMI address for the socket.
     */
    private int mCameraID;
    private Uvc mCamController;
    /**
     * The empty string means no file is chosen. It is set from the picker result and cleared by
     * updateStatus, and the upgrade click refuses to proceed while it is empty.
     */
    private String mUpgradeFilePath;

    private final int REQUEST_CODE_PICK_DIR = 1;
    private final int REQUEST_CODE_PICK_FILE = 2;

    private final int MOUNT_TIME_OUT = 0;
    private final int UNMOUNT_TIME_OUT = 1;

    /**
     * Message codes for mHandler, posted from the receiver, the timer and worker threads so that
     * HUD and toast work runs on the handler's thread.
     */
    private final int MEDIA_MOUNTED = 1;
    private final int MEDIA_UNMOUNTED = 2;
    private final int EXIT_PROGRESSHUD = 3;
    private final int SHOW_PROGRESSHUD = 4;  
    private final int HIDE_PROGRESSHUD = 5;

    private final int TIME_OUT = 0;
    /**
     * Each flag stays true until the matching media event is seen, and updateStatus sets both back
     * to true. The TIME_OUT branch reports failure only while at least one of them is still true.
     */
    private boolean bMountTimeout = true;
    private boolean bUnmountTimeout = true;

    private ProgressHud mProgressHud;
    /**
     * Set by the copy worker once the copy and sync succeed. It is read on unmount to choose
     * between the success and failure messages, so it must be checked before updateStatus clears
     * it.
     */
    private boolean bCopyFileFinished = false;
    /**
     * First mounted path seen in an attempt. Later mounts do not replace it, and only an unmount
     * of this exact path ends the attempt.
     */
    private String mMountedPath = null;
    /**
     * Guards registerReceiver and unregisterReceiver, because unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private boolean bRegisterReceiver = false;

    /**
     * Set after an unmount result has been shown, so a timeout handled afterwards shows no second
     * result. It is cleared at each upgrade click.
     */
    private boolean bUpdateSuccess = false;

    private String[] mUpdateType_array = null;
    /**
     * Index into mUpdateType_array. It is -1 until initData sets it to 0; 0 selects the Uvc and
     * mass-storage route and any other value selects the network route.
     */
    private int mUpdateType_index = -1;

    /**
     * Both objects are recreated by startTimer after stopTimer nulls them, because a cancelled
     * Timer or an already scheduled TimerTask cannot be scheduled again.
     */
    private Timer mTimer;
    private TimerTask mTask;
    public UpgradeDialogFragment() {
        // Arguments are passed through newInstance
    }

    /**
     * Keeps the id in the arguments bundle. The framework retains that bundle when it recreates
     * the fragment through the empty constructor.
     */
    public static Fragment newInstance(final int cameraID) {
        final UpgradeDialogFragment frag = new UpgradeDialogFragment();
        final Bundle args = new Bundle();
        args.putInt(CAMERAID, cameraID);
        frag.setArguments(args);
        return frag;
    }

    private boolean checkCameraSize(final String path) {
        File sd = new File(path);
        StatFs statFs = new StatFs(sd.getPath());
        long blockSize = statFs.getBlockSize();
        long blockCount = statFs.getBlockCount();
        Log.d(TAG, "SDCard size : " + blockSize * blockCount);
        return blockSize * blockCount == 66072576;
    }

    /**
     * Runs on a worker thread started by the mount broadcast. After a 4 s wait it lists every
     * directory under the mounted path and takes the parent of the first one named LOST.DIR as the
     * volume root; for example, directories /m/a and /m/LOST.DIR give the root /m. Each failure
     * posts EXIT_PROGRESSHUD through showErrorTips and returns without setting bCopyFileFinished.
     */
    private void upgrade(final String path) {
        String rootPath = null;
        String dirName = null;
        List<String> result = new ArrayList<>();

        try {
            Thread.sleep(4000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        result = getAllFilePaths(new File(path), result);
        for (String item: result) {
            File dir = new File(item);
            dirName = dir.getName();
            if (dirName.equals("LOST.DIR")) {
                rootPath = dir.getParent();
                break;
            }
        }
 
        if (rootPath == null) {
            showErrorTips();
            return;
        } else {
            Log.d(TAG, "Root path : " + rootPath);

            try {
                // Removes every entry under the root, LOST.DIR included, before the copy. An
                // IOException ends the attempt.
                deleteAllFiles(new File(rootPath));
            } catch (IOException e) {
                showErrorTips();
                return;
            }
            // Copy file
            String filename = Util.getFileNameAndType(mUpgradeFilePath);
            if (filename == null) {
                Log.e(TAG, "Get file name failed");
                showErrorTips();
                return;
            } else {
                Log.d(TAG, "filename : " + filename);
                try {
                    // The copy keeps the picked file's name, and that name is then handed to
                    // Util.writeTxtToFile with filename.txt as the target. The sync command
                    // flushes buffered writes to the storage before the camera can unmount it.
                    Util.copyFile(mUpgradeFilePath, rootPath + File.separator + filename);
                    Util.writeTxtToFile(filename, rootPath + File.separator, "filename.txt");
                    execCommand("sync");
                    bCopyFileFinished = true;
                } catch (Exception e) {
                    bCopyFileFinished = false;
                    Log.e(TAG, "Failed to create file! error : " + e);
                    showErrorTips();
                    return;
                }
            }
        }
    }

    /**
     * Runs the command and waits for it to end, logging a nonzero exit value to stderr. It then
     * prints every stdout line joined by spaces and destroys the process in finally, even after an
     * interrupt. An IOException from exec goes to the caller, which upgrade treats as a failed
     * copy.
     */
    public void execCommand(String command) throws IOException {
        Runtime runtime = Runtime.getRuntime();
        Process proc = runtime.exec(command);
        // The child process has no console, so its output is read from its input stream
        try {
            if (proc.waitFor() != 0) {
                System.err.println("exit value = " + proc.exitValue());
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            StringBuffer stringBuffer = new StringBuffer();
            String line = null;
            while ((line = in.readLine()) != null) {
                stringBuffer.append(line + " ");
            }
            System.out.println(stringBuffer.toString());
        } catch (InterruptedException e) {
            System.err.println(e);
        } finally {
            try {
                proc.destroy();
            } catch (Exception e2) {
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.upgrade_dialog, container, false);

        mTitle = v.findViewById(R.id.upgrade_title);
        mCameraVersion = v.findViewById(R.id.tv_camera_version);
        mFocusVersion = v.findViewById(R.id.tv_focus_version);
        mMcuVersion = v.findViewById(R.id.tv_mcu_version);
        mFilePath = v.findViewById(R.id.tv_upgrade_file_path);
        mUpdateType = v.findViewById(R.id.layout_update_type);
        mUpdateTypeTx = v.findViewById(R.id.tv_update_type);
        mSelectFile = v.findViewById(R.id.layout_select_file);
        mUpgrade = v.findViewById(R.id.layout_upgrade);
        mExit = v.findViewById(R.id.iv_back);
        mRefreshVersion = v.findViewById(R.id.iv_refresh);
        mProgressHud = new ProgressHud(getContext());

        // The arguments must hold CAMERAID, so the fragment has to be built through newInstance;
        // constructed directly, getArguments returns null.
        mCameraID = getArguments().getInt(CAMERAID);
        initTitle(mCameraID);
        // Opens and releases the camera once here to fill the version labels, and again on each
        // refresh click.
        initVersion();
        initData();
        // Starts with no file, so the upgrade click shows the select-file prompt until the picker
        // returns a path.
        mUpgradeFilePath = "";
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are attached here and removed in onPause, so clicks are handled only while the
        // fragment is resumed.
        mSelectFile.setOnClickListener(mClickListener);
        mUpgrade.setOnClickListener(mClickListener);
        mExit.setOnClickListener(mClickListener);
        mRefreshVersion.setOnClickListener(mClickListener);
        mUpdateType.setOnClickListener(mClickListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        mSelectFile.setOnClickListener(null);
        mUpgrade.setOnClickListener(null);
        mExit.setOnClickListener(null);
        mRefreshVersion.setOnClickListener(null);
        mUpdateType.setOnClickListener(null);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the media receiver and cancels the timer, so no broadcast or timeout message
        // reaches this fragment after it is destroyed.
        stopBroadcastListener();
        stopTimer();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result of this fragment's file request is handled; every other result
        // goes straight to super.
        if(requestCode == REQUEST_CODE_PICK_FILE && resultCode == Activity.RESULT_OK) {
            mUpgradeFilePath = data.getStringExtra(
                    "ua.com.vassiliev.androidfilebrowser.filePathRet"
            );

            // If Util cannot extract a name, the label is blanked and the method returns without
            // calling super.
            String filename = Util.getFileNameAndType(mUpgradeFilePath);
            if (filename == null) {
                Log.e(TAG, "Get file name failed");
                mFilePath.setText("");
                return;
            } else {
                mFilePath.setText(filename);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layout_select_file:
                    Activity activity = getActivity();
                    // Opens FileBrowserActivity with a .mrg extension filter; the chosen path
                    // comes back in onActivityResult under the same key prefix.
                    Intent fileIntent = new Intent("ua.com.vassiliev.androidfilebrowser.SELECT_FILE_ACTION", null,
                                                    activity, FileBrowserActivity.class);
                    fileIntent.putExtra(
                            "ua.com.vassiliev.androidfilebrowser.filterExtension", ".mrg"
                    );
                    startActivityForResult(fileIntent, REQUEST_CODE_PICK_FILE);
                    break;
                case R.id.layout_upgrade:
                    // Cleared on every click so the timeouts of this attempt can report failure
                    // again.
                    bUpdateSuccess = false;
                    if (mUpgradeFilePath.isEmpty()) {
                        Toast toast = Toast.makeText(getContext(), R.string.select_file_info, Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        // Route 0 asks the camera through Uvc to enter upgrade mode. On a zero
                        // result it registers for media broadcasts, shows the progress HUD and
                        // restarts the 90 s timer, which the mount broadcast later stops. The
                        // controller is released whether or not the command succeeded.
                        if (mUpdateType_index == 0) {
                            mCamController = Uvc.open(mCameraID);
                            if (mCamController == null) {
                                Toast toast = Toast.makeText(getContext(), R.string.open_camera_failed, Toast.LENGTH_LONG);
                                toast.show();
                            } else {
                                int result = mCamController.sendUpgradeCmd();
                                if (result != 0) {
                                    Toast toast = Toast.makeText(getContext(), R.string.upgrade_failed, Toast.LENGTH_LONG);
                                    toast.show();
                                } else {
                                    Log.d(TAG, "set upgrade cmd success");
                                    startBroadcastListener();

                                    mProgressHud.showWithStatus(getResources().getString(R.string.upgrading));
                                    stopTimer();
                                    startTimer();
                                }
                                if (mCamController != null) {
                                    mCamController.release();
                                }
                            }
                        } else {
                            // Every other route sends the file over TCP on a background thread.
                            upgradeByNetwork();
                        }
                    }
                    break;
                case R.id.iv_back:
                    getActivity().finish();
                    break;
                case R.id.iv_refresh:
                    // Refresh re-reads the versions and resets the attempt state, which also
                    // forgets the chosen file.
                    initVersion();
                    updateStatus();
                    break;
                case R.id.layout_update_type:
                    // Steps backwards through the types and wraps around: with three entries the
                    // index goes 0, 2, 1, 0.
                    if (mUpdateType_index > 0) {
                        mUpdateType_index--;
                    } else {
                        mUpdateType_index = mUpdateType_array.length - 1;
                    }
                    mUpdateTypeTx.setText(mUpdateType_array[mUpdateType_index]);
                    break;
            }
        }
    };

    /**
     * Registered only while a route-0 upgrade is waiting. A mount stops the timer, records the
     * first mounted path, clears bMountTimeout and starts the copy worker. An unmount of the
     * recorded path posts MEDIA_UNMOUNTED, and every other media action is only logged.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // getData is present because the filter matches only intents whose data uses the file
            // scheme.
            final String path = intent.getData().getPath();
            Log.d(TAG, "action = " + action);
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                stopTimer();
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
                String date = sDateFormat.format(new Date());

                // The read-only extra defaults to true when it is missing; here it is only logged.
                boolean readonly = intent.getBooleanExtra("read-only", true);
                Log.d(TAG, "Media mounted! Path = " + path + " read-only = " + (readonly ? "true" : "false") +
                            " now time :" + date);
                Log.d(TAG, "Data string " + intent.getDataString());

                if (mMountedPath == null) {
                    mMountedPath = path;
                }
                bMountTimeout = false;

                // The copy runs off the main thread because upgrade() sleeps 4 s and does file
                // I/O. After a finished copy the 90 s timer is restarted to wait for the unmount.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        upgrade(path);
                        if (bCopyFileFinished) {
                            stopTimer();
                            startTimer();
                        }
                    }
                }).start();
            } else if (action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
                Log.d(TAG, "Media bad removal");
            } else if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
                Log.d(TAG, "Media button");
            } else if (action.equals(Intent.ACTION_MEDIA_CHECKING)) {
                Log.d(TAG, "Media checking");
            } else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
                Log.d(TAG, "Media eject");
            } else if (action.equals(Intent.ACTION_MEDIA_NOFS)) {
                Log.d(TAG, "Media nofs");
            } else if (action.equals(Intent.ACTION_MEDIA_REMOVED)) {
                Log.d(TAG, "Media removed");
            } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                Log.d(TAG, "Media scanner finished");
            } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
                Log.d(TAG, "Media scanner started");
            } else if (action.equals(Intent.ACTION_MEDIA_SHARED)) {
                Log.d(TAG, "Media shared");
            } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)) {
                Log.d(TAG, "Media scanner scan file");
            } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTABLE)) {
                Log.d(TAG, "Media unmountable");
            } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                Log.d(TAG, "Media umounted!");
                Log.d(TAG, "Media unmounted! Path = " + path);
                if (mMountedPath!= null && mMountedPath.equals(path)) {
                    Log.d(TAG, "send unmounted message");
                    Message message = new Message();
                    message.what = MEDIA_UNMOUNTED;
                    mHandler.sendMessage(message);
                } else {
                    Log.d(TAG, "mounted path is null or not equals");
                }
            }
        }
    };

    /**
     * Bound to the looper of the thread that constructs the fragment. The receiver, the timer and
     * the worker threads post here, so HUD changes, toasts and updateStatus run on that one
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TIME_OUT) {
                stopTimer();
                // When the timer fires, failure is reported only if a mount or unmount is still
                // outstanding and no unmount result has been shown. Reporting unregisters the
                // receiver and resets the attempt through updateStatus.
                if ((bMountTimeout || bUnmountTimeout) && !bUpdateSuccess) {
                    mProgressHud.dismiss();
                     Toast.makeText(getContext(),
                            R.string.timeout_upgrade_failed, Toast.LENGTH_LONG).show();
                     stopBroadcastListener();
                     updateStatus();
                }
            } else if (msg.what == MOUNT_TIME_OUT) {
                stopTimer();
                if (bMountTimeout && !bUpdateSuccess) {
                    mProgressHud.dismiss();
                     Toast.makeText(getContext(),
                            R.string.timeout_upgrade_failed, Toast.LENGTH_LONG).show();
                     stopBroadcastListener();
                     updateStatus();
                }
                mHandler.removeMessages(MOUNT_TIME_OUT);
            } else if (msg.what == UNMOUNT_TIME_OUT) {
                stopTimer();
                if (bUnmountTimeout && !bUpdateSuccess) {
                    mProgressHud.dismiss();
                     Toast.makeText(getContext(),
                            R.string.timeout_upgrade_failed, Toast.LENGTH_LONG).show();
                     stopBroadcastListener();
                     updateStatus();
                }
                mHandler.removeMessages(MOUNT_TIME_OUT);
            } else if (msg.what == MEDIA_MOUNTED) {

                mHandler.removeMessages(UNMOUNT_TIME_OUT);
            } else if (msg.what == MEDIA_UNMOUNTED) {
                stopTimer();
                mHandler.removeMessages(MEDIA_UNMOUNTED);
                stopBroadcastListener();
                mProgressHud.dismiss();
                if (bCopyFileFinished) {
                     Toast.makeText(getContext(),
                            R.string.upgrade_successfully, Toast.LENGTH_LONG).show();
                } else {
                     Toast.makeText(getContext(),
                            R.string.upgrade_failed, Toast.LENGTH_LONG).show();
                }
                updateStatus();
                bUpdateSuccess = true;
            } else if (msg.what == EXIT_PROGRESSHUD) {
                stopTimer();
                mHandler.removeMessages(EXIT_PROGRESSHUD);
                mProgressHud.dismiss();
                Toast.makeText(getContext(), R.string.upgrade_failed, Toast.LENGTH_LONG).show();
                stopBroadcastListener();
                updateStatus();
            } else if (msg.what == SHOW_PROGRESSHUD) {
               mHandler.removeMessages(SHOW_PROGRESSHUD);
               mProgressHud.showWithStatus(getResources().getString(R.string.upgrading));
            } else if (msg.what == HIDE_PROGRESSHUD) {
               mHandler.removeMessages(HIDE_PROGRESSHUD);
               mProgressHud.dismiss();
            }
        }
    };

    /**
     * Loads the update-type labels and shows the first one. The click handler indexes this array,
     * so this method must run before any update-type click.
     */
    private void initData() {
        mUpdateType_array = getResources().getStringArray(R.array.update_type);
        mUpdateType_index = 0;
        mUpdateTypeTx.setText(mUpdateType_array[mUpdateType_index]);
    }

    /**
     * Collects directory paths depth-first, adding each parent before its children; plain files
     * are skipped, and a path that cannot be listed adds nothing. For example, a root holding a/b
     * and LOST.DIR gives root/a, root/a/b and root/LOST.DIR, in listFiles order. The passed list
     * is filled and also returned.
     */
    private List<String> getAllFilePaths(File filePath, List<String> filePathList) {
        File[] files = filePath.listFiles();
        if (files == null) {
            return filePathList;
        }
        for (File f: files) {
            if (f.isDirectory()) {
                filePathList.add(f.getPath());
                getAllFilePaths(f, filePathList);
            }
        }
        return filePathList;
    }

    private void getRootPath(File file, String path) {
        String str = null; 
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for (File f: files) {
            if (f.isDirectory()) {
                getRootPath(f, path);
                try {
                    Log.d(TAG, "Delete dir " + f.getName());
                } catch (Exception e) {
                    Log.d(TAG, "Delete dir failed");
                    throw e;
                }

                str = f.getName();
                if (str.equals("LOST.DIR")) {
                    Log.d(TAG, "Get root path success, path :" + f.getParent());
                    path = f.getPath();
                    return;
                }
            } else {
                if (f.exists()) {
                    getRootPath(f, path);
                    try {
                        Log.d(TAG, "Delete file " + f.getName());
                    } catch (Exception e) {
                        Log.d(TAG, "Delete file failed");
                        throw e;
                    }
                }
            }
        }
    }

    /**
     * Recursively empties a directory, deleting children before their parent. For a plain file
     * listFiles returns null, so the recursive call returns at once and the file is then deleted.
     * The directory passed in is itself kept.
     */
    private void deleteAllFiles(File file) throws IOException {
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for (File f: files) {
            if (f.isDirectory()) {
                deleteAllFiles(f);
                try {
                    f.delete();
                    Log.d(TAG, "Delete dir " + f.getName());
                } catch (Exception e) {
                    Log.d(TAG, "Delete dir failed");
                    throw e;
                }
            } else {
                if (f.exists()) {
                    deleteAllFiles(f);
                    try {
                        f.delete();
                        Log.d(TAG, "Delete file " + f.getName());
                    } catch (Exception e) {
                        Log.d(TAG, "Delete file failed");
                        throw e;
                    }
                }
            }
        }
    }

    /**
     * Posts to mHandler so that code on worker threads can end the attempt on the handler's
     * thread.
     */
    private void showErrorTips() {
        Message message = new Message();
        message.what = EXIT_PROGRESSHUD;
        mHandler.sendMessage(message);
    }

    private void showProcessTips() {
        Message message = new Message();
        message.what = SHOW_PROGRESSHUD;
        mHandler.sendMessage(message);
    }

    private void hideProcessTips() {
        Message message = new Message();
        message.what = HIDE_PROGRESSHUD;
        mHandler.sendMessage(message);
    }
 
    /**
     * Resets per-attempt state after each result or refresh: both timeout flags go back to true,
     * the copy flag goes to false, and the recorded mount path and chosen file are cleared. The
     * next upgrade therefore needs a new pick.
     */
    private void updateStatus() {
        bMountTimeout = true;
        bUnmountTimeout = true;
        bCopyFileFinished = false;
        mMountedPath = null;
        mFilePath.setText("");
        mUpgradeFilePath = "";
    }

    /**
     * Returns false while the progress HUD is showing and true otherwise.
     */
    public boolean onBack() {
        if (mProgressHud.isShowing()) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * Ids other than 0 and 1 keep the title set in the layout.
     */
    private void initTitle(final int mCameraID) {
        if (mCameraID == 1) {
            mTitle.setText(R.string.upgrade_local_title);
        } else if (mCameraID == 0) {
            mTitle.setText(R.string.upgrade_hdmi_title);
        }
    }

    /**
     * Opens the camera, reads a version string and splits it on the letter S. Parts 1 to 3 fill
     * the camera, focus and MCU labels, and any text before the first S is dropped; for example,
     * "xS1.2S3.4S5.6" gives 1.2, 3.4 and 5.6. A failed read leaves the labels unchanged, and the
     * controller is released afterwards.
     */
    private void initVersion() {
        String version = null;
        mCamController = Uvc.open(mCameraID);
        if (mCamController == null) {
            Toast toast = Toast.makeText(getContext(), R.string.open_camera_failed, Toast.LENGTH_LONG);
            toast.show();
        } else {
            try {
                version = mCamController.getCameraVersion();
            } catch (Exception e) {
                Log.e(TAG, "get version failed");
            }
            if (version != null) {
                String[] firmVer = version.split("S");
                mCameraVersion.setText(firmVer[1]);
                mFocusVersion.setText(firmVer[2]);
                mMcuVersion.setText(firmVer[3]);
            }
            if (mCamController != null) {
                mCamController.release();
            }
        }
    }

    /**
     * Media broadcasts carry a file URI as their data, so without addDataScheme("file") none of
     * these actions would match. Registration happens once and holds until stopBroadcastListener
     * runs.
     */
    private void startBroadcastListener() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_SHARED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addAction(Intent.ACTION_MEDIA_CHECKING);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_NOFS);
        filter.addAction(Intent.ACTION_MEDIA_BUTTON);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");

        if (!bRegisterReceiver) {
            getContext().registerReceiver(mBroadcastReceiver, filter);
            Log.d(TAG, "Broadcast register");
            bRegisterReceiver = true;
        }
    }

    private void stopBroadcastListener() {
        if (bRegisterReceiver) {
            getContext().unregisterReceiver(mBroadcastReceiver);
            Log.d(TAG, "Broadcast unregister");
            bRegisterReceiver = false;
        }
    }

    private class ThreadTimeout implements Runnable {
        private int mTimeOut;
        public ThreadTimeout(int timeOut) {
            this.mTimeOut = timeOut;
        }
        @Override
        public void run() {
            try {
                Thread.sleep(120000);
                Message message = new Message();
                message.what = this.mTimeOut;
                mHandler.sendMessage(message);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized because both the main thread and the copy worker call it. It schedules one
     * TIME_OUT message 90 s ahead, and callers run stopTimer first because a TimerTask can be
     * scheduled only once.
     */
    private synchronized void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTask == null) {
            mTask = new TimerTask() {
                @Override
                public void run() {
                Message message = new Message();
                message.what = TIME_OUT;
                mHandler.sendMessage(message);
                }
            };
        }
        mTimer.schedule(mTask, 90000);
    }

    /**
     * Cancels and discards both the timer and the task; when neither exists it does nothing.
     */
    private synchronized void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }

    /**
     * Socket I/O runs on its own HandlerThread because Android forbids network access on the main
     * thread. Each call starts a new thread, which ends once the upgrade has run.
     */
    private void upgradeByNetwork() {
        HandlerThread handlerThread = new HandlerThread("Upgrade");
        handlerThread.start();
        mSocketHandler = new Handler(handlerThread.getLooper());
        mSocketHandler.post(mNetUpgradeRunnable);
        handlerThread.quitSafely();
    }

    private Socket mSocket = null;
    /**
     * Connects to the HDMI address for camera 0 and the local address otherwise, and reuses a
     * socket that already exists. Any exception closes and nulls the socket and returns false.
     */
    private boolean createUpgradeSocket() {
        if (mSocket == null) {
            try {
                if (mCameraID == 0) {
                    mSocket = new Socket(HDMI_CAMERA_IP, PORT);
                } else {
                    mSocket = new Socket(LOCAL_CAMERA_IP, PORT);
                }
                mSocket.setReuseAddress(true);
                Log.d(TAG, "create upgrade socket success!");
            } catch (IOException e) {
                closeUpgradeSocket();
                e.printStackTrace();
               return false;
            } catch (Exception e) {
                closeUpgradeSocket();
                Log.e(TAG, "create upgrade socket failed!" + e);
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * The field is nulled only after a successful close, which lets createUpgradeSocket open a
     * fresh connection next time.
     */
    private void closeUpgradeSocket() {
        if (mSocket != null) {
            try {
                mSocket.close();
                mSocket = null;
                Log.d(TAG, "close upgrade socket success!");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wire format: two big-endian ints, MRBOOT_MASKID and then the file length, followed by the
     * file bytes. shutdownOutput then signals end of data. The reply is read byte by byte with a
     * 100 s timeout until end of stream or a failed read.
     */
    private boolean sendUpdateFile() {
        // Shows the HUD through the handler before any I/O. It returns false only when an
        // IOException escapes the send; a failure reported by the device still returns true after
        // its message is shown.
        DataOutputStream dos = null;
        DataInputStream dis = null;
        FileInputStream fis = null;
        showProcessTips();

        try {
            dos = new DataOutputStream(mSocket.getOutputStream());

            File file = new File(mUpgradeFilePath);
            int header_mMask = MRBOOT_MASKID;
            int header_nDataSize = (int)file.length();

            Log.d(TAG, "header mMask : " + header_mMask);
            Log.d(TAG, "header nDataSize : " + header_nDataSize);
            dos.writeInt(header_mMask);
            dos.writeInt(header_nDataSize);
            // The header is flushed before the payload, which goes out in chunks of up to 1024
            // bytes until read returns -1.
            dos.flush();
            fis = new FileInputStream(file);
            byte[] sendByte = new byte[1024];
            int length = 0;
            while ((length = fis.read(sendByte, 0, sendByte.length)) > 0) {
                dos.write(sendByte, 0, length);
                dos.flush();
            }
            // Half-closes the output so the camera sees end of stream while the input side stays
            // open for its reply.
            mSocket.shutdownOutput();
            Log.d(TAG, "send upgrade file success!");

            mSocket.setSoTimeout(100000);
            dis = new DataInputStream(mSocket.getInputStream());
            Log.d(TAG, "rec msg from server");
            // Only the first 1024 values are stored, but count keeps growing past that.
            int[] data = new int[1024];
            int count = 0;
            // The end-of-stream marker is stored and counted as well
            do {
                try {
                    length = dis.read();
                    Log.d(TAG, "data = " + length);
                    if (count < data.length) {
                        data[count] = length;
                    }
                    ++count;
                } catch (IOException e) {
                    // A failed read, including the 100 s timeout, ends the loop the same way end
                    // of stream does.
                    hideProcessTips();
                    Toast.makeText(getContext(), R.string.rev_data_timeout, Toast.LENGTH_LONG).show();
                    length = -1;
                }
            } while (length != -1);
            Log.d(TAG, "rec data length " + count);
            int revMask = 0;
            int revData = 0;
            // count includes the final -1, so count-1 == 8 means exactly eight reply bytes, each
            // between 0 and 255. The first four are packed big-endian and compared with
            // MRBOOT_MASKID, and the next four form a status in which 0 means success. For
            // example, status bytes 0,0,0,1 pack to 1 and show the failure message.
            if ((count-1) == 8) {
                revMask = (data[0]<<24) | (data[1]<<16) | (data[2]<<8) | (data[3]);  
                if (revMask == MRBOOT_MASKID) {
                    revData = (data[4]<<24) | (data[5]<<16) | (data[6]<<8) | (data[7]);
                    if (revData == 0) {
                        hideProcessTips();
                        Toast.makeText(getContext(), R.string.upgrade_successfully, Toast.LENGTH_LONG).show();
                    } else {
                        hideProcessTips();
                        Toast.makeText(getContext(), R.string.upgrade_failed, Toast.LENGTH_LONG).show();
                    }    
                } else {
                    hideProcessTips();
                    Toast.makeText(getContext(), R.string.upgrade_failed, Toast.LENGTH_LONG).show();
                }
            } else {
                if (length == MRERNO_INVALIDUPG) {
                    hideProcessTips();
                    Toast.makeText(getContext(), R.string.error_upgrade_package, Toast.LENGTH_LONG).show();
                } else {
                    hideProcessTips();
                    Toast.makeText(getContext(), R.string.upgrade_failed, Toast.LENGTH_LONG).show();
                }
            }
        } catch (IOException e) {
            // A send or setup error closes the socket, hides the HUD, shows the failure message
            // and returns false; finally then closes whichever streams were opened.
            e.printStackTrace();
            closeUpgradeSocket();
            hideProcessTips();
            Toast.makeText(getContext(), R.string.upgrade_failed, Toast.LENGTH_LONG).show();
            return false;
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                    dos = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fis != null) {
                    fis.close();
                    fis = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (dis != null) {
                    dis.close();
                    dis = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    private void revUpgradeSocket() {
        DataInputStream dis = null;
        int count = 20000;
        while (count > 0) {
            --count;
            byte[] b = null;
            try {
                dis = new DataInputStream(mSocket.getInputStream());
                Log.d(TAG, "rec msg from server");
                if (dis != null ) {
                    b = new byte[dis.available()];
                    if (b.length == 0) continue;
                    Log.d(TAG, "length=" + b.length);
                    dis.read(b);
                    String str = new String(b);
                    Log.d(TAG, "内容="+ str);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                try {
                    if (dis != null) dis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                closeUpgradeSocket();
            }
            break;
        }
    }

    private boolean openEth1() {
        boolean ret = false;
        
        try {
            NetworkInterface eth1 = NetworkInterface.getByName("eth1");
            ret = eth1.isUp();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Set by upgradeByNetwork to a handler on the newly started upgrade thread.
     */
    private Handler mSocketHandler;
    /**
     * Runs on the upgrade thread: it connects, sends the file and always closes the socket, so
     * each attempt uses its own connection.
     */
    private Runnable mNetUpgradeRunnable = new Runnable() {
        @Override
        public void run() {
            Log.v(TAG, "upgrade by network thread run...");
            boolean bRet = createUpgradeSocket();
            if (bRet) {
                sendUpdateFile();
            } else {
                Toast toast = Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_LONG);
                toast.show();
            }
            closeUpgradeSocket();
        }
    };

    /**
     * A FileObserver that passes the path of every observed event to Callback.mount, whatever the
     * event type.
     */
    public static class SDCardListener extends FileObserver {
        private Callback mCallback;
        public SDCardListener(String path, int mask, Callback callback) {
            super(path, mask);
            mCallback = callback;
        }
        public interface Callback {
            void mount(String path);
        }
 
        @Override
        public void onEvent(int event, String path) {
            Log.d(TAG, "path : " + path);
            mCallback.mount(path);
        }
    }
}
