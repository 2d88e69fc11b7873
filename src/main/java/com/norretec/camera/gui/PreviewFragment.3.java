package com.norretec.camera.gui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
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
import com.norretec.camera.util.AudioRecordUtils;
import java.util.ArrayList;
import java.util.List;

public class PreviewFragment extends Fragment {
    private Mod mAduio;

    private ImageView mLocalSettings;
    private TextView mLocalErrorTips;

    private ImageView mLocalCbSettings;
    private TextView mLocalCbErrorTips;

    private TextView mHDMIErrorTips;
    private TextView mHDMICbErrorTips;

    private LinearLayout mLocalFrameRefLayout;
    private LinearLayout mHDMIFrameRefLayout;

    private SurfaceView mSvLocalPreview;
    private SurfaceView mSvLocalCbAllFps;
    private SurfaceView mSvLocalCbHalfFps;
    private SurfaceView mSvLocalCbQuarterFps;

    private SurfaceView mSvHDMIPreview;
    private SurfaceView mSvHDMICbAllFps;
    private SurfaceView mSvHDMICbHalfFps;
    private SurfaceView mSvHDMICbQuarterFps;

    private ToggleButton mAudioRecorder;
    private AudioRecordUtils mAudioRecordUtil;
    private AudioRecordUtils mHDMIAudioRecordUtil;

    private List<Uvc.Size> mSizes;

    private boolean isFullScreen = false;
    
    private RelativeLayout mCameraLayout_0;
    private RelativeLayout mCameraLayout_1;
    private RelativeLayout mCameraLayout_2;
    private RelativeLayout mCameraLayout_3;
    private LinearLayout mLayout0_1;
    private LinearLayout mLayout2_3;

