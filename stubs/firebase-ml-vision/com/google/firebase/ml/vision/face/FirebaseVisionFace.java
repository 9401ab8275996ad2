/*
 * Stand-in for com.google.firebase:firebase-ml-vision's detected face (not served here).
 */
package com.google.firebase.ml.vision.face;

import android.graphics.Rect;

/**
 * A face found in an image; a probability that was not computed is -1.
 */
public class FirebaseVisionFace {

    private final Rect mBoundingBox;
    private final float mLeftEyeOpenProbability;
    private final float mRightEyeOpenProbability;
    private final float mSmilingProbability;
    private final float mHeadEulerAngleY;

    public FirebaseVisionFace(Rect boundingBox, float leftEyeOpenProbability, float rightEyeOpenProbability,
                              float smilingProbability, float headEulerAngleY) {
        mBoundingBox = boundingBox;
        mLeftEyeOpenProbability = leftEyeOpenProbability;
        mRightEyeOpenProbability = rightEyeOpenProbability;
        mSmilingProbability = smilingProbability;
        mHeadEulerAngleY = headEulerAngleY;
    }

    public Rect getBoundingBox() {
        return mBoundingBox;
    }

    public float getLeftEyeOpenProbability() {
        return mLeftEyeOpenProbability;
    }

    public float getRightEyeOpenProbability() {
        return mRightEyeOpenProbability;
    }

    public float getSmilingProbability() {
        return mSmilingProbability;
    }

    public float getHeadEulerAngleY() {
        return mHeadEulerAngleY;
    }
}
