/*
 * A TextureView that draws a widget tree with the grendel renderer on a render thread. Surface
 * callbacks post a setup job that creates or re-initialises the WidgetContext on the new surface.
 * The callback given to setCallback rebuilds, renders and swaps only while needsRebuild is set and
 * a grendel context exists. Public calls, layout passes and activity resumes never draw directly;
 * they post jobs that set needsRebuild. When the render thread exits, the grendel context is
 * deleted and a destroyed surface texture is released on the main thread.
 */
package de.brilaro.cewe.grendelppm.widget_tree

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import de.brilaro.cewe.grendelppm.R
import de.brilaro.cewe.grendelppm.context.RenderTheme
import de.brilaro.cewe.grendelppm.context.WidgetContext
import de.brilaro.cewe.grendelppm.widget.WidgetWithBounds
import de.brilaro.grendel.ExtendedTextureView
import std.datasource.DataSourcePool
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

open class TextureViewWidget
@JvmOverloads
constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : ExtendedTextureView(context, attributeSet, defStyleAttr) {
    // This is null until the first setup job runs. Size changes re-initialise the same instance,
    // so its theme survives; its grendelContext is cleared when the render thread exits.
    private var widgetContext: WidgetContext? = null
    // Set by the job that renderWidget posts. While it is null, the render callback draws nothing.
    private var widgetTreeViewPort: WidgetTreeViewPort? = null
    // Owned by this view. renderWidget replaces the pool's contents but keeps the instance, so
    // contexts created earlier still refer to it.
    private var dsp: DataSourcePool = DataSourcePool.create()
    // Marked volatile because posted jobs and the render callback both write it and the callback
    // reads it. It starts true, so the first frame after setup builds.
    @Volatile
    private var needsRebuild = true

    // Resolved once at construction: the renderTheme attribute from XML, or renderThemeDefault
    // when the attribute is absent. The typed array is recycled even if the lookup throws.
    private val initialRenderThemeRes: Int = context.obtainStyledAttributes(
        attributeSet,
        R.styleable.TextureViewWidget,
        defStyleAttr,
        0
    ).run {
        try {
            getResourceId(
                R.styleable.TextureViewWidget_renderTheme,
                R.style.renderThemeDefault
            )
        } finally {
            recycle()
        }
    }

    var renderTheme = RenderTheme.fromStyle(
        context,
        attributeSet,
        initialRenderThemeRes
    )
        set(value) {
            // An equal theme returns early, so setting the same theme again causes no rebuild.
            if (field == value) {
                return
            }
            field = value
            // Pushed into the live context so the next build uses it. When no context exists yet,
            // the setup job reads renderTheme as it creates one.
            widgetContext?.theme = value
            refreshRenderState()
        }

    init {
        // Non-opaque, so pixels the renderer leaves transparent show what lies behind the view.
        isOpaque = false

        surfaceTextureListener = object : TextureView.SurfaceTextureListener {

            // Holds the texture passed to onSurfaceTextureDestroyed until the render-thread exit
            // hook releases it. getAndSet(null) there makes sure it is released at most once.
            val releaseSurfaceTexture = AtomicReference<SurfaceTexture>(null)

            // Each setup request takes the next number, and a queued job runs only if its number
            // is still the latest. Example: if requests 1, 2 and 3 are queued before any runs,
            // jobs 1 and 2 return and only job 3 sets up.
            val setupSequence = AtomicInteger()

            override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
                // The thread stops before setup on the new size. Passing the existing context
                // makes the job re-initialise it rather than replace it.
                stopRenderThread()

                // A zero width or height skips setup and leaves the render thread stopped.
                if (width > 0 && height > 0) {
                    postSetupRenderContext(surfaceTexture, width, height, widgetContext)
                    startRenderThread()
                }
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                releaseSurfaceTexture.set(surface)
                stopRenderThread()
                // Returning false leaves releasing the texture to this listener, which happens
                // later in the exit hook.
                return false
            }

            override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
                if (width > 0 && height > 0) {
                    // Passing null forces a fresh WidgetContext, even if one remains from an
                    // earlier surface.
                    postSetupRenderContext(surfaceTexture, width, height, null)
                    startRenderThread()
                }
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            }

            fun postSetupRenderContext(surfaceTexture: SurfaceTexture, width: Int, height: Int, existingWidgetContext: WidgetContext?) {
                val setupNumber = setupSequence.incrementAndGet()
                postJob {
                    if (setupNumber != setupSequence.get()) {
                        // when a newer job was submitted, we won't render a thing
                        return@postJob
                    }

                    // Each setup registers this hook. Whenever the render thread stops, it frees
                    // the grendel context and releases any texture that was destroyed and is still
                    // pending.
                    setOnRenderThreadExit {
                        widgetContext?.let { exitingWidgetContext ->
                            exitingWidgetContext.grendelContext?.delete()
                            exitingWidgetContext.grendelContext = null
                        }

                        releaseSurfaceTexture.getAndSet(null)?.let {
                            // The release is posted to the main looper rather than done on the
                            // exiting thread.
                            Handler(Looper.getMainLooper())
                                .post {
                                    it.release()
                                }

                            // Collection and finalization are requested only when a texture was
                            // actually handed off for release.
                            System.gc()
                            System.runFinalization()
                        }
                    }

                    // A new Surface wraps the texture in both branches, and the trailing lambda
                    // lets the context request a rebuild through refreshRenderState.
                    if (existingWidgetContext == null) {
                        widgetContext = WidgetContext(
                            context,
                            dsp,
                            Surface(surfaceTexture),
                            width,
                            height,
                            false,
                            renderTheme
                        ) {
                            refreshRenderState()
                        }
                    } else {
                        existingWidgetContext.init(
                            dsp,
                            Surface(surfaceTexture),
                            width,
                            height,
                            false
                        ) {
                            refreshRenderState()
                        }
                    }
                    // Forces the first build on the new surface.
                    needsRebuild = true
                }
            }
        }

        setCallback {
            // Skips frames that have nothing to rebuild, as well as frames before setup or after
            // the grendel context was deleted.
            if (!needsRebuild) {
                return@setCallback
            }
            val widgetContext = widgetContext ?: return@setCallback
            if (widgetContext.grendelContext == null) {
                return@setCallback
            }

            widgetTreeViewPort?.let { widgetTreeViewPort ->
                widgetTreeViewPort.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
                // The result of build becomes the new flag. If build returns true, the tree is
                // built and rendered again on the next callback; if it returns false, drawing
                // stops until a refresh is requested.
                needsRebuild = widgetTreeViewPort.build(widgetContext)
                widgetContext.render(widgetTreeViewPort)
                widgetContext.swap()
            }
        }
    }

    fun renderWidget(projectDataSourcePool: DataSourcePool, widget: WidgetWithBounds) {
        // Refilling the pool and creating the new viewport happen inside a posted job. The refresh
        // request is posted after that job.
        postJob {
            dsp.dataSources.forEach { dsp.remove(it.id) }
            dsp.addAll(projectDataSourcePool)
            dsp.cache = projectDataSourcePool.getCache().asNullable()
            widgetTreeViewPort = WidgetTreeViewPort(widget)
        }
        refreshRenderState()
    }

    // Draws nothing itself; it only posts a job that sets needsRebuild for the next render
    // callback.
    fun refreshRenderState() {
        postJob {
            needsRebuild = true
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Every layout pass, changed or not, requests a rebuild.
        refreshRenderState()
    }

    // Null until renderWidget's job has set a viewport.
    val scaledRootMatrix: Matrix? get() = widgetTreeViewPort?.scaledRootMatrix

    val lifecycleListener = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            // Fires when any activity of the application resumes, not only the one hosting this
            // view.
            refreshRenderState()
            invalidate()
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityDestroyed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Skipped in edit mode. Registration here is paired with removal on detach, so the
        // listener does not stay registered on the application.
        if (!isInEditMode) {
            val application = context.applicationContext as Application
            application.registerActivityLifecycleCallbacks(lifecycleListener)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            val application = context.applicationContext as Application
            application.unregisterActivityLifecycleCallbacks(lifecycleListener)
        }
    }

}
