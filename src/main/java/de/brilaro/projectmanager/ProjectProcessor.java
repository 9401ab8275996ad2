package de.brilaro.projectmanager;

import de.brilaro.core.json.JSONObject;

import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;

/**
 * A job run on the data of a project inside one transaction, e.g. a migration.
 */
public interface ProjectProcessor<T> {
    Result<T, DSErr> apply(DataSourceTransaction tx);

    /**
     * What the processor does, for logs.
     */
    JSONObject describe();
}
