/*
 * Shows the shopping cart as a scrolling list of project entries with a total and checkout action.
 * init clears the layout, adds a waiting view and stores the price provider and cart, then
 * createView builds and sorts the project models on a background thread of mThreads and posts the
 * view building to the main thread. Models are grouped by type name: a group that needs summarized
 * prices becomes one combined entry with article summaries and a shared fullscreen project list
 * dialog, any other group gets one entry per project. Tapping an entry opens a product details
 * dialog, and mViewProductDetails keeps that dialog's view so a later rebuild can push the fresh
 * model into it.
 */
package de.brilaro.cewe.applib.core.ui.task.shoppingcart;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.WaitingView;
import de.brilaro.android.core.ui.dialogs.fullscreendialog.FullscreenDialogBuilder;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.ProductData;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.AbsCWMWorkspace;
import de.brilaro.cewe.applib.core.modules.CWMAnalytics;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.ProjectType;
import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;
import de.brilaro.cewe.applib.core.utils.UtilGlossMat;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.project.DTPhotoPaperType;
import de.brilaro.cewe.resources.internal.ImplArticleProvider;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.i18n.Money;
import de.brilaro.core.lang.RefObject;
import de.brilaro.shoppingcart.Cart;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewShoppingCartNew extends FrameLayout {
	/**
	 * Details view of the currently open product dialog, or null when none is open; createEntry
	 * refreshes it when it shows the same project id.
	 */
	private ViewProductDetails mViewProductDetails;
	private Cart mCart;
	private CartStateCallback mCartStateCallback;
	UIController mController;
	protected WaitingView mWaitingView;
	protected ThreadGroup mThreads = new ThreadGroup(ViewShoppingCartNew.class.getName());
	/**
	 * Last model-building thread; each createView passes it to
	 * ThreadUtils.switchThreadIgnoreInterrupt with the new task and stores the thread that call
	 * returns.
	 */
	private Thread mCreateModels;
	private PricelistPriceProvider mPricelistProvider;
	/**
	 * Placeholder bitmap, decoded on each init and handed to every ViewProjectInCart built
	 * afterwards.
	 */
	private Bitmap mNoPreview;
	/**
	 * Scroll view whose only child is a vertical LinearLayout of project entries; created by the
	 * first initDialogView call and reused after that, with the child cleared before refilling.
	 */
	private ScrollView mProjectListDialogView;
	/**
	 * Holder for the fullscreen dialog that shows mProjectListDialogView; created once by
	 * initRefDialog and null until a summarized group is built.
	 */
	private RefObject<Dialog> mRefDialog;
	private ProjectActionCallback mProjectActionCallback;
	private ViewTotal mViewTotal;

	public ViewShoppingCartNew(Context context) {
		super(context);
	}

	public ViewShoppingCartNew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewShoppingCartNew(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setProjectActionCallback(ProjectActionCallback projectActionCallback) {
		this.mProjectActionCallback = projectActionCallback;
	}

	/**
	 * Initializes the view with model data.
	 *
	 * @param controller
	 *     Controller
	 * @param workspace
	 *     Workspace
	 * @param cart
	 *     The cart model
	 * @param navigationListener
	 *     The navigation listener.
	 */
	public void init(final UIController controller, CWWorkspace workspace, Cart cart,
			UIS_Shoppingcart.CartNavigationListener navigationListener) {
		// Clears views from any earlier init so entries and waiting views do not pile up; the
		// waiting view is then the first child.
		removeAllViews();
		this.mController = controller;
		addView(mWaitingView = new WaitingView(getContext()));
		mNoPreview = BitmapFactory.decodeResource(controller.getContext().getResources(), R.drawable.global_project_no_image);
		mPricelistProvider = new PricelistPriceProvider(getContext(), workspace);
		mCart = cart;
		// Only starts the asynchronous build; the cart content is attached later on the main
		// thread.
		createView();
	}

	/**
	 * Builds models through the provider and sorts that same list in place. The declared
	 * InterruptedException can only come from Interrupt.rethrow, because every exception from
	 * createProjectModels is caught; anything it lets through is logged and wrapped in a
	 * RuntimeException.
	 */
	private static List<ModelProject> createSortedProjectModels(PricelistPriceProvider provider, Cart cart) throws InterruptedException {
		final List<ModelProject> allModels;
		try {
			allModels = provider.createProjectModels(cart);
		} catch (Exception e) {
			Interrupt.rethrow(e);
			Logger log = LoggerFactory.getLogger(ViewShoppingCartNew.class);
			log.error("Error creating View", e);
			throw new RuntimeException(e);
		}

		// Null models or null ids compare as equal. Otherwise models that do not need summarized
		// prices come first, since Boolean.compare ranks false before true: left needing it and
		// right not gives compare(true, false) = 1, so left sorts after right. Ties are broken by
		// project id.
		Collections.sort(allModels, (left, right) -> {
			if (left == null || left.getProjectId() == null || right == null || right.getProjectId() == null) {
				return 0;
			} else {
				int compareTypes = Boolean.compare(UtilArticleSummaries.needsSummarizePrices(left),
						UtilArticleSummaries.needsSummarizePrices(right));

				if (compareTypes != 0) {
					return compareTypes;
				}
				return left.getProjectId().compareTo(right.getProjectId());
			}
		});
		return allModels;
	}

	private void createView() {
		final ScrollView scrollView = new ScrollView(getContext());
		final LinearLayout vCartContent = new LinearLayout(getContext());
		vCartContent.setOrientation(LinearLayout.VERTICAL);
		// Model creation and sorting run off the main thread; the scroll view and content layout
		// created above are captured and filled only in the main-thread block below.
		mCreateModels = ThreadUtils.switchThreadIgnoreInterrupt(mThreads, mCreateModels, () -> {
			final List<ModelProject> allModels = createSortedProjectModels(mPricelistProvider, mCart);
			UtilGlossMat.hasPremiumPhotosMat(getContext());
			// View building is posted to the main thread with the finished, sorted list.
			main.runNow(() -> {
				final LinearLayout vProjects = new LinearLayout(getContext());
				vProjects.setOrientation(LinearLayout.VERTICAL);
				Map<String, List<ModelProject>> groupedByName = de.brilaro.core.collections.Collections.groupBy(allModels, ModelProject::getTypeName);
				for (List<ModelProject> group : groupedByName.values()) {
					vProjects.addView(createShippingGroupView(group));
				}
				// the project list dialog stays open only while a PHOTODESK_XTCI group is in the cart
				boolean hide = true;
				for (List<ModelProject> group : groupedByName.values()) {
					// Only the first model of each group is checked, so a group counts by the type
					// of its first member.
					if (group.get(0).getType().getId().equals(ProjectType.PHOTODESK_XTCI.getId())) {
						hide = false;
					}
				}

				if (hide) {
					dismissRefDialog();
				}

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
				lp.setMargins(0, 0, 0, 0);
				vCartContent.addView(vProjects, lp);

				// The grand total covers all models of the cart, not a single group.
				Money totalPrice = UtilArticleSummaries.getTotalPrice(getContext(), allModels);
				// Checkout is forwarded to mCartStateCallback only if one is set when the button
				// is pressed, so the callback may be set after init.
				mViewTotal = new ViewTotal(mController, () -> {
					if (mCartStateCallback != null) {
						mCartStateCallback.onCheckout();
					}
				}, 12, 16);
				mViewTotal.setPrice(totalPrice);
				vCartContent.addView(mViewTotal);
				scrollView.addView(vCartContent);
				// Added after the waiting view, so in this FrameLayout the cart content is drawn
				// above it.
				addView(scrollView);

				// The empty-cart callback fires after the total view for the empty list has
				// already been added.
				if (allModels.size() == 0) {
					if (mCartStateCallback != null) {
						mCartStateCallback.onCartEmpty();
					}
				}
			});
		});
	}

	/**
	 * Relies on mWaitingView, which exists only after init has run.
	 */
	protected void showWait() {
		mWaitingView.showWait();
	}

	protected void hideWait() {
		mWaitingView.hideWait();
	}

	/**
	 * Only swaps the reference and does not rebuild anything; the next init replaces it again with
	 * its own cart argument.
	 */
	public void setCart(Cart cart) {
		this.mCart = cart;
	}

	/**
	 * Always reports true; this view puts no limit on quantity changes.
	 */
	public boolean canChangeQuantity() {
		return true;
	}

	public void setCartStateCallback(CartStateCallback cartStateCallback) {
		this.mCartStateCallback = cartStateCallback;
	}

	/**
	 * Builds one group's views. If any project in the group needs summarized prices, the group
	 * collapses into a single entry based on the first project; otherwise each project gets its
	 * own entry with a 1 dp bottom margin.
	 */
	private LinearLayout createShippingGroupView(List<ModelProject> group) {
		LinearLayout vShippingGroup = new LinearLayout(getContext());
		vShippingGroup.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
		lp.setMargins(0, 0, 0, UIProperties.dipToPix(1));

		if (de.brilaro.core.collections.Collections.any(group, UtilArticleSummaries::needsSummarizePrices)) {
			// initDialogView must run before initRefDialog, because the dialog is built around
			// mProjectListDialogView and the click listener below needs mRefDialog.
			initDialogView(group);
			initRefDialog(group);
			String title = group.get(0).getTitle();
			ViewProjectInCart vProjectInCart = createEntry(group.get(0), true);
			vShippingGroup.addView(vProjectInCart);
			// Titles other than the default photo print name get a matt or glossy suffix, taken
			// from the cart-wide gloss setting rather than from the project.
			if (!title.equals(ProductData.getDefaultPhotoprintProductName(getContext()))) {
				DTPhotoPaperType.PhotoPaperType photoPaperType = UtilGlossMat.getGlossSettingOfCart(getContext());
				if (DTPhotoPaperType.PhotoPaperType.MATT.equals(photoPaperType)) {
					vProjectInCart.setTitle(title + " " + getResources().getString(R.string.mat));
				} else {
					vProjectInCart.setTitle(title + " " + getResources().getString(R.string.glossy));
				}
			} else {
				vProjectInCart.setTitle(title);
			}
			View vArticleSummaries = createArticleSummariesView(getContext(), group);

			// The entry's own quantity is zeroed; the combined copy count appears in the
			// description instead.
			vProjectInCart.setQuantity(0);
			// Sums every article quantity across all projects: {1→2, 5→1} and {1→3} give 2 + 1 + 3
			// = 6 copies.
			int totalQuantity = 0;
			for (ModelProject project : group) {
				Map<Integer, Integer> articleQuantities = project.getArticleQuantityMap();

				for (Map.Entry<Integer, Integer> articleQuantity : articleQuantities.entrySet()) {
					totalQuantity += articleQuantity.getValue();
				}
			}

			vProjectInCart.setDescription(getContext().getResources().getQuantityString(R.plurals.copies_x_capital_letter, totalQuantity, totalQuantity) + "\n\n" + createArticleSummariesText(getContext(), group));
			Money totalPrice = UtilArticleSummaries.getTotalPrice(getContext(), group);
			vProjectInCart.setTotalPrice(Formatter.formatMoney(getContext(), totalPrice));
			// The project list dialog opens on tap only when the group holds more than one
			// project.
			if (group.size() > 1) {
				OnClickListener onClickListener = (v) -> mRefDialog.get().show();
				vProjectInCart.setOnClickListener(onClickListener);
				vArticleSummaries.setOnClickListener(onClickListener);
			}
		} else {
			for (ModelProject project : group) {
				vShippingGroup.addView(createEntry(project, true), lp);
			}
		}

		return vShippingGroup;
	}

	/**
	 * Fills the shared project list. The first call creates the scroll view and fills it even for
	 * a single project; later calls with fewer than two projects dismiss the dialog and keep the
	 * old list, and otherwise clear and refill it.
	 */
	private void initDialogView(List<ModelProject> group) {
		LinearLayout layout;
		if (mProjectListDialogView == null) {
			mProjectListDialogView = new ScrollView(getContext());
			layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.VERTICAL);
			mProjectListDialogView.addView(layout);
		} else {
			if (group.size() < 2) {
				// Safe only because initRefDialog has already run after the first call and set
				// mRefDialog.
				mRefDialog.get().dismiss();
				return;
			} else {
				layout = ((LinearLayout) mProjectListDialogView.getChildAt(0));
				layout.removeAllViews();
			}
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
		lp.setMargins(0, 0, 0, UIProperties.dipToPix(1));
		for (ModelProject project : group) {
			layout.addView(createEntry(project, true), lp);
		}
	}

	/**
	 * Creates the dialog once around the shared scroll view, so later refills of that view change
	 * what the same dialog shows. On later calls it dismisses a showing dialog when the group is
	 * empty.
	 */
	private void initRefDialog(List<ModelProject> group) {
		if (mRefDialog == null) {
			mRefDialog = new RefObject<>();
			FullscreenDialogBuilder builder = UtilDialog.createFullscreen(mController,
					mProjectListDialogView,
					getContext().getResources().getString(R.string.product_options_detail_title));
			builder.setCancelButtonVisible(true);
			// The back button posts the dismissal through mController.postIn with a value of 10
			// instead of dismissing directly.
			builder.setBackButtonListener(dialog -> mController.postIn(10, () -> {
				mRefDialog.get().dismiss();
			}));
			mRefDialog.set(builder.create());
		} else {
			if (mRefDialog.get().isShowing() && group.size() == 0) {
				mRefDialog.get().dismiss();
			}
		}
	}

	/**
	 * Does nothing when no summarized group has ever created the dialog.
	 */
	private void dismissRefDialog() {
		if (mRefDialog != null) {
			mRefDialog.get().dismiss();
		}
	}


	/**
	 * Builds one cart entry. If a details dialog is open for the same project id, it first
	 * receives this new model, so a rebuilt cart keeps the open dialog current.
	 */
	private ViewProjectInCart createEntry(final ModelProject model, final boolean showActions) {
		if (mViewProductDetails != null) {
			if (model.getProjectId().equals(mViewProductDetails.getProjectId())) {
				try {
					mViewProductDetails.setModelProject(model);
				} catch (InterruptedException e) {
					Logger log = LoggerFactory.getLogger(ViewShoppingCartNew.class);
					log.error("Error while setting model", e);
				}
			}
		}
		ViewProjectInCart viewProjectInCart = new ViewProjectInCart(getContext(), showActions, mNoPreview);
		viewProjectInCart.setModel(model);
		// Models that need summarized prices hide their own price, since the group's summary shows
		// it.
		viewProjectInCart.setPriceVisible(!UtilArticleSummaries.needsSummarizePrices(model));
		viewProjectInCart.setProjectActionCallback(mProjectActionCallback);
		viewProjectInCart.setBackground(getContext().getResources().getDrawable(R.drawable.button_project_in_cart_background));
		viewProjectInCart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The holder lets parentCloseView and the back button reach the dialog, which is
				// only created after the details view it wraps.
				RefObject<Dialog> rDialog = new RefObject<>();
				// Each tap makes a new details view and stores it in the field; parentCloseView
				// dismisses the dialog and clears the field, which ends the refresh in
				// createEntry.
				mViewProductDetails = new ViewProductDetails(mController, mController.getCEWE().getModule(AbsCWMWorkspace.class).getServiceWorkspace(), mController.getCEWE().getModule(CWMAnalytics.class).getAnalytics(), null, mProjectActionCallback, ViewShoppingCartNew.this) {
					@Override
					public void parentCloseView() {
						rDialog.get().dismiss();
						mViewProductDetails = null;
					}

					@Override
					void onClickShipmentPriceDisclaimer(View v) {
						ProjectSpecifics.switchToUISPriceList(UIStates.UIDirection.Forward, mController, "", mController.getPriceListCategoriesForStandardSideMenu(), null, null);
					}
				};
				try {
					mViewProductDetails.setModelProject(model);
				} catch (InterruptedException e) {
					Logger log = LoggerFactory.getLogger(getClass());
					log.error("Error while setting model", e);
				}
				String title = getContext().getResources().getString(R.string.product_options_detail_title);
				FullscreenDialogBuilder builder = UtilDialog.createFullscreen(mController,
						mViewProductDetails,
						title);
				builder.setCancelButtonVisible(true);
				builder.setBackButtonListener(dialog -> mController.postIn(10, () -> {
					rDialog.get().dismiss();
				}));
				rDialog.set(builder.create());
				rDialog.get().show();
			}
		});
		return viewProjectInCart;
	}

	/**
	 * Creates a view to display an article summaries list.
	 *
	 * @param context
	 *     The context
	 * @param group
	 *     The list of projects
	 */
	private static View createArticleSummariesView(Context context, List<ModelProject> group) {
		int smallMargin = UIProperties.dipToPix(12);
		int largeMargin = UIProperties.dipToPix(24);
		LinearLayout vArticleSummariesContainer = new LinearLayout(context);
		vArticleSummariesContainer.setOrientation(LinearLayout.VERTICAL);
		vArticleSummariesContainer.setBackgroundColor(context.getResources().getColor(R.color.light_background));
		vArticleSummariesContainer.setPadding(smallMargin, largeMargin, smallMargin, largeMargin);

		List<ModelArticleSummary> articleSummaries = UtilArticleSummaries.getSortedArticleSummaries(context, group);

		TableLayout vTable = new TableLayout(context);
		vTable.setOrientation(LinearLayout.VERTICAL);

		for (ModelArticleSummary articleSummary : articleSummaries) {
			TableRow tableRow = new TableRow(context);

			HtmlTextView tvQuantity = new HtmlTextView(context);
			tvQuantity.setTextAppearance(context, R.style.TextAppearance_SmallerMedium);
			// Only the first price entry is checked, so each summary needs at least one price;
			// when its type is null the quantity cell stays empty.
			if (articleSummary.getPriceWithQuantities().get(0).getPrice().getType() != null) {
				tvQuantity.setText(String.format("%d\u00D7 ", articleSummary.getQuantity()));
			}
			TableRow.LayoutParams lp = new TableRow.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
			lp.gravity = Gravity.END;
			tableRow.addView(tvQuantity, lp);

			LinearLayout vPrices = new LinearLayout(context);
			vPrices.setOrientation(LinearLayout.VERTICAL);

			String articleTitle = ProjectSpecifics.getArticleTitle(context, articleSummary.getArticleId());
			HtmlTextView tvTitle = new HtmlTextView(context);
			tvTitle.setTextAppearance(context, R.style.TextAppearance_SmallerMedium);
			tvTitle.setText(articleTitle);
			vPrices.addView(tvTitle);

			for (ImplArticleProvider.PriceWithQuantity priceWithQuantity : articleSummary.getPriceWithQuantities()) {
				String priceText = UtilArticleSummaries.getPriceText(context, priceWithQuantity);
				HtmlTextView tvPrice = new HtmlTextView(context);
				tvPrice.setTextAppearance(context, R.style.TextAppearance_Small);
				tvPrice.setText(priceText);
				vPrices.addView(tvPrice);
			}

			tableRow.addView(vPrices);

			TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
			// Rows are spaced by half the large margin, 24 dp / 2 = 12 dp, the same gap used above
			// the total.
			tableParams.bottomMargin = largeMargin / 2;

			vTable.addView(tableRow, tableParams);
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		vArticleSummariesContainer.addView(vTable, lp);

		Money totalPrice = UtilArticleSummaries.getTotalPrice(context, group);

		TextView tvTotalPrice = new AppCompatTextView(context);
		tvTotalPrice.setTextAppearance(context, R.style.TextAppearance_SmallerMedium);
		tvTotalPrice.setText(Formatter.formatMoney(context, totalPrice));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		layoutParams.topMargin = largeMargin / 2;
		layoutParams.gravity = Gravity.END;
		vArticleSummariesContainer.addView(tvTotalPrice, layoutParams);
		return vArticleSummariesContainer;
	}

	/**
	 * Builds the same summary as plain text. Each article gives a line such as "2× Title", then
	 * one line per price text, and a blank line separates one article from the next: summaries A
	 * (2, one price) and B (1, one price) give "2× A\np1\n\n1× B\np2\n".
	 */
	private static String createArticleSummariesText(Context context, List<ModelProject> projects) {
		StringBuilder sb = new StringBuilder();
		List<ModelArticleSummary> articleSummaries = UtilArticleSummaries.getSortedArticleSummaries(context, projects);

		for (ModelArticleSummary articleSummary : articleSummaries) {
			int quantity = articleSummary.getQuantity();
			String articleTitle = ProjectSpecifics.getArticleTitle(context, articleSummary.getArticleId());
			sb.append(String.format("%d\u00D7 %s\n", quantity, articleTitle));
			for (ImplArticleProvider.PriceWithQuantity priceWithQuantity : articleSummary.getPriceWithQuantities()) {
				sb.append(UtilArticleSummaries.getPriceText(context, priceWithQuantity));
				sb.append('\n');
			}
			// No blank line is added after the last summary, so the text ends with the last price
			// line's newline.
			if (articleSummaries.indexOf(articleSummary) < articleSummaries.size() - 1) {
				sb.append('\n');
			}
		}
		return sb.toString();
	}
}
