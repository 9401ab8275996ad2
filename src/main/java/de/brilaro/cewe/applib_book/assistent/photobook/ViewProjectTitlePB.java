/*
 * Photobook title step view that holds the title text field, a bottom bar with the price, and a
 * list of refinement tiles. initRefinementView runs updateView at once and then, through
 * UIController.asyncViewInit, fits the cover shade to the article's cover bounds and builds one
 * tile per available refinement. updateView applies the chosen refinement type to the title field,
 * removes or restores emojis, and computes the price in priceUpdater's worker block before passing
 * the text to the bottom bar in priceUpdater.main. Picking a tile writes its id and type into the
 * shared InfoAssistent and calls updateView again. The refinement list and divider show only while
 * tiles exist and the keyboard is hidden, and this is checked again on each measure pass.
 */
package de.brilaro.cewe.applib_book.assistent.photobook;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.brilaro.wdg.RectF;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.core.utils.UtilOrientation;
import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.assistent.ViewProjectTitle;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.RefinementData;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.ViewRefinementSelectionTile;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.UtilEmojiCleaner;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewRaisedButtonBottomBar;
import de.brilaro.cewe.applib.core.utils.NewlineFilter;
import de.brilaro.cewe.applib.core.utils.PerfCtr;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.applib.core.utils.refinement.UtilTextViewRefinementKt;
import de.brilaro.cewe.applib_book.utils.UtilPhotobook;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.RefinementType;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.i18n.Money;
import de.brilaro.core.lang.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import std.RefObject;

public class ViewProjectTitlePB extends ViewProjectTitle {
	/**
	 * Helper tied to this view; updateView computes the price in its worker block and posts the
	 * results back through its main block.
	 */
	private ViewThreads priceUpdater = new ViewThreads(this);
	private ViewRaisedButtonBottomBar mBottomBar;
	/**
	 * Mutable flag shared with the emoji-deleting TextWatcher; updateView sets it to true for any
	 * refinement type other than NONE.
	 */
	private RefObject<Boolean> mEmojiDeletionEnabled;
	private LinearLayout mRefinementLayout;
	private View mDividerView;
	private View mRefinementsScrollView;
	/**
	 * Null until the async block in initRefinementView assigns it; hasRefinementTiles treats null
	 * as having no tiles.
	 */
	private ArrayList<ViewRefinementSelectionTile> mRefinementSelectionTiles;
	/**
	 * First holds the text after emoji removal and second holds the text as the user typed it;
	 * updateView uses this pair to restore the original text when the refinement goes back to
	 * NONE.
	 */
	private Pair<String, String> mTextWithEmojiBackup;

	public ViewProjectTitlePB(Context ctx) {
		super(ctx);

		LinearLayout.inflate(getContext(), R.layout.photobook_assist_titlescreen, this);
		mBottomBar = findViewById(R.id.pb_assist_title_bottombar);
		mBottomBar.show();
		editTextTitle = findViewById(R.id.pb_assist_title_input);

		mEmojiDeletionEnabled = new RefObject<>(false);
		editTextTitle.addTextChangedListener(UtilEmojiCleaner.getEmojiDeletingTextWatcher(mEmojiDeletionEnabled));

		// A tap anywhere on the root layout focuses the title field and asks the soft keyboard to
		// show; main.runLater runs this later rather than inside the click callback.
		findViewById(R.id.pb_assist_title_layout).setOnClickListener(v -> main.runLater(() -> {
			editTextTitle.requestFocus();
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editTextTitle, InputMethodManager.SHOW_IMPLICIT);
		}));

		// Replaces any input filters already on the field with a single NewlineFilter; the Done
		// action and TYPE_CLASS_TEXT keep the title entry to one line.
		editTextTitle.setFilters(new InputFilter[]{new NewlineFilter()});
		editTextTitle.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editTextTitle.setInputType(InputType.TYPE_CLASS_TEXT);

