package com.norretec.camera.gui;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.mingri.uvc.Uvc;
import com.norretec.camera.R;

/**
 * Fragment that holds the camera handles; every ISP read and write in the popup goes through
 * element 1 of mCameras.
 */
public class PreviewFragment extends Fragment {

    private Uvc mCameras[];


    /**
     * Each ISP setting is a pair: a table of display labels and a current index into it. The index
     * picks the shown label and, for most settings, is also the value sent to the camera. Indices
     * stay -1 until initParameters runs.
     */
    private class ISPPopupWindow {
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
         * 17 fixed shutter labels; the default index 5 shows "1/100".
         */
        private String[] mShutter_array = {"1/25", "1/30", "1/50", "1/60", "1/90", "1/100", "1/120", "1/180", "1/250", "1/350", "1/500", "1/1000", "1/2000", "1/3000", "1/4000", "1/6000", "1/10000",};
        private int mShutter_index = -1;
        /**
         * 13 fixed iris labels, from "Close" at index 0 to "F1.8" at index 12, which is the
         * default.
         */
        private String[] mIris_array = {"Close", "F11.0", "F9.6", "F8.0", "F6.8", "F5.6", "F4.8", "F4.0", "F3.4", "F2.8", "F2.4", "F2.0", "F1.8",};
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
         * 15 labels in 10% steps; index 4 is "100%", the default.
         */
        private String[] mSaturation_array = {"60%", "70%", "80%", "90%", "100%", "110%", "120%", "130%", "140%", "150%", "160%", "170%", "180%", "190%", "200%",};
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

        private TextView mExposureModeTx;

        private TextView mBrightTitle;

        private ImageView mBright_Btn_l;
        private ImageView mBright_Btn_r;

        private TextView mBrightTx;

        private TextView mExpCompModeTitle;

        private ImageView mExpCompMode_Btn_l;
        private ImageView mExpCompMode_Btn_r;

        private TextView mExpCompModeTx;

        private TextView mExpCompTitle;

        private ImageView mExpComp_Btn_l;
        private ImageView mExpComp_Btn_r;

        private TextView mExpCompTx;

        private TextView mBlcTitle;

        private ImageView mBlc_Btn_l;
        private ImageView mBlc_Btn_r;

        private TextView mBlcTx;

        private TextView mFlickerTitle;
        private TextView mFlickerTx;
        private ImageView mFlicker_Btn_r;

        private TextView mGLimiteTitle;

        private TextView mGLimiteTx;

        private TextView mShutterTitle;

        private ImageView mShutter_Btn_l;
        private ImageView mShutter_Btn_r;

        private TextView mShutterTx;

        private TextView mIrisTitle;

        private ImageView mIris_Btn_l;
        private ImageView mIris_Btn_r;

        private TextView mIrisTx;

        private TextView mDrcTx;
        private TextView mWBModeTx;

        private TextView mRedGainTx;

        private TextView mBlueGainTx;

        private TextView mRedTuningTx;

        private TextView mBlueTuningTx;

        private TextView mSaturationTx;
        private TextView mHueTx;

        private TextView mAwbSensTx;

        private TextView mLuminanceTx;
        private TextView mContrastTx;
        private TextView mSharpnessTx;
        private TextView mGammaTx;
        private TextView mDciTx;
        private TextView mBWModeTx;

        private TextView mFlipHorizontalTx;
        private TextView mFlipVerticalTx;
        private TextView mLdcTx;

        private TextView mNR2DTx;

        private TextView mNR3DTx;

        private TextView mHotPixelTx;
        private TextView mStyleTx;

