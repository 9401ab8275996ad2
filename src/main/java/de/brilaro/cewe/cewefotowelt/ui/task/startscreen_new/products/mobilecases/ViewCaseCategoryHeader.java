/*
 * Header row of the case category list. It inflates its own content layout into this frame and
 * shows a "showing models for <name>" text. A notice view is visible only when the device was not
 * recognized. onMeasure forces an exact width so the header fills the width offered by its parent.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.mobilecases;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;
import de.brilaro.cewe.applib.core.ui.views.MaskedFrameLayout;
import de.brilaro.cewe.cewefotowelt.R;

public class ViewCaseCategoryHeader extends MaskedFrameLayout {
	HtmlTextView mText;
	View mButton;
	View mViewNotRecognized;

	public ViewCaseCategoryHeader(Context context) {
		this(context, null);
	}

	public ViewCaseCategoryHeader(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewCaseCategoryHeader(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Inflated with attachToRoot true, so the content becomes a child of this frame before the
		// findViewById lookups below.
		LayoutInflater.from(context).inflate(R.layout.view_case_category_header_layout, this, true);
		mText = findViewById(R.id.text);
		mViewNotRecognized = findViewById(R.id.viewNotRecognized);
		mButton = findViewById(R.id.button);
	}

	public void setDeviceMarketingName(String name, boolean recognized) {
		// GONE rather than INVISIBLE, so a recognized device leaves no empty space for the notice.
		mViewNotRecognized.setVisibility(recognized ? View.GONE : View.VISIBLE);
		setDeviceMarketingNameInternal(name);
	}

	/**
	 * Treats the name as recognized, so the notice is hidden.
	 */
	public void setDeviceMarketinnName(String name) {
		setDeviceMarketingName(name, true);
	}

	private void setDeviceMarketingNameInternal(String name) {
		mText.setText(getContext().getString(R.string.mc_showing_models_for, name));
	}


	public void setDeviceRecognized(boolean recognized) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the width is forced to EXACTLY with the offered size; the height spec passes
		// through unchanged.
		super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), heightMeasureSpec);
	}
}
