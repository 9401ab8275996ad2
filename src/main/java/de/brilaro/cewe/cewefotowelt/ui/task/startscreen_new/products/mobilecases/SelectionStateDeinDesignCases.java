/*
 * Selection state for the mobile-case page, wrapping one CaseState that is either a device (the
 * list of case categories for that device) or a category picked from it. The choice and teaser
 * views both build a ViewMobileCaseProductList. A category click there switches to a new state
 * wrapping that category, and the back button defers to UtilSelectionState with this state. For a
 * category state, createFullView shows the variant list; otherwise it shows the generic product
 * view. prevChoice turns a category state into a device state for that category's device. equals
 * compares the wrapped CaseState, so two states built from equal selections are equal.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.mobilecases;

import android.view.View;

import de.brilaro.applib_mobilecase.model.state.CaseState;
import de.brilaro.applib_mobilecase.model.state.CaseStateCategory;
import de.brilaro.applib_mobilecase.model.state.CaseStateDevice;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilSelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.Product;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.ViewFull_Products;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.IParentScrollController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SelectionStateDeinDesignCases implements ISelectionState {
	/**
	 * Checked with instanceof, so it decides which views are built and whether a previous choice
	 * exists; it may also be null, and equals still compares it null-safely.
	 */
	CaseState mSelected;

	public SelectionStateDeinDesignCases(CaseState selected) {
		mSelected = selected;
	}

	@Override
	public String getActionBarTitle(ViewContext viewContext) {
		return viewContext.getContext().getString(R.string.startscreen_tile_mobilecases);
	}

	@Override
	public String getPageTitle(ViewContext viewContext) {
		return getProduct().getTitle(viewContext);
	}

	@Override
	public List<ISelectionState> getChoices(ViewContext viewContext) {
		// No sub-choices are offered; navigation between device and category happens through the
		// list's own click handler.
		return new ArrayList<>();
	}

	@Override
	public View createTeaser(ViewContext viewContext, IParentScrollController parentScrollController) {
		return createProductList(viewContext);
	}

	@Override
	public View createTileView(ViewContext viewContext, ViewSelStateChoicePage.ListenerSwitchToNextState listenerSwitchToNext) {
		// No tile view is provided for this state.
		return null;
	}

	private View createProductList(final ViewContext viewContext) {
		// Stays null unless a device is wrapped; ViewMobileCaseProductList then finds the device
		// itself through getInitialModel, unless a saved state from a detached instance supplies a
		// name first.
		String deviceName = null;

		if (mSelected instanceof CaseStateDevice) {
			CaseStateDevice deviceState = (CaseStateDevice) mSelected;
			deviceName = deviceState.getDeviceMarketingName();
		}

		// Anonymous subclass that supplies the category-click and back handling; the base class
		// leaves onClickedCategory empty and returns false on back.
		ViewMobileCaseProductList list = new ViewMobileCaseProductList(viewContext.getContext(), deviceName) {
			@Override
			public void onClickedCategory(CaseStateCategory category) {
				// Wraps the clicked category in a new state, whose createFullView then shows the
				// variant list.
				UtilSelectionState.switchToChoice(viewContext, new SelectionStateDeinDesignCases(category));
			}

			@Override
			public boolean onClickBackButton() {
				// The returned flag tells the caller whether the back press was handled.
				return UtilSelectionState.switchToPrevChoice(viewContext, SelectionStateDeinDesignCases.this);
			}
		};
		return list;
	}

	@Override
	public View createChoiceView(ViewContext viewContext) {
		return createProductList(viewContext);
	}

	@Override
	public View createFullView(ViewContext viewContext) {
		// A category state shows that category's variants; device states and any other CaseState
		// fall back to the generic product view.
		if (mSelected instanceof CaseStateCategory) {
			final ViewMobileCaseVariantList view = new ViewMobileCaseVariantList(viewContext);
			CaseStateCategory caseStateCategory = (CaseStateCategory) mSelected;
			view.setCaseData(caseStateCategory);
			return view;
		}
		return new ViewFull_Products(viewContext, this);
	}

	@Override
	public DisclaimerConfig getDisclaimerConfig(ViewContext viewContext) {
		// No disclaimer comes from this state; the product list shows its own price disclaimer
		// text.
		return new DisclaimerConfig(PriceDisclaimer.DisclaimerType.NONE, null, null);
	}

	@Override
	public View createFooter(ViewContext viewContext) {
		return null;
	}

	@Override
	public ISelectionState nextChoice() {
		// There is no forward step from this state.
		return null;
	}

	@Override
	public ISelectionState prevChoice() {
		// Device states fall through and return null, so back navigation stops there.
		if (mSelected instanceof CaseStateCategory) {
			// a category is selected: go back to the device selection state of that category's device
			String deviceMarketingName = ((CaseStateCategory) mSelected).getDeviceMarketingName();
			return new SelectionStateDeinDesignCases(new CaseStateDevice(deviceMarketingName));

		}

		// otherwise we directly have a device selected. Meaning, nothing more could have been selected before
		return null;
	}

	@Override
	public ISelectionState clone() {
		// The new state shares the same CaseState object; only the wrapper is new.
		return new SelectionStateDeinDesignCases(mSelected);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof SelectionStateDeinDesignCases) {
			return Objects.equals(((SelectionStateDeinDesignCases) obj).mSelected, mSelected);
		}
		// Objects of another type are equal only when they are this very object.
		return this == obj;
	}

	@Override
	public Product getProduct() {
		return Product.CASES;
	}
}
