package de.brilaro.cewe.applib.core.ui.views.filepicker;

import android.content.Context;
import android.view.View;

import de.brilaro.android.filepicker.IFilePicker;
import de.brilaro.android.sourcemanager.ISourceManager;

/**
 * A photo source of the source manager in the list of all sources: title, description, icon and
 * preview are the source's own; its view is a file picker that shows the source from its top
 * (as far up as it goes).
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
        ViewFilePickerExperience view = new ViewFilePickerExperience(ctx);
        view.withPicker(picker -> picker.load(new IFilePicker.LocationSettings(mSource, null, null, true)));
        return view;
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