		mRefinementLayout = findViewById(R.id.pb_assist_title_refinement_selection);
		mDividerView = findViewById(R.id.pb_assist_title_divider);
		mRefinementsScrollView = findViewById(R.id.pb_assist_title_scroll);
	}

	private void updateView(final InfoAssistent assistent) {
		UtilTextViewRefinementKt.setRefinementType(editTextTitle, assistent.getRefinementType());
		mEmojiDeletionEnabled.set(!assistent.getRefinementType().equals(RefinementType.NONE));

		if (assistent.getRefinementType().equals(RefinementType.NONE)) {
			// The original text comes back only if the field still equals the emoji-free text
			// saved in the backup, so any edit the user made after the removal is kept; the backup
			// itself is never cleared.
			if (mTextWithEmojiBackup == null || !mTextWithEmojiBackup.getFirst().equals(editTextTitle.getText().toString())) {
				//Set not backup, because text had been changed by user.
			} else {
				//Restore original text
				editTextTitle.setText(mTextWithEmojiBackup.getSecond());
			}
		} else {
			// Emojis are removed in place from the live Editable, and the backup is made only when
			// emojis were found.
			Editable editableText = editTextTitle.getText();
			if (editableText != null && UtilEmojiCleaner.hasEmojis(editableText)) {
				//Backup: first the text without emojis, second the original text
				mTextWithEmojiBackup = new Pair<>(UtilEmojiCleaner.withoutEmojis(editableText), editableText.toString());

				UtilEmojiCleaner.deleteAllEmojis(editableText);
				UtilEmojiCleaner.showEmojiNotSupportedToast(getContext());
			}
		}

		// This block runs on every updateView call, including each tile selection, so the price
		// follows the current refinement id.
		priceUpdater.switchThreadIgnoreInterrupt(() -> {
			final Money money;
			try {
				money = UtilPhotobook.computeArticlePrice(getContext(), assistent.getIdArticle(), assistent.getRefinementId(), null);
			} catch (EntityNotFoundException e) {
				// A missing article is wrapped and rethrown as an unchecked exception inside the
				// worker block, so no price text is posted.
				throw new RuntimeException(e);
			}

			final String priceText;
			// Landscape gets the full price disclaimer and portrait gets the short one.
			if (UtilOrientation.isDeviceInLandscapeMode(getContext())) {
				priceText = PriceDisclaimer.getPriceDisclaimer(getContext(), PriceDisclaimer.DisclaimerType.NORMAL, false);
			} else {
				priceText = PriceDisclaimer.getShortDisclaimer(getContext(), PriceDisclaimer.DisclaimerType.NORMAL, false);
			}
			final String formattedPrice = Formatter.formatMoneyCapitalizedOf(getContext(), money);
			final OnClickListener priceClickListener = v -> {
				UIController controller = UIController.getInstance(getContext());
				ProjectSpecifics.switchToUISPriceList(UIStates.UIDirection.Forward, controller, "pricelist",
						Collections.singletonList(PriceListCategories.PHOTOBOOK), assistent.getCategory(), null);
			};

			// Both bottom bar updates happen inside priceUpdater.main, after the price work above
			// is done.
			priceUpdater.main(() -> {
				mBottomBar.setPriceViewClickListener(priceClickListener);
				mBottomBar.setFormattedPriceText(formattedPrice, priceText);
			});
		});
	}

	/**
	 * Must run after construction; updateView runs at once on the calling thread, while tile
	 * creation and the cover ratio finish later in the async block.
	 */
	public void initRefinementView(final InfoAssistent assistent) {
		updateView(assistent);

		UIController.asyncViewInit(() -> {
			long tStart = PerfCtr.startMeasure();
			try {
				// Reads the cover bounds of the article's photobook construction manual for the
				// single-page-cut plane.
				RectF bounds = UIController.getInstance(getContext()).getCEWE().getModule(CWMResources.class)
						.getFactory().getConstructionManualsProvider()
						.getConstructionManualPhotobook(assistent.getIdArticle())
						.getPPMManual().getBoundsCover(PlaneType.SinglePageCut, 26);
				PerfCtr.stopMeasure("ViewProjectTitlePB::initRefinementView: retrieved cover constraints", tStart);
				int h = (int) (bounds.bottom - bounds.top);
				float w = bounds.right - bounds.left;
				// The width is halved before use: for bounds 600 wide and 300 high, w / 2 = 300
				// and the ratio becomes "300:300".
				String ratio = ((int) (w / 2f)) + ":" + h;

				ConstraintSet set = new ConstraintSet();
				// The constraints are cloned and changed off the main thread, and only applyTo is
				// run on the main thread through main.runNow.
				set.clone((ConstraintLayout) findViewById(R.id.pb_assist_title_layout));
				set.setDimensionRatio(R.id.pb_assist_title_book_shade_full, ratio);
				PerfCtr.stopMeasure("ViewProjectTitlePB::initRefinementView: updated cover constraints", tStart);
				main.runNow(() -> set.applyTo((ConstraintLayout) findViewById(R.id.pb_assist_title_layout)));
			} catch (EntityNotFoundException e) {
				// If the manual is missing, the shade keeps its layout ratio, and tiles are still
				// built below.
				e.printStackTrace();
			}
			PerfCtr.stopMeasure("ViewProjectTitlePB::initRefinementView: get available refinements", tStart);
			List<RefinementData> refinements = UtilProductInfo.getAvailableRefinements(getContext(), assistent.getIdArticle());
			PerfCtr.stopMeasure("ViewProjectTitlePB::initRefinementView: retrieved available refinements", tStart);
			PerfCtr.stopMeasure("ViewProjectTitlePB::initRefinementView: starting tile creation for available refinements", tStart);
			// The list is filled here, and each tile is added to it before main.runNow adds that
			// tile to the layout.
			mRefinementSelectionTiles = new ArrayList<>();
			for (final RefinementData data : refinements) {
				final ViewRefinementSelectionTile tile = new ViewRefinementSelectionTile(getContext());
				tile.setViewData(data.getTitle(getContext()), data.getPlusPriceText(getContext()), data.getDrawableRes(), data.getAddOnId(), data.getRefinementType());
				// Starts with only the tile matching the assistant's current refinement type
				// checked.
				tile.setChecked(data.getRefinementType() == assistent.getRefinementType());
				// Selecting a tile unchecks all other tiles, writes the tile's id and type into
				// the shared model, and reruns updateView, which redoes the emoji handling and the
				// price.
				tile.setOnRefinementTypeSelectedListener(() -> {
					for (final ViewRefinementSelectionTile t : mRefinementSelectionTiles) {
						t.setChecked(t == tile);
					}
					assistent.setRefinementId(tile.getRefinementId());
					assistent.setRefinementType(tile.getRefinementType());
					updateView(assistent);
				});
				mRefinementSelectionTiles.add(tile);
				// Each tile is added and the visibility checked again on the main thread, so the
				// list appears as soon as the first tile exists.
				main.runNow(() -> {
					mRefinementLayout.addView(tile);
					updateRefinementViewsVisibility();
				});
				PerfCtr.stopMeasure("ViewProjectTitlePB::initRefinementView: added tile for refinement " + data.getRefinementType(), tStart);
			}
			PerfCtr.stopMeasure("ViewProjectTitlePB::initRefinementView: finished tile creation for available refinements", tStart);
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Checked again on every measure so the refinement list hides while the keyboard is shown
		// and returns when it closes.
		updateRefinementViewsVisibility();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private boolean hasRefinementTiles() {
		// Guards against onMeasure running before the constructor assigns the layout or before the
		// async block creates the tile list.
		return mRefinementLayout != null && mRefinementSelectionTiles != null && mRefinementSelectionTiles.size() > 0;
	}

	private int suggestedRefinementsVisibility() {
		return hasRefinementTiles() && !isKeyboardShown() ? View.VISIBLE : View.GONE;
	}

	private void updateRefinementViewsVisibility() {
		if (mRefinementLayout == null) {
			return;
		}
		int suggestedVisibility = suggestedRefinementsVisibility();
		// Visibility is set only when it changes, and the divider always follows the scroll view.
		if (mRefinementsScrollView.getVisibility() != suggestedVisibility) {
			mRefinementsScrollView.setVisibility(suggestedVisibility);
			mDividerView.setVisibility(suggestedVisibility);
		}
	}

	public ViewRaisedButtonBottomBar getBottomBar() {
		return mBottomBar;
	}
}
