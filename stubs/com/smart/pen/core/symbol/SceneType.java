/*
 * Stand-in for the USB pen SDK's paper kinds, which no registry serves; written from this app's
 * calls. Each kind carries the paper's size in pen units (tenths of a millimetre).
 */
package com.smart.pen.core.symbol;

public enum SceneType {
    NOTHING(0, 0),
    A4(2100, 2970),
    A5(1480, 2100),
    A4_horizontal(2970, 2100),
    A5_horizontal(2100, 1480);

    public final int width;
    public final int height;

    SceneType(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
