/*
 * Article tile whose content layout is inflated in a block handed to UIController.asyncViewInit,
 * while its public setters may be called from other threads. That block looks up the title,
 * subtitle, info button and image frame, posts attaching the content through main.run, and then
 * signals mLoaded. Each setter waits on mLoaded, directly or through setJoinedSubtitle, so those
 * fields are filled, and then posts its view change through main.run. Subtitle and price are kept
 * as strings and always redisplayed together as one joined line under a shared lock.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.ViewFixedAspectRatio;
import de.brilaro.cewe.applib.core.ui.views.MaskedFrameLayout;
import de.brilaro.cewe.applib.core.utils.CustomTagHandler;
import de.brilaro.cewe.applib.core.utils.UtilAnimation;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.applib.core.utils.WDYHtml;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.IAsyncLoader;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.SimpleCondition;
import de.brilaro.core.text.UtilText;
import de.brilaro.uni_image.BaseUniImage;
import de.brilaro.uni_image.UniImage;

import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

public class ViewTileArticle extends MaskedFrameLayout implements IAsyncLoader {

	/**
	 * Signaled once the init block has found the child views; waiting on it keeps setters from
	 * touching fields that are still null.
	 */
	private final SimpleCondition mLoaded = new SimpleCondition();
	protected Runnable mInfoAction;
	private ViewFixedAspectRatio mContent;
	private ViewGroup mImageFrame;
	private FrameLayout mInfoButton;
	private TextView mTitle;
	/**
	 * These start as empty strings, so a join made before the other value is set treats the
	 * missing part as blank.
	 */
	private String mPrice = "";
	private String mSubtitle = "";
	/**
	 * Guards mSubtitle and mPrice together, so a concurrent setSubtitle and setPrice cannot each
	 * join a stale copy of the other value.
	 */
	private Object mJoinedSubtitleLock = new Object();
	private TextView mJoinedSubtitle;
	private ViewThreads mViewThreads = new ViewThreads(this);

	public ViewTileArticle(Context context) {
		this(context, null);
	}

	public ViewTileArticle(final Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewTileArticle(final Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// The init block applies this priority to whatever thread runs it, so the inflation runs
		// at the constructing thread's priority.
		final int callerPriority = Thread.currentThread().getPriority();
		TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ViewTileArticle, defStyleAttr, 0);
		// Index 0 is the first attribute of the ViewTileArticle styleable, and -1 marks it absent.
		// For example, a value of 1.5 is applied below, while a missing attribute leaves the
		// layout's own ratio.
		final float aspectRatio = array.getFloat(0, -1f);


		// The array is recycled before the async block, which only needs the copied float.
		array.recycle();

		UIController.asyncViewInit(new Runnable() {
			@Override
			public void run() {
				Thread.currentThread().setPriority(callerPriority);

				mContent = (ViewFixedAspectRatio) LayoutInflater.from(context).inflate(R.layout.tile_article, null);
				mContent.setDrawingCacheEnabled(true);
				mTitle = mContent.findViewById(R.id.product_title);
				mInfoButton = mContent.findViewById(R.id.info_button);
				mImageFrame = mContent.findViewById(R.id.image_frame);
				mJoinedSubtitle = mContent.findViewById(R.id.product_subtitle);

				if (aspectRatio > 0) {
					mContent.setAspectRatio(aspectRatio);
				}

				main.run(new Runnable() {
					@Override
					public void run() {
						addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
					}
				});
				mLoaded.signal();
			}
		});
		// Clears the ViewGroup default that skips onDraw, so this layout's own drawing runs.
		setWillNotDraw(false);
	}


	public void setTitle(String pTitle) {
		mLoaded.awaitUninterruptibly();
		// The title is parsed as compact HTML on the calling thread, so only setText runs inside
		// main.run.
		final Spanned spanned = WDYHtml.fromHtml(pTitle, Html.FROM_HTML_MODE_COMPACT, null, new CustomTagHandler());
		main.run(new Runnable() {
			@Override
			public void run() {
				mTitle.setText(spanned);
			}
		});
	}

	public void setSubtitle(String pSubtitle) {
		// The lock is held across setJoinedSubtitle, so a call made before loading blocks any
		// other subtitle or price call until the view is ready.
		synchronized (mJoinedSubtitleLock) {
			mSubtitle = pSubtitle;
			setJoinedSubtitle();
		}
	}

	/**
	 * Joins the given strings with separator, ignoring blank strings. If all given strings are blank, return empty string
	 */
	private String joinNonBlankStrings(String sep, String... strings) {
		// Separators are only written between accepted parts. With sep " | " and (" ", "Album",
		// "4,99"), the blank is skipped, "Album" is added, and then the separator and "4,99" give
		// "Album | 4,99".
		StringBuilder builder = new StringBuilder();
		boolean firstAdded = false;
		for (String string : strings) {
			if (UtilText.isNotBlank(string)) {
				if (firstAdded) {
					builder.append(sep);
				}

				builder.append(string);
				firstAdded = true;
			}
		}

		return builder.toString();
	}

	/**
	 * Join the subtitle and the price (separated by a '|')
	 */
	private void setJoinedSubtitle() {
		// Callers hold mJoinedSubtitleLock, so both fields are read as one consistent pair.
		mLoaded.awaitUninterruptibly();
		final String joined = joinNonBlankStrings(" | ", mSubtitle, mPrice);
		// The joined text, price included, is parsed as HTML in the same way as the title.
		final Spanned spanned = WDYHtml.fromHtml(joined, Html.FROM_HTML_MODE_COMPACT, null, new CustomTagHandler());
		main.run(new Runnable() {
			@Override
			public void run() {
				mJoinedSubtitle.setText(spanned);
				// An empty join, such as a blank subtitle and a blank price, hides the line with
				// GONE so it takes no space.
				if (UtilText.isNotEmpty(joined)) {
					mJoinedSubtitle.setVisibility(VISIBLE);
				} else {
					mJoinedSubtitle.setVisibility(GONE);
				}
			}
		});
	}

	public void setPrice(String pPrice) {
		synchronized (mJoinedSubtitleLock) {
			mPrice = pPrice;
			setJoinedSubtitle();
		}
	}

	/**
	 * Unlike the other image setters, this one also makes the tile visible and plays the
	 * appearance animation before loading the image by id from the pool.
	 */
	public void setImage(final DataSourcePool pVFSPool, final Id pId) {
		mLoaded.awaitUninterruptibly();

		main.run(new Runnable() {
			@Override
			public void run() {
				setVisibility(VISIBLE);
				UtilAnimation.animateAppearance(ViewTileArticle.this);

				final ViewImage2 image = new ViewImage2(getContext());
				image.setLoadingColor(Color.TRANSPARENT);
				image.setErrorColor(Color.TRANSPARENT);
				image.setScaleTypeFitInside();
				image.setInfoButtonEnabled(true);
				image.setImageAsync(pVFSPool, pId);
				// Clearing the frame first means each call replaces the earlier image instead of
				// stacking on top of it.
				mImageFrame.removeAllViews();
				mImageFrame.addView(image, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
		});
	}

	/**
	 * Shows a resource image cropped to fill the frame; the tile's visibility is left unchanged.
	 */
	public void setImage(final int pId) {
		mLoaded.awaitUninterruptibly();
		main.run(new Runnable() {
			@Override
			public void run() {
				ViewResourceImage image = new ViewResourceImage(getContext());
				image.setImageScaleType(ViewResourceImage.ScaleType.CENTER_CROP);
				image.setImageResource(pId);
				mImageFrame.removeAllViews();
				mImageFrame.addView(image, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
		});
	}

	public void setImage(final String pUri) {
		setImage(pUri, null);
	}

	/**
	 * The URI image is fitted and centered; pOnErrorListener may be null, which is what the
	 * one-argument overload passes.
	 */
	public void setImage(final String pUri, final BaseUniImage.OnErrorListener pOnErrorListener) {
		mLoaded.awaitUninterruptibly();
		main.run(new Runnable() {
			@Override
			public void run() {
				UniImage image = new UniImage(getContext());
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setOnErrorListener(pOnErrorListener);
				image.setImageURI(pUri);
				mImageFrame.removeAllViews();
				mImageFrame.addView(image, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
		});
	}

	/**
	 * Padding goes on the image frame itself, so it persists across later setImage calls, which
	 * only swap the frame's children.
	 */
	public void setImagePadding(final int left, final int top, final int right, final int bottom) {
		mLoaded.awaitUninterruptibly();
		main.run(new Runnable() {
			@Override
			public void run() {
				mImageFrame.setPadding(left, top, right, bottom);
			}
		});
	}

	/**
	 * Sets the infoaction. The info action runs when the info button is clicked.
	 *
	 * @param pInfoAction the infoaction
	 */
	public void setInfoAction(final Runnable pInfoAction) {
		// Stored before the wait, so getInfoAction returns the action even while the tile is still
		// loading; the click handler runs the passed Runnable, not this field.
		mInfoAction = pInfoAction;
		mLoaded.awaitUninterruptibly();
		main.run(new Runnable() {
			@Override
			public void run() {
				// The info button is revealed only once an action is set, and each call replaces
				// its click listener.
				mInfoButton.setVisibility(VISIBLE);
				mInfoButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						pInfoAction.run();
					}
				});
			}
		});
	}

	public Runnable getInfoAction() {
		return mInfoAction;
	}

	/**
	 * Blocks until the content is loaded; despite its name, it returns nothing.
	 */
	@Override
	public void isLoaded() {
		mLoaded.awaitUninterruptibly();
	}

	/**
	 * Synchronized on the tile, so concurrent calls hand their jobs to mViewThreads one at a time.
	 */
	public synchronized void set(Forked.Job pJob) {
		mViewThreads.switchThreadIgnoreInterrupt(pJob);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public ViewThreads getThreads() {
		return mViewThreads;
	}
}
