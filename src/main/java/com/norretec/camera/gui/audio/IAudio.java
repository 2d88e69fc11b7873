/*
 * Declares microphone selection: choose front or rear, and read the current choice.
 */
package com.norretec.camera.gui.audio;

public interface IAudio {

    void setMICFront();

    void setMICRear();

    int getMICCur();

}
