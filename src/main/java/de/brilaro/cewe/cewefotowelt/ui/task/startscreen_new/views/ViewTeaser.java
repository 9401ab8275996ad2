/*
 * Teaser card shown above a choice page. It inflates its header layout (image, partner logo and
 * brand flag) through UIController.asyncViewInit, installs the layout as its header on the main
 * thread, then signals mLoaded. Every getter and setter calls isLoaded() first, so none of them
 * sees the header fields before inflation has finished. The teaser measures to the height of an
 * enclosing FixedScrollView, and a click scrolls that parent down by its own height.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.views.scrollviews.FixedScrollView;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.utils.UtilAnimation;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.IAsyncLoader;
import de.brilaro.core.concurrent.SimpleCondition;

public class ViewTeaser extends ViewHeaderFooter implements IAsyncLoader {


	ViewResourceImage mImage;
	ImageView mPartnerLogo;
	ViewGroup mImageAndDecorations;

	ImageView mBrandFlag;

	/**
	 * Signaled once inflation completes; isLoaded() waits on it without reacting to interrupts.
	 */
	SimpleCondition mLoaded = new SimpleCondition();

	public ViewTeaser(Context context, AttributeSet attributeSet, int style) {

		super(context, attributeSet, style);
		setup();
	}

	public ViewTeaser(Context context) {

		this(context, null);
	}

	public ViewTeaser(Context context, AttributeSet attributeSet) {

		this(context, attributeSet, 0);
	}

	private void setup()
	{

		UIController.asyncViewInit(()->
		{
			mImageAndDecorations = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_teaser_header, null);
			mImage = mImageAndDecorations.findViewById(R.id.view_teaser_header_image);
			mPartnerLogo = mImageAndDecorations.findViewById(R.id.view_teaser_header_image_partner_logo);
			mBrandFlag = mImageAndDecorations.findViewById(R.id.view_teaser_header_image_brand_flag);
			// Calls the base version on purpose: this class's isLoaded would wait on mLoaded,
			// which is only signaled at the end of this same block, so it would never return.
			super.isLoaded();

			mImage.setOnImageLoaded(new ViewResourceImage.OnImageLoaded() {
				@Override
				public void onImageLoaded() {
				}

				@Override
				public void onImageLoadingFailure() {
				}
			});

			main.run(() -> {
				// The teaser starts invisible once its header is set.
				setVisibility(INVISIBLE);
				setFooterDefaultPadding();
				setHeader(mImageAndDecorations);
				setBackgroundColor(getContext().getResources().getColor(R.color.white));
			});

			//Signal all waiting threads that we are ready
			mLoaded.signal();
		});

	}

	@Override
	public void isLoaded() {
		super.isLoaded();
		// Returns at once after mLoaded is signaled, and otherwise blocks the caller, including
		// the main thread.
		mLoaded.awaitUninterruptibly();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//Use an exact height, taken from the enclosing FixedScrollView once it has been measured
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
		{
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
		}
		ViewParent scrollView = getParent().getParent();
		if (scrollView instanceof FixedScrollView)
		{
			FixedScrollView fixedScrollView = (FixedScrollView)scrollView;
			if (fixedScrollView.getMeasuredHeight() != 0){
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedScrollView.getMeasuredHeight(), MeasureSpec.EXACTLY);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	public void setFooterDefaultPadding() {

		isLoaded();
		getFooterFrame().setPadding(UIProperties.dipToPix(6.0F),
				UIProperties.dipToPix(12.0F),
				UIProperties.dipToPix(6.0F),
				UIProperties.dipToPix(16.0F));
	}

	@Override
	protected void dispatchDraw(final android.graphics.Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	public ViewResourceImage getImage() {
		isLoaded();
		return mImage;
	}

	public ImageView getImageBrandFlag() {
		isLoaded();
		return mBrandFlag;
	}

	public void setImage(int res) {
		isLoaded();
		getImage().setImageResource(res);
	}

	public void setImagePartnerLogo(Bitmap partnerLogo) {
		isLoaded();
		// A null logo hides the logo view and skips the animation.
		if (partnerLogo == null) {
			mPartnerLogo.setVisibility(GONE);
			return;
		}

		UtilAnimation.animateAppearance(mPartnerLogo);
		mPartnerLogo.setVisibility(VISIBLE);
		mPartnerLogo.setImageBitmap(partnerLogo);
	}

	public synchronized void setImageBrandFlag(Drawable brandFlag) {

		isLoaded();
		UtilAnimation.animateAppearance(mBrandFlag);
		mBrandFlag.setVisibility(VISIBLE);
		mBrandFlag.setImageDrawable(brandFlag);
	}

	public void setParentScrollToController(IParentScrollController controller) {
		isLoaded();
		setOnClickListener(v -> {
			// With a grandparent 1800 px high, a click asks the controller to scroll to y 1800,
			// which is the teaser's own measured height inside a FixedScrollView.
			controller.scrollToPosition(0, ((ViewGroup)getParent().getParent()).getHeight(), true);
		});
	}
}
