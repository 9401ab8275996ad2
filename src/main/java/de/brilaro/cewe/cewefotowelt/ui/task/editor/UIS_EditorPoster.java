/*
 * Poster editor screen. It adds a size spinner and a paper spinner to the product configuration
 * view. Each combination maps to an article id through the provider's cheapest-paper map, and that
 * id drives a price preview. When the configuration is applied, the project is moved to the new
 * article: directly when the page aspect ratio is unchanged, otherwise by recomputing area
 * positions and resizing content around the change. It also fixes navigation to a single cover
 * group, uses uniform padding, rotates the project in tall views, and sends a checked project to
 * the cart.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.editor;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.brilaro.wdg.Scalar;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dnd.DnDContext;
import de.brilaro.android.core.ui.dnd.DnDViewLayer;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.core.ui.form.SpinnerWithHint;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.configuration.ViewConfiguration;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.HistoryAction;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.AbsBarController;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.applib.core.ui.views.DefaultSpinnerStyleArrayAdapter;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.cewefotowelt.ActivityCeweFotowelt;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.cwprjenginectrl.PrjEngineCtrlPoster;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.dndbars.poster.BarControllerPoster;
import de.brilaro.cewe.poster.PosterEditor;
import de.brilaro.cewe.poster.ProjectDocumentPoster;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticlePaper;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.poster.ConstructionManualPoster;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.xtci.EntityNotFoundException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

/**
 * Editor screen for a single-group poster document; both constructors create the model editor that
 * the engine controller and the article-change logic share.
 */
public class UIS_EditorPoster extends UIS_Editor<UIController, ActivityCeweFotowelt, ProjectDocumentPoster, PrjEngineCtrlPoster> {

    private ViewConfiguration viewConfiguration;
    private BarControllerPoster mBarController;
    /**
     * Fixed display order of paper types; the initial paper list and the list rebuilt on a size
     * change both iterate this array, so a paper missing here never reaches the spinner.
     */
    private ArticlePaper[] sortedPapers = {ArticlePaper.PPremiumGlossy, ArticlePaper.PPremiumMatt,
            ArticlePaper.PPremiumPerlmut, ArticlePaper.PSilkRaster, ArticlePaper.PFineArtMatt};
    private SpinnerWithHint mSizesSpinner;
    private SpinnerWithHint mPapersSpinner;
    /**
     * Editor over the project document; handed to the engine controller in createPrjEngineCtrl and
     * used to change the article id and read page bounds.
     */
    private PosterEditor mModelEditor;

    public UIS_EditorPoster(UIController controller, Bundle savedInstanceState) throws SwitchingException, InterruptedException {
        super(controller, savedInstanceState);
        // The model editor is built from the resources factory over the project data that the
        // super constructor has set up.
        mModelEditor = PosterEditor.edit(controller.getCEWE().getModule(CWMResources.class).getFactory(), getProjectData());

    }

    public UIS_EditorPoster(UIController controller, String name, CWProject project, boolean newProject, View... transitionViews) throws SwitchingException {
        super(controller, name, project, newProject, transitionViews);
        mModelEditor = PosterEditor.edit(controller.getCEWE().getModule(CWMResources.class).getFactory(), getProjectData());
    }

