/*
 * Shows one page entry of the project check as a list row, with a stack of description lines, a
 * subtitle and a side bar. The row layout is inflated straight into this FrameLayout, and every
 * setter then looks its child up by id on each call. Callers can rebuild the descriptions at any
 * time by calling clearDescriptions and then addDescription once per line.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import de.brilaro.android.core.ui.UIProperties
import de.brilaro.cewe.applib.core.R

class ViewPageItem @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val content: View

    init {
        // Because a root is passed, inflate attaches the layout to this view and returns this
        // view, so content is the row itself.
        content = LayoutInflater.from(context).inflate(R.layout.project_check_page_item, this)
        setBackgroundResource(R.drawable.list_item_background)
    }

    /**
     * Removes every description line so that a rebound row does not keep text from an earlier
     * page.
     */
    fun clearDescriptions() {
        content.findViewById<LinearLayout>(R.id.page_item_descriptions_layout).removeAllViews()
    }

    /**
     * Adds one line below those already present, so the lines appear in call order; each line is
     * 6dp of bottom padding apart from the next.
     */
    fun addDescription(text: CharSequence?) {
        val view = AppCompatTextView(context)
        view.setTextAppearance(context, R.style.TextAppearance_ListItem_Primary)
        view.text = text
        view.setPadding(0, 0, 0, UIProperties.dipToPix(6f))
        content.findViewById<LinearLayout>(R.id.page_item_descriptions_layout)
                .addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT))
    }

    fun setSubtitle(text: CharSequence?) {
        val view = content.findViewById<TextView>(R.id.page_item_subtitle)
        view.text = text
    }

    /**
     * GONE collapses the subtitle so it takes no space in the row.
     */
    fun setSubtitleVisible(visible: Boolean) {
        val view = content.findViewById<TextView>(R.id.page_item_subtitle)
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setBarVisible(visible: Boolean) {
        val view = content.findViewById<View>(R.id.page_item_bar)
        // INVISIBLE keeps the bar's space, so hiding it never shifts the rest of the row.
        view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }
}
