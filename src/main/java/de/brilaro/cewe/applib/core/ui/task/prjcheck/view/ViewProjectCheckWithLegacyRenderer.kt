/*
 * Draws the project-check preview of the current page with a PPMRenderer and lays the page's issue
 * marks over it. Each call first shows a spinner over whatever image is already there. A worker
 * job then renders a low-resolution drawable and posts it to the main thread, then refines it to
 * high resolution. The renderer is cached for one ProjectCheckState at a time. A shared sequence
 * counter decides which preview may fade its marks out automatically.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import de.brilaro.android.core.concurrent.main
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.ProjectCheckState
import de.brilaro.cewe.applib.core.utils.UtilDrawable
import de.brilaro.cewe.applib.core.utils.viewThreads
import de.brilaro.cewe.grendelppm.util.SingleEntryCache
import de.brilaro.cewe.project.CWProject
import de.brilaro.core.concurrent.Forked

import java.util.concurrent.atomic.AtomicInteger

open class ViewProjectCheckWithLegacyRenderer @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AbsViewProjectCheck(context, attrs, defStyleAttr) {

    /**
     * Holds just one state and renderer pair, and replaces it whenever a different state is
     * rendered.
     */
    protected var mRenderer: SingleEntryCache<ProjectCheckState, PPMRenderer> = SingleEntryCache()
    /**
     * Goes up by one for each preview rendered, so later code can tell which preview is the
     * newest.
     */
    protected var mPreviewSequence: AtomicInteger = AtomicInteger()
    override fun showPreview(state: ProjectCheckState, width: Int, height: Int) {
        // Without a current page, the method returns before it touches the view.
        val page = state.currentPage ?: return
        // Removes the old touch handler so the drawable that is being replaced cannot be animated
        // while loading.
        viewPreview.setOnTouchListener(null)
        val progressDrawable = UtilDrawable.createThemedCircularProgress(context)
        progressDrawable.start()
        // When an image is already shown, the spinner is layered on top of it instead of blanking
        // the preview.
        if (viewPreview.drawable != null) {
            viewPreview.setImageDrawable(LayerDrawable(arrayOf(viewPreview.drawable, progressDrawable)))
        } else {
            viewPreview.setImageDrawable(progressDrawable)
        }

        viewThreads.switchThreadIgnoreInterrupt(object : Forked.Job {
            override fun run() {
                // reuse the cached renderer as long as the state is the same
                val renderer = mRenderer.entry?.let { entry ->
                    if (entry.first == state) {
                        entry.second
                    } else {
                        null
                    }
                } ?: run {
                    // Uses the overridable factory, and it runs only when the cache is empty or
                    // holds a different state.
                    val newRenderer = createRenderer(state.project)
                    mRenderer.entry = state to newRenderer
                    newRenderer
                }
                val sequence = mPreviewSequence.incrementAndGet()
                val previewDrawable = PPMPreviewDrawable(resources, renderer, page, state.allIssues, width, height)
                // The low-resolution base is ready first, so the user sees the page quickly.
                previewDrawable.renderBaseLowRes()
                viewThreads.main(Runnable {
                    progressDrawable.stop()
                    val oldDrawable: Drawable = viewPreview.drawable
                    viewPreview.setImageDrawable(previewDrawable)
                    // The old drawable, which is the spinner or the layered one, has its bitmaps
                    // recycled only after it is no longer set on the view.
                    UtilDrawable.deepRecycleBitmaps(oldDrawable)
                    viewPreview.setOnTouchListener(object : View.OnTouchListener {
                        override fun onTouch(v: View?, event: MotionEvent): Boolean {
                            when (event.action) {
                                // Pressing the preview brings the issue marks in over 300 ms;
                                // lifting the finger or cancelling the touch fades them out again.
                                MotionEvent.ACTION_DOWN ->
                                    previewDrawable.animateMark(300)

                                MotionEvent.ACTION_CANCEL,
                                MotionEvent.ACTION_UP ->
                                    previewDrawable.animateUnmark(300)

                            }
                            // Returning false leaves the touch event unconsumed.
                            return false
                        }

                    })
                    // only the most recent preview fades its marks out
                    main.runDelayed(300, Runnable {
                        // For example, two quick calls take sequences 1 and 2. By the time the
                        // first call's 300 ms check runs, the counter already reads 2, so only the
                        // second preview fades its marks out.
                        if (sequence == mPreviewSequence.get()) {
                            previewDrawable.animateUnmark(500)
                        }
                    })
                })
                // The high-resolution pass runs on the worker after the low-resolution image has
                // been posted, so that image stays visible in the meantime.
                previewDrawable.renderBaseHighRes()
            }
        })
    }

    /**
     * Subclasses can override this to supply a different renderer for the same project.
     */
    protected open fun createRenderer(project: CWProject<*>): PPMRenderer {
        return PPMRenderer(context, project)
    }
}