    /**
     * Builds both spinners from the provider's poster articles, preselects the project's current
     * size and paper, and keeps a reference to the configuration view so undo/redo and release can
     * reach it later.
     */
    @Override
    protected void addSpecificsToConfigView(ViewConfiguration configView) {
        viewConfiguration = configView;
        // Current article id of the project; used to find the current size and to match the
        // current paper by its cheapest article id.
        int artId = getProjectData().getArticleIdAsInt();
        ArticleProvider articleProvider = mController.getCEWE().getModule(CWMResources.class).getFactory().getArticleProvider();

        configView.setProductName(getContext().getString(R.string.pl_product_premium_poster));
        List<ArticleCategory> posterSizes = new ArrayList<>();
        List<ArticlePaper> posterPapers = new ArrayList<>();
        ArticleCategory selectedCategory = null;
        ArticlePaper selectedPaper = null;
        try {
            // Gathers the distinct size categories over every poster article, skipping the Poster
            // category itself and anything isSizeCategory rejects.
            for (int id : articleProvider.getArticles(new ArticleCategory[]{ArticleCategory.Poster})) {
                for (ArticleCategory category : articleProvider.getArticleCategories(id)) {
                    if (category != ArticleCategory.Poster && !posterSizes.contains(category) && isSizeCategory(category))
                        posterSizes.add(category);
                }
                // Order by size, add biggest first at top of the list.
                Collections.sort(posterSizes, new Comparator<ArticleCategory>() {
                    @Override
                    public int compare(ArticleCategory category1, ArticleCategory category2) {
                        // Width and height are parsed from the enum name: for P30x45, substring(1,
                        // indexOf('x')) gives "30" and the part after 'x' gives "45"; this only
                        // works for names shaped P<w>x<h>, which isSizeCategory ensures. Sorted
                        // this way, P50x75 comes before P50x50, which comes before P40x60.
                        int widthCat1 = Integer.parseInt((category1.toString()).substring(1, category1.toString().indexOf('x')));
                        int widthCat2 = Integer.parseInt((category2.toString()).substring(1, category2.toString().indexOf('x')));
                        int heightCat1 = Integer.parseInt((category1.toString()).substring(category1.toString().indexOf('x') + 1));
                        int heightCat2 = Integer.parseInt((category2.toString()).substring(category2.toString().indexOf('x') + 1));
                        // A smaller width, or the same width with a smaller height, sorts after.
                        if (widthCat1 < widthCat2) return 1;
                        else if (widthCat1 == widthCat2 && heightCat1 < heightCat2) return 1;
                        else return -1;
                    }
                });
            }

            // Find actual category for product.
            for (ArticleCategory category : articleProvider.getArticleCategories(artId)) {
                // If the article has several matching size categories, the last one wins;
                // selectedCategory stays null when none match.
                if (category != ArticleCategory.Poster && isSizeCategory(category)) {
                    selectedCategory = category;
                }
            }
            // Get position for actual paper
            Map<ArticlePaper, Integer> cheapestPapers = articleProvider.getCheapestPapers(selectedCategory);
            // Papers available for the current size are listed in sortedPapers order, and the
            // current paper is the one whose cheapest article id equals the project's article id.
            for (ArticlePaper paper : sortedPapers) {
                if (cheapestPapers.keySet().contains(paper)) {
                    posterPapers.add(paper);
                    if (cheapestPapers.get(paper) == artId) {
                        selectedPaper = paper;
                    }
                }

            }
        } catch (EntityNotFoundException e) {
            // On a lookup failure the lists keep what was gathered so far, and the spinners are
            // still built from them.
            LoggerFactory.getLogger(UIS_EditorPoster.class).warn("failed to retrieve Category or Paper for " + artId, e);
        }
        // Declared final so the size listener below can clear and refill it when the size changes.
        final DefaultSpinnerStyleArrayAdapter spinnerPapersAdapter = new DefaultSpinnerStyleArrayAdapter<ArticlePaper>(mContext,
                android.R.layout.simple_spinner_item, posterPapers) {

            @Override
            protected String getStringForItem(ArticlePaper item) {
                return getStringForPosterPapers(item);
            }
        };

        DefaultSpinnerStyleArrayAdapter sizeAdapter = new DefaultSpinnerStyleArrayAdapter<ArticleCategory>(mContext, android.R.layout.simple_spinner_item,
                posterSizes) {
            @Override
            protected String getStringForItem(ArticleCategory item) {
                return getStringForPosterSize(item);
            }
        };
        // Sizes Spinner
        mSizesSpinner = new SpinnerWithHint(mContext);
        mSizesSpinner.setHint(mContext.getString(R.string.size));
        mSizesSpinner.setAdapter(sizeAdapter);
        // posterSizes.indexOf returns -1 when selectedCategory is null or not in the list.
        mSizesSpinner.setSelection(posterSizes.indexOf(selectedCategory));
        mSizesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // When the size changes, the paper adapter is refilled with the papers offered for
                // that size, in sortedPapers order, and then the price is previewed for the new
                // combination.
                ArticleProvider articleProvider = mController.getCEWE().getModule(CWMResources.class).getFactory().getArticleProvider();
                Map<ArticlePaper, Integer> cheapestPapers = null;
                try {
                    cheapestPapers = articleProvider.getCheapestPapers((ArticleCategory) mSizesSpinner.getSelectedItem());
                } catch (EntityNotFoundException e) {
                    LoggerFactory.getLogger(UIS_EditorPoster.class).warn("failed to retrieve Papers for " + mSizesSpinner.getSelectedItem(), e);
                }
                // If the lookup failed, the paper list keeps its previous entries.
                if (cheapestPapers != null) {
                    // Filter out paper possibilities.
                    spinnerPapersAdapter.clear();
                    for (ArticlePaper paper : sortedPapers) {
                        if (cheapestPapers.keySet().contains(paper)) {
                            spinnerPapersAdapter.add(paper);
                        }
                    }
                }
                // Read after the refill, so this is the paper spinner's selection within the new
                // list; getNewArticleId yields -1 if that paper is not offered at the new size.
                ArticlePaper selectedPaper = (ArticlePaper) mPapersSpinner.getSelectedItem();
                ArticleCategory selectedSize = (ArticleCategory) mSizesSpinner.getSelectedItem();
                configView.calculatePriceWithDifferentArtId(getNewArticleId(selectedPaper, selectedSize));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        configView.addView(mSizesSpinner);
        mPapersSpinner = new SpinnerWithHint(mContext);
        mPapersSpinner.setHint(R.string.nav_assistent_paper);
        mPapersSpinner.setAdapter(spinnerPapersAdapter);
        // Preselects the project's current paper; -1 when no paper matched the project's article
        // id.
        mPapersSpinner.setSelection(posterPapers.indexOf(selectedPaper));
        mPapersSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A paper change only previews the price; the project itself changes in
                // onChangedConfigurations.
                ArticlePaper selectedPaper = (ArticlePaper) mPapersSpinner.getSelectedItem();
                ArticleCategory selectedSize = (ArticleCategory) mSizesSpinner.getSelectedItem();
                configView.calculatePriceWithDifferentArtId(getNewArticleId(selectedPaper, selectedSize));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        configView.addView(mPapersSpinner);
    }

