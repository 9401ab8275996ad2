/*
 * Builds one ModelProject per cart order by loading each order's project from the workspace,
 * matching it to its entry of the workspace index, and pricing it from the article provider.
 * createProjectModels reads the index once into a map and hands each loaded project, its order and
 * its index entry to createModel. createModel sorts the project's article ids into articles and
 * add-ons, sums their prices for the order's count by each article's default delivery type, and
 * fills in the texts, type name and preview location.
 */
package de.brilaro.cewe.applib.core.ui.task.shoppingcart;

import android.content.Context;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CEWECartManager;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.ProjectType;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.i18n.Money;
import de.brilaro.projectmanager.meta.DTProjectType;
import de.brilaro.shoppingcart.Cart;
import de.brilaro.shoppingcart.Order;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSQuery;

/**
 * Makes the models of the cart's projects with the prices of the local price list (the checkout
 * asks the order service for the binding ones): each project's articles and add-ons for the
 * number of copies ordered, by the default way of delivery.
 */
public class PricelistPriceProvider {

    private final Context mContext;
    private final CWWorkspace mWorkspace;

    public PricelistPriceProvider(Context context, CWWorkspace workspace) {
        mContext = context;
        mWorkspace = workspace;
    }

    /**
     * One model per order of the cart, in the cart's order; an order whose project can no longer
     * be loaded is left out.
     */
    public List<ModelProject> createProjectModels(Cart cart) throws Exception {
        // Fetched once and shared by every model of this call.
        ArticleProvider provider = AbsApplicationCewe.getCeweResourcesInMain(mContext).getArticleProvider();
        // Read once before the loop, so each order needs only a map lookup; an order with no index
        // entry gets a null summary, which createModel accepts.
        Map<String, DTO> summaries = readIndex();
        List<ModelProject> models = new ArrayList<>();
        for (Order order : cart.getOrders()) {
            Result<CWProject, DSErr> loaded = mWorkspace.load(order.getContentId());
            if (loaded.hasErr()) {
                LoggerFactory.getLogger(PricelistPriceProvider.class).warn("project {} of the cart can't be loaded: {}",
                        order.getContentId(), loaded.getErr());
                continue;
            }
            // Only reached when the load had no error, so get() holds the project.
            models.add(createModel(provider, order, loaded.get(), summaries.get(order.getContentId())));
        }
        return models;
    }

    private ModelProject createModel(ArticleProvider provider, Order order, CWProject<?> project, DTO summary) throws EntityNotFoundException {
        ModelProject model = new ModelProject();
        model.setProjectId(order.getContentId());
        model.setCartOrder(order);
        model.setProjectSummary(summary);
        model.setQuantity(order.getCount());
        model.setTitle(project.getDisplayName());
        // The type comes only from the index entry; without one it stays null, and the type name
        // falls back to an article name further down.
        ProjectType type = summary != null ? ProjectType.fromId(summary.get(DTProjectType.class, "")) : null;
        model.setType(type);

        StringBuilder description = new StringBuilder();
        List<Integer> articles = new ArrayList<>();
        List<Integer> addons = new ArrayList<>();
        // Ids that are neither an article nor an add-on are skipped; an article id listed twice
        // gets the count twice, since putArticleQuantity adds (count 3 twice gives 6 pieces).
        for (int id : project.getArticleIds()) {
            if (provider.hasArticle(id)) {
                articles.add(id);
                model.putArticleQuantity(id, order.getCount());
            } else if (provider.hasAddon(id)) {
                addons.add(id);
            }
        }
        Money price = null;
        for (Map.Entry<Integer, Integer> e : model.getArticleQuantityMap().entrySet()) {
            String name = provider.getName(e.getKey());
            // The leading newline lets the search match the first name too, so each name is listed
            // once even when several articles share it: with "A\nB\n" the search for "\nB\n" in
            // "\nA\nB\n" succeeds and B is not appended again.
            if (("\n" + description).indexOf("\n" + name + "\n") < 0) {
                description.append(name).append('\n');
            }
            // Each article is priced once for its summed pieces; add() starts from the first price
            // while the sum is still null.
            price = add(price, provider.getArticlePriceMultipliedByQuantity(e.getKey(), e.getValue(),
                    CEWECartManager.getDefaultArticleDeliveryType(provider, e.getKey()), true));
        }
        // Add-ons are priced against the first article and the order's count; without any article
        // they add neither a price nor a name.
        if (!articles.isEmpty()) {
            int article = articles.get(0);
            for (int addon : addons) {
                description.append(provider.getAddOnById(addon).getName()).append('\n');
                price = add(price, provider.getAddonPrice(article, order.getCount(), addon, 1,
                        CEWECartManager.getDefaultArticleDeliveryType(provider, article)));
            }
        }
        // trim drops the newline after the last name.
        model.setDescription(description.toString().trim());
        // The type id first, else the first article's name, else an empty string.
        model.setTypeName(type != null ? type.getId() : articles.isEmpty() ? "" : provider.getName(articles.get(0)));
        // Zero in the price list's currency when nothing was priced.
        model.setPrice(price != null ? price : Money.moneyOf(provider.getCurrency(), 0));

        DataSource data = project.getData();
        // The preview is the teaser image in the extra image folder of the project's own data,
        // wrapped in a pool that ViewProjectInCart loads from asynchronously.
        model.setPreview(DataSourcePool.create(data),
                Id.create(data.getId(), Path.create(CWProject.EXTRA_IMAGE_FOLDER_ID, CWProject.EXTRA_IMAGE_TEASER_ID)));
        return model;
    }

    private static Money add(Money sum, Money price) {
        return sum == null ? price : sum.add(price);
    }

    /**
     * The entries of the workspace index by project id (the last segment of their id).
     */
    private Map<String, DTO> readIndex() {
        Map<String, DTO> byId = new HashMap<>();
        // Without an index the map stays empty, so every model gets a null summary and no type.
        Result<DataSource, DSErr> index = mWorkspace.getIndex();
        if (index.hasErr()) {
            return byId;
        }
        Result<List<DTO>, DSErr> entries = DS.list(index.get(), DSQuery.Query.create(DSQuery.ProjectionBuilder.all(),
                DSQuery.FilterBuilder.none(), DSQuery.SortingBuilder.none()));
        if (entries.isOk()) {
            for (DTO entry : entries.get()) {
                // Entries without an id are skipped; the key is the id's last segment, which
                // createProjectModels looks up by the order's content id, and a later entry with
                // the same segment replaces an earlier one.
                Id id = entry.get(DTId.class, null);
                if (id != null) {
                    byId.put(id.getLastSegment(), entry);
                }
            }
        }
        return byId;
    }
}
