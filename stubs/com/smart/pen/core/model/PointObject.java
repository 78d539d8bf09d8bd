/*
 * Stand-in for the USB pen SDK's point report, which no registry serves; written from this app's
 * calls. The pen's position is in scene (paper) units and is scaled to a window on request.
 */
package com.smart.pen.core.model;

import com.smart.pen.core.symbol.BatteryState;

public class PointObject {
    public int originalX;
    public int originalY;
    public int sceneWidth;
    public int sceneHeight;
    /** true while the pen is down on the paper */
    public boolean isRoute;
    public BatteryState battery = BatteryState.NORMAL;

    public int getSceneX(int windowWidth) {
        return (int) ((long) originalX * windowWidth / sceneWidth);
    }

    public int getSceneY(int windowHeight) {
        return (int) ((long) originalY * windowHeight / sceneHeight);
    }
}
