package de.brilaro.cewe.applib.core.ui.task.assistent.model;

import android.content.Context;

import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.wdyppm.v1.RefinementType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import std.datasource.abstractions.dao.Id;

/**
 * What the user chose so far in a product assistant (article, photos, title, style, pages,
 * refinement), handed from step to step and kept in the saved state. The listener is not saved.
 */
public class InfoAssistent implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Told when the user finished the assistant.
     */
    public interface ListenerOnFinishedAssistant {
        void onFinish(Context context);
    }

    private int mIdArticle;
    private ArticleCategory mCategory;
    private List<Id> mSelectedPhotos;
    private List<Id> mCoverPhotos;
    private String mTitle;
    private String mName;
    private String mStyle;
    private String mCustomDefaultStyle;
    private int mNumTotalPages;
    private int mMaxPhotosPerPage;
    private int mDefaultPhotosPerPage;
    private RefinementType mRefinementType = RefinementType.NONE;
    private Integer mRefinementId = 0;
    private transient ListenerOnFinishedAssistant mListenerOnFinishedAssistant;

    public InfoAssistent() {
    }

    public InfoAssistent(int idArticle) {
        mIdArticle = idArticle;
    }

    /**
     * A copy; the photo lists are copied, so changing them leaves the original as it is.
     */
    public InfoAssistent(InfoAssistent other) {
        mIdArticle = other.mIdArticle;
        mCategory = other.mCategory;
        mSelectedPhotos = other.mSelectedPhotos == null ? null : new ArrayList<>(other.mSelectedPhotos);
        mCoverPhotos = other.mCoverPhotos == null ? null : new ArrayList<>(other.mCoverPhotos);
        mTitle = other.mTitle;
        mName = other.mName;
        mStyle = other.mStyle;
        mCustomDefaultStyle = other.mCustomDefaultStyle;
        mNumTotalPages = other.mNumTotalPages;
        mMaxPhotosPerPage = other.mMaxPhotosPerPage;
        mDefaultPhotosPerPage = other.mDefaultPhotosPerPage;
        mRefinementType = other.mRefinementType;
        mRefinementId = other.mRefinementId;
        mListenerOnFinishedAssistant = other.mListenerOnFinishedAssistant;
    }

    /**
     * The article the assistant makes; 0 while none is chosen.
     */
    public int getIdArticle() {
        return mIdArticle;
    }

    public void setIdArticle(int idArticle) {
        mIdArticle = idArticle;
    }

    /**
     * The product line of the article (photobook, calendar...); null while unknown.
     */
    public ArticleCategory getCategory() {
        return mCategory;
    }

    public void setCategory(ArticleCategory category) {
        mCategory = category;
    }

    /**
     * The group the generated product is filed under: its product line.
     */
    public ArticleCategory getMetaGroup() {
        return mCategory;
    }

    public List<Id> getSelectedPhotos() {
        return mSelectedPhotos;
    }

    public void setSelectedPhotos(List<Id> selectedPhotos) {
        mSelectedPhotos = selectedPhotos;
    }

    /**
     * The photos proposed for the cover; null for none.
     */
    public List<Id> getCoverPhotos() {
        return mCoverPhotos;
    }

    public void setCoverPhotos(List<Id> coverPhotos) {
        mCoverPhotos = coverPhotos;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * The name of the project.
     */
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * The design style chosen; null while none is.
     */
    public String getStyle() {
        return mStyle;
    }

    public void setStyle(String style) {
        mStyle = style;
    }

    public String getCustomDefaultStyle() {
        return mCustomDefaultStyle;
    }

    public void setCustomDefaultStyle(String customDefaultStyle) {
        mCustomDefaultStyle = customDefaultStyle;
    }

    /**
     * The number of pages to make; 0 or less while not chosen.
     */
    public int getNumTotalPages() {
        return mNumTotalPages;
    }

    public void setNumTotalPages(int numTotalPages) {
        mNumTotalPages = numTotalPages;
    }

    public int getMaxPhotosPerPage() {
        return mMaxPhotosPerPage;
    }

    public void setMaxPhotosPerPage(int maxPhotosPerPage) {
        mMaxPhotosPerPage = maxPhotosPerPage;
    }

    public int getDefaultPhotosPerPage() {
        return mDefaultPhotosPerPage;
    }

    public void setDefaultPhotosPerPage(int defaultPhotosPerPage) {
        mDefaultPhotosPerPage = defaultPhotosPerPage;
    }

    public RefinementType getRefinementType() {
        return mRefinementType;
    }

    public void setRefinementType(RefinementType refinementType) {
        mRefinementType = refinementType;
    }

    /**
     * The add-on id of the refinement; 0 for none, as the book's refinement add-on has it.
     */
    public Integer getRefinementId() {
        return mRefinementId;
    }

    public void setRefinementId(Integer refinementId) {
        mRefinementId = refinementId;
    }

    public ListenerOnFinishedAssistant getListenerOnFinishedAssistant() {
        return mListenerOnFinishedAssistant;
    }

    public void setListenerOnFinishedAssistant(ListenerOnFinishedAssistant listener) {
        mListenerOnFinishedAssistant = listener;
    }
}
