/*
 * Gathers helpers for the greeting-card start screen: price strings for a blank card and for the
 * cheapest design in a design category, navigation into the design chooser, and a background
 * prefetch of design categories for every configured card format. The nested provider is handed to
 * the design chooser and turns a chosen design definition into a new card project in the
 * workspace. The helpers reach the app modules either through the UIController obtained from a
 * context or through the ViewContext's article provider.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards;

import android.content.Context;

import de.brilaro.cewe.applib.core.modules.CWMAnalytics;
import de.brilaro.cewe.applib.core.modules.CWMWorkspace;
import de.brilaro.cewe.applib.core.ui.Asterisks;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.utils.DesignCategory;
import de.brilaro.cewe.applib.core.utils.UtilDelivery;
import de.brilaro.cewe.applib.core.utils.UtilDesignCategories;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.card.CWProjectCard;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards.design_chooser.UIS_DesignChooser;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards.design_chooser.ViewDesignChooser;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.AddonCategory;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.resources.provider.designsprovider.DesignsProvider;
import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.model.AddOn;
import de.brilaro.cewe.xtci.model.IDObject;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.i18n.Money;
import de.brilaro.core.log.Log;
import de.brilaro.projectmanager.meta.DTProjectStatus;

import std.Result;
import std.datasource.DSErr;

public class UtilCard {

    /**
     * Supplies the design chooser with a way to create a card project, holding the controller,
     * download manager, article id and context that this one call needs.
     */
    public static class DefaultProjectDataProvider implements ViewDesignChooser.IProjectDataProvider {

        private final UIController mController;
        private final DLCManager mDlcManager;

        private final int mArticleId;
        private final Context mContext;

        public DefaultProjectDataProvider(UIController controller, DLCManager dlcManager,
                                          int articleId, Context context) {
            mController = controller;
            mDlcManager = dlcManager;

            mArticleId = articleId;
            mContext = context;
        }

        @Override
        public Result<? extends CWProject, DSErr> createProjectWithDesign(DesignsProvider.DesignDefinition designDefinition) {
            Result<CWProjectCard, DSErr> create = mController.getCEWE().getModule(CWMWorkspace.class).getWorkspace().create(
                    CWProjectCard.class, "testKarte",
                    DTProjectStatus.ProjectStatus.Normal);
            if (create.isOk()) {
                CWProjectCard card = create.get();
                try {
                    CWResourcesFactory factory = mController.getCEWE().getModule(CWMResources.class).getFactory();
                    final Design design = new Design(factory, designDefinition);
                    // The fonts the design needs are awaited one after another before the card is
                    // filled, so the card is created with a design whose fonts the download
                    // manager has already ensured.
                    for (String font : design.getRequiredFonts()) {
                        mDlcManager.ensureFont(font).await();
                    }
                    card.createWithDesign(factory, mArticleId,
                            UtilProject.getProjectName(mContext), design);
                    // Analytics records the creation only after the card was filled without an
                    // exception.
                    mController.getCEWE().getModule(CWMAnalytics.class).getAnalytics().eventCreateProject(factory, create.get());
                    return Result.ok(card);
                } catch (Exception e) {
                    e.printStackTrace();
                    return Result.err(DSErr.auto(e));
                }
            }
            return Result.err(create.getErr());
        }
    }

    /* returns Price String of articleId */
    public static String getBlankCardPrice(ViewContext context, int articleId) {
        return UtilProductInfo.getPrice(articleId, true,
                context.getContext(), context.getArticleProvider(), true);
    }

    /* return complete price String of the cheapest design of the given design category */
    public static String getDesignCategoryAddonPrice(ViewContext context, DesignCategory category, int articleId) {
        // Example: if price classes 1 and 2 have first matching add-ons that cost 1.50 and 2.00,
        // the method keeps 1.50, and with a base price of 2.99 it returns the formatted 4.49. It
        // returns an empty string when no price class yields an add-on linked to the article or
        // when an entity lookup fails.
        ArticleProvider ap = context.getArticleProvider();
        Money cheapestCategoryPrice = null;

        try {
            for(Integer priceClass: category.getPriceClasses()) {
                Integer bestMatchingAddOnId = null;

                // The add-on list is requested again for every price class. Each add-on's product
                // class string is compared to the decimal text of the price class.
                Iterable<AddOn> addOns = ap.getAddOnsByArticle(articleId, AddonCategory.DesignContent);

                for(AddOn addOn: addOns) {
                    // distinguish between cheap, middle, expensive addOns
                    if(String.valueOf(priceClass).equals((addOn.getProductClass()))) {
                        // link addOn to Card by comparing to articleId
                        for(IDObject linkedArticle : addOn.getLinkedArticles().getLinkedArticles()) {
                            if(linkedArticle.getId() == articleId) {
                                // The first add-on of the matching class that is linked to this
                                // article wins, and later candidates in the same class are not
                                // examined even if they are cheaper.
                                bestMatchingAddOnId = addOn.getId();
                                break;
                            }
                        }
                    }

                    // finish if addOn was found
                    if(bestMatchingAddOnId != null) {
                        break;
                    }
                }

                // get price of found addOn
                if(bestMatchingAddOnId != null) {
                    // Prices one unit of the article with one unit of the add-on, using the
                    // mail-order delivery type or the first available one.
                    Money price = ap.getAddonPrice(articleId, 1, bestMatchingAddOnId, 1,
                            UtilDelivery.getMailOrderOrFirstAvailableDeliveryType(ap, articleId));

                    // Only a strictly lower value replaces the current minimum, so on a tie the
                    // earlier price class is kept.
                    if(cheapestCategoryPrice == null ||
                            price.getValue() < cheapestCategoryPrice.getValue()) {
                        cheapestCategoryPrice = price;
                    }
                }
            }

            // finally determine complete price with baseArticle price
            if(cheapestCategoryPrice != null) {
                cheapestCategoryPrice = ap.getArticleBasePrice(articleId).add(
                        cheapestCategoryPrice);
                return Formatter.formatMoneyOf(context.getContext(),
                        cheapestCategoryPrice, Asterisks.LEVEL_ONE, false, true);
            }
        } catch (EntityNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * True when the article's categories do not include Unfold; an article that cannot be found
     * counts as not folded.
     */
    private static boolean isFoldedCard(ViewContext viewContext, int articleId) {
        try {
            return !viewContext.getArticleProvider().getArticleCategories(articleId)
                    .contains(ArticleCategory.Unfold);
        } catch (EntityNotFoundException e) {
            return false;
        }
    }

    public static void goToDesignChooser(Context context,
                                         final DesignCategory designCategory, int articleId) {

        final UIController controller = (UIController)de.brilaro.cewe.applib.core.ui.UIController.getInstance(context);
        final CWResources factory = controller.getCEWE().getModule(CWMResources.class).getFactory();
        final ArticleProvider propertiesProvider = factory.getArticleProvider();
        final DLCManager dlcManager = factory.getDlcManager();

        // The design chooser screen is built lazily in the supplier, so nothing is constructed
        // until the controller moves forward. The provider and the screen share the same download
        // manager.
        controller.setGoingForward(() -> new UIS_DesignChooser<>(
                controller, "coming from ScreenGreetingCards to UIS_DesignChooser", designCategory,
                articleId, propertiesProvider, dlcManager, false,
                new DefaultProjectDataProvider(controller, dlcManager, articleId, context)));
    }

    public static void prefetchDesignCategories(Context context){
        try {
            // preload design categories
            final UIController controller = (UIController)de.brilaro.cewe.applib.core.ui.UIController.getInstance(context);
            final ArticleProvider ap = controller.getCEWE().getModule(CWMResources.class).getFactory().getArticleProvider();

            // The loop runs inside a forked task. Only article ids the provider knows are
            // prefetched, and an interruption ends the remaining formats.
            Forked.fork(() -> {
                for(CardFormat.Config c: CardFormat.Config.values()){
                    int articleId = c.mArticleId;

                    // prefetch design categories for all existing articleIds
                    if(ap.hasArticle(articleId)) {
                        try {
                            UtilDesignCategories.getDesignCategories(controller, articleId);
                        } catch (InterruptedException ignore) {
                            return;
                        }
                    }
                }
            });
        } catch(RuntimeException e) {
            // A runtime failure while resolving the controller or article provider is logged
            // instead of being passed to the caller.
            Log.e(UtilCard.class, e);
        }
    }
}
