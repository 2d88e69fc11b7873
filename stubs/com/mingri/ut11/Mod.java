/*
 * Stand-in for the device library of the box's board module (audio input and front LCD). The real
 * library is native and not available here; this plain Java version keeps the module's state so
 * the app can run without the hardware.
 */
package com.mingri.ut11;

/**
 * The board has one audio input switch and one LCD, so every Mod instance works on the same state.
 * Methods return 0 on success and a non-zero code when the module refuses.
 */
public class Mod {

    private static final int OK = 0;
    private static final int ERR_CLOSED = -1;
    private static final int ERR_VALUE = -2;

    private static final int FONT_8X16 = 0x00;
    private static final int FONT_6X8 = 0x01;
    private static final int FONT_HIDE = 0x02;
    private static final int FONT_SHOW = 0x03;

    /** Every FontShow buffer ends with these bytes after the text. */
    private static final byte[] TEXT_END = {0x23, 0x0C, 0x01};

    private static final Object sLock = new Object();

    /** A module whose audio or LCD part is missing refuses to open it. */
    static boolean sAudioFitted = true;
    static boolean sLcdFitted = true;
    static boolean sAudioOpen;
    static boolean sAudioFront = true;
    static boolean sLcdOpen;
    static int sFont = FONT_8X16;
    static boolean sTextShown = true;
    static byte[] sText = new byte[0];

    public int OpenAudio() {
        synchronized (sLock) {
            if (!sAudioFitted) {
                return ERR_CLOSED;
            }
            sAudioOpen = true;
            return OK;
        }
    }

    /** Selects the front (true) or rear (false) audio input. */
    public int AudioSet(boolean front) {
        synchronized (sLock) {
            sAudioFront = front;
            return OK;
        }
    }

    public int CloseAudio() {
        synchronized (sLock) {
            sAudioOpen = false;
            return OK;
        }
    }

    public int OpenLcd() {
        synchronized (sLock) {
            if (!sLcdFitted) {
                return ERR_CLOSED;
            }
            sLcdOpen = true;
            return OK;
        }
    }

    /** Turns the LCD off; the text on it is gone. */
    public int CloseLcd() {
        synchronized (sLock) {
            sLcdOpen = false;
            sText = new byte[0];
            return OK;
        }
    }

    /** 0x00 font 8*16, 0x01 font 6*8, 0x02 hide the text, 0x03 show it. Other codes are refused. */
    public int FontSet(int code) {
        synchronized (sLock) {
            switch (code) {
                case FONT_8X16:
                case FONT_6X8:
                    sFont = code;
                    return OK;
                case FONT_HIDE:
                    sTextShown = false;
                    return OK;
                case FONT_SHOW:
                    sTextShown = true;
                    return OK;
                default:
                    return ERR_VALUE;
            }
        }
    }

    /** Clears the text on the LCD. Refused while the LCD is closed. */
    public int LcdClear() {
        synchronized (sLock) {
            if (!sLcdOpen) {
                return ERR_CLOSED;
            }
            sText = new byte[0];
            return OK;
        }
    }

    /**
     * Shows the text in the first len bytes of buf, which must end with 0x23 0x0C 0x01. Refused
     * while the LCD is closed or when the buffer is not framed that way.
     */
    public int FontShow(byte[] buf, int len) {
        synchronized (sLock) {
            if (!sLcdOpen) {
                return ERR_CLOSED;
            }
            if (buf == null || len < TEXT_END.length || len > buf.length) {
                return ERR_VALUE;
            }
            int textLen = len - TEXT_END.length;
            for (int i = 0; i < TEXT_END.length; i++) {
                if (buf[textLen + i] != TEXT_END[i]) {
                    return ERR_VALUE;
                }
            }
            byte[] text = new byte[textLen];
            System.arraycopy(buf, 0, text, 0, textLen);
            sText = text;
            return OK;
        }
    }
}