    /**
     * When set is true, id picks the single cell that fills the screen. Cells 0 and 1 hide the
     * lower row, and cells 2 and 3 hide the upper row. An unmatched id only updates isFullScreen.
     * When set is false, id is ignored and every cell, both rows and the four main surfaces are
     * made visible.
     */
    private void setFullScreen(int id, boolean set){
        isFullScreen = set;
        if(set) {
            switch (id) {
                // Cell 0 shows the HDMI preview, cell 1 the local preview, cell 2 the HDMI Cb
                // full-rate view and cell 3 the local Cb full-rate view.
                case R.id.camera_layout_0:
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

    private View mPtzLayout;
    private ImageView mPtz;
    /**
     * Returns false when it has just hidden the PTZ panel, so the back press counts as consumed.
     * It returns true only when the panel was already not visible.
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
        if (hidden){
            super.onHiddenChanged(hidden);
        }
    }

    /**
     * Pauses recording and drops the reference, so a repeated call does nothing.
     */
    private void releaseAudio(){
        if(null != mAudioRecordUtil){
            mAudioRecordUtil.pauseRecord();
            mAudioRecordUtil = null;
        }
    }

    private void releaseHDMIAudio(){
        if(null != mHDMIAudioRecordUtil){
            mHDMIAudioRecordUtil.pauseRecord();
            mHDMIAudioRecordUtil = null;
        }
    }

    private void lcdTest(){
        // A non-zero result from OpenLcd is treated as failure: only a toast is shown and the
        // display is left untouched.
        if(mAduio.OpenLcd() != 0){
            Toast.makeText(this.getContext(), R.string.open_lcd_failed, Toast.LENGTH_LONG).show();
        }else{
            mAduio.FontSet(0);
            byte[] b = "Welcome!".getBytes();
            byte[] a = new byte[64];
            int i = 0;
            System.arraycopy(b, 0, a, 0, b.length);
            i = b.length;
            // The text is copied to the front of a 64-byte buffer and three fixed bytes follow it.
            // "Welcome!" is 8 bytes, so i ends at 8 + 3 = 11 and only those 11 bytes are passed to
            // FontShow. The text plus 3 must stay within 64, or arraycopy or the index writes will
            // throw.
            a[i++] = 0x23;
            a[i++] = 0x0c;
            a[i++] = 0x01;
            mAduio.LcdClear();
            mAduio.FontShow(a, i);
        }
    }

    // Determines if two events should be regarded as the same "double tap"
    private boolean isConsideredDoubleTap(final MotionEvent firstDown, final MotionEvent firstUp, final MotionEvent secondDown) {
        //check the double tap timeout
        if ((secondDown.getEventTime() - firstUp.getEventTime()) > 200) {
            return false;
        }

        // Both coordinates are truncated to int before subtracting, so sub-pixel differences are
        // dropped.
        int deltaX = (int) firstUp.getX() - (int) secondDown.getX();
        int deltaY = (int) firstUp.getY() - (int) secondDown.getY();

        // 10000 is a 100-pixel radius squared. For example, dx = 60 and dy = 80 give 3600 + 6400 =
        // 10000, which is not less than 10000, so that tap is rejected.
        return (deltaX * deltaX + deltaY * deltaY < 10000);
    }

    public void showSecondaryFragment(String tag) {
        showSecondaryFragment(tag, null);
    }

    /**
     * The "param" extra is only added when non-null, so the receiving activity sees no extra at
     * all rather than a null value.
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
     * cameraID 1 selects the local views and any other value selects the HDMI views. streamType 0
     * selects the main preview and any other value selects the Cb views. frameRefType 1 also
     * cycles the half-rate view, and 2 cycles both the half-rate and quarter-rate views. Each view
     * is set GONE and then VISIBLE, so it always ends visible.
     */
    public void rePreview(int cameraID, int streamType, byte frameRefType){
        if(cameraID == 1){
            if(streamType == 0){
                mSvLocalPreview.setVisibility(View.GONE);
                mSvLocalPreview.setVisibility(View.VISIBLE);
            }else{
                mSvLocalCbAllFps.setVisibility(View.GONE);
                mSvLocalCbAllFps.setVisibility(View.VISIBLE);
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
     * 0 hides the frame-ref row and both reduced-rate views. 1 shows the row and the half-rate
     * view and hides the quarter-rate view. 2 shows all three. Other values change nothing. Each
     * branch only acts on the exact state it tests, so a view that is INVISIBLE is left as it is.
     */
    public void changeLocalFrameRefType(byte frameRefType){
        if(frameRefType == 0){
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
     * Same mapping as changeLocalFrameRefType, applied to the HDMI views.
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
     * A true result lets the caller continue with back handling. Leaving full screen or closing
     * the PTZ panel consumes the press. The id passed to setFullScreen is ignored when set is
     * false.
     */
    public boolean onBack(){
        boolean back = false;
        if(isFullScreen) {
            setFullScreen(R.id.layout_2_3, false);
        } else {
            back = closePtzLayout();
        }
        return back;
    }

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
     */
    private void showLocalError(int error) {
        mPtz.setVisibility(View.GONE);
        mLocalSettings.setVisibility(View.GONE);
        mSvLocalPreview.setVisibility(View.GONE);
        mAudioRecorder.setVisibility(View.GONE);
        mLocalErrorTips.setText(error);
        mLocalErrorTips.setVisibility(View.VISIBLE);
    }

    private void showLocalCbError(int error) {
        mLocalCbSettings.setVisibility(View.GONE);
        mSvLocalCbAllFps.setVisibility(View.GONE);
        mLocalCbErrorTips.setText(error);
        mLocalCbErrorTips.setVisibility(View.VISIBLE);
    }

    private void showHDMIError(int error) {
        mSvHDMIPreview.setVisibility(View.GONE);
        mHDMIErrorTips.setText(error);
        mHDMIErrorTips.setVisibility(View.VISIBLE);
    }

    private void showHDMICbError(int error) {
        mSvHDMICbAllFps.setVisibility(View.GONE);
        mHDMICbErrorTips.setText(error);
        mHDMICbErrorTips.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the size with the largest width*height. Ties keep the earlier entry because the
     * comparison is strictly greater. An empty mSizes returns null.
     */
    private Uvc.Size getSupportVideoSize(){
        Uvc.Size size = null;
        for(int i = 0; i < mSizes.size(); i++){
            Uvc.Size tmp = mSizes.get(i);
            if(size == null){
                size = tmp;
            }
            if(tmp.width*tmp.height > size.width*size.height){
                size = tmp;
            }
        }
        return size;
    }

    private Uvc.Size getSupportVideoSize(byte frameRefType){
        Uvc.Size size = null;
        for(int i = 0; i < mSizes.size(); i++){
            Uvc.Size tmp = mSizes.get(i);
            if(size == null){
                size = tmp;
            }
            // Matching is by pixel area, not by exact width and height, so any size whose area
            // equals 921600 (1280*720) counts as a match. For type 2 the area is 230400 (640*360).
            // A match stops the scan. With no match, or for any other type, the result is the
            // largest area among the sizes scanned.
            if(frameRefType == 1 && tmp.width*tmp.height == 1280*720){
                size = tmp;
                break;
            }

            if(frameRefType == 2 && tmp.width*tmp.height == 640*360){
                size = tmp;
                break;
            }

            if(tmp.width*tmp.height > size.width*size.height){
                size = tmp;
            }
        }
        return size;
    }

    enum Parameter{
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
        STYLE,
    }

    /**
     * Each ISP setting pairs an option array with a selected index. An index of -1 means no
     * selection. Arrays left null have no options until they are filled elsewhere. LDC has only an
     * index.
     */
    private class ISPPopupWindow {
        private List<String> mTitleList = new ArrayList<>();
        private List<View> mViewList = new ArrayList<>();

        private Parameter mType;

        private String[] mExposureMode_array = null;
        private int mExposureMode_index = -1;

        private String[] mBright_array = null;
        private int mBright_index = -1;

        private String[] mExpCompMode_array = null;
        private int mExpCompMode_index = -1;

        private String[] mExpComp_array = null;
        private int mExpComp_index = -1;

        private String[] mBlc_array = null;
        private int mBlc_index = -1;

        private String[] mFlicker_array = null;
        private int mFlicker_index = -1;

        private String[] mGLimit_array = null;
        private int mGLimit_index = -1;

        /**
         * 17 entries, with index 0 = "1/25" and index 16 = "1/10000". An index must stay below the
         * array length.
         */
        private String[] mShutter_array = {"1/25", "1/30", "1/50", "1/60", "1/90", "1/100", "1/120", "1/180", "1/250", "1/350", "1/500", "1/1000", "1/2000", "1/3000", "1/4000", "1/6000", "1/10000",};
        private int mShutter_index = -1;

        /**
         * 13 entries, with index 0 = "Close" and index 12 = "F1.8".
         */
        private String[] mIris_array = {"Close","F11.0","F9.6","F8.0","F6.8","F5.6","F4.8","F4.0", "F3.4", "F2.8", "F2.4", "F2.0", "F1.8"};
        private int mIris_index = -1;

        private String[] mDrc_array = null;
        private int mDrc_index = -1;

        private String[] mWBMode_array = null;
        private int mWBMode_index = -1;

        private String[] mRedGain_array = null;
        private int mRedGain_index = -1;

        private String[] mBlueGain_array = null;
        private int mBlueGain_index = -1;

        private String[] mRedTuning_array = null;
        private int mRedTuning_index = -1;

        private String[] mBlueTuning_array = null;
        private int mBlueTuning_index = -1;

        /**
         * 15 entries in 10% steps from 60% to 200%, so index 4 is "100%".
         */
        private String[] mSaturation_array = {"60%", "70%", "80%", "90%", "100%", "110%", "120%", "130%", "140%", "150%", "160%", "170%", "180%", "190%", "200%"};
        private int mSaturation_index = -1;

        private String[] mHue_array = null;
        private int mHue_index = -1;

        private String[] mAwbSens_array = null;
        private int mAwbSens_index = -1;

        private String[] mLuminance_array = null;
        private int mLuminance_index = -1;

        private String[] mContrast_array = null;
        private int mContrast_index = -1;

        private String[] mSharpness_array = null;
        private int mSharpness_index = -1;

        private String[] mGamma_array = null;
        private int mGamma_index = -1;

        private String[] mDci_array = null;
        private int mDci_index = -1;

        private String[] mBWMode_array = null;
        private int mBWMode_index = -1;

        private String[] mFlipHorizontal_array = null;
        private int mFlipHorizontal_index = -1;

        private String[] mFlipVertical_array = null;
        private int mFlipVertical_index = -1;

        private int mLdc_index = -1;

        private String[] mNR2D_array = null;
        private int mNR2D_index = -1;

        private String[] mNR3D_array = null;
        private int mNR3D_index = -1;

        private String[] mHotPixel_array = null;
        private int mHotPixel_index = -1;

        private String[] mStyle_array = null;
        private int mStyle_index = -1;
    }

}
