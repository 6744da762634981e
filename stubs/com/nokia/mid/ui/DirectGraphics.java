/*
 * Stand-in for the phone's Nokia UI API, which no registry serves: only what ChangeFight calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Drawing with a manipulation, obtained from DirectUtils.getDirectGraphics.
 */
public interface DirectGraphics {
    /**
     * Mirrors the image left to right.
     */
    int FLIP_HORIZONTAL = 8192;

    /**
     * Draws the image at (x, y) with the given anchor, mirrored when manipulation is
     * FLIP_HORIZONTAL and as it is when manipulation is 0.
     */
    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
