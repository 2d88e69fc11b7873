package com.norretec.camera.gui;

import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.mingri.uvc.Uvc;
import com.norretec.camera.R;
import com.norretec.camera.gui.preview.EncodeStream;
import java.util.List;

/**
 * Encoders are indexed as mEncodeStreams[cameraID][streamType]. Every save method in the popup
 * reads this with mCameraID and mStreamType_index.
 */
public class PreviewFragment extends Fragment {
    private EncodeStream[][] mEncodeStreams;

    /**
     * Holds one popup's state. Each setting has a String array that is shown as text, a current
     * index into it, and a left and right arrow button that step the index by one.
     */
    private class SettingPopupWindow {
        /**
         * Every index starts at -1 and every array starts as null, meaning not loaded yet. Both
         * must be set before enableButton or onClickRefreshText runs, or the array access fails.
         */
        private int mStreamType_index = -1;
        private String[] mCodec_array = null;
        private int mCodec_index = -1;
        private String[] mProfile_array = null;
        /**
         * The byte indices are cast from array.length-1, so their arrays must stay within 127
         * entries for the cast to keep the value.
         */
        private byte mProfile_index = -1;
        private String[] mFrameRateMode_array = null;
        private byte mFrameRateMode_index = -1;

        private String[] mRCMode_array = null;
        private byte mRCMode_index = -1;

        private String[] mMinQP_array = null;
        private byte mMinQP_index = -1;
        private String[] mMaxQP_array = null;
        private byte mMaxQP_index = -1;

        private String[] mResolution_array = null;
        private int mResolution_index = -1;

        private String[] mIFrame_array = null;
        private int mIFrame_index = -1;

        private String[] mBitRate_array = null;
        private int mBitRate_index = -1;

        private String[] mFrameRate_array = null;
        private byte mFrameRate_index = -1;

        private int mCameraID;
        private Type mType;
        private TextView mCodecTx;
        private ImageView mCodec_Btn_l;
        private ImageView mCodec_Btn_r;
        private TextView mProfileTx;
        private ImageView mProfile_Btn_l;
        private ImageView mProfile_Btn_r;
        private TextView mFrameRateModeTx;
        private ImageView mFrameRateMode_Btn_l;
        private ImageView mFrameRateMode_Btn_r;
        private TextView mRCModeTx;
        private ImageView mRCMode_Btn_l;
        private ImageView mRCMode_Btn_r;
        private TextView mMinQPTx;
        private ImageView mMinQP_Btn_l;
        private ImageView mMinQP_Btn_r;
        private TextView mMaxQPTx;
        private ImageView mMaxQP_Btn_l;
        private ImageView mMaxQP_Btn_r;
        private TextView mResolutionTx;
        private ImageView mResolution_Btn_l;
        private ImageView mResolution_Btn_r;
        private RegionNumberEditText mIFrameTx;
        private ImageView mIFrame_Btn_l;
        private ImageView mIFrame_Btn_r;
        private RegionNumberEditText mBitRateTx;
        private ImageView mBitRate_Btn_l;
        private ImageView mBitRate_Btn_r;
        private TextView mFrameRateTx;
        private ImageView mFrameRate_Btn_l;
        private ImageView mFrameRate_Btn_r;

        /**
         * Lined up with mResolution_array: saveVideoSize picks the size at the same index the text
         * was shown from, so both lists need the same length and order.
         */
        List<Uvc.Size> mVideoSizes;