        /**
         * Builds every label table. It must run before initParameters, which indexes into all of
         * them. Tables loaded from resources take their length from the resource, so default
         * indices must stay within those lengths.
         */
        private void init() {
            mExposureMode_array = getResources().getStringArray(R.array.exposure_mode);

            // Brightness labels "0" to "22".
            mBright_array = new String[23];
            // exposure compensation 15 values, normal index is 7
            // -7 ~ 7
            mExpComp_array = new String[15];

            mHue_array = new String[15];
            mLuminance_array = new String[15];
            mContrast_array = new String[15];

            // 16 labels, "0" to "15".
            mGLimit_array = new String[16];
            mSharpness_array = new String[16];

            // 9 labels each: index 0 is "Close" and 1 to 8 are numbers, except that 2D NR shows
            // "Auto" at 8.
            mDrc_array = new String[9];
            mDci_array = new String[9];
            mNR2D_array = new String[9];
            mNR3D_array = new String[9];
            // 6 labels: "Close", then "1" to "5".
            mHotPixel_array = new String[6];

            // 21 labels shifted by 10, so index 10 shows "0".
            mRedTuning_array = new String[21];
            mBlueTuning_array = new String[21];
            // 0 ~ 255
            mRedGain_array = new String[256];
            // 256 labels "0" to "255", one for each byte value.
            mBlueGain_array = new String[256];
            // One pass fills every numeric table, bounded by the largest (256). Each guard below
            // must match its table's length, or the write throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < 256; i++) {
                String temp = String.valueOf(i);
                if (i < 23) {
                    mBright_array[i] = temp;
                }

                if (i < 15) {
                    // The label is the index minus 7: index 0 shows "-7", 7 shows "0" and 14 shows
                    // "7". saveExpComp sends the index, not the label.
                    mExpComp_array[i] = String.valueOf(i - 7);
                    mHue_array[i] = temp;
                    mLuminance_array[i] = temp;
                    mContrast_array[i] = temp;
                }
                if (i < 16) {
                    mGLimit_array[i] = temp;
                    mSharpness_array[i] = temp;
                }
                // Slot 0 of these tables reads "Close" rather than "0".
                if (i == 0) {
                    mDrc_array[0] = "Close";
                    mDci_array[0] = "Close";
                    mNR2D_array[0] = "Close";
                    mNR3D_array[0] = "Close";
                    mHotPixel_array[0] = "Close";
                } else if (i < 9) {
                    mDrc_array[i] = temp;
                    mDci_array[i] = temp;
                    // The last 2D NR slot is labelled "Auto" instead of "8".
                    if (i == 8) {
                        mNR2D_array[i] = "Auto";
                    } else {
                        mNR2D_array[i] = temp;
                    }
                    mNR3D_array[i] = temp;
                    // Keeps writes inside the 6-entry hot pixel table while i runs to 8.
                    if (i < 6) {
                        mHotPixel_array[i] = temp;
                    }
                }
                mRedGain_array[i] = temp;
                mBlueGain_array[i] = temp;

                if (i < 21) {
                    // i = 0 gives "-10" and i = 20 gives "10".
                    mRedTuning_array[i] = String.valueOf((i - 10));
                    mBlueTuning_array[i] = String.valueOf((i - 10));
                }
            }

            // Several settings share the open_close labels. Code below treats index 1 as open for
            // exposure compensation mode; the save methods map indices to device codes themselves.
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

        /**
         * Reads the ISP block from camera 1 only to log its size; nothing from it is applied.
         * Fixed defaults are then loaded and shown. This needs init() done and all TextViews bound
         * first.
         */
        private void initParameters() {
            // read all cam parameters
            try {
                // An exception here is printed and swallowed so the defaults below still load.
                byte[] buf = mCameras[1].getISP();
                // A null buffer is skipped without logging.
                if (buf != null)
                    Log.d("MRCamera/PrevieFrag", "buf size " + buf.length);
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

            // Gain indices into the 0 to 255 tables; the label equals the index.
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

            // Every index must lie inside its table. For resource tables this sets minimum
            // lengths: flicker needs at least 2 entries and awb_sens at least 3.
            mExposureModeTx.setText(mExposureMode_array[mExposureMode_index]);
            mBrightTx.setText(mBright_array[mBright_index]);
            mExpCompModeTx.setText(mExpCompMode_array[mExpCompMode_index]);
            mExpCompTx.setText(mExpComp_array[mExpComp_index]);
            mBlcTx.setText(mBlc_array[mBlc_index]);
            mFlickerTx.setText(mFlicker_array[mFlicker_index]);
            mGLimiteTx.setText(mGLimit_array[mGLimit_index]);
            mShutterTx.setText(mShutter_array[mShutter_index]);
            mIrisTx.setText(mIris_array[mIris_index]);
            mDrcTx.setText(mDrc_array[mDrc_index]);
            mWBModeTx.setText(mWBMode_array[mWBMode_index]);
            mRedGainTx.setText(mRedGain_array[mRedGain_index]);
            mBlueGainTx.setText(mBlueGain_array[mBlueGain_index]);
            mRedTuningTx.setText(mRedTuning_array[mRedTuning_index]);
            mBlueTuningTx.setText(mBlueTuning_array[mBlueTuning_index]);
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
            mLdcTx.setText(mDci_array[mLdc_index]);
            mNR2DTx.setText(mNR2D_array[mNR2D_index]);
            mNR3DTx.setText(mNR3D_array[mNR3D_index]);
            mHotPixelTx.setText(mHotPixel_array[mHotPixel_index]);
            mStyleTx.setText(mStyle_array[mStyle_index]);

            // Refreshes visibility for the settings whose value decides which other rows appear.
            changeExposureMode();
            changeExpCompMode();
            changeWBMode();
        }


        /**
         * White balance index 5 shows the raw red and blue gains. Index 0 shows the tunings and
         * AWB sensitivity. Any other index hides all five rows. This depends on the order of the
         * wb_mode resource.
         */
        private void changeWBMode() {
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
                showBlueGain(View.GONE);
                showRedTuning(View.VISIBLE);
                showBlueTuning(View.VISIBLE);
                showAwbSensitivity(View.VISIBLE);
            } else {
                // other mode

                showRedGain(View.GONE);
                showBlueGain(View.GONE);
                showRedTuning(View.GONE);
                showBlueTuning(View.GONE);
                showAwbSensitivity(View.GONE);
            }
        }

