/*
 * Stand-in for com.google.firebase:firebase-ml-vision's image label (not served here).
 */
package com.google.firebase.ml.vision.label;

/**
 * A label found in an image, with its confidence from 0 to 1.
 */
public class FirebaseVisionImageLabel {

    private final String mText;
    private final float mConfidence;

    public FirebaseVisionImageLabel(String text, float confidence) {
        mText = text;
        mConfidence = confidence;
    }

    public String getText() {
        return mText;
    }

    public float getConfidence() {
        return mConfidence;
    }
}
