/*
 * Decode request settings; defaults ask for pixels at scale 1 with no region of interest.
 */
package de.brilaro.image_decoder;

public class DecoderOptions {
	public boolean onlyMeta = false;
	public int[] ltrbRegionOfInterest = null;
    public float scale = 1;
}
