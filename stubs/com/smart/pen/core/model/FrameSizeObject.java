/*
 * Stand-in for the USB pen SDK's frame size model, which no registry serves; written from this
 * app's calls. The frame is the room on screen, the scene the paper, the window the page fitted
 * into the frame with the paper's aspect, and the zoom an optional smaller size to record at.
 */
package com.smart.pen.core.model;

public class FrameSizeObject {
    public int frameWidth;
    public int frameHeight;
    public int sceneWidth;
    public int sceneHeight;
    public int windowWidth;
    public int windowHeight;
    public int zoomWidth;
    public int zoomHeight;

    /**
     * Fits the scene's aspect into the frame as large as it goes; clears the zoom size.
     */
    public void initWindowSize() {
        if ((long) frameWidth * sceneHeight <= (long) frameHeight * sceneWidth) {
            windowWidth = frameWidth;
            windowHeight = (int) ((long) frameWidth * sceneHeight / sceneWidth);
        } else {
            windowHeight = frameHeight;
            windowWidth = (int) ((long) frameHeight * sceneWidth / sceneHeight);
        }
        zoomWidth = 0;
        zoomHeight = 0;
    }

    /**
     * Sets a zoom size of the window's aspect with the given height, both even as encoders want;
     * none when the window is not larger than that.
     */
    public void setWindowZoomSize(int progressive) {
        if (progressive <= 0 || windowHeight <= progressive) {
            zoomWidth = 0;
            zoomHeight = 0;
            return;
        }
        zoomHeight = progressive & ~1;
        zoomWidth = (int) ((long) windowWidth * progressive / windowHeight) & ~1;
    }
}
