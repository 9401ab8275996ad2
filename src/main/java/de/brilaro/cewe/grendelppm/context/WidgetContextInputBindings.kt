/*
 * Keeps one cache entry per image id and supplies decoded images to the rendering context as
 * Inputs. makeAvailable starts a 256x256 background decode, and getBitmap later asks for a
 * power-of-two resolution near the requested output size. A LoadingJob decodes on a two-thread
 * pool and feeds the result into its CacheEntry, either as an Input built in a shared upload
 * context or as a Bitmap that asInput converts on the caller's thread. Entries record the useCycle
 * in which they were last touched; expireCache deletes the entries left untouched since the
 * previous call, then advances the cycle.
 */
package de.brilaro.cewe.grendelppm.context

import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.Looper
import de.brilaro.core.concurrent.Interrupt
import de.brilaro.cewe.grendelppm.util.UtilBitmapDecoder
import de.brilaro.grendel.Context
import de.brilaro.grendel.integration.ContextInputBindings
import de.brilaro.grendel.integration.Input
import java.util.LinkedList
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.ln
import kotlin.math.pow
import org.slf4j.LoggerFactory
import std.datasource.DataSourcePool
import std.datasource.abstractions.dao.Id

class WidgetContextInputBindings(val dsp: DataSourcePool, val onImageDecoded: Runnable?) :
    ContextInputBindings() {

    companion object {
        /**
         * When true, loading threads upload textures through the contexts made by
         * createLoadingContext, which must run before any decode finishes, since getLoadingContext
         * waits until a context is put; when false, the Bitmap is kept and converted in asInput.
         */
        var TEXTURE_UPLOAD_IN_SHARED_CONTEXT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    /**
     * Written by makeAvailable, expireCache and delete while holding this object's monitor.
     */
    private var cache = HashMap<String, CacheEntry>()
    private val quickLoadResolution = 256
    /**
     * With a single upload context, uploads from the two loading threads take turns through
     * getLoadingContext.
     */
    private val numUploadContexts = 1

    private val numLoadingThreads = 2
    private val loadingExecutor = Executors.newFixedThreadPool(numLoadingThreads)
    private val loadingContexts = LinkedList<Context>()

    /**
     * Constructing a job registers it as the entry's loader and submits the decode at once, so
     * callers create it only for that side effect.
     */
    internal inner class LoadingJob(val id: String, val width: Int, val height: Int, val cacheEntry: CacheEntry) {

        var future: Future<*>

        init {
            cacheEntry.loader = this
            future = loadingExecutor.submit(Runnable {
                try {

                    // Lets a job that was cancelled while still queued stop before decoding.
                    Interrupt.check()

                    val dsId = Id.parse(id).get()
                    val (dimension, bitmap) = UtilBitmapDecoder.decode(dsp, dsId, width, height)

                    // The decoder's reported dimension becomes the entry's original size, which
                    // getBitmapSize and loadInNewResolution require.
                    cacheEntry.feedBitmap(getGrendelContext(), bitmap, dimension.width, dimension.height)

                    // Posted to the main thread so the listener can trigger a redraw there.
                    onImageDecoded?.apply {
                        Handler(Looper.getMainLooper()).post(onImageDecoded)
                    }

                } catch (t: Throwable) {
                    // Cancellation through interrupt shows up as an exception; it is not stored,
                    // so state() does not turn into Error.
                    if (Interrupt.traceContainsInterrupt(t)) {
                        // expected
                        return@Runnable
                    }

                    // Kept so that state() reports Error, or ErrorButAvailable when an earlier
                    // resolution is still usable.
                    cacheEntry.error = t
                    LoggerFactory.getLogger(this@LoadingJob.javaClass).error("Decoding Error", t)
                }
            })
        }

        fun running() = !future.isDone

        fun interrupt() {
            // cancel(true) interrupts the worker thread, which makes the next Interrupt.check in
            // the job throw.
            future.cancel(true)
        }

    }

    /**
     * Generation counter; an entry counts as used in this cycle when its lastUse equals this
     * value.
     */
    private var useCycle: Long = Long.MIN_VALUE

    internal fun getGrendelContext(): Context = super.getContext()

    fun createLoadingContext(parentContext: Context) {
        if(TEXTURE_UPLOAD_IN_SHARED_CONTEXT)
            repeat(numUploadContexts) { putLoadingContext(Context(null, 1, 1, parentContext, null)) }
    }

    /**
     * Blocks until a context is free and takes it out of the pool, so no two threads use one
     * context at the same time.
     */
    private fun getLoadingContext(context: Context): Context {
        synchronized(loadingContexts) {
            while (loadingContexts.isEmpty()) {
                (loadingContexts as java.lang.Object).wait()
            }

            return loadingContexts.removeFirst()
        }
    }

    private fun putLoadingContext(context: Context) {
        synchronized(loadingContexts) {
            loadingContexts.add(context)
            (loadingContexts as java.lang.Object).notifyAll()
        }
    }

    /**
     * The id must already be cached with a finished first decode, because originalSize is only set
     * by feedBitmap; otherwise !! throws.
     */
    override fun getBitmapSize(id: String, outWhSize: IntArray) {
        val entry = cache[id]!!
        entry.originalSize!!.copyInto(outWhSize)
        entry.lastUse = useCycle
    }

    /**
     * May start a decode at a new resolution, but returns whatever Input is ready right now, which
     * can still be the older resolution.
     */
    override fun getBitmap(id: String, whOutputSize: DoubleArray, inOut_ltrbRegion: DoubleArray): Input {
        val entry = cache[id]!!

        // synchronize on entry, so that requesting a new resolution and handing out the input don't interleave
        return synchronized(entry) {
            loadInNewResolution(entry, ceil(whOutputSize[0]).toInt(), ceil(whOutputSize[1]).toInt())
            entry.lastUse = useCycle
            entry.asInput(getGrendelContext())
        }
    }

    /**
     * Rounds up to a power of two, e.g. 300 gives ln 300 / ln 2 ≈ 8.23, ceil 9, so 512.
     */
    private fun loadingSize(size: Int) = 2.0.pow(ceil(ln(size.toDouble()) / ln(2.0))).toInt()

    private fun loadInNewResolution(entry: CacheEntry, width: Int, height: Int) {
        val loadingWidth = loadingSize(width)
        val loadingHeight = loadingSize(height)

        synchronized(entry) {
            // Images may be smaller than the rounded up loading size,
            // in that case the original size is loaded instead.

            val originalSize = entry.originalSize!!
            val rLoadingWidth: Int;
            val rLoadingHeight: Int;

            // If either rounded dimension is larger than the image, both fall back to the
            // original, e.g. original 1000x400 and output 300x300 round to 512x512, so 1000x400 is
            // loaded.
            if (loadingHeight > originalSize[1] || loadingWidth > originalSize[0]) {
                rLoadingWidth = originalSize[0]
                rLoadingHeight = originalSize[1]
            } else {
                rLoadingWidth = loadingWidth
                rLoadingHeight = loadingHeight
            }

            // do not reapply a resolution which is already loading or loaded
            var loaderAlreadyRunning = false
            if (entry.loading()) {
                val loader = entry.loader!!
                // A running loader is kept when its width or its height matches the target;
                // otherwise it is cancelled and replaced.
                if (loader.width == rLoadingWidth || loader.height == rLoadingHeight) {
                    loaderAlreadyRunning = true
                } else {
                    loader.interrupt()
                }
            }

            val bitmapSize = entry.bitmapSize()
            if (bitmapSize != null) {
                // Nothing is loaded when either loaded dimension is within one pixel of the
                // target, e.g. loaded 512x300 against a 512x512 target returns here.
                if (abs(bitmapSize[0] - rLoadingWidth) < 2 || abs(bitmapSize[1] - rLoadingHeight) < 2) {
                    return
                }
            }

            if (!loaderAlreadyRunning) {
                // The new job replaces entry.loader in its constructor.
                LoadingJob(entry.id, rLoadingWidth, rLoadingHeight, entry)
            }
        }
    }

    /**
     * Blocks on running loaders of stale entries before deleting those entries, so callers must
     * not expect it to return quickly.
     */
    fun expireCache() {
        synchronized(this) {

            var toRemove: ArrayList<String>? = null

            for ((key, entry) in cache) {
                if (entry.lastUse != useCycle) {
                    if (entry.loading()) {
                        entry.loader?.apply {
                            try {
                                // Waiting lets the job finish writing into the entry before delete
                                // releases the entry's inputs; the job's own failures do not
                                // matter here.
                                future.get()
                            } catch (ignored: Throwable) {
                            }
                        }
                    }
                    entry.delete()
                    toRemove = toRemove ?: ArrayList<String>(8).apply { ensureCapacity(8) }
                    toRemove.add(key)
                }
            }

            // Keys are removed after the loop so the HashMap is not changed while it is being
            // iterated.
            toRemove?.apply { forEach { cache.remove(it) } }

            // From now on every entry must be touched again through getBitmap, getBitmapSize or
            // makeAvailable to survive the next call.
            useCycle++
        }
    }

    @Synchronized
    fun makeAvailable(id: String): LoadingState {

        val existingEntry = cache[id]

        if (existingEntry != null) {
            existingEntry.lastUse = useCycle
            return existingEntry.state()
        }

        val newCacheEntry = CacheEntry(id)
        // A new entry first loads at quickLoadResolution, so its first state is Loading until that
        // decode finishes.
        LoadingJob(id, quickLoadResolution, quickLoadResolution, newCacheEntry)
        cache.put(id, newCacheEntry)
        newCacheEntry.lastUse = useCycle
        return newCacheEntry.state()
    }

    @Synchronized
    override fun delete() {
        try {
            while (true) {
                try {
                    do {
                        // shutdownNow interrupts running jobs; with a 100 ns wait this loop spins
                        // until the pool has ended.
                        loadingExecutor.shutdownNow()
                    } while (!loadingExecutor.awaitTermination(100, TimeUnit.NANOSECONDS))
                } catch (ignore: InterruptedException) {
                    // If this thread itself is interrupted while waiting, the shutdown loop starts
                    // over rather than giving up.
                    continue
                }
                break
            }

            var lastError: Throwable? = null

            // A failing deletion does not stop the rest; the last error is rethrown after
            // everything has been released.
            cache.values.forEach { entry ->
                try {
                    entry.delete()
                } catch (e: Throwable) {
                    lastError = e
                }
            }
            cache.clear()
            loadingContexts.forEach {
                try {
                    it.delete()
                } catch (e: Throwable) {
                    lastError = e
                }
            }

            lastError?.apply {
                throw this
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            throw t
        }
    }

    /**
     * Holds an image in up to three stages: a Bitmap not yet uploaded, newInput uploaded on a
     * loading thread, and grendelInput handed to the renderer.
     */
    internal inner class CacheEntry(val id: String) {
        private var bitmap: Bitmap? = null

        private var bitmapSize: IntArray? = null
        private var grendelInput: Input? = null
        private var newInput: Input? = null
        private var ltrbRegion: DoubleArray? = null
        var lastUse: Long = Long.MIN_VALUE

        @get:Synchronized @set:Synchronized
        var originalSize: IntArray? = null

        @get:Synchronized @set:Synchronized
        var loader: LoadingJob? = null

        @get:Synchronized @set:Synchronized
        var error: Throwable? = null

        /**
         * Promotes any pending bitmap or newInput to grendelInput and deletes the Input it
         * replaces; it throws if no stage was ever filled.
         */
        fun asInput(context: Context): Input {

            synchronized(this) {
                bitmap?.apply {
                    grendelInput?.apply { delete() }
                    grendelInput = null
                    grendelInput = makeInput(context, this, ltrbRegion!!)
                    // The Bitmap is recycled on the main thread only after its Input exists.
                    Handler(Looper.getMainLooper()).post { recycle() }
                    bitmap = null
                }

                newInput?.apply {
                    grendelInput?.apply { delete() }
                    grendelInput = null
                    grendelInput = this
                    newInput = null
                }

                return grendelInput!!
            }
        }

        @Synchronized
        fun state(): LoadingState {

            // Any of the three stages counts as having an image.
            var hasBitmap = !(bitmap == null && newInput == null && grendelInput == null)
            val error = this.error

            if (error != null && hasBitmap) {
                // an earlier loaded resolution is still available
                return LoadingState.ErrorButAvailable(error)
            } else if (error != null) {
                return LoadingState.Error(error)
            } else if (hasBitmap) {
                return LoadingState.Success
            }

            return LoadingState.Loading
        }


        @Synchronized
        fun delete() {
            // Cancels the loader first so it stops feeding this entry while its inputs are
            // released.
            loader?.interrupt()
            grendelInput?.delete()
            newInput?.delete()
            bitmap?.apply {
                Handler(Looper.getMainLooper()).post({ recycle() })
            }
            grendelInput = null
            loader = null
        }

        @Synchronized
        fun bitmapSize() = bitmapSize

        /**
         * Used by the shared-context upload path; asInput picks the Input up later.
         */
        fun setBitmap(input: Input, ltrbRegion: DoubleArray) {
            synchronized(this) {
                this.newInput = input
                this.ltrbRegion = ltrbRegion
                this.bitmapSize = intArrayOf(input.width, input.height)
            }
        }

        @Synchronized
        fun setBitmap(bitmap: Bitmap, ltrbRegion: DoubleArray) {
            this.bitmap = bitmap
            this.ltrbRegion = ltrbRegion
            this.bitmapSize = intArrayOf(bitmap.width, bitmap.height)
        }

        @Synchronized
        fun setSize(whImageSize: IntArray) {
            originalSize = whImageSize
        }

        @Synchronized
        fun loading(): Boolean {
            val job = loader
            if (job != null) {
                return job.running()
            }
            return false
        }

        private fun makeInput(context: Context, bitmap: Bitmap, ltrbRegion: DoubleArray): Input {

            var wait = 100L
            var firstError: Throwable? = null
            // Only the failure whose message contains that text is retried, with sleeps of 100,
            // 200, 400, 800 and 1600 ms, up to 3.1 s in all; the first error is the one thrown.
            for (i in 0 until 5) {

                try {
                    return context.createInput(bitmap, ltrbRegion)
                } catch (e: Throwable) {

                    firstError = firstError ?: e

                    // retry after freeing memory, other errors are given up on at once
                    val message = e.message
                    if (message != null && message.contains("This should not happen!")) {

                        System.gc()
                        System.runFinalization()

                        Thread.sleep(wait)
                        wait *= 2

                    } else {
                        break
                    }
                }
            }


            // Reaching this line means at least one attempt failed, so firstError is set.
            throw firstError ?: RuntimeException("logic error")
        }


        fun feedBitmap(parentContext: Context, bmp: Bitmap, originalWidth: Int, originalHeight: Int) {

            if (TEXTURE_UPLOAD_IN_SHARED_CONTEXT) {

                // Blocks until an upload context is free, then gives it back in the outer finally.
                val uploadContext = getLoadingContext(parentContext)


                try {
                    try {
                        uploadContext.makeCurrent()

                        // Checked again after the wait so a cancelled job does not upload.
                        Interrupt.check()

                        val input = makeInput(uploadContext, bmp, doubleArrayOf(0.0, 0.0, 0.0, 0.0))
                        try {


                            synchronized(this) {
                                // A job cancelled during upload does not overwrite the entry; the
                                // catch below deletes the Input it made.
                                Interrupt.check()
                                setSize(intArrayOf(originalWidth, originalHeight))
                                setBitmap(input, doubleArrayOf(0.0, 0.0, 0.0, 0.0))
                            }
                        } catch (t: Throwable) {
                            input.delete()
                            throw t
                        }
                    } finally {
                        // Released from this thread before the context goes back to the pool, so
                        // another thread can make it current.
                        Context.makeNoneCurrent()
                    }
                } finally {
                    putLoadingContext(uploadContext)
                }
            } else {
                // Without shared contexts the Bitmap is stored, and the upload is left to asInput
                // on the rendering thread.
                synchronized(this) {
                    setSize(intArrayOf(originalWidth, originalHeight))
                    setBitmap(bmp, doubleArrayOf(0.0, 0.0, 0.0, 0.0))
                }
            }
        }

    }
}
