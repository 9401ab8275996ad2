package de.brilaro.cewe.cewefotowelt.service;

import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.Product;
import de.brilaro.cewe.resources.ArticleProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The products the start screen offers: those the service has articles of, once the article
 * data is up to date. The start screen waits for this service.
 */
public class ServiceStartScreenCategories {

    private final List<Product> mProducts;

    public ServiceStartScreenCategories(UIController controller) {
        final ArticleProvider articles = controller.getCEWE().getModule(CWMResources.class).getFactory().getArticleProvider();
        final List<Product> products = new ArrayList<>();
        for (Product product : Product.values()) {
            if (product.isAvailable(articles)) {
                products.add(product);
            }
        }
        mProducts = Collections.unmodifiableList(products);
    }

    /**
     * @return the products with a page on the start screen, in page order
     */
    public List<Product> getProducts() {
        return mProducts;
    }
}
