/*
 * Control strip for the photo-reduction screen, shown inside the loading frame, with a page-count
 * field, a price field and a next button. Tapping the page-count field toggles a popup that holds
 * a NumPagesSlider. Tapping the price field toggles a bubble popup with the price disclaimer. Each
 * popup reference is cleared on dismiss so the next tap opens a fresh popup, and both popups are
 * dismissed when the view leaves the window. The slider maps SeekBar steps to page counts using
 * the configured min, max and step. User moves reach onConfigChanged, which forwards them to the
 * registered OnConfigChanged listener. Most setters post their view updates through main.runLater.
 */
package de.brilaro.cewe.applib_book.PhotoReduction;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daasuu.bl.ArrowDirection;
import com.daasuu.bl.BubbleLayout;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.utils.UtilPopup;
import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;

public class ViewPhotoReductionSliders extends LoadingFrame {

	public interface OnConfigChanged {
		/**
		 * onConfigChanged always passes 0 for option. Slider moves pass true for doupdatePrice.
		 */
		void newConfig(int numPages, int option, boolean doupdatePrice);
	}

	View     mContent;
	View     mNumPagesFrame;
	View     mPriceFrame;
	TextView mNumPages;
	TextView mButtonNext;
	TextView mPriceText;
	/**
	 * The step is the divisor in the slider's progress arithmetic, so setPageRange must receive a
	 * nonzero step.
	 */
	protected int                 mPageStep;
	protected int                 mPagesMax;
	protected int                 mPagesMin;
	protected NumPagesSlider      mNumPagesSlider;
	protected Runnable            mOnClickDisclaimer;
	DisclaimerPopup mDisclaimerPopup;
	/**
	 * These two fields are non-null only while their popup is open; the toggle handlers and
	 * onDetachedFromWindow rely on that.
	 */
	PopupWindow mNumPagesTooltip;
	PopupWindow mDisclaimerWindow;
	protected OnConfigChanged mOnConfigChanged;

	public void setOnConfigChanged(OnConfigChanged onConfigChanged) {
		mOnConfigChanged = onConfigChanged;
	}

	public ViewPhotoReductionSliders(Context context) {
		this(context, null);
	}

