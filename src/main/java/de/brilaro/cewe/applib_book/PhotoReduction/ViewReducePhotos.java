package de.brilaro.cewe.applib_book.PhotoReduction;

import android.content.Context;
import android.widget.FrameLayout;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.book.BookAssistent;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.model.Article;

import java.util.ArrayList;
import java.util.List;

import std.datasource.abstractions.dao.Id;

/**
 * Where the photo book's page count is chosen when more photos were selected than its pages take:
 * the page count slider of the article's range; the photos kept are the first of the selection
 * that fit the pages at the most photos per page.
 */
public class ViewReducePhotos extends FrameLayout {

    /**
     * Told of the photos kept whenever they change.
     */
    public interface OnNewFileList {
        void onNewFileList(List<Id> files);
    }

    private final ViewPhotoReductionSliders mSliders;
    private InfoAssistent mSettings;
    private final List<Id> mKept = new ArrayList<>();
    private int mPages;
    private OnNewFileList mOnNewFileList;

    public ViewReducePhotos(Context context) {
        super(context);
        mSliders = new ViewPhotoReductionSliders(context);
        addView(mSliders, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSliders.setOnConfigChanged((numPages, option, updatePrice) -> setPages(numPages));
    }

    public void setOnClickNext(Runnable onClick) {
        mSliders.setOnClickActionButton(onClick);
    }

    public void setOnClickDisclaimer(Runnable onClick) {
        mSliders.setOnClickDisclaimer(onClick);
    }

    public void setOnNewFileList(OnNewFileList listener) {
        mOnNewFileList = listener;
    }

    /**
     * Takes the assistant's choices: the page range of its article, its page count (or the
     * smallest that takes all photos) and its photos.
     *
     * @throws IllegalStateException if the article is unknown
     */
    public void setModel(InfoAssistent settings) {
        mSettings = settings;
        final Article article;
        try {
            article = AbsApplicationCewe.getCeweResourcesInMain(getContext()).getArticleProvider().getArticleById(settings.getIdArticle());
        } catch (EntityNotFoundException e) {
            throw new IllegalStateException("unknown article " + settings.getIdArticle(), e);
        }
        int min = article.getMinPages();
        int step = Math.max(1, article.getPageStep());
        int max = article.getMaxPages() != null ? article.getMaxPages() : min;
        mSliders.setPageRange(min, max, step);
        int pages = settings.getNumTotalPages();
        if (pages <= 0) {
            int perPage = Math.max(1, settings.getMaxPhotosPerPage());
            int needed = (settings.getSelectedPhotos().size() + perPage - 1) / perPage;
            pages = min;
            while (pages < needed && pages + step <= max) {
                pages += step;
            }
        }
        mSliders.setPageCount(pages);
        setPages(pages);
    }

    private void setPages(int pages) {
        mPages = pages;
        mKept.clear();
        mKept.addAll(BookAssistent.utilReducePhotos(new ArrayList<>(mSettings.getSelectedPhotos()), pages,
                Math.max(1, mSettings.getMaxPhotosPerPage())));
        if (mOnNewFileList != null) {
            mOnNewFileList.onNewFileList(new ArrayList<>(mKept));
        }
    }

    public int getCurrentNumPages() {
        return mPages;
    }

    /**
     * @return a copy of the assistant's choices with the chosen page count and the photos kept
     */
    public InfoAssistent getUpdatedModel() {
        InfoAssistent updated = new InfoAssistent(mSettings);
        updated.setNumTotalPages(mPages);
        updated.setSelectedPhotos(new ArrayList<>(mKept));
        return updated;
    }
}
