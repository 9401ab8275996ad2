/*
 * Shows one frame of a video as a thumbnail and lays a film-strip progress view of the same size
 * over it. setVideoBitmap decodes the frame, then waits for the next layout pass to learn the
 * thumbnail's measured size. It then scales the frame to that size, applies the film-strip filter
 * and adds a new ViewFilmStripProgress holding the result. setProgress forwards to that progress
 * view, so it has no effect until a frame has been decoded and laid out.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.content.Context;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.Gravity;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.bitmap.VideoCreatorQueue;
import com.brilaro.wdg.filter.FilterSettings;
import com.brilaro.wdg.filter.FilterStack;
import com.brilaro.wdg.filter.ImageFilterFactory;
import com.brilaro.wdg.filter.effects.FilmStrip;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.views.ViewImage;
import de.brilaro.wdg.android.AndroidBitmap;

import java.util.Arrays;
import java.util.EnumSet;

import std.Result;
import std.datasource.DS;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

/**
 * Layout that contains a frame of a video and creates a filmstripe effect and connects it the progress
 */
public class ViewVideoProgress extends RelativeLayout {
	/**
	 * Public and centered; its measured size fixes the size of the film-strip bitmap and of the
	 * progress view.
	 */
	public ViewImage mVideoThumb;
	private ViewFilmStripProgress mProgress;
	private IGraphics mGraphics;

	public ViewVideoProgress(Context context, IGraphics graphics) {
		super(context);
		mGraphics = graphics;

		mVideoThumb = new ViewImage(context);
		// The same value bounds both width and height, so the thumbnail stays within a square.
		final int maxSize = UIProperties.dipToPix(380f, 260f, 140f);
		mVideoThumb.setMaxSize(maxSize, maxSize);

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		addView(mVideoThumb, params);
	}

	public void setVideoBitmap(DataSourcePool pool, Id videoId) {
		if (null == pool) return;

		// The item is first decoded as a plain bitmap. If that fails it is treated as a video, and
		// the frame at fraction .5, the middle of the video, is decoded instead.
		Result<IBitmap, DecErr> bitmapResult = UtilBitmap.decodeBitmap(mGraphics, pool, videoId, Scale.none());
		if (bitmapResult.hasErr()) {
			DTO dto = DS.get(pool, videoId).get();
			bitmapResult = VideoCreatorQueue.decodeVDO(mGraphics, pool, dto, VideoCreatorQueue.VideoFrameIndex.fromFraction(.5), Scale.none());
		}

		// When both decodes fail, the error is printed and nothing changes; any earlier progress
		// view stays in place.
		if (bitmapResult.hasErr()) {
			bitmapResult.getErr().print();
			return;
		}

		mVideoThumb.invalidate();
		final AndroidBitmap origBitmap = (AndroidBitmap) bitmapResult.get();

		// The listener removes itself on its first call, so the bitmap is built once per
		// setVideoBitmap call, at the first layout after it.
		mVideoThumb.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				//remove old progress
				if (mProgress != null) {
					removeView(mProgress);
					mProgress = null;
				}

				mVideoThumb.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// Clamped to at least 1 so a thumbnail not yet measured, at 0 by 0, still yields a
				// valid 1 by 1 bitmap.
				int width = Math.max(1, mVideoThumb.getMeasuredWidth());
				int height = Math.max(1, mVideoThumb.getMeasuredHeight());

				AndroidBitmap filmStripBitmap = AndroidBitmap.create(width, height);
				// Fit-outside scaling fills the whole target, and both gravities center the
				// source, so a wider frame is cropped equally at left and right.
				Scale scale = Scale.scaleToFitOutside(filmStripBitmap.getWidth(), filmStripBitmap.getHeight());
				UtilBitmap.scaleBitmap(
						origBitmap,
						EnumSet.of(Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL),
						scale,
						filmStripBitmap,
						EnumSet.of(Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL),
						mGraphics.createPaint());

				FilmStrip.SettingsFilmStrip filmStripSettings = ImageFilterFactory.modifiableTemplate(FilmStrip.SettingsFilmStrip.class);
				filmStripSettings.orientation().set(FilmStrip.StripOrientation.TopBottom);
				filmStripSettings.stripWidth().set(20f);
				// The decoded frame is released once it has been copied into filmStripBitmap; the
				// listener does not touch it afterwards.
				origBitmap.destroy();
				FilterStack.createWithOriginDimension(filmStripBitmap.getDimension())
						.run(Arrays.asList(new FilterSettings[]{filmStripSettings}), filmStripBitmap);

				// Made at the thumbnail's measured size and centered like it, so the strip lies
				// exactly over the thumbnail.
				mProgress = new ViewFilmStripProgress(getContext(), width, height);
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(CENTER_IN_PARENT);
				addView(mProgress, params);
				mProgress.setFilmStripBitmap(filmStripBitmap.unwrap());
			}
		});

	}

	public void setProgress(final float progress) {
		if (mProgress != null) {
			mProgress.setProgress(progress);
		}
	}
}
