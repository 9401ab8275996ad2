/*
 * Shows a step-by-step price list inside a frame: a category list first, then up to four
 * drill-down views (format or type, paper, cover or size, price list), each pushed into a
 * ViewContainerFragmentLike. setup builds the string provider, the view creator and the category
 * list inside a waiting dialog, then attaches the layout through the main helper and opens a
 * preselected category if there is one. A shared PriceListState records which step is showing.
 * switchToNextSubView and switchToPreviousSubView read that state to pick the next view and write
 * it before building that view; they skip any step whose creator returns null. The categories and
 * the preselected article category survive recreation through a Bundle of enum ordinals, and
 * subclasses supply the specifics that decide which categories get a view.
 */
package de.brilaro.cewe.applib.core.ui.task.pricelist_new;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.views.ViewContainerFragmentLike;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.core.collections.Arrays;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.concurrent.TriggerCondition;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses supply getPriceListSpecifics. It is called in setup and again for each category
 * whenever categories are filtered.
 */
public abstract class AbsViewPriceList extends FrameLayout {

    /**
     * Built in setup. The category list and every sub view come from it, so the navigation methods
     * need setup to have run first.
     */
    private ViewCreatorPricelist mViewCreator;

    /**
     * Article category that decides which tab opens on load. It also decides whether going back
     * from the first drill-down step shows the category list again. May be null.
     */
    private ArticleCategory mPreselectedCategory;

    /**
     * The category list as passed in, before filtering. onSaveInstanceState stores this list, and
     * back navigation filters it again each time.
     */
    private List<PriceListCategories> mCategories;

    private StringProviderPriceList mStringProvider;

    private ArticleProvider mArticleProvider;

    /**
     * Created again on each setup call. The category list is its main view, and every later step
     * is added as a sub view with a direction.
     */
    private ViewContainerFragmentLike mMainLayout;

    /**
     * Built with a function that hands each runnable to main.runLater. setup signals it once the
     * main layout has been added to this view.
     */
    private TriggerCondition mLoaded = new TriggerCondition(r -> main.runLater(r));

    /**
     * Shared by setup's listener and both navigation methods. Each of them writes the target step
     * here before asking the view creator for that step's view.
     */
    private PriceListState mCurrentState;

    /**
     * Only set by the project constructor. Its id is written to the saved state.
     */
    private CWProject mProject;

    public AbsViewPriceList(Context context) {
        this(context, null);
    }

    public AbsViewPriceList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsViewPriceList(Context context, String title, List<PriceListCategories> viewIds,
                            ArticleCategory selectedCategory, View... mainViews) throws SwitchingException {
        this(context);
        setup(viewIds, selectedCategory);


    }

    public AbsViewPriceList(Context context, String title, List<PriceListCategories> viewIds, ArticleCategory selectedCategory, CWProject project, View... mainViews) throws SwitchingException {
        this(context, title, viewIds, selectedCategory, mainViews);
        mProject = project;
    }

