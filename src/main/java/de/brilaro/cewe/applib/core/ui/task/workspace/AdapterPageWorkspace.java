package de.brilaro.cewe.applib.core.ui.task.workspace;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.applib.core.sources.SourceCWCloud;
import de.brilaro.cewe.applib.core.utils.AuthContextProvider;
import de.brilaro.cewe.cmp2.projects.CMPProject;
import de.brilaro.cewe.project.DTRemoteProjectId;
import de.brilaro.projectmanager.meta.DTProjectStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.LoggerFactory;

import std.Optional;
import std.Result;
import std.concurrent.AsyncErr;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.ds.DSQuery;

/**
 * The projects of the workspace page: those on this device, newest first, then those only in the
 * cloud (while a cloud source is there). Each is shown as its tile ({@link ViewProjectLocal},
 * {@link ViewProjectRemote}).
 */
public class AdapterPageWorkspace extends BaseAdapter {

    /**
     * Remembers whether the user agreed to move projects over a mobile connection, so that the
     * screen asks only once.
     */
    public interface MobileWarningInfoProvider {
        boolean isMobileTransferAccepted();

        void setMobileTransferAccepted();
    }

    private static final int TYPE_LOCAL = 0;
    private static final int TYPE_REMOTE = 1;

    private final Context mContext;
    private final ServiceProjects mServiceProjects;
    private List<DTO> mProjects = new ArrayList<>();

    public AdapterPageWorkspace(Context context, ServiceProjects serviceProjects) {
        mContext = context;
        mServiceProjects = serviceProjects;
    }

    /**
     * Reads the projects of the workspace; blocks, so it is called in the background. A cloud
     * that can't be reached leaves out the cloud projects only.
     */
    public Result<List<DTO>, DSErr> loadProjects() {
        final Result<DataSource, DSErr> index = mServiceProjects.getWorkspace().getIndex();
        if (index.hasErr()) {
            return index.castErr();
        }
        final Result<List<DTO>, DSErr> local = DS.list(index.get(), DSQuery.Query.create(
                DSQuery.ProjectionBuilder.all(),
                DSQuery.FilterBuilder.declare().where(DTProjectStatus.class).is(DTProjectStatus.ProjectStatus.Normal).finish(),
                DSQuery.SortingBuilder.declare().sortBy(DTLastMod.class, DSQuery.SortingDirection.Descending).finish()));
        if (local.hasErr()) {
            return local;
        }
        final List<DTO> projects = new ArrayList<>(local.get());

        final Optional<ISourceManager.ISource> cloud = SM.get().getSourceBySourceId(SourceCWCloud.ID);
        if (cloud.isPresent()) {
            // a login to the cloud kept from an earlier run is taken up again first
            ((SourceCWCloud) cloud.get()).isOnline(new AuthContextProvider(mContext), true).await();
            final Set<String> downloaded = new HashSet<>();
            for (DTO dto : projects) {
                final String remoteId = dto.get(DTRemoteProjectId.class, "");
                if (!remoteId.isEmpty()) {
                    downloaded.add(remoteId);
                }
            }
            final Result<List<CMPProject>, AsyncErr> remote = mServiceProjects.listRemoteProjects().await();
            if (remote.isOk()) {
                for (CMPProject project : remote.get()) {
                    if (!downloaded.contains(project.getId())) {
                        projects.add(ViewProjectRemote.toProjectDTO(project));
                    }
                }
            } else {
                LoggerFactory.getLogger(AdapterPageWorkspace.class).warn("the cloud projects are left out: {}", remote.getErr());
            }
        }
        return Result.ok(projects);
    }

    /**
     * Shows these projects; called on the main thread.
     */
    public void setProjects(List<DTO> projects) {
        mProjects = new ArrayList<>(projects);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mProjects.size();
    }

    @Override
    public DTO getItem(int position) {
        return mProjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return ViewProjectDetails.isOnlineProject(getItem(position)) ? TYPE_REMOTE : TYPE_LOCAL;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewProject view = (ViewProject) convertView;
        if (view == null) {
            view = getItemViewType(position) == TYPE_REMOTE
                    ? new ViewProjectRemote(mContext, mServiceProjects)
                    : new ViewProjectLocal(mContext, mServiceProjects);
        }
        view.setProject(getItem(position));
        return view;
    }
}
