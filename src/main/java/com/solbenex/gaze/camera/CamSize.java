package com.solbenex.gaze.camera;

import java.io.Serializable;

/**
 * A camera frame size in pixels. Serializable, because the sizes are stored inside a
 * SizeContainer by CameraSizeSerializer.
 */
public class CamSize implements Serializable {

    private static final long serialVersionUID = 1L;

    private int width;
    private int height;

    public CamSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
