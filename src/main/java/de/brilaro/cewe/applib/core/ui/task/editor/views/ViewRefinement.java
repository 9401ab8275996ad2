/*
 * Builds a vertical column of a 64 dip picture, a white title and a grey price, and setData fills
 * it from a refinement and colours the whole view when isChosen finds that the group carries that
 * refinement. isChosen combines two facts: whether any HTML area of the group is marked to be
 * refined, and the refinement type that the group's document carries.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.RefinementData;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.PropertiesRefinement;
import de.brilaro.cewe.wdyppm.v1.RefinementType;

/**
 * A refinement in the refinements bar: its picture, its name and its extra price. It shows as
 * chosen when the group (the cover) carries it: the document has the refinement and a text area
 * of the group is marked to be refined (for "none": when no area is).
 */
public class ViewRefinement extends LinearLayout {

    private static final int COLOR_CHOSEN = Color.rgb(0x00, 0x96, 0xD6);

    private final ImageView mImage;
    private final TextView mTitle;
    private final TextView mPrice;
    private RefinementData mRefinement;

    public ViewRefinement(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        final int padding = UIProperties.GetPadding();
        setPadding(padding, padding, padding, padding);
        mImage = new ImageView(context);
        final int edge = UIProperties.dipToPix(64);
        addView(mImage, new LayoutParams(edge, edge));
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        addView(mTitle, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mPrice = new TextView(context);
        mPrice.setTextColor(Color.LTGRAY);
        addView(mPrice, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Null until setData has been called.
     */
    public RefinementData getRefinement() {
        return mRefinement;
    }

    /**
     * Shows the refinement, as chosen or not for the group.
     */
    public void setData(RefinementData refinement, Group group) {
        mRefinement = refinement;
        mImage.setImageResource(refinement.getDrawableEditorRes());
        mTitle.setText(refinement.getTitle(getContext()));
        final String price = refinement.getPlusPriceText(getContext());
        // A null price is hidden with GONE rather than left as empty text, so it takes no room
        // under the title.
        mPrice.setText(price == null ? "" : price);
        mPrice.setVisibility(price == null ? GONE : VISIBLE);
        // The background is set on every call, so a view shown again for another refinement or
        // group drops its old highlight.
        setBackgroundColor(isChosen(refinement.getRefinementType(), group) ? COLOR_CHOSEN : Color.TRANSPARENT);
    }

    private static boolean isChosen(RefinementType type, Group group) {
        // Without a group nothing is chosen, not even "none".
        if (group == null) {
            return false;
        }
        boolean refinedArea = false;
        // The search stops at the first HTML area that will be refined; areas of other types never
        // count.
        for (Area area : group.getSortedAreas()) {
            if (area.getType() == AreaType.Html && area.getAbstraction(AreaHtml.class).willBeRefined()) {
                refinedArea = true;
                break;
            }
        }
        RefinementType documentType = RefinementType.NONE;
        // If the document has several refinement properties the last one wins; with none, the type
        // stays NONE.
        for (PropertiesRefinement p : group.getParentDocument().getProperties(PropertiesRefinement.class)) {
            documentType = p.getRefinementType();
        }
        if (type == RefinementType.NONE) {
            // "None" also counts as chosen when the document names a type but no area is marked,
            // e.g. document type X with no refined area.
            return !refinedArea || documentType == RefinementType.NONE;
        }
        // Another type needs both a refined area and the document's type to be exactly that type.
        return refinedArea && documentType == type;
    }
}
