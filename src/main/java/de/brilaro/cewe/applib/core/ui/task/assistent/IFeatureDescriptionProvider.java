package de.brilaro.cewe.applib.core.ui.task.assistent;

import de.brilaro.ds.onlineassets.FeaturesOnlineAssets;

/**
 * Tells how a feature of the designs (multicolour, a text of one's own...) is explained in the
 * legend: its icon and its text.
 */
public interface IFeatureDescriptionProvider {

    /**
     * The icon and text of a feature.
     */
    class FeatureDescription {
        private final int mIconRes;
        private final int mTextRes;

        public FeatureDescription(int iconRes, int textRes) {
            mIconRes = iconRes;
            mTextRes = textRes;
        }

        public int getIconRes() {
            return mIconRes;
        }

        public int getTextRes() {
            return mTextRes;
        }
    }

    /**
     * @return how the feature is explained; null when it is not shown in the legend
     */
    FeatureDescription getFeatureDescription(FeaturesOnlineAssets feature);
}