        /**
         * Exposure compensation rows appear only when the mode index is 1.
         */
        private void changeExpCompMode() {
            if (mExpCompMode_index == 1) {
                // exposure compensation mode is open
                showExpComp(View.VISIBLE);
            } else {
                // close
                showExpComp(View.GONE);
            }
        }

        /**
         * Index 0 to 4 means auto, manual, shutter priority, iris priority and brightness
         * priority, the same order saveExposureMode uses. An index outside 0 to 4 leaves
         * visibility unchanged. The brightness row appears only in mode 4.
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

                // In auto mode the compensation row also follows the compensation mode.
                changeExpCompMode();

            } else if (mExposureMode_index == 1) {
                // manual

                // shutter show
                showShutter(View.VISIBLE);

                // iris show
                showIris(View.VISIBLE);

                // exposure compensation mode hide
                showExpCompMode(View.GONE);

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
         * Title, both arrow buttons and value text are toggled together, so a row is either fully
         * shown or fully gone. GONE also frees the row's layout space.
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
            mGLimiteTitle.setVisibility(visibility);
            mGLimit_Btn_l.setVisibility(visibility);
            mGLimit_Btn_r.setVisibility(visibility);
            mGLimiteTx.setVisibility(visibility);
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
         * Maps the UI index to the camera's exposure code: 0→0, 1→3, 2→10, 3→11, and any other
         * index →13.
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
            // A non-zero return means failure and shows a toast; the stored index is not rolled
            // back. Toast needs a context, so this must run while the fragment is attached.
            int ret = mCameras[1].setExposureMode(exposureMode);
            if (ret != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        private void saveBright() {
        }

        private void saveExpCompMode() {
        }

        private void saveExpComp() {
            // call mCamera.setExpComp(int params)
            int res = mCameras[1].setExpComp(mExpComp_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        private void saveBlc() {
            // call camera.setBacklight(byte)
            byte light_mode;
            // Index 1 maps to code 2; any other index maps to 3.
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

        private void saveFlicker() {
            // call mCameras.setAntiflicker(int);
            int res = mCameras[1].setAntiflicker(mFlicker_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        private void saveGLimit() {
            // call setGainLimit(int);
            int res = mCameras[1].setGainLimit(mGLimit_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        private void saveShutter() {
        }

        private void saveIris() {
        }

        private void saveDrc() {
            // set drc dynamic range compression
            int res = mCameras[1].setDRC(mDrc_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        private void saveWBMode() {
            // call mCamera.setWhiteBalanceMode(int)
            int res = mCameras[1].setWhiteBalanceMode(mWBMode_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        private void saveRedGain() {
        }

        private void saveBlueGain() {
        }

        private void saveRedTuning() {
            // call setRedGainTuning(int)
            int res = mCameras[1].setRedGainTuning(mRedTuning_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        private void saveBlueTuning() {
            // call setBlueGainTuning(int)
            int res = mCameras[1].setBlueGainTuning(mBlueTuning_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        private void saveSaturation() {
            // call setSaturation(int)
            int res = mCameras[1].setSaturation(mSaturation_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        private void saveHue() {
            // call setHue(int)
            int res = mCameras[1].setHue(mHue_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        private void saveAwbSens() {
            // set auto white balance sensitivity
            // call setAwbSens(int)
            int res = mCameras[1].setAwbSens(mAwbSens_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        private void saveLuminance() {
            // call setLuminance(int)
            int res = mCameras[1].setLuminance(mLuminance_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        private void saveContrast() {
            // call setContrast(int)
            int res = mCameras[1].setContrast(mContrast_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        private void saveSharpness() {
            // call setSharpness(int)
            int res = mCameras[1].setSharpness(mSharpness_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        private void saveGamma() {
            // call setGamma(int)
            int res = mCameras[1].setGamma(mGamma_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        private void saveDci() {
            // call setDCI(int)
            int res = mCameras[1].setDCI(mDci_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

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
            // Index 0 sends 0; any other index sends 4.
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
            // Index 0 sends 3, which the comment above calls the default; any other index sends 2.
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
            if (mFlipVertical_index == 0)
                flipmode = 3;
            else
                flipmode = 2;
            int res = mCameras[1].setFlipVertical(flipmode);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        private void save2DNR() {
            // call set2DNR(int)
            int res = mCameras[1].set2DNR(mNR2D_index);
            if (res != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }
    }
}