    /**
     * All constructors end here, so the white background is set before any content is added.
     */
    public AbsViewPriceList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setBackgroundColor(Color.WHITE);
    }


    /**
     * Loads everything inside WaitingDialog.forRunnable, then does the view work through main.ran.
     * Calling it again replaces the state, the creator and all child views, because removeAllViews
     * clears the old layout first. An InterruptedException from the body is caught and ignored.
     */
    public void setup(final List<PriceListCategories> viewIds, ArticleCategory selectedCategory) {

        WaitingDialog.forRunnable(getContext(), false, null, () -> {
            try {
                mArticleProvider = AbsApplicationCewe.getCeweResources(getContext()).getArticleProvider();

                mPreselectedCategory = selectedCategory;
                // A fresh state on each call means a repeated setup starts again from the category
                // step.
                mCurrentState = new PriceListState();

                mStringProvider = new StringProviderPriceList(getContext());
                mViewCreator = new ViewCreatorPricelist(getContext(), mStringProvider, mArticleProvider, getPriceListSpecifics());

                mCategories = viewIds;
                // The list shows only categories that have a view creator and at least one
                // supported article. mCategories keeps the unfiltered list for saving.
                final List<PriceListCategories> supportedCategories = removeUnsupportedCategories(viewIds);
                main.ran(() -> {
                    removeAllViews();
                    // The listener sets the state to CATEGORIES before advancing.
                    // switchToNextSubView picks its next step from the current state, and only the
                    // CATEGORIES case leads to the format or type view.
                    ListView listView = mViewCreator.createCategoryView(supportedCategories, pricelistCategories -> {
                        mCurrentState.setCurrentState(PriceListState.CurrentState.CATEGORIES);
                        mCurrentState.setPriceListCategory(pricelistCategories);
                        switchToNextSubView();
                    });

                    mMainLayout = new ViewContainerFragmentLike(getContext());
                    mMainLayout.addMainView(listView);

                    final PriceListCategories categoryToSelect = getCategoryToSelect(mPreselectedCategory);
                    // The preselected article category wins when it is among the supported
                    // categories. Otherwise, if exactly one category was passed in, it is opened
                    // directly. With neither, the user starts at the category list.
                    final PriceListCategories supportedCategoryToSelect = categoryToSelect != null && supportedCategories.contains(categoryToSelect) ? categoryToSelect : viewIds.size() == 1 ? viewIds.get(0) : null;

                    AbsViewPriceList.this.addView(mMainLayout);
                    mLoaded.signal();
                    configureActionBar(R.string.nav_prices);
                    // Example: a preselected A4 maps to PHOTOBOOK. If PHOTOBOOK survived
                    // filtering, the state is set to CATEGORIES with PHOTOBOOK, the first
                    // drill-down view is pushed, and PHOTOBOOK's row is checked in the list.
                    if (supportedCategoryToSelect != null) {
                        mCurrentState.setCurrentState(PriceListState.CurrentState.CATEGORIES);
                        mCurrentState.setPriceListCategory(supportedCategoryToSelect);
                        switchToNextSubView();

                        listView.setItemChecked(supportedCategories.indexOf(supportedCategoryToSelect), true);
                    }

                });

            } catch (InterruptedException e) {
                // do nothing
            }
        });
    }


    /**
     * Reads the keys written by bundleViewSettings: "cats" holds PriceListCategories ordinals, and
     * "selected", when present, holds one ArticleCategory ordinal. Ordinals are turned back into
     * constants by index, so reordering either enum changes what a saved bundle means.
     */
    public void setup(Bundle bundle) {
        setup(Collections.map(bundle.getIntegerArrayList("cats"), v -> PriceListCategories.values()[v]), bundle.get("selected") != null ? ArticleCategory.values()[bundle.getInt("selected")] : null);
    }

    /**
     * The cast relies on onSaveInstanceState returning a Bundle with the parent state under
     * "super". Restoring calls setup again, which rebuilds the view from the first step.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("super"));
        setup(bundle);
    }

    /**
     * Writes the settings into out, or into a new Bundle when out is null, and returns it.
     * Categories are stored as ordinals in input order. The "selected" key is left out for a null
     * category, and setup(Bundle) reads that as no preselection. Example: [PHOTOS, CALENDAR] with
     * A4 gives cats=[1,7] and selected set to the ordinal of A4.
     */
    public static Bundle bundleViewSettings(Bundle out, List<PriceListCategories> viewIds, ArticleCategory selectedCategory) {
        if (out == null) {
            out = new Bundle();
        }
        out.putIntegerArrayList("cats", (ArrayList<Integer>) Collections.map(viewIds, p -> p.ordinal()));
        if (selectedCategory != null) {
            out.putInt("selected", selectedCategory.ordinal());
        }
        return out;
    }

    /**
     * Saves the unfiltered categories and the preselected category, not the step the user reached,
     * so a restored view starts over from loading.
     */
    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("super", super.onSaveInstanceState());
        bundleViewSettings(bundle, mCategories, mPreselectedCategory);
        if (mProject != null) {
            bundle.putString("project", mProject.getId());
        }
        return bundle;
    }


    private void configureActionBar(int resString) {
        configureActionBar(getContext().getResources().getString(resString));
    }

    /**
     * Does nothing for a null title or when the activity has no support action bar. The context
     * must resolve to an AppCompatActivity, or the cast throws a ClassCastException.
     */
    private void configureActionBar(String title) {
        if (title == null) return;
        ActionBar actionBar = ((AppCompatActivity) UtilsAndroid.contextToActivity(getContext())).getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }


    /**
     * Returns the first tab in declaration order whose article categories include
     * selectedCategory, or null when no tab does. Each article category is listed under only one
     * tab, so the first match is the only match; for example, Poster gives WALLART.
     */
    private PriceListCategories getCategoryToSelect(ArticleCategory selectedCategory) {
        for (PriceListCategories pricelistCategories : PriceListCategories.values()) {
            if (Arrays.toList(pricelistCategories.getArticleCategories()).contains(selectedCategory)) {
                return pricelistCategories;
            }
        }
        return null;
    }


    /**
     * Moves forward one step from the current state. Each case sets the state to its own step
     * before asking the creator for that view, so the creator sees the step it builds. When the
     * creator returns null, the case falls through to the next step. Example: from CATEGORIES,
     * with no format or type view but a paper view, the state ends at PAPER and the paper view is
     * pushed. If every creator returns null, the state ends at PRICELIST and nothing is shown.
     */
    private void switchToNextSubView() {
        final UIStates.UIDirection direction = UIStates.UIDirection.Forward;
        // One flag per call, shared by the listeners of the view built in this call. That view can
        // trigger at most one further step, even if its listener fires repeatedly.
        AtomicBoolean done = new AtomicBoolean(false);
        UIController.asyncViewInit(() -> {
            // PRICELIST matches no case, so calling this at the last step does nothing.
            switch (mCurrentState.getCurrentState()) {
                case CATEGORIES:
                    View formatOrTypeView = null;
                    mCurrentState.setCurrentState(PriceListState.CurrentState.FORMAT_OR_TYPE);
                    formatOrTypeView = mViewCreator.createFormatOrTypeView(mCurrentState, (view) -> {
                        if (!done.compareAndSet(false, true)) {
                            return;
                        }
                        switchToNextSubView();
                    });
                    if (formatOrTypeView != null) {
                        // The title is worked out before the view is posted with main.run.
                        // getTitleResId lets subclasses rewrite it.
                        final String title = getTitleResId(mViewCreator.getTitleForState(mCurrentState));
                        final View finalFormatOrTypeView = formatOrTypeView;
                        main.run(() -> {
                            mMainLayout.addSubView(finalFormatOrTypeView, direction);
                            configureActionBar(title);
                        });
                        return;
                    }
                case FORMAT_OR_TYPE:
                    View paperView = null;
                    mCurrentState.setCurrentState(PriceListState.CurrentState.PAPER);
                    paperView = mViewCreator.createPaperView(mCurrentState, (view) -> {
                        if (!done.compareAndSet(false, true)) {
                            return;
                        }
                        switchToNextSubView();
                    });
                    if (paperView != null) {
                        final String title = getTitleResId(mViewCreator.getTitleForState(mCurrentState));
                        final View finalPaperView = paperView;
                        main.run(() -> {
                            mMainLayout.addSubView(finalPaperView, direction);
                            configureActionBar(title);
                        });
                        return;
                    }
                case PAPER:
                    View coverOrSizeView = null;
                    mCurrentState.setCurrentState(PriceListState.CurrentState.COVER_OR_SIZE);
                    coverOrSizeView = mViewCreator.createCoverOrSizeView(mCurrentState, (view) -> {
                        if (!done.compareAndSet(false, true)) {
                            return;
                        }
                        switchToNextSubView();
                    });
                    if (coverOrSizeView != null) {
                        final String title = getTitleResId(mViewCreator.getTitleForState(mCurrentState));
                        final View finalCoverOrSizeView = coverOrSizeView;
                        main.run(() -> {
                            mMainLayout.addSubView(finalCoverOrSizeView, direction);
                            configureActionBar(title);
                        });
                        return;
                    }
                case COVER_OR_SIZE:
                    View priceListView = null;
                    mCurrentState.setCurrentState(PriceListState.CurrentState.PRICELIST);
                    priceListView = mViewCreator.createPriceListView(mCurrentState, (view) -> {
                        if (!done.compareAndSet(false, true)) {
                            return;
                        }
                        switchToNextSubView();
                    });
                    if (priceListView != null) {
                        final String title = getTitleResId(mViewCreator.getTitleForState(mCurrentState));
                        final View finalPriceListView = priceListView;
                        main.run(() -> {
                            mMainLayout.addSubView(finalPriceListView, direction);
                            configureActionBar(title);
                        });
                        return;
                    }
                    break;
            }
        });
    }


    /**
     * Moves back one step, mirroring switchToNextSubView but with main.runNow and a Backward
     * direction; a null view again falls through to the step before. When there is no earlier step
     * to show, it runs r instead. That happens at CATEGORIES, at FORMAT_OR_TYPE when the category
     * list is suppressed, or when every view along the way is null. Views built here still advance
     * through switchToNextSubView.
     */
    public void switchToPreviousSubView(Runnable r) {
        final UIStates.UIDirection direction = UIStates.UIDirection.Backward;
        AtomicBoolean done = new AtomicBoolean(false);
        UIController.asyncViewInit(() -> {

            switch (mCurrentState.getCurrentState()) {
                case PRICELIST:
                    mCurrentState.setCurrentState(PriceListState.CurrentState.COVER_OR_SIZE);
                    final View coverOrSizeView = mViewCreator.createCoverOrSizeView(mCurrentState, (view) -> {
                        if (!done.compareAndSet(false, true)) {
                            return;
                        }
                        switchToNextSubView();
                    });

                    if (coverOrSizeView != null) {
                        final String title = getTitleResId(mViewCreator.getTitleForState(mCurrentState));
                        main.runNow(() -> {
                            mMainLayout.addSubView(coverOrSizeView, direction);
                            configureActionBar(title);
                        });
                        return;
                    }
                case COVER_OR_SIZE:
                    mCurrentState.setCurrentState(PriceListState.CurrentState.PAPER);
                    final View paperView = mViewCreator.createPaperView(mCurrentState, (view) -> {
                        if (!done.compareAndSet(false, true)) {
                            return;
                        }
                        switchToNextSubView();
                    });

                    if (paperView != null) {
                        final String title = getTitleResId(mViewCreator.getTitleForState(mCurrentState));
                        main.runNow(() -> {
                            mMainLayout.addSubView(paperView, direction);
                            configureActionBar(title);
                        });
                        return;
                    }
                case PAPER:
                    mCurrentState.setCurrentState(PriceListState.CurrentState.FORMAT_OR_TYPE);
                    final View formatOrTypeView = mViewCreator.createFormatOrTypeView(mCurrentState, (view) -> {
                        if (!done.compareAndSet(false, true)) {
                            return;
                        }
                        switchToNextSubView();
                    });

                    if (formatOrTypeView != null) {
                        final String title = getTitleResId(mViewCreator.getTitleForState(mCurrentState));
                        main.runNow(() -> {
                            mMainLayout.addSubView(formatOrTypeView, direction);
                            configureActionBar(title);
                        });
                        return;
                    }
                case FORMAT_OR_TYPE:
                    // On tablets, or when a supported category was preselected, the category list
                    // is not shown again. Going back from here runs r instead.
                    if (mMainLayout.isTabletView() || removeUnsupportedCategories(mCategories).contains(getCategoryToSelect(mPreselectedCategory))) {
                        break;
                    }
                    // The state is set before the title lookup so the title belongs to the
                    // category step. This listener does not set the state again, because the state
                    // is already CATEGORIES.
                    mCurrentState.setCurrentState(PriceListState.CurrentState.CATEGORIES);
                    final String title = getTitleResId(mViewCreator.getTitleForState(mCurrentState));
                    // Filtered again from mCategories, so the list reflects the supported articles
                    // at this moment.
                    final View categories = mViewCreator.createCategoryView(removeUnsupportedCategories(mCategories), (category) -> {
                        mCurrentState.setPriceListCategory(category);
                        switchToNextSubView();
                    });
                    main.runNow(() -> {
                        mMainLayout.addSubView(categories, direction);
                        configureActionBar(title);
                    });
                    return;
            }
            // Reached through the break cases and when no case matches, such as going back from
            // the category list itself.
            main.runNow(r);
        });


    }

    /**
     * Keeps, in input order, each category that has a view creator and at least one article
     * category with supported articles. The labelled break stops at the first qualifying article
     * category, so each occurrence in the input is added at most once; duplicates in the input
     * stay duplicated. An empty input gives an empty list.
     */
    private List<PriceListCategories> removeUnsupportedCategories(List<PriceListCategories> categories) {
        List<PriceListCategories> supportedCategories = new ArrayList<>();
        for (PriceListCategories category : categories) {
            if (getPriceListSpecifics().isViewCreatorAvailable(category)) {
                inner:
                        {
                            for (ArticleCategory articleCategory : category.getArticleCategories()) {
                                if (ProjectSpecifics.getSupportedArticles(getContext(), articleCategory).size() > 0) {
                                    supportedCategories.add(category);
                                    break inner;
                                }
                            }
                        }
            }

        }
        return supportedCategories;
    }


    /**
     * Always reports the press as handled. The step back runs through UIController.asyncViewInit,
     * and r runs when there is nothing earlier to show.
     */
    public boolean dispatchBackButtonClick(Runnable r) {
        switchToPreviousSubView(r);
        return true;
    }

    public CWProject getProject() {
        return mProject;
    }

    /**
     * Called in setup and once per category in removeUnsupportedCategories.
     */
    protected abstract IPriceListSpecifics getPriceListSpecifics();

    /**
     * Hook for rewriting each step's title before it reaches the action bar. The base version
     * returns it unchanged.
     */
    protected String getTitleResId(String titleResId) {
        return titleResId;
    }

    protected boolean isCloseButtonVisible() {
        return true;
    }


    /**
     * Implemented by StringProviderPriceList, which setup creates and hands to
     * ViewCreatorPricelist.
     */
    public interface IStringProviderPriceList {

        /**
         * Returns the product name displayed to the user for this price list category.
         */
        String getStringForProductCEWE(PriceListCategories iCweProduct);

        /**
         * Returns the product name displayed to the user for this article category.
         */
        String getStringForProductCEWE(ArticleCategory iCweProduct);

        /**
         * Returns the price of the cheapest article that belongs to one of the given articleCategories
         */
        String getPriceString(ArticleCategory... articleCategories);

        /**
         * Returns the string for the given resource id
         */
        String getStringResource(int stringResId);

        /**
         * Returns article name for this id
         */
        String getStringForArticle(int articleId);

        /**
         * Returns the basePrice or recalculated price of the article.
         */
        String getPriceString(int article, boolean recalculatedPrice);
    }
}
