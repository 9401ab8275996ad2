package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews;

import com.brilaro.wdg.Dimension;

import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.impl.ImagePreviewsImpl;

import java.util.List;

import org.slf4j.LoggerFactory;

import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

/**
 * The previews of the source images of a project, stored in a directory of the project's data:
 * found by the source image, made and removed in the background.
 */
public abstract class ImagePreviews {

    /** The size the previews are fitted into. */
    private static final int PREVIEW_SIZE = 128;

    /**
     * The previews stored in the directory of the data source; the previews found there are read
     * at once.
     *
     * @return the previews; null when the directory can't be read
     */
    public static ImagePreviews create(DataSource destSource, Path baseDirectory) {
        try {
            return new ImagePreviewsImpl(destSource, baseDirectory, new Dimension(PREVIEW_SIZE, PREVIEW_SIZE));
        } catch (Exception e) {
            LoggerFactory.getLogger(ImagePreviews.class).warn("could not read the previews in " + baseDirectory, e);
            return null;
        }
    }

    /**
     * The directory the preview files are stored in.
     */
    public abstract Path getBaseDirectory();

    public abstract List<ImagePreview> getAllPreviews();

    /**
     * @return the preview of the source image; null when there is none
     */
    public abstract ImagePreview getPreviewOf(Id uri);

    public abstract void removePreviewOf(Id uri);

    /**
     * The size the previews are fitted into.
     */
    public abstract Dimension getMaxPreviewDimensions();

    /**
     * Makes the preview of the source image, or makes it again when the image changed since.
     */
    public abstract void addOrUpdatePreviewOf(DataSourceTransaction tx, DataSourcePool source, Id uri);

    public abstract void addOrUpdatePreviewOf(DataSourcePool source, Id uri);

    /**
     * Like addOrUpdatePreviewOf, in the background.
     */
    public abstract void queuePreviewUpdate(DataSourcePool source, Id uri);

    /**
     * Like removePreviewOf, in the background.
     */
    public abstract void queuePreviewRemoval(Id uri);

    public abstract void removePreview(ImagePreview imagePreview);

    /**
     * The data source the preview files are stored in.
     */
    public abstract DataSource getPreviewSource();
}
