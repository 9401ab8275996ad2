/*
 * Result holder returned by the decode calls; all fields start as null.
 */
package de.brilaro.image_decoder;

import android.graphics.Bitmap;

public class DecoderOutput {

	public Bitmap bitmap;
	public int[] dimensions;
	public int[] originalDimensions;
	public double[] ltrbRegion;
}
