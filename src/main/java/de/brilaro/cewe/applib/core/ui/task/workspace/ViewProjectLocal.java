package de.brilaro.cewe.applib.core.ui.task.workspace;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatEditText;

import com.brilaro.wiz.Commit;
import com.brilaro.wiz.Wiz;
import com.brilaro.wiz.connector.datasource.WIZDataSource;

import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.AbsAnalyticsCewe;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.resources.CWResourcesFactory;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.Lang;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.Snapshot;

/**
 * The tile of a project on this device, with what can be done only to such a project: go back to
 * an earlier saved state, export, upload into the cloud and rename.
 */
public class ViewProjectLocal extends ViewProject {

    /**
     * At most this many saved states are offered for restoring.
     */
    private static final int MAX_SNAPSHOTS = 50;

    public ViewProjectLocal(Context context, ServiceProjects serviceProjects) {
        super(context, serviceProjects);
    }

    /**
     * The saved states of the project, newest (the current one) first; empty if the project's
     * history can't be read.
     */
    public static List<Snapshot> getSnapshots(Context context, ServiceProjects serviceProjects, String localId) {
        final List<Snapshot> snapshots = new ArrayList<>();
        final Result<DataSource, DSErr> opened = serviceProjects.getWorkspace().loadProjectDataSource(localId, false);
        if (opened.hasErr()) {
            opened.logErr();
            return snapshots;
        }
        final DataSource dataSource = opened.get();
        try {
            if (dataSource instanceof WIZDataSource) {
                final WIZDataSource wizDataSource = (WIZDataSource) dataSource;
                final Wiz wiz = wizDataSource.getWiz();
                String id = wiz.getHead(wizDataSource.getBranch());
                while (id != null && snapshots.size() < MAX_SNAPSHOTS && wiz.hasCommit(id)) {
                    final Commit commit = wiz.readCommit(id);
                    snapshots.add(Snapshot.create(id, wizDataSource.getBranch(), commit.getMessage(),
                            commit.getTime(), Snapshot.SnapshotKind.Tag));
                    id = commit.getParents().isEmpty() ? null : commit.getParents().get(0);
                }
            }
        } catch (IOException e) {
            LoggerFactory.getLogger(ViewProjectLocal.class).warn("failed to read the history of " + localId, e);
        } finally {
            Lang.destroy(dataSource);
        }
        return snapshots;
    }

