/*
 * Imports every archive the workspace reports as importable. Each archive is handed to the
 * workspace importer. Each returned project id is then loaded only so the log can say whether it
 * loads and whether it has a model. An archive is deleted once it yields at least one id, and is
 * otherwise left in place for a later run.
 */
package de.brilaro.cewe.applib.core.service.projects;

import de.brilaro.cewe.project.CWProject;
import de.brilaro.core.json.JSONObject;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.slf4j.LoggerFactory;

import std.Result;
import std.datasource.DSErr;

public class ProjectJobImportAll extends ProjectJob {
	/**
	 * Stands in for a project id in the base job: "import_all " plus a UUID drawn once when the
	 * class loads, so it stays the same within a process.
	 */
	public static final String DUMMY_PROJECT_ID = "import_all " + UUID.randomUUID().toString();

	ProjectJobImportAll(ServiceProjects services) {
		super(services, DUMMY_PROJECT_ID);
	}

	@Override
	public void process() throws ProcessingException {
		List<File> importableArchives = getWorkspace().getImportableArchives();
		LoggerFactory.getLogger(ProjectJobImportAll.class).info("importable archives: {}", importableArchives.size());
		for (File f : importableArchives) {
			LoggerFactory.getLogger(ProjectJobImportAll.class).info("trying to import: {}", f);

			List<String> importAll = getWorkspace().importArchive(f);
			LoggerFactory.getLogger(ProjectJobImportAll.class).info("importer is done, checking if model succeeded...");

			for (String importedId : importAll) {
				LoggerFactory.getLogger(ProjectJobImportAll.class).info("...imported as {}", importedId);
				// The load result only feeds the log; a failed load neither stops the loop nor
				// keeps the archive.
				Result<CWProject, DSErr> project = getWorkspace().load(importedId);
				if (project.isOk()) {
					if (project.get().getModel().isPresent()) {
						LoggerFactory.getLogger(ProjectJobImportAll.class).info("...project can be loaded and model looks fine");
					} else {
						LoggerFactory.getLogger(ProjectJobImportAll.class).info("...project can be loaded but does not contain a model!");
					}
				} else {
					LoggerFactory.getLogger(ProjectJobImportAll.class).info("...unable to load project, perhaps of unsupported type");
				}
			}

			// The archive is deleted based only on how many ids came back, not on whether those
			// projects loaded.
			if (importAll.size() > 0) {
				f.delete();
				LoggerFactory.getLogger(ProjectJobImportAll.class).info("...deleted import archive -> {}", f);
			} else {
				LoggerFactory.getLogger(ProjectJobImportAll.class).info("...was not able to import, keeping for next time -> {}", f);
			}

		}
	}

	@Override
	public QueueJobKind getKind() {
		return QueueJobKind.IMPORT_ALL;
	}

	@Override
	JSONObject toJson() {
		return null;
	}
}
