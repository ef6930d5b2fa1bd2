package com.solbenex.gaze.manipulation;

/**
 * Manipulation type informs the system about the action applied on the drawn elements.
 *
 * A filter changes the pixels color.
 *
 */
public enum ManipulationType {
    /** Filters change the colors and properties of the original color. **/
    FILTER,

    /** A setting profile. **/
    SETTING
}
