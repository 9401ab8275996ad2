/*
 * Runs a TensorFlow Lite image model over batches of media and pairs each item with its output
 * tensors. The model, its output sizes and the batch size are each worked out lazily, once, on
 * first use. For each batch, the images are loaded at inputSize square and packed into one direct
 * float buffer with three channels per pixel scaled to -1..1. The input is resized to the number
 * of loaded images before the run. Items whose image could not be loaded get null.
 */
package de.obberix.maic.inference

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import de.obberix.maic.data.Media
import de.obberix.maic.image.ImageLoader
import de.obberix.maic.log.Logger
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.FileChannel
import kotlin.math.max
import org.tensorflow.lite.Interpreter

class TensorFlowInferenceEngine(private val context: Context, private val imageLoader: ImageLoader, private val modelPath: String, private val inputSize: Int) : InferenceEngine {

    /**
     * The model is memory-mapped and built only on the first prediction; outputSizes reads it too.
     */
    private val interpreter by lazy { loadModel() }
    /**
     * Gives the element count of each output tensor, in output-index order; it sizes the per-image
     * rows in the output arrays.
     */
    private val outputSizes by lazy { outputTensors(interpreter).map { it.numElements() }.toList() }
    private val batchSize by lazy {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val isLowRamDevice = activityManager.isLowRamDevice
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        Logger.debug("TensorFlow - init") { "available memory: ${memoryInfo.availMem}, maximal ram for usage: : ${memoryInfo.availMem - memoryInfo.threshold}, is low memory: ${memoryInfo.lowMemory}" }
        // The headroom keeps 1.5 thresholds in reserve, e.g. availMem 3e9 and threshold 5e8 give
        // 2.25e9 and so 96 images per batch.
        val availableRam = memoryInfo.availMem - memoryInfo.threshold * 1.5
        when {
            availableRam > 2048000000 -> 96
            availableRam > 1024000000 -> 64
            availableRam > 800000000 -> 32
            availableRam > 600000000 -> 16
            else -> 4
        }
    }

    private fun loadModel(): Interpreter {
        // Maps only the asset's own byte range read-only; the mapped buffer stays usable after
        // both streams close.
        val buffer = context.assets.openFd(modelPath).use { assetFileDescriptor ->
            FileInputStream(assetFileDescriptor.fileDescriptor).use { inputStream ->
                val fileChannel = inputStream.channel
                val startOffset = assetFileDescriptor.startOffset
                val declaredLength = assetFileDescriptor.declaredLength
                fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength)
            }
        }

        val options = Interpreter.Options()
        // A quarter of the cores, at least one: 8 cores give 2 threads, 2 cores give 1.
        options.setNumThreads(max((getNumberOfCores() * 0.25f).toInt(), 1))

        return Interpreter(buffer, options)
    }

    /**
     * Gives back one pair per input item, in input order, and the last chunk may be smaller than
     * batchSize.
     */
    override fun getPrediction(mediaItems: List<Media>): List<Pair<Media, List<TensorResult>?>> {
        if (mediaItems.isEmpty()) return emptyList()

        return mediaItems.chunked(batchSize).map { chunk ->
            val bitmapUrlLists = chunk.mapNotNull { media ->
                val bitmap = imageLoader.getOrNull(media, inputSize, inputSize)
                if (bitmap != null) {
                    Pair(media.id, bitmap)
                } else {
                    null
                }
            }

            // If no image in the chunk loaded, the model is not run and every item gets null.
            if (bitmapUrlLists.isEmpty()) return@map chunk.map { Pair(it, null) }

            val input = arrayOf(bitmapUrlLists.map { it.second }.convert())
            // Builds one output array per output tensor, with a row for each loaded image, so row
            // i belongs to bitmapUrlLists[i].
            val outputMap: Map<Int, Array<FloatArray>> = outputSizes.mapIndexed { index, outputSize -> index to Array(bitmapUrlLists.size) { FloatArray(outputSize) } }.toMap()
            // The batch dimension changes from chunk to chunk, so the first input is resized to
            // exactly the loaded count before each run.
            interpreter.resizeInput(0, intArrayOf(bitmapUrlLists.size, inputSize, inputSize, 3))
            interpreter.runForMultipleInputsOutputs(input, outputMap)

            chunk.map { media ->
                val index = bitmapUrlLists.indexOfFirst { it.first == media.id }
                Pair(media, if (index != -1) getOutputForIndex(index, outputMap) else null)
            }
        }.flatten()
    }

    private fun getOutputForIndex(index: Int, outputMap: Map<Int, Array<FloatArray>>): List<FloatTensorResult> {
        // Builds one result per output tensor, in index order, because the map was built from the
        // indexed list.
        return outputMap.values.map { outputArray ->
            FloatTensorResult(outputArray[index].toList())
        }
    }

    private fun outputTensors(interpreter: Interpreter) = sequence {
        for (i in 0 until interpreter.outputTensorCount) {
            yield(this@TensorFlowInferenceEngine.interpreter.getOutputTensor(i))
        }
    }

    private fun allocateByteBuffer(width: Int, height: Int, count: Int): ByteBuffer {
        val bytePerPixel = 3 // red, green, blue
        val bytePerChannel: Int = 4 // float size in byte
        // Four bytes per float, e.g. 16 images at 224 need 16·4·224·224·3 = 9,633,792 bytes.
        val imageBuffer = ByteBuffer.allocateDirect(count * bytePerChannel * width * height * bytePerPixel)
        imageBuffer.order(ByteOrder.nativeOrder())
        return imageBuffer
    }

    private fun fillByteBuffer(imageBuffer: ByteBuffer, imagePixels: IntArray): ByteBuffer {
        imagePixels.forEach {
            // Writes red, green and blue from the ARGB int, mapping 0..255 to -1..1: 0 gives -1,
            // 255 gives 1.
            imageBuffer.putFloat((((it shr 16) and 0xFF) / (255 / 2f)) - 1)
            imageBuffer.putFloat((((it shr 8) and 0xFF) / (255 / 2f)) - 1)
            imageBuffer.putFloat((((it) and 0xFF) / (255 / 2f)) - 1)
        }
        return imageBuffer
    }

    private fun List<Bitmap>.convert(): ByteBuffer {
        val imageBuffer = allocateByteBuffer(inputSize, inputSize, count())
        val imagePixels = IntArray(inputSize * inputSize)
        this.forEach {
            // One pixel array is reused for all bitmaps, so each bitmap must be inputSize by
            // inputSize or the read overruns it.
            it.getPixels(imagePixels, 0, it.width, 0, 0, it.width, it.height)
            fillByteBuffer(imageBuffer, imagePixels)
        }
        return imageBuffer
    }

    private fun getNumberOfCores(): Int {
        return Runtime.getRuntime().availableProcessors()
    }

    companion object
}
