/*
 * Describes one cover refinement option of a product. It maps the refinement type to a preview
 * drawable and an editor drawable, gives a translated title, and formats an optional price as an
 * add-on text.
 */
package de.brilaro.cewe.applib.core.ui.task.assistent.model

import android.content.Context

import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo
import de.brilaro.cewe.wdyppm.v1.RefinementType

class RefinementData(val refinementType: RefinementType, val addOnId: Int, val priceText: String?) {
    val drawableRes: Int
    get() = when (refinementType) {
        RefinementType.GOLD_FOIL -> R.drawable.photobook_hardcover_fx_gold
        RefinementType.SILVER_FOIL -> R.drawable.photobook_hardcover_fx_silver
        RefinementType.ROSE_FOIL -> R.drawable.photobook_hardcover_fx_rose
        RefinementType.DIGITAL_EMBOSSING -> R.drawable.photobook_hardcover_fx_gloss
        RefinementType.NONE -> R.drawable.photobook_hardcover_no_fx
    }
    
    val drawableEditorRes: Int
    get() = when (refinementType) {
        RefinementType.GOLD_FOIL -> R.drawable.editor_photobook_hardcover_fx_gold
        RefinementType.SILVER_FOIL -> R.drawable.editor_photobook_hardcover_fx_silver
        RefinementType.ROSE_FOIL -> R.drawable.editor_photobook_hardcover_fx_rose
        RefinementType.DIGITAL_EMBOSSING -> R.drawable.editor_photobook_hardcover_fx_gloss
        RefinementType.NONE -> R.drawable.editor_photobook_hardcover_no_fx
    }
    
    fun getTitle(context: Context): String = UtilProductInfo.getTranslatedNameForRefinement(context, refinementType)
    
    fun getPlusPriceText(context: Context): String? {
        if (priceText == null) {
            return null
        }
        // For example, a priceText of "4,99" gives the plus_for_price string, a space, then
        // "4,99"; a null priceText gives null.
        return context.getString(R.string.plus_for_price) + " " + priceText
    }
}
