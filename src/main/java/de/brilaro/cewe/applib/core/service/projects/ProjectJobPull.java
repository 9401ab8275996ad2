/*
 * Brings a project stored in the CMP onto the device. process scans the workspace index for an
 * entry whose remote id equals the job's CMP id. With no match, pullNew creates a local project
 * named by the id in the remote's client meta info and pulls into it. With a match, pull runs a
 * pull followed by a push to sync the existing project. In local resource mode the project's "hr"
 * hash resources are then downloaded. One ProgressDelegator maps every phase onto a single 0–1
 * progress, so its type must be set before each phase starts.
 */
package de.brilaro.cewe.applib.core.service.projects;

import com.brilaro.wiz.MergeStrategy;
import com.brilaro.wiz.connector.datasource.WIZDataSource;
import com.brilaro.wiz.exception.LockException;
import com.brilaro.wiz.exception.PullException;
import com.brilaro.wiz.exception.PushException;

import de.brilaro.cewe.applib.core.analytics.AbsAnalyticsCewe;
import de.brilaro.cewe.applib.core.analytics.actions.ProjectAction;
import de.brilaro.cewe.applib.core.sources.DataSourceHashResources;
import de.brilaro.cewe.cmp2.compat.ISession;
import de.brilaro.cewe.cmp2.projects.CMPProject;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.project.DTRemoteProjectId;
import de.brilaro.cewe.wdyppm.v1.ProjectResourceAccess;
import de.brilaro.core.json.JSONObject;
import de.brilaro.wiz.CMPRemotePackRepository;

import io.ByteProgress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.Lang;
import std.Optional;
import std.Panic;
import std.Result;
import std.concurrent.Progress;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSQuery;

class ProjectJobPull extends ProjectJob {

	/**
	 * Shared by the repository pull, the push and the resource download; its current ProgressType
	 * decides how each raw value is scaled.
	 */
	private ProgressDelegator mProgressDelegator = new ProgressDelegator();
	/**
	 * Left null for jobs built by parse, so restored jobs send no analytics events.
	 */
	private AbsAnalyticsCewe mAnalytics;

	ProjectJobPull(ServiceProjects services, String cmpId, AbsAnalyticsCewe analytics) {
		super(services, cmpId);
		mAnalytics = analytics;
	}

	private ProjectJobPull(ServiceProjects services, String jobId, String cmpId) {
		super(services, jobId, cmpId);
	}

	/**
	 * Also restores the forceLock flag, which is false when the key is absent.
	 */
	static Optional<ProjectJobPull> parse(ServiceProjects services, JSONObject object) {
		if (object.optString("type", "").equals(QueueJobKind.PULL.name())) {
			ProjectJob job = new ProjectJobPull(services, object.getString("id"), object.getString("cmpId"));
			job.setForceLock(object.optBoolean("forceLock", false));
			return Optional.some((ProjectJobPull) job);
		}
		return Optional.none();
	}

	@Override
	public void process() throws ProcessingException {

		waitOrCancel();

		Result<DataSource, DSErr> index = getWorkspace().getIndex();
		if (index.hasErr()) {
			throw new ProcessingException("the index cannot be loaded", index.getErr().asException());
		}
		String cmpId = getProjectId();

		// find out if the project already has a remote pointer
		DTO dto = null;
		// Lists every index entry unfiltered and takes the first whose DTRemoteProjectId equals
		// the CMP id.
		Result<List<DTO>, DSErr> dtoResult = DS.list(index.get(), DSQuery.Query.create(DSQuery.ProjectionBuilder.all(),
				DSQuery.FilterBuilder.none(), DSQuery.SortingBuilder.none()));
		dtoResult.assertOk();
		for (DTO entry : dtoResult.get()) {
			if (cmpId.equals(entry.get(DTRemoteProjectId.class, null))) {
				dto = entry;
				break;
			}
		}

		try {
			String localId;
			if (dto == null) {
				// new remote, download into a new project
				if (mAnalytics != null) {
					mAnalytics.eventProject(ProjectAction.DOWNLOAD);
				}
				localId = pullNew(getCMP(), cmpId);
				if (localId == null) {
					LoggerFactory.getLogger(getClass()).warn("failed to pull as new project {} because it does not exist anymore", cmpId);
					return;
				}
			} else {
				// update existing local
				if (mAnalytics != null) {
					mAnalytics.eventProject(ProjectAction.UPDATE_DOWN);
				}
				// For an existing project, the local id is the last segment of the entry's DTId.
				localId = dto.get(DTId.class).get().getLastSegment();
				// Opening can fail; pull itself treats a ResourceNotFound result as a vanished
				// remote and returns.
				Result<CMPRemotePackRepository, DSErr> repo = CMPRemotePackRepository.open(getCMP(), cmpId, null);
				pull(localId, repo, false);
			}

			// in local mode the hash resources have to be downloaded onto the device
			switch (getOnlineResourceMode()) {
				case CLOUD_STYLE:
					//no op
					break;
				case LOCAL_STYLE:
					ensureHashResourcesOnDevice(localId);
					break;
				default:
					throw new Panic();
			}
		} catch (LockException e) {
			// With forceLock set, the lock is deleted and process runs again from the start,
			// including waitOrCancel and the index scan. It recurses again for each further
			// LockException.
			if (isForceLock()) {
				deleteLock(cmpId);
				process();
			} else {
				throw new ProcessingException(e);
			}
		} catch (PullException | PushException e) {
			throw new ProcessingException(e);
		}
	}

