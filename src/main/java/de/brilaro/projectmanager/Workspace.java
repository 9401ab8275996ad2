package de.brilaro.projectmanager;

import java.io.File;
import java.io.IOException;

import std.concurrent.Progress;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.Result;

/**
 * The folder of all projects, with indices over them.
 */
public interface Workspace {

    /**
     * Data sources listing the projects with what index definitions scrape of them.
     */
    interface Indices {
        /**
         * The index of the definition, built or refreshed on first use and then kept.
         */
        Result<DataSource, DSErr> get(WorkspaceIndexBuilder.WorkspaceIndexDefinition definition, Progress<Float> progress);

        Result<DataSource, DSErr> get(WorkspaceIndexBuilder.WorkspaceIndexDefinition definition);

        void clear(CacheLevel level);
    }

    /**
     * Opens the workspace in the folder base, creating its folders if needed.
     */
    static Workspace open(File base) throws IOException {
        return new ImplWizWorkspace(base);
    }

    Projects getProjects();

    /**
     * The folder holding one folder per project, named by the project id.
     */
    File getDirProjects();

    Indices getIndices();
}
