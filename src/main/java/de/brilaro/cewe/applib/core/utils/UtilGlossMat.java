package de.brilaro.cewe.applib.core.utils;

import android.content.Context;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.CFWModuleManager;
import de.brilaro.cewe.applib.core.modules.AbsCWMWorkspace;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.project.DTPhotoPaperType;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticlePaper;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.shoppingcart.Order;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

import std.Lang;
import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSQuery;

/**
 * The paper of photo prints, glossy or matt: which the product range offers, which the cart's
 * projects are made on, and changing it. A project keeps its paper in its meta data, which the
 * project index shows ({@link DTPhotoPaperType}); all prints of one order are made on one paper.
 * The modules are expected to be created (the screens that call this come after the start).
 */
public final class UtilGlossMat {

    private UtilGlossMat() {
    }

    private static CFWModuleManager modules(Context context) {
        return AbsApplicationCewe.getInstance(context).getCEWEModuleManager();
    }

    private static CWWorkspace workspace(Context context) {
        return modules(context).getModule(AbsCWMWorkspace.class).getWorkspace();
    }

    private static List<Order> cartOrders(Context context) {
        return new ArrayList<>(modules(context).getModule(CWMCart.class).getCartmanager().getCart().getOrders());
    }

    /**
     * @return whether photo prints are offered on premium matt paper
     */
    public static boolean hasPremiumPhotosMat(Context context) {
        try {
            return modules(context).getModule(CWMResources.class).getFactory().getArticleProvider()
                    .getPapers(ArticleCategory.Photoprint).containsKey(ArticlePaper.PhotoPaperPremiumMatt);
        } catch (EntityNotFoundException e) {
            return false;
        }
    }

    /**
     * @return the paper of the cart's projects that have one (the first such order's), null when
     *         none has
     */
    public static DTPhotoPaperType.PhotoPaperType getGlossSettingOfCart(Context context) {
        final Map<String, DTO> index = readIndex(context);
        for (Order order : cartOrders(context)) {
            final DTO entry = index.get(order.getContentId());
            if (entry != null) {
                final DTPhotoPaperType.PhotoPaperType paper = entry.get(DTPhotoPaperType.class, null);
                if (paper != null) {
                    return paper;
                }
            }
        }
        return null;
    }

    public static boolean isProjectInCart(Context context, String projectId) {
        for (Order order : cartOrders(context)) {
            if (projectId.equals(order.getContentId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return whether the cart holds the project and nothing else
     */
    public static boolean isOnlyProjectInCart(Context context, String projectId) {
        final List<Order> orders = cartOrders(context);
        for (Order order : orders) {
            if (!projectId.equals(order.getContentId())) {
                return false;
            }
        }
        return !orders.isEmpty();
    }

    /**
     * Puts the project on the paper; a failure is logged.
     */
    public static void changeGlossOfProject(Context context, String projectId, DTPhotoPaperType.PhotoPaperType paper) {
        final CWWorkspace workspace = workspace(context);
        final Result<DataSource, DSErr> data = workspace.loadProjectDataSource(projectId);
        if (data.hasErr()) {
            LoggerFactory.getLogger(UtilGlossMat.class).error("cannot open project {}: {}", projectId, data.getErr());
            return;
        }
        final Result<None, DSErr> written;
        try {
            written = DS.executeTransaction(data.get(), DataSource.IsolationLevel.Default,
                    tx -> CWProjectIndex.writePhotoPaperType(tx, paper));
        } finally {
            Lang.destroy(data.get());
        }
        if (written.hasErr()) {
            LoggerFactory.getLogger(UtilGlossMat.class).error("cannot change the paper of {}: {}", projectId, written.getErr());
            return;
        }
        workspace.updateIndex(projectId).logErr();
    }

    /**
     * Puts each project of the cart that has a paper on the given one.
     */
    public static void changeGlossOfCart(Context context, DTPhotoPaperType.PhotoPaperType paper) {
        final Map<String, DTO> index = readIndex(context);
        for (Order order : cartOrders(context)) {
            final DTO entry = index.get(order.getContentId());
            if (entry == null) {
                continue;
            }
            final DTPhotoPaperType.PhotoPaperType current = entry.get(DTPhotoPaperType.class, null);
            if (current != null && current != paper) {
                changeGlossOfProject(context, order.getContentId(), paper);
            }
        }
    }

    /**
     * @return the index entries by project id; empty when the index can't be read
     */
    private static Map<String, DTO> readIndex(Context context) {
        final Map<String, DTO> entries = new HashMap<>();
        final Result<DataSource, DSErr> index = workspace(context).getIndex();
        if (index.hasErr()) {
            LoggerFactory.getLogger(UtilGlossMat.class).error("cannot read the project index: {}", index.getErr());
            return entries;
        }
        final Result<List<DTO>, DSErr> all = DS.list(index.get(), DSQuery.Query.create(DSQuery.ProjectionBuilder.all(),
                DSQuery.FilterBuilder.none(), DSQuery.SortingBuilder.none()));
        if (all.hasErr()) {
            LoggerFactory.getLogger(UtilGlossMat.class).error("cannot list the project index: {}", all.getErr());
            return entries;
        }
        for (DTO dto : all.get()) {
            final Result<Id, DSErr> id = dto.get(DTId.class);
            if (id.isOk()) {
                entries.put(id.get().getLastSegment(), dto);
            }
        }
        return entries;
    }
}
