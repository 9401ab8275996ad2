package de.brilaro.cewe.wdyppm.v1;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

/**
 * Content that the production prints instead of an area (an area marks it with
 * {@link Markers.Namespace#AREA_ALTERNATIVE_PRODUCTION_CONTENT} and the key): a prepared file,
 * the content's id at the production, the article it belongs to and its price class.
 */
@Root(name = "referencedcontent")
public class PropertiesReferencedContent {

    @Attribute
    private String key;

    @Attribute
    private Integer articleId;

    @Attribute
    private String contentId;

    @Attribute
    private String contentPath;

    @Attribute
    private String priceClass;

    public PropertiesReferencedContent() {
    }

    public PropertiesReferencedContent(String key, Integer articleId, String contentId, String contentPath, String priceClass) {
        this.key = key;
        this.articleId = articleId;
        this.contentId = contentId;
        this.contentPath = contentPath;
        this.priceClass = priceClass;
    }

    public String getKey() {
        return key;
    }

    /**
     * @return the add-on article the content is ordered as, or null (or 0) if the price class
     * decides it
     */
    public Integer getArticleId() {
        return articleId;
    }

    public String getContentId() {
        return contentId;
    }

    /**
     * @return the path of the file that is printed
     */
    public String getContentPath() {
        return contentPath;
    }

    /**
     * @return the price class of the content ("00" is free), or null
     */
    public String getPriceClass() {
        return priceClass;
    }

    PropertiesReferencedContent copy() {
        return new PropertiesReferencedContent(key, articleId, contentId, contentPath, priceClass);
    }

    String describe() {
        return "content:" + key + ":" + articleId + ":" + contentId + ":" + contentPath + ":" + priceClass;
    }
}
