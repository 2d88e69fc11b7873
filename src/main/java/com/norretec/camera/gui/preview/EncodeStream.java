/*
 * Wraps one encoder stream of a Uvc camera, chosen by a stream ID. Each encoder setter stores its
 * value locally and forwards it to the camera, returning the camera's int result. The bit-rate
 * setters always resend codec type, rate-control mode, both QP bounds and bit rate together. The
 * single-value setters therefore reuse the stored values of the others, and the profile setters do
 * the same for profile and frame-rate mode. Three SurfaceHolder callbacks each fill one slot of a
 * decoder array when their surface is created, if setInit(true) was called first, and release that
 * slot when the surface is destroyed.
 */
package com.norretec.camera.gui.preview;

import android.view.SurfaceHolder;

import com.mingri.uvc.Uvc;

public class EncodeStream {
    /**
     * Gates decoder creation in the surface callbacks; only setInit changes it.
     */
    private boolean mInitStream;
    private byte mStreamID;
    /**
     * Sent with every bit-rate call and used by getMime, so until setEncodeType runs both see 0.
     */
    private byte mCodecType;
    private Uvc.Size mVideoSize;
    private byte mFrameRate;
    private byte mProfile;
    private byte mFrameRateMode;
    private byte mRCMode;
    private byte mMinQP;
    private byte mMaxQP;
    private int mBitRate;
    private int mIDR;

    private final Uvc mCamera;

    /**
     * Three decoder slots, filled by mAllFpsCallback, mHalfFpsCallback and mQuarterFpsCallback in
     * that order.
     */
    private MrVideoDecoder[] mVideoDecoders;

    public EncodeStream(Uvc camera , byte streamID){
        mCamera = camera;
        mStreamID = streamID;
        mVideoDecoders = new MrVideoDecoder[3];
    }

    public int open(){
        return  mCamera.openStream(mStreamID);
    }

    public int setEncodeType(byte codec_type){
        mCodecType = codec_type;
        return  mCamera.setStreamEncodeType(mStreamID,codec_type);
    }

    public int setFrameRate(byte framerate){
        mFrameRate = framerate;
        return mCamera.setStreamFrameRate(mStreamID, framerate);
    }
    public int setVideoSize(Uvc.Size size){
        mVideoSize = size;
        return mCamera.setStreamVideoSize(mStreamID,size);
    }
    public int setIDR(int idr){
        mIDR = idr;
        return mCamera.setStreamIDR(mStreamID,idr);
    }

    /**
     * Profile and frame-rate mode go to the camera in one call, so each of these setters stores
     * its own argument and resends the other stored value.
     */
    public int setProfile(byte profile, byte frameRateMode) {
        mProfile = profile;
        mFrameRateMode = frameRateMode;
        return mCamera.setStreamProfile(mStreamID, profile, frameRateMode);
    }
    public int setProfile(byte profile) {
        mProfile = profile;
        // Uses the last stored frame-rate mode, which is 0 if none was set.
        return mCamera.setStreamProfile(mStreamID, profile, mFrameRateMode);
    }
    public int setFrameRateMode(byte frameRateMode) {
        mFrameRateMode = frameRateMode;
        return mCamera.setStreamProfile(mStreamID, mProfile, frameRateMode);
    }

    public int setBitRate(byte rcMode,byte minQP,byte maxQP,int bitRate){
        mRCMode = rcMode;
        mMinQP = minQP;
        mMaxQP = maxQP;
        mBitRate = bitRate;
        // Passes the fields, just copied from the arguments, so the stored state matches what the
        // camera was sent.
        return mCamera.setStreamBitRate(mStreamID,mCodecType,mRCMode,mMinQP,mMaxQP,mBitRate);
    }

    public int setRCMode(byte rcMode) {
        mRCMode = rcMode;
        // Only the rate-control mode changes; min QP, max QP and bit rate keep their last stored
        // values, 0 if never set.
        return  mCamera.setStreamBitRate(mStreamID,mCodecType,mRCMode,mMinQP,mMaxQP,mBitRate);
    }
    public int setMinQP(byte minQP) {
        mMinQP = minQP;
        return  mCamera.setStreamBitRate(mStreamID,mCodecType,mRCMode,mMinQP,mMaxQP,mBitRate);
    }
    public int setMaxQP(byte maxQP) {
        mMaxQP = maxQP;
        return  mCamera.setStreamBitRate(mStreamID,mCodecType,mRCMode,mMinQP,mMaxQP,mBitRate);
    }
    /**
     * Told apart from the four-argument setBitRate by its parameters; this one changes only the
     * bit rate.
     */
    public int setBitRate(int bitRate) {
        mBitRate = bitRate;
        return  mCamera.setStreamBitRate(mStreamID,mCodecType,mRCMode,mMinQP,mMaxQP,mBitRate);
    }

