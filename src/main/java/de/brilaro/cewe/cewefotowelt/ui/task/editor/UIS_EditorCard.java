/*
 * Provides the card editor screen on top of the shared UIS_Editor. It supplies an engine
 * controller that edits through a PhotoAreaEditEngine, and a fixed page navigation whose groups
 * come from that controller. It also adds a bar controller with no extra behaviour, plus
 * card-specific pricing and configuration. When the project check succeeds, the project goes into
 * the cart and the next screen becomes the shopping cart. The configuration view passed to
 * addSpecificsToConfigView is kept so that release can destroy it.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.editor;

import android.os.Bundle;
import android.view.View;

import de.brilaro.android.core.ui.dnd.DnDContext;
import de.brilaro.android.core.ui.dnd.DnDViewLayer;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.configuration.ViewConfiguration;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.CWPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.AbsBarController;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectEditEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.card.ProjectDocumentCard;
import de.brilaro.cewe.cewefotowelt.ActivityCeweFotowelt;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.wdyppm.v1.GroupId;

import java.util.List;

/**
 * The editor of a greeting card: its pages (front, the inside of a folded card, back) one at a
 * time, with the photo, layout, background and text tools of the editor.
 */
public class UIS_EditorCard extends UIS_Editor<UIController, ActivityCeweFotowelt, ProjectDocumentCard, UIS_EditorCard.PrjEngineCtrlCard> {

    /**
     * Set only in addSpecificsToConfigView, so it stays null if that hook never ran; release
     * checks for this.
     */
    private ViewConfiguration mViewConfiguration;

    /**
     * The engine controller of the card: it shows one page of the card and puts the photos the
     * user brings into its photo areas.
     */
    public static class PrjEngineCtrlCard extends CWPrjEngineCtrl<ProjectDocumentCard> {

        /**
         * Created with the controller, so getEngineEdit returns the same engine on every call.
         */
        private final IProjectEditEngine mEngineEdit = new PhotoAreaEditEngine();

        PrjEngineCtrlCard(UIS_EditorCard editor, UIController controller) {
            // The editor must already be able to give its image controller and project when this
            // controller is built.
            super(controller, editor.getImageController(), editor.getProject());
        }

        @Override
        public IProjectEditEngine getEngineEdit() {
            return mEngineEdit;
        }
    }

    public UIS_EditorCard(UIController controller, String name, CWProject project, boolean newProject, View... transitionViews) throws SwitchingException {
        super(controller, name, project, newProject, transitionViews);
    }

    public UIS_EditorCard(UIController controller, Bundle savedInstanceState) throws SwitchingException, InterruptedException {
        super(controller, savedInstanceState);
    }

    @Override
    protected IProjectNavigation getPrjNavigation() {
        // the pages of the card in print order; none can be moved or removed
        return new IProjectNavigation() {
            @Override
            public int getGroupCount() {
                // Ordered groups from the engine controller; a null list counts as zero groups
                // rather than failing.
                final List<GroupId> ids = getGroupIdsOrdered();
                return ids == null ? 0 : ids.size();
            }

            @Override
            public GroupId getCurrentGrpId() {
                // Without an engine controller there is no current group, so null is returned.
                return getPrjEngineCtrl() == null ? null : getPrjEngineCtrl().getCurrentPrjGrpId();
            }

            @Override
            public GroupId getGroupIdCover() {
                // The cover is always the exterior front group, whatever the ordered list holds.
                return GroupId.Exterior_Front0;
            }

            @Override
            public List<GroupId> getGroupIdsOrdered() {
                return getPrjEngineCtrl() == null ? null : getPrjEngineCtrl().getGroupIdsOrdered();
            }

            @Override
            public boolean isGroupRemovable(GroupId groupId) {
                // Card pages are fixed, so no group can be removed or moved.
                return false;
            }

            @Override
            public boolean isGroupMovable(GroupId groupId) {
                return false;
            }

            @Override
            public GroupState getGroupState(GroupId groupId) {
                // The state is derived by the base editor from the user areas of the group.
                return getGroupStateForUserAreas(groupId);
            }

            @Override
            public String getFormattedPageNumber(int page) {
                // Cards show no page numbers, so every page gets null.
                return null;
            }
        };
    }

    @Override
    protected AbsBarController createBarController(String projectId, UIS_Editor<UIController, ActivityCeweFotowelt, ProjectDocumentCard, PrjEngineCtrlCard> editor,
                                                   DnDViewLayer dndLayer, ViewBarTools barTools, DnDContext dndContext) {
        // Anonymous subclass with an empty body: the base bar controller is used as is, with the
        // project's editor settings.
        return new AbsBarController(editor, dndLayer, barTools, dndContext, getProjectData().getEditorSettings()) {
        };
    }

    @Override
    protected PrjEngineCtrlCard createPrjEngineCtrl(UIController controller) {
        return new PrjEngineCtrlCard(this, controller);
    }

    @Override
    protected void onCheckSuccess(CWProject<ProjectDocumentCard> project) {
        // The project is added to the cart before the forward step is set.
        UtilProject.addProjectToCart(getContext(), project);
        // The lambda defers building the shopping cart screen until the editor actually goes
        // forward.
        setGoingForward(() -> new UIS_Shoppingcart<>(getController()));
    }

    @Override
    protected ArticleCategory getPriceListSelectedCategory() {
        return ArticleCategory.GreetingCard;
    }

    @Override
    protected void addSpecificsToConfigView(ViewConfiguration viewConfiguration) {
        mViewConfiguration = viewConfiguration;
        // The product name shown comes from the app's string resources.
        viewConfiguration.setProductName(getContext().getString(R.string.pl_product_greetingcards));
    }

    @Override
    protected void release() {
        // The base editor is released first; the kept configuration view, if any, is destroyed
        // afterwards.
        super.release();
        if (mViewConfiguration != null) {
            mViewConfiguration.destroy();
        }
    }
}
