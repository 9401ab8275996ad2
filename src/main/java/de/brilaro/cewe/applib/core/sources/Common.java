package de.brilaro.cewe.applib.core.sources;

import android.content.Context;

import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.cewe.applib.core.utils.AuthContextProvider;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.wdyppm.v1.ProjectResourceAccess;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import std.None;
import std.Optional;
import std.Result;
import std.concurrent.AsyncErr;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Id;

/**
 * What the project services need of the photo sources: which online sources a project's photos
 * come from, and logging in to them.
 */
public final class Common {

    private Common() {
    }

    /**
     * @return the ids of the data sources of the project's photos and pictures whose source is an
     *         online one (which needs a login before they can be read)
     */
    @SuppressWarnings("rawtypes")
    public static Result<Set<String>, DSErr> scanProjectForOnlineSources(CWWorkspace workspace, String projectId) {
        final Result<CWProject, DSErr> project = workspace.load(projectId);
        if (project.hasErr()) {
            return Result.err(project.getErr());
        }
        final Set<String> online = new LinkedHashSet<>();
        final Object model = project.get().getModel().asNullable();
        if (model instanceof ProjectResourceAccess) {
            for (ProjectResourceAccess.ResourceHolder holder : ((ProjectResourceAccess) model).getResources()) {
                final Id id = holder.getId();
                if (id == null || online.contains(id.getDataSourceId())) {
                    continue;
                }
                final Optional<ISourceManager.ISource> source = SM.get().guessSourceByDataSourceId(id.getDataSourceId());
                if (source.isPresent() && source.get().isOnlineSource()) {
                    online.add(id.getDataSourceId());
                }
            }
        }
        return Result.ok(online);
    }

    /**
     * Logs in to the sources of the data sources, one after another, asking the user where a
     * source needs it. Data sources that no source of the app offers are left out.
     *
     * @return the first failed login's error, else none
     */
    public static Result<None, DSErr> bringSourcesOnline(Context context, List<String> dataSourceIds) {
        final AuthContextProvider provider = new AuthContextProvider(context);
        for (String dataSourceId : dataSourceIds) {
            final Optional<ISourceManager.ISource> source = SM.get().guessSourceByDataSourceId(dataSourceId);
            if (!source.isPresent()) {
                continue;
            }
            final Result<Void, AsyncErr> login = source.get().login(provider).await();
            if (login.hasErr()) {
                return Result.err(new DSErr(DSErr.DSErrType.AuthenticationDenied,
                        "cannot log in to " + source.get().getId() + ": " + login.getErr()));
            }
        }
        return Result.none();
    }
}