	/**
	 * Loads the local project, collects the ids of its resources whose data source id is "hr" and
	 * downloads them with JUST_DOWNLOAD, reporting progress in the 10–100% band. A project whose
	 * protocol version is unsupported is skipped with a warning. A model that is not a
	 * ProjectResourceAccess downloads nothing.
	 */
	private void ensureHashResourcesOnDevice(String localId) throws ProcessingException {
		Result<CWProject, DSErr> load = getWorkspace().load(localId);
		if (load.isErr(DSErr.DSErrType.UnsupportedProtocolVersion)) {
			LoggerFactory.getLogger(ProjectJobPull.class).warn("downloaded an incompatible project, ignoring hashResources");
			return;
		}
		if (load.hasErr()) {
			throw new ProcessingException("failed load project", load.getErr().asException());
		}
		Object model = load.get().getModel().asNullable();
		if (model == null) {
			throw new ProcessingException("Project has no model");
		}
		if (model instanceof ProjectResourceAccess) {
			ProjectResourceAccess access = (ProjectResourceAccess) model;
			List<Id> ids = new ArrayList<>();
			for (ProjectResourceAccess.ResourceHolder holder : access.getResources()) {
				Id id = holder.getId();
				if (id != null && id.getDataSourceId().equals("hr")) {
					ids.add(id);
				}
			}
			DataSourceHashResources.HashResourceContext context =
					getHashResources().createProvider(DataSourceHashResources.HRMode.JUST_DOWNLOAD, ids);
			mProgressDelegator.setProgressType(ProgressType.RESOURCE_DOWNLOAD);
			context.downloadResources(new Progress<ByteProgress>() {

				@Override
				public void publishProgress(ByteProgress progress) {
					mProgressDelegator.publishProgress(progress.getProgress());
				}

				@Override
				public boolean isInterrupted() {
					return mProgressDelegator.isInterrupted();
				}
			});
			// With no resources, a raw 0.9 is published, which RESOURCE_DOWNLOAD maps to
			// 0.9*0.9+0.1 = 0.91 overall.
			if (ids.size() == 0) {
				mProgressDelegator.publishProgress(0.9f);
			}

		}
	}

	/**
	 * Returns null when the CMP reports the project as not found, which process treats as a
	 * warning-only end. The local id comes from the "id" key of the remote's client meta info.
	 */
	private String pullNew(ISession session, String cmpId) throws ProcessingException, LockException, PullException, PushException {
		Result<CMPProject, DSErr> info = session.getProject(cmpId);
		if (info.isErr(DSErr.DSErrType.ResourceNotFound)) {
			return null;
		}
		if (info.hasErr()) {
			throw new ProcessingException(info.getErr().asException());
		}
		JSONObject clientMetaInfo = new JSONObject(info.get().getClientMetaInfo());
		String localId = clientMetaInfo.getString("id");
		try {
			try {
				// Starting then stopping a custom project creates the empty local project to pull
				// into. An InvalidProjectId instead falls back to opening an existing data source
				// with that id.
				getWorkspace().startCustomProject(localId, true);
				getWorkspace().stopCustomProject(localId);
			} catch (CWWorkspace.InvalidProjectId e) {
				LoggerFactory.getLogger(getClass()).warn("failed to create custom project ", e);
				// try to open the existing data source instead
				Result<DataSource, DSErr> existingDataSource = getWorkspace().loadProjectDataSource(localId);
				existingDataSource.logErr();
				if (existingDataSource.isOk()) {
					LoggerFactory.getLogger(getClass()).info("looks good, was able to open it");
				} else {
					throw new ProcessingException("unable to recover local project to pull a remote into. local=" + localId + " remote=" + cmpId);
				}
			}

		} catch (IOException e) {
			throw new ProcessingException(e);
		}
		Result<CMPRemotePackRepository, DSErr> repo = CMPRemotePackRepository.open(session, cmpId, null);
		pull(localId, repo, true);
		return localId;
	}

