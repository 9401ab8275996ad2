/*
 * Stand-in for com.google.firebase:firebase-ml-vision's face detector (not served here): a plain
 * stand-in for the on-device detection engine that finds no faces.
 */
package com.google.firebase.ml.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.util.Collections;
import java.util.List;

public class FirebaseVisionFaceDetector {

    /**
     * @return a finished task with the faces found: none, as there is no detection engine here
     */
    public Task<List<FirebaseVisionFace>> detectInImage(FirebaseVisionImage image) {
        return Tasks.forResult(Collections.<FirebaseVisionFace>emptyList());
    }
}
