package de.brilaro.cewe.cewefotowelt.modules;

import android.app.Activity;
import android.net.Uri;

import de.brilaro.android.core.app2.service.ServiceActivityEvents;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.modules.CeweUriParser;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilSelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.Product;

import java.util.List;
import java.util.Locale;

/**
 * The URIs the app is opened with: the app's own scheme or web links whose first path segment
 * names a screen. "cart" opens the shopping cart, a product's page type (e.g. "photobook") opens
 * the start screen at that product's page, "start" the start screen as it was left.
 */
public class CeweUriParserFotowelt extends CeweUriParser {

    static final String TARGET_CART = "cart";
    static final String TARGET_START = "start";

    public <A extends Activity> CeweUriParserFotowelt(ServiceActivityEvents<A> events) {
        super(events);
    }

    /**
     * @return the screen the URI names, lower case; null when it names none
     */
    static String getTarget(Uri uri) {
        if (uri == null) {
            return null;
        }
        String target;
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            final List<String> segments = uri.getPathSegments();
            target = segments.isEmpty() ? null : segments.get(0);
        } else {
            // app scheme: the host names the screen, e.g. photoworld://cart
            target = uri.getHost();
        }
        return target == null ? null : target.toLowerCase(Locale.ROOT);
    }

    static Product getProduct(String target) {
        for (Product product : Product.values()) {
            if (product.getPageType().equals(target)) {
                return product;
            }
        }
        return null;
    }

    @Override
    protected boolean canHandle(Uri uri) {
        final String target = getTarget(uri);
        return TARGET_CART.equals(target) || TARGET_START.equals(target) || getProduct(target) != null;
    }

    @Override
    public void switchUIStateFromIntentUri(UIStates.UIDirection direction, UIController<?> controller) {
        final String target = getTarget(getUri());
        if (TARGET_CART.equals(target)) {
            UIStates.setGoing(direction, controller, () -> new UIS_Shoppingcart(controller));
            return;
        }
        final Product product = getProduct(target);
        if (product != null) {
            // the start screen opens at the page it saved last
            UtilSelectionState.saveSelectedProduct(controller.getContext(), product);
        }
        ProjectSpecifics.switchToUISStart(direction, controller, "intent uri " + target);
    }
}
