/*
 * Runs a four-cell preview screen for the two cameras opened with Uvc.open(0) and Uvc.open(1):
 * each camera gets a main stream and a callback stream, plus PTZ control, audio capture, an LCD
 * greeting and two settings popups. onCreateView opens each camera, configures its encoder streams
 * through initStream, wires each stream's surface callbacks and starts preview. From then on every
 * raw frame arrives in processCbFrame, which reads the stream number from the first byte and hands
 * the frame to that stream's all-, half- and quarter-rate decoders. Listeners are attached in
 * onResume and cleared in onPause, and onStop closes the LCD, stops audio and releases both
 * cameras. ISPPopupWindow steps image settings of camera 1 through a label table and an index per
 * setting, and SettingPopupWindow does the same for the encoder parameters of one camera and
 * stream chosen when it is built.
 */
package com.norretec.camera.gui;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.mingri.ut11.Mod;
import com.mingri.uvc.Uvc;
import com.norretec.camera.R;
import com.norretec.camera.gui.audio.AudioUtil;
import com.norretec.camera.gui.audio.SoundTest;
import com.norretec.camera.gui.preview.EncodeStream;
import com.norretec.camera.gui.preview.MrVideoDecoder;
import com.norretec.camera.util.AudioRecordUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Fragment for the camera preview. It holds the ISP settings popup.
 *
 * Fragment that holds the camera handles; every ISP read and write in the popup goes through
 * element 1 of mCameras.
 */
@SuppressWarnings("SpellCheckingInspection")
public class PreviewFragment extends Fragment {
    /**
     * Log tag shared by every Log call in this file, including the ones inside the two nested
     * popup classes.
     */
    public final static String TAG = "MRCamera/PrevieFrag";
    private final static int INIT_PREVIEW = 0;

    /**
     * Written by setFullScreen on every call, whatever id it gets, and read by onBack to decide
     * whether a back press restores the four-cell grid or closes the PTZ panel.
     */
    private boolean isFullScreen = false;
    /**
     * Largest gap, in milliseconds, between the last ACTION_UP and the next ACTION_DOWN that
     * isConsideredDoubleTap accepts. MotionEvent event times are in milliseconds, so a press 150
     * ms after the release qualifies and one 250 ms after it does not.
     */
    private final int DOUBLE_TAP_TIMEOUT = 200;
    /**
     * Inner-menu state of camera 1. The menu click flips it even when no camera is open, and it is
     * passed to showInnerMenu only when camera 1 exists, so the flag and the camera can get out of
     * step.
     */
    private boolean bMenuShow;

    // 双击判断用的触摸事件
    private MotionEvent mCurrentDownEvent;
    /**
     * Copies of the last ACTION_DOWN and ACTION_UP seen by mPtzTouchListener. Both must be
     * non-null before a double tap can be detected, so the very first tap after start-up never
     * counts as the second half of one.
     */
    private MotionEvent mPreviousUpEvent;

    // SurfaceView
    private SurfaceView mSvHDMIPreview;
    /**
     * The three HDMI callback surfaces get the all-, half- and quarter-rate holder callbacks of
     * mEncodeStreams[0][1] in addHDMIHolderCallback. changeHDMIFrameRefType shows or hides the
     * half and quarter ones according to the stream's frame-rate mode.
     */
    private SurfaceView mSvHDMICbAllFps;
    private SurfaceView mSvHDMICbHalfFps;
    private SurfaceView mSvHDMICbQuarterFps;
    /**
     * Main surface of the local cell. addLocalHolderCallback gives it the all-rate callback of
     * mEncodeStreams[1][0] once that stream has opened.
     */
    private SurfaceView mSvLocalPreview;
    /**
     * Local callback surfaces, fed by the three rate callbacks of mEncodeStreams[1][1].
     * changeLocalFrameRefType shows the half and quarter ones only in frame-rate modes 1 and 2.
     */
    private SurfaceView mSvLocalCbAllFps;
    private SurfaceView mSvLocalCbHalfFps;
    private SurfaceView mSvLocalCbQuarterFps;
    // TextView
    private TextView mLocalPreviewTips;     // 预览标签
    /**
     * Cell captions. They are set to the preview strings only after the matching stream or camera
     * has come up, so a cell whose setup failed keeps whatever the layout shows.
     */
    private TextView mLocalCbPreviewTips;   // 预览标签
    private TextView mHDMIPreviewTips;      // 预览标签
    private TextView mHDMICbPreviewTips;    // 预览标签
    /**
     * Error text views. The showXxxError helpers fill them from a string resource id and make them
     * visible in the same step, while hiding the surface the error refers to.
     */
    private TextView mLocalCbErrorTips;     // 错误提示
    private TextView mLocalErrorTips;
    private TextView mHDMIErrorTips;
    private TextView mHDMICbErrorTips;      // 错误提示
    /**
     * ISP entry in the local main cell. initLocalCamera hides it when camera 1 fails to open, and
     * its click opens ISPPopupWindow, which sends every value to mCameras[1].
     */
    private TextView mLocalISPSetting;      // ISP设置
    // RelativeLayout
    private RelativeLayout mCameraLayout_0;
    /**
     * Cells by the listeners they get: 0 is the HDMI main cell, 1 the local main cell, 2 the HDMI
     * callback cell and 3 the local callback cell. setFullScreen shows one of them and hides the
     * other three.
     */
    private RelativeLayout mCameraLayout_1;
    private RelativeLayout mCameraLayout_2;
    private RelativeLayout mCameraLayout_3;
    // ToggleButton
    private ToggleButton mAudioRecorder;    // 音频
    /**
     * Checked starts a new SoundTest; unchecked only sets isStopTalk on the current one. onStop
     * sets the same flag.
     */
    private ToggleButton mOpenAudio;        // 开启音频
    /**
     * Start and stop of HDMI audio capture; it is made visible only after camera 0 opens.
     */
    private ToggleButton mHDMIAudioRecorder;

    /**
     * Each toggle's checked state, read after the click, is passed to setFullScreen for its own
     * cell; checked enters full screen and unchecked restores the grid.
     */
    private ToggleButton mFullScreen_0;
    private ToggleButton mFullScreen_1;
    private ToggleButton mFullScreen_2;
    private ToggleButton mFullScreen_3;

    // ImageView
    private ImageView mZoomAdd;      // 缩放
    private ImageView mZoomDec;      // 缩放
    private ImageView mFocusAdd;     // 聚焦
    private ImageView mFocusDec;     // 聚焦

    private ImageView mMoreSettings; // 更多设置
    /**
     * Toggles the camera's inner menu through showInnerMenu with the flipped bMenuShow value.
     */
    private ImageView mMenuControl;  // 菜单控制
    /**
     * Shows or hides the PTZ panel; it is made visible only after camera 1 opens and hidden again
     * by showLocalError.
     */
    private ImageView mPtz;          // 云台
    private ImageView mLocalSettings;   // 设置
    private ImageView mHDMISettings;   // 设置
    /**
     * Settings button of the HDMI callback cell; addHDMIHolderCallback makes it visible once HDMI
     * stream 1 has opened.
     */
    private ImageView mHDMICbSettings;   // 设置
    private ImageView mLocalCbSettings;
    /**
     * Opens SecondaryActivity with the upgrade tag; visible only while camera 1 is open.
     */
    private ImageView mUpgrade;

    // View
    private View mPtzLayout;         // 云台布局
    /**
     * Direction buttons of the PTZ panel. Pressing starts motion and releasing stops it through
     * mPtzTouchListener; mPtzHome uses a click instead.
     */
    private ImageView mPtzUp;
    private ImageView mPtzDown;
    private ImageView mPtzLeft;
    private ImageView mPtzRight;
    private ImageView mPtzHome;


    private TextView mPresetControl; // 预置点控制
    /**
     * Row containers. Full screen on cell 0 or 1 hides mLayout2_3, on cell 2 or 3 hides
     * mLayout0_1, and leaving full screen shows both.
     */
    private LinearLayout mLayout0_1;
    private LinearLayout mLayout2_3;
    /**
     * Frame-reference rows of the two callback cells, shown for frame-rate modes 1 and 2 and
     * hidden for mode 0 by changeLocalFrameRefType and changeHDMIFrameRefType.
     */
    private LinearLayout mLocalFrameRefLayout;
    private LinearLayout mHDMIFrameRefLayout;
    private LinearLayout mMainFrameRefLayout;


    /**
     * Used here only for the text LCD: lcdTest opens it and writes a greeting, and onStop clears
     * and closes it.
     */
    private Mod mMod = new Mod();                                   // 音频模块
    /**
     * Index 0 is the HDMI camera and index 1 the local one, matching the preview and surface
     * callbacks. mEncodeStreams is indexed [camera][stream], with three streams per camera.
     * Indexed like the rows of mEncodeStreams, because initStream pairs mEncodeStreams[cameraID]
     * with mCameras[cameraID]: 0 is the HDMI camera and 1 is the local camera.
     * Indexed by camera id, matching the first index of mEncodeStreams.
     * The save methods below always use the entry at index 1.
     */
    private Uvc[] mCameras = new Uvc[2];                            // Uvc相机模块
    /** mEncodeStreams[0][] -> hdmi, mEncodeStreams[1][] -> main  */
    /**
     * Indexed as [camera id][stream type], the same pair held by mCameraID and mStreamType_index.
     * Encoders are indexed as mEncodeStreams[cameraID][streamType]. Every save method in the popup
     * reads this with mCameraID and mStreamType_index.
     */
    private EncodeStream[][] mEncodeStreams = new EncodeStream[2][3]; // 编解码流实例

    // 缓存接收的帧数据
    private BlockingQueue<byte[]> mLocalFrameQueue = new LinkedBlockingQueue<>(1024);   // 缓存本地视频帧
    private BlockingQueue<byte[]> mHDMIFrameQueue = new LinkedBlockingQueue<>(1024);    // 缓存HDMI视频帧
    private DecodeFrame mLocalDecodeFrame;
    private DecodeFrame mHDMIDecodeFrame;

    /**
     * Non-null only while a local recording runs. releaseAudio pauses it and drops the reference,
     * so each start of recording builds a new instance.
     */
    private AudioRecordUtils mAudioRecordUtil;    // 本地音频录制实例
    /**
     * HDMI counterpart of mAudioRecordUtil, released by releaseHDMIAudio in the same way.
     */
    private AudioRecordUtils mHDMIAudioRecordUtil;   // HDMI音频录制实例
    private AudioUtil mAudioUtil;
    /**
     * Kept so that both the tbtn_audio handler and onStop can set isStopTalk on the instance that
     * is running.
     */
    private SoundTest mSoundTest;

    /**
     * Root of the inflated layout, returned from onCreateView.
     */
    private View mRootView;

    /**
     * Supported sizes of the camera set up most recently. initLocalCamera and then initHDMICamera
     * overwrite it, and both getSupportVideoSize overloads read it, so each camera's streams must
     * be opened right after its own list is loaded and before the other camera's init.
     */
    private List<Uvc.Size> mSizes;

    // 接收每一帧数据
    private Uvc.PreviewCallback mLocalPreviewCallback = new Uvc.PreviewCallback(){
        @Override
        public void onPreviewFrame(byte[] data, Uvc camera) {
            // Camera id 1 selects row 1 of mEncodeStreams, the local encoder streams, whose
            // decoders receive this frame.
            processCbFrame(data, 1);
        }
    };
    /**
     * Frames from camera 0 are routed to row 0 of mEncodeStreams.
     */
    private Uvc.PreviewCallback mHDMIPreviewCallback = new Uvc.PreviewCallback(){
        @Override
        public void onPreviewFrame(byte[] data, Uvc camera) {
            // Camera id 0 selects row 0, the HDMI encoder streams.
            processCbFrame(data, 0);
        }
    };

