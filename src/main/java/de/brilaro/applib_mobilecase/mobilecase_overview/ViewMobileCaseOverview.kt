/*
 * Shows the overview screen for an existing phone-case project: a rendered preview, a bottom bar
 * with the device title and a next button, and an info popup with price and disclaimer text. The
 * init block inflates the layout, wires the bar's info icon to toggle the popup, and makes a popup
 * click open the price list. setModel is the entry point. It loads the preview, titles and price
 * on a background thread, posts text updates to the main thread, and installs the edit and next
 * handlers, which both go through the same debounceLock.
 */
package de.brilaro.applib_mobilecase.mobilecase_overview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import de.brilaro.android.core.ui.lifecycle.UIStates
import de.brilaro.android.core.utils.UtilOrientation
import de.brilaro.android.sourcemanager.SourceManager
import de.brilaro.applib_mobilecase.R
import de.brilaro.applib_mobilecase.mobilecase_editor.ActivityCaseEditor
import de.brilaro.applib_mobilecase.model.state.CaseStateProjectExisting
import de.brilaro.cewe.applib.core.ui.UIController
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories
import de.brilaro.cewe.applib.core.ui.views.BubbleTextPopupWindow
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.AbsViewRaisedButtonBar
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewRaisedButtonBottomBar
import de.brilaro.cewe.applib.core.utils.DebounceLock
import de.brilaro.cewe.applib.core.utils.getViewThreads
import de.brilaro.cewe.cases.CWProjectCase
import de.brilaro.cewe.grendelppm.TextureViewPPM
import de.brilaro.core.concurrent.Forked
import std.datasource.DataSourcePool
import std.datasource.VFS

class ViewMobileCaseOverview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout (context, attrs, defStyle) {

    /**
     * Used to read the navigation direction and to switch to the price list.
     */
    private val controller = UIController.getInstance(context) as UIController<*>

    /**
     * One lock shared by every listener built through debounced, so edit and next taps are gated
     * together.
     */
    internal val debounceLock = DebounceLock()
    private val infoPopupWindow: BubbleTextPopupWindow
    private val navigationBar: AbsViewRaisedButtonBar

