/*
 * Editor screen for an advent calendar project built on the generic UIS_Editor. Both constructors
 * wrap the project data in an AdventCalendarEditor model, and createPrjEngineCtrl passes that
 * model on to the engine controller. Navigation exposes a single Cover group that cannot be moved
 * or removed. A successful check adds the project to the cart and moves on to the shopping cart.
 * onMeasure picks the project orientation from the available size, and release also destroys any
 * configuration view handed in by the base editor.
 */
package de.brilaro.cewe.applib.calendar.ui.task.editor;

import android.os.Bundle;
import android.view.View;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dnd.DnDContext;
import de.brilaro.android.core.ui.dnd.DnDViewLayer;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.adventcalendar.AdventCalendarEditor;
import de.brilaro.cewe.adventcalendar.ProjectDocumentAdventCalendar;
import de.brilaro.cewe.applib.calendar.ui.task.editor.cwprjenginectrl.PrjEngineCtrlAdventCalendar;
import de.brilaro.cewe.applib.calendar.ui.task.editor.dndbars.BarControllerAdventCalendar;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.configuration.ViewConfiguration;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.AbsBarController;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;

import java.util.List;

public class UIS_EditorAdventCalendar<Activity extends WDYActivity> extends UIS_Editor<UIController<?>, Activity, ProjectDocumentAdventCalendar, PrjEngineCtrlAdventCalendar> {
    /**
     * Kept from addSpecificsToConfigView so release can destroy it; stays null if that hook never
     * ran.
     */
    private de.brilaro.cewe.applib.core.ui.task.editor.configuration.ViewConfiguration viewConfiguration;
    private BarControllerAdventCalendar mBarController;
    private AdventCalendarEditor        mModelEditor;

    public UIS_EditorAdventCalendar(UIController controller, String idArticle, CWProject project,
                                    boolean configureProduct, View... viewStartAnimation) throws SwitchingException {
        super(controller, idArticle, project, configureProduct, viewStartAnimation);
        // Model editor over the project data, built with the resource module's factory; the
        // restore constructor builds it the same way.
        mModelEditor = AdventCalendarEditor.edit(
                controller.getCEWE().getModule(CWMResources.class).getFactory(),
                getProjectData());
    }

    public UIS_EditorAdventCalendar(UIController<?> controller, Bundle state) throws SwitchingException, InterruptedException {
        super(controller, state);
        mModelEditor = AdventCalendarEditor.edit(
                controller.getCEWE().getModule(CWMResources.class).getFactory(),
                getProjectData());
    }

    @Override
    protected UIS_Editor.IProjectNavigation getPrjNavigation() {
        // The project is presented as one group, the cover, with fixed layout and no per-page
        // numbering.
        return new UIS_Editor.IProjectNavigation() {
            @Override
            public int getGroupCount() {
                return 1;
            }

            @Override
            public GroupId getCurrentGrpId() {
                return GroupId.Cover;
            }

            @Override
            public String getFormattedPageNumber(int position) {
                return null;
            }

            @Override
            public UIS_Editor.IProjectNavigation.GroupState getGroupState(GroupId groupId) {
                // Group state is taken from the base editor's user-area based evaluation.
                return getGroupStateForUserAreas(groupId);
            }

            @Override
            public boolean isGroupMovable(GroupId groupId) {
                return false;
            }

            @Override
            public boolean isGroupRemovable(GroupId groupId) {
                return false;
            }

            @Override
            public GroupId getGroupIdCover() {
                return GroupId.Cover;
            }

            @Override
            public List<GroupId> getGroupIdsOrdered() {
                // Returns null until the engine controller exists, so callers must handle a
                // missing list.
                if (getPrjEngineCtrl() == null)
                    return null;
                return getPrjEngineCtrl().getGroupIdsOrdered();
            }

        };
    }

    @Override
    protected AbsBarController createBarController(String favorite, UIS_Editor<UIController<?>, Activity, ProjectDocumentAdventCalendar, PrjEngineCtrlAdventCalendar> uis_editor, DnDViewLayer mViewDNDLayer, ViewBarTools mBarTools, DnDContext dndContext) {
        // The bar controller is stored as well as returned and is built with the project's editor
        // settings.
        return mBarController = new BarControllerAdventCalendar(this, mViewDNDLayer, mBarTools, dndContext, getProjectData().getEditorSettings());
    }

    @Override
    protected PrjEngineCtrlAdventCalendar createPrjEngineCtrl(UIController controller) {
        return new PrjEngineCtrlAdventCalendar(controller, getImageController(), getProject(), mModelEditor);
    }

    @Override
    protected ArticleCategory getPriceListSelectedCategory() {
        return ArticleCategory.AdventCalendar;
    }

    @Override
    protected void onClickActionbarConfigProduct() {
        mDialogConfig = null;
        super.onClickActionbarConfigProduct();
    }

    @Override
    protected boolean showActionbarConfigProduct() {
        return true;
    }

    @Override
    protected void addSpecificsToConfigView(ViewConfiguration view) {
        this.viewConfiguration = view;
    }

    @Override
    protected void onCheckSuccess(CWProject<ProjectDocumentAdventCalendar> project) {
        UtilProject.addProjectToCart(getContext(), project);
        // The project is added to the cart before the forward transition to the shopping cart is
        // registered.
        setGoingForward(() -> new UIS_Shoppingcart<>(getController()));
    }

    @Override
    protected float getPaddingLeft(GroupId groupId) {
        // 16 dp on every side: top, right and bottom all return this value, so changing it here
        // changes all four.
        return UIProperties.dipToPix(16);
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

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes of the measure specs are used: taller than wide selects ROT_PLUS_90,
        // while a square or wider area keeps DEFAULT, so 1080 by 1920 rotates and 1920 by 1080
        // does not.
        int h = View.MeasureSpec.getSize(heightMeasureSpec);
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        if (getPrjEngineCtrl() != null)
            getPrjEngineCtrl().setProjectOrientation(h > w ? UtilWDYPPM.Orientation.ROT_PLUS_90 : UtilWDYPPM.Orientation.DEFAULT);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void release() {
        // The base editor is released first; the configuration view is only destroyed if one was
        // handed in.
        super.release();
        if (viewConfiguration != null)
            viewConfiguration.destroy();
    }
}
