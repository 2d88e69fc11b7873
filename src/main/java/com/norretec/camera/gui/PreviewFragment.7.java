package com.norretec.camera.gui;

import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.mingri.uvc.Uvc;
import com.norretec.camera.R;

public class PreviewFragment extends Fragment {

    /**
     * The save methods below always use the entry at index 1.
     */
    private Uvc[] mCameras;

    /**
     * Holds, for each adjustable image setting, a list of labels, the current position in that
     * list, and the text and arrow views that show and step it.
     */
    private class ISPPopupWindow {
        /**
         * Selects which setting onClickRefreshText steps. It must be set before an arrow press is
         * handled.
         */
        private Parameter mType;
        /**
         * Arrays initialised to null have no built-in values. They must be filled before their
         * setting is stepped, or reading their length throws.
         */
        private String[] mExposureMode_array = null;
        /**
         * -1 means no position has been chosen yet. A first plus press moves it to 0, but a minus
         * press needs a position of 0 or more.
         */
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
         * Shutter choices, from longest to shortest exposure. Index 0 is "1/25" (40 ms), index 16
         * is "1/10000" (0.1 ms), and there are 17 entries, so the valid index range is 0..16. A
         * plus press moves to a faster shutter.
         */
        private String[] mShutter_array = new String[]{"1/25", "1/30", "1/50", "1/60",
                "1/90", "1/100", "1/120", "1/180",
                "1/250", "1/350", "1/500", "1/1000",
                "1/2000", "1/3000", "1/4000", "1/6000",
                "1/10000"};
        private int mShutter_index = -1;
        /**
         * Iris choices: index 0 is "Close", then f-numbers from F11.0 down to F1.8, which is a
         * wider opening. There are 13 entries, so indexes run 0..12, and plus opens the aperture
         * further.
         */
        private String[] mIris_array = new String[]{"Close", "F11.0", "F9.6", "F8.0",
                "F6.8", "F5.6", "F4.8", "F4.0",
                "F3.4", "F2.8", "F2.4", "F2.0",
                "F1.8"};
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
         * Saturation in 10% steps. The label at index i is 60 + 10*i percent: index 4 is "100%"
         * and the last index, 14, is "200%". That gives 15 entries.
         */
        private String[] mSaturation_array = new String[]{"60%", "70%", "80%", "90%", "100%",
                "110%", "120%", "130%", "140%", "150%",
                "160%", "170%", "180%", "190%", "200%"};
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
        private ImageView mExposureMode_Btn_l, mExposureMode_Btn_r;
        private TextView mBrightTx;
        private ImageView mBright_Btn_r, mBright_Btn_l;
        private TextView mExpCompModeTx;
        private TextView mExpCompTx;
        private ImageView mExpComp_Btn_r, mExpComp_Btn_l;
        private TextView mBlcTx;
        private ImageView mBlc_Btn_r, mBlc_Btn_l;
        private TextView mFlickerTx;
        private ImageView mFlicker_Btn_r, mFlicker_Btn_l;
        private TextView mGLimiteTx;
        private ImageView mGLimit_Btn_r, mGLimit_Btn_l;
        private TextView mShutterTx;
        private ImageView mShutter_Btn_r, mShutter_Btn_l;
        private TextView mIrisTx;
        private ImageView mIris_Btn_r, mIris_Btn_l;
        private TextView mDrcTx;
        private ImageView mDrc_Btn_r, mDrc_Btn_l;
        private TextView mWBModeTx;
        private ImageView mWBMode_Btn_r, mWBMode_Btn_l;
        private TextView mRedGainTx;
        private ImageView mRedGain_Btn_r, mRedGain_Btn_l;
        private TextView mBlueGainTx;
        private ImageView mBlueGain_Btn_r, mBlueGain_Btn_l;
        private TextView mRedTuningTx;
        private ImageView mRedTuning_Btn_r, mRedTuning_Btn_l;
        private TextView mBlueTuningTx;
        private ImageView mBlueTuning_Btn_r, mBlueTuning_Btn_l;
        private TextView mSaturationTx;
        private ImageView mSaturation_Btn_r, mSaturation_Btn_l;

