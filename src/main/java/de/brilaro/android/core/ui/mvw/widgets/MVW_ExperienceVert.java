package de.brilaro.android.core.ui.mvw.widgets;

import android.content.Context;

import de.brilaro.android.core.ui.mvw.modlay.MLExperienceVert;
import de.brilaro.android.core.ui.mvw.modlay.ModularLayout;
import de.brilaro.android.core.ui.mvw.views.ModularLayoutParams;
import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;

/**
 * Modular view widget: photos in rows that keep their aspect ratios and fill the width, scrolling
 * vertically (see {@link MLExperienceVert}).
 */
public class MVW_ExperienceVert extends MVW_AbsScrollList {

    public MVW_ExperienceVert(Context context) {
        super(context, true);
        addView(mMVG);
    }

    @Override
    protected ModularLayout<ModularLayoutParams> createLayout(ModularViewGroup viewGroup) {
        return new MLExperienceVert(viewGroup);
    }
}