    init {
        View.inflate(context, R.layout.mobile_case_overview_layout, this)

        navigationBar = findViewById<ViewRaisedButtonBottomBar>(R.id.mco_navigation_bar)
        infoPopupWindow = BubbleTextPopupWindow(context)
        // Keeps the bar's info toggle in step with the popup opening or closing.
        infoPopupWindow.setOnToggleListener({navigationBar.setToggleInfo(it)})

        navigationBar.show()
        navigationBar.showInfoIcon()
        navigationBar.setIconActionButton(R.drawable.ico_common_cart_add)

        navigationBar.setInfoClickListener({
            // Guards against opening an empty popup; the init block sets the disclaimer text right
            // after this listener is set.
            if (infoPopupWindow.hasContent()) {
                infoPopupWindow.toggle(it)
            }
        })
        // Starts with the disclaimer only; setModel later replaces it with the price followed by
        // the disclaimer.
        setPopupText(getDisclaimerText())
        setPopupClickListener({
            // Moves forward into the price list with the first article category of MOBILECASE
            // preselected.
            ProjectSpecifics.switchToUISPriceList(UIStates.UIDirection.Forward,
                    controller,
                    "",
                    controller.getPriceListCategoriesForStandardSideMenu(),
                    PriceListCategories.MOBILECASE.articleCategories[0], null)

        })

        /**
         * Fade-out animation for the editor action button.
         * It starts after a 1,5s delay and runs for 1 sec
         */
        val anim = AlphaAnimation(1.0f, 0.0f)
        anim.interpolator = DecelerateInterpolator()
        anim.startOffset = 1500
        anim.duration = 1000
        // fillAfter holds the final alpha of 0, so the button stays invisible after the fade while
        // its visibility is still VISIBLE.
        anim.fillAfter = true

        // The edit button is shown and faded only when navigating forward; otherwise it keeps the
        // visibility set in the layout.
        if (controller.isGoingForward())
        {
            findViewById<ImageView>(R.id.mco_preview_edit_button).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.mco_preview_edit_button).startAnimation(anim)
        }
    }


    fun setPopupClickListener(listener: (View) -> Unit) {
        // Adapts a Kotlin lambda to the OnClickListener overload.
        setPopupClickListener(OnClickListener { listener(it) })
    }

    fun setPopupClickListener(listener: OnClickListener) {
        infoPopupWindow.setContentOnClickListener(true, listener)
    }

    fun setPopupText(popupText: String) {
        infoPopupWindow.setText(popupText)
    }

    fun setDeviceText(deviceText: String) {
        navigationBar.setPriceText(deviceText)
    }

    /**
     * Each call of the returned function runs function through tryDebounced on the shared lock
     * with a value of 500.
     */
    private fun debounced(function: (View) -> Unit): (View) -> Unit {
        return {
            debounceLock.tryDebounced(500, Runnable { function(it) })
        }
    }

    fun setDebouncedEditClickListener(listener: (View) -> Unit) {
        val debOnClick = debounced(listener)
        // The preview and the edit button share one debounced wrapper, so both go through the same
        // tryDebounced call.
        findViewById<TextureViewPPM>(R.id.mco_preview_render_view).setOnClickListener({debOnClick(it)})
        findViewById<ImageView>(R.id.mco_preview_edit_button).setOnClickListener({debOnClick(it)})
    }

    fun setDebouncedNextClickListener(listener: (View) ->Unit) {
        val debOnClick = debounced(listener)
        navigationBar.setNextButtonClickListener({debOnClick(it)})
    }

    fun setPreview(cwProjectCase: CWProjectCase) {
        // Merges the global data source pool with the project's own pool and sets the VFS cache
        // before rendering.
        val pool = DataSourcePool.merge(SourceManager.getDSP(), cwProjectCase.dsPool)
        pool.cache = VFS.getCache()
        // Only the first entry of the project model is rendered.
        findViewById<TextureViewPPM>(R.id.mco_preview_render_view).renderGroup(pool, cwProjectCase.model.get().first())
    }

    fun setModel(model: CaseStateProjectExisting) {
        // The project, titles and price are loaded here; each text update is posted back through
        // main because it changes views.
        getViewThreads().switchThreadIgnoreInterrupt({
            setPreview(model.getCWProject(context))
            val title = model.getCombinedCategoryVariantTitle(context)
            val titleDevice = model.getForDeviceSubtitle(context)
            getViewThreads().main({
                // Shows the category title and the device subtitle on two lines.
                setDeviceText("$title\n$titleDevice")
            })
            val price = model.getPrice(context)
            getViewThreads().main({
                // The popup text uses <br> breaks, unlike the newline in the device text.
                setPopupText("$price<br><br>${getDisclaimerText()}")
            })
        })

        // Handlers are set at once on the calling thread, without waiting for the background load
        // to finish.
        setDebouncedEditClickListener({
            ActivityCaseEditor.startCaseEditor(context, model)
        })

        setDebouncedNextClickListener({
            // The order runs on a forked thread; its callback opens the case editor for the same
            // model.
            Forked.forkRunIgnoreInterrupt({
                model.order(context, {
                    ActivityCaseEditor.startCaseEditor(context, model)
                })
            })
        })


    }

    internal fun getDisclaimerText(): String {
        // Landscape shows the full price disclaimer; portrait shows the short one.
        val isLandscape = UtilOrientation.isDeviceInLandscapeMode(context)
        return if (isLandscape) {
            PriceDisclaimer.getPriceDisclaimer(context, PriceDisclaimer.DisclaimerType.NORMAL, true)
        } else {
            PriceDisclaimer.getShortDisclaimer(context, PriceDisclaimer.DisclaimerType.NORMAL, true)
        }
    }
}