        private void save3DNR() {
            // Always talks to the second camera (index 1), so mCameras needs at least two entries.
            // The list position mNR3D_index itself is passed as the setting, not the label text,
            // so reordering mNR3D_array changes the value sent. Any nonzero return counts as
            // failure.
            if (mCameras[1].set3DNR(mNR3D_index) != 0) {
                // On failure only a toast is shown and mNR3D_index keeps the requested position,
                // so the label can show a value the camera did not accept. Toast needs a context,
                // and getContext() is null while the fragment is not attached.
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        private void saveHotPixel() {
            // Same contract as save3DNR: it writes to mCameras[1] and passes the list position
            // mHotPixel_index as the value. Any nonzero result is a failure.
            if (mCameras[1].setHotPixel(mHotPixel_index) != 0) {
                // mHotPixel_index is not rolled back here either, so the label stays on the value
                // that was requested.
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        private void saveStyle() {
            // Same contract as save3DNR: it writes to mCameras[1] and passes mStyle_index as the
            // value. Any nonzero result is a failure.
            if (mCameras[1].setStyle(mStyle_index) != 0) {
                // mStyle_index is not rolled back, so the label stays on the value that was
                // requested.
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        // Steps the current parameter's value up or down, updates the arrow buttons and the label.
        private void onClickRefreshText(boolean plus) {
            // mType picks which parameter one arrow press acts on. There is no default branch, so
            // a type with no case is ignored, and a null mType throws NullPointerException from
            // the enum switch. Each case keeps its index in 0..length-1. The left arrow is
            // disabled at 0 and the right arrow at the last position, so a press never tries to
            // move past either end.
            switch (mType) {
                case EXPOSURE_MODE:
                    if (plus) {
                        // Reading .length means the matching array must be filled before the first
                        // press. A null array throws NullPointerException here. From the initial
                        // -1, a plus press lands on 0, the first entry.
                        if (mExposureMode_index < mExposureMode_array.length - 1) {
                            mExposureMode_index++;
                            // Stepping up leaves the lowest value, so the left arrow must work
                            // again. The isEnabled check skips a redundant setEnabled call.
                            if (!mExposureMode_Btn_l.isEnabled())
                                mExposureMode_Btn_l.setEnabled(true);
                            // Reaching the last entry turns off the right arrow, so the else
                            // branch below is only reached if the index was already at or past the
                            // end.
                            if (mExposureMode_index == mExposureMode_array.length - 1) {
                                mExposureMode_Btn_r.setEnabled(false);
                            }
                        } else {
                            // Pulls an out-of-range index back to the last entry, for example
                            // after the array was replaced by a shorter one. This keeps the array
                            // lookup for the label in bounds.
                            mExposureMode_index = mExposureMode_array.length - 1;
                            mExposureMode_Btn_r.setEnabled(false);
                        }
                    } else {
                        // A minus press at 0 stays at 0 and only makes sure the left arrow is off.
                        // The minus path expects the index to be 0 or more. From -1 it would step
                        // to -2, and the label lookup would throw ArrayIndexOutOfBoundsException.
                        if (mExposureMode_index == 0) {
                            mExposureMode_index = 0;
                            mExposureMode_Btn_l.setEnabled(false);
                        } else {
                            // Stepping down leaves the top value, so the right arrow is re-enabled
                            // below.
                            mExposureMode_index--;
                            if (!mExposureMode_Btn_r.isEnabled())
                                mExposureMode_Btn_r.setEnabled(true);
                            if (mExposureMode_index == 0) {
                                mExposureMode_Btn_l.setEnabled(false);
                            }
                        }
                    }
                    // The label always shows the entry at the new index, so label and index stay
                    // in step after every press.
                    mExposureModeTx.setText(mExposureMode_array[mExposureMode_index]);
                    // The exposure mode case calls a follow-up method after the label is set. Most
                    // other cases here only update index, arrows and label, and send nothing to
                    // the camera.
                    changeExposureMode();
                    break;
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
                    // Brightness only updates index, arrows and label here. No camera call is made
                    // in this method.
                    break;
                case EXPCOMPMODE:
                    if (plus) {
                        if (mExpCompMode_index < mExpCompMode_array.length - 1) {
                            mExpCompMode_index++;
                            if (!mExposureMode_Btn_l.isEnabled())
                                mExposureMode_Btn_l.setEnabled(true);
                            if (mExpCompMode_index == mExpCompMode_array.length - 1) {
                                mExposureMode_Btn_r.setEnabled(false);
                            }
                        } else {
                            mExpCompMode_index = mExpCompMode_array.length - 1;
                            mExposureMode_Btn_r.setEnabled(false);
                        }
                    } else {
                        if (mExpCompMode_index == 0) {
                            mExpCompMode_index = 0;
                            mExposureMode_Btn_l.setEnabled(false);
                        } else {
                            mExpCompMode_index--;
                            if (!mExposureMode_Btn_r.isEnabled())
                                mExposureMode_Btn_r.setEnabled(true);
                            if (mExpCompMode_index == 0) {
                                mExposureMode_Btn_l.setEnabled(false);
                            }
                        }
                    }
                    mExpCompModeTx.setText(mExpCompMode_array[mExpCompMode_index]);
                    // The compensation mode case runs changeExpCompMode() after its label is set,
                    // like the other mode cases.
                    changeExpCompMode();
                    break;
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
                    // Exposure compensation only updates index, arrows and label here.
                    break;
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
                    mGLimiteTx.setText(mGLimit_array[mGLimit_index]);
                    break;
                // Uses the fixed 17-entry mShutter_array. The right arrow is disabled at index 16
                // ("1/10000") and the left at index 0 ("1/25").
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
                // Uses the fixed 13-entry mIris_array. The left arrow stops at "Close" (index 0)
                // and the right arrow at "F1.8" (index 12).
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
                    // The white balance mode case runs changeWBMode() after its label is set. The
                    // gain and tuning cases that follow do not call anything beyond updating their
                    // own label.
                    changeWBMode();
                    break;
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
                // Uses the fixed 15-entry mSaturation_array. From index 4 ("100%") a plus press
                // gives index 5 ("110%").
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
                    mLdcTx.setText(mDci_array[mLdc_index]);
                    break;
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
                    // Like the other tuning cases, 2D noise reduction only updates index, arrows
                    // and label here.
                    mNR2DTx.setText(mNR2D_array[mNR2D_index]);
                    break;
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
                    // This only updates the label. save3DNR is the method that sends mNR3D_index
                    // to the camera.
                    mNR3DTx.setText(mNR3D_array[mNR3D_index]);
                    break;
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
                    // This only updates the label. saveHotPixel sends mHotPixel_index to the
                    // camera.
                    mHotPixelTx.setText(mHotPixel_array[mHotPixel_index]);
                    break;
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
                    // This only updates the label. saveStyle sends mStyle_index to the camera.
                    mStyleTx.setText(mStyle_array[mStyle_index]);
                    break;
            }
        }
    }

}
