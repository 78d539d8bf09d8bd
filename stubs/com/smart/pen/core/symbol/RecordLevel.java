/*
 * Stand-in for the USB pen SDK's record levels, which no registry serves; written from this app's
 * calls. Levels 11 to 13 are the standard ones, recorded at a smaller frame; 21 to 23 the clear ones,
 * recorded at the page size.
 */
package com.smart.pen.core.symbol;

public class RecordLevel {

    /**
     * The frame height of a standard level, or 0 (no smaller frame) for any other level.
     */
    public static int getFrameProgressive(int level) {
        switch (level) {
            case 11:
                return 360;
            case 12:
                return 480;
            case 13:
                return 720;
            default:
                return 0;
        }
    }
}
