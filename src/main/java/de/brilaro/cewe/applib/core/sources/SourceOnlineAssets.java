package de.brilaro.cewe.applib.core.sources;

import de.brilaro.android.sourcemanager.BaseSource;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;

/**
 * The content server's files (designs, their previews and descriptions) as a source of the source
 * manager, where the design screens look them up; it is no photo source, so the user is not
 * offered it.
 */
public class SourceOnlineAssets extends BaseSource<DataSourceOnlineAssets> {

    /** The id of the source in the source manager. */
    public static final String ID = "SourceOnlineAssets";

    public SourceOnlineAssets(DataSourceOnlineAssets dataSource) {
        super(ID, dataSource);
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public boolean isOnlineSource() {
        return true;
    }

    @Override
    public int getTitleStringId() {
        return R.string.sources_online_assets;
    }

    @Override
    public int getDescriptionStringId() {
        return R.string.sources_online_assets;
    }

    @Override
    public int getPreviewIconId() {
        return android.R.drawable.ic_menu_gallery;
    }
}
