/*
 * Stand-in for the phone's Nokia UI API, which no registry serves: only what ChangeFight calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {
    private DirectUtils() {
    }

    /**
     * Wraps a MIDP graphics context; the mirroring is done by MIDP 2.0 drawRegion.
     */
    public static DirectGraphics getDirectGraphics(final Graphics graphics) {
        return new DirectGraphics() {
            public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
                int transform = Sprite.TRANS_NONE;
                if ((manipulation & FLIP_HORIZONTAL) != 0) {
                    transform = Sprite.TRANS_MIRROR;
                }

                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform,
                        x, y, anchor);
            }
        };
    }
}
