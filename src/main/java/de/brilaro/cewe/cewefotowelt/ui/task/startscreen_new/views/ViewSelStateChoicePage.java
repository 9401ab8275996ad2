/*
 * Builds a scrollable choice page for one selection state, with a teaser on top, a tile for each
 * child state, an optional footer and a disclaimer. Construction hands the heavy work to a thread
 * from mThreads. That thread creates and posts the teaser, then blocks on mVisible until mChecker
 * reports the page visible. Only then does it build the tiles and footer, and it finishes by
 * restoring the saved scroll position and setting snap lines on the main thread. Views are created
 * off the main thread, but every insertion or layout change is wrapped in main.run. The scroll
 * offset is stored under a key made from the class name, the state's class name and the page
 * title.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.startscreen.UtilStartscreenNew;
import de.brilaro.cewe.applib.core.ui.views.IActionBarConfigurable;
import de.brilaro.cewe.applib.core.ui.views.StartscreenTilesRow;
import de.brilaro.cewe.applib.core.utils.UtilAnimation;
import de.brilaro.android.core.utils.UtilOrientation;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.applib.core.utils.VisibilityChecker;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.IAsyncLoader;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilActionbar;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.core.concurrent.SimpleCondition;

import java.util.ArrayList;
import java.util.List;

public class ViewSelStateChoicePage extends AbsViewSelState<ISelectionState> implements IActionBarConfigurable
{

	public interface ListenerSwitchToNextState
	{
		void onSwitchToNextState();
	}

	
	private ViewChoicePageLayout mContent;
	private List<ISelectionState> mStates;
	/**
	 * Signaled by mChecker the first time the page becomes visible, and awaited by the init thread
	 * before any tile is created.
	 */
	private SimpleCondition mVisible = new SimpleCondition();

	protected ViewThreads mThreads = new ViewThreads(this);

	/**
	 * Row that holds the latest left-side tile in landscape, so the next tile can fill its right
	 * side; setup() resets it to null.
	 */
	protected StartscreenTilesRow mLastRow = null;
	/**
	 * Every tile passed to addTileViewsToContent, in order; its size decides row pairing and which
	 * tiles get the first-row top margin.
	 */
	protected List<View> mAddedTiles = new ArrayList<View>();
	
	public ViewSelStateChoicePage(ViewContext context, ISelectionState state)
	{

		super(context, state);
		init();
	}

	private void init()
	{
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		mContent = new ViewChoicePageLayout(getContext());

		setBackground(getContext().getResources().getDrawable(R.drawable.default_structured_background));
		addView(mContent);

		// Everything below runs on the mThreads worker, which is why each view mutation is wrapped
		// in main.run.
		mThreads.switchThreadIgnoreInterrupt(() ->
		{
			addDecorViews();
			// This key must match the one built in saveScrollPos(int), or the stored offset is
			// never found.
			int scrollPos = UtilStartscreenNew.loadLastStartScreenScrollPos(getContext(), getClass().getSimpleName() + getState().getClass().getSimpleName() + getState().getPageTitle(getViewContext()));
			// A nonzero saved offset keeps the page hidden until it has been scrolled there, after
			// which it fades in rather than jumping from the top.
			if (scrollPos != 0)
			{
				main.run(() -> setVisibility(INVISIBLE));
			}

			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			View teaser = initTeaserView(mContent);
			if (teaser != null)
			{
				// Both loads are awaited before posting, so the teaser is fully built when it is
				// inserted; ViewTeaser's isLoaded blocks until its layout is inflated.
				mContent.isLoaded();
				if (teaser instanceof IAsyncLoader)
				{
					((IAsyncLoader) teaser).isLoaded();
				}
				// posted from the main thread: a post from here can be lost while the view is attached
				main.run(() -> post(() ->
				{
					mContent.addViewToContent(teaser, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					requestLayout();
				}));
			}

			// Blocks until the page is first visible; tile and footer creation for pages never
			// shown is deferred indefinitely.
			mVisible.await();
			mContent.setWaiting(true);
			final List<View> tileViews = initTileViewsOnContent();
			final View footerView = UIController.syncViewInit(this::initFooterView);
			if (footerView != null)
			{
				// The footer goes through the same pairing as the tiles, so in landscape with
				// three tiles it becomes index 3 and fills the right half of the second row.
				addTileViewsToContent(footerView);
			}
			mContent.setWaiting(false);

			final DisclaimerConfig disclaimerConfig = getDisclaimerConfig();
			main.run(() ->
			{
				// With a teaser of 600 px and at least one tile, the content is at least 1200 px
				// high, leaving room to scroll by the full teaser height.
				if (teaser != null && tileViews.size() > 0)
				{
					mContent.setMinimumHeight(teaser.getMeasuredHeight() * 2);
				}
				mContent.setDisclaimerConfig(disclaimerConfig, teaser != null);
			});

			// Waits for every async-loading tile before the final layout and scroll restore.
			for (View v : tileViews)
			{
				if (v instanceof IAsyncLoader)
				{
					((IAsyncLoader) v).isLoaded();
				}
			}
			main.run(() ->
			{
				requestLayout();
				invalidate();
				// Scrolling and showing the page are queued in a second main.run, after the layout
				// request and invalidate issued just above.
				main.run(() ->
				{
					mContent.scrollToPosition(0, scrollPos, false);
					setVisibility(VISIBLE);
					if (scrollPos != 0)
					{
						UtilAnimation.animateAppearance(ViewSelStateChoicePage.this);
					}
					DisplayMetrics displayMetrics = new DisplayMetrics();
					((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
					if(teaser != null)
					{
						// Snap positions are the top and the bottom of the teaser, for example 0
						// and 600 for a 600 px teaser.
						main.run(() -> mContent.setSnapLines(new SnapLines(Mode.MultiPairPairSnap, new int[]{0, teaser.getHeight()})));
					}
				});
			});
		});

	}



	/**
	 * Horizontal and bottom margins come from dimension resources, while the top margin is set
	 * only for first tiles and otherwise stays 0.
	 */
	protected ViewGroup.MarginLayoutParams getTileLayoutParams(boolean first)
	{
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = params.rightMargin = getResources().getDimensionPixelSize(R.dimen.tile_marginHorizontal);
		params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.tile_marginBottom);
		if (first)
		{
			params.topMargin = getResources().getDimensionPixelSize(R.dimen.tile_firstRow_marginTop);
		}

		return params;
	}

	protected void addTileViewsToContent(View... tileViews) throws InterruptedException
	{
		addTileViewsToContent(UtilOrientation.isDeviceInLandscapeMode(UIController.getInstance(getContext())), tileViews);
	}

	/**
	 * In landscape, tiles are paired by index: even indices start a new row on the left (right
	 * margin halved, left 0), and odd indices fill mLastRow's right side (left halved, right 0).
	 * Indices 0 and 1 both get the first-row top margin. In portrait, each tile is appended with
	 * an appearance animation, and only index 0 gets the top margin. mAddedTiles is updated right
	 * away, so later calls continue the pairing, while all inserts run in one main-thread batch.
	 */
	protected void addTileViewsToContent(boolean isLandscape, View... tileViews) throws InterruptedException
	{
		ViewChoicePageLayout content = getContent();
		List<Runnable> contentInserts = new ArrayList<>(64);
		for (View tile : tileViews)
		{
			if (isLandscape)
			{
				final ViewGroup.MarginLayoutParams tileLayoutParams = getTileLayoutParams(mAddedTiles.size() < 2);
				if (mAddedTiles.size() % 2 == 0)
				{
					final StartscreenTilesRow row = mLastRow = new StartscreenTilesRow(getContext());
					tileLayoutParams.rightMargin /= 2;
					tileLayoutParams.leftMargin = 0;
					row.setLeftSide(tile, tileLayoutParams);

					contentInserts.add(() ->
					{
						content.addViewToContent(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					});
				}
				else
				{

					tileLayoutParams.leftMargin /= 2;
					tileLayoutParams.rightMargin = 0;

					// The row is captured now because the insert runs later, and a following even
					// tile in this same call would already have replaced mLastRow.
					final StartscreenTilesRow row = mLastRow;
					contentInserts.add(() ->
					{
						row.setRightSide(tile, tileLayoutParams);
					});
				}
			}
			else
			{
				final ViewGroup.LayoutParams tileLayoutParams = getTileLayoutParams(mAddedTiles.isEmpty());
				contentInserts.add(() ->
				{
					content.addViewToContent(tile, tileLayoutParams);
					UtilAnimation.animateAppearance(tile);
				});
			}

			mAddedTiles.add(tile);
		}

		//Do layout changes in main thread
		main.run(() ->
		{
			for (Runnable insertToContent : contentInserts)
			{
				insertToContent.run();
			}
		});

	}

	protected List<View> initTileViewsOnContent() throws InterruptedException
	{
		// Tile creation runs at minimum priority, whereas init raised this thread to maximum for
		// the teaser.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		List<View> result = new ArrayList<>();
		for (ISelectionState state : getStates())
		{
			View v = initTileView(state);
			// The state tag lets onApplyState find this tile with findViewWithTag(getState()).
			v.setTag(state);
			result.add(v);
		}
		addTileViewsToContent(result.toArray(new View[0]));
		return result;
	}

	protected View initFooterView()
	{
		return getState().createFooter(getViewContext());
	}

	protected DisclaimerConfig getDisclaimerConfig()
	{
		return getState().getDisclaimerConfig(getViewContext());
	}


	protected View initTeaserView(IParentScrollController scrollController)
	{
		return getState().createTeaser(getViewContext(), scrollController);
	}

	protected View initTileView(ISelectionState s)
	{
		// The tile receives saveScrollPos as a callback, so it can store the current offset
		// itself.
		return s.createTileView(getViewContext(), this::saveScrollPos);
	}

	public void saveScrollPos()
	{
		saveScrollPos(mContent.getContentScrollY());
	}

	protected void saveScrollPos(int scrollPos)
	{
		UtilStartscreenNew.saveLastStartScreenScrollPos(getContext(), getClass().getSimpleName() + getState().getClass().getSimpleName() + getState().getPageTitle(getViewContext()), scrollPos);
	}

	public final ViewChoicePageLayout getContent()
	{
		mContent.isLoaded();
		return mContent;
	}


	@Override
	protected void onApplyState()
	{
		super.onApplyState();

		View tile = mContent.findViewWithTag(getState());
		if (tile != null)
		{
			tile.requestFocus();
		}
	}

	/**
	 * The list is computed once and cached; setup() does not clear it, so a rebuild reuses the
	 * same states.
	 */
	public final List<ISelectionState> getStates()
	{
		if (mStates == null)
		{
			mStates = initStates();
		}
		return mStates;
	}

	protected List<ISelectionState> initStates()
	{
		return getState().getChoices(getViewContext());
	}

	public void addDecorViews() {
	}



	@Override
	public void setup()
	{
		// mVisible is not reset, so once it has been signaled a rebuilt page builds its tiles
		// without waiting.
		removeAllViews();
		mAddedTiles.clear();
		mLastRow = null;
		init();
	}

	public void onSelected()
	{
	}

	@Override
	protected void onDetachedFromWindow()
	{
		saveScrollPos();
		super.onDetachedFromWindow();
		mChecker.onDetachedFromWindow();
	}

	@Override
	public boolean onClickBackButton()
	{
		// Stores 0 under this page's key before the superclass handles back.
		saveScrollPos(0);
		return super.onClickBackButton();
	}

	/**
	 * runVisibilityCheck stays true only until mVisible is signaled, and the first visible report
	 * signals it, releasing the init thread.
	 */
	VisibilityChecker mChecker = new VisibilityChecker(this)
	{
		@Override
		protected boolean runVisibilityCheck()
		{
			return !mVisible.isSignaled();
		}

		@Override
		protected void onVisibilityChanged(boolean visible)
		{
			if (visible)
			{
				mVisible.signal();
			}
		}
	};

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		mChecker.onAttachedToWindow();
	}

	@Override
	public void exitActionMode()
	{
	}

	@Override
	public void enterActionMode()
	{
		UtilActionbar.setMain(getViewContext(), true);
	}
}
