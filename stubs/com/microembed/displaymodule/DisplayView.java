/*
 * Stand-in for the display module's video surface (com.microembed.displaymodule), which cannot be
 * had here: it keeps the last frame handed to it.
 */
package com.microembed.displaymodule;

public class DisplayView {

    private byte[] frame;
    private int frameWidth, frameHeight;

    public void displayVideo(byte[] data, int width, int height, int flag) {
        frame = data;
        frameWidth = width;
        frameHeight = height;
    }
}
