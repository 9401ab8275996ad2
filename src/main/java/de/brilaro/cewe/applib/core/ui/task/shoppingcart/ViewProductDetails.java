package de.brilaro.cewe.applib.core.ui.task.shoppingcart;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.AbsAnalyticsCewe;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.workspace.AdapterPageWorkspace;
import de.brilaro.cewe.applib.core.ui.task.workspace.ViewProjectDetails;

import std.datasource.DTO;

/**
 * The details of a project of the cart: its preview beside its title, articles, copies and price,
 * with what the user can do with it in the cart (edit, duplicate, remove, change the copies, see
 * the shipping costs).
 */
public abstract class ViewProductDetails extends ViewProjectDetails {

    private final ProjectActionCallback mProjectActionCallback;
    private volatile ModelProject mModel;
    /**
     * Set while the super constructor creates the options, so it has no initializer.
     */
    private CartOptions mCartOptions;

    /**
     * @param cartView the cart that shows the project; it hands changed models on through
     *                 {@link #setModelProject}
     */
    public ViewProductDetails(UIController controller, ServiceProjects serviceProjects, AbsAnalyticsCewe analytics,
                              AdapterPageWorkspace.MobileWarningInfoProvider mobileWarningInfoProvider,
                              ProjectActionCallback projectActionCallback, ViewShoppingCartNew cartView) {
        super(controller, serviceProjects, analytics, mobileWarningInfoProvider);
        mProjectActionCallback = projectActionCallback;
    }

    /**
     * The user asks what the shipping costs.
     */
    abstract void onClickShipmentPriceDisclaimer(View v);

    /**
     * @return the id of the project shown, null before one is set
     */
    public String getProjectId() {
        ModelProject model = mModel;
        return model != null ? model.getProjectId() : null;
    }

    /**
     * Shows the project, or its changed model (e.g. other copies) when it is shown already.
     */
    public void setModelProject(ModelProject model) throws InterruptedException {
        mModel = model;
        setProject(model.getProjectSummary());
        mCartOptions.show(model);
    }

    @Override
    protected IOptions createOptions() {
        mCartOptions = new CartOptions();
        return mCartOptions;
    }

    protected class CartOptions extends OptionsBase {
        private View mOptionEdit;
        private View mOptionDuplicate;
        private View mOptionRemove;
        private View mOptionShipping;
        private TextView mQuantity;
        private TextView mPrice;
        private Button mLess;

        @Override
        protected void createOptions() {
            mOptionEdit = option(R.string.button_edit, v -> act(model -> {
                mProjectActionCallback.onOrderEdit(model);
                parentCloseView();
            }), null);
            mOptionDuplicate = option(R.string.duplicate_project, v -> act(model -> {
                mProjectActionCallback.onProjectDuplicate(model);
                parentCloseView();
            }), null);
            mOptionRemove = option(R.string.editor_contextmenu_delete, v -> act(model -> {
                mProjectActionCallback.onOrderRemove(model);
                parentCloseView();
            }), null);
            mOptionShipping = option(R.string.pl_footnote_shipping_costs, ViewProductDetails.this::onClickShipmentPriceDisclaimer, null);
        }

        @Override
        protected void fillTextLine3Layout(LinearLayout textLine3Layout) {
            textLine3Layout.setOrientation(LinearLayout.HORIZONTAL);
            textLine3Layout.setGravity(Gravity.CENTER_VERTICAL);
            mLess = new Button(getContext());
            mLess.setText("\u2212");
            mLess.setOnClickListener(v -> act(model -> mProjectActionCallback.onQuantityChange(model, model.getQuantity() - 1)));
            Button more = new Button(getContext());
            more.setText("+");
            more.setOnClickListener(v -> act(model -> mProjectActionCallback.onQuantityChange(model, model.getQuantity() + 1)));
            mQuantity = new TextView(getContext());
            mPrice = new TextView(getContext());
            mPrice.setGravity(Gravity.END);
            textLine3Layout.addView(mLess);
            textLine3Layout.addView(mQuantity);
            textLine3Layout.addView(more);
            textLine3Layout.addView(mPrice, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }

        private void act(std.Procedure<ModelProject> action) {
            ModelProject model = mModel;
            if (model != null && mProjectActionCallback != null) {
                action.apply(model);
            }
        }

        @Override
        public void setProject(DTO projectDTO) throws InterruptedException {
            isLoaded();
            ModelProject model = mModel;
            if (model != null) {
                show(model);
            }
        }

        /**
         * Fills the texts and shows the options; before the layout stands, setProject does it
         * once it does.
         */
        void show(ModelProject model) {
            if (!mLoaded.get()) {
                return;
            }
            post(() -> {
                synchronized (this) {
                    setTextLine1(model.getTitle());
                    setTextLine2(model.getDescription());
                    mQuantity.setText(getResources().getQuantityString(R.plurals.copies_x_capital_letter,
                            model.getQuantity(), model.getQuantity()));
                    mLess.setEnabled(model.getQuantity() > 1);
                    mPrice.setText(model.getPrice() != null && !UtilArticleSummaries.needsSummarizePrices(model)
                            ? Formatter.formatMoney(getContext(), model.getPrice()) : "");
                    mOptionEdit.setVisibility(VISIBLE);
                    mOptionDuplicate.setVisibility(VISIBLE);
                    mOptionRemove.setVisibility(VISIBLE);
                    mOptionShipping.setVisibility(VISIBLE);
                }
            });
        }
    }
}
