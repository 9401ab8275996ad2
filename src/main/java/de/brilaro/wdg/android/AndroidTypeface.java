/*
 * Wraps an Android Typeface together with the family name and font style it reports. ITypeface
 * callers can query those values, while Android code gets the underlying Typeface. Instances come
 * from the constructor or from createFromInputStream, which decodes font bytes through
 * UtilTypeface.
 */
package de.brilaro.wdg.android;

import android.graphics.Typeface;

import com.brilaro.wdg.DecodingException;
import com.brilaro.wdg.FontStyle;
import com.brilaro.wdg.ITypeface;

import java.io.File;
import java.io.InputStream;

public class AndroidTypeface implements ITypeface {

	private final Typeface mTypeface;
	private final String mFamilyName;
	private final FontStyle mFontStyle;

	public AndroidTypeface(Typeface typeface, String systemFontFamilyName,
			FontStyle algorithmicFontStyle) {
		mTypeface = typeface;
		mFamilyName = systemFontFamilyName;
		mFontStyle = algorithmicFontStyle;
	}

	public Typeface getDelegate() {
		return mTypeface;
	}

	/**
	 * Unwraps while tolerating null, which AndroidPaint.setTypeface relies on: a null ITypeface
	 * gives a null Typeface.
	 */
	public static Typeface getDelegate(ITypeface typeface) {
		if (typeface == null) {
			return null;
		}

		return typeface.getDelegate();
	}

	public static AndroidTypeface createFromInputStream(File basePath,
			InputStream is, String systemFontFamilyName,
			FontStyle algorithmicFontStyle)
			throws DecodingException {
		// basePath is the directory where UtilTypeface stages the stream as a temporary file while
		// decoding.
		Typeface tf = UtilTypeface.createTypefaceFromInputStream(basePath, is);
		return new AndroidTypeface(tf, systemFontFamilyName, algorithmicFontStyle);
	}

	@Override
	public String getFamilyName() {
		return mFamilyName;
	}

	@Override
	public FontStyle getFontStyle() {
		return mFontStyle;
	}

}
