/*
 * Adapts an android.graphics.Paint to the IPaint interface so that drawing code written against
 * the wdg interfaces can drive Android's own paint. Setters that take interface types first unwrap
 * the argument to its Android delegate (xfermode, shader, typeface, color filter) or translate the
 * enum to Android's constant. They then forward to the Android-typed overloads or straight to the
 * wrapped Paint, which getDelegate hands back to Android drawing code. Font metrics use the
 * AndroidGraphics singleton's text renderer when one is set.
 */
package de.brilaro.wdg.android;

import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.Xfermode;

import com.brilaro.wdg.IColorFilter;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.IShader;
import com.brilaro.wdg.ITypeface;
import com.brilaro.wdg.IXfermode;

public class AndroidPaint implements IPaint {

	@Override
	public IXfermode setXfermode(IXfermode mode) {
		// The argument must be an AndroidXfermode, or this line throws ClassCastException. The
		// method returns the argument itself, not the previous mode that the Android overload
		// returns.
		setXfermode(((AndroidXfermode)mode).getDelegate());
		return mode;
	}

	private Paint mPaint;

	/**
	 * Keeps the given Paint as it is, so calls on this wrapper and direct changes to the paint
	 * affect the same object.
	 */
	public AndroidPaint(Paint paint) {
		mPaint = paint;

	}

	public AndroidPaint() {
		this(new Paint());
	}

	/**
	 * @param typeface
	 * @return
	 * @see android.graphics.Paint#setTypeface(android.graphics.Typeface)
	 */
	public Typeface setTypeface(Typeface typeface) {
		return mPaint.setTypeface(typeface);
	}

	@Override
	public void setStrokeJoin(Join join) {
		// Each wdg join maps to the Android constant of the same name. Any value without a case
		// reaches default and throws InternalError.
		switch(join){
			case BEVEL:
				mPaint.setStrokeJoin(android.graphics.Paint.Join.BEVEL);
				break;
			case MITER:
				mPaint.setStrokeJoin(android.graphics.Paint.Join.MITER);
				break;
			case ROUND:
				mPaint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
				break;
			default:
				throw new InternalError();

		}
	}

	@Override
	public void setStrokeCap(Cap cap) {
		// Maps by constant name through valueOf. Every wdg Cap name must therefore also exist in
		// Android's Paint.Cap, or valueOf throws IllegalArgumentException.
		mPaint.setStrokeCap(android.graphics.Paint.Cap.valueOf(cap.name()));
	}


	/**
	 * @param shader
	 * @return
	 * @see android.graphics.Paint#setShader(android.graphics.Shader)
	 */
	public Shader setShader(Shader shader) {
		return mPaint.setShader(shader);
	}

	/**
	 * @param style
	 * @see android.graphics.Paint#setStyle(android.graphics.Paint.Style)
	 */
	public void setStyle(Paint.Style style) {
		mPaint.setStyle(style);
	}

	/**
	 * @param mode
	 * @return
	 * @see android.graphics.Paint#setXfermode(android.graphics.Xfermode)
	 */
	public Xfermode setXfermode(Xfermode mode) {
		return mPaint.setXfermode(mode);
	}

	/**
	 * @param dither
	 * @see android.graphics.Paint#setDither(boolean)
	 */
	public void setDither(boolean dither) {
		mPaint.setDither(dither);
	}

	/**
	 * @param a
	 * @see android.graphics.Paint#setAlpha(int)
	 */
	public void setAlpha(int a) {
		mPaint.setAlpha(a);
	}

	/**
	 * @param aa
	 * @see android.graphics.Paint#setAntiAlias(boolean)
	 */
	public void setAntiAlias(boolean aa) {
		mPaint.setAntiAlias(aa);
	}

	/**
	 * @param subpixelText
	 * @see android.graphics.Paint#setSubpixelText(boolean)
	 */
	public void setSubpixelText(boolean subpixelText) {
		mPaint.setSubpixelText(subpixelText);
	}

	/**
	 * @param underlineText
	 * @see android.graphics.Paint#setUnderlineText(boolean)
	 */
	public void setUnderlineText(boolean underlineText) {
		mPaint.setUnderlineText(underlineText);
	}

	/**
	 * @param width
	 * @see android.graphics.Paint#setStrokeWidth(float)
	 */
	public void setStrokeWidth(float width) {
		mPaint.setStrokeWidth(width);
	}

	/**
	 * @param color
	 * @see android.graphics.Paint#setColor(int)
	 */
	public void setColor(int color) {
		mPaint.setColor(color);
	}

	/**
	 * @param filter
	 * @see android.graphics.Paint#setFilterBitmap(boolean)
	 */
	public void setFilterBitmap(boolean filter) {
		mPaint.setFilterBitmap(filter);
	}

	/**
	 * @return
	 * @see android.graphics.Paint#getTextSize()
	 */
	public float getTextSize() {
		return mPaint.getTextSize();
	}

	/**
	 * @param textSize
	 * @see android.graphics.Paint#setTextSize(float)
	 */
	public void setTextSize(float textSize) {
		mPaint.setTextSize(textSize);
	}

	/**
	 * @return
	 * @see android.graphics.Paint#descent()
	 */
	public float descent() {
		return mPaint.descent();
	}

	/**
	 * @param text
	 * @return
	 * @see android.graphics.Paint#measureText(java.lang.String)
	 */
	public float measureText(String text) {
		return mPaint.measureText(text);
	}

	/**
	 * See {@link Paint#getFontMetrics()}. Uses the text renderer if one is available.
	 */
	public Paint.FontMetrics getTextFontMetrics(CharSequence text) {
		// Without a registered text renderer, this returns the plain font metrics of the wrapped
		// Paint. With one, the renderer works out metrics for this particular text from the
		// Paint's settings.
		AndroidTextRenderer textRenderer = AndroidGraphics.getInstance().getTextRenderer();
		if (textRenderer == null) {
			return mPaint.getFontMetrics();
		} else {

			return textRenderer.getTextFontMetrics(mPaint, text);
		}
	}

	@Override
	public ITypeface setTypeface(ITypeface typeface) {

		// A null typeface unwraps to null, which clears the Paint's typeface. The method returns
		// the argument, not the previous typeface.
		setTypeface(AndroidTypeface.getDelegate(typeface));
		return typeface;
	}

	@Override
	public void setStyle(Style stil) {
		// Follows the same pattern as setStrokeJoin: one explicit case per style, and
		// InternalError for anything else.
		switch (stil) {
			case FILL:
				setStyle(android.graphics.Paint.Style.FILL);
				break;
			case FILL_AND_STROKE:
				setStyle(android.graphics.Paint.Style.FILL_AND_STROKE);
				break;
			case STROKE:
				setStyle(android.graphics.Paint.Style.STROKE);
				break;
			default:
				throw new InternalError();
		}

	}

	@Override
	public void setShader(IShader shader) {
		// Requires an AndroidShader, or this line throws ClassCastException.
		setShader(((AndroidShader) shader).getDelegate());
	}



	@Override
	public void destroy() {

	}

	/**
	 * destroy changes no state, so this returns false even after destroy has been called.
	 */
	@Override
	public boolean isDestroyed() {
		return false;
	}

	@Override
	public IGraphics getGraphics() {
		return AndroidGraphics.getInstance();
	}



	public Paint getDelegate() {
		return mPaint;
	}

	@Override
	public IColorFilter setColorFilter(IColorFilter next) {
		// Requires an AndroidColorFilter. Returns the argument rather than the filter that was set
		// before.
		mPaint.setColorFilter(((AndroidColorFilter) next).getDelegate());
		return next;
	}
}
