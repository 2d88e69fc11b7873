/*
 * Lets tests put the board's audio and LCD into a known state, take a part away, and read back
 * what the app left there. All of it goes through Mod's static fields.
 */
package com.mingri.ut11;

import java.nio.charset.StandardCharsets;

/** Tests' view of the board module stand-in: its audio and LCD state, and a part missing. */
public final class Board {

    private Board() {
    }

    /** Audio and LCD fitted, closed and back to their first state. */
    public static void reset() {
        Mod.sAudioFitted = true;
        Mod.sLcdFitted = true;
        Mod.sAudioOpen = false;
        Mod.sAudioFront = true;
        Mod.sLcdOpen = false;
        Mod.sFont = 0x00;
        Mod.sTextShown = true;
        Mod.sText = new byte[0];
    }

    public static void removeAudio() {
        Mod.sAudioFitted = false;
    }

    public static void removeLcd() {
        Mod.sLcdFitted = false;
    }

    public static boolean audioOpen() {
        return Mod.sAudioOpen;
    }

    public static boolean audioFront() {
        return Mod.sAudioFront;
    }

    public static boolean lcdOpen() {
        return Mod.sLcdOpen;
    }

    public static int font() {
        return Mod.sFont;
    }

    public static boolean textShown() {
        return Mod.sTextShown;
    }

    /** The text on the LCD. */
    public static String text() {
        // Decodes the raw bytes as UTF-8, and an empty array gives an empty string.
        return new String(Mod.sText, StandardCharsets.UTF_8);
    }
}
