package com.norretec.camera.gui;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.norretec.camera.R;
import java.util.List;

/**
 * Fragment for the camera preview. It holds the ISP settings popup.
 */
public class PreviewFragment extends Fragment {

    /**
     * The settings an arrow click can target, listed in groups separated by blank lines that
     * follow the popup's sections: exposure, white balance and gains, colour, image, then noise
     * reduction, hot pixel and style. The names are used as they stand, including FLICKDER. The
     * click listener picks the value from the view id and stores it in mType before refreshing
     * text and saving.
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
     */
    private class ISPPopupWindow {
        private ViewPager mViewPager;
        private TabLayout mTabLayout;
        private LayoutInflater mInflater;
        /**
         * Root views of the popup's pages, one per section.
         */
        private View viewExposure,viewColor,viewImage,viewNR,viewStyle;
        private PopupWindow window;

        /**
         * Adapter for mViewPager, built from the page views above.
         */
        private MyPagerAdapter mPageAdapter;

        /**
         * The setting touched by the most recent arrow click. It stays null until the first click,
         * and only the click listener writes it.
         */
        private Parameter mType;

        /**
         * Pager that shows a fixed list of already-inflated page views instead of creating pages
         * on demand. The same View instances are reused each time the pager asks for a page.
         */
        class MyPagerAdapter extends PagerAdapter {

            private List<View> mViewList;

            /**
             * The list reference is kept, not copied. Changing the list later also changes what
             * the pager shows, and the pager has to be told through notifyDataSetChanged.
             */
            public MyPagerAdapter(List<View> mViewList) {
                this.mViewList = mViewList;
            }

            /**
             * The number of pages equals the list size, so an empty list gives a pager with no
             * pages.
             */
            @Override
            public int getCount() {
                return mViewList.size();
            }

            /**
             * Identity comparison works because instantiateItem returns the page View itself as
             * the key object.
             */
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            /**
             * Adds the prebuilt view for this position to the container. A View can have only one
             * parent, so this relies on destroyItem having removed the same instance before the
             * pager asks for this position again. Otherwise addView throws IllegalStateException.
             */
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mViewList.get(position));
                return mViewList.get(position);
            }

            /**
             * Removes the view from the container but keeps it in mViewList, so its state and
             * listeners survive until the page is instantiated again.
             */
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(mViewList.get(position));
            }

            /**
             * The tab title for each page comes from a separate list indexed by the same position.
             * That list must be in the same order as mViewList and at least as long, or a tab gets
             * the wrong title or the lookup fails.
             */
            @Override
            public CharSequence getPageTitle(int position) {
                return mTitleList.get(position);
            }
        }

        //======Exposure======
        private TextView mExposureModeTx, mBrightTitle,mBrightTx, mExpCompModeTitle,mExpCompModeTx, mExpCompTitle,mExpCompTx, mBlcTitle,mBlcTx, mFlickerTitle,
                mFlickerTx, mGLimiteTitle,mGLimiteTx, mShutterTitle,mShutterTx, mIrisTitle,mIrisTx, mDrcTx;
        /**
         * Arrow buttons come in _l and _r pairs for each setting. In the click listener, left ids
         * pass false to onClickRefreshText and right ids pass true.
         */
        private ImageView mExposureMode_Btn_l,mExposureMode_Btn_r, mBright_Btn_r,mBright_Btn_l, mExpCompMode_Btn_r,mExpCompMode_Btn_l,
                mExpComp_Btn_r, mExpComp_Btn_l, mBlc_Btn_r, mBlc_Btn_l, mFlicker_Btn_r, mFlicker_Btn_l, mGLimit_Btn_r, mGLimit_Btn_l,
                mShutter_Btn_r, mShutter_Btn_l, mIris_Btn_r, mIris_Btn_l, mDrc_Btn_r, mDrc_Btn_l;
        //======Color=========
        private TextView mWBModeTx, mRedGainTitle,mRedGainTx, mBlueGainTitle,mBlueGainTx, mRedTuningTitle,mRedTuningTx, mBlueTuningTitle,mBlueTuningTx,
                mSaturationTx, mHueTx, mAwbSensTitle,mAwbSensTx;
        private ImageView mWBMode_Btn_r,mWBMode_Btn_l, mRedGain_Btn_r,mRedGain_Btn_l, mBlueGain_Btn_r,mBlueGain_Btn_l, mRedTuning_Btn_r,mRedTuning_Btn_l,
                mBlueTuning_Btn_r,mBlueTuning_Btn_l, mSaturation_Btn_r,mSaturation_Btn_l, mHue_Btn_r,mHue_Btn_l, mAwbSens_Btn_r,mAwbSens_Btn_l;
        //======Image=========
        private TextView mLuminanceTx, mContrastTx, mSharpnessTx, mGammaTx, mDciTx, mBWModeTx, mFlipHorizontalTx, mFlipVerticalTx, mLdcTx;
        private ImageView mLuminance_Btn_r,mLuminance_Btn_l, mContrast_Btn_r,mContrast_Btn_l, mSharpness_Btn_r,mSharpness_Btn_l,
                mGamma_Btn_r, mGamma_Btn_l, mDci_Btn_r, mDci_Btn_l, mBWMode_Btn_r,mBWMode_Btn_l, mFlipHorizontal_Btn_r,mFlipHorizontal_Btn_l,
                mFlipVertical_Btn_r, mFlipVertical_Btn_l, mLdc_Btn_l,mLdc_Btn_r;
        //=====Noise Reduction======
        private TextView mNR2DTx;
        private ImageView mNR2D_Btn_r;



        /**
         * One shared listener for every arrow in the popup, dispatched by view id. Each case
         * follows the same three steps in a fixed order. First it sets mType, then it calls
         * onClickRefreshText with the direction, then it calls the save method for that setting.
         * mType is assigned first so it already names the clicked setting when the other two calls
         * run; moving it after them would leave the previous click's setting in place.
         */
        private View.OnClickListener mPopupClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Left-arrow ids always pass false and right-arrow ids always pass true. A new
                // setting needs both of its ids added here, with its own Parameter value and save
                // call, or its arrows do nothing.
                switch (v.getId()) {
                    //=====Exposure================================
                    case R.id.iv_exposure_mode_left:{
                        // Exposure section: each setting maps its left/right ids to one Parameter
                        // and one save method.
                        mType = Parameter.EXPOSURE_MODE;
                        onClickRefreshText(false);
                        saveExposureMode();
                        break;
                    }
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



                    // Ids not listed here are ignored, so attaching this listener to any other
                    // view has no effect.
                    default: break;
                }
            }
        };

    }
}
