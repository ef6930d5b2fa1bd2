/*
 * The two orientations ScreenDimensions derives from display rotation.
 */
package com.solbenex.gaze.ui.misc;

public enum ScreenOrientationType {
    POTRAIT,
    LANDSCAPE
}
