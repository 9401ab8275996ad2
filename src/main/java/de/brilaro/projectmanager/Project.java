package de.brilaro.projectmanager;

import std.Destroyable;
import std.Lang;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSource;

/**
 * An opened project: its data (versioned) and a scratch data source for temporary files. It must
 * be destroyed, which closes its data.
 */
public class Project implements Destroyable {
    private final String mId;
    private final DataSource mData;
    private final DataSource mTmp;
    private boolean mDestroyed;

    protected Project(String id, DataSource data, DataSource tmp) {
        mId = id;
        mData = data;
        mTmp = tmp;
    }

    public static Project create(String id, DataSource data, DataSource tmp) {
        return new Project(id, data, tmp);
    }

    public String getId() {
        return mId;
    }

    public DataSource getData() {
        return mData;
    }

    public DataSource getTmp() {
        return mTmp;
    }

    /**
     * Runs the processor on the project data in one transaction of Best isolation, so its changes
     * become one commit, or none if it fails.
     */
    public <T> Result<T, DSErr> run(ProjectProcessor<T> processor) {
        return mData.execute(DataSource.IsolationLevel.Best, processor::apply);
    }

    @Override
    public synchronized void destroy() {
        if (!mDestroyed) {
            mDestroyed = true;
            Lang.destroy(mData);
        }
    }

    public synchronized boolean isDestroyed() {
        return mDestroyed;
    }

    @Override
    public String toString() {
        return "Project{" + mId + "}";
    }
}
