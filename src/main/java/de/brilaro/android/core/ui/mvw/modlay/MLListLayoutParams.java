package de.brilaro.android.core.ui.mvw.modlay;

import de.brilaro.android.core.ui.mvw.views.ModularLayoutParams;

/**
 * Layout params of an item of a list layout ({@link MLListHorz}).
 */
public class MLListLayoutParams extends ModularLayoutParams {

    public MLListLayoutParams(int position) {
        super(position);
    }
}
