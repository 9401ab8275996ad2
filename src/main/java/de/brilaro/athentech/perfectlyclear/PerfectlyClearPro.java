/*
 * Image filter that runs an image through the PerfectlyClear V8 engine, using a profile computed
 * once per image. The constructor creates the native engine, and prepare captures the settings and
 * builds a Precalc profile from a reduced copy of the origin. run applies the engine to each
 * bitmap with that profile, and unprepare releases the profile and then the engine. prepare must
 * come before run, because run relies on the settings, strength array and profile it sets. When
 * exposure is not enabled, the strength read back after the call is written into the settings.
 */
package de.brilaro.athentech.perfectlyclear;

import PerfectlyClear.PFCParam;
import PerfectlyClear.V8;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.PixelFormat;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.filter.FilterContext;
import com.brilaro.wdg.filter.ImageFilterStateful;
import com.brilaro.wdg.filter.Template;

import de.brilaro.jkvc.SessionManager;

import java.nio.ByteBuffer;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class PerfectlyClearPro<Settings extends SettingsPerfectlyClearDefault>
		implements ImageFilterStateful<Settings> {
	public static final String ID = "PerfectlyClearPro";
	public static final String KEY_JKVC = "jkvcAlias";

	private V8 mPerfectlyClear;

	private Precalc mPrecalc;
	private ByteBuffer mEngine;
	private Settings mSettings;
	private String mJKVCAlias;
	/**
	 * One-element array so the low-level applyParam can hand back the strength found in the
	 * parameter block after Apply.
	 */
	private int[] mStrength;

	static final int PIXEL_FORMAT = 2;
	/**
	 * Only 4-byte RGBA is advertised, which matches the width * 4 row stride passed to the engine.
	 */
	private static Set<PixelFormat> SUPPORTED_FORMATS = EnumSet.of(PixelFormat.PM_RGBA_8888);

	public PerfectlyClearPro() {
		mPerfectlyClear = new V8();
		mEngine = mPerfectlyClear.CreateEngine();
	}

	@Override
	public List<Template<Settings>> getTemplates() {
		// Each of the four templates ties a name to a settings class; the casts are unchecked and
		// assume those classes fit Settings.
		Template.TemplateBuilder<Settings> b = Template.create();
		b.add("default", (Class<Settings>) SettingsPerfectlyClearDefault.class);
		b.add("fixDark", (Class<Settings>) SettingsPerfectlyClearFixDark.class);
		b.add("fixTint", (Class<Settings>) SettingsPerfectlyClearFixTint.class);
		b.add("beautify", (Class<Settings>) SettingsPerfectlyClearBeautify.class);

		return b.build();
	}

	@Override
	public void prepare(FilterContext<Settings> ctx, IBitmap temp) {
		mStrength = new int[1];
		mStrength[0] = 0;
		mSettings = ctx.getSettings();

		mJKVCAlias = ctx.getSettings().cacheAlias().get();

		// drop an alias that has no registered session provider
		if (mJKVCAlias != null && !SessionManager.hasSessionProvider(mJKVCAlias)) {
			mJKVCAlias = null;
		}

		Dimension invDim = ctx.getOrigin().getDimension();
		Scale scale;

		// Profiles are computed at no more than 1200 pixels on the shortest edge. A 4000x3000
		// origin has a shortest edge of 3000 > 1200 and is scaled so that edge becomes 1200, while
		// a 1000x800 origin uses Scale.none().
		if (Math.min(invDim.getWidth(), invDim.getHeight()) > 1200) {
			double sc = 1200;
			scale = Scale.scaleShortestEdgeTo(sc);
		} else {
			scale = Scale.none();
		}


		Dimension pcDim = scale.apply(invDim);

		mPrecalc = Precalc.getPrecalc(
				ctx.getOrigin(),
				pcDim,
				scale,
				mPerfectlyClear,
				mEngine);

	}


	@Override
	public void run(FilterContext<Settings> ctx, IBitmap bitmap) {
		// The enabled check reads the current context settings, while the parameters come from
		// mSettings captured in prepare.
		if (ctx.getSettings().enabled().get()) {
			applyParam(mSettings, bitmap, mPrecalc);
		}
	}

	@Override
	public void unprepare() {
		// Each resource is nulled after release, so repeated calls, including the one from
		// finalize, release nothing twice.
		if (mPrecalc != null) {
			mPrecalc.destroy(mPerfectlyClear);
			mPrecalc = null;
		}
		if (mEngine != null) {
			mPerfectlyClear.DestroyEngine(mEngine);
			mEngine = null;
		}

	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public int getVersion() {
		return 0;
	}

	@Override
	public Set<PixelFormat> getSupportedFormats() {
		return SUPPORTED_FORMATS;
	}

	private int applyParam(
			Settings perfectlyClearSettings,
			IBitmap in,
			Precalc perfectlyClearPrecalc) {

		final int core_iStrength;
		// An enabled exposure passes its stored value as the fixed strength; otherwise 0 is passed
		// and automatic strength selection is switched on below.
		if (perfectlyClearSettings.exposure().get().enabled().get()) {
			core_iStrength = perfectlyClearSettings.exposure().get().value().get();
		} else {
			core_iStrength = 0;
		}
		mStrength[0] = core_iStrength;

		// Ratio of the bitmap width to the profile width, for example 3200 / 1600 = 2.0.
		float fb_fPrecalcScaleFactor =
				(float) in.getWidth() / (float) mPrecalc.getWidth();

		int r;
		ByteBuffer pixels = in.lockData();
		try {
			// clear resets position and limit so the whole pixel and profile buffers are visible,
			// and unlockData in finally releases the bitmap even if the engine call throws.
			pixels.clear();

			ByteBuffer profile = perfectlyClearPrecalc.getData();


			profile.clear();
			int bytesPerPixelIn = in.getPixelFormat().getBitsPerPixel() / 8;
			r = this.applyParam(
					pixels,
					in.getWidth(),
					in.getHeight(),
					bytesPerPixelIn,
					profile,
					fb_fPrecalcScaleFactor,
					!(perfectlyClearSettings.exposure().get().enabled().get()),
					mStrength,
					perfectlyClearSettings.exposure().get().aggressiveMode().get().getValue(),
					perfectlyClearSettings.exposure().get().maxAutoExposure().get(),
					perfectlyClearSettings.tint().get().enabled().get(),
					perfectlyClearSettings.tint().get().mode().get().getValue(),
					perfectlyClearSettings.tint().get().value().get(),
					perfectlyClearSettings.vibrancy().get().enabled().get(),
					perfectlyClearSettings.vibrancy().get().value().get(),
					perfectlyClearSettings.contrast().get().blackEnhance().get(),
					perfectlyClearSettings.contrast().get().enabled().get(),
					perfectlyClearSettings.contrast().get().mode().get().getValue(),
					perfectlyClearSettings.contrast().get().value().get(),
					perfectlyClearSettings.sharpen().get().enabled().get(),
					perfectlyClearSettings.sharpen().get().value().get(),
					perfectlyClearSettings.skinTone().get().enabled().get(),
					perfectlyClearSettings.skinTone().get().version().get(),
					perfectlyClearSettings.skinTone().get().value().get(),
					perfectlyClearSettings.dcf().get().enabled().get(),
					perfectlyClearSettings.dcf().get().mode().get().getValue(),
					perfectlyClearSettings.lightDiffusion().get(),
					perfectlyClearSettings.contrast().get().biasMode().get().getValue(),
					perfectlyClearSettings.contrast().get().biasScale().get()
			);


			// With exposure disabled, the stored exposure value becomes mStrength[0], which holds the
			// strength read back from the parameter block after the call.
			if (!perfectlyClearSettings.exposure().get().enabled().get()) {
				perfectlyClearSettings.exposure().get().value().set(mStrength[0]);
			}
		} finally {
			in.unlockData();
		}
		return r;
	}

	@Override
	protected void finalize() throws Throwable {
		try {

			unprepare();

		} finally {
			super.finalize();
		}
	}

	private int applyParam(
			ByteBuffer data,
			int width,
			int height,
			int bytesPerPixel,
			ByteBuffer profile,
			float fb_fPrecalcScaleFactor,
			boolean core_bUseAutomaticStrengthSelection,
			int[] core_iStrength,
			int core_iAggressiveness,
			int core_iMaxStrength,
			boolean core_bAbnormalTintRemoval,
			int core_eTint,
			float core_fTintScale,
			boolean core_bVibrancy,
			int core_iVibrancy,
			int core_iBlackEnhancement,
			boolean core_bContrast,
			int core_eContrast,
			float core_iContrast,
			boolean core_bSharpen,
			float core_fSharpenScale,
			boolean core_bInfrared,
			int fb_iSkinToningMode,
			float core_fInfrared,
			boolean core_bDCF,
			int core_fDCF,
			boolean core_bLightDiffusion,
			int core_eBias,
			float core_fBiasScale

	) {
		// A fresh PFCParam is built per call; in the caller's argument order, the skin tone
		// settings land in core_bInfrared, fb_iSkinToningMode and core_fInfrared.
		PFCParam param = new PFCParam();

		// The fb and re flags are switched off here whatever the settings say.
		param.fb_bEnabled = false;
		param.re_bEnabled = false;
		param.core_bUseAutomaticStrengthSelection = core_bUseAutomaticStrengthSelection;
		param.core_iStrength = core_iStrength[0];
		param.core_iMaxStrength = core_iMaxStrength;
		param.core_bAbnormalTintRemoval = core_bAbnormalTintRemoval;
		param.core_eTint = core_eTint;
		param.core_fTintScale = core_fTintScale;
		param.core_bVibrancy = core_bVibrancy;
		param.core_iVibrancy = core_iVibrancy;
		param.core_iBlackEnhancement = core_iBlackEnhancement;
		param.core_bContrast = core_bContrast;
		param.core_eContrast = core_eContrast;
		// The contrast value is truncated to int, so 12.7 becomes 12.
		param.core_iContrast = (int) core_iContrast;
		param.core_bSharpen = core_bSharpen;
		param.core_fSharpenScale = core_fSharpenScale;
		param.core_bInfrared = core_bInfrared;
		param.fb_iSkinToningMode = fb_iSkinToningMode;
		param.core_fInfrared = core_fInfrared;
		param.core_bDCF = core_bDCF;
		param.core_fDCF = core_fDCF;
		param.core_bLightDiffusion = core_bLightDiffusion;
		param.core_eBias = core_eBias;
		param.core_fBiasScale = core_fBiasScale;

		// The row stride in bytes assumes 4 bytes per pixel, so a width of 1000 gives 4000.
		int numLineS = width * 4;
		int result = mPerfectlyClear.Apply(width, height, numLineS, PIXEL_FORMAT, data, mEngine, profile, param);
		// Copies the strength out of the parameter block so the caller can store it when automatic
		// selection was used.
		core_iStrength[0] = param.core_iStrength;

		return result;
	}
}
