/*
 * Adapts Firebase ML Vision types: image labels become app Label values, and bitmaps become vision
 * images.
 */
@file:JvmName("FirebaseKt")

package de.obberix.maic.util

import android.graphics.Bitmap
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.label.FirebaseVisionImageLabel
import de.obberix.maic.data.Label

/**
 * Keeps only the label text and its confidence.
 */
fun FirebaseVisionImageLabel.toLabel() = Label(text, confidence)

fun Bitmap.toVisionImage() = FirebaseVisionImage.fromBitmap(this)
