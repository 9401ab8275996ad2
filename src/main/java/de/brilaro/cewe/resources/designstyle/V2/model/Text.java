package de.brilaro.cewe.resources.designstyle.V2.model;

import org.w3c.dom.Element;

/**
 * A text rule of a design style: how a text of a role ("title", "headline", "body"...) looks. The
 * size is in points, the colour ARGB.
 */
public class Text {

    private final String mName;
    private final String mFont;
    private final float mSize;
    private final int mColor;

    public Text(String name, String font, float size, int color) {
        mName = name;
        mFont = font;
        mSize = size;
        mColor = color;
    }

    /**
     * Reads {@code <text name="title" font="Arial" size="28" color="#ff202020"/>}; a missing colour is
     * black, a missing size 12 pt.
     */
    static Text parse(Element e) {
        String color = e.getAttribute("color");
        String size = e.getAttribute("size");
        return new Text(e.getAttribute("name"), e.getAttribute("font"),
                size.isEmpty() ? 12f : Float.parseFloat(size),
                color.isEmpty() ? 0xff000000 : (int) Long.parseLong(color.replace("#", ""), 16));
    }

    /**
     * @return the role of the text
     */
    public String getName() {
        return mName;
    }

    public String getFont() {
        return mFont;
    }

    /**
     * @return the size in points
     */
    public float getSize() {
        return mSize;
    }

    public int getColor() {
        return mColor;
    }

    /**
     * @return the size in density-independent pixels (a point is 1/72 inch, a dp 1/160 inch),
     * e.g. 18 pt = 40 dp
     */
    public float getFontSizeDp() {
        return mSize * 160f / 72f;
    }

    /**
     * @return the rule in the form the design style writes it, so equal rules give equal text
     */
    public String getXml() {
        return String.format(java.util.Locale.ROOT, "<text name=\"%s\" font=\"%s\" size=\"%s\" color=\"#%08x\"/>",
                mName, mFont, Float.toString(mSize), mColor);
    }

    @Override
    public String toString() {
        return mName + "(" + mFont + " " + mSize + "pt)";
    }
}
