/*
 * A calendar editor screen built on UIS_Editor. Its overrides supply a page navigation with fixed
 * pages, a tool bar with one photo picker, and an engine controller that edits through a
 * PhotoAreaEditEngine. They also give every page 16 dip of padding on each side and choose the
 * Calendar price category. When the project check succeeds, the project goes into the cart and the
 * screen moves on to the shopping cart. UIS_Editor decides when these hooks are called.
 */
package de.brilaro.cewe.applib.calendar.ui.task.editor;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dnd.DnDContext;
import de.brilaro.android.core.ui.dnd.DnDViewLayer;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.calendar.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.configuration.ViewConfiguration;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.CWPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.AbsBarController;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectEditEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.calendar.ProjectDocumentCalendar;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.wdyppm.v1.GroupId;

import java.util.List;

/**
 * Editor screen for a calendar project: its pages (the cover, if it has one, then the months) one
 * at a time, with the page strip to go between them; each page takes a photo from the user's
 * sources.
 */
public class UIS_EditorCalendar<Activity extends WDYActivity>
        extends UIS_Editor<UIController<?>, Activity, ProjectDocumentCalendar, CWPrjEngineCtrl<ProjectDocumentCalendar>> {

    /**
     * Used for a project that is new or opened, with isNew and the transition views passed on to
     * the base class.
     */
    public UIS_EditorCalendar(UIController c, String title, CWProject project, boolean isNew, View... transitionViews)
            throws SwitchingException {
        super(c, title, project, isNew, transitionViews);
    }

    /**
     * Rebuilds the screen from a saved Bundle state.
     */
    public UIS_EditorCalendar(UIController<?> c, Bundle state) throws SwitchingException, InterruptedException {
        super(c, state);
    }

    @Override
    protected IProjectNavigation getPrjNavigation() {
        // The pages keep their order and number: none can be moved or removed.
        return new IProjectNavigation() {
            @Override
            public int getGroupCount() {
                // Counts every group of the project data, including the cover when there is one.
                return getProjectData().getGroups().size();
            }

            @Override
            public GroupId getCurrentGrpId() {
                // Null until the engine controller exists; getGroupIdsOrdered behaves the same
                // way.
                return getPrjEngineCtrl() == null ? null : getPrjEngineCtrl().getCurrentPrjGrpId();
            }

            @Override
            public GroupId getGroupIdCover() {
                // GroupId.Cover is returned whether or not the project has such a group.
                return GroupId.Cover;
            }

            @Override
            public List<GroupId> getGroupIdsOrdered() {
                return getPrjEngineCtrl() == null ? null : getPrjEngineCtrl().getGroupIdsOrdered();
            }

            @Override
            public boolean isGroupRemovable(GroupId groupId) {
                // False for every group id, and isGroupMovable below is false for every one as
                // well.
                return false;
            }

            @Override
            public boolean isGroupMovable(GroupId groupId) {
                return false;
            }

            @Override
            public GroupState getGroupState(GroupId groupId) {
                // The state is derived from the group's user areas by the base class helper.
                return getGroupStateForUserAreas(groupId);
            }

            @Override
            public String getFormattedPageNumber(int page) {
                // No formatted label is given for any page number.
                return null;
            }
        };
    }

    @Override
    protected AbsBarController createBarController(String projectId,
            UIS_Editor<UIController<?>, Activity, ProjectDocumentCalendar, CWPrjEngineCtrl<ProjectDocumentCalendar>> editor,
            DnDViewLayer dndLayer, ViewBarTools barTools, DnDContext dndContext) {
        return new AbsBarController(this, dndLayer, barTools, dndContext, getProjectData().getEditorSettings()) {
            /**
             * A page's photo is its only user content: only the photos tool.
             */
            @Override
            protected void setupBars(Context context) {
                // The tool goes in at index 0 with the choose_photos caption.
                mViewBarTools.addTool(TT_FilePicker.class, 0, context.getString(R.string.choose_photos));
            }
        };
    }

    @Override
    protected CWPrjEngineCtrl<ProjectDocumentCalendar> createPrjEngineCtrl(UIController<?> c) {
        return new CWPrjEngineCtrl<ProjectDocumentCalendar>(c, getImageController(), getProject()) {
            // One edit engine is created for each controller and returned on every call, so all
            // callers share it.
            private final IProjectEditEngine mEngineEdit = new PhotoAreaEditEngine();

            @Override
            public IProjectEditEngine getEngineEdit() {
                return mEngineEdit;
            }
        };
    }

    @Override
    protected void onCheckSuccess(CWProject<ProjectDocumentCalendar> project) {
        // The project is added to the cart first; the next screen is then passed as a supplier,
        // not as a ready instance.
        UtilProject.addProjectToCart(getContext(), project);
        setGoingForward(() -> new UIS_Shoppingcart<>(getController()));
    }

    @Override
    protected ArticleCategory getPriceListSelectedCategory() {
        // The price list opens with the Calendar category selected.
        return ArticleCategory.Calendar;
    }

    @Override
    protected void addSpecificsToConfigView(ViewConfiguration viewConfiguration) {
        // the format and start were chosen in the assistant; nothing to add
    }

    @Override
    protected float getPaddingLeft(GroupId groupId) {
        // Converted from 16 dip to pixels on each call; the other three sides call this method, so
        // changing it changes every margin.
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
}
