package de.brilaro.cewe.applib.core.ui.task.workspace;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.project.PhotoworldProjectType;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.projectmanager.meta.DTProjectStatus;
import de.brilaro.projectmanager.meta.DTProjectType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.TaskWithProgress;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.ds.DSQuery;

/**
 * The projects of the workspace that pass the chosen filters, as entries of the project index
 * (see {@link CWWorkspace#getIndexAsync()}), in the given order. {@link #preloadAsync()} reads
 * them; until then the list is empty.
 */
public class ProjectListDataProviderForWorkspace {

    /**
     * What a project must be to be listed. Filters of different kinds must all hold; of several
     * product types, one is enough.
     */
    public enum FilterState {
        /**
         * The projects the user keeps in the project list (status Normal); hidden ones, e.g. those
         * an assistant is still making, are left out.
         */
        Lesezeichen(null),
        /**
         * Postcards.
         */
        APP_Type_Postcard(PhotoworldProjectType.POSTCARD),
        /**
         * Photo books.
         */
        APP_Type_Book(PhotoworldProjectType.PHOTOBOOK),
        /**
         * Only on a tablet: the device type is no field of a project, so on a phone no project
         * passes.
         */
        DevicetypeTablet(null);

        private final PhotoworldProjectType mProjectType;

        FilterState(PhotoworldProjectType projectType) {
            mProjectType = projectType;
        }

        /**
         * @return the product type the filter asks for, null for the filters of other kinds
         */
        public PhotoworldProjectType getProjectType() {
            return mProjectType;
        }
    }

    private final CWWorkspace mWorkspace;
    private final String mProjectOrigin;
    private final List<FilterState> mFilters;
    private final DSQuery.Sorting mSorting;
    private volatile List<DTO> mProjects = Collections.emptyList();

    /**
     * @param projectOrigin the app whose projects are listed (see ProjectSpecifics.getProjectOrigin);
     *                      the workspace holds only this app's projects
     * @param filters       what the projects must be; empty lists every project
     * @param sorting       the order of the projects; null: the newest first
     */
    public ProjectListDataProviderForWorkspace(CWWorkspace workspace, String projectOrigin, List<FilterState> filters, DSQuery.Sorting sorting) {
        mWorkspace = workspace;
        mProjectOrigin = projectOrigin;
        mFilters = new ArrayList<>(filters);
        mSorting = sorting != null ? sorting
                : DSQuery.SortingBuilder.declare().sortBy(DTLastMod.class, DSQuery.SortingDirection.Descending).finish();
    }

    public CWWorkspace getWorkspace() {
        return mWorkspace;
    }

    /**
     * Reads the project index in the background (building it first if needed, which publishes its
     * progress from 0 to 1) and keeps the projects that pass the filters.
     *
     * @return the task giving the listed projects
     */
    public TaskWithProgress<List<DTO>, Float> preloadAsync() {
        return TaskWithProgress.create(Exec.inBackground(), Float.class, context -> {
            final TaskWithProgress<DataSource, Float> indexTask = mWorkspace.getIndexAsync();
            indexTask.withProgress(Exec.blocking(), (task, progress) -> context.publishProgress(progress));
            final Result<DataSource, AsyncErr> index = indexTask.await();
            if (index.hasErr()) {
                return index.castErr();
            }
            final Result<List<DTO>, DSErr> listed = DS.list(index.get(), DSQuery.Query.create(
                    DSQuery.ProjectionBuilder.all(), createIndexFilter(), mSorting));
            if (listed.hasErr()) {
                return listed;
            }
            final List<DTO> projects = new ArrayList<>();
            for (DTO dto : listed.get()) {
                if (matches(dto)) {
                    projects.add(dto);
                }
            }
            mProjects = Collections.unmodifiableList(projects);
            LoggerFactory.getLogger(ProjectListDataProviderForWorkspace.class)
                    .debug("{} of {} projects of {} pass {}", projects.size(), listed.get().size(), mProjectOrigin, mFilters);
            return Result.ok(mProjects);
        });
    }

    /**
     * The conditions the index checks itself.
     */
    private DSQuery.Filter createIndexFilter() {
        final DSQuery.FilterBuilder filter = DSQuery.FilterBuilder.declare();
        if (mFilters.contains(FilterState.Lesezeichen)) {
            filter.where(DTProjectStatus.class).is(DTProjectStatus.ProjectStatus.Normal);
        }
        return filter.finish();
    }

    private boolean matches(DTO dto) {
        if (mFilters.contains(FilterState.DevicetypeTablet) && !UIProperties.IsScreenTablet()) {
            return false;
        }
        boolean typeAsked = false;
        final String type = dto.get(DTProjectType.class, "");
        for (FilterState f : mFilters) {
            if (f.getProjectType() != null) {
                if (f.getProjectType().getId().equals(type)) {
                    return true;
                }
                typeAsked = true;
            }
        }
        return !typeAsked;
    }

    /**
     * @return the projects the last {@link #preloadAsync()} listed
     */
    public List<DTO> getProjects() {
        return mProjects;
    }

    @Override
    public String toString() {
        return "ProjectListDataProviderForWorkspace{" + mProjectOrigin + " " + mFilters + ", " + mProjects.size() + " projects}";
    }
}
