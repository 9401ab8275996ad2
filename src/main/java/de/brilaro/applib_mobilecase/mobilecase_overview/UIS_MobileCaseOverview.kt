/*
 * An overview screen for an existing case project, driven by a UIController. An instance comes
 * from one of the companion factories with its args attached by withArgs, or from a saved Bundle
 * via the secondary constructor. onCreate keeps the args, shows them in ViewMobileCaseOverview and
 * sets up the action bar. It then starts a forked block that stores the translated description in
 * the project document, auto-saves it and saves a case preview. When the screen is left,
 * releasePriorStateChange writes the current project state into the previous screen's saved
 * Bundle.
 */
package de.brilaro.applib_mobilecase.mobilecase_overview

import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem

import de.brilaro.android.core.ui.lifecycle.StandardActionbarConfigurator
import de.brilaro.android.core.ui.lifecycle.SwitchingException
import de.brilaro.applib_mobilecase.R
import de.brilaro.applib_mobilecase.model.saveCasePreview
import de.brilaro.applib_mobilecase.model.state.CaseStateProject
import de.brilaro.applib_mobilecase.model.state.CaseStateProjectExisting
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.ui.UIController
import de.brilaro.cewe.applib.core.ui.task.AbsParcelableArgsUIS
import de.brilaro.cewe.applib.core.ui.task.putParcelableArgs
import de.brilaro.cewe.applib.core.ui.task.withArgs
import de.brilaro.cewe.cases.ProjectDocumentCase
import de.brilaro.cewe.project.CWProject
import de.brilaro.core.concurrent.Forked

class UIS_MobileCaseOverview @Throws(SwitchingException::class) constructor(controller: UIController<*>): AbsParcelableArgsUIS<CaseStateProjectExisting>(controller) {

    private lateinit var content: ViewMobileCaseOverview
    /**
     * Set from the args in onCreate. activityOnResume and releasePriorStateChange both read it.
     */
    private lateinit var projectState: CaseStateProjectExisting

    /**
     * The overview again from the back stack (e.g. back from the cart), with the project state it saved.
     */
    @Throws(SwitchingException::class)
    constructor(controller: UIController<*>, state: Bundle) : this(controller) {
        onRestoreInstanceState(state)
    }

    override fun onCreate(args: CaseStateProjectExisting) {
        projectState = args

        content = ViewMobileCaseOverview(context)
        addView(content)

        // clear() starts the configuration from scratch and apply() commits it. The up item calls
        // dispatchBackButtonClick.
        actionbarConfigurator.clear().setHierarchyUpAction(object : StandardActionbarConfigurator.OnMenuItemClicked{
            override fun onMenuItemClicked(item: MenuItem?) {
                dispatchBackButtonClick()
            }
        }).setTitle(R.string.mc_overview_title).apply()

        // The view gets the model right away, before the forked save below.
        content.setModel(args)

        // The project model is cast to ProjectDocumentCase, so a different document type throws
        // here. The description is set before asyncSave so that the auto save contains it, and the
        // preview is saved afterwards.
        Forked.forkRunIgnoreInterrupt{
            val cwProject = args.getCWProject(context)
            val document = cwProject.model.get() as ProjectDocumentCase
            document.translatedDescription = args.getDescription(context)
            cwProject.asyncSave(CWProject.SafeKind.Auto)
            saveCasePreview(cwProject, context)
        }

    }

    override fun activityOnResume() {
        super.activityOnResume()
        // Reapplies the kept state on every resume, so the view is refreshed from projectState.
        content.setModel(projectState)
    }

    override fun releasePriorStateChange(run: Runnable?): Boolean {
        // Hand the current project state back to the previous screen, if it holds a project state too
        var savedInstance: Bundle? = controller.uiViewGroup.lastInstanceFromHistory
        var args = savedInstance?.getParcelable<Parcelable>("args")
        // The state is handed back only when the previous screen's "args" is a CaseStateProject.
        // With no history or other args, nothing is written.
        if(args !is CaseStateProject) {
            savedInstance = null
        }
        if(savedInstance != null) {
            savedInstance.putParcelableArgs(projectState)
        }

        // Returns false on every path, whether or not the Bundle was updated.
        return false
    }

    companion object {
        @JvmStatic
        @Throws(SwitchingException::class)
        fun createWithCWProject(controller: UIController<*>, project: CWProject<*>): UIS_MobileCaseOverview {
            // Registers the project as the working project before building the state, which keeps
            // only the project id.
            AbsApplicationCewe.setWorkingProject(controller.context, project)
            val model = CaseStateProjectExisting(project.id)
            return UIS_MobileCaseOverview(controller).withArgs(model)
        }

        @JvmStatic
        @Throws(SwitchingException::class)
        fun createWithProjectState(controller: UIController<*>, projectState: CaseStateProjectExisting): UIS_MobileCaseOverview {
            // Uses the given state as is and does not set a working project.
            return UIS_MobileCaseOverview(controller).withArgs(projectState)
        }
    }
}