	public ViewPhotoReductionSliders(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewPhotoReductionSliders(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The content is inflated without attaching it. The runLater below shows it through
		// switchToView once the constructor has returned.
		mContent = LayoutInflater.from(getContext()).inflate(R.layout.photoreduction_sliders, this, false);
		mNumPagesFrame = mContent.findViewById(R.id.num_pages);
		mPriceFrame = mContent.findViewById(R.id.price);

		mNumPages = mContent.findViewById(R.id.num_pages_text);
		mButtonNext = mContent.findViewById(R.id.next_button);
		mPriceText = mContent.findViewById(R.id.price_text);
		mNumPagesFrame.setOnClickListener(this::onPageCountSelected);
		mPriceFrame.setOnClickListener(this::onClickPrice);
		main.runLater(() -> switchToView(mContent, null));

		// Overrides the slider's empty hook so each user-driven count updates the field text and
		// notifies the listener.
		mNumPagesSlider = new NumPagesSlider(getContext()) {
			@Override
			protected void onPageCount(int numPages) {
				setNumPagesText(numPages);
				onConfigChanged(numPages, true);
			}
		};
		mDisclaimerPopup = new DisclaimerPopup(getContext());
		mDisclaimerPopup.setOnClickListener((view) -> {
			onClickDisclaimer();
		});


	}

	protected void onClickPrice(View view) {
		// A second tap while the popup is open only closes it. The dismiss listener then clears
		// the field, so the tap after that opens a new popup.
		if(mDisclaimerWindow!=null){
			mDisclaimerWindow.dismiss();
			return;
		}

		 mDisclaimerWindow = UtilPopup.showCancelablePopup(view,
																										 Gravity.TOP | Gravity.CENTER_HORIZONTAL,
																										 mDisclaimerPopup,
																										 Gravity.BOTTOM | Gravity.LEFT
																										 );

		mDisclaimerWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mDisclaimerWindow = null;
			}
		});
	}

	public void setPriceText(CharSequence priceText) {
		main.runLater(() -> {
			// A null text clears the field but leaves its visibility unchanged; a non-null text
			// also makes the field visible.
			if (priceText != null) {
				mPriceText.setVisibility(VISIBLE);
			}
			mPriceText.setText(priceText);
		});
	}

	public void setOnClickDisclaimer(Runnable onClickDisclaimer) {
		mOnClickDisclaimer = onClickDisclaimer;
	}

	protected void onClickDisclaimer() {
		if (mOnClickDisclaimer != null) {
			mOnClickDisclaimer.run();
		}
	}

	public void setActionButtonEnabled(boolean enabled) {
		main.runLater(() -> {
			mButtonNext.setEnabled(enabled);
		});
	}

	public void setOnClickActionButton(Runnable onclick) {
		main.runLater(() -> {
			if (onclick != null) {
				mButtonNext.setOnClickListener(view -> {
					onclick.run();
				});
			} else {
				// Passing null removes any earlier click handler.
				mButtonNext.setOnClickListener(null);
			}
		});
	}

	/**
	 * Example: min 24, max 96, step 4 gives the slider 18 steps.
	 */
	public void setPageRange(int min, int max, int step) {
		mPagesMin = min;
		mPagesMax = max;
		mPageStep = step;
		mNumPagesSlider.setMinMaxPages(mPagesMin, mPagesMax, mPageStep);
	}

	public void setPageCount(int numPages) {
		// This sets progress from code, so the slider's listener sees fromUser false and
		// OnConfigChanged is not fired.
		mNumPagesSlider.setNumPages(numPages);
		setNumPagesText(numPages);
	}

	protected void setNumPagesText(int numPages) {
		main.runLater(() -> {
			mNumPages.setText(numPages + "");
		});

	}

	protected void onPageCountSelected(View view) {
		if(mNumPagesTooltip!=null){
			mNumPagesTooltip.dismiss();
			return;
		}

		mNumPagesTooltip = UtilPopup.showCancelablePopup(mNumPagesFrame,
																										 Gravity.TOP | Gravity.CENTER_HORIZONTAL,
																										 mNumPagesSlider,
																										 Gravity.BOTTOM | Gravity.LEFT
																										 );

		mNumPagesTooltip.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mNumPagesTooltip = null;
			}
		});
	}

	protected void onConfigChanged(int numPages, boolean doPriceUpdate) {
		if (mOnConfigChanged != null) {
			mOnConfigChanged.newConfig(numPages, 0, doPriceUpdate);
		}
		setNumPagesText(numPages);
	}


	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Popups are dismissed here so they do not outlive the detached view; the fields are also
		// nulled directly.
		if(mNumPagesTooltip!=null) {
			mNumPagesTooltip.dismiss();
			mNumPagesTooltip = null;
		}
		if(mDisclaimerWindow!=null) {
			mDisclaimerWindow.dismiss();
			mDisclaimerWindow = null;
		}
	}

	protected static class NumPagesSlider extends FrameLayout {
		int mMinPages;
		int mMaxPages;
		int mPageStep;
		SeekBar mNumPagesSlider;
		TextView mNumPagesView;
		TextView mMinPagesView;
		TextView mMaxPagesView;

		public NumPagesSlider(Context context) {
			this(context, null);
		}

		public NumPagesSlider(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
		}

		public NumPagesSlider(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
			View content = LayoutInflater.from(getContext())
										 .inflate(R.layout.photoreduction_sliders_num_pages_bubble, this, false);
			mNumPagesSlider = content.findViewById(R.id.num_pages_slider);
			mNumPagesView = content.findViewById(R.id.num_pages);
			mMinPagesView = content.findViewById(R.id.min_pages);
			mMaxPagesView = content.findViewById(R.id.max_pages);
			addView(content);
			// Copies the inflated layout's declared width and height so the popup holding this
			// slider gets that size.
			setLayoutParams(new FrameLayout.LayoutParams(content.getLayoutParams().width,
																									 content.getLayoutParams().height));
			mNumPagesSlider.setOnSeekBarChangeListener(new MyOnSeekBarChangeListener());
		}

		public synchronized void setMinMaxPages(int min, int max, int step) {
			mMinPages = min;
			mMaxPages = max;
			mPageStep = step;
			// Integer division drops any remainder: min 24, max 98, step 4 gives 74 / 4 = 18
			// steps, so the highest reachable count is 96.
			final int maxSteps = (mMaxPages - mMinPages) / mPageStep;
			main.run(() -> {
				mMinPagesView.setText(min + "");
				mMaxPagesView.setText(max + "");
				mNumPagesSlider.setMax(maxSteps);
			});
		}


		protected void setNumPagesText(int numPages) {
			final String text = getContext().getResources().getString(R.string.x_pages, numPages);
			mNumPagesView.setText(text);
		}

		public void setNumPages(final int numPages) {
			// Example: 40 pages with min 24 and step 4 gives progress 4. Counts between steps
			// round down, so 42 also gives 4.
			final int progress = (numPages - mMinPages) / mPageStep;
			main.run(() -> {
				mNumPagesSlider.setProgress(progress);
				setNumPagesText(numPages);
			});
		}

		/**
		 * Empty hook that subclasses override to react to counts chosen by the user.
		 */
		protected void onPageCount(int numPages) {

		}

		private class MyOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					// This is the inverse of setNumPages: progress 4 with min 24 and step 4 gives
					// 24 + 16 = 40 pages.
					final int numPages = mMinPages + (progress * mPageStep);
					onPageCount(numPages);
					setNumPagesText(numPages);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		}
	}

	/**
	 * Bubble with 10 dp corners and a bottom arrow. It holds an HTML text view styled as a flat
	 * link button, and the whole bubble is the disclaimer's click target.
	 */
	protected static class DisclaimerPopup extends BubbleLayout {

		TextView mText;

		public DisclaimerPopup(Context context) {
			this(context, null);
		}

		public DisclaimerPopup(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
		}

		public DisclaimerPopup(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
			final int innerPadding = getContext().getResources().getDimensionPixelSize(R.dimen.defaultPadding);
			mText = new HtmlTextView(new ContextThemeWrapper(getContext(),
																											 R.style.href_flat_button_style));
			addView(mText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
																									ViewGroup.LayoutParams.WRAP_CONTENT));
			mText.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
			setCornersRadius(UIProperties.dipToPix(10.0f));
			setArrowDirection(ArrowDirection.BOTTOM);
			setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
																										ViewGroup.LayoutParams.WRAP_CONTENT));


			// The disclaimer text is built once, when the popup is constructed, and is not
			// refreshed afterwards.
			final String disclaimer = PriceDisclaimer.getPriceDisclaimer(AbsApplicationCewe.getCeweResourcesInMain(getContext())
																																			 .getArticleProvider(),
																																	 context,
																																	 PriceDisclaimer.DisclaimerType.NORMAL,
																																	 true,
																																	 true,
																																	 false);
			mText.setText(disclaimer);
		}
	}

}
