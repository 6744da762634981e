/*
 * Stand-in for the phone's Nokia UI API, which no registry serves: only what ChangeFight calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A canvas that takes the whole screen, so the soft keys reach keyPressed as -6 and -7 instead of
 * serving commands.
 */
public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        this.setFullScreenMode(true);
    }
}
