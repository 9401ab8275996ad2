package de.brilaro.cewe.applib.core.ui.model

import com.brilaro.wdg.ITypeface
import de.brilaro.html.BlockElement

/**
 * The font of a text as the font settings of the editor change it: family name, typeface (the
 * style within the family), size in points and alignment.
 */
class FontSettings(
    @JvmField var name: String,
    @JvmField var typeface: ITypeface,
    @JvmField var size: Float,
    @JvmField var modeAlignment: BlockElement.InlineElementLayouter.Mode
)
