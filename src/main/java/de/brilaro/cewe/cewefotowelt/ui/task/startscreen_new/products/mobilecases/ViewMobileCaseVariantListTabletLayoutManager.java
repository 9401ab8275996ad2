/*
 * A grid layout manager for the tablet variant list that always uses two columns, whichever
 * constructor is used.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.mobilecases;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class ViewMobileCaseVariantListTabletLayoutManager extends GridLayoutManager {

    public ViewMobileCaseVariantListTabletLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup();
    }

    public ViewMobileCaseVariantListTabletLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        setup();
    }

    public ViewMobileCaseVariantListTabletLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        setup();
    }


    private void setup() {
        // Overrides any span count passed to a constructor or read from XML attributes.
        setSpanCount(2);
    }

}
