package com.norretec.camera.gui;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.mingri.uvc.Uvc;
import com.norretec.camera.R;
import com.norretec.camera.gui.preview.EncodeStream;
import java.util.ArrayList;
import java.util.List;

public class PreviewFragment extends Fragment {

    /**
     * Names the setting row that an arrow click acts on.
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
     * Indexed as [camera id][stream type], the same pair held by mCameraID and mStreamType_index.
     */
    private EncodeStream[][] mEncodeStreams;

    /**
     * Indexed by camera id, matching the first index of mEncodeStreams.
     */
    private Uvc[] mCameras;

    private class ISPPopupWindow {
        private List<String> mTitleList = new ArrayList<String>();
        private List<View> mViewList = new ArrayList<View>();

        /**
         * Pages are fixed views taken from the given list. Each one is added to the container when
         * instantiated and removed when destroyed.
         */
        class MyPagerAdapter extends PagerAdapter {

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
                // instantiateItem returns the page view itself, so identity is the match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mViewList.get(position));
                return mViewList.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(mViewList.get(position));
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles come from the outer mTitleList, not the list given to the constructor, so
                // it needs an entry for every page.
                return mTitleList.get(position);
            }

        }
    }

    private class SettingPopupWindow {

        /**
         * The row addressed by the latest arrow click.
         */
        private Type mType;

        private PopupWindow window;

        private TextView mStreamTypeTx;

        private String[] mStreamType_array = null;
        /**
         * Every row index stays -1 until initData fills it from the stream.
         */
        private int mStreamType_index = -1;

        private TextView mCodecTx;
        private ImageView mCodec_Btn_l;
        private ImageView mCodec_Btn_r;
        private String[] mCodec_array = null;
        private int mCodec_index = -1;

        private TextView mProfieTitle ;
        private TextView mProfileTx;
        private ImageView mProfile_Btn_l;
        private ImageView mProfile_Btn_r;
        private String[] mProfile_array = null;
        private byte mProfile_index = -1;

        private TextView mFrameRateModeTx;
        private ImageView mFrameRateMode_Btn_l;
        private ImageView mFrameRateMode_Btn_r;
        private String[] mFrameRateMode_array = null;
        private byte mFrameRateMode_index = -1;

        private TextView mRCModeTx;
        private ImageView mRCMode_Btn_l;
        private ImageView mRCMode_Btn_r;
        private String[] mRCMode_array = null;
        private byte mRCMode_index = -1;

        private TextView mMinQPTitle;
        private TextView mMinQPTx;
        private ImageView mMinQP_Btn_l;
        private ImageView mMinQP_Btn_r;
        private String[] mMinQP_array = null;
        private byte mMinQP_index = -1;

        private TextView mMaxQPTitle;
        private TextView mMaxQPTx;
        private ImageView mMaxQP_Btn_l;
        private ImageView mMaxQP_Btn_r;
        private String[] mMaxQP_array = null;
        private byte mMaxQP_index = -1;

        /**
         * These are the supported sizes of the selected camera, and mResolution_index points into
         * this list.
         */
        List<Uvc.Size> mVideoSizes;
        private TextView mResolutionTx;
        private ImageView mResolution_Btn_l;
        private ImageView mResolution_Btn_r;
        private String[] mResolution_array = null;
        private int mResolution_index = -1;

        private RegionNumberEditText mIFrameTx;
        private ImageView mIFrame_Btn_l;
        private ImageView mIFrame_Btn_r;
        private String[] mIFrame_array = null;
        private int mIFrame_index = -1;

        private RegionNumberEditText mBitRateTx;
        private ImageView mBitRate_Btn_l;
        private ImageView mBitRate_Btn_r;
        private String[] mBitRate_array = null;
        private int mBitRate_index = -1;

        private TextView mFrameRateTx;
        private ImageView mFrameRate_Btn_l;
        private ImageView mFrameRate_Btn_r;
        private String[] mFrameRate_array = null;
        private byte mFrameRate_index = -1;

        private int mCameraID;

        /**
         * Builds the popup's views and click listeners, loads the value lists, then fills every
         * row from the chosen camera and stream type and shows the popup centred vertically over
         * parent.
         */
        private SettingPopupWindow(View parent, int cameraID, byte streamType) {
            if (window == null) {
                View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.encode_parameter, null);

                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corners_pop));

                // The fixed 400 by 410 size is replaced by WRAP_CONTENT below, so the popup takes
                // the size of its content.
                window = new PopupWindow(view, 400, 400+10);

                mStreamTypeTx = (TextView) view.findViewById(R.id.tv_stream_type);

                mCodecTx = (TextView) view.findViewById(R.id.tv_codec_type);
                mCodec_Btn_l = (ImageView) view.findViewById(R.id.iv_codec_left);
                mCodec_Btn_r = (ImageView) view.findViewById(R.id.iv_codec_right);
                mCodec_Btn_l.setOnClickListener(mPopupClick);
                mCodec_Btn_r.setOnClickListener(mPopupClick);

                mProfieTitle = (TextView) view.findViewById(R.id.tv_profile_title);
                mProfileTx = (TextView) view.findViewById(R.id.tv_profile);
                mProfile_Btn_l = (ImageView) view.findViewById(R.id.iv_profile_left);
                mProfile_Btn_r = (ImageView) view.findViewById(R.id.iv_profile_right);
                mProfile_Btn_l.setOnClickListener(mPopupClick);
                mProfile_Btn_r.setOnClickListener(mPopupClick);

                mFrameRateModeTx = (TextView) view.findViewById(R.id.tv_frame_rate_mode);
                mFrameRateMode_Btn_l = (ImageView) view.findViewById(R.id.iv_frame_rate_mode_left);
                mFrameRateMode_Btn_r = (ImageView) view.findViewById(R.id.iv_frame_rate_mode_right);
                mFrameRateMode_Btn_l.setOnClickListener(mPopupClick);
                mFrameRateMode_Btn_r.setOnClickListener(mPopupClick);

                mRCModeTx = (TextView) view.findViewById(R.id.tv_rc_mode);
                mRCMode_Btn_l = (ImageView) view.findViewById(R.id.iv_rc_mode_left);
                mRCMode_Btn_r = (ImageView) view.findViewById(R.id.iv_rc_mode_right);
                mRCMode_Btn_l.setOnClickListener(mPopupClick);
                mRCMode_Btn_r.setOnClickListener(mPopupClick);

                mMinQPTitle = (TextView) view.findViewById(R.id.tv_min_qp_title);
                mMinQPTx = (TextView) view.findViewById(R.id.tv_min_qp);
                mMinQP_Btn_l = (ImageView) view.findViewById(R.id.iv_min_qp_left);
                mMinQP_Btn_r = (ImageView) view.findViewById(R.id.iv_min_qp_right);
                mMinQP_Btn_l.setOnClickListener(mPopupClick);
                mMinQP_Btn_r.setOnClickListener(mPopupClick);

                mMaxQPTitle = (TextView) view.findViewById(R.id.tv_max_qp_title);
                mMaxQPTx = (TextView) view.findViewById(R.id.tv_max_qp);
                mMaxQP_Btn_l = (ImageView) view.findViewById(R.id.iv_max_qp_left);
                mMaxQP_Btn_r = (ImageView) view.findViewById(R.id.iv_max_qp_right);
                mMaxQP_Btn_l.setOnClickListener(mPopupClick);
                mMaxQP_Btn_r.setOnClickListener(mPopupClick);

                mResolutionTx = (TextView) view.findViewById(R.id.tv_resolution);
                mResolution_Btn_l = (ImageView) view.findViewById(R.id.iv_resolution_left);
                mResolution_Btn_r = (ImageView) view.findViewById(R.id.iv_resolution_right);
                mResolution_Btn_l.setOnClickListener(mPopupClick);
                mResolution_Btn_r.setOnClickListener(mPopupClick);

                mIFrameTx = (RegionNumberEditText) view.findViewById(R.id.ed_iframe);
                mIFrame_Btn_l = (ImageView) view.findViewById(R.id.iv_iframe_left);
                mIFrame_Btn_r = (ImageView) view.findViewById(R.id.iv_iframe_right);
                mIFrame_Btn_l.setOnClickListener(mPopupClick);
                mIFrame_Btn_r.setOnClickListener(mPopupClick);

                mBitRateTx = (RegionNumberEditText) view.findViewById(R.id.ed_bitrate);
                mBitRate_Btn_l = (ImageView) view.findViewById(R.id.iv_bitrate_left);
                mBitRate_Btn_r = (ImageView) view.findViewById(R.id.iv_bitrate_right);
                mBitRate_Btn_l.setOnClickListener(mPopupClick);
                mBitRate_Btn_r.setOnClickListener(mPopupClick);

                mFrameRateTx = (TextView) view.findViewById(R.id.tv_frame_rate);
                mFrameRate_Btn_l = (ImageView) view.findViewById(R.id.iv_frame_rate_left);
                mFrameRate_Btn_r = (ImageView) view.findViewById(R.id.iv_frame_rate_right);
                mFrameRate_Btn_l.setOnClickListener(mPopupClick);
                mFrameRate_Btn_r.setOnClickListener(mPopupClick);

                window.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corners_pop));
                // 设置可以获得焦点
                window.setFocusable(true);
                window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

                // init must run before initData, which indexes the value arrays that init builds.
                init();
            }
            // These are set on every show. initData indexes mEncodeStreams, mCameras and
            // mStreamType_array with these two, so they must be assigned before it runs.
            mCameraID = cameraID;
            mStreamType_index = streamType;
            initData();
            window.update();
            window.showAtLocation(parent, Gravity.CENTER_VERTICAL, 0, 0);
        }

        private void init() {
            mStreamType_array = getResources().getStringArray(R.array.stream_type);
            mCodec_array = getResources().getStringArray(R.array.codec_type);
            mProfile_array = getResources().getStringArray(R.array.profile);
            mFrameRateMode_array = getResources().getStringArray(R.array.frame_rate_mode);
            mRCMode_array = getResources().getStringArray(R.array.rc_mode);

            // The QP lists hold 0 to 51, so a QP index equals its value.
            int size = 52;
            mMinQP_array = new String[size];
            mMaxQP_array = new String[size];
            for (int i = 0; i < size; i++) {
                mMinQP_array[i] = String.valueOf(i);
                mMaxQP_array[i] = String.valueOf(i);
            }

            // The I-frame interval list holds 0 to 65535 and index equals value, matching the
            // bounds checked in the focus listener.
            size = 65536;
            mIFrame_array = new String[size];
            for (int i = 0; i < size; i++) {
                mIFrame_array[i] = String.valueOf(i);
            }

            // Bit rates run from 32 to 10240, which is 10209 entries, and index = value - 32. For
            // example, 512 sits at index 480. The offset of 32 is also applied in initData and in
            // the focus listener, so all these places must change together.
            size = 10240 - 32 + 1;
            mBitRate_array = new String[size];
            for (int i = 0; i < size; i++) {
                mBitRate_array[i] = String.valueOf(32 + i);
            }

            // Frame rates run from 1 to 30 and are stored at index value - 1.
            size = 30;
            mFrameRate_array = new String[size];
            for (int i = 0; i < size; i++) {
                mFrameRate_array[i] = String.valueOf(i + 1);
            }
        }

        private void initData() {
            // mCameraID picks the camera and mStreamType_index the stream, and either one out of
            // range throws here.
            EncodeStream stream = mEncodeStreams[mCameraID][mStreamType_index];

            mStreamTypeTx.setText(mStreamType_array[mStreamType_index]);

            mCodec_index = stream.getEncodeType();

            mVideoSizes = mCameras[mCameraID].getSupportedFrameSizes();
            // indexOf gives -1 when the stream's size is not among the camera's supported sizes,
            // and the resolution lookup below then throws ArrayIndexOutOfBoundsException.
            mResolution_index = mVideoSizes.indexOf(stream.getVideoSize());

            mProfile_index = stream.getProfile();
            mRCMode_index = stream.getRCMode();
            mMinQP_index = stream.getMinQp();
            mMaxQP_index = stream.getMaxQP();
            mBitRate_index = stream.getBitRate();
            mIFrame_index = stream.getIDR();
            mFrameRate_index = stream.getFrameRate();
            mFrameRateMode_index = stream.getFrameRateMode();

            // Resolution labels are rebuilt on each show because the supported sizes come from the
            // camera chosen by mCameraID.
            mResolution_array = new String[mVideoSizes.size()];
            for (int i = 0; i < mVideoSizes.size(); i++) {
                // Each label is width, " x ", height, for example "1920 x 1080".
                String size = mVideoSizes.get(i).width + " x " + mVideoSizes.get(i).height;
                mResolution_array[i] = size;
            }

            // Map the stream's encode type to its position in the codec list
            if (mCodec_index == 5)
                mCodec_index = 0;
            else if (mCodec_index == 7)
                mCodec_index = 1;
            // Turn stored values into list positions. Bit rate drops its offset of 32 and frame
            // rate its offset of 1, so a rate of 25 becomes index 24. This must come before the
            // setText lookups below.
            mBitRate_index -= 32;
            mFrameRate_index -= 1;

            // These read mCodec_index and mRCMode_index, so they must run after the codec mapping
            // above.
            hideProfile();
            hideQP();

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

            enableButton();
        }

        /**
         * Checks a typed bit rate or I-frame interval when its field loses focus. Empty or
         * out-of-range text is replaced by the last accepted value and a toast shows the rule.
         * Only a value inside the range updates the index.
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
                                // Adding 32 back to the index restores the last accepted bit rate.
                                mBitRateTx.setText(String.valueOf(mBitRate_index + 32));
                                Toast.makeText(getContext(), getString(R.string.bit_rate) + " " + getString(R.string.not_empty), Toast.LENGTH_LONG).show();
                            }
                            else {
                                int bitrate = Integer.parseInt(bitRateStr);
                                if (bitrate < 32 || bitrate > 10240) {
                                    mBitRateTx.setText(String.valueOf(mBitRate_index + 32));
                                    Toast.makeText(getContext(), getString(R.string.bit_rate) + " " + 32 + " - " + 10240, Toast.LENGTH_LONG).show();
                                } else {
                                    // The bit rate is kept as a list index, so 2048 becomes 2016.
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
                                if (iframe < 0 || iframe > 65535) {
                                    mIFrameTx.setText(String.valueOf(mIFrame_index));
                                    Toast.makeText(getContext(), getString(R.string.iframe_interval) + " " + 0 + " - " + 65535, Toast.LENGTH_LONG).show();
                                } else {
                                    // The I-frame index equals the interval itself, so no offset
                                    // is applied.
                                    mIFrame_index = iframe;
                                }
                            }
                            break;
                    }
                }
            }
        };

        /**
         * For stepped rows, mType is set first because onClickRefreshText receives only the
         * direction. The matching save call follows the step.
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
                    // The I-frame and bit rate rows are not stepped here. Their right arrow only
                    // calls the save.
                    case R.id.iv_iframe_right:
                        saveIFrame();
                        break;
                    case R.id.iv_bitrate_right:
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
            if (mCodec_index == 0) {
                mProfieTitle.setVisibility(View.VISIBLE);
                mProfileTx.setVisibility(View.VISIBLE);
                mProfile_Btn_l.setVisibility(View.VISIBLE);
                mProfile_Btn_r.setVisibility(View.VISIBLE);
            } else {
                mProfieTitle.setVisibility(View.GONE);
                mProfileTx.setVisibility(View.GONE);
                mProfile_Btn_l.setVisibility(View.GONE);
                mProfile_Btn_r.setVisibility(View.GONE);
            }
        }

        // The QP rows are hidden for the first rate control mode in the list
        private void hideQP() {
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

    }
}
