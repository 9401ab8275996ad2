package de.brilaro.cewe.applib.core.utils.googlePhotosMigration;

import android.content.Context;
import android.content.SharedPreferences;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.concurrent.Interrupt;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.LoggerFactory;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;

/**
 * The move away from the Google Photos source (data source {@value #GOOGLE_PHOTOS_DATA_SOURCE}),
 * whose photos can no longer be read: the projects that still hold such photos must be shown to
 * the user, who then replaces the photos. The background preparation finds these projects once,
 * after the app's modules are up, and keeps their ids for the screens that tell the user.
 */
public final class GooglePhotosMigrationUI {

    /** The id of the Google Photos data source in the photo ids of the projects. */
    public static final String GOOGLE_PHOTOS_DATA_SOURCE = "picasa";

    private static final String PREFERENCES = "googlePhotosMigration";
    private static final String KEY_PREPARED = "prepared";
    private static final String KEY_PROJECTS = "projects";

    private GooglePhotosMigrationUI() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Looks through the projects of the workspace for photos of the Google Photos source and keeps
     * the ids of the projects that have some; done once, later calls return at once. Projects that
     * can't be opened are left out.
     *
     * @throws InterruptedException when the thread is interrupted meanwhile; nothing is kept then
     */
    public static void doBackgroundPreparation(Context context) throws InterruptedException {
        final SharedPreferences preferences = preferences(context);
        if (preferences.getBoolean(KEY_PREPARED, false)) {
            return;
        }
        final CWWorkspace workspace = AbsApplicationCewe.getWorkspace(context);
        final Result<DataSource, DSErr> index = workspace.getIndex();
        if (index.hasErr()) {
            LoggerFactory.getLogger(GooglePhotosMigrationUI.class).warn("no project index, migration not prepared: {}", index.getErr());
            return;
        }
        final Result<List<DTO>, DSErr> entries = DS.list(index.get(), DSQuery.Query.create(DSQuery.ProjectionBuilder.all(),
                DSQuery.FilterBuilder.none(), DSQuery.SortingBuilder.none()));
        if (entries.hasErr()) {
            LoggerFactory.getLogger(GooglePhotosMigrationUI.class).warn("project index not listed, migration not prepared: {}", entries.getErr());
            return;
        }
        final Set<String> affected = new HashSet<>();
        for (DTO entry : entries.get()) {
            Interrupt.check();
            final Id id = entry.get(DTId.class, null);
            if (id == null) {
                continue;
            }
            final Result<CWProject, DSErr> loaded = workspace.load(id.getLastSegment());
            if (loaded.hasErr()) {
                continue;
            }
            final CWProject<?> project = loaded.get();
            try {
                if (usesGooglePhotos(project)) {
                    affected.add(project.getId());
                }
            } finally {
                project.destroy();
            }
        }
        preferences.edit().putStringSet(KEY_PROJECTS, affected).putBoolean(KEY_PREPARED, true).apply();
    }

    private static boolean usesGooglePhotos(CWProject<?> project) {
        final Object model = project.getModel().asNullable();
        if (!(model instanceof ProjectDocument)) {
            return false;
        }
        for (Group group : ((ProjectDocument) model).getGroups()) {
            for (Area area : group.getSortedAreas()) {
                final AreaImage image = area.getAbstractionOrNull(AreaImage.class);
                if (image != null && image.getImage() != null
                        && GOOGLE_PHOTOS_DATA_SOURCE.equals(image.getImage().getDataSourceId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return the ids of the projects that the preparation found holding Google Photos photos;
     *         empty before it ran
     */
    public static Set<String> getProjectsToMigrate(Context context) {
        return Collections.unmodifiableSet(new HashSet<>(preferences(context).getStringSet(KEY_PROJECTS, Collections.emptySet())));
    }
}
