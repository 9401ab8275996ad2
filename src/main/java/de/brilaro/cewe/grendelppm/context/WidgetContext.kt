/*
 * Owns a native rendering Context and the input bindings it renders with. The constructor runs
 * init once, and init can be called again to replace both, deleting the previous context first. A
 * Surface selects WidgetContextInputBindings, and no Surface selects ImmediateInputBindings.
 * render and swap dereference grendelContext with !!, so they rely on init having created it.
 */
package de.brilaro.cewe.grendelppm.context

import android.view.Surface
import de.brilaro.cewe.grendelppm.widget_tree.WidgetTree
import de.brilaro.grendel.Context
import de.brilaro.grendel.integration.InputBindings
import std.datasource.DataSourcePool

open class WidgetContext internal constructor(
        val context: android.content.Context,
        dsp: DataSourcePool,
        surface: Surface?,
        width: Int, height: Int,
        immediate: Boolean, theme: RenderTheme, eglStub: Runnable? = null
) {
    /**
     * Property initializers run in declaration order before the init block, so initEGL is called
     * before the first Context is built.
     */
    val initEGL = Context.initEGL()
    var bindings: InputBindings? = null
    var grendelContext: Context? = null

    var theme: RenderTheme = theme

    init {
        init(dsp, surface, width, height, immediate, eglStub)
    }

    /**
     * Only surface-backed bindings can report a loading state; every other binding type reports
     * Success at once.
     */
    fun makeAvailable(id: String): LoadingState {
        val currentBindings = this.bindings
        if (currentBindings is WidgetContextInputBindings) {
            return currentBindings.makeAvailable(id)
        }
        return LoadingState.Success
    }

    fun init(dsp: DataSourcePool,
             surface: Surface?,
             width: Int,
             height: Int,
             immediate: Boolean,
             eglStub: Runnable?) {
        // Deletes the old context and drops both references, then requests collection and
        // finalization before new objects are built.
        grendelContext?.let {
            it.delete()
            grendelContext = null
            bindings = null

            System.gc()
            System.runFinalization()
        }

        // immediate is used only without a surface, and eglStub only with one.
        this.bindings = when (surface) {
            null -> ImmediateInputBindings(dsp, immediate)
            else -> WidgetContextInputBindings(dsp, eglStub)
        }

        this.grendelContext = Context(this.bindings,
                width, height,
                null,
                surface)

        (this.bindings as? WidgetContextInputBindings)?.apply {
            // Runs after the Context exists because it needs that context as its argument.
            createLoadingContext(grendelContext!!)
        }
    }

    fun render(widgetTree: WidgetTree) {
        grendelContext!!.render(widgetTree.root)
    }

    /**
     * For surface bindings the context is made current just long enough to expire the cache, then
     * no context is left current.
     */
    fun swap() {
        grendelContext!!.swap()
        (bindings as? WidgetContextInputBindings)?.apply {
            grendelContext!!.makeCurrent()
            expireCache()
            Context.makeNoneCurrent()
        }
    }
}
