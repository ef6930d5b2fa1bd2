/*
 * Two camera facings whose toString returns a readable label, not the constant name.
 */
package com.solbenex.gaze.camera;

public enum CameraSourceType {

    BACK("Back Camera"), FRONT("Front Camera");

    private String cam;

    CameraSourceType(String cam) {
        this.cam = cam;
    }

    @Override
    public String toString() {
        return cam;
    }

}
