/*
 * Stand-in for ML Kit's Face: what the OpenCV detector of FaceDetector measured. An eye open
 * probability is 1 for an eye found open by the eye cascade and null when no eye was found.
 */
package com.google.mlkit.vision.face;

import android.graphics.Rect;

public class Face {

    private final Rect boundingBox;
    private final Float leftEyeOpenProbability;
    private final Float rightEyeOpenProbability;
    private final float headEulerAngleY;

    Face(Rect boundingBox, Float leftEyeOpenProbability, Float rightEyeOpenProbability, float headEulerAngleY) {
        this.boundingBox = boundingBox;
        this.leftEyeOpenProbability = leftEyeOpenProbability;
        this.rightEyeOpenProbability = rightEyeOpenProbability;
        this.headEulerAngleY = headEulerAngleY;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public Float getLeftEyeOpenProbability() {
        return leftEyeOpenProbability;
    }

    public Float getRightEyeOpenProbability() {
        return rightEyeOpenProbability;
    }

    /** Yaw estimated from how far the eyes' midpoint lies from the face's centre. */
    public float getHeadEulerAngleY() {
        return headEulerAngleY;
    }

    /** Pitch is not measured by the cascades. */
    public float getHeadEulerAngleX() {
        return 0f;
    }
}
