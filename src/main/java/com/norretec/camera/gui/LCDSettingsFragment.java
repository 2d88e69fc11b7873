/*
 * Drives a small external LCD through Mod from a settings screen with three cycling rows (power,
 * font size, content visibility), a free-text field and a clear button. A click on a row steps its
 * index back with wraparound and immediately sends the new value; D-pad left and right on a
 * focused row step back or forward and restyle the arrow without sending anything. The shared
 * mType records which row a helper should act on and is set just before each helper call. Text is
 * sent when the text field loses focus, which any click outside it forces by clearing focus. Every
 * resume resets all three rows to their first entry without sending anything.
 */
package com.norretec.camera.gui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mingri.ut11.Mod;
import com.norretec.camera.R;

import java.net.URLDecoder;

public class LCDSettingsFragment extends Fragment {
    public final static String TAG = "MRCam/LCDSettings";

    private RelativeLayout mTurnOff_layout;
    private RelativeLayout mFont_layout;
    private RelativeLayout mShow_layout;
    private RelativeLayout mContent_layout;
    private RelativeLayout mClear_Content_layout;
    private ImageView mBack;
    private ImageView mTurnOff_Btn_l, mTurnOff_Btn_r;
    private ImageView mFont_Btn_l, mFont_Btn_r;
    private ImageView mShow_Btn_l, mShow_Btn_r;
    private TextView mTurnOffTx;
    private TextView mFontTx;
    private TextView mShowTx;
    private EditText mContentEt;

    private enum Type {
        LCD,
        FONT,
        SHOW,
        CONTENT,
        CLEAR
    }
    private Type mType;
    private Mod mMod;

    /**
     * The power and visibility rows share the open/close string array; font uses its own. The
     * indexes stay -1 until initData sets them on resume.
     */
    private String[] mTurnOff_array = null;
    private int mTurnOff_index = -1;
    private String[] mFont_array = null;
    private int mFont_index = -1;
    private int mShow_index = -1;