    @Override
    protected void onClickActionbarConfigProduct() {
        // Drops the existing dialog reference before delegating to the base handler.
        mDialogConfig = null;
        super.onClickActionbarConfigProduct();
    }


    @Override
    protected boolean showActionbarConfigProduct() {
        // The configuration action is always shown for posters.
        return true;
    }

    @Override
    protected void onChangedConfigurations() {
        // Acts only when the spinners resolve to a valid article id different from the project's.
        // super is called in every case.
        int artId = getProjectData().getArticleIdAsInt();
        ArticlePaper selectedPaper = (ArticlePaper) mPapersSpinner.getSelectedItem();
        ArticleCategory selectedSize = (ArticleCategory) mSizesSpinner.getSelectedItem();
        int newArtId = getNewArticleId(selectedPaper, selectedSize);
        // -1 means getNewArticleId found no article for the chosen paper and size.
        if (newArtId != artId && newArtId != -1) {
            boolean sameRatio = false;
            try {
                // Compares the page width/height ratios of the old and new construction manuals in
                // tenths of a millimetre; pages of 300x450 and 200x300 both give 1.5, so they
                // count as the same ratio.
                ConstructionManualPoster newManual = mModelEditor.getResources().getConstructionManualsProvider().getConstructionManualPoster(newArtId);
                ConstructionManualPoster oldManual = mModelEditor.getResources().getConstructionManualsProvider().getConstructionManualPoster(getProjectData().getArticleIdAsInt());
                double newRatio = (newManual.getProduction().getPage().getWidth().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue()
                        / newManual.getProduction().getPage().getHeight().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue());
                double oldRatio = (oldManual.getProduction().getPage().getWidth().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue()
                        / oldManual.getProduction().getPage().getHeight().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue());
                sameRatio = newRatio == oldRatio;
            } catch (EntityNotFoundException e) {
                // If a manual lookup fails, sameRatio stays false and the recompute branch runs.
                e.printStackTrace();
            }

            if (sameRatio) {
                // With an unchanged ratio, the article is switched without any repositioning.
                mModelEditor.changeArticleId(newArtId, true);
            } else {
                // Area positions are computed against the right and bottom bounds before the
                // change, and content is resized against the bounds read after it; the order
                // matters because changeArticleId changes what getRight and getBottom return.
                getPrjEngineCtrl().computeAreaPositions(mModelEditor.getRight(getPrjEngineCtrl().getCurrentPrjGrpId()), mModelEditor.getBottom(getPrjEngineCtrl().getCurrentPrjGrpId()));
                mModelEditor.changeArticleId(newArtId, false);
                getPrjEngineCtrl().resizeContentIfNeeded(mModelEditor.getRight(getPrjEngineCtrl().getCurrentPrjGrpId()), mModelEditor.getBottom(getPrjEngineCtrl().getCurrentPrjGrpId()));
            }
            // layout!
            getPrjEngineCtrl().invalidate();
            getPrjEngineCtrl().resetViewMatrix(true);
            // Records the change for undo; onUndoneRedone refreshes the product name and bar
            // layouts when it is undone or redone.
            getPrjEngineCtrl().dispatchUndoSnapshot(HistoryAction.PROJECT_SETTINGS_CHANGED);
            mBarController.resetLayouts();
        }
        // The base handler runs whether or not the article changed.
        super.onChangedConfigurations();
    }

