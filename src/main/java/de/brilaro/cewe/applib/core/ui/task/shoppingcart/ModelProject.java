package de.brilaro.cewe.applib.core.ui.task.shoppingcart;

import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.ProjectType;
import de.brilaro.core.i18n.Money;
import de.brilaro.shoppingcart.Order;

import java.util.LinkedHashMap;
import java.util.Map;

import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

/**
 * One project as the cart and the order screens show it: the cart order, the project's entry of
 * the workspace index, its kind, texts, articles with their quantities and its price.
 */
public class ModelProject {
    private String mProjectId;
    private Order mCartOrder;
    private DTO mProjectSummary;
    private ProjectType mType;
    private String mTypeName;
    private String mTitle;
    private String mDescription;
    private int mQuantity;
    private Money mPrice;
    private final Map<Integer, Integer> mArticleQuantityMap = new LinkedHashMap<>();
    private DataSourcePool mPreviewPool;
    private Id mPreviewId;

    public String getProjectId() {
        return mProjectId;
    }

    public void setProjectId(String projectId) {
        mProjectId = projectId;
    }

    /**
     * @return the order of the cart that holds this project
     */
    public Order getCartOrder() {
        return mCartOrder;
    }

    public void setCartOrder(Order cartOrder) {
        mCartOrder = cartOrder;
    }

    /**
     * @return the project's entry of the workspace index (id, name, type...)
     */
    public DTO getProjectSummary() {
        return mProjectSummary;
    }

    public void setProjectSummary(DTO projectSummary) {
        mProjectSummary = projectSummary;
    }

    public ProjectType getType() {
        return mType;
    }

    public void setType(ProjectType type) {
        mType = type;
    }

    /**
     * @return the name of the product kind; the cart groups its projects by it
     */
    public String getTypeName() {
        return mTypeName;
    }

    public void setTypeName(String typeName) {
        mTypeName = typeName;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * @return how often the project is ordered
     */
    public int getQuantity() {
        return mQuantity;
    }

    public void setQuantity(int quantity) {
        mQuantity = quantity;
    }

    /**
     * @return the price of the project's order, all copies and add-ons
     */
    public Money getPrice() {
        return mPrice;
    }

    public void setPrice(Money price) {
        mPrice = price;
    }

    /**
     * @return article id to the number of pieces of it that the order makes
     */
    public Map<Integer, Integer> getArticleQuantityMap() {
        return mArticleQuantityMap;
    }

    public void putArticleQuantity(int articleId, int quantity) {
        Integer before = mArticleQuantityMap.get(articleId);
        mArticleQuantityMap.put(articleId, before == null ? quantity : before + quantity);
    }

    public DataSourcePool getPreviewPool() {
        return mPreviewPool;
    }

    public Id getPreviewId() {
        return mPreviewId;
    }

    /**
     * @param pool      the project's data
     * @param previewId the teaser image of the project in it
     */
    public void setPreview(DataSourcePool pool, Id previewId) {
        mPreviewPool = pool;
        mPreviewId = previewId;
    }
}