    /**
     * Sending on focus loss means the text goes out when the user leaves the field, including when
     * a click elsewhere calls clearFocus.
     */
    private View.OnFocusChangeListener mFocusChangedListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus)
                setContent();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.lcd_settings, container, false);

        // The root also gets the click listener, so a tap on empty space reaches the
        // keyboard-hiding branch and ends editing.
        root.setOnClickListener(new LayoutOnClick());

        mTurnOff_layout = root.findViewById(R.id.layout_lcd);
        mTurnOff_layout.setOnClickListener(new LayoutOnClick());
        // Key handling is attached only to the three cycling rows; the text field and clear row
        // have none.
        mTurnOff_layout.setOnKeyListener(new LayoutListener());
        mTurnOffTx = root.findViewById(R.id.tv_lcd_off_on);
        mTurnOff_Btn_l = root.findViewById(R.id.iv_lcd_left);
        mTurnOff_Btn_r = root.findViewById(R.id.iv_lcd_right);

        mFont_layout = root.findViewById(R.id.layout_font);
        mFont_layout.setOnClickListener(new LayoutOnClick());
        mFont_layout.setOnKeyListener(new LayoutListener());
        mFontTx = root.findViewById(R.id.tv_font_size);
        mFont_Btn_l = root.findViewById(R.id.iv_font_left);
        mFont_Btn_r = root.findViewById(R.id.iv_font_right);

        mShow_layout = root.findViewById(R.id.layout_show);
        mShow_layout.setOnClickListener(new LayoutOnClick());
        mShow_layout.setOnKeyListener(new LayoutListener());
        mShowTx = root.findViewById(R.id.tv_show_off_on);
        mShow_Btn_l = root.findViewById(R.id.iv_show_left);
        mShow_Btn_r = root.findViewById(R.id.iv_show_right);

        mContent_layout = root.findViewById(R.id.layout_content);
        mClear_Content_layout = root.findViewById(R.id.layout_clear_content);
        mClear_Content_layout.setOnClickListener(new LayoutOnClick());

        mContentEt = root.findViewById(R.id.et_content);
        mContentEt.setOnFocusChangeListener(mFocusChangedListener);

        mBack = root.findViewById(R.id.iv_back);
        mBack.setOnClickListener(new LayoutOnClick());

        mMod = new Mod();

        return root;
    }

    /**
     * initData runs on every resume rather than once, so returning to the screen shows the first
     * entry of each row again, whatever was sent to the LCD before.
     */
    @Override
    public void onResume() {
        super.onResume();

        initData();
    }

    private void initData() {
        mTurnOff_array = getResources().getStringArray(R.array.open_close);
        mTurnOff_index = 0;
        mTurnOffTx.setText(mTurnOff_array[mTurnOff_index]);

        mFont_array = getResources().getStringArray(R.array.font);
        mFont_index = 0;
        mFontTx.setText(mFont_array[mFont_index]);

        // The visibility row reads its labels from the open/close array, so it cycles over that
        // array's length.
        mShow_index = 0;
        mShowTx.setText(mTurnOff_array[mShow_index]);

    }

    /**
     * Moves the given row one place back and wraps 0 to the last entry: with the two open/close
     * entries it toggles 0 and 1, and with a three-entry font array it runs 0, 2, 1, 0. It changes
     * only the index and label; callers decide what to send.
     */
    private void onClickRefreshText(Type type) {
        switch (type) {
            case LCD:
                if (mTurnOff_index > 0) {
                    mTurnOff_index--;
                } else {
                    mTurnOff_index = mTurnOff_array.length - 1;
                }
                mTurnOffTx.setText(mTurnOff_array[mTurnOff_index]);
                break;

            case FONT:
                if (mFont_index > 0) {
                    mFont_index--;
                } else {
                    mFont_index = mFont_array.length - 1;
                }
                mFontTx.setText(mFont_array[mFont_index]);
                break;

            case SHOW:
                if (mShow_index > 0) {
                    mShow_index--;
                } else {
                    mShow_index = mTurnOff_array.length - 1;
                }
                mShowTx.setText(mTurnOff_array[mShow_index]);
                break;
               
            default:
                break;

        }

    }

    /**
     * D-pad counterpart of onClickRefreshText, acting on the row in mType: left steps back like a
     * click, right steps forward and wraps the last entry to 0. It also switches the pressed
     * side's arrow to its focused drawable and sends nothing to the LCD.
     */
    private void refreshText(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                switch (mType) {
                    case LCD:
                        if (mTurnOff_index > 0) {
                            mTurnOff_index--;
                        } else {
                            mTurnOff_index = mTurnOff_array.length - 1;
                        }
                        mTurnOffTx.setText(mTurnOff_array[mTurnOff_index]);
                        mTurnOff_Btn_l.setBackgroundResource(R.drawable.setting_second_wifi_switch_left_focused);
                        break;

                    case FONT:
                        if (mFont_index > 0) {
                            mFont_index--;
                        } else {
                            mFont_index = mFont_array.length - 1;
                        }
                        mFontTx.setText(mFont_array[mFont_index]);
                        mFont_Btn_l.setBackgroundResource(R.drawable.setting_second_wifi_switch_left_focused);
                        break;

                    case SHOW:
                        if (mShow_index > 0) {
                            mShow_index--;
                        } else {
                            mShow_index = mTurnOff_array.length - 1;
                        }
                        mShowTx.setText(mTurnOff_array[mShow_index]);
                        mShow_Btn_l.setBackgroundResource(R.drawable.setting_second_wifi_switch_left_focused);
                        break;

                    default:
                        break;
                }

                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                switch (mType) {
                    case LCD:
                        // For two entries right behaves the same as left; for a font array with
                        // three entries, right from index 2 goes to 0.
                        if (mTurnOff_index < mTurnOff_array.length - 1) {
                            mTurnOff_index++;
                        } else {
                            mTurnOff_index = 0;
                        }
                        mTurnOffTx.setText(mTurnOff_array[mTurnOff_index]);
                        mTurnOff_Btn_r.setBackgroundResource(R.drawable.setting_second_wifi_switch_right_focused);
                        break;

                    case FONT:
                        if (mFont_index < mFont_array.length - 1) {
                            mFont_index++;
                        } else {
                            mFont_index = 0;
                        }
                        mFontTx.setText(mFont_array[mFont_index]);
                        mFont_Btn_r.setBackgroundResource(R.drawable.setting_second_wifi_switch_right_focused);
                        break;

                    case SHOW:
                        if (mShow_index < mTurnOff_array.length - 1) {
                            mShow_index++;
                        } else {
                            mShow_index = 0;
                        }
                        mShowTx.setText(mTurnOff_array[mShow_index]);
                        mShow_Btn_r.setBackgroundResource(R.drawable.setting_second_wifi_switch_right_focused);
                        break;


                    default:
                        break;
                }
                break;

            default:
                break;
        }

    }

    /**
     * Index 1 means on here, as on the audio screen. If opening fails, the
     * row is stepped once more; with a two-entry list that restores the previous entry.
     */
    private void saveLCDSet() {
        if (mTurnOff_index == 1){
            int ret = mMod.OpenLcd();
            if(ret != 0) {
                Toast.makeText(getContext(), R.string.open_lcd_failed, Toast.LENGTH_LONG).show();
                onClickRefreshText(mType);
            } else {
                Log.d(TAG, "Open LCD");
            }

        } else {
            mMod.CloseLcd();
            Log.d(TAG, "Close LCD");
        }
    }

    /**
     * Index 0 sends 0x00 and index 1 sends 0x01, logged as 8*16 and 6*8 fonts; any further index
     * in the font array sends nothing.
     */
    private void saveFontSize() {
        if (mFont_index == 0){
            mMod.FontSet(0x00);
            Log.d(TAG, "Font size 8*16");
        } else if(mFont_index == 1){
            mMod.FontSet(0x01);
            Log.d(TAG, "Font size 6*8");
        }
    }

    /**
     * Visibility shares FontSet with font size, using 0x02 for index 0 and 0x03 otherwise, which
     * the log lines label hide and show.
     */
    private void saveShowContent() {
        if (mShow_index == 0){
            mMod.FontSet(0x02);
            Log.d(TAG, "Hide content");
        } else{
            mMod.FontSet(0x03);
            Log.d(TAG, "Show content");
        }
    }

    private void setContent() {
        String content = mContentEt.getText().toString();
        // The text is URL-decoded before sending, so "%" sequences turn into characters; a typed
        // "+" stays a plus. A "%" not followed by two hex digits makes decode throw; that text is
        // sent as typed rather than crashing the screen.
        try {
            content = URLDecoder.decode(content.replace("+", "%2B"));
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Content is not URL-encoded, sent as typed");
        }
        // getBytes uses the platform default charset, so the byte count can exceed the character
        // count.
        byte[] bytes = content.getBytes();

        byte[] sendBuff = new byte[64];
        // This logs the raw field text, before decoding.
        Log.d(TAG, "Set content : " + mContentEt.getText().toString());
        // leave room for the three trailing control bytes
        int len = Math.min(bytes.length, sendBuff.length - 3);
        // For five bytes len is 5; the tail then lands in slots 5, 6 and 7 and len ends at 7, so 8
        // bytes are passed. A 70-byte text is cut to 61, filling all 64 slots.
        System.arraycopy(bytes, 0, sendBuff, 0, len);

        // len now points just past the text, so the three fixed bytes follow it directly; the rest
        // of the 64-byte buffer stays zero.
        sendBuff[len] = 0x23;
        len++;
        sendBuff[len] = 0xC;
        len++;
        sendBuff[len] = 0x01;

        // The screen is cleared before each send, so new text replaces the old rather than adding
        // to it.
        mMod.LcdClear();
        // len is the index of the last byte written, hence len + 1 for the count.
        int ret = mMod.FontShow(sendBuff,len + 1);
        // A nonzero return is treated as failure; the field is emptied so it no longer shows text
        // the LCD did not accept.
        if (ret != 0){
            Toast.makeText(getContext(), R.string.set_failed, Toast.LENGTH_LONG).show();
            mContentEt.setText("");
        }
    }

    private class LayoutOnClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.iv_back:
                    getActivity().finish();
                    break;

                case R.id.layout_lcd:
                    mType = Type.LCD;
                    onClickRefreshText(mType);
                    saveLCDSet();
                    break;

                case R.id.layout_font:
                    mType = Type.FONT;
                    onClickRefreshText(mType);
                    saveFontSize();
                    break;

                case R.id.layout_show:
                    mType = Type.SHOW;
                    onClickRefreshText(mType);
                    saveShowContent();
                    break;

                // Empties the field and the LCD without going through setContent; if the field had
                // focus, the clearFocus below still fires the focus listener, which then sends
                // just the three fixed bytes.
                case R.id.layout_clear_content:
                    mContentEt.setText("");
                    mMod.LcdClear();
                    Log.d(TAG, "Clear Lcd");
                    break;

                default:
                    break;
            }

            // Any click that is not on the text field hides the soft keyboard and drops focus from
            // the field, which through the focus listener sends its text; this runs after the
            // switch, so row changes are sent first.
            if(id != R.id.et_content) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                mContentEt.clearFocus();
            }
        }
    }

    private class LayoutListener implements View.OnKeyListener{

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            int id = v.getId();
            // Every event other than key-up passes this check, including auto-repeated presses, so
            // holding a D-pad key keeps stepping the row.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                switch (keyCode){
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        switch (id){
                            case R.id.layout_lcd:
                                mType = Type.LCD;
                                refreshText(keyCode);
                                break;

                            case R.id.layout_font:
                                mType = Type.FONT;
                                refreshText(keyCode);
                                break;

                            case R.id.layout_show:
                                mType = Type.SHOW;
                                refreshText(keyCode);
                                break;

                            default:
                                break;
                        }

                        break;

                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        switch (id){
                            case R.id.layout_lcd:
                                mType = Type.LCD;
                                refreshText(keyCode);
                                break;

                            case R.id.layout_font:
                                mType = Type.FONT;
                                refreshText(keyCode);
                                break;

                            case R.id.layout_show:
                                mType = Type.SHOW;
                                refreshText(keyCode);
                                break;

                            default:
                                break;
                        }
                        break;

                    default:
                        break;
                }
            }

            // Returning false leaves the event unconsumed, so the framework's own handling, such
            // as focus movement, still runs.
            return false;
        }
    }
}
