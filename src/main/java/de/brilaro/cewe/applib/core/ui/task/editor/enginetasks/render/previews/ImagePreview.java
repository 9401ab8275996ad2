package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.IGraphics;

import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.impl.ImagePreviewImpl;

import std.datasource.DataSourcePool;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

/**
 * The small stored preview of one source image of a project, made once and kept in the project's
 * data, so lists and editors need not decode the full image again.
 */
public abstract class ImagePreview {

    /**
     * The preview stored in the file, as its name describes it.
     *
     * @throws Exception when the file is no preview file
     */
    public static ImagePreview getFromPreviewFile(ImagePreviews previews, Path previewFile) throws Exception {
        return new ImagePreviewImpl(previews, previewFile);
    }

    /**
     * Makes the preview of the source image and stores it.
     *
     * @param tx     the transaction the preview file is written in
     * @param source where the source image is read from
     * @throws Exception when the image can't be read or the preview can't be written
     */
    public static ImagePreview createFromSourceVDO(ImagePreviews previews, DataSourceTransaction tx, DataSourcePool source, Id uri) throws Exception {
        return new ImagePreviewImpl(previews, tx, source, uri);
    }

    /**
     * The hash of the source image's id, which the previews are found by.
     */
    public abstract int getHashOfURI();

    /**
     * The modification date of the source image when the preview was made.
     */
    public abstract long getDate();

    /**
     * The file of the preview in the previews' data source; null before it is made.
     */
    public abstract Path getPreviewFile();

    /**
     * @return the preview decoded; null when it can't be read
     */
    public abstract IBitmap decode(IGraphics graphics);

    /**
     * The size of the source image.
     */
    public abstract Dimension getFullImageSize();

    /**
     * Makes the preview again from the source image, replacing the stored one.
     */
    public abstract void createNewPreview(DataSourceTransaction tx, DataSourcePool source, Id uri) throws Exception;
}
