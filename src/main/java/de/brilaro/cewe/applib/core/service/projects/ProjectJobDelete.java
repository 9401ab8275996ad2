/*
 * Deletes a project and its orders in the shopping cart as one queued job. process first removes
 * every cart order whose content id equals the project id and saves the cart only if something was
 * removed. It then deletes either a local workspace entry or a project stored in the CMP,
 * depending on the id's form. toJson writes the type, project id and job id, and parse reads that
 * object back through the private constructor, so a restored job never waits for cancel.
 */
package de.brilaro.cewe.applib.core.service.projects;

import de.brilaro.cewe.cmp2.projects.CMPProject;
import de.brilaro.core.json.JSONObject;
import de.brilaro.shoppingcart.Order;

import java.io.IOException;

import org.slf4j.LoggerFactory;

import std.None;
import std.Optional;
import std.Result;
import std.datasource.DSErr;

public class ProjectJobDelete extends ProjectJob {
	/**
	 * When true, process first calls waitOrCancel(1000L) before touching the cart or the project.
	 */
	private final boolean mWaitForCancel;

	ProjectJobDelete(ServiceProjects services, String cmpId, boolean waitForCancel) {
		super(services, cmpId);
		mWaitForCancel = waitForCancel;
	}

	private ProjectJobDelete(ServiceProjects services, String id, String cmpId) {
		super(services, id, cmpId);
		mWaitForCancel = false;
	}

	/**
	 * Returns none unless "type" equals the DELETE kind name; the project id is read from "anyId",
	 * the key toJson writes it under.
	 */
	static Optional<ProjectJobDelete> parse(ServiceProjects services, JSONObject object) {
		if (object.optString("type", "").equals(QueueJobKind.DELETE.name())) {
			return Optional.some(new ProjectJobDelete(services, object.getString("id"), object.getString("anyId")));
		}
		return Optional.none();
	}

	@Override
	public void process() throws ProcessingException {
		if (mWaitForCancel) {
			waitOrCancel(1000L);
		}

		boolean cartChanged = false;
		for (Order order : getCart().getOrders()) {
			if (order.getContentId().equals(getProjectId())) {
				getCart().getOrders().remove(order);
				cartChanged = true;
			}
		}

		if (cartChanged) {
			try {
				// A failed save is only logged, so the project itself is still deleted even if its
				// orders stay in the stored cart.
				getCart().commit();
			} catch (IOException e) {
				LoggerFactory.getLogger(ProjectJobDelete.class).warn("failed to save cart: ", e);
			}

		}

		// Errors from removing a workspace entry are only logged and never fail the job.
		if (getProjectId().contains("-")) {
			// we assume an identifier is a local dir
			getWorkspace().remove(getProjectId()).logErr();
		} else {
			// otherwise the identifier points to a project stored in the cmp
			Result<CMPProject, DSErr> project = getCMP().getProject(getProjectId());
			if (project.isOk()) {
				Result<None, DSErr> delete = getCMP().delete(project.get());
				if (delete.hasErr()) {
					throw new ProcessingException("unable to delete project", delete.getErr().asException());
				}
			} else if (!project.isErr(DSErr.DSErrType.ResourceNotFound)) {
				throw new ProcessingException("unable to aquire project", project.getErr().asException());
			}

		}
	}

	@Override
	public QueueJobKind getKind() {
		return QueueJobKind.DELETE;
	}

	@Override
	JSONObject toJson() {
		JSONObject object = new JSONObject();
		object.put("type", getKind().name());
		object.put("anyId", getProjectId());
		object.put("id", getJobId());
		return object;
	}
}
