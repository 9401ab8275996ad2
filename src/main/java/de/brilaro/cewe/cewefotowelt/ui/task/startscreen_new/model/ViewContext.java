package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model;

import android.content.Context;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.UIS_MainStart;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.Product;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.CWResources;

import java.util.List;

/**
 * What the views of the start screen work with: the controller, the resources, the products the
 * start screen offers, and the start screen that shows the chosen states.
 */
public class ViewContext {

    private final UIController mController;
    private final UIS_MainStart mMainStart;
    private final List<Product> mProducts;

    public ViewContext(UIController controller, UIS_MainStart mainStart, List<Product> products) {
        mController = controller;
        mMainStart = mainStart;
        mProducts = products;
    }

    public Context getContext() {
        return mController.getContext();
    }

    public UIController getController() {
        return mController;
    }

    public UIS_MainStart getMainStart() {
        return mMainStart;
    }

    /**
     * @return the products with a page on the start screen, in page order
     */
    public List<Product> getProducts() {
        return mProducts;
    }

    /**
     * @return the app's resources; waits (on the main thread too) until they are loaded
     */
    public CWResources getResources() {
        return AbsApplicationCewe.getCeweResourcesInMain(getContext());
    }

    public ArticleProvider getArticleProvider() {
        return getResources().getArticleProvider();
    }

    public de.brilaro.cewe.applib.core.ui.UIController<?>.CWActionbarConfigurator getActionbarConfigurator() {
        return (de.brilaro.cewe.applib.core.ui.UIController<?>.CWActionbarConfigurator) mController.getActionbarConfigurator();
    }
}
