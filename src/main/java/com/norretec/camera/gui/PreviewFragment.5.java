package com.norretec.camera.gui;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.norretec.camera.R;
import java.util.ArrayList;
import java.util.List;

public class PreviewFragment extends Fragment {

    /**
     * Popup with five tabbed pages of ISP settings (exposure, color, image, NR, style). Each
     * setting row has a value text and a left/right arrow pair, and every arrow reports to the one
     * shared mPopupClick listener.
     */
    private class ISPPopupWindow {
        private View viewExposure, viewColor, viewNR, viewImage, viewStyle;
        private LayoutInflater mInflater;
        private TabLayout mTabLayout;
        private ViewPager mViewPager;
        /**
         * Kept in step with mViewList: the title at index i names the page at index i, so both
         * lists must be appended in the same order.
         */
        private List<String> mTitleList = new ArrayList<>();
        private MyPagerAdapter mPageAdapter;
        private List<View> mViewList = new ArrayList<>();
        private PopupWindow window = null;
        private TextView mExposureModeTx;
        private ImageView mExposureMode_Btn_l;
        private ImageView mExposureMode_Btn_r;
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
        private TextView mGLimiteTitle;
        private TextView mGLimiteTx;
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
         * Must be built while the fragment is attached. getActivity(), getResources() and
         * getString() below all need a host, and anchorView must already be in a window for
         * showAtLocation to get a window token.
         */
        private ISPPopupWindow(final View anchorView) {
            if (window == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent, so the root's layout_width and layout_height are
                // ignored. The popup's size comes only from the PopupWindow constructor below.
                View popupView = inflater.inflate(R.layout.isp, null);
                popupView.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corners_pop));
                // Width 600 and height 620 are raw pixels, not dp, so the popup covers a different
                // share of the screen on screens of different density. The page layouts have to
                // fit inside this box.
                window = new PopupWindow(popupView, 600, 620);
                mTabLayout = (TabLayout) popupView.findViewById(R.id.tb_isp);
                mViewPager = (ViewPager) popupView.findViewById(R.id.vp_isp);
                mInflater = LayoutInflater.from(getContext());
                // The five pages are inflated without a parent because the ViewPager adapter
                // attaches them itself. Their order here is the order of the tabs.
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
                // In fixed mode the five tabs split the bar width evenly and do not scroll. Adding
                // more pages narrows every tab.
                mTabLayout.setTabMode(TabLayout.MODE_FIXED);
                mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
                mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));
                mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(2)));
                mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(3)));
                mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(4)));
                // The adapter gets the same list instance, so it sees the five pages as they stand
                // here. Changing mViewList later would also change what the adapter holds.
                mPageAdapter = new MyPagerAdapter(mViewList);
                mViewPager.setAdapter(mPageAdapter);
                // Links tab selection and page swipes, so both move together.
                mTabLayout.setupWithViewPager(mViewPager);
                // A PopupWindow with no background drawable does not close on an outside touch or
                // the back key on older Android versions. This and setFocusable(true) together let
                // the user close the popup that way. The same rounded drawable is also on the
                // content view, so both layers show the same corners.
                window.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corners_pop));
                // Focusable means the popup takes input focus and key events while it is open, and
                // the views underneath stop getting them.
                window.setFocusable(true);
                // Each id is looked up only in the page layout that holds it. findViewById returns
                // null when the id is missing from that page, and the setOnClickListener calls
                // below would then throw a NullPointerException. An id moved to another page
                // layout must be looked up in that page's view.
                mExposureModeTx = (TextView) viewExposure.findViewById(R.id.tv_exposure_mode);

                mExposureMode_Btn_l = (ImageView) viewExposure.findViewById(R.id.iv_exposure_mode_left);
                mExposureMode_Btn_r = (ImageView) viewExposure.findViewById(R.id.iv_exposure_mode_right);

                mBrightTitle = (TextView) viewExposure.findViewById(R.id.tv_bright_title);
                mBrightTx = (TextView) viewExposure.findViewById(R.id.tv_bright);
                mBright_Btn_r = (ImageView) viewExposure.findViewById(R.id.iv_bright_left);
                mBright_Btn_l = (ImageView) viewExposure.findViewById(R.id.iv_bright_right);

                mExpCompModeTitle = (TextView) viewExposure.findViewById(R.id.tv_expcomp_mode_title);
                mExpCompModeTx = (TextView) viewExposure.findViewById(R.id.tv_expcomp_mode);
                mExpCompMode_Btn_r = (ImageView) viewExposure.findViewById(R.id.iv_expcomp_mode_right);
                mExpCompMode_Btn_l = (ImageView) viewExposure.findViewById(R.id.iv_expcomp_mode_left);

                mExpCompTitle = (TextView) viewExposure.findViewById(R.id.tv_expcomp_title);
                mExpCompTx = (TextView) viewExposure.findViewById(R.id.tv_expcomp);
                mExpComp_Btn_r = (ImageView) viewExposure.findViewById(R.id.iv_expcomp_right);
                mExpComp_Btn_l = (ImageView) viewExposure.findViewById(R.id.iv_expcomp_left);

                mBlcTitle = (TextView) viewExposure.findViewById(R.id.tv_blc_title);
                mBlcTx = (TextView) viewExposure.findViewById(R.id.tv_blc);
                mBlc_Btn_r = (ImageView) viewExposure.findViewById(R.id.iv_blc_right);
                mBlc_Btn_l = (ImageView) viewExposure.findViewById(R.id.iv_blc_left);

                mFlickerTitle = (TextView) viewExposure.findViewById(R.id.tv_flicker_title);
                mFlickerTx = (TextView) viewExposure.findViewById(R.id.tv_flicker);
                mFlicker_Btn_r = (ImageView) viewExposure.findViewById(R.id.iv_flicker_right);
                mFlicker_Btn_l = (ImageView) viewExposure.findViewById(R.id.iv_flicker_left);

                mGLimiteTitle = (TextView) viewExposure.findViewById(R.id.tv_gain_limit_title);
                mGLimiteTx = (TextView) viewExposure.findViewById(R.id.tv_gain_limit);
                mGLimit_Btn_r = (ImageView) viewExposure.findViewById(R.id.iv_gain_limit_right);
                mGLimit_Btn_l = (ImageView) viewExposure.findViewById(R.id.iv_gain_limit_left);

                mShutterTitle = (TextView) viewExposure.findViewById(R.id.tv_shutter_title);
                mShutterTx = (TextView) viewExposure.findViewById(R.id.tv_shutter);
                mShutter_Btn_r = (ImageView) viewExposure.findViewById(R.id.iv_shutter_right);
                mShutter_Btn_l = (ImageView) viewExposure.findViewById(R.id.iv_shutter_left);

                mIrisTitle = (TextView) viewExposure.findViewById(R.id.tv_iris_title);
                mIrisTx = (TextView) viewExposure.findViewById(R.id.tv_iris);
                mIris_Btn_r = (ImageView) viewExposure.findViewById(R.id.iv_iris_right);
                mIris_Btn_l = (ImageView) viewExposure.findViewById(R.id.iv_iris_left);

                mDrcTx = (TextView) viewExposure.findViewById(R.id.tv_drc);
                mDrc_Btn_r = (ImageView) viewExposure.findViewById(R.id.iv_drc_right);
                mDrc_Btn_l = (ImageView) viewExposure.findViewById(R.id.iv_drc_left);

                mWBModeTx = (TextView) viewColor.findViewById(R.id.tv_wb_mode);
                mWBMode_Btn_r = (ImageView) viewColor.findViewById(R.id.iv_wb_mode_right);
                mWBMode_Btn_l = (ImageView) viewColor.findViewById(R.id.iv_wb_mode_left);

                mRedGainTitle = (TextView) viewColor.findViewById(R.id.tv_red_gain_title);
                mRedGainTx = (TextView) viewColor.findViewById(R.id.tv_red_gain);
                mRedGain_Btn_r = (ImageView) viewColor.findViewById(R.id.iv_red_gain_right);
                mRedGain_Btn_l = (ImageView) viewColor.findViewById(R.id.iv_red_gain_left);

                mBlueGainTitle = (TextView) viewColor.findViewById(R.id.tv_blue_gain_title);
                mBlueGainTx = (TextView) viewColor.findViewById(R.id.tv_blue_gain);
                mBlueGain_Btn_r = (ImageView) viewColor.findViewById(R.id.iv_blue_gain_right);
                mBlueGain_Btn_l = (ImageView) viewColor.findViewById(R.id.iv_blue_gain_left);

                mRedTuningTitle = (TextView) viewColor.findViewById(R.id.tv_rg_tuning_title);
                mRedTuningTx = (TextView) viewColor.findViewById(R.id.tv_rg_tuning);
                mRedTuning_Btn_r = (ImageView) viewColor.findViewById(R.id.iv_rg_tuning_right);
                mRedTuning_Btn_l = (ImageView) viewColor.findViewById(R.id.iv_rg_tuning_left);

                mBlueTuningTitle = (TextView) viewColor.findViewById(R.id.tv_bg_tuning_title);
                mBlueTuningTx = (TextView) viewColor.findViewById(R.id.tv_bg_tuning);
                mBlueTuning_Btn_r = (ImageView) viewColor.findViewById(R.id.iv_bg_tuning_right);
                mBlueTuning_Btn_l = (ImageView) viewColor.findViewById(R.id.iv_bg_tuning_left);

                mSaturationTx = (TextView) viewColor.findViewById(R.id.tv_saturation);
                mSaturation_Btn_r = (ImageView) viewColor.findViewById(R.id.iv_saturation_right);
                mSaturation_Btn_l = (ImageView) viewColor.findViewById(R.id.iv_saturation_left);

                mHueTx = (TextView) viewColor.findViewById(R.id.tv_hue);
                mHue_Btn_r = (ImageView) viewColor.findViewById(R.id.iv_hue_right);
                mHue_Btn_l = (ImageView) viewColor.findViewById(R.id.iv_hue_left);

                mAwbSensTitle = (TextView) viewColor.findViewById(R.id.tv_awb_sensitivity_title);
                mAwbSensTx = (TextView) viewColor.findViewById(R.id.tv_awb_sensitivity);
                mAwbSens_Btn_r = (ImageView) viewColor.findViewById(R.id.iv_awb_sensitivity_right);
                mAwbSens_Btn_l = (ImageView) viewColor.findViewById(R.id.iv_awb_sensitivity_left);

                mLuminanceTx = (TextView) viewImage.findViewById(R.id.tv_luminance);
                mLuminance_Btn_r = (ImageView) viewImage.findViewById(R.id.iv_luminance_right);
                mLuminance_Btn_l = (ImageView) viewImage.findViewById(R.id.iv_luminance_left);

                mContrastTx = (TextView) viewImage.findViewById(R.id.tv_contrast);
                mContrast_Btn_r = (ImageView) viewImage.findViewById(R.id.iv_contrast_right);
                mContrast_Btn_l = (ImageView) viewImage.findViewById(R.id.iv_contrast_left);

                mSharpnessTx = (TextView) viewImage.findViewById(R.id.tv_sharpness);
                mSharpness_Btn_r = (ImageView) viewImage.findViewById(R.id.iv_sharpness_right);
                mSharpness_Btn_l = (ImageView) viewImage.findViewById(R.id.iv_sharpness_left);

                mGammaTx = (TextView) viewImage.findViewById(R.id.tv_gamma);
                mGamma_Btn_r = (ImageView) viewImage.findViewById(R.id.iv_gamma_right);
                mGamma_Btn_l = (ImageView) viewImage.findViewById(R.id.iv_gamma_left);

                mDciTx = (TextView) viewImage.findViewById(R.id.tv_dci);
                mDci_Btn_r = (ImageView) viewImage.findViewById(R.id.iv_dci_right);
                mDci_Btn_l = (ImageView) viewImage.findViewById(R.id.iv_dci_left);

                mBWModeTx = (TextView) viewImage.findViewById(R.id.tv_bwmode);
                mBWMode_Btn_r = (ImageView) viewImage.findViewById(R.id.iv_bwmode_right);
                mBWMode_Btn_l = (ImageView) viewImage.findViewById(R.id.iv_bwmode_left);

                mFlipHorizontalTx = (TextView) viewImage.findViewById(R.id.tv_flip_horizontal);
                mFlipHorizontal_Btn_r = (ImageView) viewImage.findViewById(R.id.iv_flip_horizontal_right);
                mFlipHorizontal_Btn_l = (ImageView) viewImage.findViewById(R.id.iv_flip_horizontal_left);

                mFlipVerticalTx = (TextView) viewImage.findViewById(R.id.tv_flip_vertical);
                mFlipVertical_Btn_r = (ImageView) viewImage.findViewById(R.id.iv_flip_vertical_right);
                mFlipVertical_Btn_l = (ImageView) viewImage.findViewById(R.id.iv_flip_vertical_left);

                mLdcTx = (TextView) viewImage.findViewById(R.id.tv_ldc);
                mLdc_Btn_l = (ImageView) viewImage.findViewById(R.id.iv_ldc_left);
                mLdc_Btn_r = (ImageView) viewImage.findViewById(R.id.iv_ldc_right);

                mNR2DTx = (TextView) viewNR.findViewById(R.id.tv_nr_2d);
                mNR2D_Btn_r = (ImageView) viewNR.findViewById(R.id.iv_nr_2d_right);
                mNR2D_Btn_l = (ImageView) viewNR.findViewById(R.id.iv_nr_2d_left);

                mNR3DTx = (TextView) viewNR.findViewById(R.id.tv_nr_3d);
                mNR3D_Btn_r = (ImageView) viewNR.findViewById(R.id.iv_nr_3d_right);
                mNR3D_Btn_l = (ImageView) viewNR.findViewById(R.id.iv_nr_3d_left);

                mHotPixelTx = (TextView) viewNR.findViewById(R.id.tv_hot_pixel);
                mHotPixel_Btn_r = (ImageView) viewNR.findViewById(R.id.iv_hot_pixel_right);
                mHotPixel_Btn_l = (ImageView) viewNR.findViewById(R.id.iv_hot_pixel_left);

                mStyleTx = (TextView) viewStyle.findViewById(R.id.tv_style);
                mStyle_Btn_r = (ImageView) viewStyle.findViewById(R.id.iv_style_right);
                mStyle_Btn_l = (ImageView) viewStyle.findViewById(R.id.iv_style_left);

                // All arrows share one listener, so onClick can tell them apart only by the View
                // it receives, in practice by its id. A new arrow needs both a binding here and a
                // branch in mPopupClick.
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

                // Runs only after every field above is bound and every listener is set, so it may
                // touch any of these views. It sits inside the null check and runs once per built
                // window.
                init();
            }
            // Runs on every construction, outside the null check. It is placed before update() and
            // showAtLocation so the shown values are current when the popup appears.
            initParameters();
            // update() only changes a popup that is already showing. If the popup is not yet
            // shown, the state set above takes effect when it is shown.
            window.update();
            // anchorView only supplies the window token. With CENTER_VERTICAL and no horizontal
            // gravity, offsets of 0, 0 put the popup vertically centered against the start edge of
            // the screen.
            window.showAtLocation(anchorView, Gravity.CENTER_VERTICAL, 0, 0);
        }
    }

}
