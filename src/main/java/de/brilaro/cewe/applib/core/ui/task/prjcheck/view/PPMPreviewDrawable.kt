package de.brilaro.cewe.applib.core.ui.task.prjcheck.view

import android.animation.ValueAnimator
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable

import de.brilaro.android.core.concurrent.main
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.AreaIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.PlaneIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.PageModel

/**
 * The preview of one page of the project check: the page's group as the renderer draws it, first
 * coarse ([renderBaseLowRes]) and then sharp ([renderBaseHighRes]), both called off the main
 * thread, with the places of the page's issues marked on top. The marks fade in and out
 * ([animateMark], [animateUnmark]); an area issue marks its area, a page issue its page.
 */
class PPMPreviewDrawable(
    resources: Resources,
    private val renderer: PPMRenderer,
    private val page: PageModel,
    issues: List<Issue>,
    private val width: Int,
    private val height: Int
) : Drawable() {

    private val group = renderer.getGroup(page.groupId)

    /** The issue places in the group's coordinates. */
    private val marks: List<RectF> = group?.let { g ->
        issues.flatMap { issue ->
            when {
                issue is AreaIssue && issue.groupId == g.id && (page.plane == null || issue.planes.contains(page.plane)) ->
                    listOf(RectF(issue.area.left, issue.area.top, issue.area.left + issue.area.width, issue.area.top + issue.area.height))
                issue is PlaneIssue && issue.plane == page.plane ->
                    listOf(issue.plane.inset.let { RectF(it.left, it.top, it.right, it.bottom) })
                else -> emptyList()
            }
        }
    } ?: emptyList()

    @Volatile
    private var base: Bitmap? = null
    private var markAlpha = 1f
    private var animator: ValueAnimator? = null
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
    private val markFill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.argb(0x60, 0xE5, 0x39, 0x35)
    }
    private val markStroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f * resources.displayMetrics.density
        color = Color.rgb(0xE5, 0x39, 0x35)
    }
    private val dst = Rect()

    init {
        setBounds(0, 0, width, height)
    }

    /**
     * Renders the page at a quarter of the size, to show it quickly.
     */
    fun renderBaseLowRes() {
        renderBase(maxOf(width / 4, 1), maxOf(height / 4, 1))
    }

    /**
     * Renders the page at the full size; it replaces the coarse rendering.
     */
    fun renderBaseHighRes() {
        renderBase(width, height)
    }

    private fun renderBase(w: Int, h: Int) {
        val g = group ?: return
        val bitmap = renderer.render(g, w, h)
        main.runLater {
            val old = base
            base = bitmap
            invalidateSelf()
            if (old != null && old !== bitmap) {
                old.recycle()
            }
        }
    }

    /**
     * Fades the marks in within the time (ms).
     */
    fun animateMark(durationMs: Long) = animateMarksTo(1f, durationMs)

    /**
     * Fades the marks out within the time (ms).
     */
    fun animateUnmark(durationMs: Long) = animateMarksTo(0f, durationMs)

    private fun animateMarksTo(target: Float, durationMs: Long) {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(markAlpha, target).apply {
            duration = durationMs
            addUpdateListener {
                markAlpha = it.animatedValue as Float
                invalidateSelf()
            }
            start()
        }
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        val bitmap = base
        if (bitmap != null && !bitmap.isRecycled) {
            dst.set(b)
            canvas.drawBitmap(bitmap, null, dst, bitmapPaint)
        }
        val g = group ?: return
        if (markAlpha <= 0f) {
            return
        }
        val fillAlpha = markFill.alpha
        val strokeAlpha = markStroke.alpha
        markFill.alpha = (fillAlpha * markAlpha).toInt()
        markStroke.alpha = (strokeAlpha * markAlpha).toInt()
        for (mark in marks) {
            val r = renderer.fit(g, mark, b.width().toFloat(), b.height().toFloat())
            r.offset(b.left.toFloat(), b.top.toFloat())
            canvas.drawRect(r, markFill)
            canvas.drawRect(r, markStroke)
        }
        markFill.alpha = fillAlpha
        markStroke.alpha = strokeAlpha
    }

    override fun getIntrinsicWidth(): Int = width

    override fun getIntrinsicHeight(): Int = height

    override fun setAlpha(alpha: Int) {
        bitmapPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        bitmapPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
