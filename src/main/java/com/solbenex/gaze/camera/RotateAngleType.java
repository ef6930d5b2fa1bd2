/*
 * Four quarter-turn rotations, each giving its angle in degrees, from 0 to 270, through getAngle.
 */
package com.solbenex.gaze.camera;

public enum RotateAngleType {

    ZERO_DEGREES(0), NINETY_DEGREES(90), ONE_EIGHTY_DEGREES(180), TWO_SEVENTY_DEGREES(270);

    private int angle;

    RotateAngleType(int angle) {
        this.angle = angle;
    }

    public int getAngle() {
        return angle;
    }

}
