package de.brilaro.cewe.applib.core.ui.task.prjcheck.collector

import android.content.Context
import de.brilaro.android.sourcemanager.ErrHandlerSettings
import de.brilaro.android.sourcemanager.SM
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.AccessIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.applib.core.utils.AuthContextProvider
import de.brilaro.cewe.project.CWProjectPPM
import de.brilaro.core.lang.ProgressCallback

/**
 * Uses the foundation ProjectCheckPPMDefault but enables this to check every obtained access issue, if it can be fixed
 * by a negotiation. This has the benefit, that no errors with access rights for any dialog occur (and additionally do
 * not mislead e.g. an empty page issue, because everything is sometimes totally correct and therefore no access is
 * necessary, in a worst case this confuses the user).
 *
 * The context is necessary to have some user facing auth context provider, which follows retry any negotiation if needed.
 */
open class ProjectCheckPPMTryFixAccessIssues(val context: Context, project: CWProjectPPM<*>) : ProjectCheckPPMDefault(project) {

    @Throws(InterruptedException::class)
    override fun check(callback: ProgressCallback<Float>?): List<Issue> {
        // Only access issues whose data source can be ensured are dropped. All other issues pass
        // through unchanged.
        return super.check(callback).filter { issue ->
            val isAccessIssue = (issue is AccessIssue)
            // The && short-circuits, so negotiation runs only for access issues. Each await
            // blocks, one issue after another.
            val isAccessIssueFixed = isAccessIssue && SM.ensureDTO(AuthContextProvider(context),
                (issue as AccessIssue).dataSourceId, ErrHandlerSettings())
                .await().isOk()

            // A failed negotiation keeps the issue.
            !isAccessIssueFixed
        }
    }

}
