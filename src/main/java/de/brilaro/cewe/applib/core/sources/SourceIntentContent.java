package de.brilaro.cewe.applib.core.sources;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import de.brilaro.android.core.app2.intent.ds.DataSourceIntentContent;
import de.brilaro.android.sourcemanager.BaseSource;
import de.brilaro.cewe.applib.core.AppLibSpecificsFactory;
import de.brilaro.cewe.applib.core.R;

/**
 * The photos that other apps shared with this app: they are copied into the folder of received
 * files (share/fotos in the projects folder, where UIController imports them), which this source
 * offers.
 */
public class SourceIntentContent extends BaseSource<DataSourceIntentContent> {

    public SourceIntentContent(Context context) {
        super(new DataSourceIntentContent(context, new File(Environment.getExternalStorageDirectory(),
                AppLibSpecificsFactory.getAppSpecifics().getProjectsFolder() + File.separator + "share" + File.separator + "fotos")));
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
