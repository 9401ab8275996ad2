/*
 * Supplies the legend icon and text for a card design feature, for the design category given at
 * construction. Features only count once addFeatures has recorded them, which the design loader
 * does as it reads each design's tags. getFeatureDescription then looks in the category-specific
 * table first and falls back to the standard table. Both tables are filled once in the constructor
 * and are not changed afterwards.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards.design_chooser;

import de.brilaro.cewe.applib.core.ui.task.assistent.IFeatureDescriptionProvider;
import de.brilaro.cewe.applib.core.utils.DesignCategory;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.ds.onlineassets.FeaturesOnlineAssets;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class CardFeatureDescriptionProvider implements IFeatureDescriptionProvider {

    /**
     * Maps a category id to its own feature table. The two birthday-related ids share one map
     * instance, so an edit to one entry shows under both ids.
     */
    Map<String, Map<FeaturesOnlineAssets, FeatureDescription>> descriptionMap;
    Map<FeaturesOnlineAssets, FeatureDescription> standardFeatureDescriptions;

    /**
     * Starts empty, so every lookup returns null until addFeatures has run. Adding the same
     * feature again has no effect.
     */
    EnumSet<FeaturesOnlineAssets> usedFeatures = EnumSet.noneOf(FeaturesOnlineAssets.class);

    private DesignCategory mCategory;

    public CardFeatureDescriptionProvider(DesignCategory category) {
        this.mCategory = category;

        descriptionMap = new HashMap<>();
        standardFeatureDescriptions = new HashMap<>();

        createBirthdayFeatures();
        createStandardFeatures();
    }

    private void createStandardFeatures() {
        standardFeatureDescriptions.put(FeaturesOnlineAssets.MULTICOLOR, new FeatureDescription(R.drawable.ic_legend_multicolor, R.string.cewe_dlp_feature_multicolor));
    }

    public void addFeatures(Collection<FeaturesOnlineAssets> features){
        usedFeatures.addAll(features);
    }

    private void createBirthdayFeatures() {
        Map<FeaturesOnlineAssets, FeatureDescription> birthdayDescriptions = new HashMap<>();
        birthdayDescriptions.put(FeaturesOnlineAssets.MULTICOLOR, new FeatureDescription(R.drawable.ic_legend_multicolor, R.string.cewe_dlp_feature_multicolor));
        birthdayDescriptions.put(FeaturesOnlineAssets.INITIAL_TEXT, new FeatureDescription(R.drawable.ic_legend_birthday, R.string.cewe_dlp_feature_variable_birthday_numbers));

        descriptionMap.put("category-birthday", birthdayDescriptions);
        descriptionMap.put("category-childrens_birthparty", birthdayDescriptions);

    }

    @Override
    public FeatureDescription getFeatureDescription(FeaturesOnlineAssets feature) {
        // A feature that no loaded design carries gets no description, so the legend only lists
        // features that actually occur.
        if(!usedFeatures.contains(feature)){
            return null;
        }
        // Example: for a birthday category, INITIAL_TEXT resolves to the birthday-numbers entry.
        // For any other category it misses here, and the standard table holds only MULTICOLOR, so
        // the method returns null.
        Map<FeaturesOnlineAssets, FeatureDescription> allDescriptions = descriptionMap.get(mCategory.getId());
        if(allDescriptions != null){
            FeatureDescription description = allDescriptions.get(feature);
            if(description != null){
                return description;
            }
        }

        return standardFeatureDescriptions.get(feature);
    }
}
