package de.brilaro.cewe.applib.core.sources;

import android.content.Context;

import de.brilaro.android.core.app2.intent.ds.DataSourceIntentContent;
import de.brilaro.android.sourcemanager.BaseSource;
import de.brilaro.cewe.applib.core.R;

/**
 * The photos that other apps shared with this app: they are copied into the app's folder of
 * received files, which this source offers.
 */
public class SourceIntentContent extends BaseSource<DataSourceIntentContent> {

    public SourceIntentContent(Context context) {
        super(new DataSourceIntentContent(context));
    }

    @Override
    public int getTitleStringId() {
        return R.string.filepicker_sources_receivedfiles;
    }

    @Override
    public int getDescriptionStringId() {
        return R.string.filepicker_tt_tapimage;
    }

    @Override
    public int getPreviewIconId() {
        return android.R.drawable.ic_menu_share;
    }
}
