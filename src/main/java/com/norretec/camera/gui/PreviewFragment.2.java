package com.norretec.camera.gui;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mingri.ut11.Mod;
import com.mingri.uvc.Uvc;
import com.norretec.camera.R;
import com.norretec.camera.gui.audio.AudioUtil;
import com.norretec.camera.gui.preview.EncodeStream;

@SuppressWarnings("SpellCheckingInspection")
public class PreviewFragment extends Fragment {
    private Mod mAduio;

    private View mRootView;

    private RelativeLayout mCameraLayout_0,mCameraLayout_1,mCameraLayout_2,mCameraLayout_3;
    private ImageView mMenuControl;
    private ImageView mMoreSettings;
    private TextView mPresetControl;
    private ImageView mPtzDown;
    private ImageView mPtzHome;
    private ImageView mPtzLeft;
    private ImageView mPtzRight;
    private ImageView mPtzUp;
    private ImageView mFocusAdd;
    private ImageView mFocusDec;
    private ImageView mZoomAdd;
    private ImageView mZoomDec;

    private ToggleButton mOpenAudio;
    private ImageView mPtz;
    private ImageView mHDMISettings;
    private ImageView mLocalSettings;
    private ImageView mHDMICbSettings;
    private ImageView mLocalCbSettings;
    private TextView mHDMICbPreviewTips;
    private TextView mHDMIPreviewTips;
    private TextView mLocalPreviewTips;
    private TextView mLocalCbPreviewTips;
    private TextView mLocalISPSetting;
    private ToggleButton mAudioRecorder;
    private ToggleButton mHDMIAudioRecorder;
    private ToggleButton mFullScreen_0;
    private ToggleButton mFullScreen_1;
    private ToggleButton mFullScreen_2;
    private ToggleButton mFullScreen_3;

    private LinearLayout mHDMIFrameRefLayout;
    private SurfaceView mSvHDMICbAllFps;
    private SurfaceView mSvHDMICbHalfFps;
    private SurfaceView mSvHDMICbQuarterFps;
    private TextView mHDMICbErrorTips;

    private TextView mHDMIErrorTips;
    private SurfaceView mSvHDMIPreview;

    private LinearLayout mLocalFrameRefLayout;
    private SurfaceView mSvLocalCbAllFps;
    private SurfaceView mSvLocalCbHalfFps;
    private SurfaceView mSvLocalCbQuarterFps;
    private TextView mLocalCbErrorTips;

    private TextView mLocalErrorTips;
    private SurfaceView mSvLocalPreview;

    private LinearLayout mMainFrameRefLayout;

    private View mPtzLayout;

    private LinearLayout mLayout0_1,mLayout2_3;

    private AudioUtil mAudioUtil;

    /** mEncodeStreams[0][] -> hdmi, mEncodeStreams[1][] -> main  */
    private EncodeStream[][] mEncodeStreams;

    /**
     * Indexed like the rows of mEncodeStreams, because initStream pairs mEncodeStreams[cameraID]
     * with mCameras[cameraID]: 0 is the HDMI camera and 1 is the local camera.
     */
    private Uvc[] mCameras;

    private final View.OnFocusChangeListener mFocusChangeListener;

    private final View.OnClickListener mLayoutClickListener;

    private final View.OnClickListener mClickListener_0;

    private final View.OnClickListener mClickListener_2;

    private final View.OnClickListener mClickListener_3;

    private final View.OnClickListener mClickListener_1;

    private final View.OnTouchListener mPtzTouchListener;

