package de.brilaro.cewe.applib.core.ui.task.workspace;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.project.DTArticles;
import de.brilaro.core.concurrent.Forked;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.LoggerFactory;

import std.datasource.DTO;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTLastMod;

/**
 * The tile of a project in the workspace: its preview, its name and what it is (product and the
 * time it was saved). Local and cloud projects have their own actions ({@link ViewProjectLocal},
 * {@link ViewProjectRemote}); what both share is here.
 */
public class ViewProject extends LinearLayout {

    private final ServiceProjects mServiceProjects;
    private final ImageView mPreview;
    private final TextView mTitle;
    private final TextView mDescription;
    private Thread mLoading;
    private DTO mProjectDTO;

    public ViewProject(Context context, ServiceProjects serviceProjects) {
        super(context);
        mServiceProjects = serviceProjects;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        final int padding = UIProperties.dipToPix(8);
        setPadding(padding, padding, padding, padding);

        mPreview = new AppCompatImageView(context);
        mPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        final int size = UIProperties.dipToPix(72);
        addView(mPreview, new LayoutParams(size, size));

        final LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(padding, 0, 0, 0);
        mTitle = new AppCompatTextView(context);
        mTitle.setTextSize(16);
        mTitle.setTextColor(Color.BLACK);
        mTitle.setSingleLine();
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mDescription = new AppCompatTextView(context);
        mDescription.setTextSize(13);
        mDescription.setTextColor(Color.DKGRAY);
        texts.addView(mTitle);
        texts.addView(mDescription);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public DTO getProject() {
        return mProjectDTO;
    }

    /**
     * Shows the project; its preview is loaded in the background and replaces the one shown
     * before (a load still running for another project is stopped). The entry shown already, as
     * the list lays out its tiles again, keeps its preview and its load.
     */
    public void setProject(final DTO projectDTO) {
        if (projectDTO == mProjectDTO) {
            return;
        }
        mProjectDTO = projectDTO;
        final String name = projectDTO.get(DTDisplayName.class, "");
        mTitle.setText(name.isEmpty() ? getContext().getString(R.string.as_title_project_unnamed) : name);
        mDescription.setText(getProjectDescription(getContext(), projectDTO));
        mPreview.setImageDrawable(null);

        if (mLoading != null) {
            mLoading.interrupt();
        }
        final int size = UIProperties.dipToPix(72);
        mLoading = Forked.forkIgnoreInterrupt(() -> {
            final Bitmap bitmap = ViewProjectDetails.loadProjectPreviewOrError(getContext(), projectDTO,
                    mServiceProjects, size, size, ViewProjectDetails.DEFAULT_IMAGE_MISSING_RESOURCE, null);
            post(() -> {
                if (mProjectDTO == projectDTO) {
                    mPreview.setImageBitmap(bitmap);
                }
            });
        });
    }

    /**
     * What the project is: the name of its product and the time it was last saved, e.g.
     * "Photo book A4 · 12.03.2026 14:20". A part that the entry doesn't hold is left out.
     */
    public static String getProjectDescription(Context context, DTO projectDTO) {
        final StringBuilder description = new StringBuilder();
        final DTArticles.CWArticles articles = projectDTO.get(DTArticles.class, null);
        if (articles != null && !articles.getArticles().isEmpty()) {
            try {
                final String title = ProjectSpecifics.getArticleTitle(context,
                        Integer.parseInt(articles.getArticles().get(0).getId()));
                if (title != null) {
                    description.append(title);
                }
            } catch (RuntimeException e) {
                LoggerFactory.getLogger(ViewProject.class).warn("no title for the article of " + projectDTO, e);
            }
        }
        final Long lastMod = projectDTO.get(DTLastMod.class, null);
        if (lastMod != null && lastMod > 0) {
            if (description.length() > 0) {
                description.append(" · ");
            }
            description.append(getDateFormat(context).format(new Date(lastMod)));
        }
        return description.toString();
    }

    /**
     * The format of the times projects were saved at.
     */
    static SimpleDateFormat getDateFormat(Context context) {
        try {
            return new SimpleDateFormat(context.getString(R.string.pm_tile_lastsavedat_datepattern));
        } catch (IllegalArgumentException e) {
            LoggerFactory.getLogger(ViewProject.class).error("the date pattern is wrong: "
                    + context.getString(R.string.pm_tile_lastsavedat_datepattern));
            return new SimpleDateFormat();
        }
    }

    /**
     * Runs the failed job of the project again.
     *
     * @param failReason why it failed last time, null if not known
     */
    public static void onRetry(Context context, ServiceProjects serviceProjects, String localOrRemoteId, Throwable failReason) {
        if (failReason != null) {
            LoggerFactory.getLogger(ViewProject.class).info("retrying the job of " + localOrRemoteId + ", which failed with", failReason);
        }
        serviceProjects.retry(localOrRemoteId);
    }
}
