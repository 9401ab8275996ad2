/*
 * Turns an HTML DOM into paragraphs of styled words and draws them. buildRenderTree walks the tree
 * once. At each element it copies the inherited Style, changes the copy by tag and style
 * attribute, and appends words to the current BlockElement. layoutRenderTree then stacks the
 * blocks top to bottom in the given width, and paintRenderTree draws each word where the last
 * layout put it. The three calls must come in that order, and building again drops the previous
 * blocks.
 */
package de.brilaro.html;

import com.brilaro.wdg.FontFamily;
import com.brilaro.wdg.FontManager;
import com.brilaro.wdg.FontStyle;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.ITypeface;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Renders the HTML of a text area: builds blocks (paragraphs) of styled words from the DOM, lays
 * them out in the area's width and paints them onto a canvas. Sizes are in the area's units,
 * tenths of a millimetre; font sizes are given in pt.
 *
 * Understood: the block elements p, div, h1-h6 and li (each starts a new block), br (a new line),
 * b/strong, i/em, u, span and font (face, color), and in style attributes font-family,
 * font-size (pt, px, mm), font-weight, font-style, text-decoration, color (#rgb, #rrggbb, rgb()) and
 * text-align (left, center, right, justify). Any other element is rendered as its content.
 */
public class HTMLEngine {
    /**
     * Line height as a multiple of the font size in area units: a 12 pt line is 42.33 × 1.2 ≈ 50.8
     * units high.
     */
    static final float LINE_SPACING = 1.2f;
    private static final float DEFAULT_SIZE_PT = 12f;

    private final IGraphics mGraphics;
    private final List<BlockElement> mBlocks = new ArrayList<>();
    /**
     * Only painting uses this; layout always measures with anti-aliasing off.
     */
    private boolean mUseAntiAlias = true;

    public HTMLEngine(IGraphics graphics) {
        mGraphics = graphics;
    }

    public void setUseAntiAlias(boolean useAntiAlias) {
        mUseAntiAlias = useAntiAlias;
    }

    /**
     * The text style of a piece of the document.
     */
    static final class Style {
        String mFamily;
        float mSizePt = DEFAULT_SIZE_PT;
        boolean mBold;
        boolean mItalic;
        boolean mUnderline;
        int mColor = 0xff000000;
        BlockElement.InlineElementLayouter.Mode mAlign = BlockElement.InlineElementLayouter.Mode.LEFT;

        /**
         * Each element works on its own copy, so what it sets applies to its content only and not
         * to its siblings or parent.
         */
        Style copy() {
            Style s = new Style();
            s.mFamily = mFamily;
            s.mSizePt = mSizePt;
            s.mBold = mBold;
            s.mItalic = mItalic;
            s.mUnderline = mUnderline;
            s.mColor = mColor;
            s.mAlign = mAlign;
            return s;
        }

        /** the font size in tenths of a millimetre */
        float units() {
            // Example: 12 pt × 25.4 / 72 = 4.233 mm, which gives 42.33 units.
            return Unit.POINT.toMillimeter(mSizePt) * 10f;
        }

        /**
         * Size, colour, underline and anti-aliasing are set on every call, so one paint can serve
         * words of different styles in turn; the typeface is set only when one is found, else the
         * paint keeps the one it had.
         */
        void apply(IGraphics graphics, IPaint paint, boolean antiAlias) {
            paint.setTextSize(units());
            paint.setColor(mColor);
            paint.setUnderlineText(mUnderline);
            paint.setAntiAlias(antiAlias);
            ITypeface typeface = typeface(graphics);
            if (typeface != null) {
                paint.setTypeface(typeface);
            }
        }

        /**
         * Null when there is no font manager, no family name or no family by that name; bold and
         * italic choose weight and slant within the family.
         */
        private ITypeface typeface(IGraphics graphics) {
            FontManager fm = graphics.getFontManager();
            if (fm == null || mFamily == null) {
                return null;
            }
            FontFamily family = fm.getFontFamily(mFamily);
            if (family == null) {
                return null;
            }
            return family.getTypeface(mBold ? FontStyle.Weight.BOLD_WEIGHT : FontStyle.Weight.NORMAL_WEIGHT,
                    mItalic ? FontStyle.Slant.ITALIC_SLANT : FontStyle.Slant.UPRIGHT_SLANT);
        }
    }

    /**
     * Reads the document into blocks of styled words.
     */
    public void buildRenderTree(Document dom) {
        mBlocks.clear();
        Element root = dom.getDocumentElement();
        if (root != null) {
            // The root style is 12 pt, black and left-aligned, in the first family the font
            // manager lists, or with no family when it lists none.
            Style base = new Style();
            base.mFamily = defaultFamily();
            // The one-element array holds the block that receives text and is shared by the whole
            // recursion; null means the next word opens a new block.
            collect(root, base, new BlockElement[1]);
        }
    }

    private String defaultFamily() {
        FontManager fm = mGraphics.getFontManager();
        if (fm == null || fm.getFontFamilies().isEmpty()) {
            return null;
        }
        return fm.getFontFamilies().get(0).getName();
    }

    private void collect(Node node, Style style, BlockElement[] current) {
        if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
            addText(node.getNodeValue(), style, current);
            return;
        }
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }
        Element e = (Element) node;
        // The local name serves namespace-aware trees and the node name the others; lower-casing
        // with the root locale makes tag matching case-blind in any default locale.
        String tag = (e.getLocalName() != null ? e.getLocalName() : e.getNodeName()).toLowerCase(Locale.ROOT);
        // These elements are skipped together with all their content.
        if (tag.equals("head") || tag.equals("style") || tag.equals("script")) {
            return;
        }
        Style s = style.copy();
        switch (tag) {
            case "b":
            case "strong":
                s.mBold = true;
                break;
            case "i":
            case "em":
                s.mItalic = true;
                break;
            case "u":
                s.mUnderline = true;
                break;
            case "font":
                if (e.hasAttribute("face")) {
                    s.mFamily = e.getAttribute("face");
                }
                if (e.hasAttribute("color")) {
                    s.mColor = parseColor(e.getAttribute("color"), s.mColor);
                }
                break;
            default:
                // Any 'h' followed by one digit is a bold heading; isBlock uses the same test.
                if (tag.length() == 2 && tag.charAt(0) == 'h' && Character.isDigit(tag.charAt(1))) {
                    s.mBold = true;
                }
        }
        // The style attribute is applied after the tag, so style="font-weight:normal" on a b
        // element cancels its bold.
        if (e.hasAttribute("style")) {
            applyCss(e.getAttribute("style"), s);
        }
        // br opens a new, still empty block at once. Text before it stays in the old block, text
        // after it goes to the new one, and a br with nothing after it still adds an empty line.
        if (tag.equals("br")) {
            current[0] = newBlock(style);
            return;
        }
        boolean block = isBlock(tag);
        // Clearing the current block makes the first word inside start a fresh block instead of
        // joining the text before it.
        if (block) {
            current[0] = null;
        }
        int blocks = mBlocks.size();
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            collect(c, s, current);
        }
        if (block) {
            // The content created no block, as with <p></p> or <p> </p>, so one empty block keeps
            // one line height of this style.
            if (mBlocks.size() == blocks) {
                // an empty paragraph keeps its line
                newBlock(s);
            }
            // Text after the closing tag must not continue this paragraph.
            current[0] = null;
        }
    }

    private static boolean isBlock(String tag) {
        switch (tag) {
            case "p":
            case "div":
            case "li":
                return true;
            default:
                return tag.length() == 2 && tag.charAt(0) == 'h' && Character.isDigit(tag.charAt(1));
        }
    }

    private BlockElement newBlock(Style style) {
        BlockElement b = new BlockElement(style.mAlign, style);
        mBlocks.add(b);
        return b;
    }

    private void addText(String text, Style style, BlockElement[] current) {
        // The limit -1 keeps the empty strings at both ends, which mark leading and trailing
        // whitespace. Example: " foo bar " gives ["", "foo", "bar", ""]: the first empty string
        // gives the previous word a space, foo and bar both get spaces, and the last one is
        // skipped.
        String[] words = text.split("[ \\t\\n\\r\\f]+", -1);
        for (int i = 0; i < words.length; i++) {
            if (words[i].isEmpty()) {
                // whitespace at the start of the text parts it from the word before
                if (i == 0 && words.length > 1 && current[0] != null) {
                    current[0].spaceAfterLast();
                }
                continue;
            }
            if (current[0] == null) {
                // Text outside any block element, or after one has closed, starts a block aligned
                // by this word's style.
                current[0] = newBlock(style);
            }
            // a word is followed by a space when whitespace came after it in the text
            boolean spaceAfter = i < words.length - 1;
            current[0].add(new BlockElement.Inline(words[i], spaceAfter, style));
        }
    }

    private static void applyCss(String css, Style s) {
        // Declarations without a colon are skipped; a later declaration of the same property
        // overrides an earlier one.
        for (String decl : css.split(";")) {
            int colon = decl.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = decl.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String value = decl.substring(colon + 1).trim();
            String lower = value.toLowerCase(Locale.ROOT);
            switch (name) {
                case "font-family":
                    // Only the first family of a list is used, with its quotes removed: "'My
                    // Font', serif" gives My Font.
                    s.mFamily = value.split(",")[0].trim().replace("'", "").replace("\"", "");
                    break;
                case "font-size":
                    s.mSizePt = parseSizePt(lower, s.mSizePt);
                    break;
                case "font-weight":
                    // Numbers count as bold from 600 up (700 is bold, 400 is not); other words
                    // such as normal clear bold.
                    s.mBold = lower.equals("bold") || lower.equals("bolder") || (lower.matches("\\d+") && Integer.parseInt(lower) >= 600);
                    break;
                case "font-style":
                    s.mItalic = lower.equals("italic") || lower.equals("oblique");
                    break;
                case "text-decoration":
                    // Any value containing underline, such as "underline overline", turns it on;
                    // every other value turns it off.
                    s.mUnderline = lower.contains("underline");
                    break;
                case "color":
                    s.mColor = parseColor(lower, s.mColor);
                    break;
                case "text-align":
                    switch (lower) {
                        case "center":
                            s.mAlign = BlockElement.InlineElementLayouter.Mode.CENTER;
                            break;
                        case "right":
                            s.mAlign = BlockElement.InlineElementLayouter.Mode.RIGHT;
                            break;
                        case "justify":
                            s.mAlign = BlockElement.InlineElementLayouter.Mode.JUSTIFY;
                            break;
                        default:
                            s.mAlign = BlockElement.InlineElementLayouter.Mode.LEFT;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns pt. px is converted at 0.75 pt each, so 16px gives 12 pt; 5mm gives 5 / 0.3528 ≈
     * 14.17 pt; a bare number is taken as pt; larger or 1.5em fail to parse and give fallback.
     */
    private static float parseSizePt(String v, float fallback) {
        try {
            if (v.endsWith("pt")) {
                return Float.parseFloat(v.substring(0, v.length() - 2).trim());
            }
            if (v.endsWith("px")) {
                return Float.parseFloat(v.substring(0, v.length() - 2).trim()) * 0.75f;
            }
            if (v.endsWith("mm")) {
                return Unit.POINT.fromMillimeter(Float.parseFloat(v.substring(0, v.length() - 2).trim()));
            }
            return Float.parseFloat(v);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Returns opaque ARGB. In #rgb each digit is multiplied by 17, so #f80 gives ff, 88, 00.
     * rgb(r, g, b) takes decimal parts; a value that fails to parse or has fewer than three parts,
     * or an unknown name, gives fallback.
     */
    private static int parseColor(String v, int fallback) {
        try {
            if (v.startsWith("#") && v.length() == 7) {
                return 0xff000000 | Integer.parseInt(v.substring(1), 16);
            }
            if (v.startsWith("#") && v.length() == 4) {
                int r = Integer.parseInt(v.substring(1, 2), 16) * 17;
                int g = Integer.parseInt(v.substring(2, 3), 16) * 17;
                int b = Integer.parseInt(v.substring(3, 4), 16) * 17;
                return 0xff000000 | (r << 16) | (g << 8) | b;
            }
            if (v.startsWith("rgb(") && v.endsWith(")")) {
                String[] p = v.substring(4, v.length() - 1).split(",");
                return 0xff000000 | (Integer.parseInt(p[0].trim()) << 16) | (Integer.parseInt(p[1].trim()) << 8)
                        | Integer.parseInt(p[2].trim());
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return fallback;
        }
        switch (v) {
            case "black":
                return 0xff000000;
            case "white":
                return 0xffffffff;
            case "red":
                return 0xffff0000;
            case "green":
                return 0xff008000;
            case "blue":
                return 0xff0000ff;
            case "gray":
            case "grey":
                return 0xff808080;
            default:
                return fallback;
        }
    }

    /**
     * Breaks the blocks into lines of the width, one block below the other; text that reaches below the
     * height of the area is laid out and painted as well; the caller clips.
     */
    public void layoutRenderTree(float width, float height) {
        float y = 0;
        for (BlockElement b : mBlocks) {
            y += b.layout(mGraphics, width, y);
        }
    }

    /**
     * Paints the laid out text; the canvas's origin is the area's top left corner.
     */
    public void paintRenderTree(ICanvas canvas) {
        // Draws from the positions of the last layout; a block that was never laid out has no
        // lines and draws nothing.
        for (BlockElement b : mBlocks) {
            b.paint(mGraphics, canvas, mUseAntiAlias);
        }
    }
}
