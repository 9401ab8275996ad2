package de.brilaro.cewe.applib.core.ui.task.workspace;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brilaro.wdg.IBitmap;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.AbsAnalyticsCewe;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.cmp2.projects.CMPProject;
import de.brilaro.cewe.project.DTArticles;
import de.brilaro.core.json.JSONObject;
import de.brilaro.wdg.android.AndroidBitmap;

import java.io.IOException;

import std.Err;
import std.Result;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.Id;

/**
 * The tile of a project in the cloud, with what can be done only to such a project: download it
 * onto this device.
 */
public class ViewProjectRemote extends ViewProject {

    /**
     * The data source id of the entries of cloud projects (see
     * {@link ViewProjectDetails#isOnlineProject(DTO)}).
     */
    static final String DATA_SOURCE_ID = "cmp-only-project";

    public ViewProjectRemote(Context context, ServiceProjects serviceProjects) {
        super(context, serviceProjects);
    }

    /**
     * The workspace entry of a cloud project, with its name, article and time: its id holds the
     * cloud id first and, last, the id of the local project it came from (the cloud id when none
     * is known).
     */
    static DTO toProjectDTO(CMPProject project) {
        final String localId = project.getClientMetaInfo() == null || project.getClientMetaInfo().isEmpty()
                ? project.getId() : new JSONObject(project.getClientMetaInfo()).optString("id", project.getId());
        return DTOBuilder.define(DATA_SOURCE_ID)
                .put(DTId.class, new DTId(Id.create(DATA_SOURCE_ID, project.getId(), localId)))
                .put(DTDisplayName.class, new DTDisplayName(project.getTitle() == null ? "" : project.getTitle()))
                .put(DTLastMod.class, new DTLastMod(project.getTsModified()))
                .put(DTArticles.class, new DTArticles(DTArticles.CWArticles.create(Long.toString(project.getArticleId()))))
                .create();
    }

    /**
     * Downloads the cloud project onto this device; on a mobile connection only after the user
     * agreed (see {@link AdapterPageWorkspace.MobileWarningInfoProvider}).
     */
    public static void onClickDownload(Context context,
                                       AdapterPageWorkspace.MobileWarningInfoProvider mobileWarningInfoProvider,
                                       ServiceProjects serviceProjects, AbsAnalyticsCewe analytics, String remoteId) {
        ViewProjectLocal.askIfOnMobile(context, mobileWarningInfoProvider, R.string.online_projects_download,
                () -> serviceProjects.pull(remoteId, analytics));
    }

    /**
     * The preview of the cloud project, as the cloud renders it.
     *
     * @throws Exception when there is no cloud session or the preview can't be fetched or decoded
     */
    public static IBitmap loadPreview(ServiceProjects serviceProjects, String remoteId) throws Exception {
        final Result<Bitmap, Err> loaded = serviceProjects.getCMP().getAPI().projects.previewStream(remoteId).get(in -> {
            final Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("the preview of " + remoteId + " can't be decoded");
            }
            return Result.ok(bitmap);
        });
        if (loaded.hasErr()) {
            throw loaded.getErr().asException();
        }
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
        return AndroidBitmap.wrap(loaded.get());
    }
}
