/*
 * Rolls a local project back to a stored snapshot. process opens the project's data source and
 * runs a reverse commit to the snapshot inside a transaction. It then forces the VFS cache entry
 * for the project to revalidate, so stale cached data is dropped. toJson persists the job id, the
 * project id and the snapshot fields, and parse rebuilds the job from them.
 */
package de.brilaro.cewe.applib.core.service.projects;

import de.brilaro.core.json.JSONObject;
import de.brilaro.core.log.Log;

import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Snapshot;
import std.datasource.abstractions.ds.DSTransactionReverseCommit;
import std.datasource.implementations.DataSourceCache;

public class ProjectJobRestore extends ProjectJob {

	/**
	 * Target state of the rollback; for restored jobs it is rebuilt from the stored snapshot
	 * fields.
	 */
	private final Snapshot mSnapshot;

	ProjectJobRestore(ServiceProjects services, String localId, Snapshot snapshot) {
		super(services, localId);
		mSnapshot = snapshot;
	}

	private ProjectJobRestore(ServiceProjects services, String id, String localId, Snapshot snapshot) {
		super(services, id, localId);
		mSnapshot = snapshot;
	}

	static Optional<ProjectJobRestore> parse(ServiceProjects services, JSONObject object) {
		if (object.optString("type", "").equals(QueueJobKind.RESTORE.name())) {
			// The snapshot kind is always set to Tag here; the "snapshotKind" value that toJson
			// writes is not read.
			Snapshot snapshot = Snapshot.create(
					object.getString("snapshotId"),
					object.getString("snapshotName"),
					object.getString("snapshotMSG"),
					object.getLong("snapshotTS"),
					Snapshot.SnapshotKind.Tag
			);
			return Optional.some(new ProjectJobRestore(services, object.getString("id"), object.getString("localId"), snapshot));
		}
		return Optional.none();
	}

	@Override
	public void process() throws ProcessingException {
		waitOrCancel();
		Result<DataSource, DSErr> mCWSources = getWorkspace().loadProjectDataSource(getProjectId());
		if (mCWSources.hasErr()) {
			throw new ProcessingException(mCWSources.getErr().asException());
		}

		// The reverse commit runs through the transaction's DSTransactionReverseCommit
		// abstraction, and any error the transaction returns fails the job.
		Result<?, ? extends DSErr> result = DS.executeTransaction(mCWSources.get(), DataSource.IsolationLevel.Default, txn -> txn.getAbstraction(DSTransactionReverseCommit.class).ifOk(v -> v.reverseCommit(mSnapshot)));
		if (result.hasErr()) {
			throw new ProcessingException("failed to restore snapshot", result.getErr().asException());
		}

		// The cache key is "data" joined directly to the project id, e.g. id "p1" gives "datap1".
		// A failure is only logged, and the restore already committed stays in place.
		Result<None, DSErr> noneDSErrResult = DataSourceCache.forceRevalidate(VFS.getCache(), "data" + getProjectId());
		noneDSErrResult.logErr();
		if (noneDSErrResult.hasErr()) {
			Log.e(ProjectJobRestore.class, "Error while updating cache");
		}
	}

	@Override
	public QueueJobKind getKind() {
		return QueueJobKind.RESTORE;
	}

	@Override
	JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put("type", getKind().name());
		json.put("localId", getProjectId());
		json.put("snapshotKind", mSnapshot.getKind());
		json.put("snapshotId", mSnapshot.getId());
		json.put("snapshotMSG", mSnapshot.getMessage());
		json.put("snapshotName", mSnapshot.getName());
		json.put("snapshotTS", mSnapshot.getTimestamp());
		json.put("id", getJobId());
		return json;
	}
}
