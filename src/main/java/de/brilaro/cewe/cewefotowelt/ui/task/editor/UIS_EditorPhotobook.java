/*
 * Adds photobook behaviour to the generic editor screen. The constructors let the base class run,
 * then wrap the project in a BookEditor, give it to the bar controller built earlier in
 * createBarController, add any missing pages and attach the rotation sensor; release detaches the
 * sensor. The navigation rules make the cover, the first double page and the last group fixed.
 * Engine-controller callbacks keep the navigation strip, file picker and bars in step with page
 * and group changes. The configuration panel shows cover, paper, page count and a price worked out
 * in the background. Behind a feature switch it adds size, paper and cover spinners, whose choice
 * is turned into an article id and applied in onChangedConfigurations.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.editor;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dnd.DnDContext;
import de.brilaro.android.core.ui.dnd.DnDViewLayer;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.form.SpinnerWithHint;
import de.brilaro.cewe.applib.core.ui.form.TextViewWithHint;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CEWECartManager;
import de.brilaro.cewe.applib.core.ui.task.developercfg.ViewManagementConsole;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.configuration.ViewConfiguration;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.HistoryAction;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.AbsBarController;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.UtilIssue;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.applib.core.ui.views.DefaultSpinnerStyleArrayAdapter;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.applib.core.utils.refinement.DeviceRotationSensorManager;
import de.brilaro.cewe.book.BookEditor;
import de.brilaro.cewe.book.CWProjectBook;
import de.brilaro.cewe.book.ProjectDocumentBook;
import de.brilaro.cewe.cewefotowelt.ActivityCeweFotowelt;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.cwprjenginectrl.PrjEngineCtrlPhotobook;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.dndbars.photobook.BarControllerPhotobook;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photobook.ViewCoverResourceProviderPhotobook;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photobook.ViewPaperResourceProviderPhotobook;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.DTArticles;
import de.brilaro.cewe.resources.AddonCategory;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleCover;
import de.brilaro.cewe.resources.ArticlePaper;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.book.ConstructionManualPhotobook;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.RefinementType;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.model.AddOn;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.i18n.Money;
import de.brilaro.core.lang.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.LoggerFactory;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;

public class UIS_EditorPhotobook extends UIS_Editor<UIController, ActivityCeweFotowelt, ProjectDocumentBook, PrjEngineCtrlPhotobook>
{


    /**
     * The book-level editing object for this project, assigned in init. Page counts, page step,
     * the document, article changes and refinement all go through it, and createPrjEngineCtrl
     * hands it to the engine controller.
     */
    private BookEditor               mBookEditor;
    /**
     * Assigned in createBarController, not in init. The field has no initializer, so a value set
     * by a hook that runs inside the super constructor is not reset when this class's own
     * initialization runs afterwards. init dereferences it straight away.
     */
    private BarControllerPhotobook   mBarControllerPhotobook;
    /**
     * Set only when the photobook-settings feature switch is on and the configuration view is
     * built. Undo/redo uses it to refresh the product name and release uses it to destroy the
     * view. It stays null otherwise, which both places check.
     */
    private ViewConfiguration        viewConfiguration;

    /**
     * The three spinners exist only after the feature-switched branch of addSpecificsToConfigView
     * has run. Each spinner listener and onChangedConfigurations read all three selections
     * together, so each needs all three to be set.
     */
    private SpinnerWithHint mSizesSpinner;
    private SpinnerWithHint mPapersSpinner;
    private SpinnerWithHint mCoverSpinner;

    /**
     * Builds the editor for a project passed in directly. init runs only after the base
     * constructor, so everything the base class sets up, including the bar controller, is
     * available to it.
     */
    public UIS_EditorPhotobook(UIController controller, String title, CWProject project, boolean isNew, View... bars) throws SwitchingException
    {
        super(controller, title, project, isNew, bars);
        init(controller);
    }

    /**
     * Rebuilds the editor from a saved Bundle. It uses the same init as the other constructor, so
     * both paths end up with the same book editor, page fix and sensor setup.
     */
    public UIS_EditorPhotobook(UIController controller, Bundle bundle) throws SwitchingException, InterruptedException
    {
        super(controller, bundle);
        init(controller);
    }

    /**
     * Sets up the book editor from the resources factory, the project data and the project cast to
     * a book project, and passes it to the bar controller. The page count is fixed only after
     * that, so the bar controller already holds the editor if pages get added.
     */
    private void init(UIController controller)
    {
        mBookEditor = BookEditor.edit(controller.getCEWE().getModule(CWMResources.class).getFactory(), getProjectData(), (CWProjectBook) getProject());
        // The two strings are the texts shown on pages that are empty and on pages that cannot be
        // modified.
        mBookEditor.setTextNonEditablePageDisclaimer(getRString(R.string.pb_page_empty), getRString(R.string.pb_page_cantmodify));
        mBarControllerPhotobook.setBookEditor(mBookEditor);
        fixPageCount();

        // Paired with the detach call in release; each editor attaches the shared sensor manager
        // to its context once.
        DeviceRotationSensorManager.INSTANCE.attach(controller.getContext());

        // Any change of the current group makes the bar controller reload the bars that are open,
        // so their contents match the new group.
        addGroupIdChangeListener(groupId -> {
            mBarControllerPhotobook.refreshOpenBars();
        });
    }

    /**
     * Flattens the planes of all issues in order and acts on the first plane that is a page cut.
     * LeftPageCut moves to the previous subgroup and RightPageCut to the next, and the result of
     * that switch is returned. Other planes are skipped, and false comes back when no page cut is
     * found. For planes [Text, RightPageCut, LeftPageCut] only the switch to the next subgroup
     * happens.
     */
    protected boolean switchToIssuesPlane(List<Issue> issues)
    {
        List<Plane> planes = Collections.flatMap(issues, UtilIssue::getPlanes);

        for (Plane plane : planes)
        {
            switch (plane.getId())
            {
                case LeftPageCut:
                    return getPrjEngineCtrl().trySwitchToPrevSubgroup(false, false);
                case RightPageCut:
                    return getPrjEngineCtrl().trySwitchToNextSubgroup(false, false);
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    protected void onIssuesAction(List<Issue> issues)
    {
        super.onIssuesAction(issues);
        // Runs after the base handling and tries to bring the half page that holds the issue into
        // view; the boolean result is not used here.
        switchToIssuesPlane(issues);
    }

    /**
     * Asks the book editor to add pages until the count meets the product rules. It shows an info
     * dialog only when groups were actually added, and a null or empty list shows nothing.
     */
    protected void fixPageCount()
    {
        try
        {
            List<GroupId> addedGroupIds = mBookEditor.fixPageCount();
            if (addedGroupIds != null && !addedGroupIds.isEmpty())
            {
                // The count in the message is twice the number of added groups, because each added
                // group is counted as two pages. For example, 3 added groups are reported as 6
                // pages.
                Dlg.buildMessage(getContext())
                        .setMessage(TextRes.from(getContext().getResources().getString(R.string.pb_missing_pages_for_page_step_message_add_pages_auto, (addedGroupIds.size() * 2))))
                        .addButtonOk(new de.brilaro.android.core.ui.dialogs.OnClickListener()
                        {
                            @Override
                            public void onClick(Dialog dialog)
                            {
                                dialog.dismiss();
                            }
                        })
                        .create().show();

            }
        } catch (InterruptedException e)
        {
            // An interruption is only printed, so no pages are reported and setup carries on.
            e.printStackTrace();
        }
    }

    @Override
    protected void setPrjEnginePadding(GroupId curGrpId)
    {
        // Top padding is a fixed 8dp, while bottom padding takes the navigation view's solid
        // height so the page stays clear of it. Side padding is 12dp on the cover and 40dp on
        // every other group, converted to pixels.
        int vPadding = UIProperties.dipToPix(8);
        int hPadding = UIProperties.dipToPix(curGrpId == GroupId.Cover ? 12 : 40);
        getPrjEngineCtrl().setPadding(hPadding, vPadding, hPadding, mViewNavigation.getSolidHeight());
    }

    @Override
    protected IProjectNavigation getPrjNavigation()
    {
        // A new navigation adapter is built on each call. It reads groups from the project data
        // and order and current group from the engine controller.
        return new IProjectNavigation()
        {

            @Override
            public int getGroupCount()
            {
                return getProjectData().getGroups().size();
            }

            @Override
            public GroupId getCurrentGrpId()
            {
                // Returns null while no engine controller exists yet, instead of failing.
                if (getPrjEngineCtrl() == null)
                {
                    return null;
                } else
                {
                    return getPrjEngineCtrl().getCurrentPrjGrpId();
                }
            }

            @Override
            public GroupId getGroupIdCover()
            {
                return GroupId.Cover;
            }

            @Override
            public List<GroupId> getGroupIdsOrdered()
            {
                if (getPrjEngineCtrl() == null)
                {
                    return null;
                } else
                {
                    return getPrjEngineCtrl().getGroupIdsOrdered();
                }
            }

            @Override
            public boolean isGroupRemovable(GroupId groupId)
            {
                // The cover, the first double page and whatever group is last in the current order
                // cannot be removed. The last group is found by identity against the final element
                // of the ordered list.
                if (groupId == GroupId.Cover || groupId == GroupId.DoublePage0
                    || (groupId == getGroupIdsOrdered().get(getGroupIdsOrdered().size() - 1)))//Last page is not removeable
                {
                    return false;
                }
                return true;
            }

            @Override
            public boolean isGroupMovable(GroupId groupId)
            {
                // Uses the same three fixed groups as isGroupRemovable, so a group that cannot be
                // removed cannot be moved either.
                if (groupId == GroupId.Cover || groupId == GroupId.DoublePage0
                    || (groupId == getGroupIdsOrdered().get(getGroupIdsOrdered().size() - 1)))//Last page is not movable
                {
                    return false;
                }
                return true;
            }

            @Override
            public IProjectNavigation.GroupState getGroupState(GroupId grpId)
            {
                return getGroupStateForUserAreas(grpId);
            }

            @Override
            public String getFormattedPageNumber(int page)
            {
                // Maps a group index to a label: index 0 is the cover and index 1 is the single
                // page "1". The last index n shows "2n-2", and other indexes show the pair "2p-2 /
                // 2p-1". With 5 groups this gives Cover, 1, 2 / 3, 4 / 5, 6. Index 1 is tested
                // before the last-index case, so with only 2 groups index 1 still reads "1".
                if (page == 0)
                {
                    return getContext().getString(R.string.book_cover);
                } else if (page == 1)
                {
                    return "" + page;
                } else if (page == getGroupCount() - 1)
                {
                    return "" + (page + page - 2);
                } else
                {
                    int p = page + page;
                    return (p - 2) + " / " + (p - 1);
                }
            }
        };
    }

    @Override
    protected AbsBarController createBarController(String projectId, UIS_Editor editor, DnDViewLayer layoutDnDBars, ViewBarTools barToolsView, DnDContext dragAndDropContext)
    {
        // The photobook controller is kept in a field as well as returned, because init and the
        // page callbacks need its photobook-specific methods. The editor settings come from the
        // project data.
        mBarControllerPhotobook = new BarControllerPhotobook(editor,
                layoutDnDBars, barToolsView, dragAndDropContext, getProjectData().getEditorSettings());
        return mBarControllerPhotobook;
    }

    @Override
    protected void onCheckSuccess(CWProject<ProjectDocumentBook> project)
    {
        // The project is put into the cart first. The next screen is then given as a supplier, so
        // the shopping-cart screen is built only when navigation forward happens.
        UtilProject.addProjectToCart(getContext(), project);
        setGoingForward(() -> new UIS_Shoppingcart<>(getController()));
    }

    @Override
    protected PrjEngineCtrlPhotobook createPrjEngineCtrl(UIController controller)
    {
        // Passes mBookEditor, which is only assigned in init. The engine controller therefore
        // holds the book editor only if this factory runs after init.
        PrjEngineCtrlPhotobook engineCtrl = new PrjEngineCtrlPhotobook(controller, getImageController(), getProject(), mBookEditor);
        engineCtrl.setListener(new PrjEngineCtrlPhotobook.ListenerPrjEngineCtrlPhotobook()
        {
            @Override
            public void onPageAdded(List<GroupId> addedGroupIds)
            {
                // Each added group is reported to the navigation view one by one, in list order.
                for (GroupId groupId : addedGroupIds)
                {
                    mViewNavigation.onGroupAdded(groupId);
                }
            }

            @Override
            public void onPageRemoved(List<GroupId> removedGroupId)
            {
                for (GroupId groupId : removedGroupId)
                {
                    mViewNavigation.onGroupRemoved(groupId);
                }
                // After removals the file picker selection is refreshed, presumably so photos that
                // were used only on the removed pages show as unused again.
                mBarControllerPhotobook.updateFilePickerSelection(true);
            }

            @Override
            public void onSinglePageRemoved(GroupId removedGroupId)
            {
                // Removing a single page removes no group, so the navigation view is left alone
                // and only the picker selection is refreshed.
                mBarControllerPhotobook.updateFilePickerSelection(true);
            }
        });

        engineCtrl.setListenerOnChangeGroupId(groupId ->
        {
            // Group changes made inside the engine controller are forwarded so the bar controller
            // works on the same group.
            mBarControllerPhotobook.setProjectGroupId(groupId);
        });


        return engineCtrl;
    }

    @Override
    protected String getConfigTitle()
    {
        return getRString(R.string.pl_product_photobook);
    }


    @Override
    protected ArticleCategory getPriceListSelectedCategory()
    {
        // Picks the size category of the project's article with getSpecificArticleCategory. If no
        // size category matches, that null is returned, because only an exception leads to the
        // fallback below.
        try
        {
            int articleId = getProjectData().getArticleIdAsInt();
            return getSpecificArticleCategory(mController.getCEWE().getModule(CWMResources.class).getFactory().getArticleProvider().getArticleCategories(articleId));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Fallback for any exception: the first article category of the first price-list category
        // group.
        return PriceListCategories.allCategories().get(0).getArticleCategories()[0];
    }

    /**
     * Calculates the price breakdown of the project in the background and shows it in the given text view,
     * or hides the view if nothing could be calculated.
     */
    private void createInfoText(CWProject prj, ArticleProvider prv, TextViewWithHint infoText)
    {
        final StringBuilder strb = new StringBuilder();
        // A "calculating" text is shown at once and replaced when the background work finishes.
        infoText.setText(R.string.ph_calculate_price);

        // All lookups and price calls run on a forked thread. Every change to the text view is
        // posted back with main.runLater.
        Forked.fork(() ->
                    {
                        try
                        {

                            int articleId = mBookEditor.getDocument().getArticleIdAsInt();
                            int pageStep = mBookEditor.getPageStep();
                            int minSinglePages = mBookEditor.getConstructionManual().getProduction().getPages().getMinSinglePages();
                            // Extra pages are the single pages above the product minimum and must
                            // be a whole number of page packs. With minimum 26, 34 single pages
                            // and a page step of 4, that gives 8 extra pages and 2 packs. A
                            // negative count or a remainder throws, which ends in the catch and
                            // hides the view.
                            int additionalPages = mBookEditor.getSinglePages() - minSinglePages;
                            if (additionalPages < 0)
                                throw new RuntimeException("Less than 0 additional pages");
                            if (additionalPages % pageStep != 0)
                                throw new RuntimeException("Page pack should be multiple of " + pageStep + " but is " + additionalPages);

                            int additionalPageCount = additionalPages / pageStep;

                            // The page add-on category depends on the page step, so books with
                            // different steps are priced with different page packs.
                            AddonCategory addonCategory = AddonCategory.getAddonPagesForPageStep(pageStep);

                            ArrayList<Pair<AddOn, Integer>> addOnStack = new ArrayList<>();


                            // add price of additionalPages
                            List<AddOn> pageAddOns = prv.getAddOnsByArticle(articleId, addonCategory);
                            // The page add-on is counted only when exactly one add-on exists for
                            // that category and at least one pack was added.
                            if (pageAddOns.size() == 1 && additionalPageCount != 0)
                            {
                                AddOn newAddon = pageAddOns.get(0);
                                addOnStack.add(new Pair<>(newAddon, additionalPageCount));
                            }

                            // get additional AddOns in pages
                            HashMap<String, Integer> addonids = new HashMap<>();
                            // Counts every add-on marker id over all areas of all groups, so
                            // repeated use adds up. For example, marker "17" on two areas gives
                            // ("17", 2).
                            for (Group group : mBookEditor.getDocument().getGroups())
                            {
                                for (Area area : group.getSortedAreas())
                                {
                                    for (String id : area.getMarkers().get(Markers.Namespace.ADDONS))
                                    {
                                        if (addonids.containsKey(id))
                                        {
                                            addonids.put(id, addonids.get(id) + 1);
                                        } else
                                        {
                                            addonids.put(id, 1);
                                        }
                                    }
                                }
                            }
                            for (Map.Entry<String, Integer> addon : addonids.entrySet())
                            {
                                // Marker ids are parsed as integers. A non-numeric id or an
                                // unknown add-on throws, which drops the whole breakdown and hides
                                // the view.
                                AddOn addOn = prv.getAddOnById(Integer.parseInt(addon.getKey()));
                                addOnStack.add(new Pair<>(addOn, addon.getValue()));

                            }
                            // get additional AddOns that are not in pages
                            DTO projectMeta = UtilProject.getProjectMetaData(mController.getContext(), prj.getId());

                            if (projectMeta != null)
                            {
                                for (DTArticles.CWArticle article : projectMeta.get(DTArticles.class).get().getArticles())
                                {

                                    // The article ids are compared as strings against the
                                    // project's own numeric article id.
                                    if (!article.getId().equals("" + articleId))
                                    {
                                        // the project's own article is not counted
                                        try
                                        {
                                            addOnStack.add(new Pair<>(prv.getAddOnById(Integer.parseInt(article.getId())),
                                                    article.getCount()));
                                        } catch (EntityNotFoundException e)
                                        {
                                            // An id that is not a known add-on is logged and
                                            // skipped, so one unknown article does not stop the
                                            // rest of the breakdown.
                                            LoggerFactory.getLogger(UIS_EditorPhotobook.class).warn("No Addon found for " + article.getId());
                                        }
                                    }
                                }
                            }

                            // formatting stuff

                            Money basePrice = prv.getArticleBasePrice(articleId);
                            // The base price line always comes first, followed by one line per
                            // add-on entry in the order they were collected.
                            String formattedBasePrice = Formatter.formatMoney(getContext(), basePrice);
                            strb.append(getContext().getResources().getString(R.string.basic_price_a, formattedBasePrice));
                            strb.append("\n");

                            for (Pair<AddOn, Integer> addOnEntry : addOnStack)
                            {
                                // Each entry is priced for one copy of the article with the
                                // entry's count and the default delivery type of the provider.
                                Money price = prv.getAddonPrice(articleId, 1, addOnEntry.getFirst().getId(), addOnEntry.getSecond(),
                                        CEWECartManager.getDefaultDeliveryType(prv));
                                String addonPrice = Formatter.formatMoney(getContext(), price);
                                strb.append(getContext().getResources().getString(R.string.basic_price_addon, addOnEntry.getSecond(), addOnEntry.getFirst().getName(), addonPrice));
                                strb.append("\n");
                            }
                            // The base price line is always appended before this point, so once
                            // reached the check passes. The view is hidden only when an exception
                            // has been thrown.
                            if (strb.length() != 0)
                            {
                                main.runLater(() -> infoText.setText(strb.toString()));
                                return;
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        main.runLater(() -> infoText.setVisibility(View.GONE));
                    }

        );
    }


    /**
     * Adds read-only rows for cover, paper, single page count and price, and with the feature
     * switch on adds three editable spinners. Any exception is printed and the rows not yet added
     * are left out.
     */
    @Override
    protected void addSpecificsToConfigView(ViewConfiguration viewConfiguration)
    {
        try
        {
            int articleId = getProjectData().getArticleIdAsInt();
            ArticleProvider articleProvider = mController.getCEWE().getModule(CWMResources.class).getFactory().getArticleProvider();

            ArticleCategory specificCategory = getSpecificArticleCategory(articleProvider.getArticleCategories(articleId));
            ArticleCover cover = articleProvider.getCover(articleId);
            //make Cover
            TextViewWithHint coverText = new TextViewWithHint(mContext);
            coverText.setHint(R.string.as_timeline_cover);
            coverText.setText(ViewCoverResourceProviderPhotobook.getCoverString(cover));
            viewConfiguration.addView(coverText);

            //Get projectPaper and make a View
            ArticlePaper currentPaper = null;
            // The map links each paper to the article id it makes with the current size category
            // and cover. The current paper is the entry whose id matches the project's article,
            // and it stays null if none does.
            Map<ArticlePaper, Integer> listOfPapers = articleProvider.getPapers(specificCategory, cover);
            for (ArticlePaper paper : listOfPapers.keySet())
            {
                if (listOfPapers.get(paper) == articleId)
                {
                    currentPaper = paper;
                    break;
                }
            }
            TextViewWithHint paperText = new TextViewWithHint(mContext);
            paperText.setHint(R.string.as_timeline_paper);
            paperText.setText(ViewPaperResourceProviderPhotobook.getPaperString(currentPaper));
            viewConfiguration.addView(paperText);


            //-------------- Pages ------------------/
            TextViewWithHint pagesText = new TextViewWithHint(mContext);
            pagesText.setHint(R.string.pb_configurations_pages);
            pagesText.setText(mBookEditor.getSinglePages() + "");
            viewConfiguration.addView(pagesText);

            //-------------- Price  ------------------/
            TextViewWithHint priceText = new TextViewWithHint(mContext);
            priceText.setHint(getContext().getString(R.string.price_details));
            // The price row fills in later from the background calculation in createInfoText.
            createInfoText(getProjectManager(), articleProvider, priceText);
            viewConfiguration.addView(priceText);


            // The spinners exist only when this developer feature is enabled.
            if (ViewManagementConsole.featureChangePhotobookSettingsEnabled())
            {
                // Kept so undo/redo can refresh the product name and release can destroy the view.
                this.viewConfiguration = viewConfiguration;
                // Covers are read here using the size category found by
                // getSpecificArticleCategory, before specificCategory is cleared and recomputed
                // below.
                Map<ArticleCover, List<ArticlePaper>> coverListMap = articleProvider.getCovers(specificCategory);
                List<ArticleCategory> sizes = new ArrayList<>();
                specificCategory = null;
                try
                {
                    // Sizes are the union of the non-aspect categories of all photobook articles,
                    // in first-seen order and without duplicates.
                    List<Integer> allBooks = articleProvider.getArticles(ArticleCategory.Photobook);
                    for (Integer article : allBooks)
                    {
                        for (ArticleCategory articleCategory : articleProvider.getArticleCategories(article))
                        {
                            if (!isAspectCategory(articleCategory))
                            {
                                if (!sizes.contains(articleCategory))
                                {
                                    sizes.add(articleCategory);
                                }
                            }
                        }
                    }
                    // The loop keeps overwriting, so the last non-aspect category of the project's
                    // article becomes the preselected size. For [Photobook, A4], the result is A4.
                    for (ArticleCategory articleCategory : articleProvider.getArticleCategories(articleId))
                    {
                        if (!isAspectCategory(articleCategory))
                        {
                            specificCategory = articleCategory;
                        }
                    }

                }catch (EntityNotFoundException e)
                {
                    // A failed lookup leaves sizes partly filled and the preselected size
                    // unchanged from the last value found, or null.
                    LoggerFactory.getLogger(getClass()).warn("failed to retrieve Category or Paper for "+articleId, e);
                }
                //Fill spinner
                List<ArticlePaper> papers = new ArrayList<>(listOfPapers.keySet());
                List<ArticleCover> covers = new ArrayList<>(coverListMap.keySet());

                // Each adapter labels an item with its string form.
                DefaultSpinnerStyleArrayAdapter<ArticlePaper> papersAdapter = new DefaultSpinnerStyleArrayAdapter<ArticlePaper>(mContext, android.R.layout.simple_spinner_item, papers)
                {
                    @Override
                    protected String getStringForItem(ArticlePaper item)
                    {
                        return "" + item;
                    }
                };

                DefaultSpinnerStyleArrayAdapter<ArticleCategory> sizesAdapter = new DefaultSpinnerStyleArrayAdapter<ArticleCategory>(mContext, android.R.layout.simple_spinner_item, sizes)
                {
                    @Override
                    protected String getStringForItem(ArticleCategory item)
                    {
                        return "" + item;
                    }
                };
                mSizesSpinner = new SpinnerWithHint(mContext);
                mSizesSpinner.setHint(mContext.getString(R.string.size));
                mSizesSpinner.setAdapter(sizesAdapter);
                ArticleCategory selected = specificCategory;

                mSizesSpinner.setSelection(sizes.indexOf(selected));
                // Each spinner's listener reads all three current selections and turns them into
                // an article id. It then asks the configuration view to show the price for that
                // id, without changing the project.
                mSizesSpinner.setOnItemSelectedListener(
                        new AdapterView.OnItemSelectedListener()
                        {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                            {
                                ArticlePaper selectedPaper = (ArticlePaper) mPapersSpinner.getSelectedItem();
                                ArticleCategory selectedSize = (ArticleCategory) mSizesSpinner.getSelectedItem();
                                ArticleCover selectedCover = (ArticleCover) mCoverSpinner.getSelectedItem();

                                int changedArtID = getNewArticleId(selectedPaper, selectedSize, selectedCover);

                                viewConfiguration.calculatePriceWithDifferentArtId(changedArtID);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent)
                            {

                            }
                        }
                );
                viewConfiguration.addView(mSizesSpinner);

                //papers
                mPapersSpinner = new SpinnerWithHint(mContext);
                mPapersSpinner.setHint(R.string.nav_assistent_paper);
                mPapersSpinner.setAdapter(papersAdapter);
                // The current paper found above is preselected.
                mPapersSpinner.setSelection(papers.indexOf(currentPaper));
                mPapersSpinner.setOnItemSelectedListener(
                        new AdapterView.OnItemSelectedListener()
                        {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                            {
                                ArticlePaper selectedPaper = (ArticlePaper) mPapersSpinner.getSelectedItem();
                                ArticleCategory selectedSize = (ArticleCategory) mSizesSpinner.getSelectedItem();
                                ArticleCover selectedCover = (ArticleCover) mCoverSpinner.getSelectedItem();

                                int changedArtID = getNewArticleId(selectedPaper, selectedSize, selectedCover);

                                viewConfiguration.calculatePriceWithDifferentArtId(changedArtID);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent)
                            {

                            }
                        }
                );
                viewConfiguration.addView(mPapersSpinner);

                // cover
                DefaultSpinnerStyleArrayAdapter<ArticleCover> coverAdapter = new DefaultSpinnerStyleArrayAdapter<ArticleCover>(mContext, android.R.layout.simple_spinner_item, covers)
                {
                    @Override
                    protected String getStringForItem(ArticleCover item)
                    {
                        return "" + item;
                    }
                };
                mCoverSpinner = new SpinnerWithHint(mContext);
                mCoverSpinner.setHint(R.string.nav_assistent_cover);
                mCoverSpinner.setAdapter(coverAdapter);

                // The project's own cover is preselected.
                mCoverSpinner.setSelection(covers.indexOf(cover));
                mCoverSpinner.setOnItemSelectedListener(
                        new AdapterView.OnItemSelectedListener()
                        {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                            {
                                ArticlePaper selectedPaper = (ArticlePaper) mPapersSpinner.getSelectedItem();
                                ArticleCategory selectedSize = (ArticleCategory) mSizesSpinner.getSelectedItem();
                                ArticleCover selectedCover = (ArticleCover) mCoverSpinner.getSelectedItem();

                                int changedArtID = getNewArticleId(selectedPaper, selectedSize, selectedCover);

                                viewConfiguration.calculatePriceWithDifferentArtId(changedArtID);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent)
                            {

                            }
                        }
                );
                viewConfiguration.addView(mCoverSpinner);

            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The general photobook category and the three orientation categories describe shape, not
     * size. Every other category counts as a size for the size spinner.
     */
    public static boolean isAspectCategory(ArticleCategory articleCategory)
    {
        switch (articleCategory)
        {
            case Photobook:
            case Landscape:
            case Portrait:
            case Quadratic:
                return true;
            default:
                return false;

        }
    }

    /**
     * Applies the spinner choice to the project when the feature switch is on. The base handling
     * always runs at the end, whether or not the article changed.
     */
    @Override
    protected void onChangedConfigurations()
    {
        if (ViewManagementConsole.featureChangePhotobookSettingsEnabled())
        {

            ArticlePaper selectedPaper = (ArticlePaper) mPapersSpinner.getSelectedItem();
            ArticleCategory selectedSize = (ArticleCategory) mSizesSpinner.getSelectedItem();
            ArticleCover selectedCover = (ArticleCover) mCoverSpinner.getSelectedItem();

            int changedArtID = getNewArticleId(selectedPaper, selectedSize, selectedCover);
            // Nothing is changed or recorded when the resolved id equals the project's current
            // article.
            if (changedArtID != getProjectData().getArticleIdAsInt())
            {
                try
                {
                    ConstructionManualPhotobook newManual = mBookEditor.getResources().getConstructionManualsProvider().getConstructionManualPhotobook(changedArtID);
                    ConstructionManualPhotobook oldManual = mBookEditor.getResources().getConstructionManualsProvider().getConstructionManualPhotobook(getProjectData().getArticleIdAsInt());
                    // Page proportion is cut width over cut height. For example, 210x297 and
                    // 420x594 give the same double, because both divisions round the same exact
                    // value. Equal proportions let the article change with the true flag and no
                    // area work.
                    double newPageProportion = (double) newManual.getProduction().getPages().getCutWidth() / newManual.getProduction().getPages().getCutHeight();
                    double oldPageProportion = (double) oldManual.getProduction().getPages().getCutWidth() / oldManual.getProduction().getPages().getCutHeight();
                    if (newPageProportion == oldPageProportion)
                    {
                        mBookEditor.changeArticleId(changedArtID, true);
                    } else
                    {
                        // The same group list is used for both passes: before the change, area
                        // positions are worked out against the old sizes, and after it, content is
                        // resized to the new ones. Swapping the order would take both measurements
                        // from the new article.
                        List<Group> groups = mBookEditor.getGroups(true);
                        for (Group group : groups)
                        {
                            int cutHeight;
                            int cutWidth;
                            // The cover uses the cover's cut height and base width. Other groups
                            // are double pages, so their width is twice the page cut width; a 210
                            // wide page gives 420.
                            if (group.getId() == GroupId.Cover)
                            {
                                cutHeight = oldManual.getProduction().getCover().getCutHeight();
                                cutWidth = oldManual.getProduction().getCover().getBaseWidth();
                            } else
                            {
                                cutHeight = oldManual.getProduction().getPages().getCutHeight();
                                cutWidth = oldManual.getProduction().getPages().getCutWidth() * 2;
                            }
                            getPrjEngineCtrl().computeAreaPositions(cutWidth, cutHeight, group);
                        }
                        mBookEditor.changeArticleId(changedArtID, false);
                        for (Group group : groups)
                        {
                            int cutHeight;
                            int cutWidth;
                            if (group.getId() == GroupId.Cover)
                            {
                                cutHeight = newManual.getProduction().getCover().getCutHeight();
                                cutWidth = newManual.getProduction().getCover().getBaseWidth();
                            } else
                            {
                                cutHeight = newManual.getProduction().getPages().getCutHeight();
                                cutWidth = newManual.getProduction().getPages().getCutWidth() * 2;
                            }
                            getPrjEngineCtrl().resizeContentIfNeeded(cutWidth, cutHeight, group);
                        }
                    }
                } catch (EntityNotFoundException e)
                {
                    // A missing construction manual is shown as an error dialog, but the refresh
                    // steps below still run.
                    DefaultFutureManager.showExceptionDialog(mContext, e, null, null, null);
                }



                // Redraws, resets the view matrix and records an undo step tagged as a settings
                // change, so undo can return to the previous article. The bar layouts are rebuilt
                // afterwards.
                getPrjEngineCtrl().invalidate();
                getPrjEngineCtrl().resetViewMatrix(true);
                getPrjEngineCtrl().dispatchUndoSnapshot(HistoryAction.PROJECT_SETTINGS_CHANGED);
                mBarControllerPhotobook.resetLayouts();
            }

        }

        super.onChangedConfigurations();
    }

    /**
     * Finds the papers offered for the given size and cover and picks the entry whose key is the
     * same object as the chosen paper. Its article id is returned only if a photobook construction
     * manual exists for it. A failed paper lookup, no matching paper or no manual all give -1.
     */
    private int getNewArticleId(ArticlePaper articlePaper, ArticleCategory articleCategory, ArticleCover articleCover)
    {
        ArticleProvider articleProvider = mController.getCEWE().getModule(CWMResources.class).getFactory().getArticleProvider();

        Map<ArticlePaper, Integer> listOfPapers = null;


        try
        {
            listOfPapers = articleProvider.getPapers(articleCategory, articleCover);
        } catch (EntityNotFoundException e)
        {
            LoggerFactory.getLogger(UIS_EditorPhotobook.class).warn("failed to retrieve Papers for " + articleCategory, e);
        }
        if (listOfPapers != null)
        {
            for (ArticlePaper paper : listOfPapers.keySet())
            {
                if (paper == articlePaper)
                {
                    try
                    {
                        // The call is made only for its exception, which tells whether the article
                        // can actually be built.
                        mBookEditor.getResources().getConstructionManualsProvider()
                                .getConstructionManualPhotobook(listOfPapers.get(paper));
                        return listOfPapers.get(paper);

                    } catch (EntityNotFoundException e)
                    {
                        // no construction manual for this article, keep looking
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns the first category in list order that is one of the six listed sizes, or null when
     * there is none. For [Photobook, A5Across, A4], the result is A5Across.
     */
    private ArticleCategory getSpecificArticleCategory(List<ArticleCategory> categories)
    {
        for (ArticleCategory category : categories)
        {
            switch (category)
            {
                //first size category wins
                case A4:
                case A4Across:
                case A4Quadratic:
                case XlQuadratic:
                case A6Across:
                case A5Across:
                    return category;
            }
        }
        return null;
    }

    /**
     * Saves automatically on a background thread before the configuration opens.
     */
    @Override
    protected void onClickActionbarConfigProduct()
    {
        Forked.fork(() ->
        {
            try
            {
                save(false, CWProject.SafeKind.Auto);
            } catch (InterruptedException | ExecutionException e)
            {
                // the configuration is shown even if saving failed
            } finally
            {
                // The finally block means the dialog opens on the main thread however saving ends.
                // mDialogConfig is cleared first so the base method builds a new dialog with the
                // saved state.
                main.run(() -> {
                    mDialogConfig = null;
                    super.onClickActionbarConfigProduct();
                });
            }
        });
    }

    @Override
    protected void onUndoneRedone(HistoryAction action)
    {
        getPrjEngineCtrl().invalidate();

        if (viewConfiguration != null)
        {
            // Undo or redo may have restored an earlier article, so the product name is read again
            // from the document's article id.
            viewConfiguration.updateProductName(Integer.parseInt(mBookEditor.getDocument().getArticleId()));
        }
        mBarControllerPhotobook.resetLayouts();
    }

    @Override
    protected void release()
    {
        // The sensor detach pairs with the attach in init. The configuration view is destroyed
        // only if the feature-switched branch created it.
        super.release();
        DeviceRotationSensorManager.INSTANCE.detach();
        if (viewConfiguration != null)
            viewConfiguration.destroy();
    }

    @Override
    protected Result<None, DSErr> doSave(CWProject.SafeKind kind) throws InterruptedException
    {
        // A refined cover is kept only if at least one HTML area on the cover is marked for
        // refinement and is not empty. Otherwise the refinement is reset to NONE before the base
        // save writes the project.
        if (mBookEditor.getDocument().getRefinementType() != RefinementType.NONE)
        {
            Group grp = mBookEditor.getDocument().getGroup(GroupId.Cover);
            Iterator<Area> iter = grp.getSortedAreas().iterator();
            // drop the refinement if the cover has no non-empty text to refine
            boolean hasText = false;
            while (iter.hasNext())
            {
                Area area = iter.next();
                if (area.getType() == AreaType.Html)
                {
                    AreaHtml areaHtml = area.getAbstraction(AreaHtml.class);
                    if (areaHtml.willBeRefined() && !areaHtml.isEmpty())
                    {
                        hasText = true;
                        break;
                    }
                }
            }
            if (!hasText)
            {
                mBookEditor.setRefinement(RefinementType.NONE, 0);
            }
        }
        return super.doSave(kind);
    }

    @Override
    protected boolean showActionbarConfigProduct()
    {
        // The product configuration action is always offered for photobooks.
        return true;
    }
}
