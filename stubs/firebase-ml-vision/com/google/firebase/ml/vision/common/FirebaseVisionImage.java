/*
 * Stand-in for com.google.firebase:firebase-ml-vision's image holder (not served here).
 */
package com.google.firebase.ml.vision.common;

import android.graphics.Bitmap;

/**
 * An image handed to the detectors.
 */
public class FirebaseVisionImage {

    private final Bitmap mBitmap;

    private FirebaseVisionImage(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public static FirebaseVisionImage fromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException("bitmap");
        }
        return new FirebaseVisionImage(bitmap);
    }
}
