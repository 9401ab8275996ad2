package de.brilaro.html;

/**
 * A block (paragraph) of an HTML text: its inline content is laid out line by line by an
 * {@link InlineElementLayouter} in one of its alignment modes.
 */
public class BlockElement {

    /**
     * Places the inline elements of a block on lines.
     */
    public interface InlineElementLayouter {
        /**
         * The horizontal alignment of the lines.
         */
        enum Mode {
            LEFT, CENTER, RIGHT, JUSTIFY
        }
    }
}
