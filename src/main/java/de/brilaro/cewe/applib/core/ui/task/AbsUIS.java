package de.brilaro.cewe.applib.core.ui.task;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.cewe.applib.core.CFWModuleManager;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.applib.core.ui.task.info.AbsUISInfo;
import de.brilaro.cewe.applib.core.ui.task.info.ViewChangeRetailer;
import de.brilaro.cewe.applib.core.ui.task.info.ViewCustomerService;
import de.brilaro.cewe.applib.core.ui.task.my_account.ViewMyAccount;
import de.brilaro.cewe.applib.core.ui.task.workspace.UIS_Workspace;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;

import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;

/**
 * Base of the app library's screen states: a user interface state of the library's
 * {@link UIController}, with short ways to the module manager, the library's action bar and the
 * strings.
 */
public abstract class AbsUIS<UICtrl extends UIController<?>, Activity extends WDYActivity>
        extends AbsUserInterfaceState<UICtrl, Activity> {

    /**
     * @param name  the name of the state, for logs and the saved state
     * @param views views added to the state at once
     */
    public AbsUIS(UICtrl controller, String name, View... views) {
        super(controller, name);
        for (View view : views) {
            addView(view);
        }
    }

    /**
     * The library's controller; screens that extend this class raw get it as the library's
     * {@link UIController}, with the module manager and the screen switches.
     */
    @Override
    public UICtrl getController() {
        return super.getController();
    }

    /**
     * The module manager of the running app.
     */
    public CFWModuleManager getCEWE() {
        return getController().getCEWE();
    }

    /**
     * The library's action bar configurator of the controller.
     */
    @Override
    public UIController<?>.CWActionbarConfigurator getActionbarConfigurator() {
        return (UIController<?>.CWActionbarConfigurator) getController().getActionbarConfigurator();
    }

    /**
     * Takes back what {@link #onSaveInstanceState()} saved. The states are made again through
     * their constructor (controller, Bundle); this is for states that restore into an instance
     * made already. What this class saves is the empty bundle of the base, so there is nothing to
     * take back here; subclasses take back their own values.
     */
    public void onRestoreInstanceState(Bundle bundle) {
    }

    /**
     * The action bar's up action: goes back to the state above this one, as the controller's
     * hierarchy of screens gives it.
     */
    protected void goBackUpAction() {
        getController().switchToUpState(UIStates.UIDirection.Backward, getClass());
    }

    /**
     * The string resource, formatted with the arguments if there are any.
     */
    public String getRString(int resId, Object... formatArgs) {
        return getContext().getString(resId, formatArgs);
    }

    /**
     * Opens the project of the workspace in the editor of its product.
     */
    public void openWorkspaceProject(CWWorkspace workspace, String projectId) {
        openWorkspaceProject(workspace, projectId, null);
    }

    /**
     * Loads the project of the workspace in the background and opens it in the editor of its
     * product (see {@link UIController#switchToUIState}); a project that can't be loaded is told
     * in a dialog. Then, in either case, onDone runs on the main thread.
     */
    public void openWorkspaceProject(CWWorkspace workspace, String projectId, Runnable onDone) {
        Task.create(Exec.inBackground(), () -> workspace.load(projectId))
                .whenDone(Exec.inMain(), (res) -> {
                    try {
                        if (res.isOk()) {
                            CWProject<?> project = res.get();
                            getController().switchToUIState(UIStates.UIDirection.Forward, project);
                        } else {
                            DefaultFutureManager.showExceptionDialog(getContext(), res.getErr(), null, null, null);
                        }
                    } finally {
                        if (onDone != null) {
                            onDone.run();
                        }
                    }
                    return Result.none();
                });
    }

    /**
     * The app's standard side menu: with withHeader, a header with the button that closes the
     * menu; then the ways to add products (the start screen), to the user's projects, the cart,
     * the account, the prices of all product categories, the customer service, the partner store and, in
     * development mode, the development screen. Each entry closes the menu before it switches.
     */
    public View getStandardSideMenu(boolean withHeader) {
        final LinearLayout menu = new LinearLayout(getContext());
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.WHITE);
        if (withHeader) {
            menu.addView(getController().getSideMenuHeaderCloseButton());
        }
        addSideMenuEntry(menu, R.string.ec_basket_add_products,
                () -> ProjectSpecifics.switchToUISStart(UIStates.UIDirection.Forward, getController()));
        addSideMenuEntry(menu, R.string.nav_workspace,
                () -> UIStates.setGoingForward(getController(), UIController.class, ServiceProjects.class, UIS_Workspace::new));
        addSideMenuEntry(menu, R.string.nav_shoppingcart,
                () -> getController().switchToUIStateShoppingCart(UIStates.UIDirection.Forward));
        addSideMenuEntry(menu, R.string.nav_account, () -> UIStates.setGoingForward(getController(), () -> {
            final ViewMyAccount account = new ViewMyAccount(getController());
            return new AbsUISInfo(getController(), "account", R.string.nav_account, account) {
                @Override
                public boolean dispatchBackButtonClick() {
                    // back from an account page leads to the account overview
                    return account.goBack() || super.dispatchBackButtonClick();
                }
            };
        }));
        addSideMenuEntry(menu, R.string.nav_prices,
                () -> ProjectSpecifics.switchToUISPriceList(UIStates.UIDirection.Forward, getController(), "sidemenu",
                        getController().getPriceListCategoriesForStandardSideMenu(), null, null));
        addSideMenuEntry(menu, R.string.nav_customer_service, () -> UIStates.setGoingForward(getController(),
                () -> new AbsUISInfo(getController(), "customerservice", R.string.nav_customer_service, new ViewCustomerService(getContext())) { }));
        addSideMenuEntry(menu, R.string.nav_retailer, () -> UIStates.setGoingForward(getController(),
                () -> new AbsUISInfo(getController(), "retailer", R.string.nav_retailer, new ViewChangeRetailer(getContext())) { }));
        if (getCEWE().getModule(CWMConfiguration.class).getPhotoworldConfiguration().isDevelopmentMode()) {
            addSideMenuEntry(menu, R.string.nav_development,
                    () -> ProjectSpecifics.switchToUISDevelopment(UIStates.UIDirection.Forward, getController()));
        }
        return menu;
    }

    private void addSideMenuEntry(LinearLayout menu, int titleResId, Runnable action) {
        final TextView entry = new TextView(getContext());
        final int padding = UIProperties.GetPadding();
        entry.setPadding(padding, padding, padding, padding);
        entry.setMinHeight(UIProperties.GetMinSize());
        entry.setGravity(Gravity.CENTER_VERTICAL);
        entry.setText(titleResId);
        entry.setOnClickListener(v -> {
            getActionbarConfigurator().closeSidemenu();
            action.run();
        });
        menu.addView(entry, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
