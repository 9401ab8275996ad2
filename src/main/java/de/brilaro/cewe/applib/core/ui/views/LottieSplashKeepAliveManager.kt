/*
 * Shares one white-tinted, playing Lottie drawable among image views and counts how many of them
 * are attached to a window. The drawable is built on first use and then reused. When the count
 * drops to zero or below, the shared reference is dropped half a second later, unless a view
 * attaches again in the meantime.
 */
package de.brilaro.cewe.applib.core.ui.views

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.SimpleColorFilter
import de.brilaro.android.core.concurrent.main

object LottieSplashKeepAliveManager {

    private var drawable: LottieDrawable? = null
    private var refCount = 0

    private fun attach() {
        refCount++
    }

    private fun detach() {
        refCount--

        // free after 500 ms
        main.runDelayed(500) {
            if (refCount <= 0) {
                drawable = null
            }
        }
    }

    private fun createOrReuseDrawable(context: Context): LottieDrawable {
        drawable?.also { return it }

        val newDrawable = LottieDrawable()
        newDrawable.colorFilter = SimpleColorFilter(Color.WHITE)
        // The composition loads asynchronously, so the drawable only gets it when this listener
        // fires, after playback was started.
        LottieCompositionFactory
                .fromAsset(context, "lottie/xmas_signet.json")
                .addListener {
                    newDrawable.setComposition(it)
                }

        newDrawable.playAnimation()
        drawable = newDrawable
        return newDrawable
    }

    @JvmStatic
    fun applyToImage(view: ImageView) {
        val context = view.context
        // The count rises only on attach events, so a view already attached when this runs is not
        // counted until it reattaches.
        view.setImageDrawable(createOrReuseDrawable(context))

        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                attach()
            }

            override fun onViewDetachedFromWindow(v: View) {
                detach()
            }
        })
    }
}
