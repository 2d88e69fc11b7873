package com.norretec.camera.gui;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.mingri.ut11.Mod;
import com.mingri.uvc.Uvc;
import com.norretec.camera.R;
import com.norretec.camera.gui.audio.AudioUtil;
import com.norretec.camera.gui.preview.EncodeStream;
import com.norretec.camera.gui.preview.MrVideoDecoder;
import com.norretec.camera.util.AudioRecordUtils;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class PreviewFragment extends Fragment {
    public final static String TAG = "MRCamera/PrevieFrag";
    private final static int INIT_PREVIEW = 0;

    private boolean isFullScreen = false;
    private final int DOUBLE_TAP_TIMEOUT = 200;
    private boolean bMenuShow;

    // 双击判断用的触摸事件
    private MotionEvent mCurrentDownEvent;
    private MotionEvent mPreviousUpEvent;

    // SurfaceView
    private SurfaceView mSvHDMIPreview;
    private SurfaceView mSvHDMICbAllFps;
    private SurfaceView mSvHDMICbHalfFps;
    private SurfaceView mSvHDMICbQuarterFps;
    private SurfaceView mSvLocalPreview;
    private SurfaceView mSvLocalCbAllFps;
    private SurfaceView mSvLocalCbHalfFps;
    private SurfaceView mSvLocalCbQuarterFps;
    // TextView
    private TextView mLocalPreviewTips;     // 预览标签
    private TextView mLocalCbPreviewTips;   // 预览标签
    private TextView mHDMIPreviewTips;      // 预览标签
    private TextView mHDMICbPreviewTips;    // 预览标签
    private TextView mLocalCbErrorTips;     // 错误提示
    private TextView mLocalErrorTips;
    private TextView mHDMIErrorTips;
    private TextView mHDMICbErrorTips;      // 错误提示
    private TextView mLocalISPSetting;      // ISP设置
    // RelativeLayout
    private RelativeLayout mCameraLayout_0;
    private RelativeLayout mCameraLayout_1;
    private RelativeLayout mCameraLayout_2;
    private RelativeLayout mCameraLayout_3;
    // ToggleButton
    private ToggleButton mAudioRecorder;    // 音频
    private ToggleButton mOpenAudio;        // 开启音频
    private ToggleButton mHDMIAudioRecorder;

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
    private ImageView mMenuControl;  // 菜单控制
    private ImageView mPtz;          // 云台
    private ImageView mLocalSettings;   // 设置
    private ImageView mHDMISettings;   // 设置
    private ImageView mHDMICbSettings;   // 设置

    // View
    private View mPtzLayout;         // 云台布局
    private ImageView mPtzUp;
    private ImageView mPtzDown;
    private ImageView mPtzLeft;
    private ImageView mPtzRight;
    private ImageView mPtzHome;


    private TextView mPresetControl; // 预置点控制
    private LinearLayout mLayout0_1;
    private LinearLayout mLayout2_3;
    private LinearLayout mLocalFrameRefLayout;
    private LinearLayout mHDMIFrameRefLayout;
    private LinearLayout mMainFrameRefLayout;


    private Mod mAduio = new Mod();                                 // 音频模块
    /**
     * Index 0 is the HDMI camera and index 1 the local one, matching the preview and surface
     * callbacks. mEncodeStreams is indexed [camera][stream], with three streams per camera.
     */
    private Uvc[] mCameras = new Uvc[2];                            // Uvc相机模块
    private EncodeStream[][] mEncodeStreams = new EncodeStream[2][3]; // 编解码流实例

    // 缓存接收的帧数据
    private BlockingQueue<byte[]> mLocalFrameQueue = new LinkedBlockingQueue<>(1024);   // 缓存本地视频帧
    private BlockingQueue<byte[]> mHDMIFrameQueue = new LinkedBlockingQueue<>(1024);    // 缓存HDMI视频帧
    private DecodeFrame mLocalDecodeFrame;
    private DecodeFrame mHDMIDecodeFrame;

    private AudioRecordUtils mAudioRecordUtil;    // 本地音频录制实例
    private AudioRecordUtils mHDMIAudioRecordUtil;   // HDMI音频录制实例
    private AudioUtil mAudioUtil;

    private View mRootView;

    private List<Uvc.Size> mSizes;

    // 接收每一帧数据
    private Uvc.PreviewCallback mLocalPreviewCallback = new Uvc.PreviewCallback(){
        @Override
        public void onPreviewFrame(byte[] data, Uvc camera) {
            processCbFrame(data, 1);
        }
    };
    private Uvc.PreviewCallback mHDMIPreviewCallback = new Uvc.PreviewCallback(){
        @Override
        public void onPreviewFrame(byte[] data, Uvc camera) {
            processCbFrame(data, 0);
        }
    };

    // Surface销毁时释放本地摄像头
    private SurfaceHolder.Callback mLocalHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mCameras[1] != null) {
                // Preview is stopped before release. The slot is then cleared so that the next
                // init opens the camera again instead of reusing a released one.
                mCameras[1].stopPreview();
                mCameras[1].release();
                mCameras[1] = null;
            }
        }
    };

    // Surface销毁时释放HDMI摄像头
    private SurfaceHolder.Callback mHDMIHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Same stop, release and clear order as the local callback, for the HDMI slot.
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
            mPtzLayout.setVisibility(View.GONE);
        }
    };

    // 点击时隐藏云台布局
    private final View.OnClickListener mLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mPtzLayout.setVisibility(View.GONE);
        }
    };

    // HDMI主码流窗口
    private final View.OnClickListener mClickListener_0 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_audio_record:
                    if (mHDMIAudioRecorder.isChecked()) {
                        // A new recorder is created each time the toggle is checked. Unchecking it
                        // hands cleanup to releaseHDMIAudio.
                        mHDMIAudioRecordUtil = new AudioRecordUtils(9);
                        mHDMIAudioRecordUtil.startRecord();
                        Toast.makeText(getContext(), R.string.audio_recording, Toast.LENGTH_LONG).show();
                    } else {
                        releaseHDMIAudio();
                    }
                    break;
                case R.id.iv_full_screen:
                    setFullScreen(R.id.camera_layout_0, mFullScreen_0.isChecked());
                    break;
                case R.id.iv_settings:
                    closePtzLayout();
                    // Across the four listeners, the int argument follows the mCameras index (0
                    // HDMI, 1 local) and the byte follows the stream (0 main, 1 callback).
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
                    setFullScreen(R.id.camera_layout_2, mFullScreen_2.isChecked());
                    break;
                case R.id.iv_settings:
                    closePtzLayout();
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
                    setFullScreen(R.id.camera_layout_3, mFullScreen_3.isChecked());
                    break;
                case R.id.iv_settings:
                    closePtzLayout();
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
            byte[] buf = new byte[2];
            byte ptzSpeed = 50;
            switch (view.getId()) {
                case R.id.iv_audio_record:
                    if (mAudioRecorder.isChecked()) {
                        // A new local recorder is created on every check. Unchecking it hands
                        // cleanup to releaseAudio.
                        mAudioRecordUtil = new AudioRecordUtils(1);
                        mAudioRecordUtil.startRecord();
                        Toast.makeText(getContext(), R.string.audio_recording, Toast.LENGTH_LONG).show();
                    } else {
                        releaseAudio();
                    }
                    break;
                case R.id.iv_full_screen:
                    closePtzLayout();
                    setFullScreen(R.id.camera_layout_1, mFullScreen_1.isChecked());
                    break;
                case R.id.iv_menu:
                    buf[0] = ptzSpeed;
                    if (!bMenuShow) {
                        buf[1] = 11;
                    } else {
                        buf[1] = 12;
                    }
                    // The flag flips on every press, even when no local camera is open. The
                    // camera, if present, is then told the new state.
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
                        // The PTZ layout only toggles while the local camera is open.
                        if (mPtzLayout.getVisibility() == View.GONE) {
                            mPtzLayout.setVisibility(View.VISIBLE);
                        } else {
                            mPtzLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                case R.id.iv_settings:
                    closePtzLayout();
                    new SettingPopupWindow(view, 1, (byte) 0);
                    break;
                case R.id.iv_upgrade:
                    showSecondaryFragment("upgrade");
                    break;
                case R.id.ptz_home:
                    if (mCameras[1] != null) {
                        mCameras[1].startPtz((byte) 9);
                    }
                    break;
                case R.id.tv_isp:
                    closePtzLayout();
                    new ISPPopupWindow(view);
                    break;
                case R.id.tv_preset_control:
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
            boolean consumed = true;
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // A press that counts as a double tap switches the touched view to full screen. It
                // then returns before the new press is recorded and before any PTZ command is
                // sent.
                if (mPreviousUpEvent != null && mCurrentDownEvent != null
                        && isConsideredDoubleTap(mCurrentDownEvent, mPreviousUpEvent, motionEvent)) {
                    setFullScreen(view.getId(), true);
                    return consumed;
                }
                // The framework reuses MotionEvent objects, so a copy is kept for the next
                // double-tap comparison.
                mCurrentDownEvent = MotionEvent.obtain(motionEvent);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                mPreviousUpEvent = MotionEvent.obtain(motionEvent);
            }

            // While the local camera is open the listener returns false, so the view's own
            // handling of the event still runs. With no camera the event is consumed and nothing
            // is sent.
            if (mCameras[1] != null) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Each direction and zoom button sends its own start code on press.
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
                            default:
                                break;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Release sends one shared stop code for all four direction buttons and
                        // another for both zoom buttons. The stop code therefore does not depend
                        // on which direction was pressed.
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
                consumed = false;
            }
            return consumed;
        }
    };

    /**
     * 处理接收到的一帧视频
     */
    private void processCbFrame(byte[] data, int cameraID){
        if(data == null){
            return;
        }

        int dataLength = data.length;
        // The header byte must be read before data[0] is overwritten below. The array needs at
        // least two bytes, because both data[0] and data[1] are read.
        byte reverseByte = data[0];
        // 首字节携带流序号与帧参考类型，解码前按第二字节改写
        data[0] = (byte) (data[1] == 0x00 ? 0x00 : 0xFF);

        // Bits 0-1 hold the stream number and bits 2-6 hold the reference type. For example, a
        // header of 0x0D (0000 1101) gives stream 1 and reference type 3. Stream value 3 matches
        // no branch, so that frame is dropped.
        byte streamIndex = (byte)(reverseByte & 0x03);
        byte frameRefType = (byte)((reverseByte & 0x7C) >> 2);
        // cameraID selects the row of mEncodeStreams: 0 for HDMI frames and 1 for local frames, as
        // passed by the two preview callbacks.
        MrVideoDecoder videoDecoder;

        // Each stream hands the same frame to up to three decoders. A decoder that is null or not
        // started is skipped. Each decode has its own catch, so a failure in one still lets the
        // others run.
        if (streamIndex == (byte) 0x00){ // 第1路帧
            videoDecoder = mEncodeStreams[cameraID][0].getAllFpsDecoder();
            if(videoDecoder != null && videoDecoder.getStart()){
                try {
                    videoDecoder.decodeFrame(data, dataLength);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            // The half-rate decoder takes reference types 0 and 1 in mode 1, and types 0, 1 and 2
            // in mode 2. Any other mode sends it no frames.
            videoDecoder = mEncodeStreams[cameraID][0].getHalfFpsDecoder();
            if(videoDecoder != null && videoDecoder.getStart()){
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

            // The quarter-rate decoder only receives frames in mode 2, and then only reference
            // types 0 and 1.
            videoDecoder = mEncodeStreams[cameraID][0].getQuarterFpsDecoder();
            if(videoDecoder != null && videoDecoder.getStart()){
                if(mEncodeStreams[cameraID][0].getFrameRateMode() == 2 &&
                        (frameRefType == 0x00 || frameRefType == 0x01)) {
                    try {
                        videoDecoder.decodeFrame(data, dataLength);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } else if (streamIndex == (byte) 0x01) { // 第2路帧
            // Streams 1 and 2 repeat the stream 0 filtering against their own EncodeStream entry.
            // A change to these rules has to be made in all three branches.
            videoDecoder = mEncodeStreams[cameraID][1].getAllFpsDecoder();
            if(videoDecoder != null && videoDecoder.getStart()){
                try {
                    videoDecoder.decodeFrame(data, dataLength);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            videoDecoder = mEncodeStreams[cameraID][1].getHalfFpsDecoder();
            if(videoDecoder != null && videoDecoder.getStart()){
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
        } else if (streamIndex == (byte) 0x02) { // 第3路帧
            videoDecoder = mEncodeStreams[cameraID][2].getAllFpsDecoder();
            if(videoDecoder != null && videoDecoder.getStart()){
                try {
                    videoDecoder.decodeFrame(data, dataLength);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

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
        // An already-open camera is reused, and only a null slot triggers Uvc.open.
        if(mCameras[1] == null){
            mCameras[1] = Uvc.open(1);
        }

        if(mCameras[1]==null){
            showLocalError(R.string.open_camera_failed);
            return;
        }

        // 显示云台和录音按钮
        mPtz.setVisibility(View.VISIBLE);
        mAudioRecorder.setVisibility(View.VISIBLE);

        // mSizes is shared by both cameras and is overwritten on each init. It holds the sizes of
        // whichever camera was initialised last.
        mSizes = mCameras[1].getSupportedFrameSizes();
        Uvc.Size size = getSupportVideoSize();
        // A non-zero result ends init with the camera still open and no preview started.
        if (mCameras[1].setPreviewSize(size) != 0) {
            Log.e(TAG, "set preview size failed");
            return;
        }

        // 第一路码流
        if (!openLocalStream((byte) 0)) {
            showLocalError(R.string.open_stream_failed);
        } else {
            addLocalHolderCallback((byte) 0);
        }

        // 第二路码流
        if (openLocalStream((byte) 1)) {
            addLocalHolderCallback((byte) 1);
            changeLocalFrameRefType(mEncodeStreams[1][1].getFrameRateMode());
            mLocalCbPreviewTips.setText(R.string.preview_callback);
        } else {
            showLocalCbError(R.string.open_stream_failed);
        }

        mLocalPreviewTips.setText(R.string.local_preview);
        // The callback is set before startPreview so it is already in place when frames start
        // arriving.
        mCameras[1].setPreviewCallback(mLocalPreviewCallback);
        mCameras[1].startPreview();

    }

    /**
     * 初始化HDMI摄像头
     */
    private void initHDMICamera(){
        if(mCameras[0] == null){
            mCameras[0] = Uvc.open(0);
        }

        if(mCameras[0]==null){
            showHDMIError(R.string.open_camera_failed);
            return;
        }

        // 显示录音按钮
        mHDMIAudioRecorder.setVisibility(View.VISIBLE);


        mSizes = mCameras[0].getSupportedFrameSizes();
        Uvc.Size size = getSupportVideoSize();
        if (mCameras[0].setPreviewSize(size) != 0) {
            Log.e(TAG, "set preview size failed");
            return;
        }

        // 第一路码流
        if (!openHDMIStream((byte) 0)) {
            showHDMIError(R.string.open_stream_failed);
        } else {
            addHDMIHolderCallback((byte) 0);
        }

        // 第二路码流
        if (openHDMIStream((byte) 1)) {
            addHDMIHolderCallback((byte) 1);
            changeHDMIFrameRefType(mEncodeStreams[0][1].getFrameRateMode());
            mHDMICbPreviewTips.setText(R.string.preview_callback);
        } else {
            showHDMICbError(R.string.open_stream_failed);
        }

        mLocalPreviewTips.setText(R.string.local_preview);
        mCameras[0].setPreviewCallback(mHDMIPreviewCallback);
        mCameras[0].startPreview();

    }

    /**
     * 按摄像头循环调用帧处理的线程
     */
    private class DecodeFrame extends Thread {
        private boolean bSTOP;
        private int mCameraID;

        public DecodeFrame(int cameraID) {
            mCameraID = cameraID;
        }
        public void setStop(boolean stop) {
            bSTOP = stop;
        }

        @Override
        public void run() {
            // The stop flag is checked once per pass, so the thread ends only after the current
            // call returns.
            while (!bSTOP) {
                processCbFrame(null, mCameraID);
            }
        }
    }
}