    // Surface销毁时释放本地摄像头
    private SurfaceHolder.Callback mLocalHolderCallback = new SurfaceHolder.Callback() {
        // Nothing is needed on creation or change; only destruction releases the camera.
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Preview is stopped before release, then the slot is cleared; because initLocalCamera
            // calls Uvc.open only for an empty slot, clearing it lets a later init open camera 1
            // again.
            if (mCameras[1] != null) {
                mCameras[1].stopPreview();
                mCameras[1].release();
                mCameras[1] = null;
            }
        }
    };

    // Surface销毁时释放HDMI摄像头
    private SurfaceHolder.Callback mHDMIHolderCallback = new SurfaceHolder.Callback() {
        // Same pattern for camera 0 as mLocalHolderCallback uses for camera 1.
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Stops, releases and clears slot 0 so that initHDMICamera will call Uvc.open(0) again
            // on its next run.
            if (mCameras[0] != null) {
                mCameras[0].stopPreview();
                mCameras[0].release();
                mCameras[0] = null;
            }
        }
    };

    // 焦点变化时隐藏云台布局
    private final View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Runs both when a cell gains focus and when it loses it, because hasFocus is not
            // checked.
            mPtzLayout.setVisibility(View.GONE);
        }
    };

    // 点击时隐藏云台布局
    private final View.OnClickListener mLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A tap on any cell hides the PTZ panel; this click only arrives when
            // mPtzTouchListener returns false for the touch.
            mPtzLayout.setVisibility(View.GONE);
        }
    };

    // HDMI主码流窗口
    private final View.OnClickListener mClickListener_0 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The same ids occur in every cell, so the listener object attached to the view, not
            // the id, decides which camera and stream an action targets; this one serves the HDMI
            // main cell.
            switch (view.getId()) {
                case R.id.iv_audio_record:
                    // ToggleButton flips its checked state before onClick runs, so isChecked here
                    // is the new state: true means recording was just switched on.
                    if (mHDMIAudioRecorder.isChecked()) {
                        // A fresh recorder is built on each start; the argument 9 is passed to
                        // AudioRecordUtils as it stands, where the local cell passes the
                        // microphone source.
                        mHDMIAudioRecordUtil = new AudioRecordUtils(9);
                        mHDMIAudioRecordUtil.startRecord();
                        Toast.makeText(getContext(), R.string.audio_recording, Toast.LENGTH_LONG).show();
                    } else {
                        // Switching the toggle off pauses and drops the recorder; with no recorder
                        // running the call does nothing.
                        releaseHDMIAudio();
                    }
                    break;
                case R.id.iv_full_screen:
                    // The checked state decides between entering full screen for cell 0 and
                    // restoring all four cells.
                    setFullScreen(R.id.camera_layout_0, mFullScreen_0.isChecked());
                    break;
                case R.id.iv_settings:
                    // The PTZ panel is hidden first so it does not stay on screen under the popup.
                    closePtzLayout();
                    // Camera 0 and stream 0 select mEncodeStreams[0][0], the HDMI main stream, for
                    // every read and write in the popup.
                    new SettingPopupWindow(view, 0, (byte) 0);
                    break;
                default:
                    break;
            }
        }
    };

    // HDMI回调码流窗口
    private final View.OnClickListener mClickListener_2 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_full_screen:
                    // Full screen toggle of the HDMI callback cell.
                    setFullScreen(R.id.camera_layout_2, mFullScreen_2.isChecked());
                    break;
                case R.id.iv_settings:
                    closePtzLayout();
                    // Camera 0 and stream 1 select mEncodeStreams[0][1], the HDMI callback stream.
                    new SettingPopupWindow(view, 0, (byte) 1);
                    break;
                default:
                    break;
            }
        }
    };

    // 本地回调码流窗口
    private final View.OnClickListener mClickListener_3 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_full_screen:
                    // Full screen toggle of the local callback cell.
                    setFullScreen(R.id.camera_layout_3, mFullScreen_3.isChecked());
                    break;
                case R.id.iv_settings:
                    closePtzLayout();
                    // Camera 1 and stream 1 select mEncodeStreams[1][1], the local callback
                    // stream.
                    new SettingPopupWindow(view, 1, (byte) 1);
                    break;
                default:
                    break;
            }
        }
    };

    // 本地主码流窗口
    private final View.OnClickListener mClickListener_1 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Serves the local main cell and also the PTZ panel's home button, the audio toggle,
            // the ISP entry and the preset and more menus.
            switch (view.getId()) {
                case R.id.iv_audio_record:
                    if (mAudioRecorder.isChecked()) {
                        // The local recorder reads from MediaRecorder.AudioSource.MIC; the HDMI
                        // cell passes a different source value.
                        mAudioRecordUtil = new AudioRecordUtils(MediaRecorder.AudioSource.MIC);
                        mAudioRecordUtil.startRecord();
                        Toast.makeText(getContext(), R.string.audio_recording, Toast.LENGTH_LONG).show();
                    } else {
                        releaseAudio();
                    }
                    break;
                case R.id.iv_full_screen:
                    closePtzLayout();
                    // Unlike the other cells, the local cell also closes the PTZ panel before
                    // switching full screen.
                    setFullScreen(R.id.camera_layout_1, mFullScreen_1.isChecked());
                    break;
                case R.id.iv_menu:
                    // The flag flips first, whether or not a camera is open, and the new value is
                    // what showInnerMenu receives.
                    bMenuShow = !bMenuShow;
                    if (mCameras[1] != null) {
                        mCameras[1].showInnerMenu(bMenuShow);
                    }
                    break;
                case R.id.iv_more:
                    showMorePopupMenu(view);
                    break;
                case R.id.iv_ptz:
                    if (mCameras[1] != null) {
                        // The PTZ panel is toggled only while camera 1 is open; with no camera the
                        // click does nothing.
                        if (mPtzLayout.getVisibility() == View.GONE) {
                            mPtzLayout.setVisibility(View.VISIBLE);
                        } else {
                            mPtzLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                case R.id.iv_settings:
                    closePtzLayout();
                    // Camera 1 and stream 0 select mEncodeStreams[1][0], the local main stream.
                    new SettingPopupWindow(view, 1, (byte) 0);
                    break;
                case R.id.iv_upgrade:
                    // Opens SecondaryActivity with "upgrade" in the "fragment" extra and no
                    // "param" extra.
                    showSecondaryFragment("upgrade");
                    break;
                case R.id.ptz_home:
                    if (mCameras[1] != null) {
                        // Code 9 is also what the D-pad centre key sends in onKeyDown; no stop
                        // call follows it in either place.
                        mCameras[1].startPtz((byte) 9);
                    }
                    break;
                case R.id.tbtn_audio:
                    if (mOpenAudio.isChecked()) {
                        // A new SoundTest is created and started on every check; an earlier
                        // instance is not reused.
                        mSoundTest = new SoundTest();
                        mSoundTest.start();
                    } else if (mSoundTest != null) {
                        // Unchecking only sets the stop flag; the instance stays referenced until
                        // the next check replaces it.
                        mSoundTest.isStopTalk = true;
                    }
                    break;
                case R.id.tv_isp:
                    closePtzLayout();
                    // ISPPopupWindow always targets mCameras[1], so it is reachable only from the
                    // local main cell.
                    new ISPPopupWindow(view);
                    break;
                case R.id.tv_preset_control:
                    // The preset menu only shows the chosen item's title; no camera call is made.
                    showPresetPopupMenu(view);
                    break;
                default:
                    break;
            }
        }
    };

    // 云台按键：按下开始转动/变倍，抬起停止；双击切换全屏
    private final View.OnTouchListener mPtzTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // consumed starts true and becomes false only when camera 1 is open. Returning false
            // lets the view's own touch handling run, so cell clicks (and the PTZ-hiding click
            // listener) fire only while a camera is open.
            boolean consumed = true;
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // A second ACTION_DOWN within DOUBLE_TAP_TIMEOUT of the last ACTION_UP and within
                // 100 pixels of it switches the touched view to full screen and returns at once,
                // so no PTZ move starts for that press and mCurrentDownEvent is not replaced.
                if (mPreviousUpEvent != null && mCurrentDownEvent != null
                        && isConsideredDoubleTap(mCurrentDownEvent, mPreviousUpEvent, motionEvent)) {
                    // Only the four cell ids match a case in setFullScreen; for a PTZ button id,
                    // isFullScreen becomes true but no view changes.
                    setFullScreen(view.getId(), true);
                    return consumed;
                }
                // MotionEvent.obtain makes a copy, because the framework reuses the event object
                // passed to onTouch; holding the original would later read a different event.
                mCurrentDownEvent = MotionEvent.obtain(motionEvent);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // The copy of the release is what the next press is measured against for time and
                // distance.
                mPreviousUpEvent = MotionEvent.obtain(motionEvent);
            }

            if (mCameras[1] != null) {
                // Down starts motion by code and up stops it. The codes match onKeyDown: up 1,
                // down 2, left 3, right 4, zoom_add 13, zoom_dec 14.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        switch (view.getId()) {
                            case R.id.ptz_down:
                                mCameras[1].startPtz((byte) 2);
                                break;
                            case R.id.ptz_left:
                                mCameras[1].startPtz((byte) 3);
                                break;
                            case R.id.ptz_right:
                                mCameras[1].startPtz((byte) 4);
                                break;
                            case R.id.ptz_up:
                                mCameras[1].startPtz((byte) 1);
                                break;
                            case R.id.ptz_zoom_add:
                                mCameras[1].startPtz((byte) 13);
                                break;
                            case R.id.ptz_zoom_dec:
                                mCameras[1].startPtz((byte) 14);
                                break;
                            // The focus buttons carry this listener too but match no case, so for
                            // them only the double-tap check above applies.
                            default:
                                break;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // All four directions are stopped with one shared call and both zoom
                        // buttons with another, the same pairing onKeyUp uses.
                        switch (view.getId()) {
                            case R.id.ptz_down:
                            case R.id.ptz_left:
                            case R.id.ptz_right:
                            case R.id.ptz_up:
                                mCameras[1].stopPtz((byte) 2);
                                break;
                            case R.id.ptz_zoom_add:
                            case R.id.ptz_zoom_dec:
                                mCameras[1].stopPtz((byte) 13);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                // With a camera present the event is left unconsumed, so the view's click handling
                // also sees it.
                consumed = false;
            }
            return consumed;
        }
    };

    /**
     * 处理接收到的一帧视频
     */
    private void processCbFrame(byte[] data, int cameraID){
        // Splits one raw frame to the decoders of one camera's stream. Null data returns at once;
        // DecodeFrame passes null on every pass of its loop.
        if(data == null){
            return;
        }

        // The full array length is handed to each decoder, header byte included.
        int dataLength = data.length;
        // The original first byte is saved before the next statement overwrites it, because the
        // stream number and reference type are decoded from it below; data must hold at least two
        // bytes, since data[1] decides the new first byte (0x00 when data[1] is 0, 0xFF
        // otherwise).
        byte headerByte = data[0];
        // 首字节携带流序号与帧参考类型，解码前按第二字节改写
        data[0] = (byte) (data[1] == 0x00 ? 0x00 : 0xFF);

        // Bits 0-1 give the stream number and bits 2-6 the reference type. Example: header 0x09
        // gives stream 0x09 & 0x03 = 1 and type (0x09 & 0x7C) >> 2 = 0x08 >> 2 = 2. A stream value
        // of 3 matches no branch and the frame is dropped.
        byte streamIndex = (byte)(headerByte & 0x03);
        // Masking with 0x7C before the shift keeps bit 7 out, so the type ranges 0..31.
        byte frameRefType = (byte)((headerByte & 0x7C) >> 2);
        MrVideoDecoder videoDecoder;

        // The all-rate decoder of the stream gets every frame; the half- and quarter-rate decoders
        // get a subset chosen by the stream's frame-rate mode and the frame's type.
        // mEncodeStreams[cameraID][0] must already have been created by initStream.
        if (streamIndex == 0x00){ // 第1路帧
            videoDecoder = mEncodeStreams[cameraID][0].getAllFpsDecoder();
            // A decoder that is null or whose getStart() is false is skipped for this frame; the
            // other decoders are still tried.
            if(videoDecoder != null && videoDecoder.getStart()){
                // Decode errors are printed and swallowed so one bad frame does not keep it from
                // reaching the other decoders.
                try {
                    videoDecoder.decodeFrame(data, dataLength);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Half-rate decoder of stream 0; whether it gets this frame depends on the mode and
            // type checked next.
            videoDecoder = mEncodeStreams[cameraID][0].getHalfFpsDecoder();
            if(videoDecoder != null && videoDecoder.getStart()){
                // Mode 1 feeds the half-rate decoder frames of type 0 or 1; mode 2 widens it to
                // types 0, 1 and 2. Example: in mode 1 a type-2 frame reaches the all-rate decoder
                // only, while in mode 2 it also reaches this one.
                if(mEncodeStreams[cameraID][0].getFrameRateMode() == 1 &&
                        (frameRefType == 0x00 || frameRefType == 0x01)){
                    try {
                        videoDecoder.decodeFrame(data, dataLength);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                } else if (mEncodeStreams[cameraID][0].getFrameRateMode() == 2 &&
                        (frameRefType == 0x00 || frameRefType == 0x01 || frameRefType == 0x02)){
                    try {
                        videoDecoder.decodeFrame(data, dataLength);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            // Quarter-rate decoder of stream 0; it is fed only in mode 2.
            videoDecoder = mEncodeStreams[cameraID][0].getQuarterFpsDecoder();
            if(videoDecoder != null && videoDecoder.getStart()){
                // Only mode 2 and types 0 or 1 reach the quarter-rate decoder; in modes 0 and 1 it
                // receives nothing.
                if(mEncodeStreams[cameraID][0].getFrameRateMode() == 2 &&
                        (frameRefType == 0x00 || frameRefType == 0x01)) {
                    try {
                        videoDecoder.decodeFrame(data, dataLength);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } else if (streamIndex == 0x01) { // 第2路帧
            // Stream 1 repeats the same three-way split, using its own frame-rate mode.
            videoDecoder = mEncodeStreams[cameraID][1].getAllFpsDecoder();
            if(videoDecoder != null && videoDecoder.getStart()){
                try {
                    videoDecoder.decodeFrame(data, dataLength);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Half-rate decoder of stream 1, with the same mode 1 and mode 2 type sets as stream
            // 0.
            videoDecoder = mEncodeStreams[cameraID][1].getHalfFpsDecoder();
            if(videoDecoder != null && videoDecoder.getStart()){
                // Mode 1 accepts types 0 and 1; mode 2, checked in the next branch, also accepts
                // type 2.
                if(mEncodeStreams[cameraID][1].getFrameRateMode() == 1 &&
                        (frameRefType == 0x00 || frameRefType == 0x01)){
                    try {
                        videoDecoder.decodeFrame(data, dataLength);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                } else if (mEncodeStreams[cameraID][1].getFrameRateMode() == 2 &&
                        (frameRefType == 0x00 || frameRefType == 0x01 || frameRefType == 0x02)){
                    try {
                        videoDecoder.decodeFrame(data, dataLength);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            // Quarter-rate decoder of stream 1, fed only in mode 2 with types 0 and 1.
            videoDecoder = mEncodeStreams[cameraID][1].getQuarterFpsDecoder();
            if(videoDecoder != null && videoDecoder.getStart()){
                if(mEncodeStreams[cameraID][1].getFrameRateMode() == 2 &&
                        (frameRefType == 0x00 || frameRefType == 0x01)) {
                    try {
                        videoDecoder.decodeFrame(data, dataLength);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (streamIndex == 0x02) { // 第3路帧
            // Stream 2 repeats the split; its slot must exist, although this file only opens
            // streams 0 and 1.
            videoDecoder = mEncodeStreams[cameraID][2].getAllFpsDecoder();
            if(videoDecoder != null && videoDecoder.getStart()){
                try {
                    videoDecoder.decodeFrame(data, dataLength);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Half-rate decoder of stream 2, same type sets as the other streams.
            videoDecoder = mEncodeStreams[cameraID][2].getHalfFpsDecoder();
            if(videoDecoder != null && videoDecoder.getStart()){
                if(mEncodeStreams[cameraID][2].getFrameRateMode() == 1 &&
                        (frameRefType == 0x00 || frameRefType == 0x01)){
                    try {
                        videoDecoder.decodeFrame(data, dataLength);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                } else if (mEncodeStreams[cameraID][2].getFrameRateMode() == 2 &&
                        (frameRefType == 0x00 || frameRefType == 0x01 || frameRefType == 0x02)){
                    try {
                        videoDecoder.decodeFrame(data, dataLength);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            // Quarter-rate decoder of stream 2, fed only in mode 2 with types 0 and 1.
            videoDecoder = mEncodeStreams[cameraID][2].getQuarterFpsDecoder();
            if(videoDecoder != null && videoDecoder.getStart()){
                if(mEncodeStreams[cameraID][2].getFrameRateMode() == 2 &&
                        (frameRefType == 0x00 || frameRefType == 0x01)) {
                    try {
                        videoDecoder.decodeFrame(data, dataLength);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * 初始化本地摄像头
     */
    private void initLocalCamera(){
        // Opens camera 1 only when the slot is empty, so a second run while the camera is held
        // reuses it.
        if(mCameras[1] == null){
            mCameras[1] = Uvc.open(1);
        }

        // Uvc.open gave null: the error is shown and nothing else is set up, so preview, streams
        // and PTZ stay off for this camera.
        if(mCameras[1]==null){
            showLocalError(R.string.open_camera_failed);
            // Without a camera the ISP and callback settings popups have nothing to work on.
            mLocalISPSetting.setVisibility(View.GONE);
            // The callback cell's settings button is hidden as well, since it would target the
            // same missing camera.
            mLocalCbSettings.setVisibility(View.GONE);
            return;
        }

        // 显示云台和录音按钮
        mPtz.setVisibility(View.VISIBLE);
        // PTZ, record and upgrade buttons become visible only once the camera has opened.
        mAudioRecorder.setVisibility(View.VISIBLE);
        mUpgrade.setVisibility(View.VISIBLE);

        // mSizes must hold this camera's list before getSupportVideoSize and initStream read it;
        // the HDMI init overwrites it afterwards.
        mSizes = mCameras[1].getSupportedFrameSizes();
        // The preview uses the supported size with the largest area.
        Uvc.Size size = getSupportVideoSize();
        // A nonzero return is treated as failure: the method stops before any stream is opened and
        // preview is never started.
        if (mCameras[1].setPreviewSize(size) != 0) {
            Log.e(TAG, "set preview size failed");
            return;
        }

        // 第一路码流
        if (!openLocalStream((byte) 0)) {
            // A failed stream 0 shows the error in the main cell, but stream 1 is still tried
            // below.
            showLocalError(R.string.open_stream_failed);
        } else {
            // The main surface is wired to stream 0's all-rate callback only after the stream
            // opened.
            addLocalHolderCallback((byte) 0);
        }

        // 第二路码流
        if (openLocalStream((byte) 1)) {
            // For stream 1 the three callback surfaces are wired first, then the half and quarter
            // views are shown according to the stream's current frame-rate mode.
            addLocalHolderCallback((byte) 1);
            // The mode read here decides the start-up layout of the callback cell; 0 shows only
            // the all-rate view.
            changeLocalFrameRefType(mEncodeStreams[1][1].getFrameRateMode());
            mLocalCbPreviewTips.setText(R.string.preview_callback);
        } else {
            // A failed stream 1 hides the callback cell's settings button and its all-rate
            // surface.
            showLocalCbError(R.string.open_stream_failed);
        }

        mLocalPreviewTips.setText(R.string.local_preview);
        // The callback is set before startPreview so the first frames already reach
        // processCbFrame.
        mCameras[1].setPreviewCallback(mLocalPreviewCallback);
        mCameras[1].startPreview();

    }

    /**
     * 初始化HDMI摄像头
     */
    private void initHDMICamera(){
        // Camera 0 is opened only when its slot is empty, as for camera 1.
        if(mCameras[0] == null){
            mCameras[0] = Uvc.open(0);
        }

        // With no HDMI camera the error is shown and the method returns before any stream or
        // preview is set up.
        if(mCameras[0]==null){
            showHDMIError(R.string.open_camera_failed);
            return;
        }

        // 显示录音按钮
        mHDMIAudioRecorder.setVisibility(View.VISIBLE);


        // mSizes now holds camera 0's list and stays that way after this method.
        mSizes = mCameras[0].getSupportedFrameSizes();
        Uvc.Size size = getSupportVideoSize();
        // A nonzero result stops the setup before any HDMI stream is opened.
        if (mCameras[0].setPreviewSize(size) != 0) {
            Log.e(TAG, "set preview size failed");
            return;
        }

        // 第一路码流
        if (!openHDMIStream((byte) 0)) {
            // A failed HDMI stream 0 hides the main cell's settings button and surface; stream 1
            // is still tried.
            showHDMIError(R.string.open_stream_failed);
        } else {
            // Stream 0's all-rate callback goes to the HDMI main surface.
            addHDMIHolderCallback((byte) 0);
        }

        // 第二路码流
        if (openHDMIStream((byte) 1)) {
            // Wires the three HDMI callback surfaces and reveals that cell's settings button.
            addHDMIHolderCallback((byte) 1);
            // Shows the half and quarter HDMI callback views according to stream 1's current mode.
            changeHDMIFrameRefType(mEncodeStreams[0][1].getFrameRateMode());
            mHDMICbPreviewTips.setText(R.string.preview_callback);
        } else {
            showHDMICbError(R.string.open_stream_failed);
        }

        mHDMIPreviewTips.setText(R.string.hdmi_preview);
        // Frames from camera 0 go to processCbFrame with camera id 0.
        mCameras[0].setPreviewCallback(mHDMIPreviewCallback);
        mCameras[0].startPreview();

    }

    /**
     * 按摄像头循环调用帧处理的线程
     * Worker thread for one camera. It calls processCbFrame repeatedly until setStop(true) is
     * called.
     */
    private class DecodeFrame extends Thread {
        private boolean bSTOP;
        private int mCameraID;

        /**
         * cameraID is the row of mEncodeStreams passed to processCbFrame on each pass.
         */
        public DecodeFrame(int cameraID) {
            mCameraID = cameraID;
        }
        public void setStop(boolean stop) {
            bSTOP = stop;
        }

        @Override
        public void run() {
            while (!bSTOP) {
                // Passes null data, which processCbFrame returns from immediately.
                processCbFrame(null, mCameraID);
            }
        }
    }

    /**
     * Creates a new EncodeStream for the slot, replacing any earlier one, and configures it in
     * order: open, encode type 5, size, frame rate, bit rate, IDR, profile, then two OSD overlays.
     * It returns false at the first step that returns nonzero; OSD failures are only logged and
     * keep the result true.
     */
    private boolean initStream(int cameraID, byte streamIndex) {
        boolean ret = true;

        StringBuilder sb = new StringBuilder();

        // The slot is filled before open() so the callers can mark it with setInit even when a
        // later step fails.
        mEncodeStreams[cameraID][streamIndex] = new EncodeStream(mCameras[cameraID], streamIndex);
        EncodeStream curStream = mEncodeStreams[cameraID][streamIndex];

        // Each step runs only if the previous one returned 0, so a failure leaves the later
        // settings unsent.
        if (curStream.open() != 0) {
            Log.e(TAG, "open stream failed");
            ret = false;
        } else if (curStream.setEncodeType((byte) 5) != 0) {
            Log.e(TAG, "set stream encode type failed");
            ret = false;
        } else {
            // Stream 0 gets the largest supported size, stream 1 the first size whose area equals
            // 1280x720 and stream 2 the first whose area equals 640x360, each falling back to the
            // largest when nothing matches.
            Uvc.Size videoSize = getSupportVideoSize(streamIndex);
            // The remaining steps send frame rate 0x1e (30, the top of the popup's 1..30 list), a
            // bit rate call whose last argument 4096 lies in the popup's 32..10240 range, IDR 90
            // (inside the popup's 0..65535 range) and the profile.
            if (curStream.setVideoSize(videoSize) != 0) {
                Log.e(TAG, "set stream video size failed");
                ret = false;
            } else if (curStream.setFrameRate((byte) 0x1e) != 0) {
                Log.e(TAG, "set stream frame rate failed");
                ret = false;
            } else if (curStream.setBitRate((byte) 0, (byte) 5, (byte) 51, 4096) != 0) {
                Log.e(TAG, "set stream bit rate failed");
                ret = false;
            } else if (curStream.setIDR(90) != 0) {
                Log.e(TAG, "set stream I Frame Interval failed");
                ret = false;
            } else if (curStream.setProfile((byte) 2, (byte) 0) != 0) {
                Log.e(TAG, "set stream profile failed");
                ret = false;
            } else {
                // The overlay label depends only on the stream index: main, sub or third stream
                // string; any other index gives an empty label.
                if(streamIndex == 0) {
                    sb.append(getString(R.string.main_stream));
                } else if (streamIndex == 1) {
                    sb.append(getString(R.string.sub_stream));
                } else if (streamIndex == 2) {
                    sb.append(getString(R.string.third_stream));
                }
                // Text overlay failure is logged but does not change the result.
                if (curStream.setStringOSD(0, 0xff, 0, 0, 0, 0, sb.toString()) != 0) {
                    Log.e(TAG, "set stream String OSD failed");
                }

                // Date overlay failure is likewise only logged.
                if (curStream.setDateOSD(30, 0xff, 0xff, 0, 0, 15) != 0) {
                    Log.e(TAG, "set stream Date OSD failed");
                }
            }
        }
        return ret;
    }

    /**
     * Returns true without work when slot [1][streamIndex] already reports getInit(). Otherwise
     * runs initStream and records its outcome with setInit, so a failed stream is retried on the
     * next call. Any exception, from initStream or from the calls here, also yields false.
     */
    private boolean openLocalStream(byte streamIndex) {
        boolean ret = true;
        try {
            EncodeStream curStream = mEncodeStreams[1][streamIndex];
            if (curStream == null || !curStream.getInit()) {
                if (!initStream(1, streamIndex)) {
                    Log.e(TAG, "Init main stream failed");
                    // initStream has already stored the new EncodeStream, so the slot is non-null
                    // here.
                    mEncodeStreams[1][streamIndex].setInit(false);
                    ret = false;
                } else {
                    // Marking the stream initialised makes later calls return true without
                    // reconfiguring it.
                    mEncodeStreams[1][streamIndex].setInit(true);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Row 0 counterpart of openLocalStream with the same retry and exception rules.
     */
    private boolean openHDMIStream(byte streamIndex) {
        boolean ret = true;
        try {
            EncodeStream curStream = mEncodeStreams[0][streamIndex];
            if (curStream == null || !curStream.getInit()) {
                if (!initStream(0, streamIndex)) {
                    Log.e(TAG, "Init main stream failed");
                    mEncodeStreams[0][streamIndex].setInit(false);
                    ret = false;
                } else {
                    mEncodeStreams[0][streamIndex].setInit(true);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Stream 0 feeds the single HDMI main surface; any other index feeds the three callback
     * surfaces with the stream's all-, half- and quarter-rate callbacks and reveals the callback
     * cell's settings button. The slot must already hold an opened stream.
     */
    private void addHDMIHolderCallback(byte streamIndex) {
        EncodeStream curStream = mEncodeStreams[0][streamIndex];
        if (streamIndex == 0) {
            mSvHDMIPreview.getHolder().addCallback(curStream.mAllFpsCallback);
        } else {
            mSvHDMICbAllFps.getHolder().addCallback(curStream.mAllFpsCallback);
            mSvHDMICbHalfFps.getHolder().addCallback(curStream.mHalfFpsCallback);
            mSvHDMICbQuarterFps.getHolder().addCallback(curStream.mQuarterFpsCallback);

            // The settings button of the callback cell becomes usable only once stream 1 has
            // opened.
            mHDMICbSettings.setVisibility(View.VISIBLE);
            mHDMICbPreviewTips.setText(R.string.preview_callback);
        }
    }

    /**
     * Local counterpart of addHDMIHolderCallback; it does not change the settings button's
     * visibility.
     */
    private void addLocalHolderCallback(byte streamIndex) {
        EncodeStream curStream = mEncodeStreams[1][streamIndex];
        if (streamIndex == 0) {
            mSvLocalPreview.getHolder().addCallback(curStream.mAllFpsCallback);
        } else {
            mSvLocalCbAllFps.getHolder().addCallback(curStream.mAllFpsCallback);
            mSvLocalCbHalfFps.getHolder().addCallback(curStream.mHalfFpsCallback);
            mSvLocalCbQuarterFps.getHolder().addCallback(curStream.mQuarterFpsCallback);
        }
    }

    /**
     * Hides all three HDMI callback surfaces, then lets changeHDMIFrameRefType show the half and
     * quarter ones again from the stream's getRCMode value; the all-rate surface stays hidden.
     */
    private void updateHDMICbPreview(byte type) {
        hideHDMICbPreview();
        changeHDMIFrameRefType(mEncodeStreams[0][type].getRCMode());
    }

    /**
     * Hides all three HDMI callback surfaces without touching the frame-reference row.
     */
    private void hideHDMICbPreview() {
        mSvHDMICbAllFps.setVisibility(View.GONE);
        mSvHDMICbHalfFps.setVisibility(View.GONE);
        mSvHDMICbQuarterFps.setVisibility(View.GONE);
    }

    /**
     * Hides all three local callback surfaces without touching the frame-reference row.
     */
    private void hideLocalCbPreview() {
        mSvLocalCbAllFps.setVisibility(View.GONE);
        mSvLocalCbHalfFps.setVisibility(View.GONE);
        mSvLocalCbQuarterFps.setVisibility(View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false: the framework adds the returned view to the container itself.
        mRootView = inflater.inflate(R.layout.activity_preview, container, false);

        // Controls inside a cell are looked up through that cell, because the same ids
        // (iv_settings, sv_camera, tv_tips, camera_tips and others) occur in all four cells and a
        // lookup from the root returns only the first match.
        mCameraLayout_0 = mRootView.findViewById(R.id.camera_layout_0);
        mCameraLayout_1 = mRootView.findViewById(R.id.camera_layout_1);
        mCameraLayout_2 = mRootView.findViewById(R.id.camera_layout_2);
        mCameraLayout_3 = mRootView.findViewById(R.id.camera_layout_3);
        mMenuControl = mRootView.findViewById(R.id.iv_menu);
        mMoreSettings = mCameraLayout_1.findViewById(R.id.iv_more);
        mPresetControl = mRootView.findViewById(R.id.tv_preset_control);
        mPtzDown = mRootView.findViewById(R.id.ptz_down);
        mPtzHome = mRootView.findViewById(R.id.ptz_home);
        mPtzLeft = mRootView.findViewById(R.id.ptz_left);
        mPtzRight = mRootView.findViewById(R.id.ptz_right);
        mPtzUp = mRootView.findViewById(R.id.ptz_up);
        mFocusAdd = mRootView.findViewById(R.id.ptz_focus_add);
        mFocusDec = mRootView.findViewById(R.id.ptz_focus_dec);
        mZoomAdd = mRootView.findViewById(R.id.ptz_zoom_add);
        mZoomDec = mRootView.findViewById(R.id.ptz_zoom_dec);

        mLayout0_1 = mRootView.findViewById(R.id.layout_0_1);
        mLayout2_3 = mRootView.findViewById(R.id.layout_2_3);

        // Audio, PTZ and upgrade controls exist in the local main cell and are bound from it.
        mOpenAudio = mCameraLayout_1.findViewById(R.id.tbtn_audio);
        mPtz = mCameraLayout_1.findViewById(R.id.iv_ptz);
        mUpgrade = mCameraLayout_1.findViewById(R.id.iv_upgrade);

        // iv_settings of cells 0..3 become the HDMI, local, HDMI callback and local callback
        // settings buttons.
        mHDMISettings = mCameraLayout_0.findViewById(R.id.iv_settings);
        mLocalSettings = mCameraLayout_1.findViewById(R.id.iv_settings);
        mHDMICbSettings = mCameraLayout_2.findViewById(R.id.iv_settings);
        mLocalCbSettings = mCameraLayout_3.findViewById(R.id.iv_settings);

        mMainFrameRefLayout = mCameraLayout_1.findViewById(R.id.frame_ref_layout);
        mPtzLayout = mRootView.findViewById(R.id.ptz_layout);

        // sv_camera is the main surface in cells 0 and 1.
        mSvHDMIPreview = mCameraLayout_0.findViewById(R.id.sv_camera);
        mSvLocalPreview = mCameraLayout_1.findViewById(R.id.sv_camera);

        mLocalFrameRefLayout = mCameraLayout_3.findViewById(R.id.frame_ref_layout);
        // Callback cells carry three surfaces: sv_camera for the all-rate view and sv_camera_1 and
        // sv_camera_2 for the half and quarter views.
        mSvLocalCbAllFps = mCameraLayout_3.findViewById(R.id.sv_camera);
        mSvLocalCbHalfFps = mCameraLayout_3.findViewById(R.id.sv_camera_1);
        mSvLocalCbQuarterFps = mCameraLayout_3.findViewById(R.id.sv_camera_2);

        mHDMIFrameRefLayout = mCameraLayout_2.findViewById(R.id.frame_ref_layout);
        mSvHDMICbAllFps = mCameraLayout_2.findViewById(R.id.sv_camera);
        mSvHDMICbHalfFps = mCameraLayout_2.findViewById(R.id.sv_camera_1);
        mSvHDMICbQuarterFps = mCameraLayout_2.findViewById(R.id.sv_camera_2);

        // tv_tips is the error text of each cell, filled by the matching showXxxError helper.
        mHDMIErrorTips = mCameraLayout_0.findViewById(R.id.tv_tips);
        mLocalErrorTips = mCameraLayout_1.findViewById(R.id.tv_tips);
        mLocalCbErrorTips = mCameraLayout_3.findViewById(R.id.tv_tips);
        mHDMICbErrorTips = mCameraLayout_2.findViewById(R.id.tv_tips);

        // camera_tips holds each cell's caption.
        mHDMIPreviewTips = mCameraLayout_0.findViewById(R.id.camera_tips);
        mLocalPreviewTips = mCameraLayout_1.findViewById(R.id.camera_tips);
        mHDMICbPreviewTips = mCameraLayout_2.findViewById(R.id.camera_tips);
        mLocalCbPreviewTips = mCameraLayout_3.findViewById(R.id.camera_tips);

        mLocalISPSetting = mCameraLayout_1.findViewById(R.id.tv_isp);

        // Record toggles of the local and HDMI main cells.
        mAudioRecorder = mCameraLayout_1.findViewById(R.id.iv_audio_record);
        mHDMIAudioRecorder = mCameraLayout_0.findViewById(R.id.iv_audio_record);

        // Full screen toggles of all four cells, each handled by its own cell's listener.
        mFullScreen_0 = mCameraLayout_0.findViewById(R.id.iv_full_screen);
        mFullScreen_1 = mCameraLayout_1.findViewById(R.id.iv_full_screen);
        mFullScreen_2 = mCameraLayout_2.findViewById(R.id.iv_full_screen);
        mFullScreen_3 = mCameraLayout_3.findViewById(R.id.iv_full_screen);

        mAudioUtil = new AudioUtil((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE));

        // The local camera is set up before the HDMI one; each init loads its own size list into
        // mSizes just before its streams are opened.
        initLocalCamera();
        initHDMICamera();
        // The LCD is opened here and closed again in onStop.
        lcdTest();
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are attached here and cleared in onPause, so controls ignore input while the
        // fragment is paused.
        mPtzLeft.setOnTouchListener(mPtzTouchListener);
        mPtzDown.setOnTouchListener(mPtzTouchListener);
        mPtzUp.setOnTouchListener(mPtzTouchListener);
        mPtzRight.setOnTouchListener(mPtzTouchListener);
        mFocusAdd.setOnTouchListener(mPtzTouchListener);
        mFocusDec.setOnTouchListener(mPtzTouchListener);
        mZoomAdd.setOnTouchListener(mPtzTouchListener);
        mZoomDec.setOnTouchListener(mPtzTouchListener);

        // Cells get the touch listener too, so a double tap on a cell switches that cell to full
        // screen.
        mCameraLayout_0.setOnTouchListener(mPtzTouchListener);
        mCameraLayout_1.setOnTouchListener(mPtzTouchListener);
        mCameraLayout_2.setOnTouchListener(mPtzTouchListener);
        mCameraLayout_3.setOnTouchListener(mPtzTouchListener);

        // mClickListener_1 serves every control of the local main cell and the PTZ panel's home
        // button.
        mMenuControl.setOnClickListener(mClickListener_1);
        mMoreSettings.setOnClickListener(mClickListener_1);
        mPresetControl.setOnClickListener(mClickListener_1);
        mPtzHome.setOnClickListener(mClickListener_1);

        mOpenAudio.setOnClickListener(mClickListener_1);
        mPtz.setOnClickListener(mClickListener_1);
        mUpgrade.setOnClickListener(mClickListener_1);

        // Each settings button gets its own cell's listener, which picks the camera and stream
        // passed to SettingPopupWindow.
        mHDMISettings.setOnClickListener(mClickListener_0);
        mLocalSettings.setOnClickListener(mClickListener_1);
        mLocalCbSettings.setOnClickListener(mClickListener_3);
        mHDMICbSettings.setOnClickListener(mClickListener_2);
        // Focus changes and clicks on any cell close the PTZ panel.
        mCameraLayout_0.setOnFocusChangeListener(mFocusChangeListener);
        mCameraLayout_1.setOnFocusChangeListener(mFocusChangeListener);
        mCameraLayout_2.setOnFocusChangeListener(mFocusChangeListener);
        mCameraLayout_3.setOnFocusChangeListener(mFocusChangeListener);

        mCameraLayout_0.setOnClickListener(mLayoutClickListener);
        mCameraLayout_1.setOnClickListener(mLayoutClickListener);
        mCameraLayout_2.setOnClickListener(mLayoutClickListener);
        mCameraLayout_3.setOnClickListener(mLayoutClickListener);

        // Each record toggle goes to the listener of its own cell, which picks the audio source.
        mAudioRecorder.setOnClickListener(mClickListener_1);
        mHDMIAudioRecorder.setOnClickListener(mClickListener_0);

        mLocalISPSetting.setOnClickListener(mClickListener_1);

        // Full screen toggles are routed to their own cell's listener so the right cell id reaches
        // setFullScreen.
        mFullScreen_0.setOnClickListener(mClickListener_0);
        mFullScreen_1.setOnClickListener(mClickListener_1);
        mFullScreen_2.setOnClickListener(mClickListener_2);
        mFullScreen_3.setOnClickListener(mClickListener_3);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: every listener set there is cleared here, in the same groups.
        mPtzLeft.setOnTouchListener(null);
        mPtzDown.setOnTouchListener(null);
        mPtzUp.setOnTouchListener(null);
        mPtzRight.setOnTouchListener(null);
        mFocusAdd.setOnTouchListener(null);
        mFocusDec.setOnTouchListener(null);
        mZoomAdd.setOnTouchListener(null);
        mZoomDec.setOnTouchListener(null);

        mCameraLayout_0.setOnTouchListener(null);
        mCameraLayout_1.setOnTouchListener(null);
        mCameraLayout_2.setOnTouchListener(null);
        mCameraLayout_3.setOnTouchListener(null);

        mMenuControl.setOnClickListener(null);
        mMoreSettings.setOnClickListener(null);
        mPresetControl.setOnClickListener(null);
        mPtzHome.setOnClickListener(null);

        mOpenAudio.setOnClickListener(null);
        mPtz.setOnClickListener(null);
        mUpgrade.setOnClickListener(null);
        mHDMISettings.setOnClickListener(null);
        mLocalSettings.setOnClickListener(null);
        mHDMICbSettings.setOnClickListener(null);
        mLocalCbSettings.setOnClickListener(null);

        mCameraLayout_0.setOnFocusChangeListener(null);
        mCameraLayout_1.setOnFocusChangeListener(null);
        mCameraLayout_2.setOnFocusChangeListener(null);
        mCameraLayout_3.setOnFocusChangeListener(null);

        mCameraLayout_0.setOnClickListener(null);
        mCameraLayout_1.setOnClickListener(null);
        mCameraLayout_2.setOnClickListener(null);
        mCameraLayout_3.setOnClickListener(null);

        mAudioRecorder.setOnClickListener(null);
        mHDMIAudioRecorder.setOnClickListener(null);

        mLocalISPSetting.setOnClickListener(null);

        mFullScreen_0.setOnClickListener(null);
        mFullScreen_1.setOnClickListener(null);
        mFullScreen_2.setOnClickListener(null);
        mFullScreen_3.setOnClickListener(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // Logs on stop; onDestroy below logs the same text.
        Log.d(TAG, "onDestroy");
        super.onStop();

        // The LCD opened by lcdTest in onCreateView is cleared and closed.
        mMod.LcdClear();
        mMod.CloseLcd();

        // Both recordings are paused and dropped; a recorder that is not running is skipped.
        releaseAudio();
        releaseHDMIAudio();
        // The mic-to-speaker loop would outlive the screen and its toggle.
        if (mSoundTest != null) {
            // Only the flag is set; the SoundTest reference is kept.
            mSoundTest.isStopTalk = true;
        }

        // Each camera still held is stopped before it is released; the slots keep their
        // references.
        if (mCameras[0] != null) {
            mCameras[0].stopPreview();
            mCameras[0].release();
        }
        if (mCameras[1] != null) {
            mCameras[1].stopPreview();
            mCameras[1].release();
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /** Hardware keys drive the PTZ of the local camera. */
    public void onKeyDown(int keyCode, KeyEvent event) {
        // Fragment has no key callbacks of its own, so these two methods run only when a caller
        // forwards key events. Codes match the touch panel: up 1, down 2, left 3, right 4, centre
        // 9 as ptz_home, F11 14 as zoom_dec and F12 13 as zoom_add.
        if (mCameras[1] != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    mCameras[1].startPtz((byte) 1);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    mCameras[1].startPtz((byte) 2);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    mCameras[1].startPtz((byte) 3);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    mCameras[1].startPtz((byte) 4);
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    mCameras[1].startPtz((byte) 9);
                    break;
                case KeyEvent.KEYCODE_F11:
                    mCameras[1].startPtz((byte) 14);
                    break;
                case KeyEvent.KEYCODE_F12:
                    mCameras[1].startPtz((byte) 13);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Releases stop motion with the shared codes mPtzTouchListener uses: 2 for any direction and
     * 13 for either zoom key. The centre key has no stop.
     */
    public void onKeyUp(int keyCode, KeyEvent event) {
        if (mCameras[1] != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    mCameras[1].stopPtz((byte) 2);
                    break;
                case KeyEvent.KEYCODE_F11:
                case KeyEvent.KEYCODE_F12:
                    mCameras[1].stopPtz((byte) 13);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * With set true, shows only the cell for id, hides the other row container and leaves one
     * primary surface visible; with set false, restores every cell, both rows and the four primary
     * surfaces. Half and quarter surfaces are not touched in either case.
     */
    private void setFullScreen(int id, boolean set){
        // Stored before the switch, so an id matching no case still changes the flag.
        isFullScreen = set;
        if(set) {
            switch (id) {
                case R.id.camera_layout_0:
                    // Cell 0 alone: its surface is the only primary one left visible.
                    mCameraLayout_0.setVisibility(View.VISIBLE);
                    mCameraLayout_1.setVisibility(View.GONE);
                    mCameraLayout_2.setVisibility(View.GONE);
                    mCameraLayout_3.setVisibility(View.GONE);
                    mLayout2_3.setVisibility(View.GONE);
                    mSvHDMIPreview.setVisibility(View.VISIBLE);
                    mSvLocalPreview.setVisibility(View.GONE);
                    mSvHDMICbAllFps.setVisibility(View.GONE);
                    mSvLocalCbAllFps.setVisibility(View.GONE);
                    break;
                case R.id.camera_layout_1:
                    // Cell 1 alone: the local main surface is shown and the three other primary
                    // surfaces hidden.
                    mCameraLayout_0.setVisibility(View.GONE);
                    mCameraLayout_1.setVisibility(View.VISIBLE);
                    mCameraLayout_2.setVisibility(View.GONE);
                    mCameraLayout_3.setVisibility(View.GONE);
                    mSvLocalPreview.setVisibility(View.VISIBLE);
                    mLayout2_3.setVisibility(View.GONE);
                    mSvHDMIPreview.setVisibility(View.GONE);
                    mSvLocalPreview.setVisibility(View.VISIBLE);
                    mSvHDMICbAllFps.setVisibility(View.GONE);
                    mSvLocalCbAllFps.setVisibility(View.GONE);
                    break;
                case R.id.camera_layout_2:
                    // Cell 2 alone: the HDMI callback all-rate surface stays visible.
                    mCameraLayout_0.setVisibility(View.GONE);
                    mCameraLayout_1.setVisibility(View.GONE);
                    mCameraLayout_2.setVisibility(View.VISIBLE);
                    mCameraLayout_3.setVisibility(View.GONE);
                    mSvLocalPreview.setVisibility(View.GONE);
                    mLayout0_1.setVisibility(View.GONE);
                    mSvHDMIPreview.setVisibility(View.GONE);
                    mSvLocalPreview.setVisibility(View.GONE);
                    mSvHDMICbAllFps.setVisibility(View.VISIBLE);
                    mSvLocalCbAllFps.setVisibility(View.GONE);
                    break;
                case R.id.camera_layout_3:
                    // Cell 3 alone: the local callback all-rate surface stays visible.
                    mCameraLayout_0.setVisibility(View.GONE);
                    mCameraLayout_1.setVisibility(View.GONE);
                    mCameraLayout_2.setVisibility(View.GONE);
                    mCameraLayout_3.setVisibility(View.VISIBLE);
                    mLayout0_1.setVisibility(View.GONE);
                    mSvHDMIPreview.setVisibility(View.GONE);
                    mSvLocalPreview.setVisibility(View.GONE);
                    mSvHDMICbAllFps.setVisibility(View.GONE);
                    mSvLocalCbAllFps.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            // Restoring ignores id, which is why onBack can pass any id.
            mCameraLayout_0.setVisibility(View.VISIBLE);
            mCameraLayout_1.setVisibility(View.VISIBLE);
            mCameraLayout_2.setVisibility(View.VISIBLE);
            mCameraLayout_3.setVisibility(View.VISIBLE);
            mLayout0_1.setVisibility(View.VISIBLE);
            mLayout2_3.setVisibility(View.VISIBLE);
            mSvHDMIPreview.setVisibility(View.VISIBLE);
            mSvLocalPreview.setVisibility(View.VISIBLE);
            mSvHDMICbAllFps.setVisibility(View.VISIBLE);
            mSvLocalCbAllFps.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false when the PTZ panel was open and has just been hidden, and true when it was
     * already hidden, so a true result means this call changed nothing.
     */
    public boolean closePtzLayout(){
        boolean close_ptz_layout = false;
        if (mPtzLayout.getVisibility() == View.VISIBLE) {
            mPtzLayout.setVisibility(View.GONE);
            close_ptz_layout = false;
        }else {
            close_ptz_layout = true;
        }

        return close_ptz_layout;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // super runs only when the fragment is hidden; showing it again skips super.
        if (hidden){
            super.onHiddenChanged(hidden);
        }
    }

    /**
     * pauseRecord is the only stop call made, and the reference is dropped so the next record
     * press builds a new recorder.
     */
    private void releaseAudio(){
        if(null != mAudioRecordUtil){
            mAudioRecordUtil.pauseRecord();
            mAudioRecordUtil = null;
        }
    }

    /**
     * HDMI counterpart of releaseAudio.
     */
    private void releaseHDMIAudio(){
        if(null != mHDMIAudioRecordUtil){
            mHDMIAudioRecordUtil.pauseRecord();
            mHDMIAudioRecordUtil = null;
        }
    }

    private void lcdTest(){
        // A nonzero OpenLcd result is treated as failure; only a toast is shown and nothing is
        // written.
        if(mMod.OpenLcd() != 0){
            Toast.makeText(this.getContext(), R.string.open_lcd_failed, Toast.LENGTH_LONG).show();
        }else{
            // FontSet(0) is called before any text is sent.
            mMod.FontSet(0);
            byte[] bytes = "Welcome!".getBytes();
            byte[] sendBuff = new byte[64];
            int len = 0;
            System.arraycopy(bytes, 0, sendBuff, 0, bytes.length);
            len = bytes.length;
            // The text is copied to the front of a 64-byte buffer and three fixed bytes follow it.
            // "Welcome!" is 8 bytes, so len ends at 8 + 3 = 11 and only those 11 bytes are passed to
            // FontShow. The text plus 3 must stay within 64, or arraycopy or the index writes will
            // throw.
            sendBuff[len++] = 0x23;
            sendBuff[len++] = 0x0c;
            sendBuff[len++] = 0x01;
            // The screen is cleared before the buffer is shown.
            mMod.LcdClear();
            mMod.FontShow(sendBuff, len);
        }
    }

    // Determines if two events should be regarded as the same "double tap"
    private boolean isConsideredDoubleTap(final MotionEvent firstDown, final MotionEvent firstUp, final MotionEvent secondDown) {
        //check the double tap timeout
        if ((secondDown.getEventTime() - firstUp.getEventTime()) > DOUBLE_TAP_TIMEOUT) {
            // Reached when the gap from the last release to this press exceeds DOUBLE_TAP_TIMEOUT.
            // Example: release at 1000 ms and press at 1150 ms gives 150, within the 200 limit; a
            // press at 1250 ms gives 250 and returns false here.
            return false;
        }

        // Distance is measured from the first release to the second press, with each coordinate
        // truncated to int; firstDown is not read.
        int deltaX = (int) firstUp.getX() - (int) secondDown.getX();
        int deltaY = (int) firstUp.getY() - (int) secondDown.getY();

        // A squared distance under 10000 means within 100 pixels. Example: dx 60, dy 70 gives 3600
        // + 4900 = 8500, a double tap; dx 80, dy 70 gives 6400 + 4900 = 11300, not one.
        return (deltaX * deltaX + deltaY * deltaY < 10000);
    }

    public void showSecondaryFragment(String tag) {
        // Overload without a parameter; no "param" extra is added.
        showSecondaryFragment(tag, null);
    }

    /**
     * SecondaryActivity receives the tag in the "fragment" extra and, only when param is non-null,
     * a "param" extra.
     */
    public void showSecondaryFragment(String tag, String param) {
        Intent i = new Intent(getActivity(), SecondaryActivity.class);
        i.putExtra("fragment",tag);
        if (null != param) {
            i.putExtra("param", param);
        }
        startActivity(i);
    }

    /**
     * Hides and reshows the surfaces of one stream, back to back, after SettingPopupWindow changes
     * its encode type. Camera 1 maps to the local surfaces and any other id to the HDMI ones.
     */
    public void rePreview(int cameraID, int streamType, byte frameRefType){
        if(cameraID == 1){
            // Stream 0 touches only the main surface; any other stream touches the all-rate
            // callback surface and, depending on frameRefType, the half and quarter ones.
            if(streamType == 0){
                mSvLocalPreview.setVisibility(View.GONE);
                mSvLocalPreview.setVisibility(View.VISIBLE);
            }else{
                mSvLocalCbAllFps.setVisibility(View.GONE);
                mSvLocalCbAllFps.setVisibility(View.VISIBLE);
                // frameRefType receives the frame-rate mode from saveCodecSet: modes 1 and 2 also
                // cycle the half-rate surface, mode 2 also the quarter-rate surface.
                if(frameRefType == 1 || frameRefType == 2){
                    mSvLocalCbHalfFps.setVisibility(View.GONE);
                    mSvLocalCbHalfFps.setVisibility(View.VISIBLE);
                }

                if(frameRefType == 2){
                    mSvLocalCbQuarterFps.setVisibility(View.GONE);
                    mSvLocalCbQuarterFps.setVisibility(View.VISIBLE);
                }
            }
        }else{
            // HDMI surfaces follow the same stream and mode rules as the local ones.
            if(streamType == 0){
                mSvHDMIPreview.setVisibility(View.GONE);
                mSvHDMIPreview.setVisibility(View.VISIBLE);
            }else{
                mSvHDMICbAllFps.setVisibility(View.GONE);
                mSvHDMICbAllFps.setVisibility(View.VISIBLE);
                if(frameRefType == 1 || frameRefType == 2){
                    mSvHDMICbHalfFps.setVisibility(View.GONE);
                    mSvHDMICbHalfFps.setVisibility(View.VISIBLE);
                }

                if(frameRefType == 2){
                    mSvHDMICbQuarterFps.setVisibility(View.GONE);
                    mSvHDMICbQuarterFps.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shows the views matching a frame-rate mode: 0 hides the frame-reference row and the half and
     * quarter surfaces, 1 shows the row and the half surface and hides the quarter, 2 shows all
     * three. Other values change nothing. This follows processCbFrame, which feeds the half
     * decoder in modes 1 and 2 and the quarter decoder only in mode 2.
     */
    public void changeLocalFrameRefType(byte frameRefType){
        if(frameRefType == 0){
            // Each visibility check only skips a setVisibility call that would leave the view as
            // it is.
            if(mLocalFrameRefLayout.getVisibility() == View.VISIBLE){
                mLocalFrameRefLayout.setVisibility(View.GONE);
            }
            if(mSvLocalCbHalfFps.getVisibility() == View.VISIBLE){
                mSvLocalCbHalfFps.setVisibility(View.GONE);
            }

            if(mSvLocalCbQuarterFps.getVisibility() == View.VISIBLE){
                mSvLocalCbQuarterFps.setVisibility(View.GONE);
            }
        }else if(frameRefType == 1){
            if(mLocalFrameRefLayout.getVisibility() == View.GONE){
                mLocalFrameRefLayout.setVisibility(View.VISIBLE);
            }

            if(mSvLocalCbQuarterFps.getVisibility() == View.VISIBLE){
                mSvLocalCbQuarterFps.setVisibility(View.GONE);
            }

            if(mSvLocalCbHalfFps.getVisibility() == View.GONE){
                mSvLocalCbHalfFps.setVisibility(View.VISIBLE);
            }

        }else if(frameRefType == 2){
            if(mLocalFrameRefLayout.getVisibility() == View.GONE){
                mLocalFrameRefLayout.setVisibility(View.VISIBLE);
            }
            if(mSvLocalCbHalfFps.getVisibility() == View.GONE){
                mSvLocalCbHalfFps.setVisibility(View.VISIBLE);
            }

            if(mSvLocalCbQuarterFps.getVisibility() == View.GONE){
                mSvLocalCbQuarterFps.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * HDMI counterpart with the same mode table: 0 hides row, half and quarter; 1 shows row and
     * half; 2 shows all three.
     */
    public void changeHDMIFrameRefType(byte frameRefType){
        if(frameRefType == 0){
            if(mHDMIFrameRefLayout.getVisibility() == View.VISIBLE){
                mHDMIFrameRefLayout.setVisibility(View.GONE);
            }
            if(mSvHDMICbHalfFps.getVisibility() == View.VISIBLE){
                mSvHDMICbHalfFps.setVisibility(View.GONE);
            }

            if(mSvHDMICbQuarterFps.getVisibility() == View.VISIBLE){
                mSvHDMICbQuarterFps.setVisibility(View.GONE);
            }
        }else if(frameRefType == 1){
            if(mHDMIFrameRefLayout.getVisibility() == View.GONE){
                mHDMIFrameRefLayout.setVisibility(View.VISIBLE);
            }

            if(mSvHDMICbQuarterFps.getVisibility() == View.VISIBLE){
                mSvHDMICbQuarterFps.setVisibility(View.GONE);
            }

            if(mSvHDMICbHalfFps.getVisibility() == View.GONE){
                mSvHDMICbHalfFps.setVisibility(View.VISIBLE);
            }
        }else if(frameRefType == 2){
            if(mHDMIFrameRefLayout.getVisibility() == View.GONE){
                mHDMIFrameRefLayout.setVisibility(View.VISIBLE);
            }

            if(mSvHDMICbHalfFps.getVisibility() == View.GONE){
                mSvHDMICbHalfFps.setVisibility(View.VISIBLE);
            }

            if(mSvHDMICbQuarterFps.getVisibility() == View.GONE){
                mSvHDMICbQuarterFps.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns true only when nothing was open: full screen is left first, and otherwise the PTZ
     * panel is closed if shown. A false result means this back press was used up here.
     */
    public boolean onBack(){
        boolean back = false;
        if(isFullScreen) {
            // The id is ignored when leaving full screen, so any value works.
            setFullScreen(R.id.layout_2_3, false);
        } else {
            // closePtzLayout returns true only when the panel was already hidden.
            back = closePtzLayout();
        }
        return back;
    }

    /**
     * Each item only shows its title as a toast; returning false leaves the item click unconsumed
     * by this listener.
     */
    private void showPresetPopupMenu(View view){
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        popupMenu.getMenuInflater().inflate(R.menu.preset,popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Toast.makeText(getContext(),item.getTitle(),Toast.LENGTH_SHORT).show();
                return false;
            }
        });
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {

            }
        });
        popupMenu.show();
    }

    /**
     * Any item, whichever it is, shows its title and then opens the String OSD dialog.
     */
    private void showMorePopupMenu(View view){
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        popupMenu.getMenuInflater().inflate(R.menu.more,popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Toast.makeText(getContext(),item.getTitle(),Toast.LENGTH_SHORT).show();
                showStringOsdDlg();
                return false;
            }
        });
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {

            }
        });
        popupMenu.show();
    }

    private void showStringOsdDlg(){
        // All three callbacks are empty, so the dialog only displays; its title and button texts
        // are set after show().
        CommonDialog dialog = new CommonDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, new CommonDialog.OnCallback() {
            @Override
            public void OkcallBack() {

            }

            @Override
            public void CancelcallBack() {

            }

            @Override
            public void MidcallBack() {

            }
        });
        dialog.show();
        dialog.SetTitle("String OSD");
        dialog.SetText(getResources().getString(R.string.string_osd));
        dialog.SetCancleText(getResources().getString(R.string.dialog_cancel));
        dialog.SetMidText(getResources().getString(R.string.dialog_OK));

    }

    /**
     * error is a string resource id. A local failure also hides the PTZ button, the settings
     * button and the audio toggle. The other error views only hide their own surface and settings.
     * The upgrade button is hidden on a local failure as well.
     */
    private void showLocalError(int error) {
        // The PTZ, settings, record and upgrade buttons are hidden along with the surface, so none
        // of them can act on a camera that failed.
        mPtz.setVisibility(View.GONE);
        mLocalSettings.setVisibility(View.GONE);
        mSvLocalPreview.setVisibility(View.GONE);
        mAudioRecorder.setVisibility(View.GONE);
        mUpgrade.setVisibility(View.GONE);
        mLocalErrorTips.setText(error);
        mLocalErrorTips.setVisibility(View.VISIBLE);
    }

    /**
     * Local callback error: hides the settings button and the all-rate surface only; the half and
     * quarter surfaces are left as they are.
     */
    private void showLocalCbError(int error) {
        mLocalCbSettings.setVisibility(View.GONE);
        mSvLocalCbAllFps.setVisibility(View.GONE);
        mLocalCbErrorTips.setText(error);
        mLocalCbErrorTips.setVisibility(View.VISIBLE);
    }

    /**
     * HDMI main error also hides that cell's settings button.
     */
    private void showHDMIError(int error) {
        mHDMISettings.setVisibility(View.GONE);
        mSvHDMIPreview.setVisibility(View.GONE);
        mHDMIErrorTips.setText(error);
        mHDMIErrorTips.setVisibility(View.VISIBLE);
    }

    /**
     * HDMI callback error leaves mHDMICbSettings untouched; that button is made visible only by
     * addHDMIHolderCallback when stream 1 opens.
     */
    private void showHDMICbError(int error) {
        mSvHDMICbAllFps.setVisibility(View.GONE);
        mHDMICbErrorTips.setText(error);
        mHDMICbErrorTips.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the entry of mSizes with the largest width times height, keeping the earlier one on
     * a tie, or null for an empty list. Example: 640x360, 1920x1080, 1280x720 gives 1920x1080.
     * mSizes must be loaded first.
     */
    private Uvc.Size getSupportVideoSize(){
        Uvc.Size size = null;
        for(int i = 0; i < mSizes.size(); i++){
            Uvc.Size tmp = mSizes.get(i);
            // The first entry seeds the search, so an area of 0 can still be returned if it is the
            // only one.
            if(size == null){
                size = tmp;
            }
            if(tmp.width*tmp.height > size.width*size.height){
                size = tmp;
            }
        }
        return size;
    }

    /**
     * Called with a stream index: 1 takes the first entry whose area equals 1280*720 = 921600 and
     * stops, 2 the first whose area equals 640*360 = 230400; otherwise, and when nothing matches,
     * the largest area wins. Example for 1: 1920x1080 then 1280x720 returns 1280x720.
     */
    private Uvc.Size getSupportVideoSize(byte frameRefType){
        Uvc.Size size = null;
        for(int i = 0; i < mSizes.size(); i++){
            Uvc.Size tmp = mSizes.get(i);
            if(size == null){
                size = tmp;
            }
            // Only the area is compared, so any size of 921600 pixels matches, whatever its shape.
            if(frameRefType == 1 && tmp.width*tmp.height == 1280*720){
                size = tmp;
                break;
            }

            if(frameRefType == 2 && tmp.width*tmp.height == 640*360){
                size = tmp;
                break;
            }

            // Without a match this keeps the largest area seen so far, as in the other overload.
            if(tmp.width*tmp.height > size.width*size.height){
                size = tmp;
            }
        }
        return size;
    }

    /**
     * One constant per ISP row; mPopupClick stores one in mType and onClickRefreshText switches on
     * it.
     */
    enum Parameter {
        EXPOSURE_MODE,
        BRIGHT,
        EXPCOMPMODE,
        EXPCOMP,
        BLC,
        FLICKDER,
        GAINLIMIT,
        SHUTTER,
        IRIS,
        DRC,

        WBMODE,
        REDGAIN,
        BLUEGAIN,
        REDTUNING,
        BLUETUNING,

        SATURATION,
        HUE,
        AWBSENS,

        LUMINANCE,
        CONTRAST,
        SHARPNESS,
        GAMMA,
        DCI,
        LDC,
        BWMODE,
        FLIPHORIZONTAL,
        FLIPVERTICAL,
        NR2D,
        NR3D,
        HOTPIXEL,
        STYLE
    }

    /**
     * Popup holding the ISP settings pages. Each setting has a left and a right arrow ImageView
     * and a TextView showing the value, grouped under the Exposure, Color, Image and Noise
     * Reduction markers below.
     *
     * Popup with five tabbed pages of ISP settings (exposure, color, image, NR, style). Each
     * setting row has a value text and a left/right arrow pair, and every arrow reports to the one
     * shared mPopupClick listener.
     *
     * Each ISP setting pairs an option array with a selected index. An index of -1 means no
     * selection. Arrays left null have no options until they are filled elsewhere. LDC has only an
     * index.
     *
     * Each ISP setting is a pair: a table of display labels and a current index into it. The index
     * picks the shown label and, for most settings, is also the value sent to the camera. Indices
     * stay -1 until initParameters runs.
     *
     * Holds, for each adjustable image setting, a list of labels, the current position in that
     * list, and the text and arrow views that show and step it.
     */
    private class ISPPopupWindow {
        /**
         * Page roots in tab order: exposure, color, image, NR, style. Each row's views are found
         * within its own page.
         */
        private View viewExposure, viewColor, viewNR, viewImage, viewStyle;
        private LayoutInflater mInflater;
        private TabLayout mTabLayout;
        private ViewPager mViewPager;
        /**
         * Titles in the same order as mViewList; getPageTitle reads them by position, so both
         * lists must stay aligned.
         */
        private List<String> mTitleList = new ArrayList<>();
        private MyPagerAdapter mPageAdapter;
        private List<View> mViewList = new ArrayList<>();
        /**
         * A field of this instance, so it is null on every construction and the popup is fully
         * rebuilt each time ISPPopupWindow is created.
         */
        private PopupWindow window = null;
        /**
         * Selects which setting onClickRefreshText steps. It must be set before an arrow press is
         * handled.
         * The setting touched by the most recent arrow click. It stays null until the first click,
         * and only the click listener writes it.
         */
        private Parameter mType;
        private String[] mExposureMode_array = null;
        /**
         * Position in the exposure_mode resource; it also picks the case in changeExposureMode and
         * the device code in saveExposureMode.
         */
        private int mExposureMode_index = -1;
        private String[] mBright_array = null;
        /**
         * 23 labels "0".."22"; the index is sent as the value.
         */
        private int mBright_index = -1;
        private String[] mExpCompMode_array = null;
        /**
         * Position in open_close; index 1 shows the compensation value row.
         */
        private int mExpCompMode_index = -1;
        private String[] mExpComp_array = null;
        /**
         * 15 labels "-7".."7", label = index - 7. The index, not the label, goes to setExpComp, so
         * the default 7 shows "0" and sends 7.
         */
        private int mExpComp_index = -1;
        private String[] mBlc_array = null;
        /**
         * Position in open_close; saveBlc maps it to a device code.
         */
        private int mBlc_index = -1;
        private String[] mFlicker_array = null;
        /**
         * Position in the flicker resource; initParameters uses index 1, so that list needs at
         * least two entries.
         */
        private int mFlicker_index = -1;
        private String[] mGLimit_array = null;
        /**
         * 16 labels "0".."15"; the index is sent as the value.
         */
        private int mGLimit_index = -1;
        /**
         * Shutter choices, from longest to shortest exposure. Index 0 is "1/25" (40 ms), index 16
         * is "1/10000" (0.1 ms), and there are 17 entries, so the valid index range is 0..16. A
         * plus press moves to a faster shutter.
         * 17 entries, with index 0 = "1/25" and index 16 = "1/10000". An index must stay below the
         * array length.
         * 17 fixed shutter labels; the default index 5 shows "1/100".
         */
        private String[] mShutter_array = new String[]{"1/25", "1/30", "1/50", "1/60",
                "1/90", "1/100", "1/120", "1/180",
                "1/250", "1/350", "1/500", "1/1000",
                "1/2000", "1/3000", "1/4000", "1/6000",
                "1/10000"};
        /**
         * Position in the shutter labels above; setShutter receives the position, so "1/100" at
         * index 5 sends 5.
         */
        private int mShutter_index = -1;
        /**
         * Iris choices: index 0 is "Close", then f-numbers from F11.0 down to F1.8, which is a
         * wider opening. There are 13 entries, so indexes run 0..12, and plus opens the aperture
         * further.
         * 13 entries, with index 0 = "Close" and index 12 = "F1.8".
         * 13 fixed iris labels, from "Close" at index 0 to "F1.8" at index 12, which is the
         * default.
         */
        private String[] mIris_array = new String[]{"Close", "F11.0", "F9.6", "F8.0",
                "F6.8", "F5.6", "F4.8", "F4.0",
                "F3.4", "F2.8", "F2.4", "F2.0",
                "F1.8"};
        /**
         * Position in the iris labels above; "Close" sends 0 and "F1.8" sends 12.
         */
        private int mIris_index = -1;
        private String[] mDrc_array = null;
        /**
         * 9 labels: "Close" at 0, then "1".."8".
         */
        private int mDrc_index = -1;
        private String[] mWBMode_array = null;
        /**
         * Position in wb_mode; changeWBMode treats 0 and 5 specially and hides the dependent rows
         * for any other value.
         */
        private int mWBMode_index = -1;
        private String[] mRedGain_array = null;
        /**
         * 256 labels "0".."255"; the index equals the value sent.
         */
        private int mRedGain_index = -1;
        private String[] mBlueGain_array = null;
        /**
         * Same 0..255 table and rule as the red gain.
         */
        private int mBlueGain_index = -1;
        private String[] mRedTuning_array = null;
        /**
         * 21 labels "-10".."10", label = index - 10; index 10 shows "0" and sends 10.
         */
        private int mRedTuning_index = -1;
        private String[] mBlueTuning_array = null;
        /**
         * Same -10..10 table and rule as the red tuning.
         */
        private int mBlueTuning_index = -1;
        /**
         * Saturation in 10% steps. The label at index i is 60 + 10*i percent: index 4 is "100%"
         * and the last index, 14, is "200%". That gives 15 entries.
         * 15 entries in 10% steps from 60% to 200%, so index 4 is "100%".
         * 15 labels in 10% steps; index 4 is "100%", the default.
         */
        private String[] mSaturation_array = new String[]{"60%", "70%", "80%", "90%", "100%",
                "110%", "120%", "130%", "140%", "150%",
                "160%", "170%", "180%", "190%", "200%"};
        /**
         * Position in the saturation labels; the default 4 shows "100%" and sends 4.
         */
        private int mSaturation_index = -1;
        private String[] mHue_array = null;
        /**
         * 15 labels "0".."14"; the index is sent.
         */
        private int mHue_index = -1;
        private String[] mAwbSens_array = null;
        /**
         * Position in awb_sens; initParameters uses index 2, so that list needs at least three
         * entries.
         */
        private int mAwbSens_index = -1;
        private String[] mLuminance_array = null;
        /**
         * 15 labels "0".."14"; the index is sent.
         */
        private int mLuminance_index = -1;
        private String[] mContrast_array = null;
        /**
         * 15 labels "0".."14"; the index is sent.
         */
        private int mContrast_index = -1;
        private String[] mSharpness_array = null;
        /**
         * 16 labels "0".."15"; the index is sent.
         */
        private int mSharpness_index = -1;
        private String[] mGamma_array = null;
        /**
         * Position in the gamma resource; the index is sent.
         */
        private int mGamma_index = -1;
        private String[] mDci_array = null;
        /**
         * 9 labels, "Close" then "1".."8"; also used as the LDC table.
         */
        private int mDci_index = -1;
        private String[] mBWMode_array = null;
        /**
         * Position in open_close; saveBWMode maps it to a device code.
         */
        private int mBWMode_index = -1;
        private String[] mFlipHorizontal_array = null;
        /**
         * Position in open_close; the flip saves map index 0 and any other index to two different
         * codes.
         */
        private int mFlipHorizontal_index = -1;
        private String[] mFlipVertical_array = null;
        private int mFlipVertical_index = -1;
        /**
         * LDC has no table of its own: onClickRefreshText and initParameters bound and label it
         * with mDci_array, so it runs 0..8 with "Close" at 0.
         */
        private int mLdc_index = -1;
        private String[] mNR2D_array = null;
        /**
         * 9 labels: "Close", "1".."7", then "Auto" at index 8.
         */
        private int mNR2D_index = -1;
        private String[] mNR3D_array = null;
        /**
         * 9 labels, "Close" then "1".."8".
         */
        private int mNR3D_index = -1;
        private String[] mHotPixel_array = null;
        /**
         * 6 labels, "Close" then "1".."5".
         */
        private int mHotPixel_index = -1;
        private String[] mStyle_array = null;
        /**
         * Position in the style resource; the index is sent.
         */
        private int mStyle_index = -1;

        //======Exposure======
        private TextView mExposureModeTx;
        private ImageView mExposureMode_Btn_l;
        private ImageView mExposureMode_Btn_r;
        /**
         * Rows with a Title field can be hidden as a unit by a show helper, which sets the title,
         * both arrows and the value together; rows without one (exposure mode, DRC, WB mode,
         * saturation, hue and the image, NR and style rows) are never hidden.
         */
        private TextView mBrightTitle;
        private TextView mBrightTx;
        private ImageView mBright_Btn_r;
        private ImageView mBright_Btn_l;
        private TextView mExpCompModeTitle;
        private TextView mExpCompModeTx;
        private ImageView mExpCompMode_Btn_r;
        private ImageView mExpCompMode_Btn_l;
        private TextView mExpCompTitle;
        private TextView mExpCompTx;
        private ImageView mExpComp_Btn_r;
        private ImageView mExpComp_Btn_l;
        private TextView mBlcTitle;
        private TextView mBlcTx;
        private ImageView mBlc_Btn_r;
        private ImageView mBlc_Btn_l;
        private TextView mFlickerTitle;
        private TextView mFlickerTx;
        private ImageView mFlicker_Btn_r;
        private ImageView mFlicker_Btn_l;
        private TextView mGLimitTitle;
        private TextView mGLimitTx;
        private ImageView mGLimit_Btn_r;
        private ImageView mGLimit_Btn_l;
        private TextView mShutterTitle;
        private TextView mShutterTx;
        private ImageView mShutter_Btn_r;
        private ImageView mShutter_Btn_l;
        private TextView mIrisTitle;
        private TextView mIrisTx;
        private ImageView mIris_Btn_r;
        private ImageView mIris_Btn_l;
        private TextView mDrcTx;
        private ImageView mDrc_Btn_r;
        private ImageView mDrc_Btn_l;
        //======Color=========
        private TextView mWBModeTx;
        private ImageView mWBMode_Btn_r;
        private ImageView mWBMode_Btn_l;
        private TextView mRedGainTitle;
        private TextView mRedGainTx;
        private ImageView mRedGain_Btn_r;
        private ImageView mRedGain_Btn_l;
        private TextView mBlueGainTitle;
        private TextView mBlueGainTx;
        private ImageView mBlueGain_Btn_r;
        private ImageView mBlueGain_Btn_l;
        private TextView mRedTuningTitle;
        private TextView mRedTuningTx;
        private ImageView mRedTuning_Btn_r;
        private ImageView mRedTuning_Btn_l;
        private TextView mBlueTuningTitle;
        private TextView mBlueTuningTx;
        private ImageView mBlueTuning_Btn_r;
        private ImageView mBlueTuning_Btn_l;
        private TextView mSaturationTx;
        private ImageView mSaturation_Btn_r;
        private ImageView mSaturation_Btn_l;
        private TextView mHueTx;
        private ImageView mHue_Btn_r;
        private ImageView mHue_Btn_l;
        private TextView mAwbSensTitle;
        private TextView mAwbSensTx;
        private ImageView mAwbSens_Btn_r;
        private ImageView mAwbSens_Btn_l;
        //======Image=========
        private TextView mLuminanceTx;
        private ImageView mLuminance_Btn_r;
        private ImageView mLuminance_Btn_l;
        private TextView mContrastTx;
        private ImageView mContrast_Btn_r;
        private ImageView mContrast_Btn_l;
        private TextView mSharpnessTx;
        private ImageView mSharpness_Btn_r;
        private ImageView mSharpness_Btn_l;
        private TextView mGammaTx;
        private ImageView mGamma_Btn_r;
        private ImageView mGamma_Btn_l;
        private TextView mDciTx;
        private ImageView mDci_Btn_r;
        private ImageView mDci_Btn_l;
        private TextView mBWModeTx;
        private ImageView mBWMode_Btn_r;
        private ImageView mBWMode_Btn_l;
        private TextView mFlipHorizontalTx;
        private ImageView mFlipHorizontal_Btn_r;
        private ImageView mFlipHorizontal_Btn_l;
        private TextView mFlipVerticalTx;
        private ImageView mFlipVertical_Btn_r;
        private ImageView mFlipVertical_Btn_l;
        private TextView mLdcTx;
        private ImageView mLdc_Btn_l;
        private ImageView mLdc_Btn_r;
        //=====Noise Reduction======
        private TextView mNR2DTx;
        private ImageView mNR2D_Btn_r;
        private ImageView mNR2D_Btn_l;
        private TextView mNR3DTx;
        private ImageView mNR3D_Btn_r;
        private ImageView mNR3D_Btn_l;
        private TextView mHotPixelTx;
        private ImageView mHotPixel_Btn_r;
        private ImageView mHotPixel_Btn_l;
        private TextView mStyleTx;
        private ImageView mStyle_Btn_r;
        private ImageView mStyle_Btn_l;

        /**
         * Pager that shows a fixed list of already-inflated page views instead of creating pages
         * on demand. The same View instances are reused each time the pager asks for a page.
         * Pages are fixed views taken from the given list. Each one is added to the container when
         * instantiated and removed when destroyed.
         */
        class MyPagerAdapter extends PagerAdapter {

            /**
             * The adapter keeps the list it is given, the outer mViewList, rather than its own.
             */
            private List<View> mViewList;

            public MyPagerAdapter(List<View> mViewList) {
                this.mViewList = mViewList;
            }

            @Override
            public int getCount() {
                return mViewList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key object, so an identity
                // check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The view is added on instantiate and removed on destroy; because the same
                // instances come back, a page keeps its text values when the pager rebuilds it.
                container.addView(mViewList.get(position));
                return mViewList.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(mViewList.get(position));
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Read by setupWithViewPager to label the tabs, so mTitleList order must match
                // mViewList.
                return mTitleList.get(position);
            }
        }

        /**
         * Builds the popup, binds every row and attaches mPopupClick to all arrows, fills the
         * label tables, then loads the defaults and shows the popup at the anchor's window.
         */
        private ISPPopupWindow(final View anchorView) {
            if (window == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so its size comes from the PopupWindow dimensions
                // below.
                View popupView = inflater.inflate(R.layout.isp, null);
                popupView.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corners_pop));
                // 600 by 620 pixels, passed to the PopupWindow constructor.
                window = new PopupWindow(popupView, 600, 620);
                mTabLayout = popupView.findViewById(R.id.tb_isp);
                mViewPager = popupView.findViewById(R.id.vp_isp);
                mInflater = LayoutInflater.from(getContext());
                // Page layouts are inflated once per construction and reused by the adapter for
                // the life of this popup.
                viewExposure = mInflater.inflate(R.layout.page_exposure, null);
                viewColor = mInflater.inflate(R.layout.page_color, null);
                viewImage = mInflater.inflate(R.layout.page_image, null);
                viewNR = mInflater.inflate(R.layout.page_nr, null);
                viewStyle = mInflater.inflate(R.layout.page_style, null);
                mViewList.add(viewExposure);
                mViewList.add(viewColor);
                mViewList.add(viewImage);
                mViewList.add(viewNR);
                mViewList.add(viewStyle);
                mTitleList.add(getString(R.string.exposure));
                mTitleList.add(getString(R.string.color));
                mTitleList.add(getString(R.string.image));
                mTitleList.add(getString(R.string.nr));
                mTitleList.add(getString(R.string.style));
                mTabLayout.setTabMode(TabLayout.MODE_FIXED);
                // These tabs do not last: setupWithViewPager below removes all tabs and creates
                // one per adapter page from getPageTitle.
                mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
                mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));
                mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(2)));
                mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(3)));
                mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(4)));
                mPageAdapter = new MyPagerAdapter(mViewList);
                // The adapter must be set before setupWithViewPager so the tabs can be built from
                // it.
                mViewPager.setAdapter(mPageAdapter);
                mTabLayout.setupWithViewPager(mViewPager);
                window.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corners_pop));
                // With a background set, a focusable popup takes input while open and is dismissed
                // by the back key or an outside touch.
                window.setFocusable(true);
                // Rows are bound page by page: exposure, then color, image, NR and style.
                mExposureModeTx = viewExposure.findViewById(R.id.tv_exposure_mode);

                mExposureMode_Btn_l = viewExposure.findViewById(R.id.iv_exposure_mode_left);
                mExposureMode_Btn_r = viewExposure.findViewById(R.id.iv_exposure_mode_right);

                mBrightTitle = viewExposure.findViewById(R.id.tv_bright_title);
                mBrightTx = viewExposure.findViewById(R.id.tv_bright);
                mBright_Btn_r = viewExposure.findViewById(R.id.iv_bright_right);
                mBright_Btn_l = viewExposure.findViewById(R.id.iv_bright_left);

                mExpCompModeTitle = viewExposure.findViewById(R.id.tv_expcomp_mode_title);
                mExpCompModeTx = viewExposure.findViewById(R.id.tv_expcomp_mode);
                mExpCompMode_Btn_r = viewExposure.findViewById(R.id.iv_expcomp_mode_right);
                mExpCompMode_Btn_l = viewExposure.findViewById(R.id.iv_expcomp_mode_left);

                mExpCompTitle = viewExposure.findViewById(R.id.tv_expcomp_title);
                mExpCompTx = viewExposure.findViewById(R.id.tv_expcomp);
                mExpComp_Btn_r = viewExposure.findViewById(R.id.iv_expcomp_right);
                mExpComp_Btn_l = viewExposure.findViewById(R.id.iv_expcomp_left);

                mBlcTitle = viewExposure.findViewById(R.id.tv_blc_title);
                mBlcTx = viewExposure.findViewById(R.id.tv_blc);
                mBlc_Btn_r = viewExposure.findViewById(R.id.iv_blc_right);
                mBlc_Btn_l = viewExposure.findViewById(R.id.iv_blc_left);

                mFlickerTitle = viewExposure.findViewById(R.id.tv_flicker_title);
                mFlickerTx = viewExposure.findViewById(R.id.tv_flicker);
                mFlicker_Btn_r = viewExposure.findViewById(R.id.iv_flicker_right);
                mFlicker_Btn_l = viewExposure.findViewById(R.id.iv_flicker_left);

                mGLimitTitle = viewExposure.findViewById(R.id.tv_gain_limit_title);
                mGLimitTx = viewExposure.findViewById(R.id.tv_gain_limit);
                mGLimit_Btn_r = viewExposure.findViewById(R.id.iv_gain_limit_right);
                mGLimit_Btn_l = viewExposure.findViewById(R.id.iv_gain_limit_left);

                mShutterTitle = viewExposure.findViewById(R.id.tv_shutter_title);
                mShutterTx = viewExposure.findViewById(R.id.tv_shutter);
                mShutter_Btn_r = viewExposure.findViewById(R.id.iv_shutter_right);
                mShutter_Btn_l = viewExposure.findViewById(R.id.iv_shutter_left);

                mIrisTitle = viewExposure.findViewById(R.id.tv_iris_title);
                mIrisTx = viewExposure.findViewById(R.id.tv_iris);
                mIris_Btn_r = viewExposure.findViewById(R.id.iv_iris_right);
                mIris_Btn_l = viewExposure.findViewById(R.id.iv_iris_left);

                mDrcTx = viewExposure.findViewById(R.id.tv_drc);
                mDrc_Btn_r = viewExposure.findViewById(R.id.iv_drc_right);
                mDrc_Btn_l = viewExposure.findViewById(R.id.iv_drc_left);

                mWBModeTx = viewColor.findViewById(R.id.tv_wb_mode);
                mWBMode_Btn_r = viewColor.findViewById(R.id.iv_wb_mode_right);
                mWBMode_Btn_l = viewColor.findViewById(R.id.iv_wb_mode_left);

                mRedGainTitle = viewColor.findViewById(R.id.tv_red_gain_title);
                mRedGainTx = viewColor.findViewById(R.id.tv_red_gain);
                mRedGain_Btn_r = viewColor.findViewById(R.id.iv_red_gain_right);
                mRedGain_Btn_l = viewColor.findViewById(R.id.iv_red_gain_left);

                mBlueGainTitle = viewColor.findViewById(R.id.tv_blue_gain_title);
                mBlueGainTx = viewColor.findViewById(R.id.tv_blue_gain);
                mBlueGain_Btn_r = viewColor.findViewById(R.id.iv_blue_gain_right);
                mBlueGain_Btn_l = viewColor.findViewById(R.id.iv_blue_gain_left);

                mRedTuningTitle = viewColor.findViewById(R.id.tv_rg_tuning_title);
                mRedTuningTx = viewColor.findViewById(R.id.tv_rg_tuning);
                mRedTuning_Btn_r = viewColor.findViewById(R.id.iv_rg_tuning_right);
                mRedTuning_Btn_l = viewColor.findViewById(R.id.iv_rg_tuning_left);

                mBlueTuningTitle = viewColor.findViewById(R.id.tv_bg_tuning_title);
                mBlueTuningTx = viewColor.findViewById(R.id.tv_bg_tuning);
                mBlueTuning_Btn_r = viewColor.findViewById(R.id.iv_bg_tuning_right);
                mBlueTuning_Btn_l = viewColor.findViewById(R.id.iv_bg_tuning_left);

                mSaturationTx = viewColor.findViewById(R.id.tv_saturation);
                mSaturation_Btn_r = viewColor.findViewById(R.id.iv_saturation_right);
                mSaturation_Btn_l = viewColor.findViewById(R.id.iv_saturation_left);

                mHueTx = viewColor.findViewById(R.id.tv_hue);
                mHue_Btn_r = viewColor.findViewById(R.id.iv_hue_right);
                mHue_Btn_l = viewColor.findViewById(R.id.iv_hue_left);

                mAwbSensTitle = viewColor.findViewById(R.id.tv_awb_sensitivity_title);
                mAwbSensTx = viewColor.findViewById(R.id.tv_awb_sensitivity);
                mAwbSens_Btn_r = viewColor.findViewById(R.id.iv_awb_sensitivity_right);
                mAwbSens_Btn_l = viewColor.findViewById(R.id.iv_awb_sensitivity_left);

                mLuminanceTx = viewImage.findViewById(R.id.tv_luminance);
                mLuminance_Btn_r = viewImage.findViewById(R.id.iv_luminance_right);
                mLuminance_Btn_l = viewImage.findViewById(R.id.iv_luminance_left);

                mContrastTx = viewImage.findViewById(R.id.tv_contrast);
                mContrast_Btn_r = viewImage.findViewById(R.id.iv_contrast_right);
                mContrast_Btn_l = viewImage.findViewById(R.id.iv_contrast_left);

                mSharpnessTx = viewImage.findViewById(R.id.tv_sharpness);
                mSharpness_Btn_r = viewImage.findViewById(R.id.iv_sharpness_right);
                mSharpness_Btn_l = viewImage.findViewById(R.id.iv_sharpness_left);

                mGammaTx = viewImage.findViewById(R.id.tv_gamma);
                mGamma_Btn_r = viewImage.findViewById(R.id.iv_gamma_right);
                mGamma_Btn_l = viewImage.findViewById(R.id.iv_gamma_left);

                mDciTx = viewImage.findViewById(R.id.tv_dci);
                mDci_Btn_r = viewImage.findViewById(R.id.iv_dci_right);
                mDci_Btn_l = viewImage.findViewById(R.id.iv_dci_left);

                mBWModeTx = viewImage.findViewById(R.id.tv_bwmode);
                mBWMode_Btn_r = viewImage.findViewById(R.id.iv_bwmode_right);
                mBWMode_Btn_l = viewImage.findViewById(R.id.iv_bwmode_left);

                mFlipHorizontalTx = viewImage.findViewById(R.id.tv_flip_horizontal);
                mFlipHorizontal_Btn_r = viewImage.findViewById(R.id.iv_flip_horizontal_right);
                mFlipHorizontal_Btn_l = viewImage.findViewById(R.id.iv_flip_horizontal_left);

                mFlipVerticalTx = viewImage.findViewById(R.id.tv_flip_vertical);
                mFlipVertical_Btn_r = viewImage.findViewById(R.id.iv_flip_vertical_right);
                mFlipVertical_Btn_l = viewImage.findViewById(R.id.iv_flip_vertical_left);

                mLdcTx = viewImage.findViewById(R.id.tv_ldc);
                mLdc_Btn_l = viewImage.findViewById(R.id.iv_ldc_left);
                mLdc_Btn_r = viewImage.findViewById(R.id.iv_ldc_right);

                mNR2DTx = viewNR.findViewById(R.id.tv_nr_2d);
                mNR2D_Btn_r = viewNR.findViewById(R.id.iv_nr_2d_right);
                mNR2D_Btn_l = viewNR.findViewById(R.id.iv_nr_2d_left);

                mNR3DTx = viewNR.findViewById(R.id.tv_nr_3d);
                mNR3D_Btn_r = viewNR.findViewById(R.id.iv_nr_3d_right);
                mNR3D_Btn_l = viewNR.findViewById(R.id.iv_nr_3d_left);

                mHotPixelTx = viewNR.findViewById(R.id.tv_hot_pixel);
                mHotPixel_Btn_r = viewNR.findViewById(R.id.iv_hot_pixel_right);
                mHotPixel_Btn_l = viewNR.findViewById(R.id.iv_hot_pixel_left);

                mStyleTx = viewStyle.findViewById(R.id.tv_style);
                mStyle_Btn_r = viewStyle.findViewById(R.id.iv_style_right);
                mStyle_Btn_l = viewStyle.findViewById(R.id.iv_style_left);

                // One listener serves every arrow and branches on the view id; mPopupClick is a
                // field whose initializer runs before this constructor body, so it is already set
                // here.
                mExposureMode_Btn_l.setOnClickListener(mPopupClick);
                mExposureMode_Btn_r.setOnClickListener(mPopupClick);
                mBright_Btn_l.setOnClickListener(mPopupClick);
                mBright_Btn_r.setOnClickListener(mPopupClick);
                mExpCompMode_Btn_l.setOnClickListener(mPopupClick);
                mExpCompMode_Btn_r.setOnClickListener(mPopupClick);
                mExpComp_Btn_l.setOnClickListener(mPopupClick);
                mExpComp_Btn_r.setOnClickListener(mPopupClick);
                mBlc_Btn_l.setOnClickListener(mPopupClick);
                mBlc_Btn_r.setOnClickListener(mPopupClick);
                mFlicker_Btn_l.setOnClickListener(mPopupClick);
                mFlicker_Btn_r.setOnClickListener(mPopupClick);
                mGLimit_Btn_l.setOnClickListener(mPopupClick);
                mGLimit_Btn_r.setOnClickListener(mPopupClick);
                mShutter_Btn_l.setOnClickListener(mPopupClick);
                mShutter_Btn_r.setOnClickListener(mPopupClick);
                mIris_Btn_l.setOnClickListener(mPopupClick);
                mIris_Btn_r.setOnClickListener(mPopupClick);
                mDrc_Btn_l.setOnClickListener(mPopupClick);
                mDrc_Btn_r.setOnClickListener(mPopupClick);
                mWBMode_Btn_l.setOnClickListener(mPopupClick);
                mWBMode_Btn_r.setOnClickListener(mPopupClick);
                mRedGain_Btn_l.setOnClickListener(mPopupClick);
                mRedGain_Btn_r.setOnClickListener(mPopupClick);
                mBlueGain_Btn_l.setOnClickListener(mPopupClick);
                mBlueGain_Btn_r.setOnClickListener(mPopupClick);

                mRedTuning_Btn_l.setOnClickListener(mPopupClick);
                mRedTuning_Btn_r.setOnClickListener(mPopupClick);
                mBlueTuning_Btn_l.setOnClickListener(mPopupClick);
                mBlueTuning_Btn_r.setOnClickListener(mPopupClick);
                mSaturation_Btn_l.setOnClickListener(mPopupClick);
                mSaturation_Btn_r.setOnClickListener(mPopupClick);
                mHue_Btn_l.setOnClickListener(mPopupClick);
                mHue_Btn_r.setOnClickListener(mPopupClick);
                mAwbSens_Btn_l.setOnClickListener(mPopupClick);
                mAwbSens_Btn_r.setOnClickListener(mPopupClick);

                mLuminance_Btn_l.setOnClickListener(mPopupClick);
                mLuminance_Btn_r.setOnClickListener(mPopupClick);
                mContrast_Btn_l.setOnClickListener(mPopupClick);
                mContrast_Btn_r.setOnClickListener(mPopupClick);
                mSharpness_Btn_l.setOnClickListener(mPopupClick);
                mSharpness_Btn_r.setOnClickListener(mPopupClick);
                mGamma_Btn_l.setOnClickListener(mPopupClick);
                mGamma_Btn_r.setOnClickListener(mPopupClick);
                mDci_Btn_l.setOnClickListener(mPopupClick);
                mDci_Btn_r.setOnClickListener(mPopupClick);
                mBWMode_Btn_l.setOnClickListener(mPopupClick);
                mBWMode_Btn_r.setOnClickListener(mPopupClick);
                mFlipHorizontal_Btn_l.setOnClickListener(mPopupClick);
                mFlipHorizontal_Btn_r.setOnClickListener(mPopupClick);
                mFlipVertical_Btn_l.setOnClickListener(mPopupClick);
                mFlipVertical_Btn_r.setOnClickListener(mPopupClick);
                mLdc_Btn_l.setOnClickListener(mPopupClick);
                mLdc_Btn_r.setOnClickListener(mPopupClick);

                mNR2D_Btn_l.setOnClickListener(mPopupClick);
                mNR2D_Btn_r.setOnClickListener(mPopupClick);
                mNR3D_Btn_l.setOnClickListener(mPopupClick);
                mNR3D_Btn_r.setOnClickListener(mPopupClick);
                mHotPixel_Btn_l.setOnClickListener(mPopupClick);
                mHotPixel_Btn_r.setOnClickListener(mPopupClick);
                mStyle_Btn_l.setOnClickListener(mPopupClick);
                mStyle_Btn_r.setOnClickListener(mPopupClick);

                // Tables are built before initParameters, which indexes into every one of them.
                init();
            }
            // Runs on every construction and resets every index to fixed defaults, so values
            // chosen during a previous opening are not shown.
            initParameters();
            window.update();
            // Shown with CENTER_VERTICAL and zero offsets, relative to the anchor's window.
            window.showAtLocation(anchorView, Gravity.CENTER_VERTICAL, 0, 0);
        }

        /**
         * Builds the label tables. Resource arrays come from XML; the numeric ones are filled by
         * one loop over 0..255 in which each table takes only the positions below its own length.
         */
        private void init() {
            mExposureMode_array = getResources().getStringArray(R.array.exposure_mode);

            mBright_array = new String[23];
            // exposure compensation 15 values, normal index is 7
            // -7 ~ 7
            mExpComp_array = new String[15];

            mHue_array = new String[15];
            mLuminance_array = new String[15];
            mContrast_array = new String[15];

            mGLimit_array = new String[16];
            mSharpness_array = new String[16];

            // DRC, DCI, both NR tables and hot pixel share the same "Close"-then-number layout,
            // filled in the loop below.
            mDrc_array = new String[9];
            mDci_array = new String[9];
            mNR2D_array = new String[9];
            mNR3D_array = new String[9];
            mHotPixel_array = new String[6];

            mRedTuning_array = new String[21];
            mBlueTuning_array = new String[21];
            // 0 ~ 255
            mRedGain_array = new String[256];
            mBlueGain_array = new String[256];
            // Example: at i = 3 the bright, hue, luminance, contrast, gain limit, sharpness, DRC,
            // DCI, NR2D, NR3D, hot pixel and gain tables get "3", exp comp gets "-4" and both
            // tunings get "-7".
            for (int i = 0; i < 256; i++) {
                String temp = String.valueOf(i);
                if (i < 23) {
                    mBright_array[i] = temp;
                }

                if (i < 15) {
                    // Label i - 7: index 0 is "-7", 7 is "0", 14 is "7".
                    mExpComp_array[i] = String.valueOf(i - 7);
                    mHue_array[i] = temp;
                    mLuminance_array[i] = temp;
                    mContrast_array[i] = temp;
                }
                if (i < 16) {
                    mGLimit_array[i] = temp;
                    mSharpness_array[i] = temp;
                }
                if (i == 0) {
                    // Index 0 of the DRC, DCI, NR and hot-pixel tables reads "Close" instead of
                    // "0".
                    mDrc_array[0] = "Close";
                    mDci_array[0] = "Close";
                    mNR2D_array[0] = "Close";
                    mNR3D_array[0] = "Close";
                    mHotPixel_array[0] = "Close";
                } else if (i < 9) {
                    mDrc_array[i] = temp;
                    mDci_array[i] = temp;
                    if (i == 8) {
                        // NR2D's last entry, index 8, reads "Auto" instead of "8".
                        mNR2D_array[i] = "Auto";
                    } else {
                        mNR2D_array[i] = temp;
                    }
                    mNR3D_array[i] = temp;
                    if (i < 6) {
                        // Hot pixel stops at index 5, giving "Close" plus "1".."5".
                        mHotPixel_array[i] = temp;
                    }
                }
                // Gains run the full loop, so their labels match the index from 0 to 255.
                mRedGain_array[i] = temp;
                mBlueGain_array[i] = temp;

                if (i < 21) {
                    // Label i - 10: index 0 is "-10", 10 is "0", 20 is "10".
                    mRedTuning_array[i] = String.valueOf((i - 10));
                    mBlueTuning_array[i] = String.valueOf((i - 10));
                }
            }

            // Five tables share the open_close resource; saveBlc, saveBWMode and the flip saves
            // map positions to device codes, while saveExpCompMode sends the position.
            mExpCompMode_array = getResources().getStringArray(R.array.open_close);
            mBlc_array = getResources().getStringArray(R.array.open_close);
            mFlicker_array = getResources().getStringArray(R.array.flicker);
            mWBMode_array = getResources().getStringArray(R.array.wb_mode);
            mAwbSens_array = getResources().getStringArray(R.array.awb_sens);
            mGamma_array = getResources().getStringArray(R.array.gamma);
            mBWMode_array = getResources().getStringArray(R.array.open_close);
            mStyle_array = getResources().getStringArray(R.array.style);
            mFlipHorizontal_array = getResources().getStringArray(R.array.open_close);
            mFlipVertical_array = getResources().getStringArray(R.array.open_close);
        }

        private void initParameters() {
            // read all cam parameters
            try {
                // The ISP block is read and only its length logged; the defaults below are fixed
                // values, not taken from it. An exception here, such as when mCameras[1] is null,
                // is printed and the method goes on.
                byte[] buf = mCameras[1].getISP();
                if (buf != null)
                    Log.d(TAG, "buf size " + buf.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // init default value
            // exposure mode auto
            mExposureMode_index = 0;

            // brightness
            mBright_index = 7;

            // exposure compensation mode
            mExpCompMode_index = 0;

            // exposure compensation
            mExpComp_index = 7;

            // backlight
            mBlc_index = 0;

            //anti flicker
            mFlicker_index = 1;

            // gain limit
            mGLimit_index = 4;

            // shutter
            mShutter_index = 5;

            // iris
            mIris_index = 12;

            // drc
            mDrc_index = 4;

            // white balance mode
            mWBMode_index = 0;

            // Gains use their index as the value: red 145 and blue 56, both inside 0..255.
            mRedGain_index = 145;
            mBlueGain_index = 56;

            // red tuning
            mRedTuning_index = 10;

            // blue tunning
            mBlueTuning_index = 10;

            // 100%
            mSaturation_index = 4;

            // hue
            mHue_index = 7;

            // awb sensitivity
            mAwbSens_index = 2;

            // luminance
            mLuminance_index = 7;

            // contrast
            mContrast_index = 7;

            // sharpness
            mSharpness_index = 6;

            // gamma
            mGamma_index = 0;

            // dci
            mDci_index = 0;

            // bw mode
            mBWMode_index = 0;

            // Flip defaults are position 0 of open_close, which the flip saves send as 3.
            mFlipHorizontal_index = 0;
            mFlipVertical_index = 0;
            // ldc
            mLdc_index = 0;

            // 2D noise reduction
            mNR2D_index = 3;

            // 3D noise reduction
            mNR3D_index = 3;

            // hot pixel cancellation
            mHotPixel_index = 0;

            // style
            mStyle_index = 0;

            // Each label is looked up from its table at the default index, so every table must be
            // long enough: the flicker resource needs at least two entries and the AWB sensitivity
            // resource at least three.
            mExposureModeTx.setText(mExposureMode_array[mExposureMode_index]);
            mBrightTx.setText(mBright_array[mBright_index]);
            mExpCompModeTx.setText(mExpCompMode_array[mExpCompMode_index]);
            mExpCompTx.setText(mExpComp_array[mExpComp_index]);
            mBlcTx.setText(mBlc_array[mBlc_index]);
            mFlickerTx.setText(mFlicker_array[mFlicker_index]);
            mGLimitTx.setText(mGLimit_array[mGLimit_index]);
            // Default 5 shows "1/100"; 2259 then shows "F1.8" for iris index 12.
            mShutterTx.setText(mShutter_array[mShutter_index]);
            mIrisTx.setText(mIris_array[mIris_index]);
            mDrcTx.setText(mDrc_array[mDrc_index]);
            mWBModeTx.setText(mWBMode_array[mWBMode_index]);
            mRedGainTx.setText(mRedGain_array[mRedGain_index]);
            mBlueGainTx.setText(mBlueGain_array[mBlueGain_index]);
            mRedTuningTx.setText(mRedTuning_array[mRedTuning_index]);
            mBlueTuningTx.setText(mBlueTuning_array[mBlueTuning_index]);
            // Default 4 shows "100%".
            mSaturationTx.setText(mSaturation_array[mSaturation_index]);
            mHueTx.setText(mHue_array[mHue_index]);
            mAwbSensTx.setText(mAwbSens_array[mAwbSens_index]);
            mLuminanceTx.setText(mLuminance_array[mLuminance_index]);
            mContrastTx.setText(mContrast_array[mContrast_index]);
            mSharpnessTx.setText(mSharpness_array[mSharpness_index]);
            mGammaTx.setText(mGamma_array[mGamma_index]);
            mDciTx.setText(mDci_array[mDci_index]);
            mBWModeTx.setText(mBWMode_array[mBWMode_index]);
            mFlipHorizontalTx.setText(mFlipHorizontal_array[mFlipHorizontal_index]);
            mFlipVerticalTx.setText(mFlipVertical_array[mFlipVertical_index]);
            // LDC is labelled from the DCI table, so index 0 shows "Close".
            mLdcTx.setText(mDci_array[mLdc_index]);
            // Default 3 shows "3" for both NR rows.
            mNR2DTx.setText(mNR2D_array[mNR2D_index]);
            mNR3DTx.setText(mNR3D_array[mNR3D_index]);
            mHotPixelTx.setText(mHotPixel_array[mHotPixel_index]);
            mStyleTx.setText(mStyle_array[mStyle_index]);

            // Row visibility is then matched to the default modes: exposure 0 shows comp mode,
            // backlight, flicker and gain limit; comp mode 0 hides the comp row; WB 0 shows the
            // tunings and sensitivity and hides the gains.
            changeExposureMode();
            changeExpCompMode();
            changeWBMode();
        }


        private void changeWBMode() {
            // Only positions 0 and 5 of wb_mode have their own layout; any other position hides
            // all five dependent rows.
            if (mWBMode_index == 5) {
                // manual mode
                // red gain show
                showRedGain(View.VISIBLE);
                // blue gain show
                showBlueGain(View.VISIBLE);
                // red tuning hide
                showRedTuning(View.GONE);
                // blue tuning hide
                showBlueTuning(View.GONE);
                // auto white balance sensitivity hide
                showAwbSensitivity(View.GONE);
            } else if (mWBMode_index == 0) {
                // auto mode

                showRedGain(View.GONE);
                // Auto layout: gains hidden, tunings and sensitivity shown.
                showBlueGain(View.GONE);
                showRedTuning(View.VISIBLE);
                showBlueTuning(View.VISIBLE);
                showAwbSensitivity(View.VISIBLE);
            } else {
                // other mode

                showRedGain(View.GONE);
                // Every other mode hides the gains, the tunings and the sensitivity row.
                showBlueGain(View.GONE);
                showRedTuning(View.GONE);
                showBlueTuning(View.GONE);
                showAwbSensitivity(View.GONE);
            }
        }

        private void changeExpCompMode() {
            // Index 1 is the second open_close entry; only then is the compensation value row
            // shown.
            if (mExpCompMode_index == 1) {
                // exposure compensation mode is open
                showExpComp(View.VISIBLE);
            } else {
                // close
                showExpComp(View.GONE);
            }
        }

        /**
         * Visibility table by exposure position: 0 shows comp mode, backlight, flicker and gain
         * limit; 1 shows shutter and iris; 2 shutter only; 3 iris, flicker and gain limit; 4
         * flicker, gain limit and brightness. Position 5 or higher leaves all rows unchanged.
         */
        private void changeExposureMode() {
            // auto
            if (mExposureMode_index == 0) {
                // shutter hide
                showShutter(View.GONE);

                // iris hide
                showIris(View.GONE);

                // exposure compensation mode show
                showExpCompMode(View.VISIBLE);

                // backlight show
                showBlc(View.VISIBLE);

                //anti flicker show
                showFlicker(View.VISIBLE);

                // gain limit show
                showGainLimit(View.VISIBLE);

                // brightness hide
                showBright(View.GONE);

                // In mode 0 the comp value row follows the comp mode; in every other mode it is
                // hidden outright.
                changeExpCompMode();

            } else if (mExposureMode_index == 1) {
                // manual

                // shutter show
                showShutter(View.VISIBLE);

                // iris show
                showIris(View.VISIBLE);

                // exposure compensation mode hide
                showExpCompMode(View.GONE);
                // Manual mode hides both comp rows together.
                showExpComp(View.GONE);

                // backlight hide
                showBlc(View.GONE);

                //anti flicker hide
                showFlicker(View.GONE);

                // gain limit hide
                showGainLimit(View.GONE);

                // brightness hide
                showBright(View.GONE);
            } else if (mExposureMode_index == 2) {
                // shutter priority

                // shutter show
                showShutter(View.VISIBLE);

                // iris hide
                showIris(View.GONE);

                // exposure compensation mode hide
                showExpCompMode(View.GONE);
                // Shutter priority shows the shutter row only.
                showExpComp(View.GONE);

                // backlight hide
                showBlc(View.GONE);

                //anti flicker hide
                showFlicker(View.GONE);

                // gain limit hide
                showGainLimit(View.GONE);

                // brightness hide
                showBright(View.GONE);
            } else if (mExposureMode_index == 3) {
                // iris priority

                // shutter hide
                showShutter(View.GONE);

                // iris show
                showIris(View.VISIBLE);

                // exposure compensation mode hide
                showExpCompMode(View.GONE);
                // Iris priority keeps flicker and gain limit next to the iris row.
                showExpComp(View.GONE);

                // backlight hide
                showBlc(View.GONE);

                //anti flicker show
                showFlicker(View.VISIBLE);

                // gain limit show
                showGainLimit(View.VISIBLE);

                // brightness hide
                showBright(View.GONE);
            } else if (mExposureMode_index == 4) {
                // brightness priority

                // shutter hide
                showShutter(View.GONE);

                // iris hide
                showIris(View.GONE);

                // exposure compensation mode hide
                showExpCompMode(View.GONE);
                // Brightness priority is the only mode that shows the brightness row.
                showExpComp(View.GONE);

                // backlight hide
                showBlc(View.GONE);

                //anti flicker show
                showFlicker(View.VISIBLE);

                // gain limit show
                showGainLimit(View.VISIBLE);

                // brightness show
                showBright(View.VISIBLE);
            }
        }

        /**
         * Each show helper applies one visibility to the title, both arrows and the value of a
         * single row.
         */
        private void showBright(int visibility) {
            mBrightTitle.setVisibility(visibility);
            mBright_Btn_l.setVisibility(visibility);
            mBright_Btn_r.setVisibility(visibility);
            mBrightTx.setVisibility(visibility);
        }

        private void showShutter(int visibility) {
            mShutterTitle.setVisibility(visibility);
            mShutter_Btn_l.setVisibility(visibility);
            mShutter_Btn_r.setVisibility(visibility);
            mShutterTx.setVisibility(visibility);
        }

        private void showIris(int visibility) {
            mIrisTitle.setVisibility(visibility);
            mIris_Btn_l.setVisibility(visibility);
            mIris_Btn_r.setVisibility(visibility);
            mIrisTx.setVisibility(visibility);
        }

        private void showExpCompMode(int visibility) {
            mExpCompModeTitle.setVisibility(visibility);
            mExpCompMode_Btn_l.setVisibility(visibility);
            mExpCompMode_Btn_r.setVisibility(visibility);
            mExpCompModeTx.setVisibility(visibility);
        }

        private void showExpComp(int visibility) {
            mExpCompTitle.setVisibility(visibility);
            mExpComp_Btn_l.setVisibility(visibility);
            mExpComp_Btn_r.setVisibility(visibility);
            mExpCompTx.setVisibility(visibility);
        }

        private void showBlc(int visibility) {
            mBlcTitle.setVisibility(visibility);
            mBlc_Btn_l.setVisibility(visibility);
            mBlc_Btn_r.setVisibility(visibility);
            mBlcTx.setVisibility(visibility);
        }

        private void showFlicker(int visibility) {
            mFlickerTitle.setVisibility(visibility);
            mFlicker_Btn_l.setVisibility(visibility);
            mFlicker_Btn_r.setVisibility(visibility);
            mFlickerTx.setVisibility(visibility);
        }

        private void showGainLimit(int visibility) {
            mGLimitTitle.setVisibility(visibility);
            mGLimit_Btn_l.setVisibility(visibility);
            mGLimit_Btn_r.setVisibility(visibility);
            mGLimitTx.setVisibility(visibility);
        }

        private void showRedGain(int visibility) {
            mRedGainTitle.setVisibility(visibility);
            mRedGain_Btn_l.setVisibility(visibility);
            mRedGain_Btn_r.setVisibility(visibility);
            mRedGainTx.setVisibility(visibility);
        }

        private void showBlueGain(int visibility) {
            mBlueGainTitle.setVisibility(visibility);
            mBlueGain_Btn_l.setVisibility(visibility);
            mBlueGain_Btn_r.setVisibility(visibility);
            mBlueGainTx.setVisibility(visibility);
        }

        private void showRedTuning(int visibility) {
            mRedTuningTitle.setVisibility(visibility);
            mRedTuning_Btn_l.setVisibility(visibility);
            mRedTuning_Btn_r.setVisibility(visibility);
            mRedTuningTx.setVisibility(visibility);
        }

        private void showBlueTuning(int visibility) {
            mBlueTuningTitle.setVisibility(visibility);
            mBlueTuning_Btn_l.setVisibility(visibility);
            mBlueTuning_Btn_r.setVisibility(visibility);
            mBlueTuningTx.setVisibility(visibility);
        }

        private void showAwbSensitivity(int visibility) {
            mAwbSensTitle.setVisibility(visibility);
            mAwbSens_Btn_l.setVisibility(visibility);
            mAwbSens_Btn_r.setVisibility(visibility);
            mAwbSensTx.setVisibility(visibility);
        }

        /**
         * Maps list position to device code: 0 to 0, 1 to 3, 2 to 10, 3 to 11 and any other
         * position to 13. On a nonzero result only a toast is shown; the index and label already
         * moved by onClickRefreshText stay as they are.
         */
        private void saveExposureMode() {
            // auto
            byte exposureMode;
            if (mExposureMode_index == 0) {
                exposureMode = 0;
            } else if (mExposureMode_index == 1) {
                // manual
                exposureMode = 3;
            } else if (mExposureMode_index == 2) {
                // shutter priority
                exposureMode = 10;
            } else if (mExposureMode_index == 3) {
                // iris priority
                exposureMode = 11;
            } else {
                // brightness priority
                exposureMode = 13;
            }
            // Every save in this popup goes to mCameras[1].
            int ret = mCameras[1].setExposureMode(exposureMode);
            if (ret != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        private void saveBright() {
            // The index is the value sent, 0..22.
            int res = mCameras[1].setBright(mBright_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        private void saveExpCompMode() {
            // Sends 0 or 1, the open_close position.
            int res = mCameras[1].setExpCompMode(mExpCompMode_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Sends the index 0..14, not the shown label; the default 7 appears as "0" but is sent as
         * 7.
         */
        private void saveExpComp() {
            // call mCamera.setExpComp(int params)
            int res = mCameras[1].setExpComp(mExpComp_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Backlight uses two codes: the second open_close entry sends 2 and the first sends 3.
         */
        private void saveBlc() {
            // call camera.setBacklight(byte)
            byte light_mode;
            if (mBlc_index == 1) {
                light_mode = 2;
            } else {
                light_mode = 3;
            }
            int res = mCameras[1].setBacklight(light_mode);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Sends the flicker position as it stands.
         */
        private void saveFlicker() {
            // call mCameras.setAntiflicker(int);
            int res = mCameras[1].setAntiflicker(mFlicker_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Sends the index 0..15.
         */
        private void saveGLimit() {
            // call setGainLimit(int);
            int res = mCameras[1].setGainLimit(mGLimit_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        private void saveShutter() {
            // Sends the shutter position 0..16, not the fraction shown.
            int res = mCameras[1].setShutter(mShutter_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        private void saveIris() {
            // Sends the iris position 0..12, not the f-number shown.
            int res = mCameras[1].setIris(mIris_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Sends 0..8, with 0 shown as "Close".
         */
        private void saveDrc() {
            // set drc dynamic range compression
            int res = mCameras[1].setDRC(mDrc_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Sends the wb_mode position; changeWBMode has already updated the rows.
         */
        private void saveWBMode() {
            // call mCamera.setWhiteBalanceMode(int)
            int res = mCameras[1].setWhiteBalanceMode(mWBMode_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        private void saveRedGain() {
            // Index and value coincide, 0..255.
            int res = mCameras[1].setRedGain(mRedGain_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        private void saveBlueGain() {
            // Index and value coincide, 0..255.
            int res = mCameras[1].setBlueGain(mBlueGain_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Sends 0..20; the "0" label at index 10 is sent as 10.
         */
        private void saveRedTuning() {
            // call setRedGainTuning(int)
            int res = mCameras[1].setRedGainTuning(mRedTuning_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Sends 0..20 with the same offset as the red tuning.
         */
        private void saveBlueTuning() {
            // call setBlueGainTuning(int)
            int res = mCameras[1].setBlueGainTuning(mBlueTuning_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Sends 0..14; the "100%" label at index 4 is sent as 4.
         */
        private void saveSaturation() {
            // call setSaturation(int)
            int res = mCameras[1].setSaturation(mSaturation_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Sends 0..14.
         */
        private void saveHue() {
            // call setHue(int)
            int res = mCameras[1].setHue(mHue_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Sends the awb_sens position.
         */
        private void saveAwbSens() {
            // set auto white balance sensitivity
            // call setAwbSens(int)
            int res = mCameras[1].setAwbSens(mAwbSens_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Sends 0..14.
         */
        private void saveLuminance() {
            // call setLuminance(int)
            int res = mCameras[1].setLuminance(mLuminance_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Sends 0..14.
         */
        private void saveContrast() {
            // call setContrast(int)
            int res = mCameras[1].setContrast(mContrast_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Sends 0..15.
         */
        private void saveSharpness() {
            // call setSharpness(int)
            int res = mCameras[1].setSharpness(mSharpness_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Sends the gamma position.
         */
        private void saveGamma() {
            // call setGamma(int)
            int res = mCameras[1].setGamma(mGamma_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Sends 0..8, with 0 shown as "Close".
         */
        private void saveDci() {
            // call setDCI(int)
            int res = mCameras[1].setDCI(mDci_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Sends 0..8, bounded by the DCI table's length.
         */
        private void saveLdc() {
            // call setLDC(int)
            int res = mCameras[1].setLDC(mLdc_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        private void saveBWMode() {
            // call setBWMode(byte)
            byte bMode = 0x00;
            // The first open_close entry sends 0 and any other entry sends 4.
            if (mBWMode_index == 0)
                bMode = 0;
            else
                bMode = 4;
            int res = mCameras[1].setBWMode(bMode);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        private void saveFlipHorizontal() {
            // call camera.setFlipHorizontal(byte) -- 0x02 on, 0x03 default
            byte flipmode;
            // Position 0 sends 3 and any other position sends 2.
            if (mFlipHorizontal_index == 0)
                flipmode = 3;
            else
                flipmode = 2;
            int res = mCameras[1].setFlipHorizontal(flipmode);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        private void saveFlipVertical() {
            // call camera.setFlipVertical(byte) -- 0x02 on, 0x03 default
            byte flipmode;
            // Same mapping as the horizontal flip.
            if (mFlipVertical_index == 0)
                flipmode = 3;
            else
                flipmode = 2;
            int res = mCameras[1].setFlipVertical(flipmode);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Index 8, shown as "Auto", is sent as 8 like the numbered entries.
         */
        private void save2DNR() {
            // call set2DNR(int)
            int res = mCameras[1].set2DNR(mNR2D_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        private void save3DNR() {
            // Sends 0..8 directly.
            if (mCameras[1].set3DNR(mNR3D_index) != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        private void saveHotPixel() {
            // Sends 0..5 directly.
            if (mCameras[1].setHotPixel(mHotPixel_index) != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        private void saveStyle() {
            // Sends the style position.
            if (mCameras[1].setStyle(mStyle_index) != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        // Steps the current parameter's value up or down, updates the arrow buttons and the label.
        private void onClickRefreshText(boolean plus) {
            // Every case follows one pattern: plus moves the index up by one until the last entry
            // and minus down to 0, enabling the opposite arrow after a move and disabling the
            // arrow that reached its end; the label is then redrawn. A null mType throws here, so
            // mPopupClick sets it first.
            switch (mType) {
                // Exposure mode also redraws the row layout after the step.
                case EXPOSURE_MODE:
                    if (plus) {
                        if (mExposureMode_index < mExposureMode_array.length - 1) {
                            mExposureMode_index++;
                            if (!mExposureMode_Btn_l.isEnabled())
                                mExposureMode_Btn_l.setEnabled(true);
                            if (mExposureMode_index == mExposureMode_array.length - 1) {
                                mExposureMode_Btn_r.setEnabled(false);
                            }
                        } else {
                            // Reached at the last entry: the index is pinned and the right arrow
                            // disabled. initParameters does not disable arrows at a bound, so a
                            // default at a bound lands here on its first press.
                            mExposureMode_index = mExposureMode_array.length - 1;
                            mExposureMode_Btn_r.setEnabled(false);
                        }
                    } else {
                        // At position 0 the default exposure mode lands here on the first minus
                        // press, which disables the left arrow and leaves the index at 0.
                        if (mExposureMode_index == 0) {
                            mExposureMode_index = 0;
                            mExposureMode_Btn_l.setEnabled(false);
                        } else {
                            mExposureMode_index--;
                            if (!mExposureMode_Btn_r.isEnabled())
                                mExposureMode_Btn_r.setEnabled(true);
                            if (mExposureMode_index == 0) {
                                mExposureMode_Btn_l.setEnabled(false);
                            }
                        }
                    }
                    mExposureModeTx.setText(mExposureMode_array[mExposureMode_index]);
                    // Exposure mode changes which rows are visible, so the visibility table is
                    // applied after each step.
                    changeExposureMode();
                    break;
                // From default 7, fifteen plus presses reach 22, the last entry, and the right
                // arrow turns off.
                case BRIGHT:
                    if (plus) {
                        if (mBright_index < mBright_array.length - 1) {
                            mBright_index++;
                            if (!mBright_Btn_l.isEnabled())
                                mBright_Btn_l.setEnabled(true);
                            if (mBright_index == mBright_array.length - 1) {
                                mBright_Btn_r.setEnabled(false);
                            }
                        } else {
                            mBright_index = mBright_array.length - 1;
                            mBright_Btn_r.setEnabled(false);
                        }
                    } else {
                        if (mBright_index == 0) {
                            mBright_index = 0;
                            mBright_Btn_l.setEnabled(false);
                        } else {
                            mBright_index--;
                            if (!mBright_Btn_r.isEnabled())
                                mBright_Btn_r.setEnabled(true);
                            if (mBright_index == 0) {
                                mBright_Btn_l.setEnabled(false);
                            }
                        }
                    }
                    mBrightTx.setText(mBright_array[mBright_index]);
                    break;
                // Comp mode steps within open_close and then shows or hides the comp value row.
                case EXPCOMPMODE:
                    if (plus) {
                        if (mExpCompMode_index < mExpCompMode_array.length - 1) {
                            mExpCompMode_index++;
                            if (!mExpCompMode_Btn_l.isEnabled())
                                mExpCompMode_Btn_l.setEnabled(true);
                            if (mExpCompMode_index == mExpCompMode_array.length - 1) {
                                mExpCompMode_Btn_r.setEnabled(false);
                            }
                        } else {
                            mExpCompMode_index = mExpCompMode_array.length - 1;
                            mExpCompMode_Btn_r.setEnabled(false);
                        }
                    } else {
                        if (mExpCompMode_index == 0) {
                            mExpCompMode_index = 0;
                            mExpCompMode_Btn_l.setEnabled(false);
                        } else {
                            mExpCompMode_index--;
                            if (!mExpCompMode_Btn_r.isEnabled())
                                mExpCompMode_Btn_r.setEnabled(true);
                            if (mExpCompMode_index == 0) {
                                mExpCompMode_Btn_l.setEnabled(false);
                            }
                        }
                    }
                    mExpCompModeTx.setText(mExpCompMode_array[mExpCompMode_index]);
                    // The comp value row follows the new mode at once.
                    changeExpCompMode();
                    break;
                // Example: from 7, one minus gives 6, shown as "-1"; seven more reach 0, "-7", and
                // disable the left arrow.
                case EXPCOMP:
                    if (plus) {
                        if (mExpComp_index < mExpComp_array.length - 1) {
                            mExpComp_index++;
                            if (!mExpComp_Btn_l.isEnabled())
                                mExpComp_Btn_l.setEnabled(true);
                            if (mExpComp_index == mExpComp_array.length - 1) {
                                mExpComp_Btn_r.setEnabled(false);
                            }
                        } else {
                            mExpComp_index = mExpComp_array.length - 1;
                            mExpComp_Btn_r.setEnabled(false);
                        }
                    } else {
                        if (mExpComp_index == 0) {
                            mExpComp_index = 0;
                            mExpComp_Btn_l.setEnabled(false);
                        } else {
                            mExpComp_index--;
                            if (!mExpComp_Btn_r.isEnabled())
                                mExpComp_Btn_r.setEnabled(true);
                            if (mExpComp_index == 0) {
                                mExpComp_Btn_l.setEnabled(false);
                            }
                        }
                    }
                    mExpCompTx.setText(mExpComp_array[mExpComp_index]);
                    break;
                // Backlight steps within open_close.
                case BLC:
                    if (plus) {
                        if (mBlc_index < mBlc_array.length - 1) {
                            mBlc_index++;
                            if (!mBlc_Btn_l.isEnabled())
                                mBlc_Btn_l.setEnabled(true);
                            if (mBlc_index == mBlc_array.length - 1) {
                                mBlc_Btn_r.setEnabled(false);
                            }
                        } else {
                            mBlc_index = mBlc_array.length - 1;
                            mBlc_Btn_r.setEnabled(false);
                        }
                    } else {
                        if (mBlc_index == 0) {
                            mBlc_index = 0;
                            mBlc_Btn_l.setEnabled(false);
                        } else {
                            mBlc_index--;
                            if (!mBlc_Btn_r.isEnabled())
                                mBlc_Btn_r.setEnabled(true);
                            if (mBlc_index == 0) {
                                mBlc_Btn_l.setEnabled(false);
                            }
                        }
                    }
                    mBlcTx.setText(mBlc_array[mBlc_index]);
                    break;
                // Flicker steps within its resource list.
                case FLICKDER:
                    if (plus) {
                        if (mFlicker_index < mFlicker_array.length - 1) {
                            mFlicker_index++;
                            if (!mFlicker_Btn_l.isEnabled())
                                mFlicker_Btn_l.setEnabled(true);
                            if (mFlicker_index == mFlicker_array.length - 1) {
                                mFlicker_Btn_r.setEnabled(false);
                            }
                        } else {
                            mFlicker_index = mFlicker_array.length - 1;
                            mFlicker_Btn_r.setEnabled(false);
                        }
                    } else {
                        if (mFlicker_index == 0) {
                            mFlicker_index = 0;
                            mFlicker_Btn_l.setEnabled(false);
                        } else {
                            mFlicker_index--;
                            if (!mFlicker_Btn_r.isEnabled())
                                mFlicker_Btn_r.setEnabled(true);
                            if (mFlicker_index == 0) {
                                mFlicker_Btn_l.setEnabled(false);
                            }
                        }
                    }
                    mFlickerTx.setText(mFlicker_array[mFlicker_index]);
                    break;
                // From default 4, eleven plus presses reach 15.
                case GAINLIMIT:
                    if (plus) {
                        if (mGLimit_index < mGLimit_array.length - 1) {
                            mGLimit_index++;
                            if (!mGLimit_Btn_l.isEnabled())
                                mGLimit_Btn_l.setEnabled(true);
                            if (mGLimit_index == mGLimit_array.length - 1) {
                                mGLimit_Btn_r.setEnabled(false);
                            }
                        } else {
                            mGLimit_index = mGLimit_array.length - 1;
                            mGLimit_Btn_r.setEnabled(false);
                        }
                    } else {
                        if (mGLimit_index == 0) {
                            mGLimit_index = 0;
                            mGLimit_Btn_l.setEnabled(false);
                        } else {
                            mGLimit_index--;
                            if (!mGLimit_Btn_r.isEnabled())
                                mGLimit_Btn_r.setEnabled(true);
                            if (mGLimit_index == 0) {
                                mGLimit_Btn_l.setEnabled(false);
                            }
                        }
                    }
                    mGLimitTx.setText(mGLimit_array[mGLimit_index]);
                    break;
                // Example: index 15 plus gives 16, "1/10000", and disables the right arrow; index
                // 5 minus gives 4, "1/90".
                case SHUTTER:
                    if (plus) {
                        if (mShutter_index < mShutter_array.length - 1) {
                            mShutter_index++;
                            if (!mShutter_Btn_l.isEnabled())
                                mShutter_Btn_l.setEnabled(true);
                            if (mShutter_index == mShutter_array.length - 1) {
                                mShutter_Btn_r.setEnabled(false);
                            }
                        } else {
                            mShutter_index = mShutter_array.length - 1;
                            mShutter_Btn_r.setEnabled(false);
                        }
                    } else {
                        if (mShutter_index == 0) {
                            mShutter_index = 0;
                            mShutter_Btn_l.setEnabled(false);
                        } else {
                            mShutter_index--;
                            if (!mShutter_Btn_r.isEnabled())
                                mShutter_Btn_r.setEnabled(true);
                            if (mShutter_index == 0) {
                                mShutter_Btn_l.setEnabled(false);
                            }
                        }
                    }
                    mShutterTx.setText(mShutter_array[mShutter_index]);
                    break;
                // The default 12, "F1.8", is already the last entry, so the first plus reaches the
                // pin branch, keeps 12 and disables the right arrow.
                case IRIS:
                    if (plus) {
                        if (mIris_index < mIris_array.length - 1) {
                            mIris_index++;
                            if (!mIris_Btn_l.isEnabled())
                                mIris_Btn_l.setEnabled(true);
                            if (mIris_index == mIris_array.length - 1) {
                                mIris_Btn_r.setEnabled(false);
                            }
                        } else {
                            mIris_index = mIris_array.length - 1;
                            mIris_Btn_r.setEnabled(false);
                        }
                    } else {
                        if (mIris_index == 0) {
                            mIris_index = 0;
                            mIris_Btn_l.setEnabled(false);
                        } else {
                            mIris_index--;
                            if (!mIris_Btn_r.isEnabled())
                                mIris_Btn_r.setEnabled(true);
                            if (mIris_index == 0) {
                                mIris_Btn_l.setEnabled(false);
                            }
                        }
                    }
                    mIrisTx.setText(mIris_array[mIris_index]);
                    break;
                // From default 4, four plus presses reach 8.
                case DRC:
                    if (plus) {
                        if (mDrc_index < mDrc_array.length - 1) {
                            mDrc_index++;
                            if (!mDrc_Btn_l.isEnabled())
                                mDrc_Btn_l.setEnabled(true);
                            if (mDrc_index == mDrc_array.length - 1) {
                                mDrc_Btn_r.setEnabled(false);
                            }
                        } else {
                            mDrc_index = mDrc_array.length - 1;
                            mDrc_Btn_r.setEnabled(false);
                        }
                    } else {
                        if (mDrc_index == 0) {
                            mDrc_index = 0;
                            mDrc_Btn_l.setEnabled(false);
                        } else {
                            mDrc_index--;
                            if (!mDrc_Btn_r.isEnabled())
                                mDrc_Btn_r.setEnabled(true);
                            if (mDrc_index == 0) {
                                mDrc_Btn_l.setEnabled(false);
                            }
                        }
                    }
                    mDrcTx.setText(mDrc_array[mDrc_index]);
                    break;
                // White balance steps within wb_mode and then redraws the dependent rows.
                case WBMODE:
                    if (plus) {
                        if (mWBMode_index < mWBMode_array.length - 1) {
                            mWBMode_index++;
                            if (!mWBMode_Btn_l.isEnabled())
                                mWBMode_Btn_l.setEnabled(true);
                            if (mWBMode_index == mWBMode_array.length - 1) {
                                mWBMode_Btn_r.setEnabled(false);
                            }
                        } else {
                            mWBMode_index = mWBMode_array.length - 1;
                            mWBMode_Btn_r.setEnabled(false);
                        }
                    } else {
                        if (mWBMode_index == 0) {
                            mWBMode_index = 0;
                            mWBMode_Btn_l.setEnabled(false);
                        } else {
                            mWBMode_index--;
                            if (!mWBMode_Btn_r.isEnabled())
                                mWBMode_Btn_r.setEnabled(true);
                            if (mWBMode_index == 0) {
                                mWBMode_Btn_l.setEnabled(false);
                            }
                        }
                    }
                    mWBModeTx.setText(mWBMode_array[mWBMode_index]);
                    // Gains, tunings and sensitivity rows follow the new mode at once.
                    changeWBMode();
                    break;
                // From default 145, 110 plus presses reach 255.
                case REDGAIN:
                    if (plus) {
                        if (mRedGain_index < mRedGain_array.length - 1) {
                            mRedGain_index++;
                            if (!mRedGain_Btn_l.isEnabled())
                                mRedGain_Btn_l.setEnabled(true);
                            if (mRedGain_index == mRedGain_array.length - 1) {
                                mRedGain_Btn_r.setEnabled(false);
                            }
                        } else {
                            mRedGain_index = mRedGain_array.length - 1;
                            mRedGain_Btn_r.setEnabled(false);
                        }
                    } else {
                        if (mRedGain_index == 0) {
                            mRedGain_index = 0;
                            mRedGain_Btn_l.setEnabled(false);
                        } else {
                            mRedGain_index--;
                            if (!mRedGain_Btn_r.isEnabled())
                                mRedGain_Btn_r.setEnabled(true);
                            if (mRedGain_index == 0) {
                                mRedGain_Btn_l.setEnabled(false);
                            }
                        }
                    }
                    mRedGainTx.setText(mRedGain_array[mRedGain_index]);
                    break;
                // From default 56, 56 minus presses reach 0 and disable the left arrow.
                case BLUEGAIN:
                    if (plus) {
                        if (mBlueGain_index < mBlueGain_array.length - 1) {
                            mBlueGain_index++;
                            if (!mBlueGain_Btn_l.isEnabled())
                                mBlueGain_Btn_l.setEnabled(true);
                            if (mBlueGain_index == mBlueGain_array.length - 1) {
                                mBlueGain_Btn_r.setEnabled(false);
                            }
                        } else {
                            mBlueGain_index = mBlueGain_array.length - 1;
                            mBlueGain_Btn_r.setEnabled(false);
                        }
                    } else {
                        if (mBlueGain_index == 0) {
                            mBlueGain_index = 0;
                            mBlueGain_Btn_l.setEnabled(false);
                        } else {
                            mBlueGain_index--;
                            if (!mBlueGain_Btn_r.isEnabled())
                                mBlueGain_Btn_r.setEnabled(true);
                            if (mBlueGain_index == 0) {
                                mBlueGain_Btn_l.setEnabled(false);
                            }
                        }
                    }
                    mBlueGainTx.setText(mBlueGain_array[mBlueGain_index]);
                    break;
                // From default 10, shown as "0", ten plus presses reach 20, shown as "10".
                case REDTUNING:
                    if (plus) {
                        if (mRedTuning_index < mRedTuning_array.length - 1) {
                            mRedTuning_index++;
                            if (!mRedTuning_Btn_l.isEnabled())
                                mRedTuning_Btn_l.setEnabled(true);
                            if (mRedTuning_index == mRedTuning_array.length - 1) {
                                mRedTuning_Btn_r.setEnabled(false);
                            }
                        } else {
                            mRedTuning_index = mRedTuning_array.length - 1;
                            mRedTuning_Btn_r.setEnabled(false);
                        }
                    } else {
                        if (mRedTuning_index == 0) {
                            mRedTuning_index = 0;
                            mRedTuning_Btn_l.setEnabled(false);
                        } else {
                            mRedTuning_index--;
                            if (!mRedTuning_Btn_r.isEnabled())
                                mRedTuning_Btn_r.setEnabled(true);
                            if (mRedTuning_index == 0) {
                                mRedTuning_Btn_l.setEnabled(false);
                            }
                        }
                    }
                    mRedTuningTx.setText(mRedTuning_array[mRedTuning_index]);
                    break;
                // Same range and offset as the red tuning.
                case BLUETUNING:
                    if (plus) {
                        if (mBlueTuning_index < mBlueTuning_array.length - 1) {
                            mBlueTuning_index++;
                            if (!mBlueTuning_Btn_l.isEnabled())
                                mBlueTuning_Btn_l.setEnabled(true);
                            if (mBlueTuning_index == mBlueTuning_array.length - 1) {
                                mBlueTuning_Btn_r.setEnabled(false);
                            }
                        } else {
                            mBlueTuning_index = mBlueTuning_array.length - 1;
                            mBlueTuning_Btn_r.setEnabled(false);
                        }
                    } else {
                        if (mBlueTuning_index == 0) {
                            mBlueTuning_index = 0;
                            mBlueTuning_Btn_l.setEnabled(false);
                        } else {
                            mBlueTuning_index--;
                            if (!mBlueTuning_Btn_r.isEnabled())
                                mBlueTuning_Btn_r.setEnabled(true);
                            if (mBlueTuning_index == 0) {
                                mBlueTuning_Btn_l.setEnabled(false);
                            }
                        }
                    }
                    mBlueTuningTx.setText(mBlueTuning_array[mBlueTuning_index]);
                    break;
                // From default 4, "100%", ten plus presses reach 14, "200%".
                case SATURATION:
                    if (plus) {
                        if (mSaturation_index < mSaturation_array.length - 1) {
                            mSaturation_index++;
                            if (!mSaturation_Btn_l.isEnabled())
                                mSaturation_Btn_l.setEnabled(true);
                            if (mSaturation_index == mSaturation_array.length - 1) {
                                mSaturation_Btn_r.setEnabled(false);
                            }
                        } else {
                            mSaturation_index = mSaturation_array.length - 1;
                            mSaturation_Btn_r.setEnabled(false);
                        }
                    } else {
                        if (mSaturation_index == 0) {
                            mSaturation_index = 0;
                            mSaturation_Btn_l.setEnabled(false);
                        } else {
                            mSaturation_index--;
                            if (!mSaturation_Btn_r.isEnabled())
                                mSaturation_Btn_r.setEnabled(true);
                            if (mSaturation_index == 0) {
                                mSaturation_Btn_l.setEnabled(false);
                            }
                        }
                    }
                    mSaturationTx.setText(mSaturation_array[mSaturation_index]);
                    break;
                // From default 7, seven plus presses reach 14.
                case HUE:
                    if (plus) {
                        if (mHue_index < mHue_array.length - 1) {
                            mHue_index++;
                            if (!mHue_Btn_l.isEnabled())
                                mHue_Btn_l.setEnabled(true);
                            if (mHue_index == mHue_array.length - 1) {
                                mHue_Btn_r.setEnabled(false);
                            }
                        } else {
                            mHue_index = mHue_array.length - 1;
                            mHue_Btn_r.setEnabled(false);
                        }
                    } else {
                        if (mHue_index == 0) {
                            mHue_index = 0;
                            mHue_Btn_l.setEnabled(false);
                        } else {
                            mHue_index--;
                            if (!mHue_Btn_r.isEnabled())
                                mHue_Btn_r.setEnabled(true);
                            if (mHue_index == 0) {
                                mHue_Btn_l.setEnabled(false);
                            }
                        }
                    }
                    mHueTx.setText(mHue_array[mHue_index]);
                    break;
                // Sensitivity steps within awb_sens from default 2.
                case AWBSENS:
                    if (plus) {
                        if (mAwbSens_index < mAwbSens_array.length - 1) {
                            mAwbSens_index++;
                            if (!mAwbSens_Btn_l.isEnabled())
                                mAwbSens_Btn_l.setEnabled(true);
                            if (mAwbSens_index == mAwbSens_array.length - 1) {
                                mAwbSens_Btn_r.setEnabled(false);
                            }
                        } else {
                            mAwbSens_index = mAwbSens_array.length - 1;
                            mAwbSens_Btn_r.setEnabled(false);
                        }
                    } else {
                        if (mAwbSens_index == 0) {
                            mAwbSens_index = 0;
                            mAwbSens_Btn_l.setEnabled(false);
                        } else {
                            mAwbSens_index--;
                            if (!mAwbSens_Btn_r.isEnabled())
                                mAwbSens_Btn_r.setEnabled(true);
                            if (mAwbSens_index == 0) {
                                mAwbSens_Btn_l.setEnabled(false);
                            }
                        }
                    }
                    mAwbSensTx.setText(mAwbSens_array[mAwbSens_index]);
                    break;
                // From default 7, seven presses in either direction reach a bound.
                case LUMINANCE:
                    if (plus) {
                        if (mLuminance_index < mLuminance_array.length - 1) {
                            mLuminance_index++;
                            if (!mLuminance_Btn_l.isEnabled())
                                mLuminance_Btn_l.setEnabled(true);
                            if (mLuminance_index == mLuminance_array.length - 1) {
                                mLuminance_Btn_r.setEnabled(false);
                            }
                        } else {
                            mLuminance_index = mLuminance_array.length - 1;
                            mLuminance_Btn_r.setEnabled(false);
                        }
                    } else {
                        if (mLuminance_index == 0) {
                            mLuminance_index = 0;
                            mLuminance_Btn_l.setEnabled(false);
                        } else {
                            mLuminance_index--;
                            if (!mLuminance_Btn_r.isEnabled())
                                mLuminance_Btn_r.setEnabled(true);
                            if (mLuminance_index == 0) {
                                mLuminance_Btn_l.setEnabled(false);
                            }
                        }
                    }
                    mLuminanceTx.setText(mLuminance_array[mLuminance_index]);
                    break;
                // Same 0..14 range as luminance.
                case CONTRAST:
                    if (plus) {
                        if (mContrast_index < mContrast_array.length - 1) {
                            mContrast_index++;
                            if (!mContrast_Btn_l.isEnabled())
                                mContrast_Btn_l.setEnabled(true);
                            if (mContrast_index == mContrast_array.length - 1) {
                                mContrast_Btn_r.setEnabled(false);
                            }
                        } else {
                            mContrast_index = mContrast_array.length - 1;
                            mContrast_Btn_r.setEnabled(false);
                        }
                    } else {
                        if (mContrast_index == 0) {
                            mContrast_index = 0;
                            mContrast_Btn_l.setEnabled(false);
                        } else {
                            mContrast_index--;
                            if (!mContrast_Btn_r.isEnabled())
                                mContrast_Btn_r.setEnabled(true);
                            if (mContrast_index == 0) {
                                mContrast_Btn_l.setEnabled(false);
                            }
                        }
                    }
                    mContrastTx.setText(mContrast_array[mContrast_index]);
                    break;
                // From default 6, nine plus presses reach 15.
                case SHARPNESS:
                    if (plus) {
                        if (mSharpness_index < mSharpness_array.length - 1) {
                            mSharpness_index++;
                            if (!mSharpness_Btn_l.isEnabled())
                                mSharpness_Btn_l.setEnabled(true);
                            if (mSharpness_index == mSharpness_array.length - 1) {
                                mSharpness_Btn_r.setEnabled(false);
                            }
                        } else {
                            mSharpness_index = mSharpness_array.length - 1;
                            mSharpness_Btn_r.setEnabled(false);
                        }
                    } else {
                        if (mSharpness_index == 0) {
                            mSharpness_index = 0;
                            mSharpness_Btn_l.setEnabled(false);
                        } else {
                            mSharpness_index--;
                            if (!mSharpness_Btn_r.isEnabled())
                                mSharpness_Btn_r.setEnabled(true);
                            if (mSharpness_index == 0) {
                                mSharpness_Btn_l.setEnabled(false);
                            }
                        }
                    }
                    mSharpnessTx.setText(mSharpness_array[mSharpness_index]);
                    break;
                // Gamma steps within its resource list from position 0.
                case GAMMA:
                    if (plus) {
                        if (mGamma_index < mGamma_array.length - 1) {
                            mGamma_index++;
                            if (!mGamma_Btn_l.isEnabled())
                                mGamma_Btn_l.setEnabled(true);
                            if (mGamma_index == mGamma_array.length - 1) {
                                mGamma_Btn_r.setEnabled(false);
                            }
                        } else {
                            mGamma_index = mGamma_array.length - 1;
                            mGamma_Btn_r.setEnabled(false);
                        }
                    } else {
                        if (mGamma_index == 0) {
                            mGamma_index = 0;
                            mGamma_Btn_l.setEnabled(false);
                        } else {
                            mGamma_index--;
                            if (!mGamma_Btn_r.isEnabled())
                                mGamma_Btn_r.setEnabled(true);
                            if (mGamma_index == 0) {
                                mGamma_Btn_l.setEnabled(false);
                            }
                        }
                    }
                    mGammaTx.setText(mGamma_array[mGamma_index]);
                    break;
                // From default 0, "Close", eight plus presses reach 8.
                case DCI:
                    if (plus) {
                        if (mDci_index < mDci_array.length - 1) {
                            mDci_index++;
                            if (!mDci_Btn_l.isEnabled())
                                mDci_Btn_l.setEnabled(true);
                            if (mDci_index == mDci_array.length - 1) {
                                mDci_Btn_r.setEnabled(false);
                            }
                        } else {
                            mDci_index = mDci_array.length - 1;
                            mDci_Btn_r.setEnabled(false);
                        }
                    } else {
                        if (mDci_index == 0) {
                            mDci_index = 0;
                            mDci_Btn_l.setEnabled(false);
                        } else {
                            mDci_index--;
                            if (!mDci_Btn_r.isEnabled())
                                mDci_Btn_r.setEnabled(true);
                            if (mDci_index == 0) {
                                mDci_Btn_l.setEnabled(false);
                            }
                        }
                    }
                    mDciTx.setText(mDci_array[mDci_index]);
                    break;
                // LDC steps within the DCI table's length, 0..8.
                case LDC:
                    if (plus) {
                        if (mLdc_index < mDci_array.length - 1) {
                            mLdc_index++;
                            if (!mLdc_Btn_l.isEnabled())
                                mLdc_Btn_l.setEnabled(true);
                            if (mLdc_index == mDci_array.length - 1) {
                                mLdc_Btn_r.setEnabled(false);
                            }
                        } else {
                            mLdc_index = mDci_array.length - 1;
                            mLdc_Btn_r.setEnabled(false);
                        }
                    } else {
                        if (mLdc_index == 0) {
                            mLdc_index = 0;
                            mLdc_Btn_l.setEnabled(false);
                        } else {
                            mLdc_index--;
                            if (!mLdc_Btn_r.isEnabled())
                                mLdc_Btn_r.setEnabled(true);
                            if (mLdc_index == 0) {
                                mLdc_Btn_l.setEnabled(false);
                            }
                        }
                    }
                    // The label comes from the DCI table, so 0 reads "Close".
                    mLdcTx.setText(mDci_array[mLdc_index]);
                    break;
                // BW mode steps within open_close.
                case BWMODE:
                    if (plus) {
                        if (mBWMode_index < mBWMode_array.length - 1) {
                            mBWMode_index++;
                            if (!mBWMode_Btn_l.isEnabled())
                                mBWMode_Btn_l.setEnabled(true);
                            if (mBWMode_index == mBWMode_array.length - 1) {
                                mBWMode_Btn_r.setEnabled(false);
                            }
                        } else {
                            mBWMode_index = mBWMode_array.length - 1;
                            mBWMode_Btn_r.setEnabled(false);
                        }
                    } else {
                        if (mBWMode_index == 0) {
                            mBWMode_index = 0;
                            mBWMode_Btn_l.setEnabled(false);
                        } else {
                            mBWMode_index--;
                            if (!mBWMode_Btn_r.isEnabled())
                                mBWMode_Btn_r.setEnabled(true);
                            if (mBWMode_index == 0) {
                                mBWMode_Btn_l.setEnabled(false);
                            }
                        }
                    }
                    mBWModeTx.setText(mBWMode_array[mBWMode_index]);
                    break;
                // Horizontal flip steps within open_close.
                case FLIPHORIZONTAL:
                    if (plus) {
                        if (mFlipHorizontal_index < mFlipHorizontal_array.length - 1) {
                            mFlipHorizontal_index++;
                            if (!mFlipHorizontal_Btn_l.isEnabled())
                                mFlipHorizontal_Btn_l.setEnabled(true);
                            if (mFlipHorizontal_index == mFlipHorizontal_array.length - 1) {
                                mFlipHorizontal_Btn_r.setEnabled(false);
                            }
                        } else {
                            mFlipHorizontal_index = mFlipHorizontal_array.length - 1;
                            mFlipHorizontal_Btn_r.setEnabled(false);
                        }
                    } else {
                        if (mFlipHorizontal_index == 0) {
                            mFlipHorizontal_index = 0;
                            mFlipHorizontal_Btn_l.setEnabled(false);
                        } else {
                            mFlipHorizontal_index--;
                            if (!mFlipHorizontal_Btn_r.isEnabled())
                                mFlipHorizontal_Btn_r.setEnabled(true);
                            if (mFlipHorizontal_index == 0) {
                                mFlipHorizontal_Btn_l.setEnabled(false);
                            }
                        }
                    }
                    mFlipHorizontalTx.setText(mFlipHorizontal_array[mFlipHorizontal_index]);
                    break;
                // Vertical flip steps within open_close.
                case FLIPVERTICAL:
                    if (plus) {
                        if (mFlipVertical_index < mFlipVertical_array.length - 1) {
                            mFlipVertical_index++;
                            if (!mFlipVertical_Btn_l.isEnabled())
                                mFlipVertical_Btn_l.setEnabled(true);
                            if (mFlipVertical_index == mFlipVertical_array.length - 1) {
                                mFlipVertical_Btn_r.setEnabled(false);
                            }
                        } else {
                            mFlipVertical_index = mFlipVertical_array.length - 1;
                            mFlipVertical_Btn_r.setEnabled(false);
                        }
                    } else {
                        if (mFlipVertical_index == 0) {
                            mFlipVertical_index = 0;
                            mFlipVertical_Btn_l.setEnabled(false);
                        } else {
                            mFlipVertical_index--;
                            if (!mFlipVertical_Btn_r.isEnabled())
                                mFlipVertical_Btn_r.setEnabled(true);
                            if (mFlipVertical_index == 0) {
                                mFlipVertical_Btn_l.setEnabled(false);
                            }
                        }
                    }
                    mFlipVerticalTx.setText(mFlipVertical_array[mFlipVertical_index]);
                    break;
                // From default 3, five plus presses reach 8, "Auto".
                case NR2D:
                    if (plus) {
                        if (mNR2D_index < mNR2D_array.length - 1) {
                            mNR2D_index++;
                            if (!mNR2D_Btn_l.isEnabled())
                                mNR2D_Btn_l.setEnabled(true);
                            if (mNR2D_index == mNR2D_array.length - 1) {
                                mNR2D_Btn_r.setEnabled(false);
                            }
                        } else {
                            mNR2D_index = mNR2D_array.length - 1;
                            mNR2D_Btn_r.setEnabled(false);
                        }
                    } else {
                        if (mNR2D_index == 0) {
                            mNR2D_index = 0;
                            mNR2D_Btn_l.setEnabled(false);
                        } else {
                            mNR2D_index--;
                            if (!mNR2D_Btn_r.isEnabled())
                                mNR2D_Btn_r.setEnabled(true);
                            if (mNR2D_index == 0) {
                                mNR2D_Btn_l.setEnabled(false);
                            }
                        }
                    }
                    mNR2DTx.setText(mNR2D_array[mNR2D_index]);
                    break;
                // From default 3, five plus presses reach 8.
                case NR3D:
                    if (plus) {
                        if (mNR3D_index < mNR3D_array.length - 1) {
                            mNR3D_index++;
                            if (!mNR3D_Btn_l.isEnabled())
                                mNR3D_Btn_l.setEnabled(true);
                            if (mNR3D_index == mNR3D_array.length - 1) {
                                mNR3D_Btn_r.setEnabled(false);
                            }
                        } else {
                            mNR3D_index = mNR3D_array.length - 1;
                            mNR3D_Btn_r.setEnabled(false);
                        }
                    } else {
                        if (mNR3D_index == 0) {
                            mNR3D_index = 0;
                            mNR3D_Btn_l.setEnabled(false);
                        } else {
                            mNR3D_index--;
                            if (!mNR3D_Btn_r.isEnabled())
                                mNR3D_Btn_r.setEnabled(true);
                            if (mNR3D_index == 0) {
                                mNR3D_Btn_l.setEnabled(false);
                            }
                        }
                    }
                    mNR3DTx.setText(mNR3D_array[mNR3D_index]);
                    break;
                // From default 0, "Close", five plus presses reach 5.
                case HOTPIXEL:
                    if (plus) {
                        if (mHotPixel_index < mHotPixel_array.length - 1) {
                            mHotPixel_index++;
                            if (!mHotPixel_Btn_l.isEnabled())
                                mHotPixel_Btn_l.setEnabled(true);
                            if (mHotPixel_index == mHotPixel_array.length - 1) {
                                mHotPixel_Btn_r.setEnabled(false);
                            }
                        } else {
                            mHotPixel_index = mHotPixel_array.length - 1;
                            mHotPixel_Btn_r.setEnabled(false);
                        }
                    } else {
                        if (mHotPixel_index == 0) {
                            mHotPixel_index = 0;
                            mHotPixel_Btn_l.setEnabled(false);
                        } else {
                            mHotPixel_index--;
                            if (!mHotPixel_Btn_r.isEnabled())
                                mHotPixel_Btn_r.setEnabled(true);
                            if (mHotPixel_index == 0) {
                                mHotPixel_Btn_l.setEnabled(false);
                            }
                        }
                    }
                    mHotPixelTx.setText(mHotPixel_array[mHotPixel_index]);
                    break;
                // Style steps within its resource list from position 0.
                case STYLE:
                    if (plus) {
                        if (mStyle_index < mStyle_array.length - 1) {
                            mStyle_index++;
                            if (!mStyle_Btn_l.isEnabled())
                                mStyle_Btn_l.setEnabled(true);
                            if (mStyle_index == mStyle_array.length - 1) {
                                mStyle_Btn_r.setEnabled(false);
                            }
                        } else {
                            mStyle_index = mStyle_array.length - 1;
                            mStyle_Btn_r.setEnabled(false);
                        }
                    } else {
                        if (mStyle_index == 0) {
                            mStyle_index = 0;
                            mStyle_Btn_l.setEnabled(false);
                        } else {
                            mStyle_index--;
                            if (!mStyle_Btn_r.isEnabled())
                                mStyle_Btn_r.setEnabled(true);
                            if (mStyle_index == 0) {
                                mStyle_Btn_l.setEnabled(false);
                            }
                        }
                    }
                    mStyleTx.setText(mStyle_array[mStyle_index]);
                    break;
            }
        }

        /**
         * Each arrow sets mType, steps through onClickRefreshText and then saves. The save reads
         * the index just moved, so this order must stay; a press at a bound resends the unchanged
         * value.
         */
        private View.OnClickListener mPopupClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    //=====Exposure================================
                    case R.id.iv_exposure_mode_left:{
                        mType = Parameter.EXPOSURE_MODE;
                        onClickRefreshText(false);
                        saveExposureMode();
                        break;
                    }
                    // Right arrows step with plus = true, left arrows with false.
                    case R.id.iv_exposure_mode_right:{
                        mType = Parameter.EXPOSURE_MODE;
                        onClickRefreshText(true);
                        saveExposureMode();
                        break;
                    }
                    case R.id.iv_bright_left: {
                        mType = Parameter.BRIGHT;
                        onClickRefreshText(false);
                        saveBright();
                        break;
                    }
                    case R.id.iv_bright_right: {
                        mType = Parameter.BRIGHT;
                        onClickRefreshText(true);
                        saveBright();
                        break;
                    }
                    case R.id.iv_expcomp_mode_left:{
                        mType = Parameter.EXPCOMPMODE;
                        onClickRefreshText(false);
                        saveExpCompMode();
                        break;
                    }
                    case R.id.iv_expcomp_mode_right:{
                        mType = Parameter.EXPCOMPMODE;
                        onClickRefreshText(true);
                        saveExpCompMode();
                        break;
                    }
                    case R.id.iv_expcomp_left: {
                        mType = Parameter.EXPCOMP;
                        onClickRefreshText(false);
                        saveExpComp();
                        break;
                    }
                    case R.id.iv_expcomp_right: {
                        mType = Parameter.EXPCOMP;
                        onClickRefreshText(true);
                        saveExpComp();
                        break;
                    }
                    case R.id.iv_blc_left: {
                        mType = Parameter.BLC;
                        onClickRefreshText(false);
                        saveBlc();
                        break;
                    }
                    case R.id.iv_blc_right: {
                        mType = Parameter.BLC;
                        onClickRefreshText(true);
                        saveBlc();
                        break;
                    }
                    case R.id.iv_flicker_left: {
                        mType = Parameter.FLICKDER;
                        onClickRefreshText(false);
                        saveFlicker();
                        break;
                    }
                    case R.id.iv_flicker_right: {
                        mType = Parameter.FLICKDER;
                        onClickRefreshText(true);
                        saveFlicker();
                        break;
                    }
                    case R.id.iv_gain_limit_left: {
                        mType = Parameter.GAINLIMIT;
                        onClickRefreshText(false);
                        saveGLimit();
                        break;
                    }
                    case R.id.iv_gain_limit_right: {
                        mType = Parameter.GAINLIMIT;
                        onClickRefreshText(true);
                        saveGLimit();
                        break;
                    }
                    case R.id.iv_shutter_left: {
                        mType = Parameter.SHUTTER;
                        onClickRefreshText(false);
                        saveShutter();
                        break;
                    }
                    case R.id.iv_shutter_right: {
                        mType = Parameter.SHUTTER;
                        onClickRefreshText(true);
                        saveShutter();
                        break;
                    }
                    case R.id.iv_iris_left: {
                        mType = Parameter.IRIS;
                        onClickRefreshText(false);
                        saveIris();
                        break;
                    }
                    case R.id.iv_iris_right: {
                        mType = Parameter.IRIS;
                        onClickRefreshText(true);
                        saveIris();
                        break;
                    }
                    case R.id.iv_drc_left: {
                        mType = Parameter.DRC;
                        onClickRefreshText(false);
                        saveDrc();
                        break;
                    }
                    case R.id.iv_drc_right: {
                        mType = Parameter.DRC;
                        onClickRefreshText(true);
                        saveDrc();
                        break;
                    }
                    //=====Color=================================
                    case R.id.iv_wb_mode_left:{
                        mType = Parameter.WBMODE;
                        onClickRefreshText(false);
                        saveWBMode();
                        break;
                    }
                    case R.id.iv_wb_mode_right:{
                        mType = Parameter.WBMODE;
                        onClickRefreshText(true);
                        saveWBMode();
                        break;
                    }
                    case R.id.iv_red_gain_left: {
                        mType = Parameter.REDGAIN;
                        onClickRefreshText(false);
                        saveRedGain();
                        break;
                    }
                    case R.id.iv_red_gain_right: {
                        mType = Parameter.REDGAIN;
                        onClickRefreshText(true);
                        saveRedGain();
                        break;
                    }
                    case R.id.iv_blue_gain_left: {
                        mType = Parameter.BLUEGAIN;
                        onClickRefreshText(false);
                        saveBlueGain();
                        break;
                    }
                    case R.id.iv_blue_gain_right: {
                        mType = Parameter.BLUEGAIN;
                        onClickRefreshText(true);
                        saveBlueGain();
                        break;
                    }
                    case R.id.iv_rg_tuning_left: {
                        mType = Parameter.REDTUNING;
                        onClickRefreshText(false);
                        saveRedTuning();
                        break;
                    }
                    case R.id.iv_rg_tuning_right: {
                        mType = Parameter.REDTUNING;
                        onClickRefreshText(true);
                        saveRedTuning();
                        break;
                    }
                    case R.id.iv_bg_tuning_left: {
                        mType = Parameter.BLUETUNING;
                        onClickRefreshText(false);
                        saveBlueTuning();
                        break;
                    }
                    case R.id.iv_bg_tuning_right: {
                        mType = Parameter.BLUETUNING;
                        onClickRefreshText(true);
                        saveBlueTuning();
                        break;
                    }
                    case R.id.iv_saturation_left: {
                        mType = Parameter.SATURATION;
                        onClickRefreshText(false);
                        saveSaturation();
                        break;
                    }
                    case R.id.iv_saturation_right: {
                        mType = Parameter.SATURATION;
                        onClickRefreshText(true);
                        saveSaturation();
                        break;
                    }
                    case R.id.iv_hue_left: {
                        mType = Parameter.HUE;
                        onClickRefreshText(false);
                        saveHue();
                        break;
                    }
                    case R.id.iv_hue_right: {
                        mType = Parameter.HUE;
                        onClickRefreshText(true);
                        saveHue();
                        break;
                    }
                    case R.id.iv_awb_sensitivity_left: {
                        mType = Parameter.AWBSENS;
                        onClickRefreshText(false);
                        saveAwbSens();
                        break;
                    }
                    case R.id.iv_awb_sensitivity_right: {
                        mType = Parameter.AWBSENS;
                        onClickRefreshText(true);
                        saveAwbSens();
                        break;
                    }
                    //=====Image==================================
                    case R.id.iv_luminance_left: {
                        mType = Parameter.LUMINANCE;
                        onClickRefreshText(false);
                        saveLuminance();
                        break;
                    }
                    case R.id.iv_luminance_right: {
                        mType = Parameter.LUMINANCE;
                        onClickRefreshText(true);
                        saveLuminance();
                        break;
                    }

                    case R.id.iv_contrast_left: {
                        mType = Parameter.CONTRAST;
                        onClickRefreshText(false);
                        saveContrast();
                        break;
                    }
                    case R.id.iv_contrast_right: {
                        mType = Parameter.CONTRAST;
                        onClickRefreshText(true);
                        saveContrast();
                        break;
                    }
                    case R.id.iv_sharpness_left: {
                        mType = Parameter.SHARPNESS;
                        onClickRefreshText(false);
                        saveSharpness();
                        break;
                    }
                    case R.id.iv_sharpness_right: {
                        mType = Parameter.SHARPNESS;
                        onClickRefreshText(true);
                        saveSharpness();
                        break;
                    }
                    case R.id.iv_gamma_left: {
                        mType = Parameter.GAMMA;
                        onClickRefreshText(false);
                        saveGamma();
                        break;
                    }
                    case R.id.iv_gamma_right: {
                        mType = Parameter.GAMMA;
                        onClickRefreshText(true);
                        saveGamma();
                        break;
                    }
                    case R.id.iv_dci_left: {
                        mType = Parameter.DCI;
                        onClickRefreshText(false);
                        saveDci();
                        break;
                    }
                    case R.id.iv_dci_right: {
                        mType = Parameter.DCI;
                        onClickRefreshText(true);
                        saveDci();
                        break;
                    }
                    case R.id.iv_ldc_left: {
                        mType = Parameter.LDC;
                        onClickRefreshText(false);
                        saveLdc();
                        break;
                    }
                    case R.id.iv_ldc_right: {
                        mType = Parameter.LDC;
                        onClickRefreshText(true);
                        saveLdc();
                        break;
                    }
                    case R.id.iv_bwmode_left: {
                        mType = Parameter.BWMODE;
                        onClickRefreshText(false);
                        saveBWMode();
                        break;
                    }
                    case R.id.iv_bwmode_right: {
                        mType = Parameter.BWMODE;
                        onClickRefreshText(true);
                        saveBWMode();
                        break;
                    }
                    case R.id.iv_flip_horizontal_left: {
                        mType = Parameter.FLIPHORIZONTAL;
                        onClickRefreshText(false);
                        saveFlipHorizontal();
                        break;
                    }
                    case R.id.iv_flip_horizontal_right: {
                        mType = Parameter.FLIPHORIZONTAL;
                        onClickRefreshText(true);
                        saveFlipHorizontal();
                        break;
                    }
                    case R.id.iv_flip_vertical_left: {
                        mType = Parameter.FLIPVERTICAL;
                        onClickRefreshText(false);
                        saveFlipVertical();
                        break;
                    }
                    case R.id.iv_flip_vertical_right: {
                        mType = Parameter.FLIPVERTICAL;
                        onClickRefreshText(true);
                        saveFlipVertical();
                        break;
                    }
                    //=====Noise Reduction============================================
                    case R.id.iv_nr_2d_left: {
                        mType = Parameter.NR2D;
                        onClickRefreshText(false);
                        save2DNR();
                        break;
                    }
                    case R.id.iv_nr_2d_right: {
                        mType = Parameter.NR2D;
                        onClickRefreshText(true);
                        save2DNR();
                        break;
                    }
                    case R.id.iv_nr_3d_left: {
                        mType = Parameter.NR3D;
                        onClickRefreshText(false);
                        save3DNR();
                        break;
                    }
                    case R.id.iv_nr_3d_right: {
                        mType = Parameter.NR3D;
                        onClickRefreshText(true);
                        save3DNR();
                        break;
                    }
                    //=====Hot Pixel===================================================================
                    case R.id.iv_hot_pixel_left: {
                        mType = Parameter.HOTPIXEL;
                        onClickRefreshText(false);
                        saveHotPixel();
                        break;
                    }
                    case R.id.iv_hot_pixel_right: {
                        mType = Parameter.HOTPIXEL;
                        onClickRefreshText(true);
                        saveHotPixel();
                        break;
                    }
                    //======Style=======================
                    case R.id.iv_style_left:{
                        mType = Parameter.STYLE;
                        onClickRefreshText(false);
                        saveStyle();
                        break;
                    }
                    case R.id.iv_style_right:{
                        mType = Parameter.STYLE;
                        onClickRefreshText(true);
                        saveStyle();
                        break;
                    }



                    // Ids with no case are ignored.
                    default: break;
                }
            }
        };
    }

    /**
     * Names the setting row that an arrow click acts on.
     * Selects which setting onClickRefreshText steps.
     */
    private enum Type {
        STREAM_TYPE,
        CODEC,
        PROFILE,
        FRAME_RATE_MODE,
        RC_MODE,

        MIN_QP,
        MAX_QP,
        RESOLUTION,
        IFRAME,
        BIT_RATE,
        FRAME_RATE
    }

    /**
     * Encoder-settings popup for one stream, chosen by camera id and stream index at construction.
     * Each row pairs a label table with an index; the bit rate and I-frame fields are typed and
     * checked on focus loss or on their right arrow. Most arrow clicks step the index and then
     * send the value to mEncodeStreams[mCameraID][mStreamType_index].
     */
    private class SettingPopupWindow {

        /**
         * Row chosen by the latest arrow click, read by onClickRefreshText.
         */
        private Type mType;

        /**
         * Null on each construction, so the layout is inflated and bound every time a settings
         * button is pressed.
         */
        private PopupWindow window;

        private TextView mStreamTypeTx;

        /**
         * Labels for the stream row; mStreamType_index picks the one shown.
         */
        private String[] mStreamType_array = null;
        /**
         * Every row index stays -1 until initData fills it from the stream.
         * Every index starts at -1 and every array starts as null, meaning not loaded yet. Both
         * must be set before enableButton or onClickRefreshText runs, or the array access fails.
         */
        private int mStreamType_index = -1;

        private TextView mCodecTx;
        private ImageView mCodec_Btn_l;
        private ImageView mCodec_Btn_r;
        private String[] mCodec_array = null;
        /**
         * Position in codec_type: initData maps encode type 5 to 0 and 7 to 1, and saveCodecSet
         * maps 1 back to 7 and anything else to 5.
         */
        private int mCodec_index = -1;

        private TextView mProfileTitle ;
        private TextView mProfileTx;
        private ImageView mProfile_Btn_l;
        private ImageView mProfile_Btn_r;
        private String[] mProfile_array = null;
        /**
         * Position in profile, read from and sent to the stream as it stands.
         */
        private byte mProfile_index = -1;

        private TextView mFrameRateModeTx;
        private ImageView mFrameRateMode_Btn_l;
        private ImageView mFrameRateMode_Btn_r;
        private String[] mFrameRateMode_array = null;
        /**
         * 0, 1 or 2 as used by processCbFrame and the frame-reference helpers; sent unchanged.
         */
        private byte mFrameRateMode_index = -1;

        private TextView mRCModeTx;
        private ImageView mRCMode_Btn_l;
        private ImageView mRCMode_Btn_r;
        private String[] mRCMode_array = null;
        /**
         * Position in rc_mode; 0 hides the QP rows.
         */
        private byte mRCMode_index = -1;

        private TextView mMinQPTitle;
        private TextView mMinQPTx;
        private ImageView mMinQP_Btn_l;
        private ImageView mMinQP_Btn_r;
        private String[] mMinQP_array = null;
        /**
         * 0..51, the index equals the value; checkMinQP keeps it below mMaxQP_index.
         */
        private byte mMinQP_index = -1;

        private TextView mMaxQPTitle;
        private TextView mMaxQPTx;
        private ImageView mMaxQP_Btn_l;
        private ImageView mMaxQP_Btn_r;
        private String[] mMaxQP_array = null;
        /**
         * 0..51; checkMaxQP keeps it above mMinQP_index.
         */
        private byte mMaxQP_index = -1;

        /**
         * These are the supported sizes of the selected camera, and mResolution_index points into
         * this list.
         * Lined up with mResolution_array: saveVideoSize picks the size at the same index the text
         * was shown from, so both lists need the same length and order.
         */
        List<Uvc.Size> mVideoSizes;
        private TextView mResolutionTx;
        private ImageView mResolution_Btn_l;
        private ImageView mResolution_Btn_r;
        private String[] mResolution_array = null;
        /**
         * Position in mVideoSizes and mResolution_array, which share one order.
         */
        private int mResolution_index = -1;

        private RegionNumberEditText mIFrameTx;
        private ImageView mIFrame_Btn_l;
        private ImageView mIFrame_Btn_r;
        private String[] mIFrame_array = null;
        /**
         * The interval value itself, 0..65535; the label at index i is i.
         */
        private int mIFrame_index = -1;

        private RegionNumberEditText mBitRateTx;
        private ImageView mBitRate_Btn_l;
        private ImageView mBitRate_Btn_r;
        private String[] mBitRate_array = null;
        /**
         * Bit rate minus 32: index 0 is 32 and index 10208 is 10240. Example: 4096 is index 4064.
         */
        private int mBitRate_index = -1;

        private TextView mFrameRateTx;
        private ImageView mFrameRate_Btn_l;
        private ImageView mFrameRate_Btn_r;
        private String[] mFrameRate_array = null;
        /**
         * Frame rate minus 1: index 0 is 1 and 29 is 30.
         */
        private byte mFrameRate_index = -1;

        /**
         * Row of mEncodeStreams and slot of mCameras this popup works on.
         */
        private int mCameraID;

        /**
         * Binds all rows and listeners, fills the tables, then reads the chosen stream into the
         * rows and shows the popup.
         */
        private SettingPopupWindow(View parent, int cameraID, byte streamType) {
            if (window == null) {
                View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.encode_parameter, null);

                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corners_pop));

                // The 400 by 410 size is replaced below by WRAP_CONTENT in both directions.
                window = new PopupWindow(view, 400, 400+10);

                mStreamTypeTx = view.findViewById(R.id.tv_stream_type);

                mCodecTx = view.findViewById(R.id.tv_codec_type);
                mCodec_Btn_l = view.findViewById(R.id.iv_codec_left);
                mCodec_Btn_r = view.findViewById(R.id.iv_codec_right);
                // mPopupClick is a field whose initializer runs before this constructor body, so
                // it is set by the time it is attached.
                mCodec_Btn_l.setOnClickListener(mPopupClick);
                mCodec_Btn_r.setOnClickListener(mPopupClick);

                mProfileTitle = view.findViewById(R.id.tv_profile_title);
                mProfileTx = view.findViewById(R.id.tv_profile);
                mProfile_Btn_l = view.findViewById(R.id.iv_profile_left);
                mProfile_Btn_r = view.findViewById(R.id.iv_profile_right);
                mProfile_Btn_l.setOnClickListener(mPopupClick);
                mProfile_Btn_r.setOnClickListener(mPopupClick);

                mFrameRateModeTx = view.findViewById(R.id.tv_frame_rate_mode);
                mFrameRateMode_Btn_l = view.findViewById(R.id.iv_frame_rate_mode_left);
                mFrameRateMode_Btn_r = view.findViewById(R.id.iv_frame_rate_mode_right);
                mFrameRateMode_Btn_l.setOnClickListener(mPopupClick);
                mFrameRateMode_Btn_r.setOnClickListener(mPopupClick);

                mRCModeTx = view.findViewById(R.id.tv_rc_mode);
                mRCMode_Btn_l = view.findViewById(R.id.iv_rc_mode_left);
                mRCMode_Btn_r = view.findViewById(R.id.iv_rc_mode_right);
                mRCMode_Btn_l.setOnClickListener(mPopupClick);
                mRCMode_Btn_r.setOnClickListener(mPopupClick);

                mMinQPTitle = view.findViewById(R.id.tv_min_qp_title);
                mMinQPTx = view.findViewById(R.id.tv_min_qp);
                mMinQP_Btn_l = view.findViewById(R.id.iv_min_qp_left);
                mMinQP_Btn_r = view.findViewById(R.id.iv_min_qp_right);
                mMinQP_Btn_l.setOnClickListener(mPopupClick);
                mMinQP_Btn_r.setOnClickListener(mPopupClick);

                mMaxQPTitle = view.findViewById(R.id.tv_max_qp_title);
                mMaxQPTx = view.findViewById(R.id.tv_max_qp);
                mMaxQP_Btn_l = view.findViewById(R.id.iv_max_qp_left);
                mMaxQP_Btn_r = view.findViewById(R.id.iv_max_qp_right);
                mMaxQP_Btn_l.setOnClickListener(mPopupClick);
                mMaxQP_Btn_r.setOnClickListener(mPopupClick);

                mResolutionTx = view.findViewById(R.id.tv_resolution);
                mResolution_Btn_l = view.findViewById(R.id.iv_resolution_left);
                mResolution_Btn_r = view.findViewById(R.id.iv_resolution_right);
                mResolution_Btn_l.setOnClickListener(mPopupClick);
                mResolution_Btn_r.setOnClickListener(mPopupClick);

                mIFrameTx = view.findViewById(R.id.ed_iframe);
                mIFrame_Btn_l = view.findViewById(R.id.iv_iframe_left);
                mIFrame_Btn_r = view.findViewById(R.id.iv_iframe_right);
                mIFrame_Btn_l.setOnClickListener(mPopupClick);
                mIFrame_Btn_r.setOnClickListener(mPopupClick);
                // Typed values are checked when the field loses focus.
                mIFrameTx.setOnFocusChangeListener(mFocusChangedListener);

                mBitRateTx = view.findViewById(R.id.ed_bitrate);
                mBitRate_Btn_l = view.findViewById(R.id.iv_bitrate_left);
                mBitRate_Btn_r = view.findViewById(R.id.iv_bitrate_right);
                mBitRate_Btn_l.setOnClickListener(mPopupClick);
                mBitRate_Btn_r.setOnClickListener(mPopupClick);
                mBitRateTx.setOnFocusChangeListener(mFocusChangedListener);

                mFrameRateTx = view.findViewById(R.id.tv_frame_rate);
                mFrameRate_Btn_l = view.findViewById(R.id.iv_frame_rate_left);
                mFrameRate_Btn_r = view.findViewById(R.id.iv_frame_rate_right);
                mFrameRate_Btn_l.setOnClickListener(mPopupClick);
                mFrameRate_Btn_r.setOnClickListener(mPopupClick);

                // Background plus focusable lets the back key or an outside touch dismiss the
                // popup.
                window.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corners_pop));
                // 设置可以获得焦点
                window.setFocusable(true);
                window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

                // Tables are filled before initData indexes into them.
                init();
            }
            // Camera and stream are stored before initData, which reads the stream through them.
            mCameraID = cameraID;
            // streamType also picks the row label in stream_type.
            mStreamType_index = streamType;
            initData();
            // Applies any changes to the popup before it is shown.
            window.update();
            window.showAtLocation(parent, Gravity.CENTER_VERTICAL, 0, 0);
        }

        private void init() {
            mStreamType_array = getResources().getStringArray(R.array.stream_type);
            mCodec_array = getResources().getStringArray(R.array.codec_type);
            mProfile_array = getResources().getStringArray(R.array.profile);
            mFrameRateMode_array = getResources().getStringArray(R.array.frame_rate_mode);
            mRCMode_array = getResources().getStringArray(R.array.rc_mode);

            // QP tables hold 52 labels, "0".."51".
            int size = 52;
            mMinQP_array = new String[size];
            mMaxQP_array = new String[size];
            for (int i = 0; i < size; i++) {
                mMinQP_array[i] = String.valueOf(i);
                mMaxQP_array[i] = String.valueOf(i);
            }

            // 65536 labels, one per interval value 0..65535, built on every popup construction.
            size = 65536;
            mIFrame_array = new String[size];
            for (int i = 0; i < size; i++) {
                mIFrame_array[i] = String.valueOf(i);
            }

            // 10240 - 32 + 1 = 10209 entries, labels "32".."10240".
            size = 10240 - 32 + 1;
            mBitRate_array = new String[size];
            for (int i = 0; i < size; i++) {
                mBitRate_array[i] = String.valueOf(32 + i);
            }

            // 30 entries, labels "1".."30".
            size = 30;
            mFrameRate_array = new String[size];
            for (int i = 0; i < size; i++) {
                mFrameRate_array[i] = String.valueOf(i + 1);
            }
        }

        /**
         * The stream for mCameraID and mStreamType_index must already exist; row values come from
         * its getters, converted to positions where a table is offset.
         */
        private void initData() {
            EncodeStream stream = mEncodeStreams[mCameraID][mStreamType_index];

            mStreamTypeTx.setText(mStreamType_array[mStreamType_index]);

            mCodec_index = stream.getEncodeType();

            // Sizes are reloaded from this popup's camera, independent of the fragment's shared
            // mSizes, so the resolution row matches that camera.
            mVideoSizes = mCameras[mCameraID].getSupportedFrameSizes();
            // indexOf relies on Uvc.Size equality; the stream's size must be in the list for a
            // valid index.
            mResolution_index = mVideoSizes.indexOf(stream.getVideoSize());

            // Profile, RC mode, QP, I-frame and frame-rate mode values are used directly as table
            // positions.
            mProfile_index = stream.getProfile();
            mRCMode_index = stream.getRCMode();
            mMinQP_index = stream.getMinQp();
            mMaxQP_index = stream.getMaxQP();
            mBitRate_index = stream.getBitRate();
            mIFrame_index = stream.getIDR();
            mFrameRate_index = stream.getFrameRate();
            mFrameRateMode_index = stream.getFrameRateMode();

            // Labels read "width x height", for example "1280 x 720", in the same order as
            // mVideoSizes.
            mResolution_array = new String[mVideoSizes.size()];
            for (int i = 0; i < mVideoSizes.size(); i++) {
                mResolution_array[i] = mVideoSizes.get(i).width + " x " + mVideoSizes.get(i).height;
            }

            // Map the stream's encode type to its position in the codec list
            if (mCodec_index == 5)
                mCodec_index = 0;
            else if (mCodec_index == 7)
                mCodec_index = 1;
            // Stored values become positions: bit rate 4096 becomes 4064 and frame rate 30 becomes
            // 29.
            mBitRate_index -= 32;
            mFrameRate_index -= 1;

            // Profile and QP visibility are set from the codec and RC mode just read.
            hideProfile();
            hideQP();

            // Each label is looked up at its position, so every position must lie inside its
            // table.
            mCodecTx.setText(mCodec_array[mCodec_index]);
            mResolutionTx.setText(mResolution_array[mResolution_index]);
            mProfileTx.setText(mProfile_array[mProfile_index]);
            mFrameRateModeTx.setText(mFrameRateMode_array[mFrameRateMode_index]);
            mRCModeTx.setText(mRCMode_array[mRCMode_index]);
            mMinQPTx.setText(mMinQP_array[mMinQP_index]);
            mMaxQPTx.setText(mMaxQP_array[mMaxQP_index]);
            mBitRateTx.setText(mBitRate_array[mBitRate_index]);
            mIFrameTx.setText(mIFrame_array[mIFrame_index]);
            mFrameRateTx.setText(mFrameRate_array[mFrameRate_index]);

            // Disables arrows at a bound only; all other enabled states come from the freshly
            // inflated layout.
            enableButton();
        }

        /**
         * On focus loss, an empty or out-of-range entry is replaced by the last accepted value
         * with a toast; a valid one only updates the index. Nothing is sent here; the field's
         * right arrow does that. The text must parse with Integer.parseInt.
         */
        private View.OnFocusChangeListener mFocusChangedListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    int onFocusId = v.getId();
                    switch (onFocusId) {
                        case R.id.ed_bitrate:
                            String bitRateStr = mBitRateTx.getText().toString();
                            if (bitRateStr.isEmpty()) {
                                mBitRateTx.setText(String.valueOf(mBitRate_index + 32));
                                Toast.makeText(getContext(), getString(R.string.bit_rate) + " " + getString(R.string.not_empty), Toast.LENGTH_LONG).show();
                            }
                            else {
                                int bitrate = Integer.parseInt(bitRateStr);
                                // Bounds 32..10240 match mBitRate_array. Example: typing 20000
                                // restores the last accepted value, such as 4096 from index 4064.
                                if (bitrate < 32 || bitrate > 10240) {
                                    mBitRateTx.setText(String.valueOf(mBitRate_index + 32));
                                    Toast.makeText(getContext(), getString(R.string.bit_rate) + " " + 32 + " - " + 10240, Toast.LENGTH_LONG).show();
                                } else {
                                    // A valid entry moves the index only; the stream keeps its old
                                    // rate until the right arrow is pressed.
                                    mBitRate_index = bitrate - 32;
                                }
                            }
                            break;
                        case R.id.ed_iframe:
                            String iframe_interval = mIFrameTx.getText().toString();
                            if (iframe_interval.isEmpty()) {
                                mIFrameTx.setText(String.valueOf(mIFrame_index));
                                Toast.makeText(getContext(), getString(R.string.iframe_interval) + " " + getString(R.string.not_empty), Toast.LENGTH_LONG).show();
                            } else {
                                int iframe = Integer.parseInt(iframe_interval);
                                // Bounds 0..65535 match mIFrame_array; out-of-range input restores
                                // the stored interval.
                                if (iframe < 0 || iframe > 65535) {
                                    mIFrameTx.setText(String.valueOf(mIFrame_index));
                                    Toast.makeText(getContext(), getString(R.string.iframe_interval) + " " + 0 + " - " + 65535, Toast.LENGTH_LONG).show();
                                } else {
                                    mIFrame_index = iframe;
                                }
                            }
                            break;
                    }
                }
            }
        };

        /**
         * Stepping rows set mType, step and save in that order. The bit rate and I-frame rows have
         * cases only for their right arrows, which commit the typed text; their left arrows fall
         * to default and do nothing.
         */
        private View.OnClickListener mPopupClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.iv_codec_left:
                        mType = Type.CODEC;
                        onClickRefreshText(false);
                        saveCodecSet();
                        break;
                    case R.id.iv_codec_right:
                        mType = Type.CODEC;
                        onClickRefreshText(true);
                        saveCodecSet();
                        break;
                    case R.id.iv_profile_left:
                        mType = Type.PROFILE;
                        onClickRefreshText(false);
                        saveProfile();
                        break;
                    case R.id.iv_profile_right:
                        mType = Type.PROFILE;
                        onClickRefreshText(true);
                        saveProfile();
                        break;
                    case R.id.iv_frame_rate_mode_left:
                        mType = Type.FRAME_RATE_MODE;
                        onClickRefreshText(false);
                        saveFrameRateMode();
                        break;
                    case R.id.iv_frame_rate_mode_right:
                        mType = Type.FRAME_RATE_MODE;
                        onClickRefreshText(true);
                        saveFrameRateMode();
                        break;
                    case R.id.iv_rc_mode_left:
                        mType = Type.RC_MODE;
                        onClickRefreshText(false);
                        saveRCMode();
                        break;
                    case R.id.iv_rc_mode_right:
                        mType = Type.RC_MODE;
                        onClickRefreshText(true);
                        saveRCMode();
                        break;
                    case R.id.iv_min_qp_left:
                        mType = Type.MIN_QP;
                        onClickRefreshText(false);
                        saveMinQP();
                        break;
                    case R.id.iv_min_qp_right:
                        mType = Type.MIN_QP;
                        onClickRefreshText(true);
                        saveMinQP();
                        break;
                    case R.id.iv_max_qp_left:
                        mType = Type.MAX_QP;
                        onClickRefreshText(false);
                        saveMaxQP();
                        break;
                    case R.id.iv_max_qp_right:
                        mType = Type.MAX_QP;
                        onClickRefreshText(true);
                        saveMaxQP();
                        break;
                    case R.id.iv_resolution_left:
                        mType = Type.RESOLUTION;
                        onClickRefreshText(false);
                        saveVideoSize();
                        break;
                    case R.id.iv_resolution_right:
                        mType = Type.RESOLUTION;
                        onClickRefreshText(true);
                        saveVideoSize();
                        break;
                    case R.id.iv_iframe_right:
                        // Commits the typed interval; mType is left unchanged.
                        saveIFrame();
                        break;
                    case R.id.iv_bitrate_right:
                        // Commits the typed bit rate; mType is left unchanged.
                        saveBitrate();
                        break;
                    case R.id.iv_frame_rate_left:
                        mType = Type.FRAME_RATE;
                        onClickRefreshText(false);
                        saveFrameRate();
                        break;
                    case R.id.iv_frame_rate_right:
                        mType = Type.FRAME_RATE;
                        onClickRefreshText(true);
                        saveFrameRate();
                        break;
                    default:
                        break;
                }
            }
        };

        // The profile row is shown only for the first codec in the list
        private void hideProfile() {
            // Codec position 0 is where initData puts encode type 5.
            if (mCodec_index == 0) {
                mProfileTitle.setVisibility(View.VISIBLE);
                mProfileTx.setVisibility(View.VISIBLE);
                mProfile_Btn_l.setVisibility(View.VISIBLE);
                mProfile_Btn_r.setVisibility(View.VISIBLE);
            } else {
                mProfileTitle.setVisibility(View.GONE);
                mProfileTx.setVisibility(View.GONE);
                mProfile_Btn_l.setVisibility(View.GONE);
                mProfile_Btn_r.setVisibility(View.GONE);
            }
        }

        // The QP rows are hidden for the first rate control mode in the list
        private void hideQP() {
            // RC mode position 0 hides both QP rows; any other position shows them.
            if (mRCMode_index == 0) {
                mMinQPTitle.setVisibility(View.GONE);
                mMinQPTx.setVisibility(View.GONE);
                mMinQP_Btn_r.setVisibility(View.GONE);
                mMinQP_Btn_l.setVisibility(View.GONE);

                mMaxQPTitle.setVisibility(View.GONE);
                mMaxQPTx.setVisibility(View.GONE);
                mMaxQP_Btn_r.setVisibility(View.GONE);
                mMaxQP_Btn_l.setVisibility(View.GONE);
            } else {
                mMinQPTitle.setVisibility(View.VISIBLE);
                mMinQPTx.setVisibility(View.VISIBLE);
                mMinQP_Btn_r.setVisibility(View.VISIBLE);
                mMinQP_Btn_l.setVisibility(View.VISIBLE);

                mMaxQPTitle.setVisibility(View.VISIBLE);
                mMaxQPTx.setVisibility(View.VISIBLE);
                mMaxQP_Btn_r.setVisibility(View.VISIBLE);
                mMaxQP_Btn_l.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Disables at most one arrow per row. Codec checks the last position first and the others
         * check 0 first, so with a one-entry table codec loses its right arrow and the others
         * their left. Bit rate and I-frame rows are not checked.
         */
        private void enableButton() {
            if (mCodec_index==mCodec_array.length-1) mCodec_Btn_r.setEnabled(false);
            else if (mCodec_index==0) mCodec_Btn_l.setEnabled(false);

            if (mResolution_index==0) mResolution_Btn_l.setEnabled(false);
            else if (mResolution_index==mResolution_array.length-1) mResolution_Btn_r.setEnabled(false);

            if (mProfile_index==0) mProfile_Btn_l.setEnabled(false);
            else if (mProfile_index==mProfile_array.length-1) mProfile_Btn_r.setEnabled(false);

            if (mFrameRateMode_index==0) mFrameRateMode_Btn_l.setEnabled(false);
            else if (mFrameRateMode_index==mFrameRateMode_array.length-1) mFrameRateMode_Btn_r.setEnabled(false);

            if (mRCMode_index==0) mRCMode_Btn_l.setEnabled(false);
            else if (mRCMode_index==mRCMode_array.length-1) mRCMode_Btn_r.setEnabled(false);

            if (mMinQP_index==0) mMinQP_Btn_l.setEnabled(false);
            else if (mMinQP_index==mMinQP_array.length-1) mMinQP_Btn_r.setEnabled(false);

            if (mMaxQP_index==0) mMaxQP_Btn_l.setEnabled(false);
            else if (mMaxQP_index==mMaxQP_array.length-1) mMaxQP_Btn_r.setEnabled(false);

            if (mFrameRate_index==0) mFrameRate_Btn_l.setEnabled(false);
            else if (mFrameRate_index==mFrameRate_array.length-1) mFrameRate_Btn_r.setEnabled(false);
        }

        /**
         * Same step pattern as the ISP popup: right moves up to the last index, left down to 0,
         * arrows are enabled and disabled at the bounds, then the label is redrawn. Codec and RC
         * mode also refresh the profile and QP rows, and the QP rows are checked against each
         * other.
         */
        private void onClickRefreshText(boolean is_right) {
            switch (mType) {
                case CODEC:
                    if (is_right) {
                        if (mCodec_index < mCodec_array.length-1) {
                            mCodec_index += 1;
                            if (mCodec_Btn_l.isEnabled()==false) mCodec_Btn_l.setEnabled(true);
                            if (mCodec_index==mCodec_array.length-1) mCodec_Btn_r.setEnabled(false);
                        }
                        else {
                            mCodec_index = mCodec_array.length-1;
                            mCodec_Btn_r.setEnabled(false);
                        }
                    }
                    else {
                        if (mCodec_index != 0) {
                            mCodec_index -= 1;
                            if (mCodec_Btn_r.isEnabled()==false) mCodec_Btn_r.setEnabled(true);
                            if (mCodec_index==0) mCodec_Btn_l.setEnabled(false);
                        }
                        else {
                            mCodec_index = 0;
                            mCodec_Btn_l.setEnabled(false);
                        }
                    }
                    mCodecTx.setText(mCodec_array[mCodec_index]);
                    // Profile visibility follows the new codec position at once.
                    hideProfile();
                    break;
                case PROFILE:
                    if (is_right) {
                        if (mProfile_index < mProfile_array.length-1) {
                            mProfile_index += 1;
                            if (mProfile_Btn_l.isEnabled()==false) mProfile_Btn_l.setEnabled(true);
                            if (mProfile_index==mProfile_array.length-1) mProfile_Btn_r.setEnabled(false);
                        }
                        else {
                            // Byte fields are cast back after the int arithmetic on the table
                            // length.
                            mProfile_index = (byte) (mProfile_array.length-1);
                            mProfile_Btn_r.setEnabled(false);
                        }
                    }
                    else {
                        if (mProfile_index != 0) {
                            mProfile_index -= 1;
                            if (mProfile_Btn_r.isEnabled()==false) mProfile_Btn_r.setEnabled(true);
                            if (mProfile_index==0) mProfile_Btn_l.setEnabled(false);
                        }
                        else {
                            mProfile_index = 0;
                            mProfile_Btn_l.setEnabled(false);
                        }
                    }
                    mProfileTx.setText(mProfile_array[mProfile_index]);
                    break;
                case FRAME_RATE_MODE:
                    if (is_right) {
                        if (mFrameRateMode_index < mFrameRateMode_array.length-1) {
                            mFrameRateMode_index += 1;
                            if (mFrameRateMode_Btn_l.isEnabled()==false) mFrameRateMode_Btn_l.setEnabled(true);
                            if (mFrameRateMode_index==mFrameRateMode_array.length-1) mFrameRateMode_Btn_r.setEnabled(false);
                        }
                        else {
                            mFrameRateMode_index = (byte) (mFrameRateMode_array.length-1);
                            mFrameRateMode_Btn_r.setEnabled(false);
                        }
                    }
                    else {
                        if (mFrameRateMode_index != 0) {
                            mFrameRateMode_index -= 1;
                            if (mFrameRateMode_Btn_r.isEnabled()==false) mFrameRateMode_Btn_r.setEnabled(true);
                            if (mFrameRateMode_index==0) mFrameRateMode_Btn_l.setEnabled(false);
                        }
                        else {
                            mFrameRateMode_index = 0;
                            mFrameRateMode_Btn_l.setEnabled(false);
                        }
                    }
                    mFrameRateModeTx.setText(mFrameRateMode_array[mFrameRateMode_index]);
                    break;
                case RC_MODE:
                    if (is_right) {
                        if (mRCMode_index < mRCMode_array.length-1) {
                            mRCMode_index += 1;
                            if (mRCMode_Btn_l.isEnabled()==false) mRCMode_Btn_l.setEnabled(true);
                            if (mRCMode_index==mRCMode_array.length-1) mRCMode_Btn_r.setEnabled(false);
                        }
                        else {
                            mRCMode_index = (byte) (mRCMode_array.length-1);
                            mRCMode_Btn_r.setEnabled(false);
                        }
                    }
                    else {
                        if (mRCMode_index != 0) {
                            mRCMode_index -= 1;
                            if (mRCMode_Btn_r.isEnabled()==false) mRCMode_Btn_r.setEnabled(true);
                            if (mRCMode_index==0) mRCMode_Btn_l.setEnabled(false);
                        }
                        else {
                            mRCMode_index = 0;
                            mRCMode_Btn_l.setEnabled(false);
                        }
                    }
                    mRCModeTx.setText(mRCMode_array[mRCMode_index]);
                    // QP rows follow the new RC mode at once.
                    hideQP();
                    break;
                case MIN_QP:
                    if (is_right) {
                        if (mMinQP_index < mMinQP_array.length-1) {
                            mMinQP_index += 1;
                            if (mMinQP_Btn_l.isEnabled()==false) mMinQP_Btn_l.setEnabled(true);
                            if (mMinQP_index==mMinQP_array.length-1) mMinQP_Btn_r.setEnabled(false);
                        }
                        else {
                            mMinQP_index = (byte) (mMinQP_array.length-1);
                            mMinQP_Btn_r.setEnabled(false);
                        }
                    }
                    else {
                        if (mMinQP_index != 0) {
                            mMinQP_index -= 1;
                            if (mMinQP_Btn_r.isEnabled()==false) mMinQP_Btn_r.setEnabled(true);
                            if (mMinQP_index==0) mMinQP_Btn_l.setEnabled(false);
                        }
                        else {
                            mMinQP_index = 0;
                            mMinQP_Btn_l.setEnabled(false);
                        }
                    }
                    mMinQPTx.setText(mMinQP_array[mMinQP_index]);
                    // Runs after the step, so a min that meets max is pulled back before saveMinQP
                    // sends it.
                    checkMinQP();
                    break;
                case MAX_QP:
                    if (is_right) {
                        if (mMaxQP_index < mMaxQP_array.length-1) {
                            mMaxQP_index += 1;
                            if (mMaxQP_Btn_l.isEnabled()==false) mMaxQP_Btn_l.setEnabled(true);
                            if (mMaxQP_index==mMaxQP_array.length-1) mMaxQP_Btn_r.setEnabled(false);
                        }
                        else {
                            mMaxQP_index = (byte) (mMaxQP_array.length-1);
                            mMaxQP_Btn_r.setEnabled(false);
                        }
                    }
                    else {
                        if (mMaxQP_index != 0) {
                            mMaxQP_index -= 1;
                            if (mMaxQP_Btn_r.isEnabled()==false) mMaxQP_Btn_r.setEnabled(true);
                            if (mMaxQP_index==0) mMaxQP_Btn_l.setEnabled(false);
                        }
                        else {
                            mMaxQP_index = 0;
                            mMaxQP_Btn_l.setEnabled(false);
                        }
                    }
                    mMaxQPTx.setText(mMaxQP_array[mMaxQP_index]);
                    // Runs after the step, so a max that meets min is pushed up before saveMaxQP
                    // sends it.
                    checkMaxQP();
                    break;
                case BIT_RATE:
                    if (is_right) {
                        if (mBitRate_index < mBitRate_array.length-1) {
                            mBitRate_index += 1;
                            if (mBitRate_Btn_l.isEnabled()==false) mBitRate_Btn_l.setEnabled(true);
                            if (mBitRate_index==mBitRate_array.length-1) mBitRate_Btn_r.setEnabled(false);
                        }
                        else {
                            mBitRate_index = mBitRate_array.length-1;
                            mBitRate_Btn_r.setEnabled(false);
                        }
                    }
                    else {
                        if (mBitRate_index != 0) {
                            mBitRate_index -= 1;
                            if (mBitRate_Btn_r.isEnabled()==false) mBitRate_Btn_r.setEnabled(true);
                            if (mBitRate_index==0) mBitRate_Btn_l.setEnabled(false);
                        }
                        else {
                            mBitRate_index = 0;
                            mBitRate_Btn_l.setEnabled(false);
                        }
                    }
                    mBitRateTx.setText(mBitRate_array[mBitRate_index]);
                    break;
                case FRAME_RATE:
                    if (is_right) {
                        if (mFrameRate_index < mFrameRate_array.length-1) {
                            mFrameRate_index += 1;
                            if (mFrameRate_Btn_l.isEnabled()==false) mFrameRate_Btn_l.setEnabled(true);
                            if (mFrameRate_index==mFrameRate_array.length-1) mFrameRate_Btn_r.setEnabled(false);
                        }
                        else {
                            mFrameRate_index = (byte) (mFrameRate_array.length-1);
                            mFrameRate_Btn_r.setEnabled(false);
                        }
                    }
                    else {
                        if (mFrameRate_index != 0) {
                            mFrameRate_index -= 1;
                            if (mFrameRate_Btn_r.isEnabled()==false) mFrameRate_Btn_r.setEnabled(true);
                            if (mFrameRate_index==0) mFrameRate_Btn_l.setEnabled(false);
                        }
                        else {
                            mFrameRate_index = 0;
                            mFrameRate_Btn_l.setEnabled(false);
                        }
                    }
                    mFrameRateTx.setText(mFrameRate_array[mFrameRate_index]);
                    break;
                case IFRAME:
                    if (is_right) {
                        if (mIFrame_index < mIFrame_array.length-1) {
                            mIFrame_index += 1;
                            if (mIFrame_Btn_l.isEnabled()==false) mIFrame_Btn_l.setEnabled(true);
                            if (mIFrame_index==mIFrame_array.length-1) mIFrame_Btn_r.setEnabled(false);
                        }
                        else {
                            mIFrame_index = mIFrame_array.length-1;
                            mIFrame_Btn_r.setEnabled(false);
                        }
                    }
                    else {
                        if (mIFrame_index != 0) {
                            mIFrame_index -= 1;
                            if (mIFrame_Btn_r.isEnabled()==false) mIFrame_Btn_r.setEnabled(true);
                            if (mIFrame_index==0) mIFrame_Btn_l.setEnabled(false);
                        }
                        else {
                            mIFrame_index = 0;
                            mIFrame_Btn_l.setEnabled(false);
                        }
                    }
                    mIFrameTx.setText(mIFrame_array[mIFrame_index]);
                    break;
                case RESOLUTION:
                    if (is_right) {
                        if (mResolution_index < mResolution_array.length-1) {
                            mResolution_index += 1;
                            if (mResolution_Btn_l.isEnabled()==false) mResolution_Btn_l.setEnabled(true);
                            if (mResolution_index==mResolution_array.length-1) mResolution_Btn_r.setEnabled(false);
                        }
                        else {
                            // Example: with four sizes, index 3 is the last and the right arrow
                            // turns off.
                            mResolution_index = (byte) (mResolution_array.length-1);
                            mResolution_Btn_r.setEnabled(false);
                        }
                    }
                    else {
                        if (mResolution_index != 0) {
                            mResolution_index -= 1;
                            if (mResolution_Btn_r.isEnabled()==false) mResolution_Btn_r.setEnabled(true);
                            if (mResolution_index==0) mResolution_Btn_l.setEnabled(false);
                        }
                        else {
                            mResolution_index = 0;
                            mResolution_Btn_l.setEnabled(false);
                        }
                    }
                    mResolutionTx.setText(mResolution_array[mResolution_index]);
                    break;
            }
        }

        /**
         * Keeps min strictly below max by setting min to max - 1. Example: max 30 and min stepped
         * to 30 gives min 29 and a toast; the arrows are not adjusted.
         */
        private void checkMinQP() {
            if (mMinQP_index >= mMaxQP_index) {
                mMinQP_index = (byte) (mMaxQP_index-1);
                mMinQPTx.setText(mMinQP_array[mMinQP_index]);
                Toast.makeText(getContext(),"MinQP < MaxQP",Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Keeps max strictly above min. Example: min 20 and max stepped down to 20 gives max 21
         * and a toast.
         */
        private void checkMaxQP() {
            if (mMaxQP_index <= mMinQP_index) {
                mMaxQP_index = (byte) (mMinQP_index+1);
                mMaxQPTx.setText(mMaxQP_array[mMaxQP_index]);
                Toast.makeText(getContext(),"MaxQP > MinQP",Toast.LENGTH_LONG).show();
            }
        }

        private void saveCodecSet() {
            // encode type codes passed to the stream: 7 for the second codec entry, 5 otherwise
            byte codecType;
            if (mCodec_index==1) {
                codecType = 7;
            }
            else
                codecType= 5;

            // Only after the stream accepts the type are its surfaces cycled through rePreview,
            // with the frame-rate mode choosing which callback surfaces are touched.
            if (mEncodeStreams[mCameraID][mStreamType_index].setEncodeType(codecType) != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
            else {
                rePreview(mCameraID,mStreamType_index,mFrameRateMode_index);
            }
        }

        /**
         * Commits the typed bit rate: empty or outside 32..10240 restores the last accepted value;
         * a valid value becomes index value - 32 and is sent with the single-argument setBitRate.
         * Example: 5000 gives index 4968.
         */
        private void saveBitrate() {
            String bitrate = mBitRateTx.getText().toString();
            if (bitrate.isEmpty()) {
                mBitRateTx.setText(String.valueOf(mBitRate_index+32));
                Toast.makeText(getContext(), getString(R.string.bit_rate) + " " + getString(R.string.not_empty), Toast.LENGTH_LONG).show();
            }
            else {
                int value = Integer.parseInt(bitrate);
                if (value < 32 || value > 10240) {
                    mBitRateTx.setText(String.valueOf(mBitRate_index+32));
                    Toast.makeText(getContext(), getString(R.string.bit_rate) + " 32 - 10240", Toast.LENGTH_LONG).show();
                }
                else {
                    mBitRate_index = value-32;
                    if (mEncodeStreams[mCameraID][mStreamType_index].setBitRate(value) != 0) {
                        Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        /**
         * Commits the typed I-frame interval, range 0..65535, storing and sending the value
         * itself.
         */
        private void saveIFrame() {
            String iframe = mIFrameTx.getText().toString();
            if (iframe.isEmpty()) {
                mIFrameTx.setText(String.valueOf(mIFrame_index));
                Toast.makeText(getContext(), getString(R.string.iframe_interval) + " " + getString(R.string.not_empty), Toast.LENGTH_LONG).show();
            }
            else {
                int value = Integer.parseInt(iframe);
                if (value < 0 || value > 65535) {
                    mIFrameTx.setText(String.valueOf(mIFrame_index));
                    Toast.makeText(getContext(), getString(R.string.iframe_interval) + " 0 - 65535", Toast.LENGTH_LONG).show();
                }
                else {
                    mIFrame_index = value;
                    if (mEncodeStreams[mCameraID][mStreamType_index].setIDR(mIFrame_index) != 0) {
                        Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        /**
         * Sends the profile position as it stands.
         */
        private void saveProfile() {
            if (mEncodeStreams[mCameraID][mStreamType_index].setProfile(mProfile_index) != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * The index itself is sent as the mode value. Once the camera took it, stream 1's cell
         * shows or hides its half- and quarter-rate views as at start-up.
         */
        private void saveFrameRateMode() {
            if (mEncodeStreams[mCameraID][mStreamType_index].setFrameRateMode(mFrameRateMode_index) != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            } else if (mStreamType_index == 1) {
                if (mCameraID == 1) {
                    changeLocalFrameRefType(mFrameRateMode_index);
                } else {
                    changeHDMIFrameRefType(mFrameRateMode_index);
                }
            }
        }

        /**
         * Sends the RC mode position; hideQP has already updated the QP rows.
         */
        private void saveRCMode() {
            if (mEncodeStreams[mCameraID][mStreamType_index].setRCMode(mRCMode_index) != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * The QP index equals the QP value, 0..51.
         */
        private void saveMinQP() {
            if (mEncodeStreams[mCameraID][mStreamType_index].setMinQP(mMinQP_index) != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * The QP index equals the QP value, 0..51.
         */
        private void saveMaxQP() {
            if (mEncodeStreams[mCameraID][mStreamType_index].setMaxQP(mMaxQP_index) != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * mResolution_index selects from mVideoSizes, the list that built mResolution_array.
         */
        private void saveVideoSize() {
            if (mEncodeStreams[mCameraID][mStreamType_index].setVideoSize(mVideoSizes.get(mResolution_index)) != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Sends index + 1: index 29 sends 30 and index 0 sends 1.
         */
        private void saveFrameRate() {
            if (mEncodeStreams[mCameraID][mStreamType_index].setFrameRate((byte) (mFrameRate_index+1)) != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }
    }
}