    /**
     * Builds a new EncodeStream for one camera and stream index, replacing whatever the slot held.
     * The setup steps run in a fixed order, and each one runs only if the one before returned 0.
     * The first nonzero status is logged and makes the result false, and no later step is
     * attempted.
     */
    private boolean initStream(int cameraID, byte streamIndex) {
        boolean ret = true;

        StringBuilder sb = new StringBuilder();

        // The slot is overwritten before open() runs, so even when a later step fails the slot
        // holds this new stream. The callers rely on that when they call setInit(false) on it
        // after a failure.
        mEncodeStreams[cameraID][streamIndex] = new EncodeStream(mCameras[cameraID], streamIndex);
        EncodeStream curStream = mEncodeStreams[cameraID][streamIndex];

        if (curStream.open() != 0) {
            Log.e("MRCamera/PrevieFrag", "open stream failed");
            ret = false;
        } else if (curStream.setEncodeType((byte) 5) != 0) {
            Log.e("MRCamera/PrevieFrag", "set stream encode type failed");
            ret = false;
        } else {
            Uvc.Size size_t = getSupportVideoSize(streamIndex);
            if (curStream.setVideoSize(size_t) != 0) {
                Log.e("MRCamera/PrevieFrag", "set stream video size failed");
                ret = false;
            } else if (curStream.setFrameRate((byte) 0x1e) != 0) {
                Log.e("MRCamera/PrevieFrag", "set stream frame rate failed");
                ret = false;
            } else if (curStream.setBitRate((byte) 0, (byte) 5, (byte) 51, 4096) != 0) {
                Log.e("MRCamera/PrevieFrag", "set stream bit rate failed");
                ret = false;
            } else if (curStream.setIDR(90) != 0) {
                Log.e("MRCamera/PrevieFrag", "set stream I Frame Interval failed");
                ret = false;
            } else if (curStream.setProfile((byte) 2, (byte) 0) != 0) {
                Log.e("MRCamera/PrevieFrag", "set stream profile failed");
                ret = false;
            } else {
                // Only indices 0 to 2 get a stream label here; any other index appends no label.
                if(streamIndex == 0) {
                    sb.append(getString(R.string.main_stream));
                } else if (streamIndex == 1) {
                    sb.append(getString(R.string.sub_stream));
                } else if (streamIndex == 2) {
                    sb.append(getString(R.string.third_stream));
                }
                sb.append(getString(R.string.main_stream));
                // OSD failures are only logged; they leave the result true, so a stream with no
                // overlay still counts as initialised.
                if (curStream.setStringOSD(0, 0xff, 0, 0, 0, 0, sb.toString()) != 0) {
                    Log.e("MRCamera/PrevieFrag", "set stream String OSD failed");
                }

                if (curStream.setDateOSD(30, 0xff, 0xff, 0, 0, 15) != 0) {
                    Log.e("MRCamera/PrevieFrag", "set stream Date OSD failed");
                }
            }
        }
        return ret;
    }

