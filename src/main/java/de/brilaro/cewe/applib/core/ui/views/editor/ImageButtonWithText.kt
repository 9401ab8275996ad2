/*
 * Combines an image, a button and a text label, inflated from one layout, into a single control.
 * Styled attributes set the label text, its size in sp, the image and its background, each only
 * when present. Clicks on the inner button go to the listener stored by the overridden
 * setOnClickListener. setImageFromId loads a bitmap off the main thread and hands it back to the
 * main thread for display.
 */
package de.brilaro.cewe.applib.core.ui.views.editor

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.brilaro.wdg.bitmap.BitmapLookAndFeelFactory
import com.brilaro.wdg.bitmap.StandardBitmapLoader

import de.brilaro.cewe.applib.core.R
import de.brilaro.android.core.concurrent.main
import de.brilaro.core.concurrent.Forked
import de.brilaro.wdg.android.AndroidBitmap
import de.brilaro.wdg.android.AndroidGraphics

import org.slf4j.LoggerFactory

import std.datasource.DataSourcePool
import std.datasource.abstractions.dao.Id

class ImageButtonWithText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // views
    internal lateinit var mImage: AppCompatImageView
    private lateinit var mButton: AppCompatButton
    private lateinit var mText: AppCompatTextView
    private var mAddCircle: Boolean = false

    // Listeners
    private var mOnClickListener: View.OnClickListener? = null


    init {
        LayoutInflater.from(context).inflate(R.layout.image_text_button, this)
        mImage = findViewById(R.id.image_text_button_picture)
        mButton = findViewById(R.id.image_text_button_button)
        mText = findViewById(R.id.image_text_button_text)

        // Reads mOnClickListener at click time, so a listener set later still takes effect.
        mButton.setOnClickListener { mOnClickListener?.onClick(it) }

        // A zero resource id or a 0f size means the attribute is absent, so the layout's defaults
        // stay. Any exception while reading is logged, and construction goes on.
        try {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.ImageButtonWithText)
            val textString = ta.getString(R.styleable.ImageButtonWithText_imagebutton_text)
            val image = ta.getResourceId(R.styleable.ImageButtonWithText_imagebutton_drawable, 0)
            val backgroundRessource =
                ta.getResourceId(R.styleable.ImageButtonWithText_imagebutton_background, 0)
            val textSize =
                ta.getFloat(R.styleable.ImageButtonWithText_imagebutton_textsize_in_sp, 0f)

            if (textString != null) mText.text = textString
            if (backgroundRessource != 0) mImage.setBackgroundResource(backgroundRessource)
            if (image != 0) mImage.setImageResource(image)
            if (textSize != 0f) mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)

            ta.recycle()
        } catch (err: Exception) {
            LoggerFactory.getLogger(ImageButtonWithText::class.java).info("", err)
        }

        setWillNotDraw(false)
    }

    /**
     * Only stores the listener for the inner button's handler. It is never attached to this
     * FrameLayout, so only taps on the inner button invoke it.
     */
    override fun setOnClickListener(listener: View.OnClickListener?) {
        mOnClickListener = listener
    }

    fun addCircle(addCircle: Boolean) {
        mAddCircle = addCircle
    }

    fun setImageResource(resId: Int) {
        mImage.setImageResource(resId)
    }

    /**
     * Runs the load through Forked.forkRun and posts the result with main.runNow, since views may
     * be changed only on the main thread. The fit size is the image's measured size when the fork
     * runs, which is 0 by 0 before the first measure pass.
     */
    fun setImageFromId(dsp: DataSourcePool, id: Id) {
        Forked.forkRun(Runnable {
            val data = BitmapLookAndFeelFactory.fitInside(
                AndroidGraphics.getInstance(),
                mImage.measuredWidth,
                mImage.measuredHeight
            ).execute(dsp, id, StandardBitmapLoader.EXACT)
            // update image with resized bitmap
            val bitmap = (data.bitmap.get() as AndroidBitmap).platformBitmap
            main.runNow(Runnable { mImage.setImageBitmap(bitmap) })
        })
    }

    fun setText(text: CharSequence) {
        mText.text = text
    }
}
