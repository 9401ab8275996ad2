package de.brilaro.html;

import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IPaint;

import java.util.ArrayList;
import java.util.List;

/**
 * A block (paragraph) of an HTML text: a run of styled words that its
 * {@link InlineElementLayouter} breaks into lines of the block's width and aligns by its mode.
 * Sizes are in the units of the text area (tenths of a millimetre).
 */
public class BlockElement {

    /**
     * A piece of text in one style, a word with the space that follows it.
     */
    static final class Inline {
        final String mText;
        boolean mSpaceAfter;
        final HTMLEngine.Style mStyle;
        float mWidth;
        float mSpaceWidth;
        float mX;

        Inline(String text, boolean spaceAfter, HTMLEngine.Style style) {
            mText = text;
            mSpaceAfter = spaceAfter;
            mStyle = style;
        }
    }

    /**
     * One laid out line: its pieces, where its top is and where its text sits.
     */
    static final class Line {
        final List<Inline> mInlines = new ArrayList<>();
        float mTop;
        float mHeight;
        float mBaseline;
    }

    private final InlineElementLayouter.Mode mMode;
    private final HTMLEngine.Style mStyle;
    private final List<Inline> mInlines = new ArrayList<>();
    private final List<Line> mLines = new ArrayList<>();

    BlockElement(InlineElementLayouter.Mode mode, HTMLEngine.Style style) {
        mMode = mode;
        mStyle = style;
    }

    void add(Inline inline) {
        mInlines.add(inline);
    }

    /**
     * Gives the last piece a space after it, for whitespace that starts the text that follows.
     */
    void spaceAfterLast() {
        if (!mInlines.isEmpty()) {
            mInlines.get(mInlines.size() - 1).mSpaceAfter = true;
        }
    }

    /**
     * Lays the block out at the given top; returns its height.
     */
    float layout(IGraphics graphics, float width, float top) {
        IPaint paint = graphics.createPaint();
        try {
            for (Inline in : mInlines) {
                in.mStyle.apply(graphics, paint, false);
                in.mWidth = paint.measureText(in.mText);
                in.mSpaceWidth = in.mSpaceAfter ? paint.measureText(" ") : 0;
            }
            mLines.clear();
            new InlineElementLayouter(mMode).layout(mInlines, width, mLines);
            float y = top;
            if (mLines.isEmpty()) {
                // an empty paragraph keeps the height of one line of its style
                Line empty = new Line();
                mLines.add(empty);
            }
            for (Line line : mLines) {
                float size = 0;
                float descent = 0;
                for (Inline in : line.mInlines) {
                    size = Math.max(size, in.mStyle.units());
                    in.mStyle.apply(graphics, paint, false);
                    descent = Math.max(descent, paint.descent());
                }
                if (line.mInlines.isEmpty()) {
                    size = mStyle.units();
                    mStyle.apply(graphics, paint, false);
                    descent = paint.descent();
                }
                line.mTop = y;
                line.mHeight = size * HTMLEngine.LINE_SPACING;
                line.mBaseline = y + line.mHeight - descent;
                y += line.mHeight;
            }
            return y - top;
        } finally {
            paint.destroy();
        }
    }

    void paint(IGraphics graphics, ICanvas canvas, boolean antiAlias) {
        IPaint paint = graphics.createPaint();
        try {
            for (Line line : mLines) {
                for (Inline in : line.mInlines) {
                    in.mStyle.apply(graphics, paint, antiAlias);
                    canvas.drawText(in.mText, in.mX, line.mBaseline, paint);
                }
            }
        } finally {
            paint.destroy();
        }
    }

    /**
     * Places the inline elements of a block on lines: a word goes on the line while it fits, else
     * it starts the next one (a word wider than the block gets a line of its own); the lines are
     * then aligned by the mode. Justified lines spread their spare room over the spaces between
     * words, except the last line of the block.
     */
    public static class InlineElementLayouter {
        /**
         * The horizontal alignment of the lines.
         */
        public enum Mode {
            LEFT, CENTER, RIGHT, JUSTIFY
        }

        private final Mode mMode;

        InlineElementLayouter(Mode mode) {
            mMode = mode;
        }

        void layout(List<Inline> inlines, float width, List<Line> out) {
            Line line = new Line();
            float x = 0;
            for (Inline in : inlines) {
                if (!line.mInlines.isEmpty() && x + in.mWidth > width) {
                    out.add(line);
                    line = new Line();
                    x = 0;
                }
                line.mInlines.add(in);
                x += in.mWidth + in.mSpaceWidth;
            }
            if (!line.mInlines.isEmpty()) {
                out.add(line);
            }
            for (int i = 0; i < out.size(); i++) {
                align(out.get(i), width, i == out.size() - 1);
            }
        }

        private void align(Line line, float width, boolean last) {
            List<Inline> ins = line.mInlines;
            float used = 0;
            for (int i = 0; i < ins.size(); i++) {
                used += ins.get(i).mWidth + (i < ins.size() - 1 ? ins.get(i).mSpaceWidth : 0);
            }
            float spare = Math.max(0, width - used);
            float x;
            float extraPerGap = 0;
            switch (mMode) {
                case CENTER:
                    x = spare / 2;
                    break;
                case RIGHT:
                    x = spare;
                    break;
                case JUSTIFY:
                    x = 0;
                    if (!last && ins.size() > 1) {
                        extraPerGap = spare / (ins.size() - 1);
                    }
                    break;
                default:
                    x = 0;
            }
            for (Inline in : ins) {
                in.mX = x;
                x += in.mWidth + in.mSpaceWidth + extraPerGap;
            }
        }
    }
}
