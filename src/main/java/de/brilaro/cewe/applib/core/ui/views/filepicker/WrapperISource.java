package de.brilaro.cewe.applib.core.ui.views.filepicker;

import android.content.Context;
import android.view.View;

import de.brilaro.android.sourcemanager.ISourceManager;

/**
 * A photo source of the source manager in the list of all sources: title, description, icon and
 * preview are the source's own. It has no view of its own: the file selection lists the files of
 * its data source ({@link #getSource()}).
 */
public class WrapperISource implements AllSourcesAdapter.ICustomSource {

    private final ISourceManager.ISource mSource;

    public WrapperISource(ISourceManager.ISource source) {
        mSource = source;
    }

    /**
     * The wrapped source.
     */
    public ISourceManager.ISource getSource() {
        return mSource;
    }

    @Override
    public int getTitleStringId() {
        return mSource.getTitleStringId();
    }

    @Override
    public int getDescriptionStringId() {
        return mSource.getDescriptionStringId();
    }

    /**
     * The icons of the built-in sources are tinted in the theme's colour.
     */
    @Override
    public boolean colorIcon() {
        return true;
    }

    @Override
    public int getPreviewIconId() {
        return mSource.getPreviewIconId();
    }

    @Override
    public View getView(Context ctx) {
        return null;
    }

    @Override
    public View getPreview(Context ctx) {
        return mSource.getPreview(ctx);
    }

    @Override
    public boolean isOnlineSource() {
        return mSource.isOnlineSource();
    }
}
