/*
 * Shows text parsed as HTML, and also switches to a separate disabled text color. Each setText
 * call outside measurement and the layout editor clears the view, hands parsing to viewThreads,
 * and applies the parsed Spanned through viewThreads.main. The mMeasuring flag is shared between
 * onMeasure, setText and that callback, so text set while the flag is up goes straight to the
 * superclass without being parsed again. Plain int colors are remembered so setEnabled can swap
 * between the enabled and disabled color, while a ColorStateList turns that swapping off.
 */
package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.utils.CustomTagHandler;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.applib.core.utils.WDYHtml;

public class HtmlTextView extends AppCompatTextView
{
    /**
     * Created lazily on the first asynchronous setText and reused for every later one.
     */
    protected ViewThreads viewThreads;
    /**
     * Last color given to setTextColor(int); stays null until that is called, and while null
     * enabling never restores a color.
     */
    protected Integer mEnabledTextColor;

    /**
     * Null unless set by the disabledTextColor attribute or setDisabledTextColor; while null,
     * disabling leaves the current color as it is.
     */
    protected Integer mDisabledTextColor;

    /**
     * True after setTextColor(ColorStateList) and false after setTextColor(int); while true,
     * setEnabled leaves colors to the state list.
     */
    boolean mUsingColorStateList;

    boolean mMeasuring = false;

    public HtmlTextView(final Context context)
    {
        this(context, null);

    }

    public HtmlTextView(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public HtmlTextView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        final TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.HtmlTextView, defStyle, 0);
        try
        {
            if(a.hasValue(R.styleable.HtmlTextView_disabledTextColor))
            {
                mDisabledTextColor = a.getColor(R.styleable.HtmlTextView_disabledTextColor, 0);
            }

        }finally
        {
            a.recycle();
        }

    }



    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        // Any setText triggered while the superclass measures is applied directly instead of
        // starting another parse.
        mMeasuring = true;
        try
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        } finally
        {
            mMeasuring = false;
        }
    }


    @Override
    public synchronized void setText(final CharSequence text, final TextView.BufferType type)
    {
        // During measurement or in the layout editor the text is shown unparsed, with no thread
        // switch.
        if(mMeasuring || isInEditMode())
        {
            super.setText(text,type);
            return;
        }
        // The view stays empty until parsing finishes, so raw markup never appears.
        super.setText("",type);
        if(viewThreads == null) viewThreads = new ViewThreads(this);

        viewThreads.switchThread(() ->
        {
            final CustomTagHandler tagHandler = new CustomTagHandler();
            // 63: compact html mode flags
            final Spanned html = text != null ? WDYHtml.fromHtml(text.toString(), Html.FROM_HTML_MODE_COMPACT, null, tagHandler) : null; // can be a long running task in general

            viewThreads.main(() ->{
                // Raising the flag makes any setText that reaches this override during the call
                // apply directly instead of starting another parse.
                mMeasuring = true;
                try
                {
                    super.setText(html, BufferType.SPANNABLE);
                    requestLayout(); // set text after measurement causes an infinite measurement loop. However, we need to explicitly request the layout, because otherwise the size of the view might be never updated
                } finally
                {
                    mMeasuring = false;
                }
            });

        });


    }


    @Override
    public boolean post(final Runnable action)
    {
        // Runs the action through main.runLater and always reports success, whether or not the
        // view is attached.
        main.runLater(action);
        return true;
    }

    @Override
    public void setEnabled(final boolean enabled)
    {
        super.setEnabled(enabled);

        // if we use color state lists is highly likely that the default behavior is much more powerful
        // we would actually have to check states to determine our enabled color.
            if (!mUsingColorStateList)
            {

                if (enabled && mEnabledTextColor != null)
                {
                    // Goes through the overriding setTextColor(int), which stores the color again
                    // and clears mUsingColorStateList.
                    setTextColor(mEnabledTextColor);

                }
                if (!enabled && mDisabledTextColor != null)
                {
                    // keep the remembered enabled color untouched
                    super.setTextColor(mDisabledTextColor);

                }
            }

    }



    @Override
    public void setTextColor(final ColorStateList colors)
    {
        super.setTextColor(colors);
        mUsingColorStateList = true;
    }

    @Override
    public void setTextColor(final int color)
    {
        super.setTextColor(color);
        mEnabledTextColor = color;
        mUsingColorStateList = false;
    }

    public Integer getDisabledTextColor()
    {
        return mDisabledTextColor;
    }

    public void setDisabledTextColor(final Integer disabledTextColor)
    {
        mDisabledTextColor = disabledTextColor;
    }
}
