/*
 * Fits postcard specifics into the general editor: a two-sided navigation, its own engine
 * controller and a menu bar overlay. Both constructors add the menu bars after the base
 * constructor has run. The engine controller shares those menu bars and passes each area selection
 * on to them. When the editor is opened with showAddress, its first appearance switches to the
 * address side, selects the address area and opens the address form. A check that succeeds puts
 * the project in the cart and moves on to the shopping cart.
 */
package de.brilaro.cewe.applib.postcard.ui.task.editor;

import android.os.Bundle;
import android.view.View;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.ui.dnd.DnDContext;
import de.brilaro.android.core.ui.dnd.DnDViewLayer;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.configuration.ViewConfiguration;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.CWPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.AbsBarController;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectEditEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.applib.postcard.R;
import de.brilaro.cewe.applib.postcard.ui.task.editor.menubars.MenuBarControllerPostcard;
import de.brilaro.cewe.postcard.CWProjectPostcard;
import de.brilaro.cewe.postcard.ProjectDocumentPostcard;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.GroupId;

import java.util.List;

/**
 * The editor of a postcard: its image side and its address side, one at a time. The photos tool
 * puts a photo into the image side; selecting the address area shows its menu bar, whose address
 * form sets the recipient, which the address side then shows.
 */
public class UIS_EditorPostcard<Activity extends WDYActivity>
        extends UIS_Editor<UIController<?>, Activity, ProjectDocumentPostcard, UIS_EditorPostcard.PrjEngineCtrlPostcard> {

    /**
     * Created by addMenuBars in both constructors, once the base constructor has run, and added as
     * an extra view over the editor.
     */
    private MenuBarControllerPostcard mMenuBars;
    /** Whether the address form opens once the editor shows. */
    private boolean mShowAddress;

    /**
     * The engine controller of the postcard: it shows one side and puts the photos the user brings
     * into its photo areas; the menu bars follow its selection.
     */
    public static class PrjEngineCtrlPostcard extends CWPrjEngineCtrl<ProjectDocumentPostcard> {

        /**
         * Each engine controller has its own edit engine, and getEngineEdit always returns that
         * one instance.
         */
        private final IProjectEditEngine mEngineEdit = new PhotoAreaEditEngine();
        private final MenuBarControllerPostcard mMenuBars;

        /**
         * Takes the image controller and project from the editor and keeps the editor's menu bars,
         * so selections reach the same overlay the editor shows.
         */
        PrjEngineCtrlPostcard(UIS_EditorPostcard<?> editor, UIController<?> controller) {
            super(controller, editor.getImageController(), editor.getProject());
            mMenuBars = editor.mMenuBars;
        }

        @Override
        public IProjectEditEngine getEngineEdit() {
            return mEngineEdit;
        }

        @Override
        public void setSelArea(Area area) {
            // The base selection runs first. The menu bars then show the address bar only for an
            // area of type HtmlWithAddress and hide it for null or any other area.
            super.setSelArea(area);
            mMenuBars.setSelectedArea(area);
        }
    }

    /**
     * @param showAddress true: the address side shows with the address form open, e.g. for a copy
     *                    of the postcard to another recipient
     */
    public UIS_EditorPostcard(UIController<?> controller, String name, CWProject project, boolean isNew, boolean showAddress,
                              View... transitionViews) throws SwitchingException {
        super(controller, name, project, isNew, transitionViews);
        // Only this constructor sets the flag. A restored editor leaves it false, so the address
        // form isn't opened again.
        mShowAddress = showAddress;
        addMenuBars();
    }

    public UIS_EditorPostcard(UIController<?> controller, Bundle savedInstanceState) throws SwitchingException, InterruptedException {
        super(controller, savedInstanceState);
        addMenuBars();
    }

    private void addMenuBars() {
        mMenuBars = new MenuBarControllerPostcard(this, getProject());
        addExtraView(mMenuBars);
    }

    @Override
    protected void onAppear() {
        super.onAppear();
        final PrjEngineCtrlPostcard engine = getPrjEngineCtrl();
        // With no engine controller yet, the flag stays set and is tried again on the next
        // appearance.
        if (mShowAddress && engine != null) {
            // The flag is cleared before acting, so the form opens at most once even when onAppear
            // runs again.
            mShowAddress = false;
            // The address area lies on the address side, so that side must be current before it
            // can be selected.
            engine.setCurrentPrjGrpId(GroupId.AddressSide);
            // When the selection fails, no form is opened, and editAddress opens one only while an
            // address area is selected.
            if (engine.select(CWProjectPostcard.ADDRESS_AREA_ID)) {
                mMenuBars.editAddress();
            }
        }
    }

    @Override
    protected IProjectNavigation getPrjNavigation() {
        // the image side, then the address side; neither can be moved or removed
        return new IProjectNavigation() {
            @Override
            public int getGroupCount() {
                final List<GroupId> ids = getGroupIdsOrdered();
                // While the engine controller or its ordered ids are missing, the count is 0
                // rather than failing.
                return ids == null ? 0 : ids.size();
            }

            @Override
            public GroupId getCurrentGrpId() {
                // Null until the engine controller exists.
                return getPrjEngineCtrl() == null ? null : getPrjEngineCtrl().getCurrentPrjGrpId();
            }

            @Override
            public GroupId getGroupIdCover() {
                // The image side counts as the cover, the first of the two sides.
                return GroupId.ImageSide;
            }

            @Override
            public List<GroupId> getGroupIdsOrdered() {
                return getPrjEngineCtrl() == null ? null : getPrjEngineCtrl().getGroupIdsOrdered();
            }

            @Override
            public boolean isGroupRemovable(GroupId groupId) {
                return false;
            }

            @Override
            public boolean isGroupMovable(GroupId groupId) {
                return false;
            }

            @Override
            public GroupState getGroupState(GroupId groupId) {
                // The state of each side comes from the base editor's check of its user areas.
                return getGroupStateForUserAreas(groupId);
            }

            @Override
            public String getFormattedPageNumber(int page) {
                // Null: the sides get no page number label.
                return null;
            }
        };
    }

    @Override
    protected AbsBarController createBarController(String projectId, UIS_Editor<UIController<?>, Activity, ProjectDocumentPostcard, PrjEngineCtrlPostcard> editor,
                                                   DnDViewLayer dndLayer, ViewBarTools barTools, DnDContext dndContext) {
        // The anonymous subclass overrides nothing, so it adds no behaviour beyond the base bar
        // controller and the project's editor settings.
        return new AbsBarController(editor, dndLayer, barTools, dndContext, getProjectData().getEditorSettings()) {
        };
    }

    @Override
    protected PrjEngineCtrlPostcard createPrjEngineCtrl(UIController<?> controller) {
        return new PrjEngineCtrlPostcard(this, controller);
    }

    @Override
    protected void onCheckSuccess(CWProject<ProjectDocumentPostcard> project) {
        // The project goes into the cart first, so the shopping cart that follows shows it. The
        // supplier builds that screen only when the editor moves forward.
        UtilProject.addProjectToCart(getContext(), project);
        setGoingForward(() -> new UIS_Shoppingcart<>(getController()));
    }

    @Override
    protected ArticleCategory getPriceListSelectedCategory() {
        // The price list opens with the postcard category selected.
        return ArticleCategory.Postcards;
    }

    @Override
    protected void addSpecificsToConfigView(ViewConfiguration viewConfiguration) {
        viewConfiguration.setProductName(getContext().getString(R.string.postcard));
    }
}
