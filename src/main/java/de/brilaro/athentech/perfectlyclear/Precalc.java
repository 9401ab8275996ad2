/*
 * Holds a PerfectlyClear profile buffer computed by V8.Calc for one image, along with the width
 * and height of the bitmap it came from. getPrecalc loads the origin image fitted inside the
 * requested dimension, runs the calculation with the caller's engine and frees the temporary
 * bitmap. destroy releases the native profile once, and finalize calls it as a fallback.
 */
package de.brilaro.athentech.perfectlyclear;

import PerfectlyClear.V8;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.bitmap.BitmapLookAndFeelFactory;
import com.brilaro.wdg.bitmap.StandardBitmapLoader;
import com.brilaro.wdg.filter.FilterContext;

import de.brilaro.wdg.android.AndroidGraphics;

import java.nio.ByteBuffer;

import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTId;

class Precalc {
	private int mWidth;
	private int mHeight;
	private ByteBuffer mData;

	/**
	 * Own V8 instance, used to release the profile when destroy is given null and from finalize.
	 */
	private V8 mPFC;


	Precalc(int width, int height, ByteBuffer data) {
		mWidth = width;
		mHeight = height;
		mData = data;
		mPFC = new V8();
	}

	public static Precalc getPrecalc(
			FilterContext<?>.Origin origin,
			Dimension fb_iPrecalcDimension,
			Scale origScale,
			V8 perfectlyClear,
			ByteBuffer engine) {

		return calculate(origin, fb_iPrecalcDimension, perfectlyClear, engine);
	}

	private static Precalc calculate(
			FilterContext<?>.Origin origin,
			Dimension fb_iPrecalcDimension,
			V8 perfectlyClear,
			ByteBuffer engine) {
		// Reuses the origin's source access if it is already a pool, otherwise wraps it in one,
		// then attaches the VFS cache before loading.
		DataSourcePool pool = DataSourcePool.merge(origin.getSourceAccess() instanceof DataSourcePool ? (DataSourcePool) origin.getSourceAccess() : DataSourcePool.create((DataSource) origin.getSourceAccess()));
		pool.setCache(VFS.getCache());

		IBitmap bitmap = null;
		try {

			bitmap = BitmapLookAndFeelFactory.fitInside(AndroidGraphics.getInstance(), fb_iPrecalcDimension.getWidth(), fb_iPrecalcDimension.getHeight())
					.execute(pool, origin.getSourceDataObject().get(DTId.class).get(), StandardBitmapLoader.EXACT).getBitmap().get();

			return calculate(bitmap, null, perfectlyClear, engine);
		} catch (Throwable th) {
			// Any failure, checked or not, surfaces as a RuntimeException, and the temporary
			// bitmap is still destroyed in finally.
			throw new RuntimeException(th);
		} finally {
			if (bitmap != null) {
				bitmap.destroy();
			}
		}
	}

	private static Precalc calculate(IBitmap image, IBitmap mask, V8 perfectlyClear, ByteBuffer engine) {
		int offsetX = 0;
		int offsetY = 0;

		ByteBuffer pixels = image.lockData();
		try {

			int width = image.getWidth();
			int height = image.getHeight();

			int numLineS = width * 4;

			// No mask is used: pitch, channel count, mode and offsets are all zero, and the mask
			// buffer is null.
			int pitchMask = 0;
			int numChanMask = 0;
			int modemask = 0;
			ByteBuffer maskData = null;


			ByteBuffer data = perfectlyClear.Calc(width, height, numLineS, PerfectlyClearPro.PIXEL_FORMAT, pixels, offsetX, offsetY, pitchMask, maskData, engine, numChanMask, modemask);
			// Records the loaded bitmap's actual size rather than the requested dimension;
			// PerfectlyClearPro divides by this width.
			return new Precalc(image.getWidth(), image.getHeight(), data);
		} finally {
			image.unlockData();
		}

	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public ByteBuffer getData() {
		return mData;
	}

	/**
	 * Synchronized, and mData is nulled after release, so a second call or finalize releases
	 * nothing again.
	 */
	public synchronized void destroy(V8 pfc) {
		if (pfc == null) {
			pfc = mPFC;
		}
		if (pfc != null && mData != null) {
			pfc.ReleaseProfile(mData);
			mData = null;
		}
	}


	@Override
	protected void finalize() throws Throwable {
		try {
			destroy(mPFC);
		} finally {
			super.finalize();
		}
	}
}