    /**
     * Looks up the cheapest article per paper for the given size and returns the entry for the
     * selected paper. For example, if the map holds {PPremiumMatt→1234} and PPremiumMatt is
     * selected, the result is 1234. It returns -1 when the lookup fails, when the paper is absent
     * from the map, or when selectedPaper is null.
     */
    private int getNewArticleId(ArticlePaper selectedPaper, ArticleCategory selectedSize) {
        ArticleProvider articleProvider = mController.getCEWE().getModule(CWMResources.class).getFactory().getArticleProvider();
        Map<ArticlePaper, Integer> cheapestPapers = null;
        try {
            cheapestPapers = articleProvider.getCheapestPapers(selectedSize);
        } catch (EntityNotFoundException e) {
            LoggerFactory.getLogger(UIS_EditorPoster.class).warn("failed to retrieve Papers for " + selectedSize, e);
        }
        int newArtId = -1;
        if (cheapestPapers != null) {
            for (ArticlePaper paper : cheapestPapers.keySet()) {
                if (paper == selectedPaper) newArtId = cheapestPapers.get(paper);
            }
        }
        return newArtId;
    }

    @Override
    protected void onUndoneRedone(HistoryAction action) {
        // After undo or redo, redraws the view, refreshes the product name from the document's
        // article id (stored as a string and parsed to int), and resets the bar layouts.
        getPrjEngineCtrl().invalidate();
        // Update product name
        if (viewConfiguration != null)
            viewConfiguration.updateProductName(Integer.parseInt(mModelEditor.getDocument().getArticleId()));
        mBarController.resetLayouts();

    }

    @Override
    protected IProjectNavigation getPrjNavigation() {
        // A poster has exactly one group: the cover is both the first and the current group, the
        // count is fixed at 1, and groups can be neither removed nor moved. Page numbers are not
        // formatted.
        return new IProjectNavigation() {

            @Override
            public GroupState getGroupState(GroupId id) {
                return getGroupStateForUserAreas(id);
            }

            @Override
            public GroupId getGroupIdCover() {
                return GroupId.Cover;
            }

            @Override
            public GroupId getCurrentGrpId() {
                return GroupId.Cover;
            }

            @Override
            public List<GroupId> getGroupIdsOrdered() {
                // Returns null while the engine controller has not been created yet.
                if (getPrjEngineCtrl() == null) return null;
                return getPrjEngineCtrl().getGroupIdsOrdered();
            }

            @Override
            public int getGroupCount() {
                return 1;
            }

            @Override
            public String getFormattedPageNumber(int pageIdx) {
                return null;
            }

            @Override
            public boolean isGroupRemovable(GroupId groupId) {
                return false;
            }

            @Override
            public boolean isGroupMovable(GroupId groupId) {
                return false;
            }

        };
    }

    @Override
    protected AbsBarController createBarController(String sizePxId, UIS_Editor editor, DnDViewLayer dndLayer, ViewBarTools barTools, DnDContext dndContext) {
        // The bar controller is kept so onChangedConfigurations and onUndoneRedone can reset its
        // layouts.
        this.mBarController = new BarControllerPoster(this, dndLayer, barTools, dndContext, getProjectData().getEditorSettings());
        return mBarController;
    }

    @Override
    protected PrjEngineCtrlPoster createPrjEngineCtrl(UIController controller) {
        // The engine controller shares mModelEditor with this screen, so article changes made here
        // are what it renders.
        return new PrjEngineCtrlPoster(controller, getImageController(), getProject(), mModelEditor);
    }

    @Override
    protected void onCheckSuccess(CWProject<ProjectDocumentPoster> project) {
        // Adds the checked project to the cart, then moves forward with a supplier that creates
        // the shopping cart screen.
        UtilProject.addProjectToCart(getContext(), project);
        setGoingForward(() -> new UIS_Shoppingcart<>(getController()));
    }