    /**
     * The overlay settings are not stored; they go straight to the camera for this stream.
     */
    public int setStringOSD(int fontSize,int r,int g,int b,int OSDLocationx,int OSDLocationy,String string){
        return mCamera.setStringOSD(mStreamID, fontSize,r,g,b,OSDLocationx,OSDLocationy,string);
    }

    public int setDateOSD(int fontSize,int r,int g,int b,int OSDLocationx,int OSDLocationy){
        return mCamera.setDateOSD(mStreamID, fontSize,r,g,b,OSDLocationx,OSDLocationy);
    }

    public void setInit(boolean isInit){
        mInitStream = isInit;
    }
    public boolean getInit(){
        return mInitStream;
    }

    /**
     * Stored as a byte but returned widened to int.
     */
    public int getEncodeType() {
        return mCodecType;
    }
    public int getIDR() {
        return mIDR;
    }
    public byte getFrameRate() {
        return mFrameRate;
    }
    public Uvc.Size getVideoSize() {return mVideoSize;}


    public byte getRCMode() {
        return mRCMode;
    }
    public byte getMinQp() {
        return mMinQP;
    }
    public byte getMaxQP() {
        return mMaxQP;
    }
    public int getBitRate() { return mBitRate; }

    public byte getProfile() {
        return mProfile;
    }

    public byte getFrameRateMode(){
        return mFrameRateMode;
    }

    // codec type 5: H.264, 7: H.265, 1: MJPEG
    public String getMime() {
        // Any code other than 5, 7 or 1 falls back to video/avc; a stream whose type was never set
        // (0) is decoded as H.264.
        String mime = "video/avc";
        if (mCodecType == 5){
            mime = "video/avc";
        }else if (mCodecType == 7){
            mime = "video/hevc";
        }else if (mCodecType == 1){
            mime = "video/mjpeg";
        }
        return mime;
    }

    /**
     * Null until the matching surface is created while the stream is initialised; releaseDecoder
     * leaves the released decoder in its slot.
     */
    public MrVideoDecoder getAllFpsDecoder(){
        return mVideoDecoders[0];
    }
    public MrVideoDecoder getHalfFpsDecoder(){
        return mVideoDecoders[1];
    }
    public MrVideoDecoder getQuarterFpsDecoder(){
        return mVideoDecoders[2];
    }

    public SurfaceHolder.Callback mAllFpsCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            // If setInit(true) has not run when the surface appears, no decoder is made, and a
            // later setInit does not create one for that surface.
            if (mInitStream){
                // size is dereferenced for the decoder's width and height, so setVideoSize must
                // have been called before the surface appears.
                Uvc.Size size = getVideoSize();
                String mime = getMime();
                mVideoDecoders[0] = new MrVideoDecoder();
                if (mVideoDecoders[0] != null)
                    mVideoDecoders[0].createDecoder(size.width,size.height,mime,surfaceHolder.getSurface());
            }
        }
        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }
        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // Frees the slot-0 decoder when its surface goes away.
            releaseDecoder(0);
        }

    };

    public SurfaceHolder.Callback mHalfFpsCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            // Same flow as the all-fps callback, but it writes slot 1.
            if (mInitStream){
                Uvc.Size size = getVideoSize();
                String mime = getMime();
                mVideoDecoders[1] = new MrVideoDecoder();
                if (mVideoDecoders[1] != null)
                    mVideoDecoders[1].createDecoder(size.width,size.height,mime,surfaceHolder.getSurface());
            }
        }
        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }
        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            releaseDecoder(1);
        }

    };

    public SurfaceHolder.Callback mQuarterFpsCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            // Same flow again, writing slot 2.
            if (mInitStream){
                Uvc.Size size = getVideoSize();
                String mime = getMime();
                mVideoDecoders[2] = new MrVideoDecoder();
                if (mVideoDecoders[2] != null)
                    mVideoDecoders[2].createDecoder(size.width,size.height,mime,surfaceHolder.getSurface());
            }
        }
        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }
        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // Frees the slot-2 decoder when its surface goes away.
            releaseDecoder(2);
        }
    };

    /**
     * The argument is a decoder slot from 0 to 2; an empty slot is ignored.
     */
    private void releaseDecoder(int slot){
        // The check covers a surface destroyed before its slot got a decoder, for example when
        // mInitStream was false at creation.
        if (mVideoDecoders[slot] != null)
            mVideoDecoders[slot].release();
    }
}
