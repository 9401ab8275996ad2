/*
 * Stand-in for com.google.firebase:firebase-ml-vision's face detector options (not served here).
 */
package com.google.firebase.ml.vision.face;

public class FirebaseVisionFaceDetectorOptions {

    public static final int NO_LANDMARKS = 1;
    public static final int ALL_CLASSIFICATIONS = 2;
    public static final int FAST = 1;

    /**
     * These modes are stored but never read in this stub, whereas the library's options decide how
     * its face detector runs.
     */
    private final int mPerformanceMode;
    private final int mLandmarkMode;
    private final int mClassificationMode;

    private FirebaseVisionFaceDetectorOptions(int performanceMode, int landmarkMode, int classificationMode) {
        mPerformanceMode = performanceMode;
        mLandmarkMode = landmarkMode;
        mClassificationMode = classificationMode;
    }

    public static class Builder {
        private int mPerformanceMode = FAST;
        private int mLandmarkMode = NO_LANDMARKS;
        private int mClassificationMode = 1;

        public Builder setPerformanceMode(int performanceMode) {
            mPerformanceMode = performanceMode;
            return this;
        }

        public Builder setLandmarkMode(int landmarkMode) {
            mLandmarkMode = landmarkMode;
            return this;
        }

        public Builder setClassificationMode(int classificationMode) {
            mClassificationMode = classificationMode;
            return this;
        }

        public FirebaseVisionFaceDetectorOptions build() {
            return new FirebaseVisionFaceDetectorOptions(mPerformanceMode, mLandmarkMode, mClassificationMode);
        }
    }
}