	/**
	 * Pulls "master" from the remote with AUTO_MERGE_OVERWRITE, then pushes back with the same
	 * strategy and refreshes the index entry. On a first pull the progress type is not switched
	 * before the push, so the push also reports through the 0–10% mapping.
	 */
	private void pull(String localId, Result<CMPRemotePackRepository, DSErr> repo, boolean firstPull)
			throws ProcessingException, LockException, PullException, PushException {
		if (repo.isErr(DSErr.DSErrType.ResourceNotFound)) {
			LoggerFactory.getLogger(ProjectJobPull.class).warn("failed to pull remote into existing project {} because remote does not exist anymore", localId);
			return;
		}
		if (repo.hasErr()) {
			throw new ProcessingException(repo.getErr().asException());
		}
		Result<DataSource, DSErr> destRepo = getWorkspace().loadProjectDataSource(localId);
		if (destRepo.hasErr()) {
			throw new ProcessingException(destRepo.getErr().asException());
		}
		WIZDataSource dest = (WIZDataSource) destRepo.get();
		try {
			if (firstPull) {
				mProgressDelegator.setProgressType(ProgressType.REPOSITORY_UPDATE_PULL_ONLY);
			} else {
				mProgressDelegator.setProgressType(ProgressType.REPOSITORY_UPDATE_PULL);
			}

			dest.getWiz().pull("master", repo.get(), MergeStrategy.AUTO_MERGE_OVERWRITE, false, mProgressDelegator);

			if (!firstPull) {
				mProgressDelegator.setProgressType(ProgressType.REPOSITORY_UPDATE_PUSH);
			}

			dest.getWiz().push("master", repo.get(), false, MergeStrategy.AUTO_MERGE_OVERWRITE, mProgressDelegator);

			getWorkspace().updateIndex(localId).logErr();

		} finally {
			// Runs even when pull or push throws, so the destination data source is always
			// destroyed.
			Lang.destroy(dest);
		}
	}

	@Override
	public QueueJobKind getKind() {
		return QueueJobKind.PULL;
	}

	@Override
	JSONObject toJson() {
		JSONObject object = new JSONObject();
		object.put("type", getKind().name());
		object.put("cmpId", getProjectId());
		object.put("id", getJobId());
		object.put("forceLock", isForceLock());
		return object;
	}

	private enum ProgressType {
		/**
		 * 10% <= Progress <= 100%
		 */
		RESOURCE_DOWNLOAD,
		/**
		 * Progress until 5%
		 */
		REPOSITORY_UPDATE_PULL,
		/**
		 * 5% <= Progress <= 10%
		 */
		REPOSITORY_UPDATE_PUSH,
		/**
		 * Progress until 10%
		 */
		REPOSITORY_UPDATE_PULL_ONLY
	}

	private class ProgressDelegator implements Progress<Float> {
		/**
		 * Type of current progress
		 */
		ProgressType mType = ProgressType.REPOSITORY_UPDATE_PULL;

		public void setProgressType(ProgressType type) {
			mType = type;
		}

		@Override
		public void publishProgress(Float progress) {
			// Scales a raw 0–1 value into the overall band of the current phase; for example, a
			// push reporting 0.5 becomes 0.5*0.05+0.05 = 0.075.
			switch (mType) {
				case REPOSITORY_UPDATE_PULL_ONLY:
					// The pull alone is up to 10%
					getProgressContext().publishProgress(progress * 0.1f);
					break;
				case REPOSITORY_UPDATE_PULL:
					// The pull is up to 5%
					getProgressContext().publishProgress(progress * 0.05f);
					break;
				case REPOSITORY_UPDATE_PUSH:
					// The push is from 5 to 10%
					getProgressContext().publishProgress(progress * 0.05f + 0.05f);
					break;
				case RESOURCE_DOWNLOAD:
					// The resource download is from 10 to 100%
					getProgressContext().publishProgress(progress * 0.9f + 0.1f);
					break;
				default:
					break;
			}

		}

		@Override
		public boolean isInterrupted() {
			return getProgressContext().isInterrupted();
		}
	}
}
