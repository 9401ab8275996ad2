/*
 * Stand-in for com.google.firebase:firebase-ml-vision's on-device image labeler (not served
 * here): a plain stand-in for the labelling engine that finds no labels.
 */
package com.google.firebase.ml.vision.label;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.util.Collections;
import java.util.List;

public class FirebaseVisionImageLabeler {

    /**
     * @return a finished task with the labels found: none, as there is no labelling engine here
     */
    public Task<List<FirebaseVisionImageLabel>> processImage(FirebaseVisionImage image) {
        return Tasks.forResult(Collections.<FirebaseVisionImageLabel>emptyList());
    }
}
