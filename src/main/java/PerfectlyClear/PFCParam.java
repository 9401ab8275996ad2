/*
 * STAND-IN for the parameter block of the native Perfectly Clear photo enhancer, which is not
 * rebuilt here. Holds the parameters that V8.Apply of this stand-in reads.
 */
package PerfectlyClear;

/**
 * Correction parameters: the core_ group drives exposure, tint, vibrancy, contrast and sharpening;
 * the fb_ (face beautification) and re_ (red eye) groups are switched off by the app.
 */
public class PFCParam {
    public boolean fb_bEnabled;
    public boolean re_bEnabled;
    public int fb_iSkinToningMode;

    /** true: the exposure strength is chosen from the image, capped by core_iMaxStrength */
    public boolean core_bUseAutomaticStrengthSelection = true;
    /** exposure strength 0..100 when not chosen automatically */
    public int core_iStrength;
    public int core_iMaxStrength = 100;

    public boolean core_bAbnormalTintRemoval;
    public int core_eTint;
    /** how strongly a colour cast is removed, 0..1 (or percent) */
    public float core_fTintScale = 1f;

    public boolean core_bVibrancy;
    /** saturation boost of weakly saturated colours, 0..100 */
    public int core_iVibrancy;

    /** how far the darkest tones are pulled to black, 0..100 */
    public int core_iBlackEnhancement;
    public boolean core_bContrast;
    public int core_eContrast;
    /** contrast stretch 0..100 */
    public int core_iContrast;

    public boolean core_bSharpen;
    /** unsharp mask amount, 0..1 (or percent) */
    public float core_fSharpenScale;

    public boolean core_bInfrared;
    public float core_fInfrared;
    public boolean core_bDCF;
    public int core_fDCF;
    public boolean core_bLightDiffusion;
    public int core_eBias;
    public float core_fBiasScale;
}
