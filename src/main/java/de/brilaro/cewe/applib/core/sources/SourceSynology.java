package de.brilaro.cewe.applib.core.sources;

import android.content.Context;

import de.brilaro.cewe.applib.core.R;

/**
 * The shared folders of a Synology NAS of the local network, which it serves as Windows shares:
 * the login asks for the NAS's host name and its user. Its data source id is "synology", which
 * tells its photos from those of other shares.
 */
public class SourceSynology extends SourceSmb {

    public SourceSynology(Context context) {
        super(null, new Share("synology"));
    }

    @Override
    public int getTitleStringId() {
        return R.string.filepicker_sources_synology;
    }
}
