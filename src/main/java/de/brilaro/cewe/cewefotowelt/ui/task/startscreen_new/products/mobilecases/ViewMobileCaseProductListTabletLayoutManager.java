/*
 * Lays out the tablet case list as a two-column grid, whatever span count a constructor is given.
 * Every constructor ends in setup, which forces two spans. Position 0, the adapter's header row,
 * spans both columns, and each category tile takes one column.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.mobilecases;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Two column grid in which the first item (the header) spans both columns.
 */
public class ViewMobileCaseProductListTabletLayoutManager extends GridLayoutManager {
	public ViewMobileCaseProductListTabletLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setup();
	}

	public ViewMobileCaseProductListTabletLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
		setup();
	}

	public ViewMobileCaseProductListTabletLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
		super(context, spanCount, orientation, reverseLayout);
		setup();
	}

	private void setup() {
		// Overrides any span count from the constructor arguments or from XML attributes.
		setSpanCount(2);

		setSpanSizeLookup(new SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Two of two spans puts the header alone on the first row, so categories start in
				// pairs at positions 1 and 2.
				if (position == 0) {
					return 2;
				}
				return 1;
			}
		});
	}
}