    private boolean isSizeCategory(ArticleCategory category) {
        // Accepts exactly twelve size categories. Besides filtering the size list, it protects the
        // comparator, whose name parsing needs the P<w>x<h> form.
        if (category == ArticleCategory.P20x20
                || (category == ArticleCategory.P20x30
                || category == ArticleCategory.P20x60
                || category == ArticleCategory.P20x80
                || category == ArticleCategory.P20x100
                || category == ArticleCategory.P30x30
                || category == ArticleCategory.P30x45
                || category == ArticleCategory.P30x90
                || category == ArticleCategory.P40x40
                || category == ArticleCategory.P40x60
                || category == ArticleCategory.P50x50
                || category == ArticleCategory.P50x75
        )) {
            return true;
        }
        return false;
    }

    @Override
    protected ArticleCategory getPriceListSelectedCategory() {
        // The price list opens on the Poster category.
        return ArticleCategory.Poster;
    }

    private String getStringForPosterSize(ArticleCategory item) {
        // Labels the same twelve sizes that isSizeCategory accepts; any other category gets an
        // empty string.
        switch (item) {
            case P20x20:
                return mContext.getString(R.string.pl_product_premium_poster_20x20_dimensions);
            case P20x30:
                return mContext.getString(R.string.pl_product_premium_poster_20x30_dimensions);
            case P20x60:
                return mContext.getString(R.string.pl_product_premium_poster_20x60_dimensions);
            case P20x80:
                return mContext.getString(R.string.pl_product_premium_poster_20x80_dimensions);
            case P20x100:
                return mContext.getString(R.string.pl_product_premium_poster_20x100_dimensions);
            case P30x30:
                return mContext.getString(R.string.pl_product_premium_poster_30x30_dimensions);
            case P30x45:
                return mContext.getString(R.string.pl_product_premium_poster_30x45_dimensions);
            case P30x90:
                return mContext.getString(R.string.pl_product_premium_poster_30x90_dimensions);
            case P40x40:
                return mContext.getString(R.string.pl_product_premium_poster_40x40_dimensions);
            case P40x60:
                return mContext.getString(R.string.pl_product_premium_poster_40x60_dimensions);
            case P50x50:
                return mContext.getString(R.string.pl_product_premium_poster_50x50_dimensions);
            case P50x75:
                return mContext.getString(R.string.pl_product_premium_poster_50x75_dimensions);
        }
        return "";
    }

    private String getStringForPosterPapers(ArticlePaper paper) {
        // Labels the five papers in sortedPapers; any other paper gets an empty string.
        switch (paper) {
            case PPremiumGlossy:
                return mContext.getString(R.string.pl_product_premium_poster_glossy);
            case PPremiumPerlmut:
                return mContext.getString(R.string.pl_product_premium_poster_pearl);
            case PPremiumMatt:
                return mContext.getString(R.string.pl_product_premium_poster_matte);
            case PFineArtMatt:
                return mContext.getString(R.string.pl_product_premium_poster_fine_art);
            case PSilkRaster:
                return mContext.getString(R.string.pl_product_premium_poster_silk);
        }
        return "";
    }

    @Override
    protected float getPaddingLeft(GroupId groupId) {
        // A uniform 16dp, converted to pixels; the top, right and bottom paddings all return this
        // value.
        return UIProperties.dipToPix(16.0F);
    }

    @Override
    protected float getPaddingTop(GroupId groupId) {
        return getPaddingLeft(groupId);
    }

    @Override
    protected float getPaddingRight(GroupId groupId) {
        return getPaddingLeft(groupId);
    }

    @Override
    protected float getPaddingBottom(GroupId groupId) {
        return getPaddingLeft(groupId);
    }

    /**
     * @param widthMeasureSpec  horizontal space requirements as imposed by the parent. The requirements are encoded with
     *                          {@link android.view.View.MeasureSpec}.
     * @param heightMeasureSpec vertical space requirements as imposed by the parent. The requirements are encoded with
     *                          {@link android.view.View.MeasureSpec}.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec.getSize gives the parent's offered size in pixels, regardless of the mode.
        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        final int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // The engine controller may not exist yet during an early measure pass, so orientation is
        // then left unchanged; a square view keeps the default orientation.
        if (getPrjEngineCtrl() != null) {
            // Rotate the project when the view is taller than wide
            getPrjEngineCtrl().setProjectOrientation(height > width ? UtilWDYPPM.Orientation.ROT_PLUS_90 : UtilWDYPPM.Orientation.DEFAULT);
        }
        // Orientation is set before the base measure runs, so that pass already uses it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void release() {
        // The base class releases first; the configuration view exists only if
        // addSpecificsToConfigView ran.
        super.release();
        if (viewConfiguration != null)
            viewConfiguration.destroy();

    }

}