        /**
         * Sets the initial arrow state from the current indices. It only ever disables buttons, so
         * the arrows must already be enabled when this is called. The IFrame and bit-rate arrows
         * are not touched here.
         */
        private void enableButton() {
            // Codec tests the right end first; the other settings test the left end first. Each
            // pair disables at most one arrow.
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
         * Steps the setting named by mType one entry left or right and keeps the arrows in sync.
         * Reaching an end disables that arrow, and moving away from it re-enables the opposite
         * one. STREAM_TYPE has no case here, so it changes nothing.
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
                    // Called after the codec text is updated, so it sees the new mCodec_index.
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
                    // Called after the RC mode changes, so it sees the new mRCMode_index.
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
                    // The new text is set first. checkMinQP may then overwrite it if the pair
                    // became invalid.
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
                    // The new text is set first. checkMaxQP may then overwrite it if the pair
                    // became invalid.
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
                            mBitRate_index = (byte) (mBitRate_array.length-1);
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
                            mIFrame_index = (byte) (mIFrame_array.length-1);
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
         * Keeps the MinQP index strictly below the MaxQP index. If MaxQP is at 10 and MinQP is
         * stepped to 10, MinQP goes back to 9. Only the index and text change; the arrow states
         * are left as they are.
         */
        private void checkMinQP() {
            if (mMinQP_index >= mMaxQP_index) {
                mMinQP_index = (byte) (mMaxQP_index-1);
                mMinQPTx.setText(mMinQP_array[mMinQP_index]);
                Toast.makeText(getContext(),"MinQP < MaxQP",Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Mirror of checkMinQP: keeps the MaxQP index strictly above the MinQP index. If MinQP is
         * at 10 and MaxQP is stepped down to 10, MaxQP goes back to 11.
         */
        private void checkMaxQP() {
            if (mMaxQP_index <= mMinQP_index) {
                mMaxQP_index = (byte) (mMinQP_index+1);
                mMaxQPTx.setText(mMaxQP_array[mMaxQP_index]);
                Toast.makeText(getContext(),"MaxQP > MinQP",Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Sends the chosen codec to the current stream. Only a zero result counts as success.
         */
        private void saveCodecSet() {
            // encode type codes passed to the stream: 7 for the second codec entry, 5 otherwise
            byte codoc_type;
            if (mCodec_index==1) {
                codoc_type = 7;
            }
            else
                codoc_type= 5;

            if (mEncodeStreams[mCameraID][mStreamType_index].setEncodeType(codoc_type) != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
            else {
                // The preview is restarted only on success, with the current frame-rate-mode
                // index. A failed set leaves the running preview as it was.
                rePreview(mCameraID,mStreamType_index,mFrameRateMode_index);
            }
        }

        /**
         * Reads the typed bit rate. The index is offset by 32 from the value, so index 0 is 32 and
         * a typed 512 stores index 480.
         */
        private void saveBitrate() {
            String bitrate = mBitRateTx.getText().toString();
            if (bitrate.isEmpty()==true) {
                // An empty field restores the last accepted value from the index, e.g. index 480
                // shows 512 again. Nothing is sent.
                mBitRateTx.setText(String.valueOf(mBitRate_index+32));
                Toast.makeText(getContext(), getString(R.string.bit_rate) + " " + getString(R.string.not_empty), Toast.LENGTH_LONG).show();
            }
            else {
                int value = Integer.parseInt(bitrate);
                // The accepted range is 32 to 10240 inclusive. Values outside it restore the
                // previous text and are not sent.
                if (value < 32 || value > 10240) {
                    mBitRateTx.setText(String.valueOf(mBitRate_index+32));
                    Toast.makeText(getContext(), getString(R.string.bit_rate) + " 32 - 10240", Toast.LENGTH_LONG).show();
                }
                else {
                    // The index is updated before the set call, so it keeps the new value even if
                    // the stream reports failure.
                    mBitRate_index = value-32;
                    if (mEncodeStreams[mCameraID][mStreamType_index].setBitRate(value) != 0) {
                        Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        /**
         * Reads the typed I-frame interval. Unlike bit rate, the index here is the value itself,
         * with no offset.
         */
        private void saveIFrame() {
            String iframe = mIFrameTx.getText().toString();
            if (iframe.isEmpty()==true) {
                // An empty field restores the last accepted interval. Nothing is sent.
                mIFrameTx.setText(String.valueOf(mIFrame_index));
                Toast.makeText(getContext(), getString(R.string.iframe_interval) + " " + getString(R.string.not_empty), Toast.LENGTH_LONG).show();
            }
            else {
                int value = Integer.parseInt(iframe);
                // The accepted range is 0 to 65535 inclusive, the range of an unsigned 16-bit
                // value.
                if (value < 0 || value > 65535) {
                    mIFrameTx.setText(String.valueOf(mIFrame_index));
                    Toast.makeText(getContext(), getString(R.string.iframe_interval) + " 0 - 65535", Toast.LENGTH_LONG).show();
                }
                else {
                    // Stored before the set call, so it remains even if the stream reports
                    // failure.
                    mIFrame_index = value;
                    if (mEncodeStreams[mCameraID][mStreamType_index].setIDR(mIFrame_index) != 0) {
                        Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        /**
         * The index itself is sent as the profile value. The stream's nonzero result means
         * failure, and a toast is shown.
         */
        private void saveProfile() {
            if (mEncodeStreams[mCameraID][mStreamType_index].setProfile(mProfile_index) != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * The index itself is sent as the mode value.
         */
        private void saveFrameRateMode() {
            if (mEncodeStreams[mCameraID][mStreamType_index].setFrameRateMode(mFrameRateMode_index) != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * The index itself is sent as the RC mode value.
         */
        private void saveRCMode() {
            if (mEncodeStreams[mCameraID][mStreamType_index].setRCMode(mRCMode_index) != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * The QP index is sent as is. checkMinQP/checkMaxQP must already have kept MinQP below
         * MaxQP.
         */
        private void saveMinQP() {
            if (mEncodeStreams[mCameraID][mStreamType_index].setMinQP(mMinQP_index) != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        private void saveMaxQP() {
            if (mEncodeStreams[mCameraID][mStreamType_index].setMaxQP(mMaxQP_index) != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Sends the Uvc.Size at the resolution index, not the displayed string.
         */
        private void saveVideoSize() {
            if (mEncodeStreams[mCameraID][mStreamType_index].setVideoSize(mVideoSizes.get(mResolution_index)) != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * The frame rate sent is index+1, so index 0 sends 1 and index 29 sends 30.
         */
        private void saveFrameRate() {
            if (mEncodeStreams[mCameraID][mStreamType_index].setFrameRate((byte) (mFrameRate_index+1)) != 0) {
                Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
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
     * Worker thread for one camera. It calls processCbFrame repeatedly until setStop(true) is
     * called.
     */
    private class DecodeFrame extends Thread {
        private boolean bSTOP;
        private int mCameraID;

        public DecodeFrame(int cameraID) {
            mCameraID = cameraID;
        }

        /**
         * Takes effect at the next loop check. The current processCbFrame call finishes first.
         */
        public void setStop(boolean bSTOP) {
            this.bSTOP = bSTOP;
        }

        @Override
        public void run() {
            while (!bSTOP) {
                // Passes null as the first argument on every call, with this thread's camera ID.
                processCbFrame(null,mCameraID);
            }
        }
    }
}
