/*
 * Plugs the events overview into the file picker's source list as a custom source that is not
 * online. It supplies the title, description and icon resources, and builds a
 * ViewMaicEventsOverview as its full view. It leaves the icon uncolored and returns no preview
 * view.
 */
package de.brilaro.cewe.applib.core.maic.views;

import android.content.Context;
import android.view.View;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.filepicker.AllSourcesAdapter;

public class MaicEventsSource implements AllSourcesAdapter.ICustomSource {

    private ViewMaicEventsSourceWithPreviews mPreview;

    @Override
    public int getTitleStringId() {
        return R.string.vfs_topevents;
    }

    @Override
    public int getPreviewIconId() {
        return R.drawable.ico_events;
    }

    @Override
    public int getDescriptionStringId() {
        return R.string.vfs_topevents_description;
    }

    @Override
    public View getView(Context context) {
        return new ViewMaicEventsOverview(context);
    }

    @Override
    public boolean colorIcon() {
        return false;
    }

    @Override
    public View getPreview(Context context) {
        return null;
    }

    @Override
    public boolean isOnlineSource() {
        return false;
    }
}
