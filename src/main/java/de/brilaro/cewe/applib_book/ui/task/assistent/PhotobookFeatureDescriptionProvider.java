package de.brilaro.cewe.applib_book.ui.task.assistent;

import de.brilaro.cewe.applib.core.ui.task.assistent.IFeatureDescriptionProvider;
import de.brilaro.cewe.applib.book.R;
import de.brilaro.ds.onlineassets.FeaturesOnlineAssets;

/**
 * The features of photo book designs that the legend explains: only multicolour designs; the
 * other features are not shown for photo books.
 */
public class PhotobookFeatureDescriptionProvider implements IFeatureDescriptionProvider {

    private static final FeatureDescription MULTICOLOR =
            new FeatureDescription(R.drawable.ic_legend_multicolor, R.string.cewe_dlp_feature_multicolor);

    @Override
    public FeatureDescription getFeatureDescription(FeaturesOnlineAssets feature) {
        return feature == FeaturesOnlineAssets.MULTICOLOR ? MULTICOLOR : null;
    }
}