    /**
     * Opens stream streamIndex of the local camera (row 1). Any exception, including an index
     * outside the row, is caught, printed and reported as false.
     */
    private boolean openLocalStream(byte streamIndex) {
        boolean ret = true;
        try {
            EncodeStream curStream = mEncodeStreams[1][streamIndex];
            // The slot is null on the first attempt, and getInit() is false after a failed
            // attempt, so a failed stream is rebuilt on the next call. A stream already marked
            // initialised is reused untouched and the method returns true.
            if (curStream == null || !curStream.getInit()) {
                if (!initStream(1, streamIndex)) {
                    Log.e("MRCamera/PrevieFrag", "Init main stream failed");
                    mEncodeStreams[1][streamIndex].setInit(false);
                    ret = false;
                } else {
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
     * Same as openLocalStream, for row 0 (the HDMI camera).
     */
    private boolean openHDMIStream(byte streamIndex) {
        boolean ret = true;
        try {
            EncodeStream curStream = mEncodeStreams[0][streamIndex];
            if (curStream == null || !curStream.getInit()) {
                if (!initStream(0, streamIndex)) {
                    Log.e("MRCamera/PrevieFrag", "Init main stream failed");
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
     * Index 0 feeds the single full-rate preview surface. Any other index feeds three surfaces
     * from the same stream's all, half and quarter rate callbacks, and also reveals that layout's
     * settings button and tips text.
     */
    private void addHDMIHolderCallback(byte streamIndex) {
        EncodeStream curStream = mEncodeStreams[0][streamIndex];
        if (streamIndex == 0) {
            mSvHDMIPreview.getHolder().addCallback(curStream.mAllFpsCallback);
        } else {
            mSvHDMICbAllFps.getHolder().addCallback(curStream.mAllFpsCallback);
            mSvHDMICbHalfFps.getHolder().addCallback(curStream.mHalfFpsCallback);
            mSvHDMICbQuarterFps.getHolder().addCallback(curStream.mQuarterFpsCallback);

            mHDMICbSettings.setVisibility(View.VISIBLE);
            mHDMICbPreviewTips.setText(R.string.preview_callback);
        }
    }

    /**
     * Same surface split as addHDMIHolderCallback, for the local camera, but it leaves the
     * settings button and tips of the local callback layout untouched.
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
     * All three callback surfaces are hidden first, so visibility then depends only on the RC mode
     * passed on. The type argument indexes row 0, so that stream must already exist.
     */
    private void updateHDMICbPreview(byte type) {
        hideHDMICbPreview();
        changeHDMIFrameRefType(mEncodeStreams[0][type].getRCMode());
    }

    private void hideHDMICbPreview() {
        mSvHDMICbAllFps.setVisibility(View.GONE);
        mSvHDMICbHalfFps.setVisibility(View.GONE);
        mSvHDMICbQuarterFps.setVisibility(View.GONE);
    }

    private void hideLocalCbPreview() {
        mSvLocalCbAllFps.setVisibility(View.GONE);
        mSvLocalCbHalfFps.setVisibility(View.GONE);
        mSvLocalCbQuarterFps.setVisibility(View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.activity_preview, container, false);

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

        mOpenAudio = mCameraLayout_1.findViewById(R.id.tbtn_audio);
        mPtz = mCameraLayout_1.findViewById(R.id.iv_ptz);

        // The ids iv_settings, sv_camera, tv_tips, camera_tips and iv_full_screen repeat in each
        // of the four camera layouts. They must be looked up inside their own layout; a lookup
        // from the root would return the first match for every one.
        mHDMISettings = mCameraLayout_0.findViewById(R.id.iv_settings);
        mLocalSettings = mCameraLayout_1.findViewById(R.id.iv_settings);
        mHDMICbSettings = mCameraLayout_2.findViewById(R.id.iv_settings);
        mLocalCbSettings = mCameraLayout_3.findViewById(R.id.iv_settings);

        mMainFrameRefLayout = mCameraLayout_1.findViewById(R.id.frame_ref_layout);
        mPtzLayout = mRootView.findViewById(R.id.ptz_layout);

        mSvHDMIPreview = mCameraLayout_0.findViewById(R.id.sv_camera);
        mSvLocalPreview = mCameraLayout_1.findViewById(R.id.sv_camera);

        mLocalFrameRefLayout = mCameraLayout_3.findViewById(R.id.frame_ref_layout);
        mSvLocalCbAllFps = mCameraLayout_3.findViewById(R.id.sv_camera);
        mSvLocalCbHalfFps = mCameraLayout_3.findViewById(R.id.sv_camera_1);
        mSvLocalCbQuarterFps = mCameraLayout_3.findViewById(R.id.sv_camera_2);

        mHDMIFrameRefLayout = mCameraLayout_2.findViewById(R.id.frame_ref_layout);
        mSvHDMICbAllFps = mCameraLayout_2.findViewById(R.id.sv_camera);
        mSvHDMICbHalfFps = mCameraLayout_2.findViewById(R.id.sv_camera_1);
        mSvHDMICbQuarterFps = mCameraLayout_2.findViewById(R.id.sv_camera_2);

        mHDMIErrorTips = mCameraLayout_0.findViewById(R.id.tv_tips);
        mLocalErrorTips = mCameraLayout_1.findViewById(R.id.tv_tips);
        mLocalCbErrorTips = mCameraLayout_3.findViewById(R.id.tv_tips);
        mHDMICbErrorTips = mCameraLayout_2.findViewById(R.id.tv_tips);

        mHDMIPreviewTips = mCameraLayout_0.findViewById(R.id.camera_tips);
        mLocalPreviewTips = mCameraLayout_1.findViewById(R.id.camera_tips);
        mHDMICbPreviewTips = mCameraLayout_2.findViewById(R.id.camera_tips);
        mLocalCbPreviewTips = mCameraLayout_3.findViewById(R.id.camera_tips);

        mLocalISPSetting = mCameraLayout_1.findViewById(R.id.tv_isp);

        mAudioRecorder = mCameraLayout_1.findViewById(R.id.iv_audio_record);
        mHDMIAudioRecorder = mCameraLayout_0.findViewById(R.id.iv_audio_record);

        mFullScreen_0 = mCameraLayout_0.findViewById(R.id.iv_full_screen);
        mFullScreen_1 = mCameraLayout_1.findViewById(R.id.iv_full_screen);
        mFullScreen_2 = mCameraLayout_2.findViewById(R.id.iv_full_screen);
        mFullScreen_3 = mCameraLayout_3.findViewById(R.id.iv_full_screen);

        // getActivity() is non-null here because onCreateView only runs while the fragment is
        // attached.
        mAudioUtil = new AudioUtil((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE));

        initLocalCamera();
        initHDMICamera();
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
        // Input listeners are attached here and removed in onPause, so views take no touches or
        // clicks while the fragment is not resumed. Any listener added here needs a matching
        // removal there.
        mPtzLeft.setOnTouchListener(mPtzTouchListener);
        mPtzDown.setOnTouchListener(mPtzTouchListener);
        mPtzUp.setOnTouchListener(mPtzTouchListener);
        mPtzRight.setOnTouchListener(mPtzTouchListener);
        mFocusAdd.setOnTouchListener(mPtzTouchListener);
        mFocusDec.setOnTouchListener(mPtzTouchListener);
        mZoomAdd.setOnTouchListener(mPtzTouchListener);
        mZoomDec.setOnTouchListener(mPtzTouchListener);

        mCameraLayout_0.setOnTouchListener(mPtzTouchListener);
        mCameraLayout_1.setOnTouchListener(mPtzTouchListener);
        mCameraLayout_2.setOnTouchListener(mPtzTouchListener);
        mCameraLayout_3.setOnTouchListener(mPtzTouchListener);

        mMenuControl.setOnClickListener(mClickListener_1);
        mMoreSettings.setOnClickListener(mClickListener_1);
        mPresetControl.setOnClickListener(mClickListener_1);
        mPtzHome.setOnClickListener(mClickListener_1);

        mOpenAudio.setOnClickListener(mClickListener_1);
        mPtz.setOnClickListener(mClickListener_1);

        // The listener suffix follows the camera layout the view belongs to: 0 HDMI, 1 local, 2
        // HDMI callback, 3 local callback.
        mHDMISettings.setOnClickListener(mClickListener_0);
        mLocalSettings.setOnClickListener(mClickListener_1);
        mLocalCbSettings.setOnClickListener(mClickListener_3);
        mHDMICbSettings.setOnClickListener(mClickListener_2);
        mCameraLayout_0.setOnFocusChangeListener(mFocusChangeListener);
        mCameraLayout_1.setOnFocusChangeListener(mFocusChangeListener);
        mCameraLayout_2.setOnFocusChangeListener(mFocusChangeListener);
        mCameraLayout_3.setOnFocusChangeListener(mFocusChangeListener);

        mCameraLayout_0.setOnClickListener(mLayoutClickListener);
        mCameraLayout_1.setOnClickListener(mLayoutClickListener);
        mCameraLayout_2.setOnClickListener(mLayoutClickListener);
        mCameraLayout_3.setOnClickListener(mLayoutClickListener);

        mAudioRecorder.setOnClickListener(mClickListener_1);
        mHDMIAudioRecorder.setOnClickListener(mClickListener_0);

        mLocalISPSetting.setOnClickListener(mClickListener_1);

        mFullScreen_0.setOnClickListener(mClickListener_0);
        mFullScreen_1.setOnClickListener(mClickListener_1);
        mFullScreen_2.setOnClickListener(mClickListener_2);
        mFullScreen_3.setOnClickListener(mClickListener_3);
    }

    @Override
    public void onPause() {
        super.onPause();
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
        Log.d("MRCamera/PrevieFrag", "onDestroy");
        super.onStop();

        // The LCD is cleared before it is closed, and audio is released before the cameras are
        // stopped.
        mAduio.LcdClear();
        mAduio.CloseLcd();

        releaseAudio();
        releaseHDMIAudio();

        // Either camera may be null, so each is checked separately. Preview is stopped before the
        // camera is released.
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
        Log.d("MRCamera/PrevieFrag", "onDestroy");
        super.onDestroy();
    }

    /** Hardware keys drive the PTZ of the local camera. */
    public void onKeyDown(int keyCode, KeyEvent event) {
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
     * The four directions share one stop code, and F11 and F12 share another. DPAD_CENTER has no
     * case here, so its key-up sends nothing.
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
}
