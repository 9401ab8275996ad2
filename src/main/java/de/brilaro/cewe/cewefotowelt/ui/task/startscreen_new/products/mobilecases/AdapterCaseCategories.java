/*
 * Feeds a RecyclerView with one header row followed by one tile for each case category of a
 * device. The categories are loaded once in the constructor. Position 0 is the header: it is
 * configured when onCreateViewHolder creates it, and onBindViewHolder skips it. Position n ≥ 1
 * shows category n-1, so getItemCount is the category count plus one. Category tiles are filled by
 * a task handed to the ViewTileArticle, which looks up texts and the lowest price and posts the
 * view updates through main.runNow. Header, tile and info clicks go to the Listener.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.mobilecases;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.applib_mobilecase.model.state.CaseStateCategory;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.core.concurrent.Interrupt;

import java.util.List;

public class AdapterCaseCategories extends RecyclerView.Adapter<AdapterCaseCategories.ViewHolder> {
	/**
	 * View types returned by getItemViewType: only position 0 gets vtHeader, every other position
	 * gets vtCategory.
	 */
	private static final int vtHeader = 0;
	private static final int vtCategory = 1;

	/**
	 * Receives all clicks; it is dereferenced inside click lambdas, so a null listener fails only
	 * when the user clicks.
	 */
	Listener mListener;
	List<CaseStateCategory> mCaseCategories;
	String mMarketingName;
	ArticleProvider mArticleProvider;
	/**
	 * Passed to the header; false makes it show the device-not-recognized notice.
	 */
	private boolean mDeviceWasRecognized;

	public interface Listener {
		void onClickedCategory(CaseStateCategory category);

		void onClickedInfo(CaseStateCategory category);

		void onClickedChangeDevice();
	}

	public AdapterCaseCategories(Context context,
								 String mobileCaseProduct,
								 boolean deviceWasRecognized,
								 Listener listener) throws Exception {
		// Loaded synchronously, so any exception from the lookup escapes the constructor;
		// ViewMobileCaseProductList builds this adapter on a background thread and turns such
		// failures into its retry view.
		mCaseCategories = CaseStateCategory.getDeviceCategories(context, mobileCaseProduct);
		// Stable ids are the positions (see getItemId), which holds because the category list
		// never changes after construction.
		setHasStableIds(true);
		mMarketingName = mobileCaseProduct;
		mListener = listener;
		mDeviceWasRecognized = deviceWasRecognized;
		mArticleProvider = AbsApplicationCewe.getCeweResources(context).getArticleProvider();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

	View createHeaderView(ViewGroup parent) {
		Context c = parent.getContext();
		ViewCaseCategoryHeader view = (ViewCaseCategoryHeader) LayoutInflater.from(c).inflate(R.layout.view_case_category_header, parent, false);
		view.setDeviceMarketingName(mMarketingName, mDeviceWasRecognized);
		// The whole header is clickable and always asks the listener to change the device.
		view.setOnClickListener(v -> mListener.onClickedChangeDevice());
		return view;
	}

	View createCategoryView(ViewGroup parent) {
		Context c = parent.getContext();
		return LayoutInflater.from(c).inflate(R.layout.view_mobilecase_category, parent, false);
	}

	/**
	 * In portrait it returns without touching the margins. Otherwise it splits the horizontal tile
	 * margin between the two tiles of a row: with a 16 px dimension, a left tile gets left 0 and
	 * right 8, a right tile gets left 8 and right 0, which leaves a 16 px gap between them.
	 */
	public static void setTileMargin(View view, boolean leftTile) {
		Configuration cfg = view.getContext().getResources().getConfiguration();
		if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
			return;
		}
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		int margin = view.getContext().getResources().getDimensionPixelSize(R.dimen.tile_marginHorizontal);
		if (leftTile) {
			lp.leftMargin = 0;
			lp.rightMargin = margin / 2;
		} else {
			lp.rightMargin = 0;
			lp.leftMargin = margin / 2;
		}
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// The header has nothing to bind.
		if (position == 0) {
			return;
		}
		ViewTileArticle tile = (ViewTileArticle) holder.itemView;
		// Odd positions are left tiles: position 1 (the first category) is left and position 2 is
		// right, which matches a two-column grid where the header takes the whole first row.
		setTileMargin(tile, (position % 2) == 1);
		tile.getThreads().setInterruptOnDetach(false);
		tile.set(() -> {
			tile.isLoaded(); // wait for inflate

			Interrupt.check();

			// Subtract one because position 0 is the header.
			CaseStateCategory caseCategory = mCaseCategories.get(position - 1);
			final String caseCategoryTitle = tile.getContext().getString(caseCategory.getTitle());
			final String caseCategoryShortText = tile.getContext().getString(caseCategory.getSubtitle());

			// Image, title, click actions and subtitle are set in one main-thread step. The price
			// is looked up only afterwards, so the tile can already show its text while the price
			// is still loading.
			main.runNow(() -> {
				tile.setImage(caseCategory.getImage());
				tile.setTitle(caseCategoryTitle);
				tile.setOnClickListener(view -> mListener.onClickedCategory(caseCategory));
				tile.setInfoAction(() -> mListener.onClickedInfo(caseCategory));
				tile.setSubtitle(caseCategoryShortText);
			});
			String price = caseCategory.getLowestPrice(tile.getContext());
			main.runNow(() -> {
				// The price text is wrapped in a bold tag.
				tile.setPrice(String.format("<b>%s</b>", price));
			});
		});
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == vtHeader) {
			return new ViewHolder(createHeaderView(parent));
		}

		return new ViewHolder(createCategoryView(parent));
	}

	@Override
	public int getItemCount() {
		// An empty category list still yields one item, the header.
		return mCaseCategories.size() + 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the first row is a header; the tablet layout manager makes the same position span
		// both columns.
		if (position == 0) {
			return vtHeader;
		}
		return vtCategory;
	}
}