    /**
     * Lets the user pick an earlier saved state of the project (the current one, the first, is
     * not offered) and rolls the project back to it. onDone runs once a state is picked.
     */
    public static void onRestore(Context context, ServiceProjects serviceProjects, DTO projectDTO, String localId,
                                 List<Snapshot> snapshots, SimpleDateFormat sdf, AbsAnalyticsCewe analytics,
                                 Runnable onDone) {
        final List<Snapshot> earlier = snapshots.size() > 1 ? snapshots.subList(1, snapshots.size()) : new ArrayList<>();
        if (earlier.isEmpty()) {
            return;
        }
        final SimpleDateFormat format = sdf != null ? sdf : getDateFormat(context);
        final List<String> labels = new ArrayList<>();
        for (Snapshot snapshot : earlier) {
            labels.add(format.format(new Date(snapshot.getTimestamp())));
        }

        final ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, labels));
        final Dialog dialog = Dlg.buildContent(context)
                .setTitle(R.string.pm_action_restore)
                .setContent(list)
                .addButton(R.string.cancel, Dialog::dismiss)
                .create();
        list.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            serviceProjects.restore(localId, earlier.get(position));
            if (onDone != null) {
                onDone.run();
            }
        });
        dialog.show();
    }

    /**
     * Writes the project with its images into an archive (".cip") in the app's export folder,
     * named after the project. onDone runs once the export is queued.
     */
    public static void onExport(Context context, DTO projectDTO, String localId, AbsAnalyticsCewe analytics,
                                ServiceProjects serviceProjects, Runnable onDone) {
        final File exportDir = new File(context.getExternalFilesDir(null), "export");
        exportDir.mkdirs();
        String name = projectDTO.get(DTDisplayName.class, "").replaceAll("[^\\p{L}\\p{N} ._-]", "_").trim();
        if (name.isEmpty()) {
            name = localId;
        }
        serviceProjects.export(localId, new File(exportDir, name + ".cip"), true);
        if (onDone != null) {
            onDone.run();
        }
    }

    /**
     * Uploads the project into the cloud; on a mobile connection only after the user agreed (see
     * {@link AdapterPageWorkspace.MobileWarningInfoProvider}). The cloud and the online sources of
     * the project's photos are logged in to first (the user is asked where needed); the upload is
     * queued once they are, and onDone runs then.
     *
     * @param cacheDir       where the export for the production is written
     * @param ppm2mcfEnabled whether the upload also exports the project for the production
     */
    public static void onUpload(Context context, String localId,
                                AdapterPageWorkspace.MobileWarningInfoProvider mobileWarningInfoProvider,
                                ServiceProjects serviceProjects, AbsAnalyticsCewe analytics, Runnable onDone,
                                CWResourcesFactory resourcesFactory, File cacheDir, boolean ppm2mcfEnabled) {
        askIfOnMobile(context, mobileWarningInfoProvider, R.string.online_projects_upload, () -> {
            // the cloud first, then the photo sources: all that a retry of the upload logs in to
            final List<String> sources = new ArrayList<>(Collections.singletonList("cwcloud"));
            serviceProjects.bringDataSourcesOnline(() -> {
                serviceProjects.push(localId, context, analytics, resourcesFactory, cacheDir, ppm2mcfEnabled,
                        null, null, sources);
                if (onDone != null) {
                    onDone.run();
                }
            }, () -> LoggerFactory.getLogger(ViewProjectLocal.class).warn("not uploaded, the sources of {} are offline", localId),
                    localId, context, sources);
        });
    }

    /**
     * Asks for the project's new name and gives it to the project. onDone runs once it is
     * renamed.
     */
    public static void onRename(Context context, DTO projectDTO, String localId, ServiceProjects serviceProjects,
                                Runnable onDone) {
        final EditText input = new AppCompatEditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setSingleLine();
        input.setText(projectDTO.get(DTDisplayName.class, ""));
        input.setSelectAllOnFocus(true);
        Dlg.buildContent(context)
                .setTitle(R.string.pm_action_rename)
                .setContent(input)
                .addButton(R.string.cancel, Dialog::dismiss)
                .addButton(R.string.button_ok, (dialog) -> {
                    final String name = input.getText() == null ? "" : input.getText().toString().trim();
                    dialog.dismiss();
                    if (!name.isEmpty()) {
                        serviceProjects.rename(localId, name);
                        if (onDone != null) {
                            onDone.run();
                        }
                    }
                })
                .create().show();
    }

    /**
     * Runs the transfer at once on Wi-Fi (or without a known connection) or once the user was
     * asked; on a mobile connection the user is asked once per workspace screen.
     */
    static void askIfOnMobile(Context context, AdapterPageWorkspace.MobileWarningInfoProvider provider,
                              int actionResId, Runnable transfer) {
        if (provider == null || provider.isMobileTransferAccepted() || !isOnMobileOnly(context)) {
            transfer.run();
            return;
        }
        Dlg.buildMessage(context)
                .setMessage(R.string.error_only_mobile)
                .addButton(R.string.cancel, Dialog::dismiss)
                .addButton(actionResId, (dialog) -> {
                    dialog.dismiss();
                    provider.setMobileTransferAccepted();
                    transfer.run();
                })
                .create().show();
    }

    private static boolean isOnMobileOnly(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null || cm.getActiveNetwork() == null) {
            return false;
        }
        final NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                && !caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }
}
