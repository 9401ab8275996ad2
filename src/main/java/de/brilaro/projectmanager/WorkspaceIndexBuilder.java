package de.brilaro.projectmanager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DTOBuilder;
import std.datasource.DataSourceTransaction;

/**
 * Declares an index over the projects of a workspace: its id and the scrapers that read the
 * fields of a project's index entry from the project data. Every entry also gets the id, folder,
 * last change, name, status, type, version and health of the project.
 */
public final class WorkspaceIndexBuilder {

    /**
     * Reads fields of a project into its index entry. A failing scraper leaves its fields out.
     */
    public interface Scraper {
        Result<None, DSErr> scrape(DataSourceTransaction project, DTOBuilder entry);
    }

    /**
     * The declared index.
     */
    public static final class WorkspaceIndexDefinition {
        private final String mId;
        private final List<Scraper> mScrapers;

        private WorkspaceIndexDefinition(String id, List<Scraper> scrapers) {
            mId = id;
            mScrapers = Collections.unmodifiableList(new ArrayList<>(scrapers));
        }

        /**
         * The id of the index, also the data source id of its entries.
         */
        public String getId() {
            return mId;
        }

        public List<Scraper> getScrapers() {
            return mScrapers;
        }
    }

    private final String mId;
    private final List<Scraper> mScrapers = new ArrayList<>();

    private WorkspaceIndexBuilder(String id) {
        mId = id;
    }

    public static WorkspaceIndexBuilder declare(String id) {
        return new WorkspaceIndexBuilder(id);
    }

    public WorkspaceIndexBuilder add(Scraper scraper) {
        mScrapers.add(scraper);
        return this;
    }

    public WorkspaceIndexDefinition create() {
        return new WorkspaceIndexDefinition(mId, mScrapers);
    }
}
