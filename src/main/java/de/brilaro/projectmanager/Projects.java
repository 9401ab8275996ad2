package de.brilaro.projectmanager;

import java.util.List;

import std.None;
import std.Result;
import std.datasource.DSErr;

/**
 * The projects of a workspace, by id.
 */
public interface Projects {
    void setTradeOff(TradeOff tradeOff);

    Result<Boolean, DSErr> has(String pid);

    Result<ProjectStats, DSErr> getStats(String pid);

    /**
     * Opens the project, fails if its version is below minVersion, and applies the migrations it
     * has not had yet.
     */
    Result<Project, DSErr> get(String pid, List<Migration> migrations, long minVersion);

    Result<Project, DSErr> get(String pid);

    /**
     * @param pooled false: opened with as little memory as possible
     */
    Result<Project, DSErr> get(String pid, boolean pooled);

    /**
     * A new empty project.
     */
    Result<Project, DSErr> create();

    /**
     * A new project holding a copy of the data of other.
     */
    Result<Project, DSErr> create(Project other);

    Result<None, DSErr> remove(String pid);

    /**
     * Removes all projects.
     */
    Result<None, DSErr> clear();

    /**
     * Updates the entries of the project in all indices.
     */
    Result<None, DSErr> updateIndex(String pid);
}
