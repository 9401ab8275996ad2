/*
 * Product tile that inflates its layout in a block passed to UIController.asyncViewInit, posts
 * attaching it through main.runLater, and then signals mLoaded. Each setter waits on mLoaded so
 * the looked-up child views exist, then posts its change through main.runLater. The text title and
 * the brand flag share one spot: setTitle shows the text frame and hides the flag, and
 * setBrandFlag does the reverse, so whichever posted change runs last decides what is shown.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.views.MaskedFrameLayout;
import de.brilaro.cewe.applib.core.utils.CustomTagHandler;
import de.brilaro.cewe.applib.core.utils.WDYHtml;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.core.concurrent.SimpleCondition;

public class ViewTileProduct extends MaskedFrameLayout {

	private final SimpleCondition mLoaded = new SimpleCondition();
	private View mContent;
	private TextView mTitle;
	private ViewResourceImage mImage;
	private ViewResourceImage mBrandFlag;
	private ViewGroup mBrandTextFrame;

	public ViewTileProduct(final Context context) {
		this(context, null);
	}

	public ViewTileProduct(final Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewTileProduct(final Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		UIController.asyncViewInit(new Runnable() {
			@Override
			public void run() {
				mContent = LayoutInflater.from(context).inflate(R.layout.tile_product, null);
				mTitle = mContent.findViewById(R.id.product_title);
				mImage = mContent.findViewById(R.id.product_image);
				mBrandTextFrame = mContent.findViewById(R.id.product_tile_brand_text);
				mBrandFlag = mContent.findViewById(R.id.product_tile_brand_flag);

				main.runLater(new Runnable() {
					@Override
					public void run() {
						// Added with default layout params, unlike the article tile, which forces
						// MATCH_PARENT width.
						addView(mContent);
					}
				});
				mLoaded.signal();
			}
		});
		setWillNotDraw(false);
	}


	public void setTitle(String pTitle) {
		mLoaded.awaitUninterruptibly();
		// Parsed as compact HTML on the caller's thread; only the view updates are posted.
		final Spanned spanned = WDYHtml.fromHtml(pTitle, Html.FROM_HTML_MODE_COMPACT, null, new CustomTagHandler());
		main.runLater(new Runnable() {
			@Override
			public void run() {
				mBrandTextFrame.setVisibility(VISIBLE);
				mBrandFlag.setVisibility(GONE);
				mTitle.setText(spanned);
			}
		});
	}

	public void setBrandFlag(final int pIconId) {
		mLoaded.awaitUninterruptibly();
		main.runLater(new Runnable() {
			@Override
			public void run() {

				mBrandFlag.setVisibility(VISIBLE);
				mBrandTextFrame.setVisibility(GONE);
				mBrandFlag.setImageResource(pIconId);
			}
		});
	}

	public void setImage(final int pId) {
		mLoaded.awaitUninterruptibly();
		main.runLater(new Runnable() {
			@Override
			public void run() {
				// Sets the resource directly on the inflated image view instead of swapping the
				// frame's children.
				mImage.setImageResource(pId);
			}
		});
	}

	/**
	 * Awaits until this view was loaded.
	 */
	public void isLoaded() {
		// A blocking wait for callers that must not go on before the child views are found.
		mLoaded.awaitUninterruptibly();
	}
}
